/*
 * Tests what ScoreSession keeps in the phone's record store, with the phone started once so that
 * records persist. Each test uses its own record name, so they do not affect each other: update
 * writes, a new session reads back, an unknown name gives an empty record, and a new score
 * replaces the highest only when it beats it.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

public class ScoreSessionTest {
    @BeforeClass
    public static void startPhone() {
        Phone.start();
    }

    @Test
    public void updateSavesTheRecordAndANewSessionLoadsIt() {
        // The first update makes 30 both the highest and the last score, and saves upload status,
        // uid, phone and password with them.
        new ScoreSession("saved", null).update(30, 1, "u7", "0123", "secret");
        ScoreSession loaded = new ScoreSession("saved", null);
        assertEquals(30, loaded.scores[0]);
        assertEquals(30, loaded.scores[1]);
        assertEquals(1, loaded.uploadStatus);
        assertEquals("u7", loaded.uid);
        assertEquals("0123", loaded.phone);
        assertEquals("secret", loaded.password);
        // A non-empty uid passed to the constructor overrides the stored one; both "" and null
        // keep u7.
        assertEquals("u9", new ScoreSession("saved", "u9").uid);
        assertEquals("u7", new ScoreSession("saved", "").uid);
    }

    @Test
    public void aNewPlayerHasEmptyRecord() {
        // A name never written loads as zero scores and empty strings, not null.
        ScoreSession session = new ScoreSession("nobody", null);
        assertEquals(0, session.scores[0]);
        assertEquals(0, session.scores[1]);
        assertEquals("", session.uid);
        assertEquals("", session.phone);
    }

    @Test
    public void scoreBecomesLastAndHighestOnlyWhenItBeatsIt() {
        ScoreSession session = new ScoreSession("rules", null);
        session.update(50, 0, "", "", "");
        session.update(20, 0, "", "", "");
        assertEquals(50, session.scores[0]);
        assertEquals(20, session.scores[1]);
        // A score of -1 leaves both scores as they were, but the upload status and uid are still
        // saved.
        session.update(-1, 1, "u1", "", "");
        assertEquals(50, new ScoreSession("rules", null).scores[0]);
        assertEquals(20, new ScoreSession("rules", null).scores[1]);
        assertEquals(1, new ScoreSession("rules", null).uploadStatus);
        // 70 beats 50, so it becomes the highest.
        session.update(70, 0, "u1", "", "");
        assertEquals(70, new ScoreSession("rules", null).scores[0]);
    }
}
