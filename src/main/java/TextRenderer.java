import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws the game's text with the host's fonts: white letters with a black outline, so that a line
 * stays readable on the dark screens and on the white menu highlight alike.
 */
public final class TextRenderer {
    private static final Font[] FONTS = {
        Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL),
        Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM),
        Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE)
    };

    private TextRenderer() {}

    /**
     * Draws text with its top at y into the 240x320 screen buffer; size 1 small, 2 medium, 3 large;
     * align 0 left, 1 centred on x, 2 right. A null text draws nothing. The text is not cut by a
     * clip an image left behind (the clip is reset to the whole buffer); the colour is kept.
     */
    public static void drawText(Graphics g, String text, int x, int y, int size, int align) {
        if (text == null) return;
        // Without this, an image drawn just before could leave a clip that cuts the text.
        g.setClip(0, 0, 240, 320);
        int anchor = Graphics.TOP | (align == 1 ? Graphics.HCENTER : (align == 2 ? Graphics.RIGHT : Graphics.LEFT));
        // Only the caller's colour is saved and restored; the text itself is always white on
        // black.
        int colour = g.getColor();
        g.setFont(font(size));
        g.setColor(0x000000);
        // The eight one-pixel neighbours in black form the outline; the centre is skipped and
        // drawn white on top afterwards.
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                if (dx != 0 || dy != 0) g.drawString(text, x + dx, y + dy, anchor);
            }
        }
        g.setColor(0xFFFFFF);
        g.drawString(text, x, y, anchor);
        g.setColor(colour);
    }

    public static int textWidth(String text, int size) {
        // A null text measures 0, matching drawText, which draws nothing for it.
        return text == null ? 0 : font(size).stringWidth(text);
    }

    private static Font font(int size) {
        // Sizes are clamped, so 0 or below gives the small font and 3 or above the large one.
        return FONTS[size <= 1 ? 0 : (size >= 3 ? 2 : 1)];
    }
}
