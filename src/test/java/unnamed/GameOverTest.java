/*
 * Drives an avatar on page 1 to death twice, each time refusing the revive purchase (item 10). The
 * first game over takes the right soft key and checks that the page reloads with cooldown, used as
 * HP here, back at 100 and battleState kept. The second takes the left soft key back to the title.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** At HP 0 the revive offer; refused, 游戏失败: the right soft key retries the page, the left one leaves. */
public class GameOverTest {

    /** With 1 HP beside the first enemy: waits for its blow, then refuses the revive offer (purchase 10). */
    private static void dieAndRefuseTheRevive(Phone phone) {
        // Cooldown at 1 and x 136 leave the avatar one blow from death beside the first enemy, so
        // its strike raises the revive offer.
        phone.set("GameCanvas.cooldown", 1);
        StageTest.moveTo(StageTest.unit(phone, 0), 136);
        assertTrue("the enemy strikes: revive offer", phone.waitFor(() -> phone.b("PurchaseManager.purchasePending"), 8000));
        assertEquals(10, phone.i("PurchaseManager.selectedItem"));
        // Refusing only works once the offer's text is paged out, so FIRE is pressed until
        // purchaseStep leaves 0, at most 40 times.
        for (int i = 0; i < 40 && phone.i("PurchaseManager.purchaseStep") == 0; i++) phone.press(Phone.FIRE);
        phone.press(Phone.SOFT_RIGHT);
        assertTrue("游戏失败", phone.waitFor(() -> phone.b("GameCanvas.gameLost") && phone.i("GameCanvas.screenState") == 9, 5000));
    }

    @Test
    public void refusedReviveShowsGameOverThenRetryOrTitle() {
        try (Phone phone = StageTest.onPage(1)) {
            // The non-default battleState 1 is set before dying so the retry can prove it survives
            // the reload.
            phone.set("GameCanvas.battleState", 1);
            dieAndRefuseTheRevive(phone);
            assertEquals(0, phone.i("GameCanvas.cooldown"));

            phone.press(Phone.SOFT_RIGHT);
            assertTrue("继续游戏 reloads the page", phone.waitFor(() -> phone.i("GameCanvas.screenState") == 7, 8000));
            assertEquals(1, phone.i("GameCanvas.pageIndex"));
            assertEquals("with full HP", 100, phone.i("GameCanvas.cooldown"));
            assertEquals("difficulty progress kept", 1, phone.i("GameCanvas.battleState"));

            // The second death takes the same path, now leaving with the left soft key for
            // screenState 5.
            dieAndRefuseTheRevive(phone);
            phone.press(Phone.SOFT_LEFT);
            assertTrue("退出 to the title", phone.waitFor(() -> phone.i("GameCanvas.screenState") == 5, 3000));
        }
    }
}
