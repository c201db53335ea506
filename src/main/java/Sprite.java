/*
 * Base animated sprite: a vertical sheet of frames drawn at (x, y), plus a frame counter that
 * advances every frameDelay ticks. Its layer is the key SpriteList sorts on. Subclasses override
 * tick, advanceFrame and draw, and reuse the offset, origin, span, finished and repeatCount fields
 * for their own purposes.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite {
    public Image image;
    public int frame;
    public int frameCount;
    public int frameStep;
    public int frameDelay;
    public int delayCounter;
    public int x;
    public int y;
    public int imageWidth;
    public int imageHeight;
    public int layer;
    public int offsetX;
    public int offsetY;
    public int originX;
    public int originY;
    public int spanX;
    public int spanY;
    public boolean finished;
    public int repeatCount;

    public Sprite() {
        finished = false;
        repeatCount = 1;
    }

    /**
     * The last parameter is ignored. The origin starts at 0, 0 and delayCounter starts full, so
     * the first frame change comes after frameDelay ticks.
     */
    public Sprite(int frame, int frameStep, int frameDelay, int frameCount, int x, int y, int offsetX, int offsetY, int layer, int spanX, int spanY, int unused) {
        finished = false;
        repeatCount = 1;
        this.x = x;
        this.y = y;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.frame = frame;
        this.frameCount = frameCount;
        this.frameStep = frameStep;
        delayCounter = frameDelay;
        this.frameDelay = frameDelay;
        this.layer = layer;
        originX = 0;
        originY = 0;
        this.spanX = spanX;
        this.spanY = spanY;
        repeatCount = 1;
    }

    /**
     * image must not be null, because its size is read here; draw later uses that size to cut out
     * frames.
     */
    public final void setImage(Image image) {
        this.image = image;
        imageWidth = image.getWidth();
        imageHeight = image.getHeight();
    }

    public void advanceFrame() {
        // A frameDelay of 0 or less stops the animation. With delay 3 the counter goes 3, 2, 1, 0,
        // so the frame moves on every third call; a negative frameStep plays backward and wraps to
        // the last frame.
        if (frameDelay > 0) {
            if (--delayCounter <= 0) {
                delayCounter = frameDelay;
                frame += frameStep;
                if (frame >= frameCount) {
                    frame = 0;
                } else if (frame < 0) {
                    frame = frameCount - 1;
                }
            }
        }
    }

    public int tick() {
        advanceFrame();
        // Always 0, so ExpiringSpriteList never removes a plain Sprite.
        return 0;
    }

    public void draw(Graphics graphics) {
        if (!finished) {
            // The sheet holds 9 frames stacked vertically
            graphics.setClip(x, y, imageWidth, imageHeight / 9);
            graphics.drawImage(image, x, y - frame * (imageHeight / 9), Graphics.TOP | Graphics.LEFT);
        }
    }
}
