/*
 * Tests buildSheet on a hand-made palette and sheet, then on the game's own arrow resources, after
 * starting the phone once so that the lcdui Image calls run on MicroEmulator.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class ImageLoaderTest {
    @BeforeClass
    public static void startPhone() {
        Phone.start();
    }

    @Test
    public void buildSheetDecodesTheChosenFrameThroughThePalette() {
        byte[] palette = { 0, 0, 0, 10, 20, 30, (byte) 200, 100, 50 };
        // two frames of 2x1 pixels
        byte[] data = { 1, 1, 0, 2 };
        // Frame 1 starts at offset 1 * 2 * 1 = 2, so its bytes are 0 and 2; index 0 equals
        // transparentIndex 0 and keeps alpha 0, and index 2 reads palette entry (0 + 2) * 3 = 6,
        // giving 200, 100, 50, which is 0xFFC86432.
        Image image = ImageLoader.buildSheet(2, 1, 2, data, palette, 3, 1, 0, 0);
        int[] pixels = new int[2];
        image.getRGB(pixels, 0, 2, 0, 0, 2, 1);
        assertEquals(0, pixels[0] >>> 24);
        assertEquals(0xFFC86432, pixels[1]);
        // Frame 0 holds 1, 1, and paletteStart 1 moves both to entry (1 + 1) * 3 = 6, the same
        // colour as before.
        image = ImageLoader.buildSheet(2, 1, 2, data, palette, 3, 0, 1, 0);
        image.getRGB(pixels, 0, 2, 0, 0, 2, 1);
        assertArrayEquals(new int[] { 0xFFC86432, 0xFFC86432 }, pixels);
    }

    @Test
    public void theHelpArrowsLoadFromTheGamesData() throws Exception {
        // Frame 3 is the last of four 9x9 frames, so building it reads data up to byte 4 * 81, and
        // the load only passes if both resources exist and are long enough.
        Image arrow = ImageLoader.buildSheet(9, 9, 4, ImageLoader.loadBytes("/LRUD.d"), ImageLoader.loadBytes("/Universal.p"), 3, 3, 0, 0);
        assertEquals(9, arrow.getWidth());
        assertEquals(9, arrow.getHeight());
    }
}
