import java.io.File;
import java.util.function.BooleanSupplier;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Starts the game in MicroEmulator in this JVM and plays it through the game's own key handlers
public final class Phone {
    public static MainMidlet midlet;
    public static GameCanvas game;

    // A new MainMidlet on a phone with no saved records, up to the title screen
    public static void start() {
        // MicroEmulator keeps its records under .microemulator in the home folder; deleting it
        // leaves no saved scores.
        wipe(new File(System.getProperty("user.home"), ".microemulator"));
        restart();
    }

    // The game started again on the same phone, its records kept
    public static void restart() {
        if (midlet != null) {
            // Ends the running midlet before a new one starts in this JVM.
            midlet.destroyApp(true);
        }
        // With --rms file, records stay on disk and outlive a restart.
        Headless.main(new String[] {"--usesystemclassloader", "--rms", "file", "MainMidlet", "--propertiesjad", "src/main/jad/Gloria.jad"});
        // gameScreen is set after the midlet becomes current, so the wait is for both.
        waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof MainMidlet && ((MainMidlet) MIDletBridge.getCurrentMIDlet()).gameScreen != null);
        midlet = (MainMidlet) MIDletBridge.getCurrentMIDlet();
        game = midlet.gameScreen;
        waitForScreen(11);
    }

    /**
     * Deletes depth first, since File.delete fails on a folder that still has entries.
     */
    private static void wipe(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                wipe(child);
            }
        }
        file.delete();
    }

    // From the main menu: moves the highlight down to the item and selects it
    public static void choose(int item) {
        waitForScreen(12);
        // Moves only down; the menu wraps, so even an item above the highlight is reached.
        while (game.mainMenuIndex != item) {
            press(56);
        }
        press(53);
    }

    // Starts a round and waits until the treadmill runs
    public static void newGame() {
        choose(0);
        waitForScreen(90);
        waitFor(() -> GameCanvas.tick >= 40);
    }

    // Ends the round at once and waits for the result screen
    public static void timeUp() {
        // The round ends at tick 1240.
        GameCanvas.tick = 1240;
        waitForScreen(50);
    }

    public static void press(int keyCode) {
        // Calls the handlers directly on the test thread, not through the emulator's key events.
        game.keyPressed(keyCode);
        game.keyReleased(keyCode);
    }

    // Waits for the screen and for the transition into it to end
    public static void waitForScreen(int screen) {
        // inputEnabled turns true only when the transition into the screen has ended.
        waitFor(() -> game.screen == screen && GameCanvas.inputEnabled);
    }

    public static void waitFor(BooleanSupplier condition) {
        // Polls every 20 ms and fails after 20 seconds.
        long end = System.currentTimeMillis() + 20000;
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
