/*
 * Draws a scrolling two-layer tile map through an off-screen buffer that wraps around and holds
 * the visible area plus a margin of tiles. loadMap fills tileData and the map and tile sizes, and
 * loadTileImages sizes the buffer from the current tile size and loads both sheets, so it must run
 * after loadMap when tiles are not 16 pixels. On each call drawMapAt paints into the buffer only
 * the tile columns and rows that entered the view since the last call, tracked in the lastTile
 * fields. It then copies the buffer to the screen in one, two or four pieces depending on where
 * the view crosses the buffer's wrap edges. All state is static and shared.
 */
package app2;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap {

    /**
     * The map holds two halves of layerSize bytes each, with two bytes per cell. In the first byte
     * of a cell, 0xFF marks it empty, bit 0 is the high bit of the tile index, bits 1..5 are the
     * tile type and bits 6 and 7 are flip flags; the second byte holds the low eight bits of the
     * index.
     */
    public static byte[] tileData;
    public static int mapWidth;
    public static int mapHeight;
    public static int layerSize;
    /**
     * Tiles per row of each sheet, which splits a tile index into a sheet row and column.
     */
    public static int[] tilesPerRow = new int[2];
    public static Image bufferImage;
    public static Image spareImage;
    public static Graphics bufferGraphics;
    public static DirectGraphics directGraphics;
    public static int bufferWidth;
    public static int bufferHeight;
    public static int tileWidth  = 16;
    public static int tileHeight = 16;
    public static int lastTileX;
    /**
     * The tile column and row ranges (inclusive) already painted into the buffer, compared each
     * frame to find what scrolled in.
     */
    public static int lastTileXEnd;
    public static int lastTileY;
    public static int lastTileYEnd;
    /**
     * While true, drawMapAt returns without touching either the buffer or the target.
     */
    public static boolean frozen = false;
    /**
     * While true, the next drawMapAt paints the whole visible range into the buffer.
     */
    public static boolean firstDraw = true;
    public static Image[] tileImages = new Image[2];
    /**
     * Rows kept off the map at the bottom of the screen; it shrinks both the view height and the
     * buffer height.
     */
    static int hudHeight = 0;

    int reservedA;
    int reservedB;
    /**
     * The sheet offset of the tile being drawn, written by drawTiles and mirrored in place by
     * adjustFlipFlags before a flipped draw.
     */
    static int clipOffsetX;
    static int clipOffsetY;

    /**
     * Creates the wrap-around buffer and loads the two tile-sheet images.
     */
    public static void loadTileImages(String tileImagePath0, String tileImagePath1) {

        // With 16-pixel tiles the width is (128 + 32) & ~15 = 160 and the height (160 + 32) & ~15
        // = 192. The mask rounds down to a tile multiple only when the tile size is a power of
        // two. The view spans 128/16 + 2 = 10 columns, exactly 160 pixels, so a column scrolling
        // in lands on the buffer slot of the column that left.
        bufferWidth  = (128 + tileWidth  * 2) & ~(tileWidth  - 1);
        bufferHeight = (160 - hudHeight + tileHeight * 2) & ~(tileHeight - 1);

        bufferImage    = Image.createImage(bufferWidth, bufferHeight);
        bufferGraphics = bufferImage.getGraphics();
        // drawTiles draws flipped tiles through this wrapper when useDirectGraphics is set.
        directGraphics = DirectUtils.getDirectGraphics(bufferGraphics);

        try {
            tileImages[0] = Image.createImage(tileImagePath0);
            tileImages[1] = Image.createImage(tileImagePath1);
            tilesPerRow[0] = tileImages[0].getWidth() / tileWidth;
            tilesPerRow[1] = tileImages[1].getWidth() / tileWidth;
        } catch (IOException e) {
        }
    }

    /**
     * The buffer and sheets must be rebuilt with loadTileImages before drawMapAt is used again.
     */
    public static void releaseImages() {
        bufferImage    = null;
        tileImages[0]  = null;
        tileImages[1]  = null;
        System.gc();
    }

    /**
     * Reads tile map data from the bundled resource file.
     * Returns -1 on any error, or the number of bytes consumed from the stream.
     */
    public static int loadMap(String path) {
        int totalRead = 0;
        try {
            InputStream in = "a".getClass().getResourceAsStream(path);

            // The four header values are counted as 8 bytes in totalRead.
            mapWidth   = DataReader.readValue(in);
            mapHeight  = DataReader.readValue(in);
            tileWidth  = DataReader.readValue(in);
            tileHeight = DataReader.readValue(in);
            totalRead += 8;

            // For example a 20 x 10 map gives halfSize = 400 bytes per half and total = 800.
            int halfSize = mapHeight * mapWidth * 2;
            int total    = halfSize * 2;
            layerSize    = halfSize;

            tileData   = new byte[total];
            // The result is these bytes plus the 8 header bytes, or -1 if anything throws, a
            // missing resource included.
            totalRead += DataReader.readBytes(in, tileData, 0, total);
            in.close();
            in = null;

        } catch (Exception e) {
            System.out.println("Map_err");
            totalRead = -1;
        }
        return totalRead;
    }

    /**
     * Renders the visible portion of the tile map into {@code g},
     * offset by the scroll position (mapX, mapY).
     */
    public static void drawMapAt(int mapX, int mapY, Graphics g) {

        if (frozen) return;

        // For example, at mapX = 40 with 16-pixel tiles, tx = 2 and txEnd = 2 + 8 + 1 = 11. With
        // mapY = 0 and no HUD, ty = 0 and tyEnd = 11.
        int tx      = mapX / tileWidth;
        int txEnd   = tx + 128 / tileWidth + 1;
        int ty      = mapY / tileHeight;
        int tyEnd   = ty + (160 - hudHeight) / tileHeight + 1;

        if (firstDraw) {
            firstDraw   = false;
            drawTiles(bufferGraphics, tx, ty, txEnd, tyEnd);
            lastTileX   = tx;
            lastTileXEnd= txEnd;
            lastTileY   = ty;
            lastTileYEnd= tyEnd;
        }

        // Scrolling right paints the columns after the previous right edge, so tx moving 2→3 with
        // lastTileXEnd 11 paints column 12 only; scrolling left paints tx..lastTileX-1. The
        // columns use the new row range, and the row pass below then uses the updated columns, so
        // a diagonal move also covers the corner.
        if (lastTileX != tx) {
            int colStart, colEnd;
            if (lastTileX < tx) {
                colStart = lastTileXEnd + 1;
                colEnd   = txEnd;
            } else {
                colStart = tx;
                colEnd   = lastTileX - 1;
            }
            drawTiles(bufferGraphics, colStart, ty, colEnd, tyEnd);
            lastTileX    = tx;
            lastTileXEnd = txEnd;
        }

        if (lastTileY != ty) {
            int rowStart, rowEnd;
            if (lastTileY < ty) {
                rowStart = lastTileYEnd + 1;
                rowEnd   = tyEnd;
            } else {
                rowStart = ty;
                rowEnd   = lastTileY - 1;
            }
            drawTiles(bufferGraphics, tx, rowStart, txEnd, rowEnd);
            lastTileY    = ty;
            lastTileYEnd = tyEnd;
        }

        // Buffer coordinates of the view's edges. At mapX = 40 with a buffer width of 160, left =
        // 40 and right = 168 % 160 = 8. Because right <= left the view wraps: buffer x 40..159
        // goes to screen x 0, width 120, and buffer x 0..7 goes to screen x 120, width 8.
        int left   = mapX % bufferWidth;
        int top    = mapY % bufferHeight;
        int right  = (mapX + 128) % bufferWidth;
        int bottom = (mapY + (160 - hudHeight)) % bufferHeight;

        if (right > left) {
            if (bottom > top) {
                drawRegion(g, left, top, 128, 160 - hudHeight, 0, 0);
            } else {
                int topBandH    = 160 - hudHeight - bottom;
                int bottomBandH = bottom;
                drawRegion(g, left, top, 128, topBandH, 0, 0);
                drawRegion(g, left, 0,   128, bottomBandH, 0, topBandH);
            }
        } else {
            int leftBandW  = right;
            int rightBandW = 128 - right;
            if (bottom > top) {
                drawRegion(g, left, top, rightBandW, 160 - hudHeight, 0, 0);
                drawRegion(g, 0, top,    leftBandW,  160 - hudHeight, rightBandW, 0);
            } else {
                int topBandH    = 160 - hudHeight - bottom;
                int bottomBandH = bottom;
                drawRegion(g, left, top,  rightBandW, topBandH,    0, 0);
                drawRegion(g, left, 0,    rightBandW, bottomBandH, 0, topBandH);
                drawRegion(g, 0,    top,  leftBandW,  topBandH,    rightBandW, 0);
                drawRegion(g, 0,    0,    leftBandW,  bottomBandH, rightBandW, topBandH);
            }
        }
    }

    /**
     * Unlike GraphicsUtil.drawRegion, the source corner comes first here and the destination last.
     * The whole buffer is drawn shifted so that (srcX, srcY) lands on (dstX, dstY), with only the
     * clipped part showing, and the clip is left on that rectangle.
     */
    public static void drawRegion(Graphics g, int srcX, int srcY,
                                  int w, int h, int dstX, int dstY) {
        g.setClip(dstX, dstY, w, h);
        g.clipRect(dstX, dstY, w, h);
        g.drawImage(bufferImage, dstX - srcX, dstY - srcY, 20);
    }

    private static void drawTiles(Graphics g,
                                  int startX, int startY,
                                  int endX,   int endY) {

        DirectGraphics dg = directGraphics;
        // Buffer positions are taken modulo the buffer size, so a given map cell always lands in
        // the same buffer slot.
        int drawY = (startY * tileHeight) % bufferHeight;

        for (int row = startY; row <= endY; row++) {
            int drawX = (startX * tileWidth) % bufferWidth;

            for (int col = startX; col <= endX; col++) {
                int tileOffset = getTileOffset(col, row);
                // A clip of one tile lets the whole sheet be drawn at an offset so that only the
                // wanted tile shows.
                g.setClip(drawX, drawY, tileWidth, tileHeight);

                if (tileOffset != -1) {
                    for (byte layer = 0; layer <= 1; layer++) {

                        // Layer 0 reads the second half of tileData and uses sheet 1, and layer 1
                        // reads the first half with sheet 0 and is drawn on top.
                        int layerBase = 0;
                        if (layer < 1) {
                            layerBase = layerSize;
                        }

                        byte b0;
                        if ((b0 = tileData[tileOffset + layerBase]) == -1) continue;

                        int sheetColumns = (layer == 1) ? tilesPerRow[0] : tilesPerRow[1];
                        // For example b0 = 0x01 with a second byte of 0x05 gives index 261. With
                        // 16 columns that is srcY = 16 * 16 = 256 and srcX = 5 * 16 = 80.
                        int tileIndex   = (b0 & 1) << 8 | (tileData[tileOffset + layerBase + 1] & 255);
                        int srcY        = (tileIndex / sheetColumns) * tileHeight;
                        int srcX        = (tileIndex % sheetColumns) * tileWidth;
                        clipOffsetX     = srcX;
                        clipOffsetY     = srcY;

                        // Mask 192 tests both flip bits; with neither set a plain drawImage is
                        // enough.
                        if (layer > 0) {
                            if ((b0 & 192) == 0) {
                                g.drawImage(tileImages[0], drawX - srcX, drawY - srcY, 20);
                            } else {
                                // Flipping transforms the whole sheet, so adjustFlipFlags first
                                // mirrors clipOffsetX/Y to where the tile lands in the flipped
                                // sheet.
                                int flags = adjustFlipFlags(b0, tileImages[0].getWidth(), tileImages[0].getHeight());
                                if (GameConstants.useDirectGraphics) {
                                    dg.drawImage(tileImages[0], drawX - clipOffsetX, drawY - clipOffsetY, 20, flags);
                                } else {
                                    g.drawRegion(tileImages[0], 0, 0, tileImages[0].getWidth(), tileImages[0].getHeight(), flags, drawX - clipOffsetX, drawY - clipOffsetY, 20);
                                }
                            }
                        } else {
                            if ((b0 & 192) == 0) {
                                g.drawImage(tileImages[1], drawX - srcX, drawY - srcY, 20);
                            } else {
                                int flags = adjustFlipFlags(b0, tileImages[1].getWidth(), tileImages[1].getHeight());
                                if (GameConstants.useDirectGraphics) {
                                    dg.drawImage(tileImages[1], drawX - clipOffsetX, drawY - clipOffsetY, 20, flags);
                                } else {
                                    g.drawRegion(tileImages[1], 0, 0, tileImages[1].getWidth(), tileImages[1].getHeight(), flags, drawX - clipOffsetX, drawY - clipOffsetY, 20);
                                }
                            }
                        }
                    }
                }

                // Moving on past the buffer edge wraps the draw position back to the start.
                drawX += tileWidth;
                if (drawX >= bufferWidth) drawX -= bufferWidth;
            }

            drawY += tileHeight;
            if (drawY >= bufferHeight) drawY -= bufferHeight;
        }
    }

    /**
     * Bit 64 mirrors horizontally and bit 128 vertically, and both together make a 180° turn. The
     * values are DirectGraphics FLIP_HORIZONTAL (8192), FLIP_VERTICAL (16384) and ROTATE_180
     * (180), or the MIDP Sprite transforms TRANS_MIRROR (2), TRANS_MIRROR_ROT180 (1) and
     * TRANS_ROT180 (3). For example, on a 256-pixel sheet srcX 80 mirrors to 256 - 80 - 16 = 160.
     */
    private static int adjustFlipFlags(int b0, int imgWidth, int imgHeight) {
        int transform = 0;
        if ((b0 & 64) != 0) {
            if ((b0 & 128) != 0) {
                transform |= GameConstants.useDirectGraphics ? '\264' : 3;
                clipOffsetX = imgWidth - clipOffsetX - tileWidth;
                clipOffsetY = imgHeight - clipOffsetY - tileHeight;
            } else {
                transform |= GameConstants.useDirectGraphics ? 8192 : 2;
                clipOffsetX = imgWidth - clipOffsetX - tileWidth;
            }
        } else if ((b0 & 128) != 0) {
            transform |= GameConstants.useDirectGraphics ? 16384 : 1;
            clipOffsetY = imgHeight - clipOffsetY - tileHeight;
        }
        return transform;
    }

    /**
     * Returns the byte offset in {@code tileData} for the tile at (col, row),
     * or -1 if out of bounds.
     */
    public static int getTileOffset(int col, int row) {
        // For example col 3, row 2 on a 20-wide map gives (2 * 20 + 3) << 1 = 86, the first byte
        // of that cell in the first half.
        if (col >= 0 && col < mapWidth && row >= 0 && row < mapHeight) {
            return (row * mapWidth + col) << 1;
        }
        return -1;
    }

    /**
     * Returns a simplified tile-type code for the tile at (col, row).
     * Type 2 becomes 1 and type 1 becomes 3; a column out of bounds gives 1,
     * a row out of bounds gives 3.
     */
    public static byte getTileType(int col, int row) {
        if (col < 0 || col >= mapWidth)  return 1;
        if (row < 0 || row >= mapHeight) return 3;

        // The type is bits 1..5 of the cell's first byte in the first half; for example 0x04 gives
        // (4 & 62) >> 1 = 2, which is then returned as 1.
        byte raw = (byte) ((tileData[(row * mapWidth + col) << 1] & 62) >> 1);

        if (raw == 2) return 1;
        if (raw == 1) return 3;

        return raw;
    }
}
