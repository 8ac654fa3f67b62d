package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The chapter-1 boss on page 4 is first the trial wall (event 17, purchase 13); its defeat clears chapter 1.
 * The finales of chapters 2-4 (pages 8, 20, 24) raise the progress and return to the hub; the last boss on
 * page 26 leads to the ending (event 43), the epilogue and the difficulty select.
 */
public class ChapterClearTest {

    /**
     * This is the unit slot of the chapter-1 boss on page 4.
     */
    private static final int BOSS = 12;

    /** Steps up to the boss: event 17, then the purchase 13 prompt typed out. */
    private static void reachTheWall(Phone phone) {
        // Walking the avatar to x 230 is what triggers event 17.
        StageTest.moveTo(StageTest.unit(phone, 0), 230);
        assertTrue("event 17", phone.waitFor(() -> phone.b("GameCanvas.busy") && phone.i("GameCanvas.eventId") == 17, 3000));
        // FIRE pages the dialogue until the purchase prompt opens, with at most 6 presses.
        for (int i = 0; i < 6 && !phone.b("PurchaseManager.purchasePending"); i++) phone.press(Phone.FIRE);
        assertEquals("open all levels", 13, phone.i("PurchaseManager.selectedItem"));
        // FIRE types the prompt out until purchaseStep leaves 0, after which the soft keys answer
        // it.
        for (int i = 0; i < 40 && phone.i("PurchaseManager.purchaseStep") == 0; i++) phone.press(Phone.FIRE);
    }

