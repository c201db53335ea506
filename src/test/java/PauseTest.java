/*
 * Walks the pause menu of a running round: key -21 pauses and freezes the tick, its items toggle
 * sound, resume, and leave the round, -22 resumes too, and hiding the canvas pauses it until the
 * player resumes.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;

import org.junit.Test;

public class PauseTest {
    @Test
    public void pauseMenuResumesTogglesSoundAndLeavesTheRound() throws Exception {
        Phone.start();
        Phone.press(49);
        Phone.newGame();
        Phone.press(-21);
        assertEquals(1, Phone.game.pauseState);
        // The first sleep lets a tick already under way finish before the value is read; the next
        // 300 ms must then pass with no tick.
        Thread.sleep(100);
        int tick = GameCanvas.tick;
        Thread.sleep(300);
        assertEquals(tick, GameCanvas.tick);

        // Pause item 1 toggles sound, and the label it changes is the main menu's entry at index
        // 2.
        Phone.press(56);
        Phone.press(53);
        assertEquals("Sound Off", Phone.game.menuItems[2]);
        assertFalse(GameCanvas.introSound.enabled);
        // Up from item 1 to item 0, which resumes the round.
        Phone.press(50);
        assertEquals(0, Phone.game.menuIndex);
        Phone.press(53);
        Phone.waitFor(() -> !Phone.game.paused);
        assertEquals(0, Phone.game.pauseState);

        Phone.press(-21);
        Phone.press(-22);
        Phone.waitFor(() -> !Phone.game.paused);

        // the phone hides the game, say for a call
        Phone.midlet.display.setCurrent(new Form("Call"));
        // pauseState 2 follows from the canvas being hidden; showing it again keeps the game
        // paused until -21 is pressed, after which ticks move on.
        Phone.waitFor(() -> Phone.game.pauseState == 2);
        Phone.midlet.display.setCurrent(Phone.game);
        Phone.waitFor(() -> GameCanvas.visible);
        assertTrue(Phone.game.paused);
        Phone.press(-21);
        Phone.waitFor(() -> !Phone.game.paused && GameCanvas.tick > tick + 3);

        Phone.press(-21);
        // Up from item 0 wraps to item 2, which leaves the round for the main menu.
        Phone.press(50);
        assertEquals(2, Phone.game.menuIndex);
        Phone.press(53);
        Phone.waitForScreen(12);
    }
}
