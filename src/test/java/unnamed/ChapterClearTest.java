package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The chapter-end events raise the chapter progress, grant their rewards and lead back to the hub or the ending. */
public class ChapterClearTest {

    /** Raises a story event as GameCanvas.setEvent does (the bosses that raise these are not in the level data). */
    private static void raise(Phone phone, int event) {
        phone.set("GameCanvas.depth", 0);
        phone.set("GameCanvas.eventId", event);
        phone.set("GameCanvas.busy", true);
    }

    @Test
    public void chapterOneClearGrantsItsRewardsAndReturnsToTheHub() {
        try (Phone phone = StageTest.onPage(4)) {
            Object game = phone.get("cMIDlet.game");
            raise(phone, 21);
            boolean stone = false;
            for (int i = 0; i < 12 && phone.i("GameCanvas.pageIndex") != 0; i++) {
                phone.press(Phone.FIRE);
                stone |= String.valueOf(phone.get("GameCanvas.lastText")).contains("\u4e94\u5f69\u77f3");
            }
            assertTrue("the reward panel names the 五彩石", stone);
            assertEquals(1, ((int[]) phone.get("GameCanvas.itemCounts"))[4]);
            assertEquals("chapter 2 open", 1, ((byte[]) StageTest.field(game, "flagBytes"))[0]);
            assertTrue("扫地僧 joins the hub", phone.b("GameCanvas.bossFlag"));
            for (int i = 0; i < 12 && phone.i("GameCanvas.lastIndex") != -1; i++) phone.press(Phone.FIRE);
            assertTrue("back in the hub", phone.waitFor(() -> phone.i("GameCanvas.screenState") == 7 && phone.i("GameCanvas.pageIndex") == 0, 10000));
            assertEquals("with the hub's next dialogue", 26, phone.i("GameCanvas.eventId"));
        }
    }

    @Test
    public void theEndingRollsTheEpilogueThenOffersTheNextDifficulty() {
        try (Phone phone = StageTest.onPage(26)) {
            raise(phone, 43);
            for (int i = 0; i < 12 && phone.i("GameCanvas.screenState") == 7; i++) phone.press(Phone.FIRE);
            assertEquals("epilogue", 16, phone.i("GameCanvas.screenState"));
            assertEquals("困难 opens", 1, phone.i("GameCanvas.battleState"));
            assertTrue(phone.b("GameCanvas.endingSeen"));
            assertEquals("saved in the hub", 0, phone.i("GameCanvas.pageIndex"));
            for (int i = 0; i < 20 && phone.i("GameCanvas.screenState") == 16; i++) phone.press(Phone.SOFT_RIGHT);
            assertTrue("difficulty select", phone.waitFor(() -> phone.i("GameCanvas.screenState") == 12, 5000));
        }
    }
}
