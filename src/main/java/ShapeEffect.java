/*
 * Animated transition sprite that wipes an area in or out over frameCount steps, using strips,
 * bands, a grid of squares or a pie sweep selected by layer. reset configures it to advance one
 * frame per tick and then calls resetState. tick advances the frame and counts repetitions. draw
 * renders the current frame either as solid fills or by clipping an image to the same shapes. Mode
 * 0 shapes shrink and fade as the frames advance, while any other mode grows them, and each
 * repetition picks at random whether to draw solid.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ShapeEffect extends Sprite {
    /**
     * Mode 0 shrinks the shapes and marks the effect finished when the last repetition ends; other
     * values grow them and never set finished.
     */
    public int mode;
    /**
     * When true, shapes are filled with the computed colour instead of revealing the image; chosen
     * at random on each restart and forced on by a null image.
     */
    public boolean solid;

    // Returns 1 once the last repetition has played
    public final int tick() {
        // A repeatCount of 0 freezes the effect, and a negative one is never decremented, so it
        // loops until reset.
        if (!super.finished && repeatCount != 0) {
            advanceFrame();
            // The last frame is caught before Sprite.advanceFrame would wrap it, so each
            // repetition ends here and restarts at frame 0 through resetState.
            if (super.frame == super.frameCount - 1) {
                if (repeatCount > 0) {
                    repeatCount--;
                    // When the count runs out there is no restart: the frame stays on the last
                    // one, and later ticks return 0 because repeatCount is now 0.
                    if (repeatCount == 0) {
                        if (mode == 0) {
                            super.finished = true;
                        }
                        return 1;
                    }
                }
                resetState();
            }
        }
        return 0;
    }

    public final void draw(Graphics graphics, Image image) {
        if (!super.finished) {
            // A missing image switches to solid drawing, and solid stays true until resetState
            // picks again.
            if (image == null) {
                solid = true;
            }
            int color = 0;
            // Colour is computed only for the pie layer or for solid fills; otherwise it stays 0
            // (black).
            if ((super.layer == 5 || solid) && super.frameCount != 0) {
                // Each byte scales a fixed component by the share of frames left (mode 0) or done
                // (other modes), packed from the top byte down. With frameCount 10 and frame 0,
                // mode 0 gives 114, 219, 124, 183 and mode 1 gives 12, 24, 13, 20.
                color = (mode == 0 ? (super.frameCount - (super.frame + 1)) * 127 / super.frameCount : (super.frame + 1) * 127 / super.frameCount) << 24 | (mode == 0 ? (super.frameCount - (super.frame + 1)) * 244 / super.frameCount : (super.frame + 1) * 244 / super.frameCount) << 16 | (mode == 0 ? (super.frameCount - (super.frame + 1)) * 138 / super.frameCount : (super.frame + 1) * 138 / super.frameCount) << 8 | (mode == 0 ? (super.frameCount - (super.frame + 1)) * 204 / super.frameCount : (super.frame + 1) * 204 / super.frameCount);
            }
            graphics.setColor(color);
            // Every layer except 5 repeats one shape across the area at a pitch of frameCount
            // pixels (2 * frameCount for the grid) and sizes it by frame; the clip is left as the
            // last shape set it.
            switch (super.layer) {
                case 1:
                    graphics.setColor(color);
                    // Vertical strips at the left of each step, full height. With frameCount 8 and
                    // frame 2, mode 0 draws 6-pixel strips and other modes 3-pixel strips, at
                    // originX, +8, +16 and so on.
                    int pos = originX;
                    while (pos < originX + spanX) {
                        if (mode == 0) {
                            if (solid) {
                                graphics.fillRect(pos, originY, super.frameCount - super.frame, spanY);
                            } else {
                                graphics.setClip(pos, originY, super.frameCount - super.frame, spanY);
                                // The image is always drawn centred on the whole area; only the
                                // clip moves, so each strip shows its own slice of the image.
                                graphics.drawImage(image, (spanX >> 1) + originX, (spanY >> 1) + originY, Graphics.HCENTER | Graphics.VCENTER);
                            }
                        } else if (solid) {
                            graphics.fillRect(pos, originY, super.frame + 1, spanY);
                        } else {
                            graphics.setClip(pos, originY, super.frame + 1, spanY);
                            graphics.drawImage(image, (spanX >> 1) + originX, (spanY >> 1) + originY, Graphics.HCENTER | Graphics.VCENTER);
                        }
                        pos += super.frameCount;
                    }
                    break;

                case 2:
                    graphics.setColor(color);
                    // Horizontal bands whose bottom edge sits at pos2 + frameCount + 1. Mode 0
                    // bands start frame + 1 below pos2 and shrink from the top; other modes grow
                    // upward from that edge.
                    int pos2 = originY;
                    while (pos2 < originY + spanY) {
                        if (mode == 0) {
                            if (solid) {
                                graphics.fillRect(originX, pos2 + (super.frame + 1), spanX, super.frameCount - super.frame);
                            } else {
                                graphics.setClip(originX, pos2 + (super.frame + 1), spanX, super.frameCount - super.frame);
                                graphics.drawImage(image, (spanX >> 1) + originX, (spanY >> 1) + originY, Graphics.HCENTER | Graphics.VCENTER);
                            }
                        } else if (solid) {
                            graphics.fillRect(originX, pos2 + (super.frameCount - super.frame), spanX, super.frame + 1);
                        } else {
                            graphics.setClip(originX, pos2 + (super.frameCount - super.frame), spanX, super.frame + 1);
                            graphics.drawImage(image, (spanX >> 1) + originX, (spanY >> 1) + originY, Graphics.HCENTER | Graphics.VCENTER);
                        }
                        pos2 += super.frameCount;
                    }
                    break;

                case 3:
                    graphics.setColor(color);
                    // Layer 2 turned sideways: vertical strips whose right edge stays at pos3 +
                    // frameCount + 1.
                    int pos3 = originX;
                    while (pos3 < originX + spanX) {
                        if (mode == 0) {
                            if (solid) {
                                graphics.fillRect(pos3 + (super.frame + 1), originY, super.frameCount - super.frame, spanY);
                            } else {
                                graphics.setClip(pos3 + (super.frame + 1), originY, super.frameCount - super.frame, spanY);
                                graphics.drawImage(image, (spanX >> 1) + originX, (spanY >> 1) + originY, Graphics.HCENTER | Graphics.VCENTER);
                            }
                        } else if (solid) {
                            graphics.fillRect(pos3 + (super.frameCount - super.frame), originY, super.frame + 1, spanY);
                        } else {
                            graphics.setClip(pos3 + (super.frameCount - super.frame), originY, super.frame + 1, spanY);
                            graphics.drawImage(image, (spanX >> 1) + originX, (spanY >> 1) + originY, Graphics.HCENTER | Graphics.VCENTER);
                        }
                        pos3 += super.frameCount;
                    }
                    break;

                case 4:
                    graphics.setColor(color);
                    // A grid of squares anchored at each cell's top-left corner. The side is 2 *
                    // (frameCount - frame) and shrinks in mode 0, or 2 * (frame + 1) and grows
                    // otherwise.
                    int posX = originX;
                    while (posX < originX + spanX) {
                        int posY = originY;
                        while (posY < originY + spanY) {
                            if (mode == 0) {
                                if (solid) {
                                    graphics.fillRect(posX, posY, 2 * (super.frameCount - super.frame), 2 * (super.frameCount - super.frame));
                                } else {
                                    graphics.setClip(posX, posY, 2 * (super.frameCount - super.frame), 2 * (super.frameCount - super.frame));
                                    graphics.drawImage(image, (spanX >> 1) + originX, (spanY >> 1) + originY, Graphics.HCENTER | Graphics.VCENTER);
                                }
                            } else if (solid) {
                                graphics.fillRect(posX, posY, 2 * (super.frame + 1), 2 * (super.frame + 1));
                            } else {
                                graphics.setClip(posX, posY, 2 * (super.frame + 1), 2 * (super.frame + 1));
                                graphics.drawImage(image, (spanX >> 1) + originX, (spanY >> 1) + originY, Graphics.HCENTER | Graphics.VCENTER);
                            }
                            posY += 2 * super.frameCount;
                        }
                        posX += 2 * super.frameCount;
                    }
                    break;

                // Layer 5 always fills with the colour, whatever solid is, and never uses the
                // image.
                case 5:
                    graphics.setColor(color);
                    // The sweep angle grows with the frame: frameCount 4 and frame 0 give 90
                    // degrees.
                    int arcAngle = (super.frame + 1) * 360 / super.frameCount;
                    // The ellipse below is twice the area in each direction and centred on it, so
                    // after clipping its edge lies outside the area and the sweep reaches the
                    // corners too.
                    graphics.setClip(originX, originY, spanX, spanY);
                    if (mode == 0) {
                        // Mode 0 fills the part not yet swept. It starts at 90 - arcAngle and
                        // turns clockwise through the remaining 360 - arcAngle degrees back to 12
                        // o'clock; at 90 degrees that covers the three quarters from 3 o'clock
                        // round to 12.
                        graphics.fillArc(originX - (spanX >> 1), originY - (spanY >> 1), 2 * spanX, 2 * spanY, 90 - arcAngle, -(360 - arcAngle));
                        return;
                    } else {
                        // Other modes fill clockwise from 12 o'clock through arcAngle degrees, so
                        // the pie becomes a full circle on the last frame.
                        graphics.fillArc(originX - (spanX >> 1), originY - (spanY >> 1), 2 * spanX, 2 * spanY, 90, -arcAngle);
                    }
                    break;

                default:
                    graphics.setColor(color);
                    // Any other layer: horizontal bands from the top of each step, frameCount -
                    // frame pixels tall in mode 0 or frame + 1 otherwise.
                    int pos4 = originY;
                    while (pos4 < originY + spanY) {
                        if (mode == 0) {
                            if (solid) {
                                graphics.fillRect(originX, pos4, spanX, super.frameCount - super.frame);
                            } else {
                                graphics.setClip(originX, pos4, spanX, super.frameCount - super.frame);
                                graphics.drawImage(image, (spanX >> 1) + originX, (spanY >> 1) + originY, Graphics.HCENTER | Graphics.VCENTER);
                            }
                        } else if (solid) {
                            graphics.fillRect(originX, pos4, spanX, super.frame + 1);
                        } else {
                            graphics.setClip(originX, pos4, spanX, super.frame + 1);
                            graphics.drawImage(image, (spanX >> 1) + originX, (spanY >> 1) + originY, Graphics.HCENTER | Graphics.VCENTER);
                        }
                        pos4 += super.frameCount;
                    }
                    break;
            }
        }
    }

    /**
     * Starts a repetition over; MathUtil.random(2) == 0 decides whether this one is drawn solid.
     */
    private void resetState() {
        super.frame = 0;
        solid = MathUtil.random(2) == 0;
        super.finished = false;
    }

    /**
     * A frameDelay and delayCounter of 1 make Sprite.advanceFrame step one frame on every tick;
     * repeat sets how many passes tick plays, and a negative value means endless.
     */
    public final void reset(int originX, int originY, int spanX, int spanY, int frameCount, int mode, int layer, int repeat) {
        super.frameStep = 1;
        super.delayCounter = 1;
        super.frameDelay = 1;
        this.originX = originX;
        this.originY = originY;
        this.spanX = spanX;
        this.spanY = spanY;
        super.frameCount = frameCount;
        this.mode = mode;
        super.layer = layer;
        repeatCount = repeat;
        resetState();
    }
}
