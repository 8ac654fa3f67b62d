/*
 * Holds the level's objects, a pool of reusable Units and the camera, all in static state shared
 * by every caller. loadWorld splits a byte blob into 19-byte object records, each with an
 * activation box, and startPage restores the blob and spawns what the camera sees. Each frame,
 * updateWorld spawns objects entering view, writes back and frees those leaving it, updates the
 * rest and steps the camera; paintObjects then draws. swapState saves or restores a checkpoint
 * copy of the blob.
 */
package unnamed;

import app2.TileMap;

public class GameWorld {

    /**
     * Each construction replaces the shared pool with 100 fresh Units, all free with id -1.
     */
    public GameWorld() {
        // init the object pool
        slots = new Unit[MAX_SLOTS];
        slotIds = new short[MAX_SLOTS];
        slotUsed = new boolean[MAX_SLOTS];
        for (int i = 0; i < MAX_SLOTS; i++) {
            slots[i] = new Unit();
            slotIds[i] = -1;
            slotUsed[i] = false;
        }
    }
    public static final int MAX_SLOTS = 100;
    static int cameraX = 0;
    static int cameraY = 0;
    /**
     * Parallel pool arrays of length MAX_SLOTS; slotIds holds the object index each slot was
     * handed out for.
     */
    static Unit[] slots;
    static short[] slotIds;
    static boolean[] slotUsed;
    /**
     * Indexed by object index; indexes 0 to 4 always hold a Unit after loadWorld, and others are
     * null while despawned.
     */
    static Unit[] objects;
    static Unit sentinel = new Unit();
    static int objectCount;
    static SpriteFrames[] sprites;
    /**
     * Live blob; originalData keeps the state as loaded and savedData the last checkpoint, all
     * three the same length.
     */
    static byte[] worldData;
    static byte[] originalData;
    static byte[] savedData;
    static int[] objectOffsets;
    static int[][] objectBounds;
    static int shakeY;
    static int shakeX;
    static int lastCameraX;
    static int lastCameraY;
    static int minCameraX;
    static int maxCameraX;
    static int minCameraY;
    static int maxCameraY;
    static boolean cameraLocked = false;

    /**
     * Takes the first free slot, tags it with id and resets it; it returns null once all 100 are
     * in use, so spawnObject needs a free slot.
     */
    static Unit allocObject(int id) {
        for (int n = 0; n < MAX_SLOTS; n++) {
            if (!slotUsed[n]) {
                slotIds[n] = (short) id;
                slotUsed[n] = true;
                slots[n].resetState();
                return slots[n];
            }
        }
        return null;
    }

    /**
     * Matches on the recorded id alone, not on slotUsed, and frees only the first match.
     */
    static void freeObject(int id) {
        for (int n = 0; n < MAX_SLOTS; n++) {
            if (slotIds[n] == id) {
                slotUsed[n] = false;
                slots[n].resetState();
                return;
            }
        }
    }

    static Unit spawnObject(int kind) {
        Unit inst = allocObject(kind);
        objects[kind] = inst;
        inst.loadState(worldData, objectOffsets[kind], kind);
        return inst;
    }

    public void despawnObject(int kind) {
        // Flags go back into the record before the reference is dropped, so a later spawnObject
        // reloads the changed state.
        objects[kind].writeFlags(worldData, objectOffsets[kind]);
        objects[kind] = null;
        freeObject(kind);
    }

    /**
     * Scans from the highest index down for the first active (flags[3]) unit of kind below 5,
     * other than object, that object collides with; null if none.
     */
    static Unit findCollisionPartner(Unit object) {
        for (int n = objectCount - 1; n >= 0; --n) {
            Unit partner = objects[n];

            if (partner != null && partner.flags[3] == true && partner != object && partner.kind < 5 && object.collidesWith(partner)) {
                return partner;
            }
        }
        return null;
    }

    /**
     * Drops sprite images and mode 0 objects above index 4, keeping units 0 to 4 and nonzero-mode
     * objects, and marks every pool slot free without resetting its Unit.
     */
    public void releaseObjects() {
        if (sprites != null) {
            for (int n = 0; n < sprites.length; n++) {
                sprites[n].image = null;
            }
        }
        if (objects != null) {
            for (int n = 0; n < objectCount; n++) {
                if (objects[n] != null && n >= 5 && objects[n].mode == 0) {
                    objects[n] = null;
                }
            }
        }
        for (int n = 0; n < MAX_SLOTS; n++) {
            slotIds[n] = -1;
            slotUsed[n] = false;
        }
    }

