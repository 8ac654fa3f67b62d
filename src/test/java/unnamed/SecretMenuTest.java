/*
 * Drives the in-game 秘籍 menu with key presses on a Phone and checks the game by reading and
 * writing its named fields. Each test first seeds state such as experience, owned items or item
 * counts, then calls openSecretMenu to reach one entry, then asserts on experience, the allocation
 * and level arrays, the equipped weapon and the confirm text. Every test opens its own Phone in
 * try-with-resources, so that Phone is closed even when an assertion fails.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static unnamed.SaveContinueTest.keys;

import org.junit.Test;

/** The 秘籍 menu (right soft key while playing): 属性升级, 人物属性 with the equipment lists, 查看道具. */
public class SecretMenuTest {

    /** Opens the 秘籍 menu and enters its entry number n (0 属性升级, 1 人物属性, 2 查看道具). */
    static void openSecretMenu(Phone phone, int n) {
        keys(phone, Phone.SOFT_RIGHT);
        // screenState 17 means the menu is open; the check fails if it is not reached within 2000
        // ms.
        assertTrue("秘籍", phone.waitFor(() -> phone.i("GameCanvas.screenState") == 17, 2000));
        // Entries are reached from the top by n DOWN presses, so n = 2 takes two presses.
        for (int i = 0; i < n; i++) keys(phone, Phone.DOWN);
        keys(phone, Phone.FIRE);
        phone.waitFor(() -> phone.i("GameCanvas.inputLockTicks") == 0, 1000); // keys are dropped for a few frames
        // menuPage is one higher than the entry number, so entry 0 gives page 1 and entry 2 gives
        // page 3.
        assertEquals(n + 1, ((Number) SaveContinueTest.field(phone.get("cMIDlet.game"), "menuPage")).intValue());
    }

    @Test
    public void attributeUpgradeSpendsExperienceAndLevelsUp() {
        try (Phone phone = Phone.inHub()) {
            // Both arrays are read once and checked again after later key presses, so these checks
            // rely on the game changing these same arrays.
            int[] level = (int[]) phone.get("GameCanvas.attackStats");
            int[] allocated = (int[]) phone.get("GameCanvas.allocated");
            phone.set("GameCanvas.experience", 150);
            openSecretMenu(phone, 0);
            keys(phone, Phone.RIGHT); // a point or more (a slow tap counts as held)
            int put = allocated[0];
            assertTrue(put > 0);
            // Points come straight out of experience, so after put points it reads 150 - put.
            assertEquals("out of experience", 150 - put, phone.i("GameCanvas.experience"));
            keys(phone, '4');
            assertTrue("taken back", allocated[0] < put);
            assertEquals(150 - allocated[0], phone.i("GameCanvas.experience"));

            // Holding RIGHT adds points until 生命 reaches 100; the level-up then spends them,
            // leaving 150 - 100 = 50 experience and an allocation of 0.
            phone.hold(Phone.RIGHT); // held: steps of five
            assertTrue("生命 levels up at 100 points", phone.waitFor(() -> level[0] == 2, 5000));
            phone.release(Phone.RIGHT);
            assertEquals(50, phone.i("GameCanvas.experience"));
            assertEquals(0, allocated[0]);
            assertTrue((String) phone.get("GameCanvas.confirmText"), ((String) phone.get("GameCanvas.confirmText")).startsWith("升级成功"));
            // cooldown is compared with getMaxHp, so the level-up is expected to leave it at the
            // new maximum.
            assertEquals("full HP", phone.call("GameCanvas.getMaxHp"), phone.get("GameCanvas.cooldown"));
            // Up to 10 FIRE presses close the level-up message while the game is busy.
            for (int i = 0; i < 10 && phone.b("GameCanvas.busy"); i++) keys(phone, Phone.FIRE);

            level[1] = 5; // 攻击 at the free cap
            keys(phone, Phone.DOWN);
            int experience = phone.i("GameCanvas.experience");
            // At the cap, RIGHT on 攻击 opens the purchase prompt for item 1, and experience stays
            // where it was.
            keys(phone, Phone.RIGHT);
            assertTrue("the purchase prompt opens", phone.b("PurchaseManager.purchasePending"));
            assertEquals(1, phone.i("PurchaseManager.selectedItem"));
            assertEquals(experience, phone.i("GameCanvas.experience"));
        }
    }

    @Test
    public void equippingAnOwnedWeaponChangesTheStatsAndAnUnownedOneSaysHowToGetIt() {
        try (Phone phone = Phone.inHub()) {
            int[] items = (int[]) phone.get("GameCanvas.itemData");
            int[] equipped = (int[]) phone.get("GameCanvas.charLevels");
            items[2 * 6 + 5]++; // 干将剑 owned, as its reward gives it
            int hp = (Integer) phone.call("GameCanvas.getMaxHp");
            // The current weapon is kept so the test can show that a refused equip leaves it
            // unchanged.
            int weapon = equipped[0];
            openSecretMenu(phone, 1);

            keys(phone, Phone.FIRE); // weapon row: the sword list
            keys(phone, Phone.DOWN); // 紫葳剑, not owned
            keys(phone, Phone.FIRE);
            // Choosing a weapon the player does not own shows how to unlock it and leaves
            // equipped[0] as it was.
            assertEquals("探索隐藏地点可以解锁紫葳剑。", phone.get("GameCanvas.confirmText"));
            assertEquals(weapon, equipped[0]);
            // SOFT_RIGHT closes the message before the next choice.
            keys(phone, Phone.SOFT_RIGHT);

            keys(phone, Phone.DOWN, Phone.FIRE); // 干将剑
            assertEquals(2, equipped[0]);
            assertTrue((String) phone.get("GameCanvas.confirmText"), ((String) phone.get("GameCanvas.confirmText")).startsWith("武器已装备！"));
            // Equipping 干将剑 raises max HP by exactly 100 over the value read before the menu
            // opened.
            assertEquals("干将剑 adds 100 生命", hp + 100, phone.call("GameCanvas.getMaxHp"));
        }
    }

    @Test
    public void itemListShowsTheCharmsAndTheirDescriptions() {
        try (Phone phone = Phone.inHub()) {
            ((int[]) phone.get("GameCanvas.itemCounts"))[4] = 3;
            // Setting the count at index 4 to 3 puts 五彩石 among the charms, four rows down from the
            // top.
            openSecretMenu(phone, 2);
            keys(phone, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE); // 五彩石
            // The confirm text is the same string as entry 4 of itemDescriptions.
            assertEquals(((String[]) phone.get("GameCanvas.itemDescriptions"))[4], phone.get("GameCanvas.confirmText"));
            assertTrue(phone.b("GameCanvas.busy"));
        }
    }
}
