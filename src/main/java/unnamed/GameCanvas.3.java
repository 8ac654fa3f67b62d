package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable {
    private static PurchaseManager helper = new PurchaseManager();
    public static Image bannerImage;
    public static Image hudImage;
    public static Image extraImage;

    static boolean endingSeen = false;
    public static int cameraY;
    static boolean canRecover = false;
    static int cooldown;
    static int eventTimer2;

    int mapY;

    int[] itemCounts2 = new int[10];
    static int[] attackStats = {1, 1, 1, 1};
    static int[] defenseStats = {5, 5, 5, 5};
    static int[] allocated = {0, 0, 0, 0};

    static String lastText = "";
    static String confirmText = "";

    public static int depth;

    static String[] statNames = {
        "生命最大值", "攻击", "防御", "暴击"
    };
    static String[] gemNames = {
        "体力符", "攻击符", "防御符", "会心符", "五彩石"
    };
    static int[] itemCounts = {0, 0, 0, 0, 0};

    // Item data flat array: six ints per item, index = itemID * 6 + field
    // Fields 0-3: stat values packed as increment * 1000 + base value
    // Field 4: item level
    // Field 5: decimal digits read separately by getItemField (ones digit: ownership count)
    static int[] itemData;
    static int charge;
    static int bonusCharges;

    int dropCount = 0;

    private byte[][] tileData;

    static int getLevel(int index) {
        return attackStats[index];
    }

    static boolean tryLevelUp(int index) {
        if (attackStats[index] < defenseStats[index]) return false;
        if (defenseStats[index] == 5) {
            helper.startPurchase(index);
        } else if (defenseStats[index] == 15) {
            helper.startPurchase(4 + index);
        }
        return true;
    }

    static int getAllocated(int index) {
        return allocated[index];
    }

    static int freePoints;

    static void allocatePoints(int index, int amount) {
        allocated[index] += amount;
        freePoints -= amount;
        tryUpgrade(index);
    }

    static void releasePoints(int index, int amount) {
        allocated[index] -= amount;
        freePoints += amount;
    }

    static boolean damageShield(int amount) {
        eventTimer2 -= amount;
        if (eventTimer2 <= 0) {
            eventTimer2 = 0;
        }
        return eventTimer2 > 0;
    }

    public static void recordUse(int itemId) {
        itemCounts[itemId]++;
        showReward(gemNames[itemId] + "。\n" + itemDescriptions[itemId]);
    }

    public static void addBonusCharge() {
        bonusCharges++;
    }

    public static void useBonusCharge() {
        if (bonusCharges > 0 && cooldown > 0 && cooldown < getMaxHp()) {
            bonusCharges--;
            healHp(getMaxHp() / 5);
        }
    }

    public static String describeItem(int itemId) {
        if (itemId < 0) return null;
        if (itemId == 19) return weaponNames[itemId] + " 无限使用超必杀";
        if (itemId == 20) return weaponNames[itemId] + " 生命最大值永久+30";
        if (itemId == 21) return weaponNames[itemId] + " 攻击力永久+10";
        if (itemId == 22) return weaponNames[itemId] + " 防御力永久+10";
        if (itemId == 23) return weaponNames[itemId] + " 爆击率永久+3%";
        if (itemId == 24) return weaponNames[itemId] + " 恢复生命值20%";
        String result = "";
        int targetUpgrade;
        String[] statLabels = new String[4];
        int[] statValues = new int[4];
        String base = weaponNames[itemId];
        targetUpgrade = getItemField(itemData, 4, itemId, 0);
        base += targetUpgrade >= 0 ? (" 等级" + targetUpgrade) : "";
        // Stat bonus: base value plus the per-level increment times (level - 1);
        // only non-zero stats are listed
        for (int s = 0; s < 4; s++) {
            statValues[s] = getItemField(itemData, s, itemId, 0)
                + getItemField(itemData, s, itemId, 1) * (getItemField(itemData, 4, itemId, 1) - 1);
            if (statValues[s] > 0) {
                statLabels[s] = " " + statNames[s] + "+" + statValues[s];
                base += statLabels[s];
            }
        }
        // Item 15 gets a note that it can be equipped from the character screen
        if (itemId == 15) {
            base += "。\n可以在人物属性界面装备";
        }
        result += base;
        result += "。";
        return result;
    }

    public String getText(int idx) {
        return achievementTexts[idx];
    }

    /**
     * Gets the value of a specific field for a given item.
     * Fields 0-3: which == 0 gives the value modulo 1000, otherwise the value divided by 1000
     * Field 4: level
     * Field 5: which selects a group of decimal digits
     */
    public static int getItemField(int arr[], int field, int itemIndex, int which) {
        if (itemIndex < 0) return 0;
        if (field < 4) {
            int pack = which == 0 ? arr[itemIndex * 6 + field] % 1000 : arr[itemIndex * 6 + field] / 1000;
            return pack;
        }
        if (field == 4) return arr[itemIndex * 6 + 4];
        switch (which) {
            case 0: return arr[itemIndex * 6 + 5] % 10;  // ones digit: count
            case 1: return arr[itemIndex * 6 + 5] / 10 % 10; // tens digit
            case 2: return arr[itemIndex * 6 + 5] / 100 % 10; // hundreds digit
            case 3: return arr[itemIndex * 6 + 5] / 1000 % 100; // thousands and ten-thousands digits
            case 4: return arr[itemIndex * 6 + 5] / 100000 % 100; // hundred-thousands and millions digits
        }
        return 0;
    }

    /**
     * Returns true if the player owns at least 1 of the given item.
     */
    public static boolean isOwned(int id) {
        if (id < 0) return false;
        if (itemData[id * 6 + 5] % 10 >= 1) return true;
        return false;
    }

    /**
     * Acquires an item: item 24 adds 10 bonus charges, any other item increments its field 5,
     * then the item's description is shown.
     */
    public static void acquireItem(int id) {
        if (id < 0) return;
        if (id == 24) {
            bonusCharges += 10;
        } else {
            itemData[id * 6 + 5]++;
        }
        showReward(weaponNames[id] + "。\n" + describeItem(id));
    }

    /**
     * Returns max slots for an item; always 3.
     */
    public int getMaxSlots(int id) {
        return 3;
    }

    /**
     * Raises the item's level by one.
     */
    public void upgradeItem(int id) {
        if (id < 0) return;
        itemData[id * 6 + 4]++;
    }
}
