package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static unnamed.SaveContinueTest.keys;

import org.junit.Test;

/** The hub NPCs' screens: prepare (NPC 0), weapon upgrade (扫地僧), crafting (方丈), the 木人巷 training menu. */
public class HubNpcTest {

    /**
     * Only fields declared on the object's own class are found, not inherited ones. Reflection
     * failures are rethrown as IllegalStateException.
     */
    static void setField(Object o, String name, Object value) {
        try {
            java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            f.set(o, value);
        } catch (ReflectiveOperationException e) { throw new IllegalStateException(e); }
    }

    /**
     * Shows an NPC and its talk zone as the hub's loader does when bossFlag / endingSeen is set (SaveContinueTest
     * shows it through a save and 继续游戏); a zone not yet spawned reads the flag itself when it is.
     */
    static void showNpc(Phone phone, int npc, int zone) {
        Object[] units = (Object[]) phone.get("GameWorld.objects");
        // The NPC and its talk zone are both shown. An empty slot is skipped.
        for (int slot : new int[] {npc, zone})
            if (units[slot] != null) ((boolean[]) SaveContinueTest.field(units[slot], "flags"))[3] = true;
    }

    /** Puts the avatar at x (an NPC's talk zone), talks (FIRE) and waits for the NPC's screen. */
    static void talk(Phone phone, int x, int lastKey, int screenState) {
        // xFixed holds x shifted left 8 bits, so x 224 is stored as 57344.
        setField(((Object[]) phone.get("GameWorld.objects"))[0], "xFixed", x << 8);
        // lastKey takes the zone's number once the avatar stands in it.
        assertTrue("in the talk zone", phone.waitFor(() -> phone.i("GameCanvas.lastKey") == lastKey, 2000));
        keys(phone, Phone.FIRE);
        assertTrue("the NPC's screen", phone.waitFor(() -> phone.i("GameCanvas.screenState") == screenState, 2000));
    }

    /** In a list screen: views the selected row, waits for its text, then left soft and 确定 on the confirm box. */
    static void viewAndConfirm(Phone phone) {
        keys(phone, Phone.FIRE);
        // FIRE pages the shown text while busy, at most 10 presses.
        for (int i = 0; i < 10 && phone.b("GameCanvas.busy"); i++) keys(phone, Phone.FIRE);
        // FIRE after the left soft key picks 确定.
        keys(phone, Phone.SOFT_LEFT, Phone.FIRE);
    }

    /** In the purchase prompt: pages the text through (OK), then 否. */
    static void decline(Phone phone) {
        // FIRE types the prompt text through, at most 10 presses, before the right soft key
        // answers 否.
        for (int i = 0; i < 10 && phone.i("PurchaseManager.purchaseStep") == 0; i++) keys(phone, Phone.FIRE);
        keys(phone, Phone.SOFT_RIGHT);
        assertTrue("the prompt closes", phone.waitFor(() -> !phone.b("PurchaseManager.purchasePending"), 2000));
    }

    @Test
    public void prepareChoosesTheWeaponClassAndChapterThenStarts() {
        try (Phone phone = Phone.inHub()) {
            Object game = phone.get("cMIDlet.game");
            ((byte[]) SaveContinueTest.field(game, "flagBytes"))[0] = 3; // chapter 3 reached
            talk(phone, 96, 0, 21);
            keys(phone, Phone.RIGHT, Phone.RIGHT, Phone.FIRE); // 弓
            assertTrue("the bow asks for payment", phone.b("PurchaseManager.purchasePending"));
            assertEquals(14, phone.i("PurchaseManager.selectedItem"));
            decline(phone);

            keys(phone, Phone.LEFT, Phone.FIRE); // 枪, on to the chapter row
            keys(phone, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT); // 第二章, then 第三章 past the hidden one
            assertEquals(3, phone.i("GameCanvas.selectedLevel"));
            keys(phone, Phone.FIRE);
            assertEquals(1, phone.i("GameCanvas.chosenWeaponClass"));
            assertEquals("杨家枪 equipped", 5, ((int[]) phone.get("GameCanvas.charLevels"))[0]);

            keys(phone, Phone.DOWN, Phone.FIRE); // 装备武器: the spear list
            assertEquals(3, phone.i("GameCanvas.confirmState"));
            assertEquals("杨家枪", ((String[]) SaveContinueTest.field(game, "dialogLines"))[0]);
            keys(phone, Phone.SOFT_RIGHT, Phone.UP, Phone.FIRE); // back, 开始游戏
            assertTrue(phone.waitFor(() -> phone.i("GameCanvas.screenState") == 7, 2000));
            assertEquals("the avatar walks out", 9, SaveContinueTest.field(((Object[]) phone.get("GameWorld.objects"))[0], "state"));
        }
    }

    @Test
    public void weaponUpgradeTakesThreeStonesOrFails() {
        try (Phone phone = Phone.inHub()) {
            phone.set("GameCanvas.bossFlag", true); // the chapter-1 boss is beaten
            showNpc(phone, 3, 7); // 扫地僧
            // itemData holds 6 ints per item. Index 4 is read as the level and index 5 modulo 10
            // as ownership.
            int[] items = (int[]) phone.get("GameCanvas.itemData");
            int[] counts = (int[]) phone.get("GameCanvas.itemCounts");
            items[16 * 6 + 5]++; // 长命锁 owned: an accessory has no level and is not listed
            talk(phone, 224, 1, 20);
            // Three rows are listed because the owned accessory is left out.
            assertEquals(3, ((String[]) SaveContinueTest.field(phone.get("cMIDlet.game"), "dialogLines")).length);

            viewAndConfirm(phone); // 龙泉剑, no 五彩石
            assertEquals("升级失败，没有足够的五彩石。", phone.get("GameCanvas.confirmText"));
            assertEquals(1, items[0 * 6 + 4]);
            for (int i = 0; i < 10 && phone.b("GameCanvas.busy"); i++) keys(phone, Phone.FIRE);

            // The upgrade takes three stones, so one is left.
            counts[4] = 4;
            viewAndConfirm(phone);
            assertTrue((String) phone.get("GameCanvas.confirmText"), ((String) phone.get("GameCanvas.confirmText")).startsWith("升级成功！"));
            assertEquals(2, items[0 * 6 + 4]);
            assertEquals(1, counts[4]);
        }
    }

