/*
 * Opens the 游戏帮助 and 游戏关于 pages from the title menu, checks that the help text scrolls, returns
 * with SOFT_RIGHT, then chooses 退出游戏 and waits for the game loop thread to end.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import org.junit.Test;

/** 游戏帮助 and 游戏关于 open their pages, scroll and return; 退出游戏 ends the MIDlet. */
public class TitleMenuTest {

    @Test
    public void helpAndAboutPagesScrollAndReturnThenExitEndsTheGame() throws Exception {
        try (Phone phone = Phone.atTitle()) {
            phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
            assertTrue(phone.waitFor(() -> phone.i("GameCanvas.screenState") == 11, 2000));
            // screenState 11 shows a text page; pageIndex2 3 is the help page and 4 is the about
            // page.
            assertEquals(3, phone.i("GameCanvas.pageIndex2"));
            phone.waitRepaints(3, 2000);
            BufferedImage top = phone.screen();
            phone.press(Phone.DOWN, Phone.DOWN);
            phone.waitRepaints(3, 2000);
            // Two DOWN presses must change the screen compared with the capture taken at the top.
            assertFalse("the help text scrolls", Phone.same(top, phone.screen()));
            phone.press(Phone.SOFT_RIGHT);
            assertTrue(phone.waitFor(() -> phone.i("GameCanvas.screenState") == 5, 2000));

            // After returning, one DOWN from the help row reaches 游戏关于.
            phone.press(Phone.DOWN, Phone.FIRE);
            assertTrue(phone.waitFor(() -> phone.i("GameCanvas.screenState") == 11, 2000));
            assertEquals(4, phone.i("GameCanvas.pageIndex2"));
            phone.press(Phone.SOFT_RIGHT);
            assertTrue(phone.waitFor(() -> phone.i("GameCanvas.screenState") == 5, 2000));

            // The loop thread is taken before exiting, so join can wait up to 3 s for it to end.
            Thread loop = phone.gameThread();
            phone.press(Phone.DOWN, Phone.FIRE);
            loop.join(3000);
            assertEquals(0, phone.i("GameCanvas.screenState"));
            assertFalse("the game loop has ended", loop.isAlive());
        }
    }
}
