import java.util.function.BooleanSupplier;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Starts the game in MicroEmulator in this JVM and plays it through the game's own key handlers
public final class Phone {
    public static MainMidlet midlet;
    public static GameCanvas game;

    // A new MainMidlet, as the phone starts it, up to the title screen
    public static void start() {
        if (midlet != null) {
            midlet.destroyApp(true);
        }
        Headless.main(new String[] {"--usesystemclassloader", "MainMidlet", "--propertiesjad", "src/main/jad/Gloria.jad"});
        waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof MainMidlet && ((MainMidlet) MIDletBridge.getCurrentMIDlet()).gameScreen != null);
        midlet = (MainMidlet) MIDletBridge.getCurrentMIDlet();
        game = midlet.gameScreen;
        waitForScreen(11);
    }

    public static void press(int keyCode) {
        game.keyPressed(keyCode);
        game.keyReleased(keyCode);
    }

    // Waits for the screen and for the transition into it to end
    public static void waitForScreen(int screen) {
        waitFor(() -> game.screen == screen && GameCanvas.inputEnabled);
    }

    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
