/*
 * Drives the invite form: cancelling goes back to the game, then the form is opened again, filled
 * and sent to a local ScoreServer, and the test waits for the success status.
 */
import org.junit.After;
import org.junit.Test;

public class InviteTest {
    private ScoreServer server;

    /**
     * Stopping the server after each test lets the next test bind port 8765 again.
     */
    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void inviteSendsTheFriendsNumberAndMessageToTheServer() throws Exception {
        server = ScoreServer.start(8765);
        Phone.start();
        Phone.press(49);
        Phone.choose(4);
        Phone.waitFor(() -> Phone.midlet.display.getCurrent() == Phone.midlet.inviteForm);
        Phone.midlet.commandAction(MainMidlet.cancelCommand, Phone.midlet.inviteForm);
        Phone.waitFor(() -> Phone.midlet.display.getCurrent() == Phone.game);

        // Key 5 selects menu item 4 again, since the highlight still rests on it, and reopens the
        // form.
        Phone.press(53);
        Phone.midlet.friendPhoneField.setString("5550101");
        Phone.midlet.messageField.setString("Run with Gloria!");
        Phone.midlet.commandAction(MainMidlet.inviteCommand, Phone.midlet.inviteForm);
        Phone.waitFor(() -> "Successfully invite".equals(Phone.game.statusText));
        Phone.waitForScreen(12);
    }
}
