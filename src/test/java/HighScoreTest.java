/*
 * Checks that scores survive a restart on the same phone: a saved highest of 40, then a round that
 * ends at 25, then the result screen opened from the menu after a restart shows both.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class HighScoreTest {
    @Test
    public void scoresAreKeptOnThePhoneBetweenRuns() {
        Phone.start();
        // update with 40 on an empty record makes 40 both the highest and the last score, so the
        // later 25 can only replace the last.
        Phone.game.session.update(40, 0, "", "", "");
        Phone.restart();
        Phone.press(49);
        Phone.newGame();
        GameCanvas.score = 25;
        Phone.timeUp();
        Phone.restart();
        Phone.press(49);
        // Menu item 1 opens the result screen (50) without playing, so gameOver is still false
        // there.
        Phone.choose(1);
        Phone.waitForScreen(50);
        assertFalse(GameCanvas.gameOver);
        assertEquals(40, Phone.game.session.scores[0]);
        assertEquals(25, Phone.game.session.scores[1]);
        Phone.press(-22);
        Phone.waitForScreen(12);
    }
}
