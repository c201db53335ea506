/*
 * Draws text from two glyph sheets onto GameCanvas.bufferGraphics and measures it. Font 1 selects
 * the small sheet and font 2 the medium one. Each character maps to a cell in a 10-column sheet
 * through charIndex, and to an advance width through charWidth, so spacing is proportional even
 * though every sheet cell has one fixed size. drawText measures the string first to place its
 * start for the chosen alignment. It then clips to one cell per glyph and shifts the whole sheet
 * so only that cell shows. Both sheets are loaded once, in the static initializer.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {
    /**
     * Both sheets stay null if the static initializer's load fails, because its exception is
     * swallowed.
     */
    public static Image smallCharsImage;
    public static Image mediumCharsImage;
    /**
     * Cell size of each sheet, used for the clip of one glyph and to step to a column or row; the
     * advance widths from charWidth never exceed it.
     */
    public static int smallCharWidth = 15;
    public static int smallCharHeight = 15;
    public static int mediumCharWidth = 20;
    public static int mediumCharHeight = 20;

    static {
        try {
            smallCharsImage = Image.createImage("/SmallChars.i");
            mediumCharsImage = Image.createImage("/MediumChars.i");
        } catch (Exception e) {
        }
    }

    /**
     * Sums the per-character advance widths; an empty string gives 0, as does any font other than
     * 1 or 2.
     */
    public static int measureWidth(String text, int font) {
        int width = 0;
        for (int idx = 0; idx < text.length(); idx++) {
            width += charWidth(text.charAt(idx), font);
        }
        return width;
    }

    /**
     * Align 0 puts the text's left edge at x, 1 centres it on x, and any other value ends it at x;
     * glyphs are drawn with their top at y.
     */
    public static void drawText(String text, int x, int y, int font, int align) {
        // For right alignment the anchor moves one pixel left, so the text ends just before x.
        if (align == 2) {
            x--;
        }
        int startX = x;
        // This first pass only measures: x ends at startX plus the full text width, the same sum
        // measureWidth returns.
        for (int idx = 0; idx < text.length(); idx++) {
            x += charWidth(text.charAt(idx), font);
        }
        int cursor;
        if (align == 0) {
            cursor = startX;
        } else if (align == 1) {
            // Centring example: text 40 pixels wide at x 100 starts at 80.
            cursor = startX - (x - startX) / 2;
        } else {
            cursor = startX - (x - startX);
        }
        for (int idx = 0; idx < text.length(); idx++) {
            // Characters without a cell (index 50), such as the space, draw nothing but still move
            // the cursor by their width.
            int index = charIndex(text.charAt(idx));
            int advance = charWidth(text.charAt(idx), font);
            if (index != 50) {
                // Row and column of the cell. 'M' has index 12, which gives row 1 and column 2.
                // With the small font the sheet is drawn at cursor - 30, y - 15, which puts that
                // cell under the 15 by 15 clip at (cursor, y).
                int row = index / 10;
                if (font == 1) {
                    GameCanvas.bufferGraphics.setClip(cursor, y, smallCharWidth, smallCharHeight);
                    GameCanvas.bufferGraphics.drawImage(smallCharsImage, cursor - (index - 10 * row) * smallCharWidth, y - smallCharHeight * row, Graphics.TOP | Graphics.LEFT);
                } else if (font == 2) {
                    GameCanvas.bufferGraphics.setClip(cursor, y, mediumCharWidth, mediumCharHeight);
                    GameCanvas.bufferGraphics.drawImage(mediumCharsImage, cursor - (index - 10 * row) * mediumCharWidth, y - mediumCharHeight * row, Graphics.TOP | Graphics.LEFT);
                }
            }
            cursor += advance;
        }
        // Sets the clip to the fixed rectangle 0, 0, 240, 299 rather than any earlier clip, so
        // later drawing is no longer confined to the last glyph cell.
        GameCanvas.bufferGraphics.setClip(0, 0, 240, 299);
    }

    /**
     * Advance width in pixels. Each test rules out one group of characters that share a width, and
     * whatever is left gets the final default; any font other than 1 or 2 yields 0.
     */
    private static int charWidth(char ch, int font) {
        if (font == 1) {
            // Font 1: 'A', 'C' and '@' in either case take 11 pixels, 'W' takes 13, and a
            // character listed in no group, such as '8' or '?', falls through to 8.
            if (ch != 'A' && ch != 'a' && ch != 'C' && ch != 'c' && ch != '@') {
                if (ch != 'D' && ch != 'd' && ch != 'N' && ch != 'n' && ch != 'H' && ch != 'h') {
                    if (ch != 'F' && ch != 'f' && ch != '-' && ch != 'L' && ch != 'l') {
                        // The space, 'I' and thin punctuation take 4 pixels; the space still draws
                        // nothing because it has no cell.
                        if (ch != ':' && ch != '.' && ch != '\'' && ch != '!' && ch != ',' && ch != 'I' && ch != 'i' && ch != ' ') {
                            if (ch != 'G' && ch != 'g' && ch != 'M' && ch != 'm' && ch != 'O' && ch != 'o' && ch != 'Q' && ch != 'q') {
                                if (ch != 'T' && ch != 't' && ch != '7' && ch != '/' && ch != 'E' && ch != 'e' && ch != 'J' && ch != 'j') {
                                    if (ch != 'V' && ch != 'v' && ch != 'X' && ch != 'x' && ch != 'Y' && ch != 'y') {
                                        if (ch != 'U' && ch != 'u' && ch != '2' && ch != '3' && ch != '4' && ch != '5' && ch != '6' && ch != '9' && ch != '0') {
                                            if (ch != '1' && ch != '(' && ch != ')' && ch != '*') {
                                                return ch != 'W' && ch != 'w' ? 8 : 13;
                                            } else {
                                                return 5;
                                            }
                                        } else {
                                            return 9;
                                        }
                                    } else {
                                        return 10;
                                    }
                                } else {
                                    return 7;
                                }
                            } else {
                                return 12;
                            }
                        } else {
                            return 4;
                        }
                    } else {
                        return 6;
                    }
                } else {
                    return 9;
                }
            } else {
                return 11;
            }
        } else if (font == 2) {
            // Font 2 uses its own groups: an unlisted character gets 13, the space 5, and 'W' or
            // '@' 20, the full medium cell width.
            if (ch != 'I' && ch != 'i') {
                if (ch != ':' && ch != '\'' && ch != '!' && ch != ',' && ch != '1') {
                    if (ch != 'J' && ch != 'j' && ch != 'L' && ch != 'l') {
                        if (ch != 'S' && ch != 's') {
                            if (ch != '-' && ch != '(' && ch != ')' && ch != '.') {
                                if (ch != '3' && ch != '5' && ch != '*') {
                                    if (ch != 'A' && ch != 'a' && ch != 'B' && ch != 'b' && ch != 'D' && ch != 'd' && ch != 'N' && ch != 'n' && ch != 'U' && ch != 'u' && ch != 'Y' && ch != 'y' && ch != '9' && ch != '6') {
                                        if (ch != 'E' && ch != 'e' && ch != 'C' && ch != 'c' && ch != 'T' && ch != 't' && ch != '2' && ch != '7' && ch != '8' && ch != '+' && ch != '?' && ch != '#') {
                                            if (ch != 'Q' && ch != 'q' && ch != '0' && ch != 'O' && ch != 'o') {
                                                if (ch != 'M' && ch != 'm') {
                                                    return ch != 'W' && ch != 'w' && ch != '@' ? (ch == ' ' ? 5 : 13) : 20;
                                                } else {
                                                    return 19;
                                                }
                                            } else {
                                                return 17;
                                            }
                                        } else {
                                            return 12;
                                        }
                                    } else {
                                        return 14;
                                    }
                                } else {
                                    return 11;
                                }
                            } else {
                                return 8;
                            }
                        } else {
                            return 10;
                        }
                    } else {
                        return 9;
                    }
                } else {
                    return 7;
                }
            } else {
                return 6;
            }
        } else {
            return 0;
        }
    }

    // Cell of the glyph in the character sheet (10 per row); 50 means no glyph
    private static int charIndex(char ch) {
        // Letters map to cells 0 to 25 regardless of case.
        if (ch >= 'A' && ch <= 'Z') {
            return ch - 'A';
        } else if (ch >= 'a' && ch <= 'z') {
            return ch - 'a';
        } else if (ch >= '1' && ch <= '9') {
            // Digits follow the letters, with '1' to '9' at 26 to 34 and '0' after them at 35, so
            // '5' lands in row 3, column 0.
            return ch - '1' + 26;
        } else if (ch == '0') {
            return 35;
        } else if (ch == ':') {
            return 36;
        } else if (ch == '-') {
            return 37;
        } else if (ch == '(') {
            return 38;
        } else if (ch == ')') {
            return 39;
        } else if (ch == '.') {
            return 40;
        } else if (ch == '/') {
            return 41;
        } else if (ch == '+') {
            return 42;
        } else if (ch != '"' && ch != '\'') {
            if (ch == '@') {
                return 44;
            } else if (ch == '!') {
                return 45;
            } else if (ch == ',') {
                return 46;
            } else if (ch == '?') {
                return 47;
            } else if (ch == '*') {
                return 48;
            } else {
                // '#' takes the last cell, 49; everything else, including the space, gets 50.
                return ch == '#' ? 49 : 50;
            }
        } else {
            return 43;
        }
    }
}
