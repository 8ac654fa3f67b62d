/*
 * Holds the game's shared mutable state and constants: one Random, a platform selector, a
 * drawing-mode flag that TileMap reads, key bitmasks, screen size, a font and two frame counters.
 * keyToFlag first looks up the directional and soft keys in a table chosen by platformType. Any
 * code not found there falls through to a shared digit, star and pound table. tickFrames and
 * tickPulse turn per-frame calls into periodic events, each with its own static counter.
 */
package app2;

import java.util.Random;

import javax.microedition.lcdui.Font;

/**
 * Shared constants and small helpers used across the game classes.
 */
public final class GameConstants {

    public static Random random = new Random();
    /**
     * Selects the table keyToFlag uses for arrows, fire and soft keys; only 1, 2 and 3 have
     * tables, and any other value leaves just the numeric keys mapped.
     */
    public static byte platformType = 1;
    /**
     * TileMap reads this to pick both the transform constants and the draw call for flipped tiles.
     */
    public static boolean useDirectGraphics = true;

    // ── Key bitmasks ───────────────────────────────────────────────────────
    public static final int KEY_FIRE       = 0x4020;
    public static final int KEY_SOFT_LEFT  = 0x8000;
    public static final int KEY_SOFT_RIGHT = 0x10000;
    /**
     * Each direction mask, like KEY_FIRE, also contains a digit bit: 0x0900 is KEY_8 plus 0x0800,
     * so (flags & KEY_DOWN) != 0 is also true when only 8 was pressed. In the same way KEY_UP
     * holds KEY_2, KEY_LEFT holds KEY_4, KEY_RIGHT holds KEY_6 and KEY_FIRE holds KEY_5.
     */
    public static final int KEY_DOWN       = 0x0900;
    public static final int KEY_UP         = 0x0404;
    public static final int KEY_LEFT       = 0x1010;
    public static final int KEY_RIGHT      = 0x2040;
    public static final int KEY_0          = 0x0001;
    public static final int KEY_1          = 0x0002;
    public static final int KEY_2          = 0x0004;
    public static final int KEY_3          = 0x0008;
    public static final int KEY_4          = 0x0010;
    public static final int KEY_5          = 0x0020;
    public static final int KEY_6          = 0x0040;
    public static final int KEY_7          = 0x0080;
    public static final int KEY_8          = 0x0100;
    public static final int KEY_9          = 0x0200;
    public static final int KEY_STAR       = 0x40000;
    public static final int KEY_POUND      = 0x80000;

    // ── Menu / selection indices ───────────────────────────────────────────
    public static final int INDEX_0 = 0;
    public static final int INDEX_1 = 1;
    public static final int INDEX_2 = 2;
    public static final int INDEX_3 = 3;
    public static final int INDEX_4 = 4;
    public static final int INDEX_5 = 5;
    public static final int INDEX_6 = 6;
    public static final int INDEX_7 = 7;
    public static final int INDEX_8 = 8;
    public static final int INDEX_9 = 9;
    public static final int INDEX_STAR  = 10;
    public static final int INDEX_POUND = 11;
    public static final int INDEX_CLEAR = 12;

    // ── Layout ─────────────────────────────────────────────────────────────
    public static final int GAP_SMALL = 16;
    public static final int GAP_LARGE = 17;

    // ── Screen bounds ──────────────────────────────────────────────────────
    public static final int SCREEN_WIDTH  = 128;
    /**
     * GraphicsUtil resets clips to these bounds, while TileMap writes the same 128 and 160 as
     * literals.
     */
    public static final int SCREEN_HEIGHT = 160;

    // ── Shared font instance ───────────────────────────────────────────────
    public static Font font = Font.getFont(64, 0, 8);

    // ── Frame counters ─────────────────────────────────────────────────────
    static int frameTicks = 0;
    /**
     * frameTicks is one counter shared by every caller of tickFrames, including the fade hold and
     * the splash hint steps, so callers with different periods advance the same count.
     */
    static int pulseTicks = 0;

    // ── Utility
    public static int randomInt(int upperBound) {
        // nextInt() % upperBound lies strictly between -upperBound and upperBound, so the absolute
        // value is 0..upperBound-1; for example -7 % 5 = -2, which gives 2. An upperBound of 0
        // throws ArithmeticException.
        return Math.abs(random.nextInt() % upperBound);
    }

    // ── Helpers ────────────────────────────────────────────────────────────

    /** Converts a raw key-event code to a game bitmask, depending on the platform type. */
    public static final int keyToFlag(int keyCode) {
        // A platform case only returns on a match; otherwise break leads on to the numeric table,
        // which returns 0 for unknown codes.
        switch (platformType) {
            case 1:
                switch (keyCode) {
                    case -1: return KEY_UP;
                    case -2: return KEY_DOWN;
                    case -3: return KEY_LEFT;
                    case -4: return KEY_RIGHT;
                    case -5: return KEY_FIRE;
                    case -6: return KEY_SOFT_LEFT;
                    case -7: return KEY_SOFT_RIGHT;
                }
                break;
            case 2:
                // Platform 2 compares absolute values, so both -6 and 6 give KEY_DOWN, whereas on
                // platform 1 the code -6 is the left soft key.
                switch (Math.abs(keyCode)) {
                    case  1: return KEY_UP;
                    case  2: return KEY_LEFT;
                    case  5: return KEY_RIGHT;
                    case  6: return KEY_DOWN;
                    case 20: return KEY_FIRE;
                    case 21: return KEY_SOFT_LEFT;
                    case 22: return KEY_SOFT_RIGHT;
                }
                break;
            case 3:
                switch (keyCode) {
                    case -1:  return KEY_UP;
                    case -2:  return KEY_DOWN;
                    case -3:  return KEY_LEFT;
                    case -4:  return KEY_RIGHT;
                    case -5:  return KEY_FIRE;
                    case -21: return KEY_SOFT_LEFT;
                    case -22: return KEY_SOFT_RIGHT;
                }
                break;
        }
        // Numeric keys (shared across all platforms)
        switch (keyCode) {
            // Codes 48..57 are the characters '0'..'9', 42 is '*' and 35 is '#'.
            case 48: return KEY_0;
            case 49: return KEY_1;
            case 50: return KEY_2;
            case 51: return KEY_3;
            case 52: return KEY_4;
            case 53: return KEY_5;
            case 54: return KEY_6;
            case 55: return KEY_7;
            case 56: return KEY_8;
            case 57: return KEY_9;
            case 42: return KEY_STAR;
            case 35: return KEY_POUND;
            default: return 0;
        }
    }

    public static final short getFontHeight() {
        return (short) font.getHeight();
    }

    /**
     * Increments an internal frame counter and returns {@code true} once
     * every {@code frames} calls (wrapping automatically).
     */
    public static boolean tickFrames(int frames) {
        // The counter is incremented before the test, so tickFrames(6) is true on the 6th, 12th,
        // ... call, and any frames of 1 or less is true on every call.
        if (++frameTicks >= frames) {
            frameTicks = 0;
            return true;
        }
        return false;
    }

    /**
     * Same as {@link #tickFrames(int)}, with its own counter.
     */
    public static boolean tickPulse(int pulses) {
        // A separate counter keeps pulse timing independent of whatever else calls tickFrames in
        // the same frame.
        if (++pulseTicks >= pulses) {
            pulseTicks = 0;
            return true;
        }
        return false;
    }

    /** Converts an {@code int[]} to a {@code String[]}. */
    public static String[] toStringArray(int[] values) {
        String[] result = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = String.valueOf(values[i]);
        }
        return result;
    }
}
