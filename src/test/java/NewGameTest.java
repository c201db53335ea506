/*
 * Scores one real hit in a fresh round, then ends the round and checks the result as saved on an
 * empty phone.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class NewGameTest {
    @Before
    public void startRound() {
        Phone.start();
        Phone.press(49);
        Phone.newGame();
    }

    @Test
    public void aHitOnTheRedFrameScoresAndTimeUpShowsTheResult() {
        // Frame 5 is the perfect frame; canStrike must also be true or the press counts for
        // nothing.
        Phone.waitFor(() -> Phone.game.hero.frame == 5 && GameCanvas.canStrike);
        Phone.press(53);
        Phone.waitFor(() -> GameCanvas.score >= 10);
        assertEquals(1, GameCanvas.comboCount);
        Phone.timeUp();
        assertTrue(GameCanvas.gameOver);
        // With no earlier record, the round's score becomes both the highest and the last.
        assertEquals(GameCanvas.score, Phone.game.session.scores[1]);
        assertEquals(GameCanvas.score, Phone.game.session.scores[0]);
    }
}
