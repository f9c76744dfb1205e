import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Reads the jar's resources and cuts frames out of its palette-indexed sheets. A sheet is a pair
 * of files: NAME.p holds the palette, three bytes (red, green, blue) a colour; NAME.d holds the
 * number of frame columns and of frame rows, one byte each, then one palette index a pixel, row by
 * row over the whole sheet.
 */
public final class ResourceLoader {
    private ResourceLoader() {}

    public static byte[] readResource(String path) throws IOException {
        InputStream in = ResourceLoader.class.getResourceAsStream(path);
        // getResourceAsStream gives null for a missing resource; this reports the path instead.
        if (in == null) throw new IOException("No resource " + path);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int count;
        try {
            while ((count = in.read(buffer)) != -1) out.write(buffer, 0, count);
        } finally {
            in.close();
        }
        return out.toByteArray();
    }

    /**
     * Returns the w x h frame in column col and row row of a sheet. The first colours entries of
     * palette are used; pixels of transparentIndex are transparent (-1 for none). A transform other
     * than 0 is applied to the frame as Image.createImage applies it.
     */
    public static Image loadFrame(int w, int h, int colours, byte[] data, byte[] palette, int transparentIndex, int col, int row, int transform) {
        int[] argb = new int[colours];
        for (int i = 0; i < colours; i++) {
            // The transparent entry gets alpha 0 and every other colour is fully opaque. With -1
            // no index matches.
            argb[i] = i == transparentIndex ? 0 : 0xFF000000 | (palette[i * 3] & 255) << 16 | (palette[i * 3 + 1] & 255) << 8 | (palette[i * 3 + 2] & 255);
        }
        // Sheet width in pixels: 4 columns of 16-pixel frames give 64.
        int sheetWidth = (data[0] & 255) * w;
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            // The 2 skips the column and row bytes. For row 1, h = 16, y = 0, width 64, col 2, w =
            // 16: 2 + 1024 + 32 = 1058.
            int from = 2 + (row * h + y) * sheetWidth + col * w;
            for (int x = 0; x < w; x++) {
                // An index at or above colours throws ArrayIndexOutOfBoundsException.
                pixels[y * w + x] = argb[data[from + x] & 255];
            }
        }
        Image frame = Image.createRGBImage(pixels, w, h, true);
        return transform == 0 ? frame : Image.createImage(frame, 0, 0, w, h, transform);
    }
}
