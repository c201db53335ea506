#!/bin/sh
# Builds the game, starts the game server's stand-in and opens the game in MicroEmulator's phone window
set -e
cd "$(dirname "$0")/.."
mvn -q package -DskipTests dependency:build-classpath -Dmdep.includeScope=provided -Dmdep.outputFile=target/phone.classpath
java stubs/ScoreServer.java &
server=$!
trap 'kill $server' EXIT
java -cp "$(cat target/phone.classpath):run" org.microemu.app.Main --device gloria/device.xml \
  --appclasspath target/gloria-1.0.0.jar MainMidlet --propertiesjad src/main/jad/Gloria.jad
