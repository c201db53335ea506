/*
 * Checks scoring inside a round with the treadmill frozen: the points each hero frame gives,
 * combos of perfect hits, the blinking bonus, saving at time up, and how much of a sheet a Sprite
 * draws. The hit helper sets the frame, sets canStrike again and presses 5, then finds the new
 * points as the hitScores slot that went from 0 to non-zero.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

public class RoundRulesTest {
    @Before
    public void startRound() {
        Phone.start();
        Phone.press(49);
        Phone.newGame();
        // the treadmill stands still so that each press lands on the frame a test chooses
        Phone.game.hero.frameDelay = 0;
    }

    // Presses 5 on the frame, as the first press of a treadmill cycle; gives the points it scored
    private static int hit(int frame) {
        // A slot at 0 must be free for the new score to land in, or the before/after comparison
        // would find nothing.
        Phone.waitFor(() -> java.util.Arrays.stream(Phone.game.hitScores).anyMatch(points -> points == 0));
        int[] before = Phone.game.hitScores.clone();
        Phone.game.hero.frame = frame;
        // Setting canStrike makes each call count as the first press of a treadmill cycle.
        GameCanvas.canStrike = true;
        Phone.press(53);
        for (int i = 0; i < before.length; i++) {
            if (before[i] == 0 && Phone.game.hitScores[i] != 0) {
                return Phone.game.hitScores[i];
            }
        }
        // Nothing changed, as for a miss or a press that did not count.
        return 0;
    }

    @Test
    public void eachFrameScoresItsPointsAndPerfectHitsBuildCombos() {
        // Frames 7, 3, 6 and 4 give 2, 4, 6 and 8, and frame 1 gives 0; these leave the combo at
        // 0. Frame 5 gives 10 plus the combo so far: 10, then 11, then 12.
        assertEquals(2, hit(7));
        assertEquals(4, hit(3));
        assertEquals(6, hit(6));
        assertEquals(8, hit(4));
        assertEquals(0, hit(1));
        assertEquals(0, GameCanvas.comboCount);
        assertEquals(10, hit(5));
        assertEquals(11, hit(5));
        assertEquals(12, hit(5));
        // a second press in the same treadmill cycle counts for nothing
        Phone.press(53);
        // The empty press left the combo at 3; the non-perfect hit after it sets it back to 0.
        assertEquals(3, GameCanvas.comboCount);
        assertEquals(8, hit(4));
        assertEquals(0, GameCanvas.comboCount);
    }

    @Test
    public void aPerfectHitWhileTheBonusBlinksGivesBonusPointOrExtraTime() {
        // Moving tick to 238 brings the bonus offer; offering bonus 0 marks it as no longer
        // available.
        GameCanvas.tick = 238;
        Phone.waitFor(() -> GameCanvas.bonusOffered);
        assertEquals(0, Phone.game.bonusIndex);
        assertFalse(Phone.game.bonusAvailable[0]);
        int countdown = GameCanvas.countdown;
        // At tick 600, a perfect hit under bonus 0 moves tick back below 560, adds 1 to countdown
        // and ends the offer.
        GameCanvas.tick = 600;
        assertEquals(10, hit(5));
        assertTrue(GameCanvas.tick < 560);
        assertEquals(countdown + 1, GameCanvas.countdown);
        assertFalse(GameCanvas.bonusOffered);

        // With bonus 1 forced on, the perfect hit scores 16 and leaves bonusPoints at 9; the next
        // hit on frame 7 scores 3 rather than 2 and uses one, leaving 8.
        GameCanvas.bonusOffered = true;
        Phone.game.bonusIndex = 1;
        assertEquals(16, hit(5));
        assertEquals(9, Phone.game.bonusPoints);
        assertEquals(3, hit(7));
        assertEquals(8, Phone.game.bonusPoints);
    }

    @Test
    public void timeUpSavesTheScoreAndTriesAgainBelowTheHighest() {
        // A saved highest of 100 makes the round's 30 only the last score; the new ScoreSession
        // objects read the record back from storage.
        Phone.game.session.update(100, 0, "", "", "");
        GameCanvas.score = 30;
        Phone.timeUp();
        assertEquals(100, Phone.game.session.scores[0]);
        assertEquals(30, Phone.game.session.scores[1]);
        assertEquals(100, new ScoreSession("1", null).scores[0]);
        assertEquals(30, new ScoreSession("1", null).scores[1]);
    }

    // a sheet of another size: a frame is its width and a ninth of its height
    @Test
    public void aSpriteDrawsTheWholeOfItsFrameAndNoMore() {
        // The whole sheet is red, so every pixel copied from it shows red on the screen image,
        // which Image.createImage starts white.
        Image sheet = Image.createImage(100, 9 * 10);
        Graphics sheetGraphics = sheet.getGraphics();
        sheetGraphics.setColor(255, 0, 0);
        sheetGraphics.fillRect(0, 0, 100, 9 * 10);
        Sprite sprite = new Sprite(0, 1, 3, 9, 0, 0, 0, 0, 12, 240, 299, 0);
        sprite.setImage(sheet);
        Image screen = Image.createImage(240, 299);
        sprite.draw(screen.getGraphics());
        int[] pixel = new int[1];
        // Red at column 90 shows the frame's full width is drawn; white at row 15 shows no more
        // than one 10-row frame is.
        screen.getRGB(pixel, 0, 1, 90, 5, 1, 1);
        assertEquals(0xFF0000, pixel[0] & 0xFFFFFF);
        screen.getRGB(pixel, 0, 1, 5, 15, 1, 1);
        assertEquals(0xFFFFFF, pixel[0] & 0xFFFFFF);
    }
}
