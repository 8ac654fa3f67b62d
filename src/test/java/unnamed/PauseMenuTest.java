package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The left soft key in a stage opens the pause menu; its free entries work. */
public class PauseMenuTest {

    @Test
    public void pauseMenuResumesShowsHelpAndReturnsToTheTitle() {
        try (Phone phone = Phone.inHub()) {
            phone.press(Phone.SOFT_LEFT);
            assertTrue(phone.waitFor(() -> phone.i("GameCanvas.screenState") == 9, 2000));
            phone.pauseMenu(1);
            assertTrue("返回游戏", phone.waitFor(() -> phone.i("GameCanvas.screenState") == 7, 3000));

            phone.press(Phone.SOFT_LEFT);
            assertTrue(phone.waitFor(() -> phone.i("GameCanvas.screenState") == 9, 2000));
            phone.pauseMenu(4);
            assertTrue("游戏帮助", phone.waitFor(() -> phone.i("GameCanvas.screenState") == 11, 3000));
            assertEquals(3, phone.i("GameCanvas.pageIndex2"));
            phone.press(Phone.SOFT_RIGHT);
            assertTrue("back to the pause menu", phone.waitFor(() -> phone.i("GameCanvas.screenState") == 9, 2000));

            phone.pauseMenu(2);
            assertTrue("返回主菜单", phone.waitFor(() -> phone.i("GameCanvas.screenState") == 5, 3000));
        }
    }
}
