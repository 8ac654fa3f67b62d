/*
 * Plays the stages through a Phone and checks the results in game objects that it reads and writes
 * by reflection. onPage loads a level page from the hub. unit picks an object out of
 * GameWorld.objects by slot: 0 is the player, 12 an enemy on page 1 and 14 the 金创药 on page 2.
 * field, num and put reach private instance fields, and moveTo and x convert between pixels and
 * xFixed, which holds the position shifted left by 8 bits. The tests press or hold keys and then
 * wait for state codes, positions, HP, experience, item charges or rage to change, mostly with
 * time limits.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import org.junit.Test;

/** Playing the stages: the hub, chapter 1 and its exit, attacks, a pickup and the potion, the rage skills. */
public class StageTest {

    /** From the hub, loads the given page as the hub's right edge does, with the sword equipped as 出战准备 does. */
    static Phone onPage(int page) {
        Phone phone = Phone.inHub();
        ((int[]) phone.get("GameCanvas.charLevels"))[0] = 0;
        // Page and cursor are set before screenState becomes 2, so the page load that follows
        // reads the new values.
        phone.set("GameCanvas.pageIndex", page);
        phone.set("GameCanvas.cursor", 0);
        phone.set("GameCanvas.screenState", 2);
        // Throwing here stops a test before it touches unit slots on a page that never reached
        // state 7 within 10 s.
        if (!phone.waitFor(() -> phone.i("GameCanvas.screenState") == 7, 10000)) throw new IllegalStateException("page " + page + " does not load");
        return phone;
    }

    /** GameWorld.objects[slot] (null while out of view). */
    static Object unit(Phone phone, int slot) {
        // The slot is null while its object is out of view, so a caller that reads its fields must
        // first have it in view.
        return ((Object[]) phone.get("GameWorld.objects"))[slot];
    }

    /** An instance field of a game object, e.g. a Unit's "target" (an enemy's HP) or the canvas's "confirmState". */
    static Object field(Object o, String name) {
        try {
            // getDeclaredField looks only in the object's own class; an inherited field gives
            // NoSuchFieldException, which is wrapped as an IllegalStateException.
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) { throw new IllegalStateException(e); }
    }

    /**
     * Going through Number lets one helper read int, short or byte fields alike.
     */
    static int num(Object o, String name) { return ((Number) field(o, name)).intValue(); }

