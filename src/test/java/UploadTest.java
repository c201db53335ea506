/*
 * Uploads a score of 42 from the result screen to a ScoreServer on port 8765. The left soft key
 * opens a login form. A login with no password asks the server to text one, and a second login
 * with that password gets a uid and a ranking. Each refusal or error shows its status and returns
 * to screen 50.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class UploadTest {
    private ScoreServer server;

    // A round played to its result screen, with a score to upload
    @Before
    public void playRound() throws Exception {
        server = ScoreServer.start(8765);
        Phone.start();
        Phone.press(49);
        Phone.newGame();
        GameCanvas.score = 42;
        Phone.timeUp();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    // Fills the upload form the left soft key opens and gives its Login command
    private static void login(String phone, String password) {
        Phone.press(-21);
        Phone.midlet.phoneField.setString(phone);
        // The password is filled only when requestMode is 2; otherwise the field is left as the
        // form had it.
        if (Phone.game.requestMode == 2) {
            Phone.midlet.passwordField.setString(password);
        }
        Phone.midlet.commandAction(MainMidlet.loginCommand, Phone.midlet.loginForm);
    }

    private static void waitForStatus(String statusText) {
        Phone.waitFor(() -> statusText.equals(Phone.game.statusText));
    }

    @Test
    public void passwordBySmsThenLoginUploadsTheScoreForARanking() {
        login("0123456", null);
        waitForStatus("Successfully send");
        Phone.waitForScreen(50);
        // The server's passwords map holds the four-digit code it texted to this number.
        login("0123456", server.passwords.get("0123456"));
        waitForStatus("Your Ranking:");
        // The only player with a score ranks 1, and the uid 1 returned at login is kept in the
        // session.
        assertEquals("1", Phone.game.subStatusText);
        assertEquals("1", Phone.game.session.uid);
        Phone.waitForScreen(50);
        assertEquals(1, Phone.game.session.uploadStatus);
        // Record "1" read afresh shows that the upload status of 1 was saved.
        assertEquals(1, new ScoreSession("1", null).uploadStatus);
    }

    @Test
    public void refusalsAndErrorsShowTheirMessageAndReturn() throws Exception {
        Phone.press(-21);
        Phone.waitFor(() -> Phone.midlet.display.getCurrent() == Phone.midlet.loginForm);
        Phone.midlet.commandAction(MainMidlet.cancelCommand, Phone.midlet.loginForm);
        Phone.waitFor(() -> Phone.midlet.display.getCurrent() == Phone.game);

        // "+44" contains a non-digit, so the server refuses it, and no phone number is kept.
        login("+44", null);
        waitForStatus("Invalid phone number");
        Phone.waitForScreen(50);
        assertEquals("", Phone.game.session.phone);

        login("0123456", null);
        Phone.waitForScreen(50);
        // A wrong password after a real request is refused, and neither the phone number nor the
        // password is saved.
        login("0123456", "wrong");
        waitForStatus("Authentication Failed");
        Phone.waitForScreen(50);
        assertEquals("", Phone.game.session.phone);
        assertEquals("", new ScoreSession("1", null).password);

        // With the server down and a uid set by hand, the left soft key tries the upload, which
        // fails to connect and leaves uploadStatus at 0.
        server.stop();
        Phone.game.session.uid = "1";
        Phone.press(-21);
        waitForStatus("Connection error.");
        Phone.waitForScreen(50);
        assertEquals(0, Phone.game.session.uploadStatus);

        server = ScoreServer.start(8765);
        // Screen 33 is the request screen; key -22 cancels the request, and worker is cleared to
        // null.
        Phone.press(-21);
        Phone.waitFor(() -> Phone.game.screen == 33);
        Phone.press(-22);
        Phone.waitForScreen(50);
        assertEquals(null, Phone.game.worker);
    }

    // the request screen breaks a word longer than a line, such as a long e-mail address, and goes on
    @Test(timeout = 20000)
    public void aDetailWordLongerThanALineIsBroken() {
        // Fills the request screen's fields and paints it once; the timeout fails the test if
        // breaking the 36-character word never ends.
        Phone.game.requestMode = 2;
        Phone.game.detailText = "customer.support.team@studio.example";
        Phone.game.screen = 33;
        Phone.game.paint(Image.createImage(240, 299).getGraphics());
    }
}