    public void startPage() {
        for (int n = 0; n < sprites.length; n++) {
            sprites[n].selectImage();
        }
        // The live blob and the checkpoint both return to the loaded state, discarding earlier
        // changes.
        System.arraycopy(originalData, 0, worldData, 0, originalData.length);
        System.arraycopy(originalData, 0, savedData, 0, originalData.length);

        sentinel.resetState();

        // reset the units
        if (GameCanvas.pageIndex != 0) {
            for (int n = 0; n < 5; n++) {
                objects[n].resetState();
            }
        } else {
            objects[0].resetState();
        }

        // Reloading comes first because the spawn loop below only fills indexes that are still
        // null.
        for (int n = 0; n < objectCount; n++) {
            Unit inst = objects[n];
            if (inst != null) {
                inst.loadState(worldData, objectOffsets[n], n);
            }
        }

        for (int n = 0; n < objectCount; n++) {
            if (isInView(GameWorld.cameraX, GameWorld.cameraY, n) && objects[n] == null) {
                spawnObject(n);
            }
        }

        moveCamera(true, objects[GameCanvas.prevStep]);
        objects[GameCanvas.activeIndex].move(true);
    }

    public int loadWorld(byte[] source, int length) {
        originalData = new byte[length];
        savedData = new byte[length];
        worldData = new byte[length];
        System.arraycopy(source, 0, worldData, 0, length);
        System.arraycopy(worldData, 0, originalData, 0, length);

        // Trailing bytes are ignored: a length of 200 yields 10 records with 10 bytes unused.
        objectCount = length / 19;
        objectOffsets = new int[objectCount];
        objectBounds = new int[objectCount][];
        objects = new Unit[objectCount];

        int pos = 0;
        for (int n = 0; n < objectCount; n++) {
            objectOffsets[n] = pos;
            // Other indexes get a Unit only when bit 0x10 of record byte 2 is set, marked mode 1
            // so releaseObjects and swapState keep it.
            if (n < 5) {
                objects[n] = new Unit();
            } else if ((worldData[n * 19 + 2] & 0x10) != 0) {
                objects[n] = new Unit();
                objects[n].mode = 1;
            }

            // Record bytes 7 and 9 hold x and y as unsigned shorts; an object at (400, 100) gets
            // the box (250, -50, 550, 250).
            objectBounds[n] = new int[4];

            // activation area around the object position
            objectBounds[n][0] = GameCanvas.readUnsignedShort(worldData, pos + 7) - 150;
            objectBounds[n][1] = GameCanvas.readUnsignedShort(worldData, pos + 9) - 150;
            objectBounds[n][2] = GameCanvas.readUnsignedShort(worldData, pos + 7) + 150;
            objectBounds[n][3] = GameCanvas.readUnsignedShort(worldData, pos + 9) + 150;

            pos += 19;
        }

        return 0;
    }

    public void paintObjects() {
        if (TileMap.frozen) {
            return;
        }
        int[] indices = new int[5];
        int indexCount = 0;
        for (int n = 0; n < indices.length; n++) {
            indices[n] = -1;
        }
        // Kind 8 units not in state 4 are deferred and painted after the rest, so they end up on
        // top.
        for (int i = objectCount - 1; i >= 0; i--) {
            Unit inst = objects[i];
            if (inst != null && inst.flags[3] == true) {
                if (inst.kind == 8 && inst.state != 4) {
                    indices[indexCount] = i;
                    indexCount++;
                } else {
                    inst.paint(cameraX, cameraY);
                }
            }
        }
        for (int n = 0; n < indices.length; n++) {
            if (indices[n] > 0) {
                Unit inst = objects[indices[n]];
                if (inst != null && inst.flags[3] == true) {
                    inst.paint(cameraX, cameraY);
                }
            }
        }
        // drawFrame narrows the clip for each blit, so the full 128 by 160 screen is restored
        // here.
        GameCanvas.graphics.setClip(0, 0, 128, 160);
    }

    /**
     * True when the object's activation box overlaps the 128 by 160 view at the given camera,
     * edges included. The box (250, -50, 550, 250) with the camera at (200, 0) passes all four
     * tests.
     */
    public boolean isInView(int cameraX, int cameraY, int kind) {
        if ((cameraX > (objectBounds[kind][2])) || (cameraY > (objectBounds[kind][3]))) {
            // object area lies left of or above the view
            return false;
        }
        if (((cameraX + 128) < objectBounds[kind][0]) || ((cameraY + 160) < objectBounds[kind][1])) {
            // object area lies right of or below the view
            return false;
        }
        return true;
    }

