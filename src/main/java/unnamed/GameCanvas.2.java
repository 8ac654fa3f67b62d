package unnamed;

import app2.GameConstants;
import app2.GameData2;
import app2.GraphicsUtil;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable {
    public static int gameState = 1;
    public static Graphics graphics;
    public static int mapScrollY;
    public static Image[] digitImages = new Image[2];
    public static Image backgroundImage2;
    public static Image fireImage;
    public static Image boss5Image;
    public static Image[] splashImages = new Image[9];
    public static boolean gameOver = false;
    static boolean busyFlag = false;
    static int bonusMultiplier = 1;
    static byte direction = 0;
    static int cooldown2;
    static boolean loading = false;
    static int selectedIndex = 0;
    static int cooldown;
    static int eventTimer2;
    static int bonusCount;
    static int[] attackFactors = {1, 2, 10, 3, 4, 5};
    static int[] damageFactors = {0, 1, 6, 2, 3, 4};
    static int[] charLevels = new int[5];
    static byte mode = 0;
    static int coins; // gold count
    static int digitAnimStep = 0;
    static byte chosenWeaponClass;
    static byte[] expTable = {0, 0, 2, 3, 5, 7, 0, 0, 1, 2, 3, 8, 0, 1, 2, 3, 4, 5};
    static int[] attackStats = {1, 1, 1, 1};
    static int[] defenseStats = {5, 5, 5, 5};
    static int[] allocated = {0, 0, 0, 0};
    static int experience = 0;
    static int lastUpgraded = -1;
    static int[] itemCounts = {0, 0, 0, 0, 0};
    static int bonusCharges;
    static int[] craftedCounts = {0, 0, 0, 0, 0};
    static int[] itemData;
    static String[] attrFullLabels = {"\u751f\u547d\u6700\u5927\u503c", "\u653b\u51fb", "\u9632\u5fa1", "\u66b4\u51fb"};
    public static int currentLevel;
    public static boolean busy = false;
    int playerAnim;
    String[] helpTexts = {"\u6309\u4e0b\u81ea\u5df1\u60f3\u8981\u79fb\u52a8\u65b9\u5411\u5bf9\u5e94\u7684\u952e\u4f4d\u5c31\u53ef\u4ee5\u5411\u90a3\u4e2a\u65b9\u5411\u79fb\u52a8\u4e86\u3002\u5bfc\u822a\u5de6\u952e\u548c4\u952e\u5411\u5de6\u79fb\u52a8\uff0c\u5bfc\u822a\u53f3\u952e\u548c6\u952e\u5411\u53f3\u79fb\u52a8\u3002\u5bfc\u822a\u4e0a\u952e\u548c2\u952e\u5411\u6b63\u524d\u65b9\u8df3\u8dc3\u3002\u5bfc\u822a\u4e0b\u952e\u548c8\u952e\u4e0b\u94f2\u3002",
            "\u6309\u4e0b\u786e\u5b9a\u952e\u548c5\u952e\u5c31\u4f1a\u671d\u7740\u9762\u5411\u7684\u65b9\u5411\u4f7f\u7528\u88c5\u5907\u7684\u6b66\u5668\u8fdb\u884c\u653b\u51fb\u3002\u4e0d\u540c\u7684\u6b66\u5668\u653b\u51fb\u65b9\u5f0f\u4e5f\u4e0d\u540c\u3002",
            "\u5728\u6e38\u620f\u8fc7\u7a0b\u4e2d\u653b\u51fb\u654c\u4eba\u4f1a\u79ef\u7d2f\u6012\u6c14\uff0c\u5f53\u6012\u6c14\u6ee1\u4e86\u4ee5\u540e\uff0c\u6309\u4e0b9\u952e\u5c31\u53ef\u4ee5\u4f7f\u7528\u6012\u6c14\u653b\u51fb\u4e86\u3002\u6012\u6c14\u653b\u51fb\u7684\u8fc7\u7a0b\u4e2d\u5168\u8eab\u65e0\u654c\uff0c\u5e76\u4e14\u5a01\u529b\u6781\u5927\u3002",
            "\u6253\u5012\u4e86\u654c\u4eba\uff0c\u5c31\u53ef\u4ee5\u83b7\u5f97\u8fd9\u4e2a\u654c\u4eba\u7684\u7ecf\u9a8c\u503c\u3002\u7ecf\u9a8c\u503c\u79ef\u7d2f\u5230\u4e00\u5b9a\u7a0b\u5ea6\u5c31\u53ef\u4ee5\u7ed9\u81ea\u5df1\u7684\u5c5e\u6027\u5347\u7ea7\uff0c\u4eba\u4f1a\u53d8\u5f3a\u3002\n\u65b9\u6cd5\u662f\u6309\u53f3\u8f6f\u952e\u8c03\u51fa\u72b6\u6001\u83dc\u5355\uff0c\u8fdb\u5165\u4eba\u7269\u5347\u7ea7\u6a21\u5f0f\u3002\n\u4eba\u7269\u7684\u80fd\u529b\u4e3a\u751f\u547d\u503c\uff0c\u653b\u51fb\u529b\uff0c\u9632\u5fa1\u529b\uff0c\u7206\u51fb\u7387\u3002\u6309\u3002\u5bfc\u822a\u53f3\u952e\u4e3a\u5c5e\u6027\u589e\u52a0\u7ecf\u9a8c\uff0c\u5bfc\u822a\u5de6\u952e\u51cf\u5c11\u7ecf\u9a8c\uff0c\u5f53\u589e\u52a0\u7ecf\u9a8c\u8fbe\u5230\u5f53\u524d\u7b49\u7ea7\u6240\u9700\u7ecf\u9a8c\u65f6\uff0c\u8be5\u5c5e\u6027\u5c06\u5f97\u5230\u5347\u7ea7\u3002\u6bcf\u79cd\u80fd\u529b\u7684\u521d\u59cb\u7b49\u7ea7\u4e3a1\u7ea7\uff0c\u8981\u5347\u5230\u66f4\u9ad8\u7684\u7b49\u7ea7\uff0c\u5fc5\u987b\u6d88\u8017\u66f4\u591a\u7684\u7ecf\u9a8c\u3002",
            "\u67d0\u4e9bBOSS\u578b\u654c\u4eba\u4f1a\u643a\u5e26\u9053\u5177\u7684\uff0c\u6253\u5012\u4ed6\u4eec\u5c31\u53ef\u4ee5\u83b7\u5f97\u6389\u843d\u7684\u7269\u54c1\u3002\u6536\u96c6\u8fd9\u4e9b\u9053\u5177\u4f1a\u5bf9\u4e3b\u89d2\u7684\u5c5e\u6027\u6709\u76f8\u5f53\u5927\u7684\u63d0\u5347\u3002\n\u5f53\u7136\uff0c\u8fd8\u6709\u4e00\u4e9b\u7279\u6b8a\u9053\u5177\u4f1a\u9690\u85cf\u5728\u5730\u56fe\u7684\u5404\u4e2a\u89d2\u843d\uff0c\u8fd9\u5c31\u8981\u9760\u81ea\u5df1\u53bb\u6316\u6398\u4e86\u3002",
            "\u672c\u6e38\u620f\u67093\u79cd\u7c7b\u578b\u7684\u6b66\u5668\uff1a\u5206\u522b\u662f\u5251\uff0c\u77db\uff0c\u5f13\u3002\u6bcf\u79cd\u7c7b\u578b\u7684\u6b66\u5668\u53c8\u6709\u5f88\u591a\u628a\u3002\u628a\u8fd9\u4e9b\u6b66\u5668\u90fd\u6536\u96c6\u9f50\u5168\u4e00\u5b9a\u4f1a\u5f88\u6709\u8da3\u5473\u5427\u3002\n\u5e08\u5085\u90a3\u91cc\u9009\u62e9\u4f60\u8981\u7528\u7684\u6b66\u5668\uff0c\u5728\u6e38\u620f\u4e2d\u5c31\u53ef\u4ee5\u4f7f\u7528\u4e86\uff0c\u5728\u6e38\u620f\u8fc7\u7a0b\u4e2d\u662f\u4e0d\u80fd\u5207\u6362\u6b66\u5668\u7684\u54e6\u3002",
            "\u626b\u5730\u50e7\u5e08\u5144\u7cbe\u901a\u6b66\u5668\u953b\u9020\u4e4b\u672f\u3002\u4f60\u53ef\u4ee5\u5728\u6e38\u620f\u8fc7\u7a0b\u4e2d\u627e\u4ed6\u5347\u7ea7\u6b66\u5668\u3002\u5f53\u7136\uff0c\u4ed6\u53ef\u4e0d\u662f\u6177\u6168\u4e4b\u4eba\uff0c\u9700\u8981\u4ed8\u51fa\u4e00\u70b9\u4ee3\u4ef7\u3002",
            "\u672c\u5bfa\u7684\u65b9\u4e08\u7cbe\u901a\u7269\u54c1\u5408\u6210\u4e4b\u672f\u3002\u53ef\u662f\u8fd9\u79cd\u4e8b\u600e\u4e48\u80fd\u53bb\u9ebb\u70e6\u65b9\u4e08\u5462\uff0c\u5475\u5475\u3002"};
    static byte menuPage = 0;
    static byte selectedLevel = 0;
    byte[] flagBytes = {0, -1, -1};
    String[] chapterNames = {"\u7b2c\u4e00\u7ae0", "\u7b2c\u4e8c\u7ae0", "\u9690\u85cf\u7ae0", "\u7b2c\u4e09\u7ae0",
            "\u7b2c\u56db\u7ae0", "\u7b2c\u4e94\u7ae0"};
    String[] equipNames = {"\u5f00\u59cb\u6e38\u620f", "\u88c5\u5907\u6b66\u5668", "\u88c5\u5907\u9970\u54c1"};
    String[] upgradeOptions = {"\u6b66\u5668\u5347\u7ea7", "\u8fdb\u5165\u6728\u4eba\u5df7"};
    byte cursorPos = 0;
    String[] difficultyNames = {"\u666e\u901a", "\u56f0\u96be", "\u5730\u72f1"};
    String[] locationNames = {"\u85cf\u7ecf\u9601", "\u5bfa\u9662\u5916", "\u6728\u4eba\u5df7", "\u738b\u5e9c\u5916",
            "\u79d8\u9053", "\u5927\u6bbf"};
    static int[] stageBoundaries = {1, 5, 9, 18, 21, 26};
    int pageIndex3 = 0;
    int effectFrame = 0;
    int menuPage2 = 0;
    String[] dialogLines;
    String[] optionLabels;
    String[] itemNames;
    int[] bestScores;
    int[] scoreValues;
    String[] storyText = {"\u540e\u8bb0\uff1a\u5728\u5c11\u6797\u5f1f\u5b50\u7684\u534f",
            "\u52a9\u4e0b\uff0c\u671d\u5ef7\u7c89\u788e\u4e86\u5357\u9633",
            "\u738b\u7684\u91ce\u5fc3\u3002\u5706\u771f\u88ab\u62bc\u5f80",
            "\u4eac\u57ce\u95ee\u7f6a\uff0c\u5f20\u5148\u950b\u7387\u9886",
            "\u5927\u519b\u56de\u5f52\u5927\u5b8b\u3002\u5c11\u6797\u6062",
            "\u590d\u4e86\u5f80\u65e5\u7684\u5e73\u9759\uff0c\u4e00\u6d3e", "\u7965\u548c\u4e4b\u6c14\uff01", "",
            "\u661f\u8fb0\u5de5\u4f5c\u5ba4 2008"};
    int scrollOffset = 0;
    String[] mainMenuNames = {"\u5c5e\u6027\u5347\u7ea7", "\u4eba\u7269\u5c5e\u6027", "\u67e5\u770b\u9053\u5177",
            "\u6e38\u620f\u5546\u5e97"};
    int selectedRow = 0;
    boolean equipMode = false;
    static String[] attrLabels = {"\u751f\u547d", "\u653b\u51fb", "\u9632\u5fa1", "\u66b4\u51fb"};
    int currentMenu = 0;
    static String confirmText = "";
    int dialogIndex = 0;
    String[] shopNames = {"\u73cd\u8d35\u9970\u54c1\u7bb1", "\u4e94\u5f69\u795e\u77f3\u7bb1", "\u836f\u7bb1",
            "\u53cc\u500d\u7ecf\u9a8c", "\u6b63\u7248\u6fc0\u6d3b"};
    int stageIndex = 0;
    int animStep = 0;
    int animOffset = 0;
    String[] shopTips = {"\u6309\u201c\u79d8\u7c4d\u201d\u53ef\u4ee5\u8fdb\u5165\u529f\u80fd\u83dc\u5355\uff08\u6e38\u620f\u5546\u5e97\u3001\u5c5e\u6027\u67e5\u770b\u3001\u5c5e\u6027\u5347\u7ea7\u3001\u9053\u5177\u67e5\u770b\uff09\u3002",
            "\u6309\u201c\u83dc\u5355\u201d\u53ef\u4ee5\u8fdb\u5165\u7cfb\u7edf\u83dc\u5355\uff08\u6b63\u7248\u6fc0\u6d3b\u3001\u53cc\u500d\u7ecf\u9a8c\u3001\u58f0\u97f3\u8bbe\u7f6e\u3001\u6e38\u620f\u5e2e\u52a9\u3001\u9000\u51fa\uff09\u3002",
            "\u6e38\u620f\u5546\u5e97\u4e2d\u53ef\u6b63\u7248\u6fc0\u6d3b\u3002",
            "\u6e38\u620f\u5546\u5e97\u4e2d\u53ef\u83b7\u5f97\u88c5\u5907\u3002",
            "\u6e38\u620f\u5546\u5e97\u4e2d\u53ef\u83b7\u5f97\u6b66\u5668\u5347\u7ea7\u6750\u6599\u3002",
            "\u6e38\u620f\u5546\u5e97\u4e2d\u53ef\u83b7\u5f97\u8865\u8840\u836f\u54c1\u3002",
            "\u6e38\u620f\u5546\u5e97\u4e2d\u53ef\u6fc0\u6d3b\u53cc\u500d\u7ecf\u9a8c\u3002"};
    String confirmPrompt = "\u5f00\u59cb\u65b0\u7684\u6e38\u620f\u5c06\u4f1a\u6e05\u7a7a\u4ee5\u524d\u7684\u6e38\u620f\u8bb0\u5f55\u3002\u662f\u5426\u5f00\u59cb\u65b0\u7684\u6e38\u620f\uff1f";
    int confirmIndex = 0;
    static String[] battleOptions = {"\u6b63\u7248\u6fc0\u6d3b", "\u53cc\u500d\u7ecf\u9a8c", "\u8fd4\u56de\u6e38\u620f",
            "\u8fd4\u56de\u4e3b\u83dc\u5355", "\u6e38\u620f\u5e2e\u52a9", "\u9000\u51fa\u6e38\u620f"};
    static boolean gameLost;
    int chapterIndex = 0;
    byte dirtyFlag = 0;
    boolean dialogOpen;
    static boolean shopOpen = false;
    static int pending = 0;
    int dropCount = 0;
    static int[] damageDigits = {0, 0, 0, 0};
    static int damageUnit = 0;
    byte shopCursor = 0;
    byte shopRow = 0;
    static int eventId;
    byte menuState = 0;
    String[] menuLabels = {"", "\u7ee7\u7eed\u6e38\u620f", "\u65b0\u7684\u6e38\u620f", "\u6e38\u620f\u5e2e\u52a9",
            "\u6e38\u620f\u5173\u4e8e", "\u9000\u51fa\u6e38\u620f"};
    boolean visible = true;
    int confirmRow;
    byte[] itemSlots = new byte[10];
    int[] itemCounts2 = new int[10];
    public static int[] toggleOptions = {0, 1};
    public static int[] skillSlots = {5, 6, 11, 12, 17};
    public static int[] equipSlots = {8, 13, 14, 15, 16};
    public static int[] tileIdsAlt = {7, 8, 14, 15, 16};
    public static int[] colorPalette = {0xFF0000, 0xE20000, 0xBF0000, 0xA00000, 0, 0, 0, 0};
    int cursorOffset = 0;
    final short cellSize;
    final short lineHeight;
    String[] infoLines;
    private byte[][] tileData;
    public static byte[] unsetFlags = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
    static int depth;
    static int eventParam;
    int[] rowOffsets;
    String[] textLines;
    int textLineCount;

    static int calcRecovery(boolean doubled) {
        int heal = 0;
        switch (selectedIndex) {
            case 0:
                heal = attackFactors[selectedLevel] * 10 * (doubled ? 2 : 1);
                break;
            case 1:
                heal = (attackFactors[selectedLevel] * 20 + 60) * (doubled ? 2 : 1);
                break;
            case 2:
                heal = (attackFactors[selectedLevel] * 40 + 160) * (doubled ? 2 : 1);
                break;
        }
        return heal + (doubled ? heal / 5 : 0);
    }

    static int calcPrice(boolean doubled) {
        int cost = 0;
        switch (selectedIndex) {
            case 0:
                cost = doubled ? 1500 + 750 * damageFactors[selectedLevel] : damageFactors[selectedLevel] * 100 + 200;
                break;
            case 1:
                cost = doubled ? 6000 + 1500 * damageFactors[selectedLevel] : damageFactors[selectedLevel] * 200 + 800;
                break;
            case 2:
                cost = doubled ? 15000 + 3750 * damageFactors[selectedLevel] : damageFactors[selectedLevel] * 500 + 2000;
        }
        return cost + (doubled ? cost : 0);
    }

    static void addExp(boolean doubled) {
        switch (selectedIndex) {
            case 0:
                experience += (damageFactors[selectedLevel] * 10 + 20) * (doubled ? 10 : 1) * bonusMultiplier;
                break;
            case 1:
                experience += (damageFactors[selectedLevel] * 20 + 80) * (doubled ? 10 : 1) * bonusMultiplier;
                break;
            case 2:
                experience += (damageFactors[selectedLevel] * 50 + 200) * (doubled ? 10 : 1) * bonusMultiplier;
        }
    }

    public static void addRage(int amount) {
        if (mode != 0) {
            return;
        }
        eventTimer2 += amount * 4;
        if (eventTimer2 > bonusCount) {
            eventTimer2 = bonusCount;
        }
    }

    public static void healHp(int amount) {
        cooldown += amount;
        if (cooldown > getMaxHp()) {
            cooldown = getMaxHp();
        }
    }

    public static void tickStatus() {
        if (cooldown2 > 0) {
            cooldown2--;
        }
        if (mode == 2) {
            if (eventTimer2 > 0) {
                eventTimer2 -= 2;
            } else {
                eventTimer2 = 0;
                mode = 0;
            }
        }
    }

    public static void setState(byte value) {
        direction = value;
        mode = value;
    }

    public static void addGold(int amount) {
        coins += amount;
        digitAnimStep = 0;
    }

    public void drawCoins(int x, int y) {
        if (coins < 1) {
            return;
        }
        GraphicsUtil.drawImageClipped(graphics, digitImages[1], x + 20, y - 7, 26, 29, 200, 0);
        if (coins / 10 > 0) {
            GraphicsUtil.drawNumber(graphics, digitImages[0], coins / 10, x, y, 15, 14, 1);
        }
        // the ones digit is drawn large and raised for the first two frames after a change
        switch (digitAnimStep) {
            case 0:
            case 1:
                GraphicsUtil.drawNumber(graphics, digitImages[1], coins % 10, x, y - 4, 20, 19, 0);
                digitAnimStep++;
                break;
            default:
                GraphicsUtil.drawNumber(graphics, digitImages[0], coins % 10, x, y, 15, 14, 0);
        }
    }

    static boolean canLearnSkill(int index) {
        return index < expTable[attackStats[chosenWeaponClass] + chosenWeaponClass * 6];
    }

    public static int getMaxHp() {
        return (itemCounts[0] >= 10 ? getRequiredExp(0) * 120 / 100 : getRequiredExp(0)) + getItemField(itemData, 0, charLevels[0], 0) + getItemField(itemData, 0, charLevels[0], 1) * (getItemField(itemData, 4, charLevels[0], 0) - 1) + getItemField(itemData, 0, charLevels[1], 0) + getItemField(itemData, 0, 20, 0) * craftedCounts[0];
    }

    public int getAttackPower() {
        return ((itemCounts[1] >= 10 ? getRequiredExp(1) * 120 / 100 : getRequiredExp(1)) + getItemField(itemData, 1, charLevels[0], 0) + getItemField(itemData, 1, charLevels[0], 1) * (getItemField(itemData, 4, charLevels[0], 0) - 1) + getItemField(itemData, 1, charLevels[1], 0)) * getDamageMultiplier() * (GameConstants.randomInt(100) <= getCritRate() ? 2 : 1) + getItemField(itemData, 1, 21, 0) * craftedCounts[1];
    }

    public int getDefense() {
        return ((itemCounts[2] >= 10 ? getRequiredExp(2) * 120 / 100 : getRequiredExp(2)) + getItemField(itemData, 2, charLevels[0], 0) + getItemField(itemData, 2, charLevels[0], 1) * (getItemField(itemData, 4, charLevels[0], 0) - 1) + getItemField(itemData, 2, charLevels[1], 0) + getItemField(itemData, 2, 22, 0) * craftedCounts[2]) * getDamageMultiplier();
    }

    public int getCritRate() {
        int rate = (itemCounts[3] >= 10 ? getRequiredExp(3) * 120 / 100 : getRequiredExp(3)) + getItemField(itemData, 3, charLevels[0], 0) + getItemField(itemData, 3, charLevels[0], 1) * (getItemField(itemData, 4, charLevels[0], 0) - 1) + getItemField(itemData, 3, charLevels[1], 0) + getItemField(itemData, 3, 23, 0) * craftedCounts[3];
        return rate > 100 ? 100 : rate;
    }

    public static int getBaseAttackPower() {
        return ((itemCounts[1] >= 10 ? getRequiredExp(1) * 120 / 100 : getRequiredExp(1)) + getItemField(itemData, 1, charLevels[0], 0) + getItemField(itemData, 1, charLevels[0], 1) * (getItemField(itemData, 4, charLevels[0], 0) - 1) + getItemField(itemData, 1, charLevels[1], 0) + getItemField(itemData, 1, 21, 0) * 20) * getDamageMultiplier();
    }

    public static int getDamageMultiplier() {
        if (mode == 2 && eventTimer2 > 0) {
            return 2;
        }
        return 1;
    }

    static int getRequiredExp(int i) {
        switch (i) {
            case 0:
                return 100 + 10 * (getLevel(i) - 1);
            case 1:
                return 3 * (getLevel(i) - 1);
            case 2:
                return 3 * (getLevel(i) - 1) + 5;
            case 3:
                return 2 + getLevel(i) - 1;
            default:
                return 0;
        }
    }

    static int getNextRequiredExp(int i) {
        switch (i) {
            case 0:
                return 100 + 10 * getLevel(i);
            case 1:
                return 3 * getLevel(i);
            case 2:
                return 3 * getLevel(i) + 5;
            case 3:
                return 2 + getLevel(i);
            default:
                return 0;
        }
    }

    static int getUpgradeNeed(int i) {
        return 100 * getLevel(i);
    }

    static void tryUpgrade(int i) {
        if (getLevel(i) < defenseStats[i] && allocated[i] >= getUpgradeNeed(i)) {
            upgradeAttribute(i);
        }
    }

    static void upgradeAttribute(int i) {
        if (attackStats[i] < defenseStats[i]) {
            allocated[i] = 0;
            int before = getNextRequiredExp(i);
            attackStats[i]++;
            int after = getNextRequiredExp(i);
            lastUpgraded = i;
            busy = true;
            GameData2.refresh(false);
            confirmText = new StringBuffer().append("\u5347\u7ea7\u6210\u529f\uff0c").append(attrLabels[i])
                    .append("\u5347\u7ea7\u81f3").append(getLevel(i)).append("\u7ea7\uff0c").append(attrLabels[i])
                    .append("\u589e\u52a0").append(after - before).append("\u70b9\u3002").toString();
            cooldown = getMaxHp();
        }
    }
}