    @Test
    public void theTrialWallStopsAnUnpaidPlayer() {
        try (Phone phone = StageTest.onPage(4)) {
            reachTheWall(phone);
            // The right soft key declines the purchase.
            phone.press(Phone.SOFT_RIGHT);
            assertTrue(phone.waitFor(() -> !phone.b("PurchaseManager.purchasePending"), 2000));
            // Holding RIGHT for a second tries to walk past the boss.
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
            // The next purchase send succeeds, so FIRE at the prompt pays.
            phone.call("app2.GameData.succeedNextSend");
            reachTheWall(phone);
            phone.press(Phone.FIRE);
            assertTrue("支付成功", phone.waitFor(() -> !phone.b("PurchaseManager.purchasePending"), 5000));
            Object boss = StageTest.unit(phone, BOSS);
            assertTrue("the boss fights", phone.waitFor(() -> StageTest.num(boss, "state") != 17, 2000));

            // The boss HP is cut to one blow's worth.
            StageTest.put(boss, "target", 20);
            // The avatar stands 24 pixels left of the boss, within reach.
            StageTest.moveTo(StageTest.unit(phone, 0), StageTest.x(boss) - 24);
            boolean stone = false;
            for (int i = 0; i < 60 && phone.i("GameCanvas.pageIndex") == 4; i++) { // the blow, then events 18, 19, 20, 21
                if (StageTest.num(boss, "target") > 0 || phone.b("GameCanvas.busy")) phone.press(Phone.FIRE);
                else phone.waitRepaints(2, 1000); // the boss walks up, bows; the player's victory pose
            }
            assertTrue("the boss is beaten", StageTest.num(boss, "target") <= 0);
            // lastIndex -1 means no reward panel is open. Every panel text is checked before FIRE
            // closes it, up to 12 panels.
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

    /**
     * Fights on the given page until it is left: FIRE pages each dialogue, and strikes the boss at its side while
     * it stands (states 0-2; its HP first cut to one blow's worth), else waits for its moves and the scene.
     */
    private static void fightToTheEnd(Phone phone, Object boss, int page) {
        // HP is cut once per call, so each finale is won in few blows.
        StageTest.put(boss, "target", 20);
        // The loop is capped at 200 rounds and ends as soon as the page changes.
        for (int i = 0; i < 200 && phone.i("GameCanvas.pageIndex") == page; i++) {
            Object player = StageTest.unit(phone, 0);
            if (phone.b("GameCanvas.busy")) phone.press(Phone.FIRE);
            else if (((boolean[]) StageTest.field(boss, "flags"))[3] && StageTest.num(boss, "state") < 3 && !phone.b("GameCanvas.inputLocked")) {
                // The side is chosen by the avatar's flags[0]: 24 pixels right of the boss when
                // set, else 24 pixels left.
                int side = ((boolean[]) StageTest.field(player, "flags"))[0] ? 24 : -24;
                // The avatar is moved only when more than 16 pixels off that spot, so it is not
                // placed again on every press.
                if (Math.abs(StageTest.x(player) - StageTest.x(boss) - side) > 16) StageTest.moveTo(player, StageTest.x(boss) + side);
                phone.press(Phone.FIRE);
            } else phone.waitRepaints(2, 1000);
        }
    }

    /** After a chapter's finale: the reward panel (FIRE), then the hub loads with the story the finale queued. */
    private static void backInTheHub(Phone phone, int progress, int story) {
        // FIRE closes the reward panels, at most 12.
        for (int i = 0; i < 12 && phone.i("GameCanvas.lastIndex") != -1; i++) phone.press(Phone.FIRE);
        assertTrue("back in the hub", phone.waitFor(() -> phone.i("GameCanvas.screenState") == 7 && phone.i("GameCanvas.pageIndex") == 0, 10000));
        // flagBytes[0] of the game object holds the chapter progress.
        assertEquals("chapter progress", progress, ((byte[]) StageTest.field(phone.get("cMIDlet.game"), "flagBytes"))[0]);
        assertEquals(story, phone.i("GameCanvas.eventId"));
    }

    @Test
    public void chapterTwoTheRollerTheCaptainAndTheMasterThenThe木人巷Story() {
        try (Phone phone = StageTest.onPage(8)) {
            phone.set("GameCanvas.bossFlag", true); // chapter 1 is beaten: 扫地僧 stands in the hub
            ((byte[]) phone.get("GameCanvas.eventFlags"))[8] = 0; // as page 21 leaves it when chapter 4 was played first
            Object foe = StageTest.unit(phone, 12);
            StageTest.put(foe, "target", 20);
            StageTest.moveTo(StageTest.unit(phone, 0), StageTest.x(foe) - 24);
            // The first foe is struck until its flags[3] clears, at most 10 presses.
            for (int i = 0; i < 10 && ((boolean[]) StageTest.field(foe, "flags"))[3]; i++) phone.press(Phone.FIRE);
            StageTest.moveTo(StageTest.unit(phone, 0), 120);
            phone.waitRepaints(10, 2000);
            phone.hold(Phone.RIGHT); // up to the trigger: the view locks, event 27, the roller
            assertTrue("event 27", phone.waitFor(() -> phone.b("GameCanvas.busy") && phone.i("GameCanvas.eventId") == 27, 5000));
            phone.release(Phone.RIGHT);
            Object captain = StageTest.unit(phone, 13);
            fightToTheEnd(phone, captain, 8); // the man from the right, events 28-30, the master's 31-33
            assertEquals("the captain walked off", 9, ((byte[]) phone.get("GameCanvas.eventFlags"))[7]);
            backInTheHub(phone, 3, 34);

            // This clears any dialogue still open before walking to 扫地僧.
            for (int i = 0; i < 10 && phone.b("GameCanvas.busy"); i++) phone.press(Phone.FIRE);
            HubNpcTest.talk(phone, 224, 1, 7); // 扫地僧 tells story 56 first
            for (int i = 0; i < 10 && phone.b("GameCanvas.busy"); i++) phone.press(Phone.FIRE);
            assertTrue("木人巷 opens", ((boolean[]) phone.get("GameCanvas.bossDefeated"))[0]);
            SaveContinueTest.keys(phone, Phone.FIRE);
            assertTrue(phone.waitFor(() -> phone.i("GameCanvas.screenState") == 21, 2000));
            assertEquals("the training menu", 5, StageTest.num(phone.get("cMIDlet.game"), "confirmState"));
        }
    }

    @Test
    public void chapterThreeTheCaptainOnPage20() {
        try (Phone phone = StageTest.onPage(20)) {
            assertEquals("event 36 on arrival", 36, phone.i("GameCanvas.eventId"));
            ((byte[]) phone.get("GameCanvas.eventFlags"))[7] = 3; // as page 8 leaves it when chapter 2 was left in the captain fight
            fightToTheEnd(phone, StageTest.unit(phone, 13), 20); // events 37, 38
            backInTheHub(phone, 4, 39);
        }
    }

    @Test
    public void chapterFourTheChargerOnPage24() {
        try (Phone phone = StageTest.onPage(24)) {
            assertEquals("event 61 on arrival", 61, phone.i("GameCanvas.eventId"));
            fightToTheEnd(phone, StageTest.unit(phone, 13), 24); // event 62
            backInTheHub(phone, 5, 63);
        }
    }

    @Test
    public void theLastBossRisesOnceThenItsDefeatRollsTheEpilogueAndOffersTheNextDifficulty() {
        try (Phone phone = StageTest.onPage(26)) {
            assertTrue("event 42 on arrival", phone.waitFor(() -> phone.i("GameCanvas.eventId") == 42, 2000));
            fightToTheEnd(phone, StageTest.unit(phone, 13), 26); // two falls, event 44, then 43
            assertEquals("the ending", -1, phone.i("GameCanvas.pageIndex"));
            // FIRE pages the ending until the screen leaves state 7, at most 40 presses.
            for (int i = 0; i < 40 && phone.i("GameCanvas.screenState") == 7; i++) phone.press(Phone.FIRE);
            assertEquals("epilogue", 16, phone.i("GameCanvas.screenState"));
            assertEquals("chapter progress raised", 5, ((byte[]) StageTest.field(phone.get("cMIDlet.game"), "flagBytes"))[0]);
            assertEquals("困难 opens", 1, phone.i("GameCanvas.battleState"));
            assertTrue(phone.b("GameCanvas.endingSeen"));
            assertEquals("saved in the hub", 0, phone.i("GameCanvas.pageIndex"));
            // The right soft key leaves the epilogue.
            for (int i = 0; i < 20 && phone.i("GameCanvas.screenState") == 16; i++) phone.press(Phone.SOFT_RIGHT);
            assertTrue("difficulty select", phone.waitFor(() -> phone.i("GameCanvas.screenState") == 12, 5000));
            assertFalse(phone.isBlank());
        }
    }
}