    public void updateWorld() {
        for (int n = objectCount - 1; n >= 0; n--) {
            Unit inst = objects[n];
            if (isInView(GameWorld.cameraX, GameWorld.cameraY, n)) {
                if (inst == null) {
                    inst = spawnObject(n);
                }
            } else if (inst != null && n >= 5 && inst.flags[2] == false && !inst.equals(sentinel)) {
                // Units 0 to 4, objects with flags[2] set and the sentinel stay alive off screen;
                // a despawned object skips this frame's update.
                despawnObject(n);
                continue;
            }
            if (inst != null) {
                inst.update();
            }
        }
        moveCamera(false, objects[GameCanvas.prevStep]);
    }

    /**
     * Returns the whole delta if it is within the target's speed. Otherwise it takes the speed off
     * when it points the same way, picks a power-of-two step from the distance left, and adds the
     * speed back. For delta 50 and velocity 3: 50 / 3 > 0, so delta becomes 47, which lies in 32
     * to 63 and gives 8; adding 3 makes 11.
     */
    private static int computeCameraStep(int delta, int velocity) {
        if (Math.abs(delta) <= Math.abs(velocity)) {
            return delta;
        }
        if (velocity != 0 && delta / velocity > 0) {
            delta -= velocity;
        }
        if (delta > 0) {
            if (delta < 8) {
                delta = 1;
            } else if (delta < 16) {
                delta = 2;
            } else if (delta < 32) {
                delta = 4;
            } else if (delta < 64) {
                delta = 8;
            } else if (delta < 128) {
                delta = 16;
            } else {
                delta = 32;
            }
            if (velocity > 0) {
                delta += velocity;
            }
        } else {
            if (delta > -8) {
                delta = -1;
            } else if (delta > -16) {
                delta = -2;
            } else if (delta > -32) {
                delta = -4;
            } else if (delta > -64) {
                delta = -8;
            } else if (delta > -128) {
                delta = -16;
            } else {
                delta = -32;
            }
            if (velocity < 0) {
                delta += velocity;
            }
        }
        return delta;
    }

