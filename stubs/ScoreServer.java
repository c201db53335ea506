// Stand-in for the game's score and SMS server, which can't be had: it answers the form-encoded
// POSTs that GameCanvas.run sends, on this machine only, keeps its state in memory and prints on
// its console each SMS that the real server would send. Run: java stubs/ScoreServer.java [port]
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class ScoreServer {
    private final HttpServer server;
    private final Random random = new Random();
    // phone number -> the password sent to it by SMS
    final Map<String, String> passwords = new HashMap<>();
    // phone number -> the player's uid
    private final Map<String, String> uids = new HashMap<>();
    // gid -> uid -> best score
    private final Map<String, Map<String, Integer>> bestScores = new HashMap<>();

    public static void main(String[] args) throws IOException {
        ScoreServer scoreServer = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("Score server on " + scoreServer.server.getAddress());
    }

    public static ScoreServer start(int port) throws IOException {
        return new ScoreServer(port);
    }

    private ScoreServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            int read;
            while ((read = in.read()) != -1) {
                body.write(read);
            }
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : body.toString("ISO-8859-1").split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                form.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        byte[] reply = answer(form).getBytes("ISO-8859-1");
        exchange.sendResponseHeaders(200, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    // "<code>" or "<code>|<detail>"; 0 refuses
    private synchronized String answer(Map<String, String> form) {
        String phone = form.get("pn");
        if ("FInvite".equals(form.get("c"))) {
            if (!isPhoneNumber(form.get("fhp"))) {
                return "0";
            }
            sms(form.get("fhp"), form.get("msg"));
            return "1";
        }
        if (form.containsKey("sc")) {
            String uid = form.get("uid");
            if (!uids.containsValue(uid)) {
                return "0";
            }
            Map<String, Integer> scores = bestScores.computeIfAbsent(form.get("gid"), gid -> new HashMap<>());
            int best = scores.merge(uid, Integer.parseInt(form.get("sc")), Math::max);
            int rank = 1;
            for (int score : scores.values()) {
                if (score > best) {
                    rank++;
                }
            }
            return String.valueOf(rank);
        }
        if (form.containsKey("pw")) {
            if (phone == null || !form.get("pw").equals(passwords.get(phone))) {
                return "0";
            }
            return "1|" + uids.computeIfAbsent(phone, number -> String.valueOf(uids.size() + 1));
        }
        if (!isPhoneNumber(phone)) {
            return "0";
        }
        String password = String.valueOf(1000 + random.nextInt(9000));
        passwords.put(phone, password);
        sms(phone, "Your Gloria password is " + password);
        return "1";
    }

    private static boolean isPhoneNumber(String number) {
        return number != null && number.matches("[0-9]+");
    }

    private static void sms(String phone, String text) {
        System.out.println("SMS to " + phone + ": " + text);
    }
}
