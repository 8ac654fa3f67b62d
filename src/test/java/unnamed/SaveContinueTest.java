package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** 返回主菜单 from the hub saves; 继续游戏 restores it; 新的游戏 over a save asks, then starts afresh. */
public class SaveContinueTest {

    /** Taps each key (well under the four frames that make a key held), then waits two frames for the game to take it. */
    static void keys(Phone phone, int... keys) {
        phone.pressMillis = 60;
        for (int k : keys) {
            phone.press(k);
            phone.waitRepaints(2, 2000);
        }
    }

    /** In the hub: pause menu, 返回主菜单 (which saves there). */
    static void saveToTitle(Phone phone) {
        keys(phone, Phone.SOFT_LEFT);
        assertTrue(phone.waitFor(() -> phone.i("GameCanvas.screenState") == 9, 2000));
        phone.pauseMenu(2);
        assertTrue("返回主菜单", phone.waitFor(() -> phone.i("GameCanvas.screenState") == 5, 3000));
    }

    /** An instance field of a game object (game classes live in MicroEmulator's class loader). */
    static Object field(Object o, String name) {
        try {
            java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) { throw new IllegalStateException(e); }
    }

    @Test
    public void saveThenContinueRestoresStatsItemsProgressAndPaidFlags() {
        try (Phone phone = Phone.inHub()) {
            phone.set("GameCanvas.experience", 345);
            ((int[]) phone.get("GameCanvas.attackStats"))[1] = 3;
            ((int[]) phone.get("GameCanvas.itemCounts"))[4] = 7;
            phone.set("GameCanvas.bossFlag", true);
            phone.set("GameCanvas.battleState", 1);
            phone.set("GameCanvas.busyFlag", true);
            saveToTitle(phone);
            phone.set("GameCanvas.busyFlag", false); // only the record can bring it back now

            keys(phone, Phone.FIRE); // 继续游戏
            assertTrue("difficulty select", phone.waitFor(() -> phone.i("GameCanvas.screenState") == 12, 2000));
            assertEquals(345, phone.i("GameCanvas.experience"));
            assertEquals(3, ((int[]) phone.get("GameCanvas.attackStats"))[1]);
            assertEquals(7, ((int[]) phone.get("GameCanvas.itemCounts"))[4]);
            assertTrue(phone.b("GameCanvas.bossFlag"));
            assertEquals(1, phone.i("GameCanvas.battleState"));
            assertTrue("paid flag", phone.b("GameCanvas.busyFlag"));

            keys(phone, Phone.FIRE); // 普通
            assertTrue("hub", phone.waitFor(() -> phone.i("GameCanvas.screenState") == 7 && phone.i("GameCanvas.pageIndex") == 0, 5000));
            Object monk = ((Object[]) phone.get("GameWorld.objects"))[3];
            assertTrue("扫地僧 stands in the hub", ((boolean[]) field(monk, "flags"))[3]);
        }
    }

    @Test
    public void newGameOverASaveAsksThenErasesIt() {
        try (Phone phone = Phone.inHub()) {
            phone.set("GameCanvas.experience", 500);
            phone.set("GameCanvas.bossFlag", true);
            saveToTitle(phone);

            keys(phone, Phone.DOWN, Phone.FIRE); // 新的游戏
            assertTrue("asks first", phone.waitFor(() -> phone.i("GameCanvas.screenState") == 18, 2000));
            phone.waitFor(() -> phone.b("app2.GameData2.done"), 5000);
            keys(phone, Phone.SOFT_LEFT, Phone.FIRE); // 是, then 确定 on "开始新游戏？"
            assertTrue("fresh hub", phone.waitFor(() -> phone.i("GameCanvas.screenState") == 7 && phone.i("GameCanvas.pageIndex") == 0, 5000));
            assertEquals(0, phone.i("GameCanvas.experience"));
            assertFalse(phone.b("GameCanvas.bossFlag"));
        }
    }

    @Test
    public void difficultySelectListsTheEarnedDifficultiesAndHardAsksForPayment() {
        try (Phone phone = Phone.inHub()) {
            phone.set("GameCanvas.battleState", 1); // 普通 cleared
            saveToTitle(phone);
            keys(phone, Phone.FIRE); // 继续游戏
            assertTrue(phone.waitFor(() -> phone.i("GameCanvas.screenState") == 12, 2000));
            keys(phone, Phone.DOWN);
            assertEquals(1, phone.i("GameCanvas.selectedIndex"));
            keys(phone, Phone.DOWN);
            assertEquals("two entries: 普通, 困难", 0, phone.i("GameCanvas.selectedIndex"));
            keys(phone, Phone.UP, Phone.FIRE); // 困难, not paid
            assertTrue("the purchase prompt opens", phone.b("PurchaseManager.purchasePending"));
            assertEquals(8, phone.i("PurchaseManager.selectedItem"));
            assertEquals(12, phone.i("GameCanvas.screenState"));
        }
    }
}
