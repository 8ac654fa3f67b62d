package app2;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The game's text and menu helper: outlined text, soft-key labels, the
 * shared selectable list, the scrolling text panel, the epilogue roll and
 * the typewriter pager used by dialogues and message boxes.
 * Every drawing member resets the clip to the full 128x160 screen and
 * selects {@link GameConstants#font}.
 */
public final class GameData2 {

    private static final int W = GameConstants.SCREEN_WIDTH;
    private static final int H = GameConstants.SCREEN_HEIGHT;

    private static final int COLOR_LIGHT   = 0xEDFFA4;
    private static final int COLOR_DIM     = 0xCBBE00;
    private static final int COLOR_OUTLINE = 0x611700;

    // ── List state (one selection shared by all lists) ─────────────────────
    private static int listIndex = 0;
    private static int listSize  = 0;
    private static int listFirst = 0;

    // ── Panel state ────────────────────────────────────────────────────────
    private static int panelFirst = 0;
    private static int panelMax   = 0;

    // ── Epilogue roll state ────────────────────────────────────────────────
    private static String[] rollLines = null;
    private static int rollOffset = 0;

    // ── Typewriter pager state ─────────────────────────────────────────────
    private static String pageText = null;
    private static int pageW = 0;
    private static int pageH = 0;
    private static int[] lineStart = new int[16];
    private static int[] lineEnd   = new int[16];
    private static int lineCount    = 0;
    private static int linesPerPage = 1;
    private static int page  = 0;
    private static int shown = 0;
    private static boolean done = false;

    // ─────────────────────────────────────────────────────────────────────
    // Text
    // ─────────────────────────────────────────────────────────────────────

    private static void prepare(Graphics g) {
        g.setClip(0, 0, W, H);
        g.setFont(GameConstants.font);
    }

    /**
     * Four outline copies are drawn one pixel off each side, then the fill goes last so it stays
     * on top. Each call resets the clip and font.
     */
    private static void outlined(Graphics g, String s, int x, int y,
                                 int fill, int outline, int anchor) {
        prepare(g);
        g.setColor(outline);
        g.drawString(s, x - 1, y, anchor);
        g.drawString(s, x + 1, y, anchor);
        g.drawString(s, x, y - 1, anchor);
        g.drawString(s, x, y + 1, anchor);
        g.setColor(fill);
        g.drawString(s, x, y, anchor);
    }

    /**
     * Draws {@code s} in {@code fill} with a one-pixel {@code outline}.
     * {@code x == -1} centres the text on the screen width.
     */
    public static void drawText(Graphics g, String s, int x, int y,
                                int fill, int outline, int anchor) {
        if (s == null) {
            return;
        }
        if (x == -1) {
            x = (W - GameConstants.font.stringWidth(s)) >> 1;
            // x is now the left edge, so any HCENTER or RIGHT bit is replaced by LEFT. For
            // example, a 40-pixel string gives x = 44.
            anchor = (anchor & ~(Graphics.HCENTER | Graphics.RIGHT)) | Graphics.LEFT;
        }
        outlined(g, s, x, y, fill, outline, anchor);
    }

    /** Outlined text, TOP-LEFT at (x, y); x is used as given (ticker). */
    public static void drawText(Graphics g, String s, int x, int y, int fill, int outline) {
        if (s != null) {
            outlined(g, s, x, y, fill, outline, Graphics.TOP | Graphics.LEFT);
        }
    }

    /** Soft-key labels at the bottom corners; null draws nothing. */
    public static void drawSoftKeys(Graphics g, String left, String right) {
        if (left != null) {
            outlined(g, left, 2, H - 2, COLOR_LIGHT, COLOR_OUTLINE, Graphics.BOTTOM | Graphics.LEFT);
        }
        if (right != null) {
            outlined(g, right, W - 2, H - 2, COLOR_LIGHT, COLOR_OUTLINE, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }

    /** Splits {@code s} into lines of at most {@code chars} characters, also at '\n'. */
    public static String[] wrapText(String s, int chars) {
        Vector v = new Vector();
        if (s != null) {
            // With chars below 1, the check below would emit an empty line before every character.
            // Clamping to 1 gives one character per line.
            if (chars < 1) {
                chars = 1;
            }
            StringBuffer line = new StringBuffer();
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                // '\n' always ends a line, even an empty one, so blank lines are kept. A trailing
                // '\n' adds nothing, because the empty remainder below is dropped.
                if (c == '\n') {
                    v.addElement(line.toString());
                    line.setLength(0);
                    continue;
                }
                // This is a hard cut at exactly chars characters, with no word boundaries. For
                // example, "abcdefg" with 3 gives "abc", "def", "g".
                if (line.length() >= chars) {
                    v.addElement(line.toString());
                    line.setLength(0);
                }
                line.append(c);
            }
            if (line.length() > 0) {
                v.addElement(line.toString());
            }
        }
        // A null s gives an empty array, never null.
        String[] lines = new String[v.size()];
        v.copyInto(lines);
        return lines;
    }

    // ─────────────────────────────────────────────────────────────────────
    // List
    // ─────────────────────────────────────────────────────────────────────

    private static void clampSelection() {
        // The order matters. On an empty list the index first becomes -1, then the check below
        // lifts it to 0.
        if (listIndex > listSize - 1) {
            listIndex = listSize - 1;
        }
        if (listIndex < 0) {
            listIndex = 0;
        }
    }

    /**
     * Draws up to {@code rows} rows of {@code items} (row height fontHeight + 4)
     * with the window following the selection; the selected row is light.
     * {@code counts[i]} or {@code tags[i]}, when given, is drawn right-aligned.
     */
    public static void drawList(Graphics g, String[] items, int[] counts, String[] tags,
                                int x, int y, int w, int rows) {
        int n = items == null ? 0 : items.length;
        // selectNext and selectPrevious clamp against the size of the list drawn last, so the
        // first draw of a new list bounds the selection.
        listSize = n;
        clampSelection();
        if (rows < 1) {
            rows = 1;
        }
        if (listIndex < listFirst) {
            listFirst = listIndex;
        }
        // The window scrolls only when the selection leaves it. For example, rows 4, first 0,
        // index 5 gives first 2.
        if (listIndex >= listFirst + rows) {
            listFirst = listIndex - rows + 1;
        }
        // The window is pulled back so the last page is full. For example, n 10 and rows 4 give a
        // first row of at most 6.
        if (listFirst > n - rows) {
            listFirst = n - rows;
        }
        // A list shorter than rows makes n - rows negative, so the window starts at 0.
        if (listFirst < 0) {
            listFirst = 0;
        }
        int rh = GameConstants.getFontHeight() + 4;
        for (int r = 0; r < rows && listFirst + r < n; r++) {
            int i = listFirst + r;
            int ty = y + r * rh + 2;
            int fill = (i == listIndex) ? COLOR_LIGHT : COLOR_DIM;
            if (items[i] != null) {
                outlined(g, items[i], x + 8, ty, fill, COLOR_OUTLINE, Graphics.TOP | Graphics.LEFT);
            }
            String right = null;
            // When both are given for a row, the tag wins over the count.
            if (tags != null && i < tags.length) {
                right = tags[i];
            } else if (counts != null && i < counts.length) {
                right = String.valueOf(counts[i]);
            }
            if (right != null) {
                outlined(g, right, x + w - 8, ty, fill, COLOR_OUTLINE, Graphics.TOP | Graphics.RIGHT);
            }
        }
    }

    public static int getSelectedIndex() {
        return listIndex;
    }

    public static void selectNext() {
        listIndex++;
        clampSelection();
    }

    public static void selectPrevious() {
        listIndex--;
        clampSelection();
    }

    /**
     * listSize is left as it is, and the next drawList sets it again.
     */
    public static void resetSelection() {
        listIndex = 0;
        listFirst = 0;
    }

    // ─────────────────────────────────────────────────────────────────────
    // Panel (help / about pages)
    // ─────────────────────────────────────────────────────────────────────

    /**
     * Draws {@code bg} at (0,0), then the pre-wrapped {@code lines} that fit
     * below {@code top}, from the first visible line, centred on {@code cx};
     * {@code deco} marks that more lines lie above / below.
     */
    public static void drawPanel(Graphics g, String[] lines, int cx, int top, Image deco, Image bg) {
        prepare(g);
        g.drawImage(bg, 0, 0, Graphics.TOP | Graphics.LEFT);
        int n = lines == null ? 0 : lines.length;
        int lh = GameConstants.getFontHeight() + 2;
        // The rows that fit between top and 4 pixels above the bottom. For example, top 30 and
        // font height 12 give lh 14 and rows 9.
        int rows = (H - 4 - top) / lh;
        if (rows < 1) {
            rows = 1;
        }
        // panelMax is only set here, so scrollDown before the first draw does not move. A shorter
        // text pulls panelFirst back on the next draw.
        panelMax = n - rows;
        if (panelMax < 0) {
            panelMax = 0;
        }
        if (panelFirst > panelMax) {
            panelFirst = panelMax;
        }
        for (int r = 0; r < rows && panelFirst + r < n; r++) {
            String s = lines[panelFirst + r];
            if (s != null) {
                outlined(g, s, cx, top + r * lh, 0xFFFFFF, 0, Graphics.TOP | Graphics.HCENTER);
            }
        }
        if (deco != null) {
            prepare(g);
            if (panelFirst > 0) {
                g.drawImage(deco, W - 2, top, Graphics.TOP | Graphics.RIGHT);
            }
            if (panelFirst < panelMax) {
                // The lower marker is the same image flipped vertically.
                g.drawRegion(deco, 0, 0, deco.getWidth(), deco.getHeight(), Sprite.TRANS_MIRROR_ROT180,
                        W - 2, H - 2, Graphics.BOTTOM | Graphics.RIGHT);
            }
        }
    }

    /** First visible panel line one toward the start. */
    public static void scrollUp() {
        if (panelFirst > 0) {
            panelFirst--;
        }
    }

    /** First visible panel line one toward the end. */
    public static void scrollDown() {
        if (panelFirst < panelMax) {
            panelFirst++;
        }
    }

    public static void resetPanel() {
        panelFirst = 0;
    }

    // ─────────────────────────────────────────────────────────────────────
    // Epilogue roll
    // ─────────────────────────────────────────────────────────────────────

    /**
     * Centred lines rising from below the screen. Returns true once the last
     * line has left the top; the next call starts the roll again.
     */
    public static boolean drawScrollText(Graphics g, String[] lines) {
        // Arrays are compared by content. A new array with the same lines continues the roll, and
        // different lines restart it at offset 0.
        if (!sameLines(lines, rollLines)) {
            rollLines = lines;
            rollOffset = 0;
        }
        int n = lines == null ? 0 : lines.length;
        int lh = GameConstants.getFontHeight() + 4;
        // At offset 0 the first line starts at y = H, just below the screen. Each call raises it
        // one pixel.
        int y0 = H - rollOffset;
        for (int i = 0; i < n; i++) {
            int y = y0 + i * lh;
            // Only lines that overlap the screen are drawn.
            if (y > -lh && y < H && lines[i] != null) {
                outlined(g, lines[i], W >> 1, y, COLOR_LIGHT, COLOR_OUTLINE, Graphics.TOP | Graphics.HCENTER);
            }
        }
        // The roll is finished once the bottom of the last line is at or above y 0. Clearing
        // rollLines makes the next call restart.
        if (y0 + n * lh <= 0) {
            rollLines = null;
            return true;
        }
        rollOffset++;
        return false;
    }

    private static boolean sameLines(String[] a, String[] b) {
        if (a == b) {
            // Two nulls compare as different, so a null roll is reset to offset 0 on every call.
            return a != null;
        }
        if (a == null || b == null || a.length != b.length) {
            return false;
        }
        for (int i = 0; i < a.length; i++) {
            if (a[i] == null ? b[i] != null : !a[i].equals(b[i])) {
                return false;
            }
        }
        return true;
    }

    /** Skips the roll about a screen ahead. */
    public static void nextPage() {
        // This adds 140 pixels. The finish test uses <= 0, so jumping past the end still reports
        // the end on the next draw.
        rollOffset += H - 20;
    }

    // ─────────────────────────────────────────────────────────────────────
    // Typewriter pager
    // ─────────────────────────────────────────────────────────────────────

    private static void addLine(int start, int end) {
        // Capacity doubles when full, so 16 slots become 32.
        if (lineCount == lineStart.length) {
            int[] s = new int[lineCount * 2];
            int[] e = new int[lineCount * 2];
            System.arraycopy(lineStart, 0, s, 0, lineCount);
            System.arraycopy(lineEnd, 0, e, 0, lineCount);
            lineStart = s;
            lineEnd = e;
        }
        lineStart[lineCount] = start;
        lineEnd[lineCount] = end;
        lineCount++;
    }

    private static void layout(String text, int w, int h) {
        pageText = text;
        pageW = w;
        pageH = h;
        int fh = GameConstants.getFontHeight();
        // For example, h 40 with font height 12 gives 3 lines per page, and it is never below 1.
        linesPerPage = fh > 0 ? h / fh : 1;
        if (linesPerPage < 1) {
            linesPerPage = 1;
        }
        lineCount = 0;
        int start = 0;
        int width = 0;
        int n = text.length();
        for (int i = 0; i < n; i++) {
            char c = text.charAt(i);
            if (c == '\n') {
                addLine(start, i);
                start = i + 1;
                width = 0;
                continue;
            }
            int cw = GameConstants.font.charWidth(c);
            // The line breaks before a character that would pass w. The i > start test keeps at
            // least one character per line, even one wider than w.
            if (width + cw > w && i > start) {
                addLine(start, i);
                // Unlike '\n', the overflowing character is not skipped and starts the next line.
                start = i;
                width = 0;
            }
            width += cw;
        }
        // This adds the unfinished tail. An empty text still gets one empty line, so page 0
        // exists. A text ending in '\n' gets no extra line.
        if (start < n || lineCount == 0) {
            addLine(start, n);
        }
        page = 0;
        shown = 0;
        done = false;
    }

    /**
     * Types {@code text} page by page into the box: one more character per
     * call; when the whole page is shown the page is done.
     */
    public static void drawTextInRect(Graphics g, String text, int color,
                                      int x, int y, int w, int h) {
        if (text == null) {
            text = "";
        }
        // The layout is redone only when the text content or box size changes. A change of colour
        // or position keeps the typing progress.
        if (pageText == null || w != pageW || h != pageH || !pageText.equals(text)) {
            layout(text, w, h);
        }
        int first = page * linesPerPage;
        int last = first + linesPerPage;
        if (last > lineCount) {
            last = lineCount;
        }
        int total = 0;
        for (int l = first; l < last; l++) {
            // Newlines are not stored inside lines, so total counts only visible characters.
            total += lineEnd[l] - lineStart[l];
        }
        if (!done) {
            shown++;
        }
        // A page with no characters is done on the first call.
        if (shown >= total) {
            shown = total;
            done = true;
        }
        prepare(g);
        g.setColor(color);
        int left = shown;
        int fh = GameConstants.getFontHeight();
        for (int l = first; l < last && left > 0; l++) {
            int len = lineEnd[l] - lineStart[l];
            int k = len < left ? len : left;
            // Lines fill in order. The last partly typed line shows only its first `left`
            // characters.
            g.drawSubstring(pageText, lineStart[l], k, x, y + (l - first) * fh, Graphics.TOP | Graphics.LEFT);
            left -= k;
        }
    }

    /** The stored flag: the current page is fully shown. */
    public static boolean isTextFinished() {
        return done;
    }

    /** Turns to the next page if there is one; never wraps. */
    public static boolean turnPage() {
        if (!hasNextPage()) {
            return false;
        }
        page++;
        shown = 0;
        done = false;
        return true;
    }

    /** True while a page follows the current one. */
    public static boolean hasNextPage() {
        // For example, 7 lines at 3 per page give pages 0-2, and on page 2 the test is 9 < 7, so
        // false.
        return (page + 1) * linesPerPage < lineCount;
    }

    /** Shows the whole current page at once. */
    public static void skipText() {
        // This uses the layout from the last draw. Before any draw lineCount is 0, so nothing is
        // counted.
        int first = page * linesPerPage;
        int total = 0;
        for (int l = first; l < first + linesPerPage && l < lineCount; l++) {
            total += lineEnd[l] - lineStart[l];
        }
        shown = total;
        done = true;
    }

    /** Forgets the pager text: page 0, nothing shown, not done. */
    public static void resetPager() {
        // A null pageText forces a new layout on the next draw, even for the same text.
        pageText = null;
        lineCount = 0;
        page = 0;
        shown = 0;
        done = false;
    }
}
