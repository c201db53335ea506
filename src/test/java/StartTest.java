/*
 * A fresh phone opens on the title screen (11), and any key, here 1, leads to the main menu, whose
 * first item is New Game.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {
    @Test
    public void titleScreenThenAnyKeyShowsMainMenu() {
        Phone.start();
        assertEquals(11, Phone.game.screen);
        Phone.waitFor(() -> Phone.midlet.display.getCurrent() == Phone.game);
        Phone.press(49);
        Phone.waitForScreen(12);
        assertEquals("New Game", Phone.game.menuItems[0]);
    }
}