    static boolean collidesWithAny(Unit object) {
        for (int i = objectCount - 1; i >= 0; --i) {
            Unit collisionObj = objects[i];
            if (collisionObj != null && collisionObj.flags[3] == true && object.collidesWith(collisionObj)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Saving writes each live object's flags into worldData and copies it to savedData. Restoring
     * copies savedData back and drops mode 0 objects above index 4, so they reload from the
     * restored records when next spawned. Both paths clear the sentinel's flags[3].
     */
    static void swapState(boolean save) {
        if (save) {
            if (sentinel != null) {
                sentinel.flags[3] = false;
            }
            for (int n = 0; n < objectCount; n++) {
                if (objects[n] != null) {
                    objects[n].writeFlags(worldData, objectOffsets[n]);
                }
            }
            System.arraycopy(worldData, 0, savedData, 0, worldData.length);
        } else {
            System.arraycopy(savedData, 0, worldData, 0, worldData.length);
            for (int n = 0; n < objectCount; n++) {
                if (objects[n] != null && !objects[n].equals(objects) && n >= 5 && objects[n].mode == 0) {
                    objects[n] = null;
                    freeObject(n);
                }
            }
            if (sentinel != null) {
                sentinel.flags[3] = false;
            }
        }
    }

    /**
     * Keeps each counter's parity and adds twice x: shakeX 5 with x 3 gives 1 + 6 = 7. moveCamera
     * spends one count per frame, moving 12 pixels one way on odd counts and back on even ones.
     */
    static void addShake(int x) {
        shakeX %= 2;
        shakeY %= 2;
        x <<= 1;
        shakeX += x;
        shakeY += x;
    }

    /**
     * Passing -1 for both pins the horizontal range at the current camera x. Otherwise xMin is
     * raised to 0, and xMax is the world x of the view's right edge, so 128 is taken off and the
     * result is capped by the map width. Vertical bounds are left as they are, and the lock stops
     * the page advance in moveCamera.
     */
    public static void setBounds(int xMin, int xMax) {
        if (xMin == -1 && xMax == -1) {
            minCameraX = cameraX;
            maxCameraX = cameraX;
        } else {
            minCameraX = xMin;
            if (minCameraX < 0) {
                minCameraX = 0;
            }

            maxCameraX = xMax - 128;
            if (maxCameraX > (TileMap.mapWidth * TileMap.tileWidth - 128)) {
                maxCameraX = (TileMap.mapWidth * TileMap.tileWidth - 128);
            }
        }

        cameraLocked = true;
    }

    public static void clearBounds() {
        minCameraX = 0;
        maxCameraX = (TileMap.mapWidth * TileMap.tileWidth - 128);
        minCameraY = 0;
        maxCameraY = (TileMap.mapHeight * TileMap.tileWidth - 160);
        cameraLocked = false;
    }

    static void moveCamera(boolean teleport, Unit target) {
        // compute the delta
        int deltaX = -1, deltaY = -1;
        if (deltaX == -1) {
            // Positions carry 8 fraction bits; subtracting 64 and 80, half the view, centers the
            // target. For kinds below 5, facing and counter2 add further offsets.
            int targetX = (target.xFixed >> 8) - 64, targetY = (target.yFixed >> 8) - 80;
            if (target.kind < 5) {
                deltaX = targetX + (target.facing - cameraX);
                deltaY = targetY + (target.counter2 - cameraY);
            } else {
                deltaX = targetX - cameraX;
                deltaY = targetY - cameraY;
            }
        }

        if (teleport) {
            TileMap.firstDraw = true;
            cameraX += deltaX;
            cameraY += deltaY;
        } else { // step towards the target
            int stepX = computeCameraStep(deltaX, (target.velX >> 8));
            int stepY = computeCameraStep(deltaY, (target.velY >> 8));
            cameraX += stepX;
            cameraY += stepY;

            if (shakeY > 0) {
                cameraY += ((shakeY % 2 != 1) ? -12 : 12);
                shakeY--;
            }

            if (shakeX > 0) {
                cameraX += ((shakeX % 2 != 1) ? -12 : 12);
                shakeX--;
            }
        }

        if (cameraX < minCameraX) {
            cameraX = minCameraX;
        }

        // The active unit is kept at least 16 pixels inside the left camera bound.
        if (objects[GameCanvas.activeIndex].xFixed >> 8 < minCameraX + 16) {
            objects[GameCanvas.activeIndex].xFixed = (minCameraX + 16) << 8;
        }

        if (cameraX > maxCameraX) {
            cameraX = maxCameraX;

            // At the right bound the active unit is held 16 pixels from the view's right edge. On
            // page 0, with no lock and the unit in state 9, this moves to the stage page of the
            // selected level and freezes the map.
            if (objects[GameCanvas.activeIndex].xFixed >> 8 >= maxCameraX
                    + 128 - 16) {

                objects[GameCanvas.activeIndex].xFixed = ((maxCameraX
                        + 128 - 16) << 8);

                if (GameCanvas.pageIndex == 0
                        && !cameraLocked
                        && objects[GameCanvas.activeIndex].state == 9) {

                    GameCanvas.pageIndex = GameCanvas.stageBoundaries[GameCanvas.selectedLevel];
                    GameCanvas.cursor = 0;
                    GameCanvas.screenState = 2;
                    TileMap.frozen = true;
                }
            }
        }

        if (cameraY < minCameraY) {
            cameraY = minCameraY;
        }

        if (cameraY > maxCameraY) {
            cameraY = maxCameraY;
        }

        // cameraMoving is true only when the final position changed since the last call.
        if (lastCameraX == cameraX && lastCameraY == cameraY) {
            GameCanvas.cameraMoving = false;
        } else {
            lastCameraX = cameraX;
            lastCameraY = cameraY;
            GameCanvas.cameraMoving = true;
        }

        // A pending busy2 request is consumed after the camera settles: the map freezes, and
        // either screenState 2 or confirmed is set, depending on pageIndex.
        if (GameCanvas.busy2) {
            if (GameCanvas.pageIndex != -1) {
                GameCanvas.cursor = 0;
                GameCanvas.busy2 = false;
                TileMap.frozen = true;
                GameCanvas.screenState = 2;
            } else {
                GameCanvas.cursor = 0;
                GameCanvas.busy2 = false;
                TileMap.frozen = true;
                GameCanvas.confirmed = true;
            }
        }

    }
}
