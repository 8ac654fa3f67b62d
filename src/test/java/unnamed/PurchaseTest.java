package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import org.junit.Test;

/**
 * SMS offers through PurchaseManager: the billing stand-in answers unpaid, so 是 ends in 支付失败 and
 * nothing is granted; only the test's own GameData.succeedNextSend() makes a purchase go through.
 */
public class PurchaseTest {
    private static final int PAID = 0x5f5e0ff; // "no cap" (99999999)

    @Test
    public void refusedOfferGrantsAndSavesNothing() throws Exception {
        try (Phone phone = Phone.inHub()) {
            int stones = items(phone)[4];
            phone.press(Phone.SOFT_LEFT);
            assertTrue(phone.waitFor(() -> phone.i("GameCanvas.screenState") == 9, 2000));
            phone.pauseMenu(6); // 正版激活
            assertTrue(phone.waitFor(() -> phone.b("PurchaseManager.purchasePending"), 2000));
            assertEquals(11, phone.i("PurchaseManager.selectedItem"));

            toYesNo(phone);
            phone.hold(Phone.SOFT_LEFT); // 是, with no credit
            assertTrue("支付失败", phone.waitFor(() -> phone.i("PurchaseManager.purchaseStep") == 4, 3000));
            phone.release(Phone.SOFT_LEFT);
            toYesNo(phone); // the prompt again
            phone.press(Phone.SOFT_RIGHT); // 否
            assertTrue(phone.waitFor(() -> !phone.b("PurchaseManager.purchasePending"), 3000));

            assertEquals("back in the pause menu", 9, phone.i("GameCanvas.screenState"));
            assertFalse(phone.b("GameCanvas.bonusUnlocked") || phone.b("GameCanvas.busyFlag")
                    || phone.b("GameCanvas.guardFlag") || phone.b("GameCanvas.comboFlag"));
            assertArrayEquals(new int[] {5, 5, 5, 5}, (int[]) phone.get("GameCanvas.defenseStats"));
            assertArrayEquals(new byte[] {0, -1, -1}, (byte[]) gameField(phone, "flagBytes"));
            assertEquals(stones, items(phone)[4]);
            assertEquals(1, flags(phone)[11]);
            assertFalse(((Boolean) phone.call("app2.GameData.isReady")));
            assertNull("nothing saved in buylike K506", record(phone, "buylike K506"));
        }
    }

    @Test
    public void paidOfferGrantsItsGoodsSavesBothStoresAndIsNotSoldTwice() throws Exception {
        try (Phone phone = Phone.inHub()) {
            int stones = items(phone)[4];
            phone.press(Phone.SOFT_LEFT);
            assertTrue(phone.waitFor(() -> phone.i("GameCanvas.screenState") == 9, 2000));
            phone.pauseMenu(6); // 正版激活
            buy(phone);

            assertGoods(phone, stones + 2);
            // forget the goods in memory, then read both record stores back with the game's own loaders
            phone.set("GameCanvas.bonusUnlocked", false);
            phone.set("GameCanvas.busyFlag", false);
            phone.set("GameCanvas.guardFlag", false);
            phone.set("GameCanvas.comboFlag", false);
            phone.set("GameCanvas.defenseStats", new int[] {5, 5, 5, 5});
            ((byte[]) gameField(phone, "flagBytes"))[0] = 0;
            items(phone)[4] = stones;
            flags(phone)[11] = 1;
            flags(phone)[19] = 1;
            Object game = phone.get("cMIDlet.game");
            assertTrue(((Boolean) game.getClass().getMethod("loadRecord").invoke(game)));
            phone.get("GameCanvas.helper").getClass().getConstructor().newInstance(); // loadState
            assertGoods(phone, stones + 2);

            // bought once: 此功能已经开启 shows and closes by itself, no 是/否, nothing granted again
            phone.set("PurchaseManager.selectedItem", 0);
            phone.pauseMenu(6);
            assertTrue(phone.waitFor(() -> phone.i("PurchaseManager.selectedItem") == 11
                    && !phone.b("PurchaseManager.purchasePending"), 5000));
            assertEquals(stones + 2, items(phone)[4]);
        }
    }

