package app2;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Low-level drawing helpers built on top of {@link Graphics},
 * plus the state of the fade and splash animations.
 */
public final class GraphicsUtil {

    // ── State used by splash / fade animations ─────────────────────────────
    static int pulseStep = 0;
    static int fadeStep  = 0;
    static int hintStep  = 0;

    // ─────────────────────────────────────────────────────────────────────
    // Image helpers
    // ─────────────────────────────────────────────────────────────────────

    /**
     * Draws a custom clipped region of {@code src} at screen position ({@code dstX}, {@code dstY}),
     * where the clip rectangle has dimensions
     * {@code clipW} × {@code clipH} and source offset
     * ({@code offsetX}, {@code offsetY}).
     */
    public static final void drawRegion(Graphics g, Image src,
                                              int dstX, int dstY,
                                              int clipW, int clipH,
                                              int offsetX, int offsetY) {
        int srcX = offsetX;
        int srcY = offsetY;
        // Shifting the image by the offset puts source pixel (offsetX, offsetY) at (dstX, dstY);
        // anchor 20 is TOP|LEFT. The clip is reset to the full screen afterwards, discarding any
        // clip the caller set.
        g.setClip(dstX, dstY, clipW, clipH);
        g.drawImage(src, dstX - srcX, dstY - srcY, 20);
        setClipRect(g, 0, 0, GameConstants.SCREEN_WIDTH, GameConstants.SCREEN_HEIGHT);
    }

    /**
     * Draws {@code img} at ({@code x}, {@code y}) within its natural clip boundaries.
     */
    public static final void drawImageAt(Graphics g, Image img, int x, int y) {
        g.setClip(x, y, img.getWidth(), img.getHeight());
        g.drawImage(img, x, y, 20);
        setClipRect(g, 0, 0, GameConstants.SCREEN_WIDTH, GameConstants.SCREEN_HEIGHT);
    }

    /**
     * Draws an integer by slicing digits from a sprite-sheet laid out in a
     * single row. Values outside 0..99999999 are drawn as 0.
     *
     * @param glyphW  width of one digit cell in the sheet
     * @param align   {@code 1} = right-aligned, {@code 2} = centre-aligned,
     *                {@code 0} = left / default
     */
    public static final void drawNumber(Graphics g, Image digitSheet,
                                        int value, int x, int y,
                                        int glyphW, int glyphH, int align) {
        if (value > 99999999 || value < 0) {
            value = 0;
        }

        int originY = y;
        int[] digits = new int[8];
        digits[7] = (value / 10000000) % 10;
        digits[6] = (value / 1000000)  % 10;
        digits[5] = (value / 100000)   % 10;
        digits[4] = (value / 10000)    % 10;
        digits[3] = (value / 1000)     % 10;
        digits[2] = (value / 100)      % 10;
        digits[1] = (value / 10)       % 10;
        digits[0] = value % 10;

        int len;
        // Digits are never negative, so this trims leading zeros and stops at len 1; a value of 0
        // still draws one glyph.
        for (len = 8; len > 1 && digits[len - 1] <= 0; len--) {
            // skip leading zeros
        }

        // Align 1 treats x as the right edge, 2 as the centre: three 8-pixel digits move x left by
        // 24 or 12.
        if (align == 1) {
            x -= len * glyphW;
        } else if (align == 2) {
            x -= (len * glyphW) / align;
        }

        int originX = x;
        for (int i = 0; i < len; i++) {
            g.setClip(x + i * glyphW, y, glyphW, glyphH);
            // Digit d sits in sheet cell d, so the sheet is shifted to line that cell up with
            // screen cell i. Value 305, glyphW 8, x 10: the 3 is drawn with the sheet at -14,
            // showing sheet pixels 24..31 at 10..17.
            g.drawImage(digitSheet, originX + (i - digits[len - 1 - i]) * glyphW, originY, 20);
        }
        setClipRect(g, 0, 0, GameConstants.SCREEN_WIDTH, GameConstants.SCREEN_HEIGHT);
    }

    // ── Pattern fill ───────────────────────────────────────────────────────

    /**
     * Fills the rectangle using ARGB value {@code color}.
     * For fully opaque colours a fast {@link Graphics#fillRect} is used;
     * for semi-transparent colours a tiled bitmap is composed instead.
     */
    public static final void fillPattern(Graphics g, int x, int y,
                                         int w, int h, int color) {
        if (w <= 0 || h <= 0) return;

        if ((color & 0xFF000000) == 0xFF000000) {
            g.setColor(color);
            g.fillRect(x, y, w, h);
        } else if ((color & 0xFF000000) != 0) {
            int[] pixels = new int[w * h];
            pixels[0] = color;
            // Each pass copies the filled prefix onto the next block, so the filled part doubles
            // (1, 2, 4, ...) and the last copy is cut to fit. A full-screen fill allocates 20480
            // ints.
            for (int start = 1; start < pixels.length; start += start) {
                int len = start;
                if (start + len > pixels.length) {
                    len = pixels.length - start;
                }
                System.arraycopy(pixels, 0, pixels, start, len);
            }
            g.drawRGB(pixels, 0, w, x, y, w, h, true);
        }
    }

