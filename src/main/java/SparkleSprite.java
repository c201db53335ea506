/*
 * Draws a one-pixel-thick cross that flickers in a rectangle and jumps to a random spot there
 * whenever its frame cycle ends. The constructor and reset store the rectangle and repeat count,
 * then call randomize. Each tick advances the frame and counts down the repeats, and draw picks a
 * colour from the layer.
 */
import javax.microedition.lcdui.Graphics;

public final class SparkleSprite extends Sprite {

    public SparkleSprite(int originX, int originY, int spanX, int spanY, int frameCount, int layer, int imageWidth, int repeatCount) {
        super.frameStep = 1;
        super.delayCounter = 1;
        super.frameDelay = 1;
        this.originX = originX;
        this.originY = originY;
        this.spanX = spanX;
        this.spanY = spanY;
        this.frameCount = frameCount;
        this.layer = layer;
        this.imageWidth = imageWidth;
        this.repeatCount = repeatCount;
        randomize();
    }

    /**
     * A positive repeatCount sets how many cycles run before the sprite finishes. A negative count
     * never reaches zero, so the sprite repeats forever. A count of zero stops ticks from doing
     * anything.
     */
    public final int tick() {
        if (!super.finished && repeatCount != 0) {
            advanceFrame();
            if (super.frame == super.frameCount - 1) {
                if (repeatCount > 0) {
                    repeatCount--;
                    if (repeatCount == 0) {
                        super.finished = true;
                    }
                }
                randomize();
            }
        }
        return 0;
    }

    public final void draw(Graphics graphics) {
        if (!super.finished) {
            switch (super.layer) {
                case 1:
                    graphics.setColor(MathUtil.random(256), 0, 0);
                    break;

                case 2:
                    graphics.setColor(0, MathUtil.random(256), 0);
                    break;

                case 3:
                    graphics.setColor(0, 0, MathUtil.random(256));
                    break;

                case 4:
                    graphics.setColor(MathUtil.random(256), MathUtil.random(256), MathUtil.random(256));
                    break;

                case 5:
                    // The grey rises with the frame: with frameCount 4, frame 0 gives 63 and frame
                    // 3 gives 255.
                    int shade = ((super.frame + 1) * 255) / super.frameCount;
                    graphics.setColor(shade, shade, shade);
                    break;

                default:
                    int color = MathUtil.random(256);
                    graphics.setColor(color, color, color);
                    break;
            }
            // Cross-shaped sparkle: one vertical and one horizontal line
            graphics.fillRect(super.x + (imageHeight >> 1), super.y - (imageWidth - imageHeight >> 1), 1, imageWidth);
            graphics.fillRect(super.x - (imageWidth - imageHeight >> 1), super.y + (imageHeight >> 1), imageWidth, 1);
        }
    }

    private void randomize() {
        super.frame = MathUtil.random(super.frameCount);
        imageHeight = MathUtil.random(imageWidth);
        // Subtracting half of imageHeight puts the cross centre at origin plus the random offset.
        // For example, with imageHeight 4 and offset 10, x is originX + 8 and the centre is
        // originX + 10.
        super.x = MathUtil.random(spanX) + originX - (imageHeight >> 1);
        super.y = MathUtil.random(spanY) + originY - (imageHeight >> 1);
        super.finished = false;
    }

    public final void reset(int originX, int originY, int spanX, int spanY, int repeat) {
        this.originX = originX;
        this.originY = originY;
        this.spanX = spanX;
        this.spanY = spanY;
        repeatCount = repeat;
        randomize();
    }

}
