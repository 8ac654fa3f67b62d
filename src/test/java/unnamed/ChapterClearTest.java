package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The chapter-1 boss on page 4 is first the trial wall (event 17, purchase 13); its defeat clears chapter 1.
 * The ending (event 43) leads to the epilogue and the difficulty select.
 */
public class ChapterClearTest {

    private static final int BOSS = 12;

    /** Steps up to the boss: event 17, then the purchase 13 prompt typed out. */
    private static void reachTheWall(Phone phone) {
        StageTest.moveTo(StageTest.unit(phone, 0), 230);
        assertTrue("event 17", phone.waitFor(() -> phone.b("GameCanvas.busy") && phone.i("GameCanvas.eventId") == 17, 3000));
        for (int i = 0; i < 6 && !phone.b("PurchaseManager.purchasePending"); i++) phone.press(Phone.FIRE);
        assertEquals("open all levels", 13, phone.i("PurchaseManager.selectedItem"));
        for (int i = 0; i < 40 && phone.i("PurchaseManager.purchaseStep") == 0; i++) phone.press(Phone.FIRE);
    }

    @Test
    public void theTrialWallStopsAnUnpaidPlayer() {
        try (Phone phone = StageTest.onPage(4)) {
            reachTheWall(phone);
            phone.press(Phone.SOFT_RIGHT);
            assertTrue(phone.waitFor(() -> !phone.b("PurchaseManager.purchasePending"), 2000));
            phone.hold(Phone.RIGHT);
            Phone.sleep(1000);
            phone.release(Phone.RIGHT);
            Object boss = StageTest.unit(phone, BOSS);
            assertEquals("the boss still bars the way", 17, StageTest.num(boss, "state"));
            assertTrue("the player stays before it", StageTest.x(StageTest.unit(phone, 0)) < StageTest.x(boss));
            assertEquals(4, phone.i("GameCanvas.pageIndex"));
        }
    }

    @Test
    public void paidTheBossFightsAndItsDefeatClearsChapterOne() {
        try (Phone phone = StageTest.onPage(4)) {
            phone.call("app2.GameData.succeedNextSend");
            reachTheWall(phone);
            phone.press(Phone.FIRE);
            assertTrue("支付成功", phone.waitFor(() -> !phone.b("PurchaseManager.purchasePending"), 5000));
            Object boss = StageTest.unit(phone, BOSS);
            assertTrue("the boss fights", phone.waitFor(() -> StageTest.num(boss, "state") != 17, 2000));

            StageTest.put(boss, "target", 20);
            StageTest.moveTo(StageTest.unit(phone, 0), StageTest.x(boss) - 24);
            boolean stone = false;
            for (int i = 0; i < 60 && phone.i("GameCanvas.pageIndex") == 4; i++) { // the blow, then events 18, 19, 20, 21
                if (StageTest.num(boss, "target") > 0 || phone.b("GameCanvas.busy")) phone.press(Phone.FIRE);
                else phone.waitRepaints(2, 1000); // the boss walks up, bows; the player's victory pose
            }
            assertTrue("the boss is beaten", StageTest.num(boss, "target") <= 0);
            for (int i = 0; i < 12 && phone.i("GameCanvas.lastIndex") != -1; i++) {
                stone |= String.valueOf(phone.get("GameCanvas.lastText")).contains("\u4e94\u5f69\u77f3");
                phone.press(Phone.FIRE);
            }
            assertTrue("the reward panel names the 五彩石", stone);
            assertEquals(2 + 1, ((int[]) phone.get("GameCanvas.itemCounts"))[4]); // 2 with the purchase, 1 the reward
            assertTrue("扫地僧 joins the hub", phone.b("GameCanvas.bossFlag"));
            assertTrue("back in the hub", phone.waitFor(() -> phone.i("GameCanvas.screenState") == 7 && phone.i("GameCanvas.pageIndex") == 0, 10000));
            assertEquals("with the hub's next dialogue", 26, phone.i("GameCanvas.eventId"));
        }
    }

    @Test
    public void theEndingRollsTheEpilogueThenOffersTheNextDifficulty() {
        try (Phone phone = StageTest.onPage(26)) {
            // raised as GameCanvas.setEvent does: the last boss is not in the level data
            phone.set("GameCanvas.depth", 0);
            phone.set("GameCanvas.eventId", 43);
            phone.set("GameCanvas.busy", true);
            for (int i = 0; i < 40 && phone.i("GameCanvas.screenState") == 7; i++) phone.press(Phone.FIRE);
            assertEquals("epilogue", 16, phone.i("GameCanvas.screenState"));
            assertEquals("chapter progress raised", 5, ((byte[]) StageTest.field(phone.get("cMIDlet.game"), "flagBytes"))[0]);
            assertEquals("困难 opens", 1, phone.i("GameCanvas.battleState"));
            assertTrue(phone.b("GameCanvas.endingSeen"));
            assertEquals("saved in the hub", 0, phone.i("GameCanvas.pageIndex"));
            for (int i = 0; i < 20 && phone.i("GameCanvas.screenState") == 16; i++) phone.press(Phone.SOFT_RIGHT);
            assertTrue("difficulty select", phone.waitFor(() -> phone.i("GameCanvas.screenState") == 12, 5000));
            assertFalse(phone.isBlank());
        }
    }
}