    // ─────────────────────────────────────────────────────────────────────
    // Splash / pulse animations
    // ─────────────────────────────────────────────────────────────────────

    /**
     * Renders one frame of the fade sequence.
     *
     * @param hasMore  {@code true} when the sequence continues past the hold step
     * @param clearRed offset added to the current step
     * @return         {@code true} when the sequence has finished
     */
    public static final boolean fadeTransition(Graphics g, boolean hasMore, int clearRed) {
        // The step counters are static, so only one fade runs at a time; clearRed skips ahead,
        // e.g. 2 starts at the fade-out. Both returns of true reset pulseStep to 0.
        switch (pulseStep + clearRed) {
            case 0:
                // fade in from black
                int phase = 15 - fadeStep;
                // Black with alpha phase*0x11: phase 15 gives 0xFF000000, 8 gives 0x88000000, and
                // 0 draws nothing, so the cover clears over 16 frames.
                fillPattern(g, 0, 0, GameConstants.SCREEN_WIDTH, GameConstants.SCREEN_HEIGHT,
                        (phase << 28) | (phase << 24));
                if (fadeStep >= 15) {
                    fadeStep = 0;
                    pulseStep++;
                } else {
                    fadeStep++;
                }
                break;

            case 1:
                // hold between fades
                if (GameConstants.tickFrames(6)) {
                    if (!hasMore) {
                        pulseStep = 0;
                        return true;
                    }
                    pulseStep++;
                }
                break;

            case 2:
                // fade out to black
                fillPattern(g, 0, 0, GameConstants.SCREEN_WIDTH, GameConstants.SCREEN_HEIGHT,
                        (fadeStep << 28) | (fadeStep << 24));
                if (fadeStep >= 15) {
                    fadeStep = 0;
                    pulseStep++;
                } else {
                    fadeStep++;
                }
                break;

            case 3:
                // final frame
                phase = 15 - fadeStep;
                fillPattern(g, 0, 0, GameConstants.SCREEN_WIDTH, GameConstants.SCREEN_HEIGHT,
                        ((phase << 28) | (phase << 24)));
                pulseStep = 0;
                return true;
        }
        return false;
    }

    /**
     * Draws the splash image centred on a light background.
     *
     * @return {@code true} once the step counter has reached 13
     */
    public static final boolean drawSplash(Graphics g, Image splashImg) {
        clearScreen(g, 0xEAE9E9);
        g.drawImage(splashImg, 64, 80, 3);

        int pressAnyGlyphX = 13;
        int keyHintGlyphX  = 58;

        // hintStep rises on every second tickFrames call, so true comes on about the 27th call,
        // sooner if frameTicks was left part way.
        switch (hintStep) {
            case 13:
                hintStep = 0;
                return true;
            default:
                if (GameConstants.tickFrames(2)) {
                    hintStep++;
                }
                return false;
        }
    }

    // ─────────────────────────────────────────────────────────────────────
    // In-window layout boxes
    // ─────────────────────────────────────────────────────────────────────

    /**
     * Clears and clips the entire screen to {@code bgColor}.
     */
    public static final void clearScreen(Graphics g, int bgColor) {
        g.setClip(0, 0, GameConstants.SCREEN_WIDTH, GameConstants.SCREEN_HEIGHT);
        g.setColor(bgColor);
        g.fillRect(0, 0, GameConstants.SCREEN_WIDTH, GameConstants.SCREEN_HEIGHT);
    }

    /**
     * Sets the clip to a sub-rectangle.
     */
    public static final void setClipRect(Graphics g, int x, int y, int w, int h) {
        g.setClip(x, y, w, h);
    }

    /** Restores the clip to the full screen. */
    public static final void resetClip(Graphics g) {
        g.setClip(0, 0, GameConstants.SCREEN_WIDTH, GameConstants.SCREEN_HEIGHT);
    }

    /**
     * Fills the rectangle with {@code bg} and its 1-pixel inset with
     * {@code border}, leaving a frame in {@code bg}.
     */
    public static final void drawBorderBox(Graphics g, int x, int y, int w, int h,
                                           int bg, int border) {
        // The clip stays at the box on return. With w or h of 2 or less the inner fill is empty
        // and only bg shows.
        setClipRect(g, x, y, w, h);
        g.setColor(bg);
        g.fillRect(x, y, w, h);
        g.setColor(border);
        g.fillRect(x + 1, y + 1, w - 2, h - 2);
    }

    // ─────────────────────────────────────────────────────────────────────
    // Paletted PNG loader
    // ─────────────────────────────────────────────────────────────────────

