/*
 * Holds one animation set read from a stream: an image id, four-byte source regions (x, y, width,
 * height), per-frame lists of four-byte draw commands, an 8-byte record per frame, and per-entry
 * hit points, a flag byte and up to four shorts. selectImage binds the image from GameCanvas,
 * which drawFrame needs before it blits each command's region, mirrored or rotated as the command
 * asks. The same object also keeps a value bar set by addFrame and a briefly rising number started
 * by addDamage; update draws both and is called once per frame.
 */
package unnamed;

import app2.DataReader;
import app2.GameConstants;
import app2.GraphicsUtil;

import com.nokia.mid.ui.DirectGraphics;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class SpriteFrames {

    /**
     * Stays null until selectImage matches frame, and drawFrame reads its size on every call.
     */
    Image image;        // the image associated with this set of sprites.
    // id of the image to use, see selectImage()
    int frame;

    // region data (for animations)
    byte[] regions;

    // frame table
    byte[] frameTable;

    // frame command table
    byte[][] frameCommands;

    // point coordinates per entry (x, y pairs)
    byte[][] hitPoints;

    // point count table
    byte[] pointCounts;

    // flag byte per entry
    byte[] flags;

    // up to four extra values per entry
    short[] offsets;

    int originX = 0;        // the bar x position
    int originY = 0;        // the bar y position
    int value = 0;		// bar value
    int maxValue = 0;		// bar max value
    int drawX = 0;		// number x position
    int drawY = 0;		// number y position
    int step = 0;		// the animation step
    int anchor;		// the number shown
    boolean visible = false;	// is the number visible
    boolean flipped = false;	// use the large digit images
    
    public SpriteFrames() {
        // Starting at -1 keeps selectImage from binding any image before load has read the real
        // id.
        this.frame = -1;
    }
    // load the animation data from the data stream

    public int load(InputStream inDataStream) throws Exception {

        // Returns the number of bytes consumed, counting each readShort as 2 and each
        // readUnsignedByte as 1. The stream must be positioned at the start of the set, whose
        // sections come in a fixed order: id, region table, frames, then point entries.
        int nBytesLoaded = 0;

        // read the image id and region count
        frame = DataReader.readShort(inDataStream);
        nBytesLoaded += 2;
        int regionCount = DataReader.readShort(inDataStream);
        nBytesLoaded += 2;

        // read the region table
        regions = new byte[regionCount * 4];
        // The region count read just before sizes this table at four bytes per region.
        nBytesLoaded += DataReader.readBytes(inDataStream, regions, 0, regions.length);

        // read the frame count
        int frameCount = DataReader.readShort(inDataStream);
        nBytesLoaded += 2;

        // alloc the frame table
        frameTable = new byte[frameCount * 8];

        // alloc the frame command table
        frameCommands = new byte[frameCount][];

        // read the frame tables
        for (int i = 0; i < frameCount; i++) {
            // skip one byte
            GameCanvas.readUnsignedByte(inDataStream);
            // Each frame header is two bytes; the first is read and discarded, and the second
            // gives the number of four-byte commands that follow.
            int cmdCount = GameCanvas.readUnsignedByte(inDataStream);

            nBytesLoaded += 2;

            frameCommands[i] = new byte[cmdCount * 4];

            nBytesLoaded += DataReader.readBytes(inDataStream, frameCommands[i], 0, frameCommands[i].length);
            // After the commands comes the frame's 8-byte record, stored at frame index * 8 in the
            // shared frameTable.
            nBytesLoaded += DataReader.readBytes(inDataStream, frameTable, 0 + (i * 8), 8);
        }

        int bytesIndex = DataReader.readShort(inDataStream);
        nBytesLoaded += 2;
        pointCounts = new byte[bytesIndex];
        hitPoints = new byte[bytesIndex][];
        flags = new byte[bytesIndex];
        offsets = new short[bytesIndex * 4];
        for (int i = 0; i < bytesIndex; i++) {
            // totalBytes counts everything in the entry after itself: the point count byte, the
            // points, the flag byte and the shorts.
            int totalBytes = GameCanvas.readUnsignedByte(inDataStream);
            int pointCount = GameCanvas.readUnsignedByte(inDataStream);
            nBytesLoaded += 2;

            pointCounts[i] = (byte) pointCount;
            hitPoints[i] = new byte[pointCount * 2];
            nBytesLoaded += DataReader.readBytes(inDataStream, hitPoints[i], 0, hitPoints[i].length);

            flags[i] = (byte) GameCanvas.readUnsignedByte(inDataStream);
            nBytesLoaded++;

            // Whatever remains after those bytes is read as shorts. For totalBytes 14 and
            // pointCount 3: 14 - 1 - 6 - 1 = 6 bytes, so three shorts. The offsets slots hold at
            // most four per entry.
            int flagCount = totalBytes - 1 - pointCount * 2 - 1;

            flagCount /= 2;

            for (int j = 0; j < flagCount; j++) {
                if (j == 2) {
                    offsets[i * 4 + j] = (short) DataReader.readShort(inDataStream);
                } else {
                    offsets[i * 4 + j] = (short) DataReader.readShort(inDataStream);
                }
                nBytesLoaded += 2;
            }
        }

        return nBytesLoaded;
    }

    // select the image desired

  
    boolean selectImage() {
        // Binds image to the GameCanvas image for the id read by load; ids not listed keep the
        // current image. flag starts true and no case changes it, so every call returns true.
        // startPage calls this on every set at page start.
        boolean flag = true;

        switch (frame) {
            case 3:
                image = GameCanvas.keyHelpImage;
                break;

            case 4:
                image = GameCanvas.boss6Image;
                break;

            case 5:
                image = GameCanvas.boss5Image;
                break;

            case 7:
                image = GameCanvas.boss7Image;
                break;

            case 8:
                image = GameCanvas.rockImage;
                break;

            case 9:
                image = GameCanvas.enemy5Image;
                break;

            case 10:
                image = GameCanvas.enemy4Image;
                break;

            case 11:
                image = GameCanvas.titleImage;
                break;

            case 14:
                image = GameCanvas.enemy3Image;
                break;

            case 15:
                image = GameCanvas.masterImage;
                break;

            case 16:
                image = GameCanvas.boss2Image2;
                break;

            case 17:
                image = GameCanvas.boss2Image1;
                break;

            case 18:
                image = GameCanvas.fireImage;
                break;

            case 19:
                image = GameCanvas.spikeImage;
                break;

            case 20:
                image = GameCanvas.enemy2Image;
                break;

            case 21:
                image = GameCanvas.doorImage;
                break;

            case 22:
                image = GameCanvas.enemyImage;
                break;

            case 23:
                image = GameCanvas.dartImage;
                break;

            case 24:
                image = GameCanvas.attackProImage;
                break;

            case 25:
                image = GameCanvas.heroImages[4];
                break;

            case 26:
                image = GameCanvas.enemy1Image;
                break;

            case 27:
                image = GameCanvas.ceoImage;
                break;

            case 28:
                image = GameCanvas.tashImage;
                break;

            case 29:
                image = GameCanvas.heroImages[3];
                break;

            case 30:
                image = GameCanvas.heroImages[2];
                break;

            case 31:
                image = GameCanvas.heroImages[1];
                break;

            case 32:
                image = GameCanvas.heroImages[0];
                break;

            default:
                flag = true;
        }

        return flag;
    }
    // get the point y position

    public int getPointY(int frameIndex, int pointNo) {
        // Returns the signed y byte of point pointNo in entry frameIndex, or -1 when either index
        // is out of range.
        if ((frameIndex >= 0)
                && (frameIndex < pointCounts.length)) {
            if ((pointNo >= 0)
                    && (pointNo < pointCounts[frameIndex])) {
                return hitPoints[frameIndex][pointNo * 2 + 1];
            }
        } else {
            return -1;
        }

        return -1;
    }

    // get the point x position

    public int getPointX(int frameIndex, int pointNo) {
        // Same bounds checks as getPointY, reading the x byte at pointNo * 2.
        if ((frameIndex >= 0)
                && (frameIndex < pointCounts.length)) {
            if ((pointNo >= 0)
                    && (pointNo < pointCounts[frameIndex])) {
                return hitPoints[frameIndex][pointNo * 2];
            }
        } else {
            return -1;
        }

        return -1;
    }


    // draw a frame of animation to the canvas

    public void drawFrame(int xPos, int yPos, boolean flipX, boolean flipY, int frameIndex) {
        // get the command array
        byte[] cmdArray = frameCommands[frameIndex];

        // image dimensions
        int imgWidth = image.getWidth();
        // Each command blits one region at (xPos, yPos) plus the command's signed offset; flipX
        // and flipY mirror that offset about the anchor and toggle transform values 1 and 2. The
        // image size is used to trim regions and to remap source positions for transformed draws.
        int imgHeight = image.getHeight();

        // draw commands
        for (int i = 0; i < cmdArray.length; i += 4) {
            // command
            int offset = (cmdArray[i] & 0xFF) * 4;
            // The command's first byte picks a region, and times four gives its offset in regions.
            // In transform, 1 mirrors horizontally, 2 mirrors vertically and 4 swaps the axes.
            int transform = cmdArray[i + 1] & 0xFF;

            // region parameters
            int xSrc = regions[offset] & 0xFF;
            int ySrc = regions[offset + 1] & 0xFF;
            int width = regions[offset + 2] & 0xFF;
            int height = regions[offset + 3] & 0xFF;

            // fix up region if needed
            if ((xSrc + width) > imgWidth) {
                // A region running past the image edge is trimmed; one starting at or past the
                // edge gets zero or negative size and is skipped below.
                width = imgWidth - xSrc;
            }

            if ((ySrc + height) > imgHeight) {
                height = imgHeight - ySrc;
            }

            // skip empty regions
            if (width > 0 && height > 0) {
                // compute the destination position
                int xDest = xPos;
                int yDest = yPos;

                // With the anchor at x 60 and an offset of 10, the piece goes to 70, or to 50 when
                // flipped.
                xDest = (flipX) ? xDest - cmdArray[i + 2] : xDest + cmdArray[i + 2];
                yDest = (flipY) ? yDest - cmdArray[i + 3] : yDest + cmdArray[i + 3];

                // adjust the transform value
                if ((flipX)) {
                    transform ^= 1;
                }

                if (flipY) {
                    transform ^= 2;
                }

                int clipWidth;
                int clipHeight;

                // With the axes swapped, the drawn piece is height wide and width tall. A mirrored
                // piece is moved left or up by its drawn size so it extends from its offset point
                // the other way; in the swapped case the horizontal shift applies when value 1 is
                // clear rather than set.
                if ((transform & 4) != 0) {
                    clipWidth = height;
                    clipHeight = width;

                    if ((transform & 1) == 0) {
                        xDest -= clipWidth;
                    }

                    if ((transform & 2) != 0) {
                        yDest -= clipHeight;
                    }
                } else {
                    clipWidth = width;
                    clipHeight = height;

                    if ((transform & 1) != 0) {
                        xDest -= clipWidth;
                    }

                    if ((transform & 2) != 0) {
                        yDest -= clipHeight;
                    }
                }

                // draw the frame
                int rotation = 0;

                // the direct graphics transforms are different from the normal ones
                switch (transform) {
                    // Transformed pieces are drawn by rendering the whole image transformed, so
                    // xSrc and ySrc are remapped to the region's position inside that transformed
                    // image, and the image is placed at the destination minus it. Case 1 with
                    // image width 100, region x 10 and width 20 gives 100 - 10 - 20 = 70.
                    // useDirectGraphics picks the DirectGraphics constant for each case, and
                    // otherwise the Sprite one.
                    case 0:
                        break;

                    case 1:
                        rotation = (GameConstants.useDirectGraphics) ? DirectGraphics.FLIP_HORIZONTAL : Sprite.TRANS_MIRROR;
                        xSrc = (imgWidth - xSrc) - clipWidth;
                        break;

                    case 2:
                        rotation = (GameConstants.useDirectGraphics) ? DirectGraphics.FLIP_VERTICAL : Sprite.TRANS_MIRROR_ROT180;
                        ySrc = (imgHeight - ySrc) - clipHeight;
                        break;

                    case 3:
                        rotation = (GameConstants.useDirectGraphics) ? DirectGraphics.ROTATE_180 : Sprite.TRANS_ROT180;
                        xSrc = (imgWidth - xSrc) - clipWidth;
                        ySrc = (imgHeight - ySrc) - clipHeight;
                        break;

                    case 4:
                        rotation = (GameConstants.useDirectGraphics) ? DirectGraphics.ROTATE_270 : Sprite.TRANS_ROT90;
                        int temp = xSrc;
                        xSrc = (imgHeight - ySrc) - height;
                        ySrc = temp;
                        break;

                    case 5:
                        rotation = (GameConstants.useDirectGraphics) ? (DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.ROTATE_270) : Sprite.TRANS_MIRROR_ROT270;
                        temp = xSrc;
                        xSrc = ySrc;
                        ySrc = temp;
                        break;

                    case 6:
                        rotation = (GameConstants.useDirectGraphics) ? (DirectGraphics.FLIP_VERTICAL | DirectGraphics.ROTATE_270) : Sprite.TRANS_MIRROR_ROT90;
                        temp = xSrc;
                        xSrc = (imgHeight - ySrc) - height;
                        ySrc = (imgWidth - temp) - width;
                        break;

                    case 7:
                        rotation = (GameConstants.useDirectGraphics) ? DirectGraphics.ROTATE_90 : Sprite.TRANS_ROT270;
                        temp = xSrc;
                        xSrc = ySrc;
                        ySrc = (imgWidth - temp) - width;
                }

                // cull the blit
                if (yDest + clipHeight >= 0 && yDest < 160) {
                    // adjust the clip
                    if (yDest < 0) {
                        // Blits lying entirely above or below the 160-pixel-high screen are
                        // skipped. The clip is set to the piece's rectangle cut to rows 0 to 159,
                        // so only the region shows from the whole-image draw; nothing is culled
                        // horizontally.
                        GameCanvas.graphics.setClip(xDest, 0, clipWidth, clipHeight + yDest);
                        GameCanvas.graphics.clipRect(xDest, 0, clipWidth, clipHeight + yDest);
                    } else if (yDest + clipHeight > 160) {
                        GameCanvas.graphics.setClip(xDest, yDest, clipWidth, 160 - yDest);
                        GameCanvas.graphics.clipRect(xDest, yDest, clipWidth, 160 - yDest);
                    } else {
                        GameCanvas.graphics.setClip(xDest, yDest, clipWidth, clipHeight);
                        GameCanvas.graphics.clipRect(xDest, yDest, clipWidth, clipHeight);
                    }

                    // Untransformed pieces use a plain drawImage; the others draw the whole image
                    // through DirectGraphics or drawRegion.
                    if (rotation == Sprite.TRANS_NONE) {
                        GameCanvas.graphics.drawImage(image, xDest - xSrc, yDest - ySrc, Graphics.TOP | Graphics.LEFT);
                    } else if (GameConstants.useDirectGraphics) {
                        GameCanvas.directGraphics.drawImage(image, xDest - xSrc, yDest - ySrc,
                                Graphics.TOP | Graphics.LEFT, rotation);
                    } else {
                        GameCanvas.graphics.drawRegion(image, 0, 0, imgWidth, imgHeight, rotation,
                                xDest - xSrc, yDest - ySrc, Graphics.TOP | Graphics.LEFT);
                    }
                }
            }
        }
    }

    // draw the bar and the number
  
    void update() {
        // The bar is drawn before the number so the number shows on top; addFrame and addDamage
        // only store the values these calls use.
        drawBar();
        animate();
    }

    // set the position and value of the bar

    void addFrame(int x, int y, int val, int maxVal) {
        // Converts to screen coordinates with the camera at call time, centering the 50-pixel bar
        // on x and placing it 16 pixels above y: x 100 with camera 40 gives 100 - 25 - 40 = 35.
        originX = (x - 25) - GameWorld.cameraX;
        originY = (y - GameWorld.cameraY) - 16;
        value = val;
        maxValue = maxVal;
    }

    // draw the value bar

    void drawBar() {
        // nothing to draw without a value
        if (value <= 0) {
            return;
        }

        // draw the bar frame
        GraphicsUtil.drawBorderBox(GameCanvas.graphics, originX - 1, originY - 1, 55, 6,
                898019, 0);

        // fill in part of the bar
        GameCanvas.graphics.setColor(15533056);

        int interval = 50;
        // The fill is value out of maxValue, scaled to 50 pixels: a value of 30 out of 60 fills
        // 25. maxValue has to be nonzero whenever value is positive.
        int step = (interval * value) / maxValue;

        GameCanvas.graphics.fillRect(originX, originY, step, 4);
    }

    // show the number animation

    public void addDamage(int x, int y, int type, boolean flipped) {
        // Each call restarts at step 0, replacing any number still showing. When flipped is set,
        // drawY is raised 10 here and animate raises it 10 more, so the large digits sit 20 pixels
        // above y.
        visible = true;
        step = 0;
        drawX = x;
        drawY = y;
        this.anchor = type;
        this.flipped = flipped;

        if (this.flipped) {
            drawY-=10;
        }
    }

    // animate the number
  
    public void animate() {
        // are we visible?
        if (visible) {
            // get the appropriate number image

            switch (step) {
                // Small digits rise 0, 8, 12 and 16 pixels over the four steps while large digits
                // hold still; world positions are turned into screen ones with the camera at each
                // step.
                case 0:
                    // first frame of animation
                    if (!flipped) {
                        GraphicsUtil.drawNumber(GameCanvas.graphics,
                                GameCanvas.digitImages[0],
                                anchor,
                                drawX - GameWorld.cameraX,
                                drawY - GameWorld.cameraY,
                                15,
                                14,
                                2);
                    } else {
                        GraphicsUtil.drawNumber(GameCanvas.graphics,
                                GameCanvas.digitImages[1],
                                anchor,
                                drawX - GameWorld.cameraX,
                                (drawY - 10) - GameWorld.cameraY,
                                20,
                                19,
                                2);
                    }

                    break;

                case 1:

                    // second frame of animation
                    if (!flipped) {
                        GraphicsUtil.drawNumber(GameCanvas.graphics,
                                GameCanvas.digitImages[0],
                                anchor,
                                drawX - GameWorld.cameraX,
                                (drawY - 8) - GameWorld.cameraY,
                                15,
                                14,
                                2);
                    } else {
                        GraphicsUtil.drawNumber(GameCanvas.graphics,
                                GameCanvas.digitImages[1],
                                anchor,
                                drawX - GameWorld.cameraX,
                                (drawY - 10) - GameWorld.cameraY,
                                20,
                                19,
                                2);
                    }

                    break;

                case 2:

                    // third frame of animation
                    if (!flipped) {
                        GraphicsUtil.drawNumber(GameCanvas.graphics,
                                GameCanvas.digitImages[0],
                                anchor,
                                drawX - GameWorld.cameraX,
                                (drawY - 12) - GameWorld.cameraY,
                                15,
                                14,
                                2);
                    } else {
                        GraphicsUtil.drawNumber(GameCanvas.graphics,
                                GameCanvas.digitImages[1],
                                anchor,
                                drawX - GameWorld.cameraX,
                                (drawY - 10) - GameWorld.cameraY,
                                20,
                                19,
                                2);
                    }

                    break;

                case 3:

                    // fourth frame of animation
                    if (!flipped) {
                        GraphicsUtil.drawNumber(GameCanvas.graphics,
                                GameCanvas.digitImages[0],
                                anchor,
                                drawX - GameWorld.cameraX,
                                (drawY - 16) - GameWorld.cameraY,
                                15,
                                14,
                                2);
                    } else {
                        GraphicsUtil.drawNumber(GameCanvas.graphics,
                                GameCanvas.digitImages[1],
                                anchor,
                                drawX - GameWorld.cameraX,
                                (drawY - 10) - GameWorld.cameraY,
                                20,
                                19,
                                2);
                    }

                    break;
            }
        }

        // next step of animation
        step++;

        // are we done
        if (step > 3) {
            // step advances on every call, shown or not, so a number stays for four animate calls
            // after addDamage.
            visible = false;
        }
    }
}
