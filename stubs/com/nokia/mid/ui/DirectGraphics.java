package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

/**
 * Small working replacement of the Nokia UI API's DirectGraphics (the Nokia
 * API is not served by any package registry): only what the game uses.
 * Rotations are counter-clockwise, as in Nokia's API.
 */
public interface DirectGraphics {

    int FLIP_HORIZONTAL = 0x2000;
    int FLIP_VERTICAL   = 0x4000;
    int ROTATE_90  = 90;
    int ROTATE_180 = 180;
    int ROTATE_270 = 270;

    /**
     * Unlike Nokia's, declares only drawImage.
     */
    void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
