import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

// Sheet format: the data holds frameCount frames of width x height pixels, one after another,
// one byte per pixel, each byte an index into the palette. The palette holds colourSize bytes
// per colour (R, G, B); a sheet's index i is the palette's colour paletteStart + i, and the
// index transparentIndex is drawn see-through.
public final class ImageLoader {

    public static byte[] loadBytes(String path) throws IOException {
        InputStream in = ImageLoader.class.getResourceAsStream(path);
        if (in == null) {
            throw new IOException("Resource not found: " + path);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            int read;
            byte[] buffer = new byte[256];
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
        }
        return out.toByteArray();
    }

    public static Image buildSheet(int width, int height, int frameCount, byte[] data, byte[] palette, int colourSize, int frame, int paletteStart, int transparentIndex) {
        int[] pixels = new int[width * height];
        int offset = frame * width * height;
        for (int i = 0; i < pixels.length; i++) {
            int index = data[offset + i] & 0xFF;
            if (index != transparentIndex) {
                int entry = (paletteStart + index) * colourSize;
                pixels[i] = 0xFF000000 | (palette[entry] & 0xFF) << 16 | (palette[entry + 1] & 0xFF) << 8 | (palette[entry + 2] & 0xFF);
            }
        }
        return Image.createRGBImage(pixels, width, height, true);
    }
}