    /**
     * Loads a PNG resource from the JAR, recolours specific palette entries,
     * recomputes the CRC, and returns the resulting {@link Image}.
     *
     * @param name      resource name (without extension)
     * @param byteCount expected byte length of the PNG
     * @param oldColors array of RGB integers to replace
     * @param newColors replacement colours (parallel to {@code oldColors})
     */
    public static Image loadPalettedImage(String name, int byteCount,
                                          int[] oldColors, int[] newColors) {
        byte[] pngBytes = readResourceBytes(name, byteCount);
        byte[] working  = new byte[pngBytes.length];
        System.arraycopy(pngBytes, 0, working, 0, pngBytes.length);
        Image result = null;

        int[] paletteInfo = {0, 0, 0}; // [paletteStart, crcOffset, entryCount]
        readPaletteInfo(working, paletteInfo);

        // Replacements apply in order to the same palette, so a new colour equal to a later old
        // colour is replaced again. newColors must be at least as long as oldColors.
        for (int i = 0; i < oldColors.length; i++) {
            replaceColor(working, paletteInfo, oldColors[i], newColors[i]);
        }
        // PNG decoders check chunk CRCs, so the PLTE CRC must be rewritten after the palette edit.
        writePngCrc(working, paletteInfo);

        try {
            result = Image.createImage(working, 0, pngBytes.length);
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("getPalettedImage  &&  ").append(e.toString()).toString());
        }
        return result;
    }

    public static byte[] readResourceBytes(String name, int byteCount) {
        try {
            byte[] buf = new byte[byteCount];
            InputStream in = "s".getClass()
                               .getResourceAsStream(new StringBuffer().append("/").append(name).append(".png").toString());
            DataReader.readBytes(in, buf, 0, byteCount);
            in.close();
            return buf;
        } catch (Exception e) {
            return null;
        }
    }

    private static void readPaletteInfo(byte[] png, int[] info) {
        // Skips the 8-byte PNG signature; a chunk is length, type, data and CRC, so the next one
        // starts length + 12 bytes on. Without a PLTE chunk the scan runs off the array and throws
        // ArrayIndexOutOfBoundsException.
        int pos = 8;
        while (png[pos + 4] != 'P' || png[pos + 5] != 'L'
                || png[pos + 6] != 'T' || png[pos + 7] != 'E') {
            pos += readBigEndianInt(png, pos) + 8 + 4;
        }
        int paletteBytes = readBigEndianInt(png, pos);
        info[2] = paletteBytes / 3;
        info[0] = pos + 8;
        info[1] = pos + 8 + paletteBytes;
    }

    private static int readBigEndianInt(byte[] data, int offset) {
        return ((data[offset] & 0xFF) << 24) | ((data[offset + 1] & 0xFF) << 16)
                | ((data[offset + 2] & 0xFF) << 8) | (data[offset + 3] & 0xFF);
    }

    private static void replaceColor(byte[] png, int[] info,
                                     int from, int to) {
        // Only the RGB bytes are compared and written, and only the first matching entry changes.
        byte fr = (byte) ((from >> 16) & 0xFF);
        byte fg = (byte) ((from >> 8)  & 0xFF);
        byte fb = (byte) (from & 0xFF);
        int i = 0, pos = info[0];
        while (i < info[2]) {
            if (fr == png[pos] && fg == png[pos + 1] && fb == png[pos + 2]) {
                png[pos]     = (byte) ((to >> 16) & 0xFF);
                png[pos + 1] = (byte) ((to >> 8)  & 0xFF);
                png[pos + 2] = (byte) (to & 0xFF);
                break;
            }
            i++;
            pos += 3;
        }
    }

    private static void writePngCrc(byte[] png, int[] info) {
        // Covers the four type bytes before the data plus the data, as PNG requires.
        int crc = crc32(png, info[0] - 4, info[2] * 3 + 4);
        png[info[1]]     = (byte) ((crc >> 24) & 0xFF);
        png[info[1] + 1] = (byte) ((crc >> 16) & 0xFF);
        png[info[1] + 2] = (byte) ((crc >> 8)  & 0xFF);
        png[info[1] + 3] = (byte) (crc & 0xFF);
    }

    /** Standard IEEE CRC-32 (polynomial 0xEDB88320). */
    private static int crc32(byte[] data, int offset, int length) {
        int crc   = -1;
        int[] table = new int[256];
        for (int i = 0; i < 256; i++) {
            int c = i;
            for (int j = 0; j < 8; j++) {
                if ((c & 1) == 1) {
                    c = 0xEDB88320 ^ (c >>> 1);
                } else {
                    c >>>= 1;
                }
            }
            table[i] = c;
        }
        for (int i = offset; i < length + offset; i++) {
            // The mask after the XOR drops the sign extension of data[i].
            crc = table[(crc ^ data[i]) & 0xFF] ^ (crc >>> 8);
        }
        return ~crc;
    }
}
