/*
 * Entry point that shows the menu screen on first start and routes the login and invite form
 * commands back into the game screen. commandAction compares each incoming command by identity
 * against the static instances the constructor creates. The login command copies the entered
 * credentials into the game screen's session, while the invite command keeps the friend's number
 * and message on this MIDlet. Both then switch the game screen to screen 33 and show it.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class MainMidlet extends MIDlet implements CommandListener {
    public Display display;
    public GameCanvas gameScreen;
    public MenuScreen menuScreen;
    public Form loginForm;
    public TextField phoneField;
    public TextField passwordField;
    public static Command loginCommand;
    public static Command cancelCommand;
    public Form inviteForm;
    public TextField friendPhoneField;
    public TextField messageField;
    public static Command inviteCommand;
    public String friendPhone;
    public String message;
    public ShapeEffect transition = new ShapeEffect();
    public boolean firstStart = true;

    public MainMidlet() {
        loginCommand = new Command(" Login", Command.SCREEN, 1);
        cancelCommand = new Command("Cancel", Command.BACK, 1);
        inviteCommand = new Command("Invite", Command.SCREEN, 1);
        display = Display.getDisplay(this);
        menuScreen = new MenuScreen(this);
    }

    /**
     * startApp also runs when the MIDlet resumes after a pause; firstStart ensures the menu thread
     * is created and started once.
     */
    public final void startApp() throws MIDletStateChangeException {
        if (firstStart) {
            firstStart = false;
            menuScreen.thread = new Thread(menuScreen);
            menuScreen.thread.start();
            display.setCurrent(menuScreen);
        }
    }

    public final void pauseApp() {
    }

    public final void destroyApp(boolean unconditional) {
        try {
            // Any exception here, for instance while gameScreen is still null, is ignored so
            // shutdown goes on.
            gameScreen.timer.cancel();
        } catch (Exception ex) {
        }
        System.gc();
    }

    public final void commandAction(Command command, Displayable displayable) {
        // Cancel returns to the game screen without reading any field.
        if (command == cancelCommand) {
            display.setCurrent(gameScreen);
            return;
        }
        // The password is read only in request mode 2; otherwise the session keeps its earlier
        // password.
        if (command == loginCommand) {
            gameScreen.session.phone = phoneField.getString();
            if (gameScreen.requestMode == 2) {
                gameScreen.session.password = passwordField.getString();
            }
            // The game screen is switched to screen 33 before it is shown again.
            gameScreen.changeScreen(33);
            display.setCurrent(gameScreen);
            return;
        }
        if (command == inviteCommand) {
            friendPhone = friendPhoneField.getString();
            message = messageField.getString();
            gameScreen.changeScreen(33);
            display.setCurrent(gameScreen);
        }
    }
}
