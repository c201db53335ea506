/*
 * Each test starts from a fresh phone on the main menu (screen 12) and moves through it with keys
 * 2 and 8, selecting with 5. The tests cover wrapping and the sparkle sprites, the sound toggle,
 * the About and Help screens with their way back by key -22, and the Exit item that ends the
 * midlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.PlayerListener;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest {
    @Before
    public void openMainMenu() {
        Phone.start();
        Phone.press(49);
        Phone.waitForScreen(12);
    }

    @Test
    public void upAndDownWrapAndTheSparklesFollow() {
        // Key 2 from item 0 wraps to item 6, the last, and both sparkle sprites move to its row:
        // 113 + 6 * 18 - 5 = 216.
        Phone.press(50);
        assertEquals(6, Phone.game.mainMenuIndex);
        assertEquals(113 + 6 * 18 - 5, Phone.game.leftSprites[0].originY);
        assertEquals(113 + 6 * 18 - 5, Phone.game.rightSprites[0].originY);
        // Two presses of key 8 from item 6 wrap through 0 and land on 1, at y 113 + 18 - 5 = 126.
        Phone.press(56);
        Phone.press(56);
        assertEquals(1, Phone.game.mainMenuIndex);
        assertEquals(113 + 18 - 5, Phone.game.leftSprites[0].originY);
    }

    @Test
    public void soundTogglesAllThreeSoundsAndTheLabel() {
        // Item 2 switches all three sound players at once and changes its own label.
        Phone.choose(2);
        assertEquals("Sound Off", Phone.game.menuItems[2]);
        assertFalse(GameCanvas.introSound.enabled || GameCanvas.perfectSound.enabled || GameCanvas.gameOverSound.enabled);
        // the phone takes the sound device away and gives it back: the player's setting stays
        GameCanvas.introSound.playerUpdate(null, PlayerListener.DEVICE_UNAVAILABLE, null);
        GameCanvas.introSound.playerUpdate(null, PlayerListener.DEVICE_AVAILABLE, null);
        assertFalse(GameCanvas.introSound.enabled);
        // Key 5 on the same item turns every sound back on.
        Phone.press(53);
        assertEquals("Sound On", Phone.game.menuItems[2]);
        assertTrue(GameCanvas.introSound.enabled && GameCanvas.perfectSound.enabled && GameCanvas.gameOverSound.enabled);
    }

    @Test
    public void aboutShowsPublisherAndDeveloper() {
        Phone.choose(3);
        Phone.waitForScreen(42);
        assertEquals("Publisher:", Phone.game.helpLines[1]);
        assertEquals("Developed by:", Phone.game.helpLines[5]);
        Phone.press(-22);
        Phone.waitForScreen(12);
    }

    @Test
    public void helpScrollsWhileThereIsMore() {
        // Help is screen 41. Two presses of key 8 scroll to -252, and a third stays there, so -252
        // is the lowest scrollY. Three presses of key 2 come back to 0, which is the top.
        Phone.choose(5);
        Phone.waitForScreen(41);
        Phone.press(56);
        Phone.press(56);
        assertEquals(-252, GameCanvas.scrollY);
        Phone.press(56);
        assertEquals(-252, GameCanvas.scrollY);
        Phone.press(50);
        Phone.press(50);
        Phone.press(50);
        assertEquals(0, GameCanvas.scrollY);
        Phone.press(-22);
        Phone.waitForScreen(12);
    }

    @Test
    public void exitShowsPoweredByThenEndsTheMidlet() {
        // Exit first shows screen 20; only after that is the midlet destroyed, so MIDletBridge
        // stops reporting it as current.
        Phone.choose(6);
        Phone.waitForScreen(20);
        Phone.waitFor(() -> MIDletBridge.getCurrentMIDlet() != Phone.midlet);
        assertNotSame(Phone.midlet, MIDletBridge.getCurrentMIDlet());
    }
}
