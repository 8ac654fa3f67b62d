package unnamed;

import app2.GameConstants;
import app2.GameData2;
import app2.GraphicsUtil;
import app2.TileMap;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class GameCanvas extends Canvas implements Runnable
{
    private static GameCanvas instance;
    public static int frameCounter;
    public static int prevStep;
    public static boolean stateFlag;
    public static int loadPhase;
    public static int cursor;
    public static GameWorld world;
    public static Graphics graphics;
    public static int keyDown;
    public static int cameraX;
    public static int cameraY;
    public static int inputLockTicks;
    public static int screenState = 1;
    public static boolean needRedraw;
    private static boolean hidden;
    public static Image[] heroImages = new Image[5];
    public static Image titleImage;
    public Image coolImage;
    public Image cool2Image;
    public Image eImage;
    public Image[] frameImages = new Image[1];
    public static Image attackProImage;
    public static Image[] numberImages = new Image[2];
    public static Image doorImage;
    public static Image enemyImage;
    public static Image dartImage;
    public static Image tashImage;
    public static Image spikeImage;
    public static Image fireImage;
    public static Image weaponIconImage;
    public static Image bossBloodImage;
    public static Image rockImage;
    public static Image ceoImage;
    public static Image boss2Image1;
    public static Image boss2Image2;
    public static Image boss5Image;
    public static Image boss6Image;
    public static Image boss7Image;
    public static Image[] splashImages = new Image[9];
    public static Image bboxImage;
    public static Image redImage;
    public static Image kingImage;
    public static Image enemy1Image;
    public static Image enemy2Image;
    public static Image enemy3Image;
    public static Image enemy4Image;
    public static Image enemy5Image;
    public static Image extraImage;
    public static Image keyHelpImage;
    public static Image masterImage;
    public static boolean gameOver = false;
    public static boolean balive2 = false;
    public static int stateValue;
    static boolean bonusUnlocked = false;
    static boolean busyFlag = false;
    static boolean guardFlag = false;
    static boolean comboFlag = false;
    static boolean bossFlag = false;
    static boolean endingSeen = false;
    static int saveVersion = 1;
    static boolean optionFlag = false;
    static boolean[] bossDefeated = { false, false, false };
    static int battleState = 0;
    static int cooldown;
    static int eventTimer2;
    static int[] charLevels = new int[5];
    static byte mode = 0;
    static int counter;
    static int spareCount = 0;
    static byte chosenWeaponClass;
    static int[] attackStats = { 1, 1, 1, 1 };
    static int[] defenseStats = { 5, 5, 5, 5 };
    static int[] allocated = { 0, 0, 0, 0 };
    static int experience;
    static String[] gemNames = { "\u4f53\u529b\u7b26", "\u653b\u51fb\u7b26", "\u9632\u5fa1\u7b26", "\u4f1a\u5fc3\u7b26",
            "\u4e94\u5f69\u77f3" };
    static int[] itemCounts = { 0, 0, 0, 0, 0 };
    static int bonusCharges;
    static int[] craftedCounts = { 0, 0, 0, 0, 0 };
    static int[] itemData;
    public static int frameTicks = 0;
    public static int frameCount;
    public long lastFrameTime;
    public static int levelValue;
    public static int pageIndex;
    public static boolean busy = false;
    public static boolean confirmed;
    public static boolean battleActive = false;
    int mapX;
    int mapY;
    int[] stageBoundaries = { 1, 1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3, 3, 3, 3, 6, 5, 5, 5, 5, 6, 6, 6, 6, 6, 6 };
    int stepCounter = 0;
    static int keyMask = 0;
    String saveName = "shaoli2 k506";
    public static byte[] resourceData;
    byte[] flagBytes = { 0, -1, -1 };
    static boolean gameLost;
    int chapterIndex = 0;
    boolean dialogOpen;
    int[] itemCounts2 = new int[10];
    int cursorOffset = 0;
    public static byte[] eventFlags = { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };
    static int selection;

    void loadStageImages(final int n) {
        try {
            if (GameCanvas.ceoImage == null) {
                GameCanvas.ceoImage = Image.createImage("/ceo.png");
            }
            if (this.cool2Image == null) {
                this.cool2Image = Image.createImage("/cool2.png");
            }
            if (this.coolImage == null) {
                this.coolImage = Image.createImage("/cool.png");
            }
            if (GameCanvas.weaponIconImage == null) {
                GameCanvas.weaponIconImage = Image.createImage("/weapbigicon.png");
            }
            if (this.eImage == null) {
                this.eImage = Image.createImage("/e.png");
            }
            if (GameCanvas.titleImage == null) {
                GameCanvas.titleImage = Image.createImage("/eat.png");
            }
            if (GameCanvas.pageIndex != 0) {
                if (GameCanvas.heroImages[0] == null) {
                    GameCanvas.heroImages[0] = Image.createImage("/zhujiao1.png");
                }
                if (GameCanvas.heroImages[GameCanvas.chosenWeaponClass + 1] == null) {
                    GameCanvas.heroImages[GameCanvas.chosenWeaponClass + 1] = Image.createImage("/zhujiao" + (GameCanvas.chosenWeaponClass + 2) + ".png");
                }
                if (GameCanvas.heroImages[4] == null) {
                    GameCanvas.heroImages[4] = Image.createImage("/zhujiao5.png");
                }
                if (GameCanvas.attackProImage == null) {
                    GameCanvas.attackProImage = Image.createImage("/attackpro.png");
                }
                if (GameCanvas.numberImages[0] == null) {
                    GameCanvas.numberImages[0] = Image.createImage("/num2.png");
                }
                if (GameCanvas.numberImages[1] == null) {
                    GameCanvas.numberImages[1] = Image.createImage("/num3.png");
                }
            }
            if (GameCanvas.keyHelpImage == null) {
                GameCanvas.keyHelpImage = Image.createImage("/keyhelp.png");
            }
            switch (n) {
                case 0: {
                    if (GameCanvas.tashImage == null) {
                        GameCanvas.tashImage = Image.createImage("/tash.png");
                        break;
                    }
                    break;
                }
                case 1: {
                    if (GameCanvas.enemy1Image == null) {
                        GameCanvas.enemy1Image = Image.createImage("/enemy1.png");
                    }
                    if (GameCanvas.dartImage == null) {
                        GameCanvas.dartImage = Image.createImage("/feibiao.png");
                    }
                    if (GameCanvas.enemyImage == null) {
                        GameCanvas.enemyImage = Image.createImage("/heshang.png");
                        break;
                    }
                    break;
                }
                case 2: {
                    if (GameCanvas.enemy1Image == null) {
                        GameCanvas.enemy1Image = Image.createImage("/enemy1.png");
                    }
                    if (GameCanvas.dartImage == null) {
                        GameCanvas.dartImage = Image.createImage("/feibiao.png");
                    }
                    if (GameCanvas.doorImage == null) {
                        GameCanvas.doorImage = Image.createImage("/door1.png");
                        break;
                    }
                    break;
                }
                case 3: {
                    if (GameCanvas.enemy1Image == null) {
                        GameCanvas.enemy1Image = Image.createImage("/enemy1.png");
                    }
                    if (GameCanvas.dartImage == null) {
                        GameCanvas.dartImage = Image.createImage("/feibiao.png");
                        break;
                    }
                    break;
                }
                case 4: {
                    if (GameCanvas.enemy1Image == null) {
                        GameCanvas.enemy1Image = Image.createImage("/enemy1.png");
                    }
                    if (GameCanvas.bossBloodImage != null) {
                        break;
                    }
                    GameCanvas.bossBloodImage = Image.createImage("/bossBlood.png");
                    break;
                }
                case 5: {
                    if (GameCanvas.enemy2Image == null) {
                        GameCanvas.enemy2Image = Image.createImage("/enemy2.png");
                        break;
                    }
                    break;
                }
                case 6: {
                    if (GameCanvas.enemy2Image == null) {
                        GameCanvas.enemy2Image = Image.createImage("/enemy2.png");
                    }
                    if (GameCanvas.spikeImage == null) {
                        GameCanvas.spikeImage = Image.createImage("/dici.png");
                    }
                    if (GameCanvas.doorImage == null) {
                        GameCanvas.doorImage = Image.createImage("/door1.png");
                    }
                    if (GameCanvas.fireImage == null) {
                        GameCanvas.fireImage = Image.createImage("/fire.png");
                        break;
                    }
                    break;
                }
                case 7: {
                    if (GameCanvas.enemy2Image == null) {
                        GameCanvas.enemy2Image = Image.createImage("/enemy2.png");
                    }
                    if (GameCanvas.spikeImage == null) {
                        GameCanvas.spikeImage = Image.createImage("/dici.png");
                    }
                    if (GameCanvas.fireImage == null) {
                        GameCanvas.fireImage = Image.createImage("/fire.png");
                        break;
                    }
                    break;
                }
                case 8: {
                    if (GameCanvas.enemy2Image == null) {
                        GameCanvas.enemy2Image = Image.createImage("/enemy2.png");
                    }
                    if (GameCanvas.boss2Image1 == null) {
                        GameCanvas.boss2Image1 = Image.createImage("/boss2_1.png");
                    }
                    if (GameCanvas.boss2Image2 == null) {
                        GameCanvas.boss2Image2 = Image.createImage("/boss2_2.png");
                    }
                    if (GameCanvas.masterImage == null) {
                        GameCanvas.masterImage = Image.createImage("/shifu.png");
                    }
                    if (GameCanvas.bossBloodImage != null) {
                        break;
                    }
                    GameCanvas.bossBloodImage = Image.createImage("/bossBlood.png");
                    break;
                }
                case 12:
                case 13:
                case 9:
                case 10: {
                    if (GameCanvas.enemy4Image == null) {
                        GameCanvas.enemy4Image = Image.createImage("/enemy4.png");
                    }
                    if (GameCanvas.enemy5Image == null) {
                        GameCanvas.enemy5Image = Image.createImage("/enemy5.png");
                    }
                    if (GameCanvas.spikeImage == null) {
                        GameCanvas.spikeImage = Image.createImage("/dici.png");
                    }
                    if (GameCanvas.rockImage == null) {
                        GameCanvas.rockImage = Image.createImage("/luoshi.png");
                        break;
                    }
                    break;
                }
                case 11: {
                    if (GameCanvas.bossBloodImage != null) {
                        break;
                    }
                    GameCanvas.bossBloodImage = Image.createImage("/bossBlood.png");
                    break;
                }
                case 14: {
                    if (GameCanvas.doorImage == null) {
                        GameCanvas.doorImage = Image.createImage("/door1.png");
                    }
                    if (GameCanvas.enemy4Image == null) {
                        GameCanvas.enemy4Image = Image.createImage("/enemy4.png");
                    }
                    if (GameCanvas.enemy5Image == null) {
                        GameCanvas.enemy5Image = Image.createImage("/enemy5.png");
                    }
                    if (GameCanvas.spikeImage == null) {
                        GameCanvas.spikeImage = Image.createImage("/dici.png");
                    }
                    if (GameCanvas.rockImage == null) {
                        GameCanvas.rockImage = Image.createImage("/luoshi.png");
                        break;
                    }
                    break;
                }
                case 15: {
                    if (GameCanvas.boss7Image == null) {
                        GameCanvas.boss7Image = Image.createImage("/boss7.png");
                    }
                    if (GameCanvas.bossBloodImage != null) {
                        break;
                    }
                    GameCanvas.bossBloodImage = Image.createImage("/bossBlood.png");
                    break;
                }
                case 16: {
                    if (GameCanvas.bossBloodImage != null) {
                        break;
                    }
                    GameCanvas.bossBloodImage = Image.createImage("/bossBlood.png");
                    break;
                }
                case 17: {
                    if (GameCanvas.doorImage == null) {
                        GameCanvas.doorImage = Image.createImage("/door1.png");
                    }
                    if (GameCanvas.enemy2Image == null) {
                        GameCanvas.enemy2Image = Image.createImage("/enemy2.png");
                    }
                    if (GameCanvas.enemy3Image == null) {
                        GameCanvas.enemy3Image = Image.createImage("/enemy3.png");
                        break;
                    }
                    break;
                }
                case 18: {
                    if (GameCanvas.doorImage == null) {
                        GameCanvas.doorImage = Image.createImage("/door1.png");
                    }
                    if (GameCanvas.enemy2Image == null) {
                        GameCanvas.enemy2Image = Image.createImage("/enemy2.png");
                    }
                    if (GameCanvas.enemy3Image == null) {
                        GameCanvas.enemy3Image = Image.createImage("/enemy3.png");
                    }
                    if (GameCanvas.spikeImage == null) {
                        GameCanvas.spikeImage = Image.createImage("/dici.png");
                        break;
                    }
                    break;
                }
                case 19: {
                    if (GameCanvas.enemy2Image == null) {
                        GameCanvas.enemy2Image = Image.createImage("/enemy2.png");
                    }
                    if (GameCanvas.enemy3Image == null) {
                        GameCanvas.enemy3Image = Image.createImage("/enemy3.png");
                    }
                    if (GameCanvas.dartImage == null) {
                        GameCanvas.dartImage = Image.createImage("/feibiao.png");
                        break;
                    }
                    break;
                }
                case 20: {
                    if (GameCanvas.boss2Image1 == null) {
                        GameCanvas.boss2Image1 = Image.createImage("/boss2_1.png");
                    }
                    if (GameCanvas.boss2Image2 == null) {
                        GameCanvas.boss2Image2 = Image.createImage("/boss2_2.png");
                    }
                    if (GameCanvas.bossBloodImage != null) {
                        break;
                    }
                    GameCanvas.bossBloodImage = Image.createImage("/bossBlood.png");
                    break;
                }
                case 21:
                case 22:
                case 23: {
                    if (GameCanvas.enemy2Image == null) {
                        GameCanvas.enemy2Image = Image.createImage("/enemy2.png");
                    }
                    if (GameCanvas.enemy1Image == null) {
                        GameCanvas.enemy1Image = Image.createImage("/enemy1.png");
                    }
                    if (GameCanvas.spikeImage == null) {
                        GameCanvas.spikeImage = Image.createImage("/dici.png");
                    }
                    if (GameCanvas.dartImage == null) {
                        GameCanvas.dartImage = Image.createImage("/feibiao.png");
                        break;
                    }
                    break;
                }
                case 24: {
                    if (GameCanvas.boss5Image == null) {
                        GameCanvas.boss5Image = Image.createImage("/boss5.png");
                    }
                    if (GameCanvas.bossBloodImage != null) {
                        break;
                    }
                    GameCanvas.bossBloodImage = Image.createImage("/bossBlood.png");
                    break;
                }
                case 25: {
                    if (GameCanvas.enemy2Image == null) {
                        GameCanvas.enemy2Image = Image.createImage("/enemy2.png");
                    }
                    if (GameCanvas.enemy3Image != null) {
                        break;
                    }
                    GameCanvas.enemy3Image = Image.createImage("/enemy3.png");
                    break;
                }
                case 26: {
                    if (GameCanvas.masterImage == null) {
                        GameCanvas.masterImage = Image.createImage("/shifu.png");
                    }
                    if (GameCanvas.boss6Image == null) {
                        GameCanvas.boss6Image = Image.createImage("/boss6.png");
                    }
                    if (GameCanvas.bossBloodImage == null) {
                        GameCanvas.bossBloodImage = Image.createImage("/bossBlood.png");
                    }
                    if (GameCanvas.enemy2Image == null) {
                        GameCanvas.enemy2Image = Image.createImage("/enemy2.png");
                    }
                    if (GameCanvas.boss2Image1 == null) {
                        GameCanvas.boss2Image1 = Image.createImage("/boss2_1.png");
                        break;
                    }
                    break;
                }
            }
        }
        catch (Exception ex) {}
    }

    public void releaseImages2() {
        GameCanvas.heroImages[0] = null;
        GameCanvas.heroImages[1] = null;
        GameCanvas.heroImages[2] = null;
        GameCanvas.heroImages[3] = null;
        GameCanvas.heroImages[4] = null;
        GameCanvas.numberImages[0] = null;
        GameCanvas.numberImages[1] = null;
        GameCanvas.rockImage = null;
        this.frameImages[0] = null;
        GameCanvas.titleImage = null;
        GameCanvas.fireImage = null;
        this.coolImage = null;
        this.cool2Image = null;
        GameCanvas.attackProImage = null;
        GameCanvas.spikeImage = null;
        GameCanvas.extraImage = null;
        GameCanvas.ceoImage = null;
        GameCanvas.boss2Image1 = null;
        GameCanvas.boss2Image2 = null;
        GameCanvas.boss5Image = null;
        GameCanvas.boss6Image = null;
        GameCanvas.boss7Image = null;
        GameCanvas.enemy1Image = null;
        GameCanvas.enemy2Image = null;
        GameCanvas.enemy3Image = null;
        GameCanvas.enemy4Image = null;
        GameCanvas.enemy5Image = null;
        GameCanvas.doorImage = null;
        GameCanvas.enemyImage = null;
        GameCanvas.masterImage = null;
        GameCanvas.splashImages[1] = null;
        GameCanvas.keyHelpImage = null;
        GameCanvas.tashImage = null;
        GameCanvas.weaponIconImage = null;
        GameCanvas.world.resetFrame();
        TileMap.releaseImages();
        System.gc();
    }

    static boolean loadSplashImage(final int n, final String s) {
        try {
            GameCanvas.splashImages[n] = Image.createImage(s);
            return true;
        }
        catch (Exception ex) {
            return false;
        }
    }

    public final void startGame() {
        Display.getDisplay(cMIDlet.instance).setCurrent(this);
        new Thread(this).start();
    }

    public static void clearDisplay() {
        Display.getDisplay(cMIDlet.instance).setCurrent(null);
    }

    public void paint(final Graphics graphics) {
        this.drawScene(graphics);
    }

    // Screen wipe: direction 1 widens the bars, any other direction narrows them.
    public void wipeTransition(final int n, final int n2) {
        graphics.setColor(0);
        GraphicsUtil.setClipRect(graphics, 0, 0, 128, 160);
        if (n2 == 1) {
            this.mapY++;
            if (this.mapY > 16) {
                this.mapX = 7;
                return;
            }
        }
        else {
            this.mapY--;
            if (this.mapY < 0) {
                this.mapX = 8;
                return;
            }
        }
        for (int i = 0; i < n; ++i) {
            graphics.fillRect(i * 16, 0, this.mapY, 160);
        }
    }

    // Level loading sequence: reset state, show a tip, load resources, then wipe in and out.
    public void updateFrame() {
        switch (this.mapX) {
            case 0: {
                GameCanvas.frameCounter = 0;
                GameCanvas.selection = -1;
                this.dialogOpen = true;
                GameCanvas.gameLost = false;
                TileMap.frozen = false;
                GameCanvas.prevStep = GameCanvas.frameCounter;
                GameCanvas.balive2 = false;
                GameCanvas.gameOver = false;
                GameCanvas.frameTicks = 0;
                GameCanvas.counter = 0;
                if (GameCanvas.mode != 0) {
                    GameCanvas.eventTimer2 = 0;
                }
                GameCanvas.mode = 0;
                setFocus(-1, -1);
                setProgress(0);
                GameData2.setEnabled(false);
                GameWorld.addShake(0);
                if (GameCanvas.pageIndex == 0) {
                    if (GameCanvas.eventFlags[4] >= 0) {
                        setEvent(GameCanvas.eventFlags[4]);
                        GameCanvas.eventFlags[4] = -1;
                    }
                }
                else if (GameCanvas.pageIndex == 1) {
                    GameCanvas.eventFlags[0] = 0;
                    GameCanvas.eventFlags[1] = 0;
                    GameCanvas.eventFlags[2] = 0;
                    GameCanvas.eventFlags[3] = 0;
                    GameCanvas.eventFlags[5] = 0;
                    GameCanvas.eventFlags[6] = 0;
                }
                else if (GameCanvas.pageIndex == 7) {
                    setEvent(25);
                }
                else if (GameCanvas.pageIndex == 9) {
                    setEvent(50);
                }
                else if (GameCanvas.pageIndex == 11) {
                    GameCanvas.eventFlags[9] = 0;
                }
                else if (GameCanvas.pageIndex == 17) {
                    setEvent(35);
                }
                else if (GameCanvas.pageIndex == 20) {
                    setEvent(36);
                    GameCanvas.eventFlags[8] = 0;
                }
                else if (GameCanvas.pageIndex == 21) {
                    setEvent(40);
                    GameCanvas.eventFlags[8] = 0;
                }
                else if (GameCanvas.pageIndex == 24) {
                    setEvent(61);
                }
                else if (GameCanvas.pageIndex == 26) {
                    GameCanvas.eventFlags[17] = 0;
                }
                loadResourceBytes("/script" + GameCanvas.pageIndex + ".bin");
                GameCanvas.world.loadWorld(GameCanvas.resourceData, GameCanvas.resourceData.length);
                GameWorld.swapState(false);
                if (GameCanvas.cursor == 0) {
                    TileMap.firstDraw = true;
                    GameCanvas.cursor = 1;
                }
                this.mapX = 1;
                break;
            }
            case 1: {
                GraphicsUtil.clearScreen(graphics, 0);
                final int n = 12;
                GraphicsUtil.drawBorderBox(graphics, 0, n, 128, 90, 4263240, 16706981);
                GraphicsUtil.drawBorderBox(graphics, 1, n + 1, 126, 88, 16706981, 9207808);
                GameData2.drawOutlinedText(graphics, "\u5c0f\u63d0\u793a\uff1a", -1, n + 5, 15597476, 6362880, 20);
                final String[] lines = GameData2.wrapText(this.tips[this.stepCounter], 128 / GameConstants.font.stringWidth("\u8fdb") - 1);
                for (int i = 0; i < lines.length; ++i) {
                    GameData2.drawOutlinedText(graphics, lines[i], -1, n + 25 + i * 20, 15597476, 6362880, 20);
                }
                GameData2.drawOutlinedText(graphics, "\u88c5\u8f7d\u4e2d......", -1, 115, 16777215, 0, 20);
                if (GameConstants.tickFrames(20)) {
                    this.mapX = 2;
                    break;
                }
                break;
            }
            case 2: {
                this.saveRecord();
                GameCanvas.frameCounter = 0;
                TileMap.firstDraw = true;
                GameWorld.viewX = 0;
                GameWorld.viewY = 0;
                GameCanvas.balive2 = false;
                releaseImages2();
                loadStageImages(GameCanvas.pageIndex);
                TileMap.loadTileImages("/level" + (this.stageBoundaries[GameCanvas.pageIndex] + 1) + "_tile.png", "/level" + (this.stageBoundaries[GameCanvas.pageIndex] + 1) + "_0_tile.png");
                TileMap.loadMap("/p" + GameCanvas.pageIndex + ".bin");
                GameWorld.setupLevel();
                GameCanvas.world.resetFrame();
                GameCanvas.world.updateObjects();
                this.mapX = 6;
                break;
            }
            case 6: {
                this.wipeTransition(8, 1);
                break;
            }
            case 7: {
                TileMap.drawMapAt(GameWorld.viewX, GameWorld.viewY, graphics);
                GameCanvas.world.paintObjects();
                this.paintHud();
                this.onTick();
                this.wipeTransition(8, 2);
                break;
            }
            case 8: {
                this.mapX = 0;
                GameCanvas.cursor = 0;
                ++this.stepCounter;
                this.stepCounter %= 10;
                if (GameCanvas.pageIndex == 0) {
                    GameCanvas.cooldown = getMaxHp();
                }
                GameCanvas.screenState = 7;
                break;
            }
        }
    }

    public static void setKeyMask(final int keyMask) {
        GameCanvas.keyMask = keyMask;
    }

    public void keyPressed(final int n) {
        if (GameCanvas.inputLockTicks > 0) {
            return;
        }
        final int keyToFlag = GameConstants.keyToFlag(n);
        if (GameCanvas.keyMask > 0 && (GameCanvas.keyMask & keyToFlag) == 0x0) {
            return;
        }
        GameCanvas.keyDown = keyToFlag;
    }

    public void keyReleased(final int n) {
        final int keyToFlag = GameConstants.keyToFlag(n);
        if (GameCanvas.keyMask > 0 && (GameCanvas.keyMask & keyToFlag) == 0x0) {
            return;
        }
        if ((GameCanvas.cameraX & keyToFlag) != 0x0) {
            GameCanvas.keyDown &= ~keyToFlag;
            return;
        }
        GameCanvas.cameraY |= keyToFlag;
    }

    public void keyRepeated(final int n) {
        if (GameCanvas.inputLockTicks > 0) {
            return;
        }
        final int keyToFlag = GameConstants.keyToFlag(n);
        if (GameCanvas.keyMask > 0 && (GameCanvas.keyMask & keyToFlag) == 0x0) {
            return;
        }
        GameCanvas.keyDown = keyToFlag;
    }

    protected void hideNotify() {
        GameCanvas.hidden = true;
        GameCanvas.needRedraw = true;
    }

    protected void showNotify() {
        GameCanvas.needRedraw = false;
        GameCanvas.hidden = false;
        if (GameCanvas.screenState == 7 && !GameCanvas.busy && !GameCanvas.confirmed && !GameCanvas.battleActive) {
            GameCanvas.cursor = 0;
            GameCanvas.screenState = 9;
            initCursor(1);
            resetInput(2);
        }
    }

    public static void repaintNow() {
        GameCanvas.instance.repaint();
        GameCanvas.instance.serviceRepaints();
    }

    private void loadCoreImages() {
        try {
            GameCanvas.bboxImage = Image.createImage("/bbox.png");
            GameCanvas.redImage = Image.createImage("/red.png");
            GameCanvas.kingImage = Image.createImage("/king86.png");
            if (GameCanvas.splashImages[1] == null) {
                loadSplashImage(1, "/splash1.png");
            }
        }
        catch (Exception ex) {}
    }

    private void runIntro() {
        this.cursorOffset = -8;
        GameCanvas.loadPhase = 1;
        waitFrames(1, 300);
        GameCanvas.loadPhase = 2;
        waitFrames(1, 200);
    }

    private static void waitFrames(final int n, final int n2) {
        long n3 = System.currentTimeMillis();
        GameCanvas.frameCount = -1;
        while (GameCanvas.frameCount < n) {
            Thread.yield();
            if (!GameCanvas.needRedraw) {
                repaintNow();
                ++GameCanvas.frameCount;
                long n4;
                do {
                    Thread.yield();
                    n4 = System.currentTimeMillis() - n3;
                } while (n4 < n2 && n4 >= 0L);
                n3 = System.currentTimeMillis();
            }
        }
    }

    private void gameLoop() {
        while (GameCanvas.screenState != 0) {
            Thread.yield();
            if (!GameCanvas.needRedraw) {
                if (GameCanvas.inputLockTicks > 0) {
                    --GameCanvas.inputLockTicks;
                }
                this.lastFrameTime = System.currentTimeMillis();
                repaintNow();
                if (!GameCanvas.hidden) {
                    long n;
                    do {
                        Thread.yield();
                        n = System.currentTimeMillis() - this.lastFrameTime;
                    } while (n < 50L && n > 0L);
                }
            }
        }
        cMIDlet.instance.destroyApp(true);
    }

    public void run() {
        Thread.yield();
        if (GameCanvas.screenState == 1) {
            this.loadCoreImages();
            this.runIntro();
        }
        this.gameLoop();
    }

    public void saveRecord() {
        byte[] byteArray = null;
        try {
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            dataOutputStream.writeInt(GameCanvas.cooldown);
            dataOutputStream.writeInt(GameCanvas.experience);
            for (int i = 0; i < GameCanvas.attackStats.length; ++i) {
                dataOutputStream.writeInt(GameCanvas.attackStats[i]);
                dataOutputStream.writeInt(GameCanvas.allocated[i]);
            }
            for (int j = 0; j < GameCanvas.itemCounts.length; ++j) {
                dataOutputStream.writeInt(GameCanvas.itemCounts[j]);
            }
            dataOutputStream.writeInt(GameCanvas.bonusCharges);
            dataOutputStream.writeInt(GameCanvas.battleState);
            for (int k = 0; k < GameCanvas.itemData.length; ++k) {
                dataOutputStream.writeInt(GameCanvas.itemData[k]);
            }
            for (int l = 0; l < this.flagBytes.length; ++l) {
                dataOutputStream.writeByte(this.flagBytes[l]);
                dataOutputStream.writeBoolean(GameCanvas.bossDefeated[l]);
            }
            dataOutputStream.writeBoolean(GameCanvas.bossFlag);
            dataOutputStream.writeBoolean(GameCanvas.endingSeen);
            for (int n = 0; n < 3; ++n) {
                dataOutputStream.writeByte(GameCanvas.eventFlags[14 + n]);
            }
            for (int n2 = 0; n2 < 5; ++n2) {
                dataOutputStream.writeInt(GameCanvas.charLevels[n2]);
            }
            for (int n3 = 0; n3 < 4; ++n3) {
                dataOutputStream.writeInt(GameCanvas.craftedCounts[n3]);
            }
            dataOutputStream.writeByte(GameCanvas.chosenWeaponClass);
            for (int n4 = 0; n4 < GameCanvas.defenseStats.length; ++n4) {
                dataOutputStream.writeInt(GameCanvas.defenseStats[n4]);
            }
            dataOutputStream.writeBoolean(GameCanvas.busyFlag);
            dataOutputStream.writeBoolean(GameCanvas.guardFlag);
            dataOutputStream.writeBoolean(GameCanvas.bonusUnlocked);
            dataOutputStream.writeBoolean(GameCanvas.comboFlag);
            dataOutputStream.writeInt(GameCanvas.saveVersion);
            byteArray = byteArrayOutputStream.toByteArray();
            byteArrayOutputStream.close();
            dataOutputStream.close();
        }
        catch (Exception ex) {}
        Object o = null;
        try {
            final RecordStore open = RecordStore.openRecordStore(this.saveName, true);
            if (open.getNumRecords() > 0) {
                open.setRecord(1, byteArray, 0, byteArray.length);
            }
            else {
                open.addRecord(byteArray, 0, byteArray.length);
            }
            open.closeRecordStore();
            o = null;
        }
        catch (Exception ex2) {}
    }
}
