/*
 * A full-screen canvas that builds the game screen when run on its own thread, and paints through
 * to that screen once the owner holds one, showing a flat fill until then.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

// The first screen: shows the loading screen while the game screen is made
public final class MenuScreen extends Canvas implements Runnable {
    public Thread thread;
    public MainMidlet owner;

    public MenuScreen(MainMidlet owner) {
        this.owner = owner;
        setFullScreenMode(true);
    }

    public final void run() {
        // The owner's field is set before changeScreen is called, so paint starts delegating as
        // soon as the game screen exists.
        owner.gameScreen = new GameCanvas(owner);
        owner.gameScreen.changeScreen(11);
    }

    public final void paint(Graphics graphics) {
        MainMidlet midlet = owner;
        if (midlet != null && midlet.gameScreen != null) {
            midlet.gameScreen.paint(graphics);
        } else {
            graphics.setColor(244, 138, 204);
            graphics.fillRect(0, 0, getWidth(), getHeight());
        }
    }
}