    @Test
    public void attributeCapOfferRaisesTheCapFrom5To15ThenOffersNoCap() {
        try (Phone phone = Phone.inHub()) {
            phone.press(Phone.SOFT_RIGHT); // 秘籍
            assertTrue(phone.waitFor(() -> phone.i("GameCanvas.screenState") == 17, 2000));
            phone.press(Phone.FIRE); // 属性升级
            assertTrue(phone.waitFor(() -> (Integer) gameField(phone, "menuPage") == 1 && phone.i("GameCanvas.inputLockTicks") == 0, 2000));
            int[] levels = (int[]) phone.get("GameCanvas.attackStats");
            int potions = phone.i("GameCanvas.bonusCharges");
            levels[0] = 5;
            phone.set("GameCanvas.experience", 1000);

            phone.press(Phone.RIGHT); // +1 point at level 5 of 5: the cap offer
            assertTrue(phone.waitFor(() -> phone.b("PurchaseManager.purchasePending"), 2000));
            assertEquals(0, phone.i("PurchaseManager.selectedItem"));
            buy(phone);
            assertEquals(15, ((int[]) phone.get("GameCanvas.defenseStats"))[0]);
            assertEquals(potions + 3, phone.i("GameCanvas.bonusCharges"));

            phone.press(Phone.RIGHT);
            assertTrue("below the new cap points go in", ((int[]) phone.get("GameCanvas.allocated"))[0] > 0);
            assertFalse(phone.b("PurchaseManager.purchasePending"));

            levels[0] = 15;
            phone.press(Phone.RIGHT); // at 15: the offer to lift the cap
            assertTrue(phone.waitFor(() -> phone.b("PurchaseManager.purchasePending"), 2000));
            assertEquals(4, phone.i("PurchaseManager.selectedItem"));
            toYesNo(phone);
            phone.press(Phone.SOFT_RIGHT);
            assertTrue(phone.waitFor(() -> !phone.b("PurchaseManager.purchasePending"), 3000));
            assertEquals(15, ((int[]) phone.get("GameCanvas.defenseStats"))[0]);
        }
    }

    @Test
    public void reviveOfferAtHp0RevivesInPlaceOrEndsTheGame() {
        try (Phone phone = Phone.inHub()) {
            // walk out of the hub to page 1, as GameWorld does at the hub's right edge
            phone.set("GameCanvas.pageIndex", 1);
            phone.set("app2.TileMap.frozen", true);
            phone.set("GameCanvas.screenState", 2);
            assertTrue(phone.waitFor(() -> phone.i("GameCanvas.screenState") == 7, 10000));
            int potions = phone.i("GameCanvas.bonusCharges");
            int levels = sum((int[]) phone.get("GameCanvas.attackStats"));
            int maxHp = ((Number) call(phone, "getMaxHp")).intValue();

            die(phone);
            buy(phone);
            assertEquals("full HP", maxHp, phone.i("GameCanvas.cooldown"));
            assertEquals("full rage", phone.i("GameCanvas.maxRage"), phone.i("GameCanvas.eventTimer2"));
            assertEquals(potions + 3, phone.i("GameCanvas.bonusCharges"));
            assertEquals("one attribute level", levels + 1, sum((int[]) phone.get("GameCanvas.attackStats")));
            assertEquals(7, phone.i("GameCanvas.screenState"));
            assertTrue("playing on", phone.waitFor(() -> unitState(phone) < 9, 3000));

            die(phone);
            toYesNo(phone);
            phone.press(Phone.SOFT_RIGHT); // 否
            assertTrue("游戏失败", phone.waitFor(() -> phone.i("GameCanvas.screenState") == 9, 3000));
            assertTrue(phone.b("GameCanvas.gameLost"));
            assertEquals(0, phone.i("GameCanvas.cooldown"));
        }
    }

    @Test
    public void openAllLevelsOfferAtTheTrialWall() {
        try (Phone phone = Phone.inHub()) {
            int stones = items(phone)[4];
            // the kind-13 unit of the trial wall calls setEvent(17) every frame while it holds the player
            wall(phone);
            toYesNo(phone);
            phone.press(Phone.SOFT_RIGHT); // 否
            assertTrue(phone.waitFor(() -> !phone.b("PurchaseManager.purchasePending"), 3000));
            for (int i = 0; i < 5; i++) {
                call(phone, "setEvent", 17);
                phone.waitRepaints(1, 1000);
            }
            assertFalse("no dialogue again", phone.b("GameCanvas.busy"));
            assertFalse("no prompt again", phone.b("PurchaseManager.purchasePending"));
            assertFalse("the wall holds", (Boolean) phone.call("app2.GameData.isReady"));
            assertArrayEquals(new byte[] {0, -1, -1}, (byte[]) gameField(phone, "flagBytes"));

            phone.set("GameCanvas.eventId", -1); // re-armed, as at each page load
            wall(phone);
            buy(phone);
            assertTrue("the wall lets the player pass", (Boolean) phone.call("app2.GameData.isReady"));
            assertArrayEquals("every started difficulty: all chapters", new byte[] {5, -1, -1}, (byte[]) gameField(phone, "flagBytes"));
            assertEquals(stones + 2, items(phone)[4]);
            assertEquals(0, flags(phone)[13]);
        }
    }