    static void put(Object o, String name, Object value) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            // A value of the wrong type throws IllegalArgumentException, which is not a
            // ReflectiveOperationException and so is not wrapped.
            f.set(o, value);
        } catch (ReflectiveOperationException e) { throw new IllegalStateException(e); }
    }

    /** Moves a unit to pixel x (its feet). */
    static void moveTo(Object unit, int x) { put(unit, "xFixed", x << 8); }

    /**
     * The shift drops the 8 fraction bits: xFixed 84480 (330 << 8) reads as 330.
     */
    static int x(Object unit) { return num(unit, "xFixed") >> 8; }

    @Test
    public void newGameOpensTheHubWithItsDialogue() {
        try (Phone phone = Phone.atTitle()) {
            // DOWN then FIRE on the title menu starts a new game in the hub, page 0.
            phone.press(Phone.DOWN, Phone.FIRE);
            assertTrue(phone.waitFor(() -> phone.i("GameCanvas.screenState") == 7 && phone.i("GameCanvas.pageIndex") == 0, 10000));
            assertTrue("the opening dialogue", phone.b("GameCanvas.busy"));
            // eventId 46 is the dialogue that a new game opens with.
            assertEquals(46, phone.i("GameCanvas.eventId"));
            phone.waitRepaints(3, 2000);
            // After a few repaints the pixel at (120, 150) lies inside the dialogue box, which is
            // drawn in 0x8C8000.
            assertEquals("the dialogue box", 0x8C8000, phone.pixel(120, 150));
            // At most 20 FIRE presses are spent paging the dialogue before checking that it is
            // gone.
            for (int i = 0; i < 20 && phone.b("GameCanvas.busy"); i++) phone.press(Phone.FIRE);
            assertFalse("FIRE pages through the dialogue", phone.b("GameCanvas.busy"));
            phone.waitRepaints(3, 2000);
            assertTrue("the box is gone", phone.pixel(120, 150) != 0x8C8000);
        }
    }

    @Test
    public void prepareStartsChapterOneAndItsExitLeadsToTheNextPage() {
        try (Phone phone = Phone.inHub()) {
            Object game = phone.get("cMIDlet.game");
            phone.hold(Phone.RIGHT);
            // The wait ends once lastKey reads 0, which the test takes as having reached 出战准备.
            assertTrue("walk to 出战准备", phone.waitFor(() -> phone.i("GameCanvas.lastKey") == 0, 5000));
            phone.release(Phone.RIGHT);
            // Waiting for repaints lets the walk settle before FIRE is pressed.
            phone.waitRepaints(3, 1000);
            phone.press(Phone.FIRE);
            assertTrue("prepare screen", phone.waitFor(() -> phone.i("GameCanvas.screenState") == 21, 3000));
            phone.press(Phone.FIRE);
            // confirmState steps from 1 (the chapter row) to 2 (the start menu) as FIRE is pressed
            // on each screen.
            assertTrue("chapter row", phone.waitFor(() -> num(game, "confirmState") == 1, 2000));
            phone.press(Phone.FIRE);
            assertTrue("start menu", phone.waitFor(() -> num(game, "confirmState") == 2, 2000));
            phone.press(Phone.FIRE);
            assertTrue("开始游戏: chapter 1 loads", phone.waitFor(() -> phone.i("GameCanvas.screenState") == 7 && phone.i("GameCanvas.pageIndex") == 1, 12000));
            assertEquals("the sword is equipped", 0, ((int[]) phone.get("GameCanvas.charLevels"))[0]);
            assertFalse(phone.isBlank());

            // Putting the player at x 330 leaves only a short walk right to the exit.
            moveTo(unit(phone, 0), 330);
            phone.hold(Phone.RIGHT);
            assertTrue("the exit loads page 2", phone.waitFor(() -> phone.i("GameCanvas.pageIndex") == 2, 5000));
            phone.release(Phone.RIGHT);
            assertTrue(phone.waitFor(() -> phone.i("GameCanvas.screenState") == 7, 10000));
            // The new page places the player at x 32.
            assertEquals("a fresh page: the player at its start", 32, x(unit(phone, 0)));
        }
    }

    @Test
    public void walkJumpDoubleJumpAndSlide() {
        try (Phone phone = onPage(1)) {
            Object player = unit(phone, 0);
            phone.hold(Phone.LEFT);
            // The player starts at x 32 after the load, so x < 28 means at least 4 pixels walked
            // left.
            assertTrue("LEFT walks left", phone.waitFor(() -> x(player) < 28, 2000));
            phone.release(Phone.LEFT);
            // States below 3 are taken as standing; the next walk waits for this so it can turn.
            phone.waitFor(() -> num(player, "state") < 3, 1000); // a walk turns only after a stop
            phone.hold('6');
            assertTrue("6 walks right", phone.waitFor(() -> x(player) > 50, 2000));
            phone.release('6');
            phone.waitFor(() -> num(player, "state") < 3, 1000);

            int before = x(player);
            phone.hold(Phone.DOWN);
            assertTrue("slide", phone.waitFor(() -> num(player, "state") == 23, 1000));
            phone.release(Phone.DOWN);
            assertTrue(phone.waitFor(() -> num(player, "state") != 23, 1000));
            // The slide must carry the player more than 4 pixels past the point where it began.
            assertTrue("sliding moves on", x(player) > before + 4);

            phone.hold(Phone.UP);
            assertTrue("jump", phone.waitFor(() -> num(player, "state") == 4, 1000));
            phone.release(Phone.UP);
            for (int i = 0; i < 4 && phone.b("GameCanvas.busy"); i++) phone.press(Phone.FIRE); // the first jump's tip
            // yFixed is shifted down to pixels like xFixed, and the check waits until it is below
            // 135.
            assertTrue("up in the air", phone.waitFor(() -> num(player, "yFixed") >> 8 < 135, 1000));
            phone.hold('2');
            // A second press of 2 while in the air gives state 5 instead of the jump state 4.
            assertTrue("again in the air: double jump", phone.waitFor(() -> num(player, "state") == 5, 1000));
            phone.release('2');
            assertTrue("lands", phone.waitFor(() -> num(player, "state") < 3, 3000));
        }
    }

    @Test
    public void swordCombosKillAnEnemy() {
        try (Phone phone = onPage(1)) {
            Object foe = unit(phone, 12);
            // Setting target, the enemy's HP, to 40 lets a few hits kill it.
            put(foe, "target", 40);
            moveTo(unit(phone, 0), 136);
            // flags[3] stays set while the enemy is there; FIRE is pressed at most 10 times and
            // stops as soon as the flag clears.
            for (int i = 0; i < 10 && ((boolean[]) field(foe, "flags"))[3]; i++) phone.press(Phone.FIRE);
            assertTrue("the enemy is gone", phone.waitFor(() -> !((boolean[]) field(foe, "flags"))[3], 3000));
            assertTrue("its HP went to 0", num(foe, "target") <= 0);
            // The kill leaves experience at 20.
            assertEquals("experience for the kill", 20, phone.i("GameCanvas.experience"));
        }
    }

    @Test
    public void aPickedUpPotionShowsItsPanelAndKeyZeroUsesOne() {
        try (Phone phone = onPage(2)) {
            phone.hold(Phone.RIGHT);
            // battleActive turns on when the player walks onto the 金创药 and its panel opens.
            assertTrue("walk onto the 金创药", phone.waitFor(() -> phone.b("GameCanvas.battleActive"), 3000));
            phone.release(Phone.RIGHT);
            assertTrue(String.valueOf(phone.get("GameCanvas.confirmText")).contains("\u91d1\u521b\u836f"));
            // The pickup leaves bonusCharges at 11.
            assertEquals(11, phone.i("GameCanvas.bonusCharges"));
            for (int i = 0; i < 6 && phone.b("GameCanvas.battleActive"); i++) phone.press(Phone.FIRE);
            assertFalse("FIRE closes the panel", phone.b("GameCanvas.battleActive"));

            // HP is set to 40 before key 0 uses a 金创药.
            phone.set("GameCanvas.cooldown", 40);
            phone.press('0');
            assertTrue("one used", phone.waitFor(() -> phone.i("GameCanvas.bonusCharges") == 10, 2000));
            // The bound of 55 allows for one enemy blow of 5 landing between the use and this
            // read.
            assertTrue("+20% HP (an enemy blow takes 5)", phone.i("GameCanvas.cooldown") >= 55);

            Object player = unit(phone, 0);
            moveTo(player, 320);
            // At x 320 the 金创药 in slot 14 is out of view, so its slot becomes null.
            assertTrue("far right, the 金创药's spot leaves the view", phone.waitFor(() -> unit(phone, 14) == null, 2000));
            moveTo(player, 80);
            assertTrue(phone.waitFor(() -> unit(phone, 14) != null, 2000));
            phone.waitRepaints(10, 2000);
            // Walking back over its spot does not give the 金创药 again, so bonusCharges stays at 10.
            assertEquals("back at its spot, the 金创药 stays taken", 10, phone.i("GameCanvas.bonusCharges"));
        }
    }

    @Test
    public void comboHitsFillRageAndSevenAndNineFireTheRageSkills() {
        try (Phone phone = onPage(1)) {
            Object foe = unit(phone, 12);
            // An HP of 9999 keeps the enemy alive through every hit in this test.
            put(foe, "target", 9999);
            moveTo(unit(phone, 0), 136);
            int max = phone.i("GameCanvas.maxRage");
            // Rage starts 24 below its cap, so a few sword hits fill it within the 15 presses
            // allowed.
            phone.set("GameCanvas.eventTimer2", max - 24);
            for (int i = 0; i < 15 && phone.i("GameCanvas.eventTimer2") < max; i++) phone.press(Phone.FIRE);
            // Rage stops at maxRage, so extra hits do not push it past the cap.
            assertEquals("hits fill rage up to its cap", max, phone.i("GameCanvas.eventTimer2"));

            // activeIndex 0 marks the end of the sword combo; a skill key pressed during a blow
            // can be missed, so the presses below retry.
            phone.waitFor(() -> phone.i("GameCanvas.activeIndex") == 0, 2000); // the sword combo is over
            int hp = num(foe, "target");
            for (int i = 0; i < 5 && phone.i("GameCanvas.eventTimer2") == max; i++) phone.press('9'); // again if it came amid a blow
            // 降龙伏象 is taken as finished when rage is 0 and activeIndex is back to 0.
            assertTrue("降龙伏象 spends the rage", phone.waitFor(() -> phone.i("GameCanvas.eventTimer2") == 0 && phone.i("GameCanvas.activeIndex") == 0, 5000));
            assertTrue("and hits the enemy", num(foe, "target") < hp);

            moveTo(unit(phone, 0), 40); // away from the enemy's blows while it drains
            phone.set("GameCanvas.eventTimer2", max);
            for (int i = 0; i < 5 && phone.i("GameCanvas.eventTimer2") == max; i++) phone.press('7');
            // mode 2 is checked right after the key press, before any rage has drained.
            assertEquals("金刚不坏 doubles damage", 2, phone.i("GameCanvas.mode"));
            // The 30 s limit covers the whole drain from full rage to 0, when mode must return to
            // 0.
            assertTrue("while rage drains", phone.waitFor(() -> phone.i("GameCanvas.eventTimer2") == 0 && phone.i("GameCanvas.mode") == 0, 30000));
        }
    }
}
