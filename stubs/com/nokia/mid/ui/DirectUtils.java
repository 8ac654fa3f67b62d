package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Small working replacement of the Nokia UI API's DirectUtils (the Nokia
 * API is not served by any package registry): only getDirectGraphics,
 * whose DirectGraphics draws through MIDP 2.0 Graphics.drawRegion.
 */
public class DirectUtils {

    /**
     * Nokia's DirectUtils also creates images; this stub offers only getDirectGraphics.
     */
    public static DirectGraphics getDirectGraphics(Graphics g) {
        return new Direct(g);
    }

    private static class Direct implements DirectGraphics {

        private final Graphics g;

        Direct(Graphics g) {
            this.g = g;
        }

        public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
            int t = toSpriteTransform(manipulation);
            if (t == Sprite.TRANS_NONE) {
                g.drawImage(img, x, y, anchor);
            } else {
                g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), t, x, y, anchor);
            }
        }
    }

    /**
     * Nokia manipulation -> Sprite transform. The counter-clockwise rotation
     * is applied first, then the flips: FLIP_HORIZONTAL -> TRANS_MIRROR,
     * FLIP_VERTICAL -> TRANS_MIRROR_ROT180, ROTATE_90 -> TRANS_ROT270,
     * ROTATE_180 -> TRANS_ROT180, ROTATE_270 -> TRANS_ROT90,
     * FLIP_HORIZONTAL|ROTATE_270 -> TRANS_MIRROR_ROT270,
     * FLIP_VERTICAL|ROTATE_270 -> TRANS_MIRROR_ROT90.
     */
    static int toSpriteTransform(int manipulation) {
        int cw = (360 - (manipulation & 0x0FFF) % 360) % 360;
        boolean mirror = false;
        if ((manipulation & DirectGraphics.FLIP_HORIZONTAL) != 0) {
            mirror = !mirror;
            cw = (360 - cw) % 360;
        }
        if ((manipulation & DirectGraphics.FLIP_VERTICAL) != 0) {
            mirror = !mirror;
            cw = (540 - cw) % 360;
        }
        switch (cw) {
            case 90:
                return mirror ? Sprite.TRANS_MIRROR_ROT90 : Sprite.TRANS_ROT90;
            case 180:
                return mirror ? Sprite.TRANS_MIRROR_ROT180 : Sprite.TRANS_ROT180;
            case 270:
                return mirror ? Sprite.TRANS_MIRROR_ROT270 : Sprite.TRANS_ROT270;
            default:
                return mirror ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE;
        }
    }
}