    private static void assertGoods(Phone phone, int stones) {
        assertTrue(phone.b("GameCanvas.bonusUnlocked") && phone.b("GameCanvas.busyFlag")
                && phone.b("GameCanvas.guardFlag") && phone.b("GameCanvas.comboFlag"));
        assertArrayEquals(new int[] {PAID, PAID, PAID, PAID}, (int[]) phone.get("GameCanvas.defenseStats"));
        assertArrayEquals(new byte[] {5, -1, -1}, (byte[]) gameField(phone, "flagBytes"));
        assertEquals(stones, items(phone)[4]);
        assertEquals(0, flags(phone)[11]);
        assertEquals(0, flags(phone)[19]);
    }

    /** Dialogue 17, paged through with OK, ends in offer 13. */
    private static void wall(Phone phone) {
        call(phone, "setEvent", 17);
        for (int i = 0; i < 20 && phone.b("GameCanvas.busy"); i++) phone.press(Phone.FIRE);
        assertTrue(phone.waitFor(() -> phone.b("PurchaseManager.purchasePending"), 2000));
        assertEquals(13, phone.i("PurchaseManager.selectedItem"));
    }

    /** HP 0, then a jump: the landing finds the player dead and offers the revive (10). */
    private static void die(Phone phone) {
        phone.set("GameCanvas.cooldown", 0);
        phone.press(Phone.UP);
        for (int i = 0; i < 20 && phone.b("GameCanvas.busy"); i++) phone.press(Phone.FIRE); // first-jump hint
        assertTrue(phone.waitFor(() -> phone.b("PurchaseManager.purchasePending"), 5000));
        assertEquals(10, phone.i("PurchaseManager.selectedItem"));
    }

    /** The test's own success, then 是 through the open prompt: 支付成功, granted and saved. */
    private static void buy(Phone phone) {
        assertTrue(phone.waitFor(() -> phone.b("PurchaseManager.purchasePending"), 2000));
        phone.call("app2.GameData.succeedNextSend");
        toYesNo(phone);
        phone.press(Phone.SOFT_LEFT);
        assertTrue(phone.waitFor(() -> !phone.b("PurchaseManager.purchasePending"), 5000));
    }

    /** Skips the typing and pages the prompt with OK until 是/否 are offered. */
    private static void toYesNo(Phone phone) {
        for (int i = 0; i < 40; i++) {
            phone.waitRepaints(2, 1000);
            if (phone.i("PurchaseManager.purchaseStep") == 1) return;
            phone.press(Phone.FIRE);
        }
        throw new AssertionError("the prompt never offers 是/否");
    }

    private static int[] items(Phone phone) { return (int[]) phone.get("GameCanvas.itemCounts"); }

    private static int[] flags(Phone phone) { return (int[]) phone.get("PurchaseManager.itemFlags"); }

    private static int sum(int[] a) {
        int s = 0;
        for (int v : a) s += v;
        return s;
    }

    private static int unitState(Phone phone) {
        try {
            Object player = ((Object[]) phone.get("GameWorld.objects"))[0];
            Field f = player.getClass().getDeclaredField("state");
            f.setAccessible(true);
            return ((Number) f.get(player)).intValue();
        } catch (ReflectiveOperationException e) { throw new IllegalStateException(e); }
    }

    /** An instance field of the canvas (cMIDlet.game). */
    private static Object gameField(Phone phone, String name) {
        try {
            Object game = phone.get("cMIDlet.game");
            Field f = game.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(game);
        } catch (ReflectiveOperationException e) { throw new IllegalStateException(e); }
    }

    /** A static method of GameCanvas with no or one int argument. */
    private static Object call(Phone phone, String name, int... arg) {
        try {
            Class<?> canvas = phone.get("cMIDlet.game").getClass();
            Method m = arg.length == 0 ? canvas.getDeclaredMethod(name) : canvas.getDeclaredMethod(name, int.class);
            m.setAccessible(true);
            return arg.length == 0 ? m.invoke(null) : m.invoke(null, arg[0]);
        } catch (ReflectiveOperationException e) { throw new IllegalStateException(e); }
    }

    /** Record 1 of a record store of the game, or null when the store holds none. */
    private static byte[] record(Phone phone, String store) throws Exception {
        Class<?> rs = Class.forName("javax.microedition.rms.RecordStore", true, phone.get("cMIDlet.game").getClass().getClassLoader());
        Object s = rs.getMethod("openRecordStore", String.class, boolean.class).invoke(null, store, true);
        try {
            int n = (Integer) rs.getMethod("getNumRecords").invoke(s);
            return n == 0 ? null : (byte[]) rs.getMethod("getRecord", int.class).invoke(s, 1);
        } finally {
            rs.getMethod("closeRecordStore").invoke(s);
        }
    }
}
