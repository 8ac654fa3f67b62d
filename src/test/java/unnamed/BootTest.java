/*
 * Boots a fresh Phone and polls GameCanvas.screenState, first for 3 within 10 seconds and then for
 * 5 within 20. It then checks that painting goes on, that the screen is not blank and that
 * gameState is 1.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BootTest {

    @Test
    public void bootRunsTheLogosAndReachesTheTitleMenu() {
        try (Phone phone = new Phone()) {
            assertTrue("boot logos", phone.waitFor(() -> phone.i("GameCanvas.screenState") == 3, 10000));
            assertTrue("title menu", phone.waitFor(() -> phone.i("GameCanvas.screenState") == 5, 20000));
            assertTrue("the game thread keeps painting", phone.waitRepaints(10, 5000));
            assertFalse(phone.isBlank());
            assertEquals(1, phone.i("GameCanvas.gameState"));
        }
    }
}