    @Test
    public void craftingConsumesTheMaterialsOrFails() {
        try (Phone phone = Phone.inHub()) {
            phone.set("GameCanvas.endingSeen", true); // the first ending is seen
            showNpc(phone, 4, 8); // 方丈
            talk(phone, 288, 2, 19);
            int[] items = (int[]) phone.get("GameCanvas.itemData");
            int[] counts = (int[]) phone.get("GameCanvas.itemCounts");

            viewAndConfirm(phone); // 龙渊剑 wants 5 攻击符
            assertTrue((String) phone.get("GameCanvas.confirmText"), ((String) phone.get("GameCanvas.confirmText")).startsWith("合成失败，材料不足。"));
            // 龙渊剑 is still not owned after the failed craft.
            assertEquals(0, items[3 * 6 + 5] % 10);
            for (int i = 0; i < 10 && phone.b("GameCanvas.busy"); i++) keys(phone, Phone.FIRE);

            counts[0] = 5; // 体力符
            counts[2] = 6; // 防御符
            // Six DOWN presses reach the 长命锁 row.
            for (int i = 0; i < 6; i++) keys(phone, Phone.DOWN); // 长命锁: 5 体力符 + 5 防御符
            viewAndConfirm(phone);
            assertEquals("长命锁 owned", 1, items[16 * 6 + 5] % 10);
            assertEquals(0, counts[0]);
            // Five of the six 防御符 are used, so one is left.
            assertEquals(1, counts[2]);
        }
    }

    @Test
    public void trainingMenuLeadsInto木人巷WhoseMasterBeatenGivesTheReward() {
        try (Phone phone = Phone.inHub()) {
            phone.set("GameCanvas.bossFlag", true);
            ((boolean[]) phone.get("GameCanvas.bossDefeated"))[0] = true; // story 56 opened 木人巷
            showNpc(phone, 3, 7);
            talk(phone, 224, 1, 21);
            assertEquals("the training menu", 5, phone.i("GameCanvas.confirmState"));
            keys(phone, Phone.DOWN, Phone.FIRE); // 进入木人巷
            assertEquals(2, phone.i("GameCanvas.selectedLevel"));
            keys(phone, Phone.FIRE, Phone.FIRE, Phone.FIRE); // class row, chapter row, 开始游戏
            assertEquals("the avatar walks out", 9, SaveContinueTest.field(((Object[]) phone.get("GameWorld.objects"))[0], "state"));
            // 370 << 8 is 94720.
            setField(((Object[]) phone.get("GameWorld.objects"))[0], "xFixed", 370 << 8); // near the right edge
            assertTrue("page 9 loads", phone.waitFor(() -> phone.i("GameCanvas.pageIndex") == 9 && phone.i("GameCanvas.screenState") == 7, 15000));
            assertFalse(phone.b("GameCanvas.busy2"));

            for (int i = 0; i < 10 && phone.b("GameCanvas.busy"); i++) keys(phone, Phone.FIRE); // event 50
            Object master = StageTest.unit(phone, 12);
            assertEquals("the 木人巷 master", 27, StageTest.num(master, "kind"));
            StageTest.put(master, "target", 1);
            StageTest.moveTo(StageTest.unit(phone, 0), StageTest.x(master) - 24);
            for (int i = 0; i < 10 && StageTest.num(master, "state") != 7; i++) keys(phone, Phone.FIRE); // the last blow
            for (int i = 0; i < 40 && StageTest.num(master, "state") == 7; i++) keys(phone, Phone.DOWN); // 7: DOWN at its prompt
            keys(phone, Phone.LEFT); // 8: away from it
            for (int i = 0; i < 40 && StageTest.num(master, "state") != 12; i++) keys(phone, Phone.DOWN); // 10: DOWN once it has rushed up
            for (int i = 0; i < 40 && StageTest.num(master, "state") != 20; i++) phone.press(Phone.FIRE); // 13, 15: FIRE, mashed
            assertEquals("the master is beaten", 20, StageTest.num(master, "state"));

            int experience = phone.i("GameCanvas.experience");
            StageTest.put(master, "counter", 199); // skips the pause before the fade
            assertTrue("the reward", phone.waitFor(() -> phone.i("GameCanvas.lastIndex") != -1, 5000));
            // The expected gain is (6 * 10 + 20) * 10 = 800 experience.
            assertEquals("experience x10", experience + (6 * 10 + 20) * 10, phone.i("GameCanvas.experience"));
            assertEquals("天之镜 (easy) owned", 1, ((int[]) phone.get("GameCanvas.itemData"))[17 * 6 + 5] % 10);
            for (int i = 0; i < 10 && phone.i("GameCanvas.lastIndex") != -1; i++) keys(phone, Phone.FIRE);
            assertEquals("then a 五彩石", 1, ((int[]) phone.get("GameCanvas.itemCounts"))[4]);
            assertTrue("back to the hub: its page loads", phone.waitFor(() -> phone.i("GameCanvas.pageIndex") == 0 && phone.i("GameCanvas.screenState") == 2, 3000));
        }
    }
}
