/*
 * Player sprite built from the shared hero image, with a delay of 3 ticks per frame and layer 12,
 * whose animation also drives GameCanvas state. A wrap past the last frame may start effect type
 * 5, and the loop then restarts at frame 1. Its tick clears the inherited offsets.
 */
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class HeroSprite extends Sprite {
    public static Image heroImage;

    public HeroSprite() {
    }

    public HeroSprite(int x, int y, int spanX, int spanY, int frameCount) {
        super(0, 1, 3, frameCount, x, y, 0, 0, 12, spanX, spanY, 0);
        // The constructor consumes the loaded image: heroImage is cleared right after, and
        // setImage reads the image's size, so loadHeroImage must run again before the next hero is
        // built.
        setImage(heroImage);
        heroImage = null;
    }

    public static void loadHeroImage() throws IOException {
        if (heroImage == null) {
            heroImage = Image.createImage("/Hero.i");
        }
    }

    public final void advanceFrame() {
        if (frameDelay > 0) {
            if (--delayCounter <= 0) {
                delayCounter = frameDelay;
                frame += frameStep;
                if (frame >= frameCount) {
                    // Wrapping around after the first full cycle triggers the effect
                    if (GameCanvas.canStrike) {
                        if (GameCanvas.bonusOffered) {
                            GameCanvas.bonusOffered = false;
                        }
                        GameCanvas.effectActive = true;
                        GameCanvas.effectRunning = true;
                        GameCanvas.hintOffset = 0;
                        GameCanvas.effectType = 5;
                        GameCanvas.comboCount = 0;
                    }
                    // Later loops restart at frame 1, so frame 0 shows only at the start and
                    // during the tick window below.
                    frame = 1;
                    GameCanvas.canStrike = true;
                } else if (frame < 0) {
                    frame = frameCount - 1;
                }
                // While GameCanvas.tick is between 1280 and 1299 the frame is pinned to 0 after
                // each step.
                if (GameCanvas.tick >= 1280 && GameCanvas.tick < 1300) {
                    frame = 0;
                }
            }
        }
    }

    public final int tick() {
        int result = super.tick();
        if ((super.offsetX != 0) || (super.offsetY != 0)) {
            super.offsetX = 0;
            super.offsetY = 0;
        }
        return result;
    }

    public final void step() {
        advanceFrame();
    }
}
