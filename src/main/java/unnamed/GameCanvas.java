/*
 * Runs the whole game screen: a thread started by startGame loads the logo images, plays the
 * intro, then repaints about every 50 ms until screenState becomes 0. Each paint goes through
 * renderFrame, which turns raw key state into per-frame presses and dispatches on screenState to
 * the logo, loading, title, level-load, in-game, pause, menu, shop and dialog screens. Player
 * progress lives in static fields (attribute levels, experience, materials, HP, rage and the
 * itemData table of six ints per item), and saveRecord and loadRecord write and read them in one
 * fixed order as a single record. itemData is null until resetSession copies it from monsterStats,
 * so resetSession must run before any stat getter or loadRecord. Screens share the sub-state
 * fields confirmState, cursor and busy; the dialog helpers clear busy once their text is paged
 * through, which is how a screen learns that its dialog closed.
 */
package unnamed;

import app2.DataReader;
import app2.GameConstants;
import app2.GameData2;
import app2.GameData;
import app2.GraphicsUtil;
import app2.TileMap;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * 主游戏画布类
 */
// Canvas that draws the status bar, menus, dialogs, rewards and event text,
// and handles their input.
public class GameCanvas extends Canvas implements Runnable {

	/**
	 * Set by the constructor; repaintNow reaches the canvas through it from static code, so
	 * repaintNow needs a constructed canvas.
	 */
	private static GameCanvas instance;
	/**
	 * Index into GameWorld.objects of the unit that damage icons fall back to when tryDamage gets
	 * a negative unit, and the unit whose icons use the spread-out layout in drawDamageNumbers;
	 * every level load resets it to 0.
	 */
	public static int activeIndex;
	/**
	 * Copy of activeIndex taken at the start of each level load.
	 */
	public static int prevStep;

	public static final int MAX_LEVEL = 5;

	public static boolean cameraMoving;

	/**
	 * Intro phase: paintLogos draws the first logo while this is not 2, and the second logo plus
	 * tickTransition once runIntro sets it to 2.
	 */
	public static int loadPhase;
	/**
	 * Shared counter whose meaning depends on the screen: the pause menu treats 0 as "background
	 * still to be drawn", the level load uses 0 to request TileMap.firstDraw, the equip screen
	 * uses it as row 0..1 and the level-up screen as row 0..3. Screens set it when entering or
	 * leaving for this reason.
	 */
	public static int cursor;

	public static GameWorld world;
	/**
	 * Valid only while renderFrame runs, which stores the paint Graphics here and sets it back to
	 * null at the end; every static drawing helper draws through it, so those helpers must only be
	 * called from inside a paint.
	 */
	public static Graphics graphics;

	/**
	 * Fetched again every frame from the current Graphics in renderFrame.
	 */
	public static DirectGraphics directGraphics;
	/** 当前按键状态 */
	public static int keyDown;
	/** 本帧新按下的键 */
	public static int keyBits;
	/** 上一帧的按键状态 */
	public static int heldKeys;
	/**
	 * Keys released before any frame saw them held. renderFrame clears them from keyDown only
	 * after the screen handler has run, so a tap shorter than one frame still shows up once in
	 * keyBits.
	 */
	public static int releasedKeys;
	/**
	 * While above zero, keyPressed and keyRepeated drop input; gameLoop lowers it by one per
	 * painted frame, so resetInput(3) swallows about three frames of keys.
	 */
	public static int inputLockTicks;

	/** 当前界面（决定每帧绘制哪个画面） */
	public static int screenState = 1;

	/**
	 * Set by hideNotify and cleared by showNotify; gameLoop and waitFrames skip repainting while
	 * it is true.
	 */
	public static boolean needRedraw;
	/**
	 * While true, gameLoop does not wait out the 50 ms frame time.
	 */
	private static boolean hidden;

	/**
	 * Hero sprite sheets: slots 0 and 4 are shared, slots 1..3 hold the sheet for
	 * chosenWeaponClass 0..2; loadStageImages fills them only when pageIndex is not 0.
	 */
	public static Image[] heroImages = new Image[5];

	public static Image titleImage;
	public Image coolImage;
	public Image cool2Image;
	public Image eImage;
	public Image[] frameImages = new Image[1];
	public static Image attackProImage;
	/**
	 * Slot 0 is the small digit strip and slot 1 the large one; drawCoins uses the large strip for
	 * a ones digit that has just changed.
	 */
	public static Image[] digitImages = new Image[2];

	public static Image doorImage;
	public static Image enemyImage;
	public static Image dartImage;

	public static Image tashImage;
	public static Image spikeImage;
	public static Image fireImage;
	public static Image weaponIconImage;
	public static Image bossBloodImage;
	public static Image rockImage;
	public static Image ceoImage;
	public static Image boss2Image1;
	public static Image boss2Image2;
	public static Image boss5Image;
	public static Image boss6Image;
	public static Image boss7Image;
	/**
	 * Title and menu art; openTitleMenu and openDifficultySelect reload slots 1, 2, 4, 5 and 6
	 * when null, and releaseImages2 drops slot 1.
	 */
	public static Image[] splashImages = new Image[9];

	public static Image bboxImage;
	public static Image redImage;
	public static Image kingImage;
	public static Image enemy1Image;
	
	public static Image enemy2Image;
	public static Image enemy3Image;
	public static Image enemy4Image;
	public static Image enemy5Image;
	public static Image extraImage;
	public static Image keyHelpImage;
	public static Image masterImage;

	/**
	 * Cleared at the start of every level load.
	 */
	public static boolean inputLocked = false;
	/**
	 * Set by paintEvent when a finished event sends the player back to page 0; the level load
	 * clears it both at its reset step and before swapping resources.
	 */
	public static boolean busy2 = false;

	// app info lines
	final String[] appInfoLines = (new String[] { "\u5e94\u7528\u540d\u79f0\uff1a", "\u5c11\u6797II\u5143\u706b\u4f20\u5947", "\u5185\u5bb9\u63d0\u4f9b\uff1a",
			"\u793a\u4f8b\u6e38\u620f\u5de5\u4f5c\u5ba4", "(EXAMPLE)", "\u5ba2\u670d\u7535\u8bdd\uff1a", "000-00000000" });
	/**
	 * Shown on text page 3 through GameData2.drawPanel, which scrolls through the lines.
	 */
	final String[] gameIntroLines = new String[] { "\u6e38\u620f\u6982\u8ff0\uff1a", "\u672c\u4f5c\u662f\u5728\u73a9\u5bb6\u7fa4\u4f53\u4e2d\u5927",
			"\u53d7\u597d\u8bc4\u7684\u300a\u5c11\u6797\u5bfa\u300b\u540e", "\u7eed\u4f5c\u54c1\u3002\u8fd9\u662f\u4e00\u6b3e\u4ee5\u5c11",
			"\u6797\u6b66\u529f\u4e3a\u9898\u6750\u7684\u52a8\u4f5c\u89d2", "\u8272\u626e\u6f14\u6e38\u620f\uff0c\u6545\u4e8b\u53d1\u751f",
			"\u5728\u4e2d\u56fd\u5317\u5b8b\u5e74\u95f4\u300220\u5e74", "\u524d\uff0c\u5c11\u6797\u5bfa\u51fa\u4e86\u4e00\u4e2a\u5927",
			"\u53db\u5f92\u53eb\u5706\u771f\uff0c\u4ed6\u4e3a\u4e86\u5b66", "\u4e60\u4e0a\u5c42\u6b66\u529f\u4e0d\u62e9\u624b\u6bb5\uff0c",
			"\u6700\u7ec8\u88ab\u8fbe\u6469\u9662\u7684\u6b66\u50e7\u5236", "\u670d\uff0c\u8f70\u51fa\u4e86\u5c11\u6797\u5bfa\u3002\u73b0",
			"\u5728\uff0c\u4ed6\u5c45\u7136\u52fe\u7ed3\u4e86\u8c0b\u5212", "\u9020\u53cd\u7684\u5357\u9633\u738b\u524d\u6765\u5c11\u6797",
			"\u76d7\u5b9d\uff0c\u5e76\u80c1\u8feb\u5c11\u6797\u5f52\u987a", "\u5357\u9633\u738b\u5e9c\u3002\u9762\u5bf9\u5927\u519b\u538b",
			"\u9635\uff0c\u543e\u7f18\u518d\u6b21\u633a\u8eab\u800c\u51fa", "\uff0c\u548c\u4f17\u50e7\u4e00\u8d77\u4fdd\u62a4\u5c11\u6797", "\u3002", "\u64cd\u4f5c\u8bf4\u660e\uff1a",
			"\u5de6\u8f6f\u952e:\u786e\u5b9a\u3002", "\u53f3\u8f6f\u952e:\u8fd4\u56de\u3002", "\u65b9\u5411\u952e\u5de6/\u6570\u5b57\u952e4:", "\u5411\u5de6\u79fb\u52a8\u3002",
			"\u65b9\u5411\u952e\u53f3/\u6570\u5b57\u952e6:", "\u5411\u53f3\u79fb\u52a8\u3002", "\u65b9\u5411\u952e\u4e0a/\u6570\u5b57\u952e2:", "\u8df3\u8dc3\u3002",
			"\uff08\u8df3\u8d77\u518d\u6309\u53ef\u4e8c\u6bb5\u8df3\uff09", "\u4e2d\u95f4\u952e\u53ca\u6570\u5b57\u952e5:",
			"\u653b\u51fb\uff0c\u51fb\u4e2d\u654c\u4eba\u540e\u8fde\u7eed", "\u6309\u4f4f\u6216\u8fde\u51fb\u53ef\u51fa\u73b0\u8fde\u62db\u3002",
			"\u65b9\u5411\u952e\u4e0b/\u6570\u5b57\u952e8:", "\u5411\u524d\u6ed1\u884c\u3002", "(\u53ef\u7528\u4e8e\u8eb2\u907f\u654c\u4eba)", "7\u53f7\u952e:",
			"\u91d1\u521a\u4e0d\u574f\u4f53\u795e\u529f\u6280\u80fd\u3002", "\uff08\u4f7f\u7528\u6761\u4ef6\u6012\u6c14\u6ee1\uff0c\u5728", "\u6012\u6c14\u51cf\u6ca1\u524d\u53cc\u500d\u653b\u51fb\u529b",
			"\u3002\uff09", "9\u53f7\u952e:", "\u964d\u9f99\u4f0f\u8c61\u529f\u6280\u80fd\u3002", "\uff08\u4f7f\u7528\u6761\u4ef6\u6012\u6c14\u6ee1\uff0c\u653b", "\u51fb\u6027\u5fc5\u6740\u6280\u80fd\u3002\uff09", "0\u53f7\u952e:", "\u4f7f\u7528\u91d1\u75ae\u836f" };
	/**
	 * Text written by the sound toggle; drawTextPage rebuilds it every frame on the settings page.
	 */
	public static String message = "";

	// menu captions (indices 0..8)
	
	public String[] menuItems = (new String[] { "\u9000\u51fa\u6e38\u620f? ", "\u65b0\u7684\u6e38\u620f", "\u7ee7\u7eed\u6e38\u620f", "\u6311\u6218\u6a21\u5f0f", "\u6e38\u620f\u79d8\u7c4d", "\u6e38\u620f\u8bbe\u7f6e", "\u6e38\u620f\u5e2e\u52a9",
			"\u6e38\u620f\u5173\u4e8e", "\u9000\u51fa\u6e38\u620f" });

	/** 当前界面内的子状态 */
	public static int confirmState;

	/**
	 * Command list for the pause menu. Entry 0 is checked by drawMenuCursor, entries 1 to length-3
	 * are the selectable commands (an entry with bit 131072 set would be skipped), and the last
	 * entry is the command used when at most one entry is selectable. Selectable entries map in
	 * order onto battleOptions, so reordering one list means reordering the other.
	 */
	private static int[] menuCycle = (new int[] { 39, 6, 7, 1, 2, 4, 5, 35, 36 });
	static boolean attackFlag = false;
	static boolean bonusUnlocked = false;
	/**
	 * Must be true to play difficulty 1; otherwise confirming it in drawDifficultySelect starts
	 * purchase 8. Saved with the record.
	 */
	static boolean busyFlag = false;

	/**
	 * Must be true to play difficulty 2; otherwise confirming it starts purchase 9. Saved with the
	 * record.
	 */
	static boolean guardFlag = false;
	/**
	 * Must be true to pick weapon class 2 in drawLevelSelect; otherwise purchase 14 starts. Saved
	 * with the record.
	 */
	static boolean comboFlag = false;
	/**
	 * Set the first time event 21 finishes; that first time also queues event 48 in eventFlags[15]
	 * and adds reward group 6.
	 */
	static boolean bossFlag = false;
	/**
	 * Set the first time event 43 finishes; that first time adds reward group 7 and sets
	 * eventFlags[16] to 0.
	 */
	static boolean endingSeen = false;
	/**
	 * Final factor in addExp; saved with the record.
	 */
	static int expMultiplier = 1;

	static boolean dirty = false;
	/**
	 * When not 0, updateGame draws a strip of heroImages[4] on black instead of the tile map:
	 * value 1 picks one region, any other value another. setState writes this and mode together.
	 */
	static byte direction = 0;
	/**
	 * Counted down to 0 by tickStatus, one per call.
	 */
	static int cooldown2;
	static boolean finished = false;
	static boolean pressedAny = false;
	/**
	 * One entry per difficulty, saved. Event 56 sets the current one, drawDifficultySelect sets
	 * the lower one when a difficulty is first opened, and event 33 queues event 56 only while the
	 * current entry is false.
	 */
	static boolean[] bossDefeated = (new boolean[] { false, false, false });
	/** 难度（0=普通, 1=困难, 2=地狱） */
	static int selectedIndex = 0;
	/**
	 * Highest difficulty unlocked, 0..2. The difficulty screen lists battleState+1 rows, and event
	 * 43 raises it when the ending is reached on the highest unlocked difficulty.
	 */
	static int battleState = 0;
	/**
	 * Used as current HP: healHp and drawStatusBar cap it at getMaxHp, the function menu only
	 * opens while it is above 0, and it is the first value saved.
	 */
	static int cooldown;
	/**
	 * Used as the rage gauge, 0..maxRage: addRage fills it by 4 per unit in mode 0, tickStatus
	 * drains 2 per tick in mode 2, and getDamageMultiplier doubles stats while mode is 2 and it is
	 * above 0.
	 */
	static int eventTimer2;

	/**
	 * Set to 400 by resetSession; it is the full-bar value and the divisor of the rage bar width
	 * in drawStatusBar, so it must not be 0 when the bar is drawn.
	 */
	static int maxRage;
	/**
	 * Indexed by selectedLevel 0..5; enemyAttack reads attackFactors, while enemyMaxHp and addExp
	 * read damageFactors.
	 */
	static int[] attackFactors = new int[]{1, 2, 10, 3, 4, 5};
	static int[] damageFactors = new int[]{0, 1, 6, 2, 3, 4};
	/**
	 * Slot 0 is the equipped weapon id, slot 1 the accessory id (-1 for none), slots 2..4 the
	 * weapon last chosen for classes 0..2. Stat getters pass slots 0 and 1 to getItemField, which
	 * yields 0 for -1, so an empty slot adds nothing.
	 */
	static int[] charLevels = new int[5];

	/**
	 * 0 is normal play and 2 is the doubling state in which tickStatus drains rage; addRage only
	 * fills in mode 0.
	 */
	static byte mode = 0;
	/**
	 * Hit counter that drawCoins shows; the level load sets it to 0.
	 */
	static int counter;
	/**
	 * Frames drawn since the counter last changed, as drawCoins counts them; addHits sets it back
	 * to 0.
	 */
	static int digitAnimStep = 0;

	/** 当前选择的武器类别 */
	static byte chosenWeaponClass;
	/**
	 * Three groups of six thresholds, one group per weapon class, indexed by that class's level in
	 * canLearnSkill.
	 */
	static byte[] expTable = (new byte[] { 0, 0, 2, 3, 5, 7, 0, 0, 1, 2, 3, 8, 0, 1, 2, 3, 4, 5 });

	static String[] statLabels = (new String[] { "\u751f\u547d\uff1a", "\u653b\u51fb\uff1a", "\u9632\u5fa1\uff1a", "\u66b4\u51fb\uff1a" });

	/**
	 * Per-attribute levels read through getLevel; index 0 feeds getMaxHp, 1 getAttackPower, 2
	 * getDefense and 3 getCritRate. Each starts at 1.
	 */
	static int[] attackStats = new int[]{1, 1, 1, 1};
	/**
	 * Per-attribute level caps, starting at 5; once a level reaches its cap, checkStatCap starts a
	 * purchase instead of allowing point changes.
	 */
	static int[] defenseStats = new int[]{5, 5, 5, 5};
	/**
	 * Points put toward each attribute's next level; tryUpgrade levels up once this reaches 100 ×
	 * level, and upgradeAttribute sets it back to 0.
	 */
	static int[] allocated = new int[]{0, 0, 0, 0};
	/**
	 * Unspent points: addExp adds to it, allocatePoints moves points into allocated and
	 * releasePoints moves them back.
	 */
	static int experience;

	
	/**
	 * Attribute index that upgradeAttribute raised last; -1 before any upgrade.
	 */
	static int lastUpgraded = -1;

	
	/**
	 * Six material names sharing their index with itemCounts and itemDescriptions; recordUse and
	 * drawItemList read them.
	 */
	static String[] gemNames = (new String[] { "\u4f53\u529b\u7b26", "\u653b\u51fb\u7b26", "\u9632\u5fa1\u7b26", "\u4f1a\u5fc3\u7b26", "\u4e94\u5f69\u77f3", "\u6218\u795e\u77f3" });
	static String[] itemDescriptions = (new String[] { "\u5408\u6210\u751f\u547d\u836f\u7684\u6750\u6599\uff0c\u643a\u5e2610\u4e2a\u4ee5\u4e0a\u53ef\u8ba9\u81ea\u8eab\u8fdb\u5165\u4f53\u529b\u795d\u798f\u72b6\u6001\uff0c\u4f53\u529b\u795d\u798f\u72b6\u6001\u4e0b\u751f\u547d\u503c\u4e0a\u9650+20%\u3002",
			"\u5408\u6210\u653b\u51fb\u836f\u7684\u6750\u6599\uff0c\u643a\u5e2610\u4e2a\u4ee5\u4e0a\u53ef\u8ba9\u81ea\u8eab\u8fdb\u5165\u653b\u51fb\u795d\u798f\u72b6\u6001\uff0c\u653b\u51fb\u795d\u798f\u72b6\u6001\u4e0b\u653b\u51fb\u529b+20%\u3002",
			"\u5408\u6210\u9632\u5fa1\u836f\u7684\u6750\u6599\uff0c\u643a\u5e2610\u4e2a\u4ee5\u4e0a\u53ef\u8ba9\u81ea\u8eab\u8fdb\u5165\u9632\u5fa1\u795d\u798f\u72b6\u6001\uff0c\u9632\u5fa1\u795d\u798f\u72b6\u6001\u4e0b\u9632\u5fa1\u529b+20%\u3002",
			"\u5408\u6210\u7206\u51fb\u836f\u7684\u6750\u6599\uff0c\u643a\u5e2610\u4e2a\u4ee5\u4e0a\u53ef\u8ba9\u81ea\u8eab\u8fdb\u5165\u7206\u51fb\u795d\u798f\u72b6\u6001\uff0c\u7206\u51fb\u795d\u798f\u72b6\u6001\u4e0b\u7206\u51fb\u7387+20%\u3002",
			"\u7528\u6765\u5347\u7ea7\u88c5\u5907\u3002",
			"\u7528\u6765\u5408\u6210\u88c5\u5907\u548c\u9053\u5177\u3002" });
	/**
	 * Material counts. For indexes 0..3 a count of 10 or more makes the stat getters use the
	 * matching base value ×120/100; index 4 pays for weapon upgrades, and field 5 of a craftable
	 * item names which index a recipe consumes.
	 */
	static int[] itemCounts = new int[]{0, 0, 0, 0, 0, 0};
	
	/**
	 * Heal potion count shown on the status bar; useBonusCharge spends one for a fifth of max HP
	 * and acquireItem(24) adds 10.
	 */
	static int bonusCharges;
	/**
	 * How many of consumables 20..24 have been crafted, at index id-20. Entries 0..3 add the
	 * matching stat of items 20..23 once per craft: with the initial table each crafted item 20
	 * adds its field-0 value of 30 to max HP.
	 */
	static int[] craftedCounts = new int[]{0, 0, 0, 0, 0};

	
	/**
	 * 25 names indexed by item id, one per itemData row; the list loaders loop over its length to
	 * walk every item.
	 */
	static String[] weaponNames = (new String[] { 
			"\u9f99\u6cc9\u5251", "\u7d2b\u8473\u5251", "\u5e72\u5c06\u5251", "\u9f99\u6e0a\u5251", "\u6606\u5434\u5251",
			"\u6768\u5bb6\u67aa", "\u795e\u5a01\u67aa", "\u864e\u5934\u67aa", "\u9f99\u80c6\u67aa", "\u9738\u738b\u67aa",
			"\u97e7\u6728\u5f13", "\u7384\u94c1\u5f13", "\u6c89\u94f6\u5f13", "\u8d64\u91d1\u5f13", "\u5c04\u6708\u5f13",
			"\u56db\u8fde\u94bb", "\u957f\u547d\u9501", "\u5929\u4e4b\u955c", "\u798f\u6cfd\u4f69", "\u8840\u820d\u5229",
			"\u751f\u547d\u836f", "\u653b\u51fb\u836f", "\u9632\u5fa1\u836f", "\u7206\u51fb\u836f", "\u91d1\u75ae\u836f" });

	/**
	 * Unlock-condition text per item id, shown instead of stats when an item is not owned and used
	 * as the recipe note in the craft list.
	 */
	String achievementTexts[] = new String[] { "\u5e08\u5085\u66fe\u4e0e\u3002", "\u63a2\u7d22\u9690\u85cf\u5730\u70b9\u53ef\u4ee5\u89e3\u9501\u7d2b\u8473\u5251\u3002", "\u5b8c\u6210\u5267\u60c5\uff08\u666e\u901a\uff09\u53ef\u4ee5\u89e3\u9501\u5e72\u5c06\u5251\u3002",
			"5\u5f20\u653b\u51fb\u7b26\u53ef\u4ee5\u89e3\u9501\u9f99\u6e0a\u5251\u3002", "5\u5f20\u66b4\u51fb\u7b26\u53ef\u4ee5\u89e3\u9501\u6606\u5434\u5251\u3002", "\u5e08\u5085\u66fe\u4e0e\u3002", "\u63a2\u7d22\u9690\u85cf\u5730\u70b9\u53ef\u4ee5\u89e3\u9501\u795e\u5a01\u70c8\u6c34\u67aa\u3002", "5\u5f20\u653b\u51fb\u7b26\u53ef\u4ee5\u89e3\u9501\u864e\u5934\u6e5b\u91d1\u67aa\u3002",
			"\u5b8c\u6210\u5267\u60c5\uff08\u56f0\u96be\uff09\u53ef\u4ee5\u89e3\u9501\u9f99\u80c6\u67aa\u3002", "5\u5f20\u4f1a\u5fc3\u7b26\u53ef\u4ee5\u89e3\u9501\u9738\u738b\u67aa\u3002", "\u5e08\u5085\u66fe\u4e0e\u3002", "\u63a2\u7d22\u9690\u85cf\u5730\u70b9\u53ef\u4ee5\u89e3\u9501\u7384\u94c1\u5f13\u3002",
			"5\u5f20\u9632\u5fa1\u7b26\u53ef\u4ee5\u89e3\u9501\u6c89\u94f6\u5f13\u3002", "5\u5f20\u4f53\u529b\u7b26\u53ef\u4ee5\u89e3\u9501\u8d64\u91d1\u5f13\u3002", "\u5b8c\u6210\u5267\u60c5\uff08\u5730\u72f1\uff09\u53ef\u4ee5\u89e3\u9501\u5c04\u6708\u5f13\u3002", "\u63a2\u7d22\u9690\u85cf\u5730\u70b9\u53ef\u4ee5\u89e3\u9501\u56db\u8fde\u94bb\u3002", "5\u5f20\u4f53\u529b\u7b26\u548c5\u9632\u5fa1\u7b26\u53ef\u4ee5\u89e3\u9501\u957f\u547d\u9501\u3002",
			"\u5b8c\u6210\u6728\u4eba\u5df7\uff08\u666e\u901a\uff09\u53ef\u4ee5\u89e3\u9501\u5929\u4e4b\u955c\u3002", "\u5b8c\u6210\u6728\u4eba\u5df7\uff08\u56f0\u96be\uff09\u53ef\u4ee5\u89e3\u9501\u798f\u6cfd\u4f69\u3002", "\u5b8c\u6210\u6728\u4eba\u5df7\uff08\u5730\u72f1\uff09\u53ef\u4ee5\u89e3\u9501\u8840\u820d\u5229\u3002", "5\u5f20\u4f53\u529b\u7b26\u53ef\u4ee5\u6362\u670d\u4e00\u9897\u751f\u547d\u836f\u3002", "5\u5f20\u653b\u51fb\u7b26\u53ef\u4ee5\u6362\u670d\u4e00\u9897\u653b\u51fb\u836f\u3002",
			"5\u5f20\u9632\u5fa1\u7b26\u53ef\u4ee5\u6362\u670d\u4e00\u9897\u9632\u5fa1\u836f\u3002", "5\u5f20\u7206\u51fb\u7b26\u53ef\u4ee5\u6362\u670d\u4e00\u9897\u7206\u51fb\u836f\u3002", "2\u9897\u4e94\u5f69\u77f3\u53ef\u636210\u9897\u91d1\u75ae\u836f\u3002" };

	/**
	 * Initial item table, 25 rows of six ints, copied into itemData by resetSession. Row 0
	 * {0,10020,0,0,1,2}: field 1 gives base 20 plus 10 per level, field 4 is level 1, and field 5
	 * = 2 has ownership digit 2 and equip class 0. Row 3 has field 5 = 105100: hundreds digit 1
	 * puts it in craft list 1, 105 % 100 = 5 is the material count and 1 the material index.
	 */
	static int[] monsterStats = (new int[] { 
			0, 10020, 0, 0, 1, 2, 
			0, 10020, 10020, 0, 1, 200, 
			20100, 10020, 0, 0, 1, 200, 
			0, 20040, 0, 0, 1, 105100, 
			0, 10020, 0, 3010, 1, 305100, 
			0, 10020, 0, 0, 1, 212, 
			20100, 10020, 0, 0, 1, 210, 
			0, 20040, 0, 0, 1, 105110, 
			0, 10020, 10020, 0, 1, 210,
			0, 10020, 0, 3010, 1, 305110,
			0, 10020, 0, 0, 1, 222,
			0, 20040, 0, 0, 1, 220,
			0, 10020, 10020, 0, 1, 205120,
			20100, 10020, 0, 0, 1, 5120,
			0, 10020, 0, 3010, 1, 220,
			0, 0, 0, 10, -1, 230,
			50, 0, 20, 0, -1, 5130,
			0, 20, 20, 0, -1, 230,
			0, 0, 0, 50, -1, 230,
			0, 0, 0, 0, -1, 230,
			30, 0, 0, 0, -1, 8140,
			0, 10, 0, 0, -1, 108140,
			0, 0, 10, 0, -1, 208140,
			0, 0, 0, 3, -1, 308140,
			0, 0, 0, 0, -1, 402140 });
	/**
	 * Live item table with the same layout; null until resetSession. It is saved and loaded whole,
	 * so its length must match what the save holds.
	 */
	static int[] itemData;
	/**
	 * Stat labels indexed 0..3 like the item fields; describeItem appends them for each non-zero
	 * bonus.
	 */
	static String[] statNames = (new String[] { "\u751f\u547d\u6700\u5927\u503c", "\u653b\u51fb", "\u9632\u5fa1", "\u66b4\u51fb" });

	/**
	 * Index into actionNames for the page-0 hint box in updateGame; -1 hides the box.
	 */
	public static int lastKey = -1;
	public static int enemyCount = 0;

	/**
	 * The active pause command list; initPauseMenu points it at menuCycle.
	 */
	public static int[] keyFlags;
	public static int rankCount;
	/**
	 * Command that was under the pause cursor before the last move.
	 */
	public static int cursorTarget;

	/**
	 * Command chosen in the pause menu; -1 when none.
	 */
	public static int eventCode;
	/**
	 * Number of selectable pause commands, counted by initPauseMenu.
	 */
	public static int eventCount;
	/**
	 * Frames painted so far inside waitFrames; it starts at -1.
	 */
	public static int frameCount;

	/**
	 * Start time of the current frame in gameLoop.
	 */
	public long lastFrameTime;
	public static int charge;
	/**
	 * Current stage page, an index into the per-page tables. It names the script, map and tile
	 * files, picks stage images, and page 0 gets the hub-only overlays (ticker, action box, full
	 * heal on load).
	 */
	public static int pageIndex;
	public static boolean soundOn = true;
	/**
	 * Which static text page drawTextPage shows: 2, 3 or 4.
	 */
	public static byte pageIndex2;

	/** 正在显示提示信息 */
	public static boolean busy = false;

	/**
	 * When true, updateGame saves, drops images and switches to story screen 16.
	 */
	public static boolean confirmed;
	
	/**
	 * True while the box started by showReward is up; updateGame then draws only the scene and
	 * that box, and paintReward clears the flag after the last page.
	 */
	public static boolean battleActive = false;

	/**
	 * Step of the level-load sequence in updateFrame: 0 reset, 1 tip, 2 load, 6 wipe closing, 7
	 * wipe opening, 8 finish.
	 */
	int mapX;

	/**
	 * Width in pixels of each wipe bar.
	 */
	int mapY;

	/**
	 * Tileset number per page; updateFrame builds the tile filenames from value+1.
	 */
	int[] pageTilesets = new int[] {1, 1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3, 3, 3, 3, 6, 5, 5, 5, 5, 6, 6, 6, 6, 6, 6 };
	/**
	 * One loading tip per level load, picked by stepCounter, which cycles through 0..9.
	 */
	String[] hints = (new String[] { "\u63a2\u7d22\u5730\u56fe\u80fd\u83b7\u5f97\u66f4\u591a\u7684\u9053\u5177\u3002", "\u4f53\u529b\u4e0d\u591f\u65f6\uff0c\u53ef\u63090\u952e\u4f7f\u7528\u91d1\u75ae\u836f\u3002", "NPC\u5934\u4e0a\u6709\u60ca\u53f9\u53f7\uff0c\u4ee3\u8868\u6709\u65b0\u7684\u5185\u5bb9\uff0c\u5343\u4e07\u522b\u9519\u8fc7\u3002",
			"\u653b\u51fb\u8fc7\u7a0b\u4e2d\u968f\u65f6\u6309\u65b9\u5411\u952e\u4e0b\uff0c\u53ef\u4e2d\u65ad\u653b\u51fb\u4f7f\u7528\u6ed1\u94f2\u3002", "\u6d3b\u7528\u6ed1\u94f2\u53ef\u4ee5\u8fbe\u5230\u65e0\u4f24\u8fc7\u5173\u3002", "\u65e0\u4f24\u8fc7\u5173\u53ef\u5f97\u5230\u66f4\u591a\u9053\u5177\u5956\u52b1\u3002", "\u6309\u4f4f5\u952e\u6216\u786e\u5b9a\u952e\u4e0d\u653e\uff0c\u80fd\u8fde\u7eed\u653b\u51fb\u654c\u4eba\u3002",
			"\u591a\u5347\u7ea7\u4e3b\u89d2\u5c5e\u6027\uff0c\u53bb\u6311\u6218\u6e38\u620f2\u5468\u76ee\u5730\u72f1\u96be\u5ea6\u3002", "\u653b\u51fb\u8fc7\u7a0b\u4e2d\u968f\u65f6\u6309\u65b9\u5411\u952e\u4e0b\uff0c\u53ef\u4e2d\u65ad\u653b\u51fb\u4f7f\u7528\u6ed1\u94f2\u3002", "\u8fde\u51fb\u4e2d\u6309\u5de6\u53f3\u65b9\u5411\u952e\u4efb\u610f\u6539\u53d8\u653b\u51fb\u65b9\u5411\u3002" });
	
	int stepCounter = 0;
	/**
	 * When above 0, only keys whose flag is in the mask register; 0 accepts every key.
	 */
	static int keyMask = 0;
	/** 存档名称 */
	String saveName = "shaoli2 k506";
	/**
	 * Bytes from the last loadResourceData call, handed to GameWorld.loadWorld.
	 */
	public static byte[] resourceData;
	/**
	 * At most one flash waits at a time; flashScreen ignores new requests until drawFlash has used
	 * this one.
	 */
	static boolean effectPending = false;
	/**
	 * Colour of the waiting flash.
	 */
	static int hudTick;

	/** 待处理的奖励代码（-1=无） */
	static int lastIndex = -1;
	/**
	 * Text of the current reward box drawn by drawMessage().
	 */
	static String lastText = "";

	
	/**
	 * Help topics; the selected row indexes helpTexts.
	 */
	String[] helpLines = ((new String[] { "1 \u79fb\u52a8\u65b9\u6cd5", "2 \u653b\u51fb\u65b9\u6cd5", "3 \u6012\u6c14\u653b\u51fb", "4 \u5173\u4e8e\u5347\u7ea7", "5 \u5173\u4e8e\u9053\u5177", "6 \u5173\u4e8e\u6b66\u5668", "7 \u6b66\u5668\u5347\u7ea7", "8 \u7269\u54c1\u5408\u6210" }));


    /**
     * Shared selection index: the main menu row 1..5 into menuLabels, and the pause menu position
     * in keyFlags.
     */
    public static int gameState = 1;
    public static int mapScrollY;
    static boolean loading = false;
    public static int currentLevel;
    int playerAnim;
    /**
     * Help body per topic, in the same order as helpLines.
     */
    String[] helpTexts = {"\u6309\u4e0b\u81ea\u5df1\u60f3\u8981\u79fb\u52a8\u65b9\u5411\u5bf9\u5e94\u7684\u952e\u4f4d\u5c31\u53ef\u4ee5\u5411\u90a3\u4e2a\u65b9\u5411\u79fb\u52a8\u4e86\u3002\u5bfc\u822a\u5de6\u952e\u548c4\u952e\u5411\u5de6\u79fb\u52a8\uff0c\u5bfc\u822a\u53f3\u952e\u548c6\u952e\u5411\u53f3\u79fb\u52a8\u3002\u5bfc\u822a\u4e0a\u952e\u548c2\u952e\u5411\u6b63\u524d\u65b9\u8df3\u8dc3\u3002\u5bfc\u822a\u4e0b\u952e\u548c8\u952e\u4e0b\u94f2\u3002",
            "\u6309\u4e0b\u786e\u5b9a\u952e\u548c5\u952e\u5c31\u4f1a\u671d\u7740\u9762\u5411\u7684\u65b9\u5411\u4f7f\u7528\u88c5\u5907\u7684\u6b66\u5668\u8fdb\u884c\u653b\u51fb\u3002\u4e0d\u540c\u7684\u6b66\u5668\u653b\u51fb\u65b9\u5f0f\u4e5f\u4e0d\u540c\u3002",
            "\u5728\u6e38\u620f\u8fc7\u7a0b\u4e2d\u653b\u51fb\u654c\u4eba\u4f1a\u79ef\u7d2f\u6012\u6c14\uff0c\u5f53\u6012\u6c14\u6ee1\u4e86\u4ee5\u540e\uff0c\u6309\u4e0b9\u952e\u5c31\u53ef\u4ee5\u4f7f\u7528\u6012\u6c14\u653b\u51fb\u4e86\u3002\u6012\u6c14\u653b\u51fb\u7684\u8fc7\u7a0b\u4e2d\u5168\u8eab\u65e0\u654c\uff0c\u5e76\u4e14\u5a01\u529b\u6781\u5927\u3002",
            "\u6253\u5012\u4e86\u654c\u4eba\uff0c\u5c31\u53ef\u4ee5\u83b7\u5f97\u8fd9\u4e2a\u654c\u4eba\u7684\u7ecf\u9a8c\u503c\u3002\u7ecf\u9a8c\u503c\u79ef\u7d2f\u5230\u4e00\u5b9a\u7a0b\u5ea6\u5c31\u53ef\u4ee5\u7ed9\u81ea\u5df1\u7684\u5c5e\u6027\u5347\u7ea7\uff0c\u4eba\u4f1a\u53d8\u5f3a\u3002\n\u65b9\u6cd5\u662f\u6309\u53f3\u8f6f\u952e\u8c03\u51fa\u72b6\u6001\u83dc\u5355\uff0c\u8fdb\u5165\u4eba\u7269\u5347\u7ea7\u6a21\u5f0f\u3002\n\u4eba\u7269\u7684\u80fd\u529b\u4e3a\u751f\u547d\u503c\uff0c\u653b\u51fb\u529b\uff0c\u9632\u5fa1\u529b\uff0c\u7206\u51fb\u7387\u3002\u6309\u3002\u5bfc\u822a\u53f3\u952e\u4e3a\u5c5e\u6027\u589e\u52a0\u7ecf\u9a8c\uff0c\u5bfc\u822a\u5de6\u952e\u51cf\u5c11\u7ecf\u9a8c\uff0c\u5f53\u589e\u52a0\u7ecf\u9a8c\u8fbe\u5230\u5f53\u524d\u7b49\u7ea7\u6240\u9700\u7ecf\u9a8c\u65f6\uff0c\u8be5\u5c5e\u6027\u5c06\u5f97\u5230\u5347\u7ea7\u3002\u6bcf\u79cd\u80fd\u529b\u7684\u521d\u59cb\u7b49\u7ea7\u4e3a1\u7ea7\uff0c\u8981\u5347\u5230\u66f4\u9ad8\u7684\u7b49\u7ea7\uff0c\u5fc5\u987b\u6d88\u8017\u66f4\u591a\u7684\u7ecf\u9a8c\u3002",
            "\u67d0\u4e9bBOSS\u578b\u654c\u4eba\u4f1a\u643a\u5e26\u9053\u5177\u7684\uff0c\u6253\u5012\u4ed6\u4eec\u5c31\u53ef\u4ee5\u83b7\u5f97\u6389\u843d\u7684\u7269\u54c1\u3002\u6536\u96c6\u8fd9\u4e9b\u9053\u5177\u4f1a\u5bf9\u4e3b\u89d2\u7684\u5c5e\u6027\u6709\u76f8\u5f53\u5927\u7684\u63d0\u5347\u3002\n\u5f53\u7136\uff0c\u8fd8\u6709\u4e00\u4e9b\u7279\u6b8a\u9053\u5177\u4f1a\u9690\u85cf\u5728\u5730\u56fe\u7684\u5404\u4e2a\u89d2\u843d\uff0c\u8fd9\u5c31\u8981\u9760\u81ea\u5df1\u53bb\u6316\u6398\u4e86\u3002",
            "\u672c\u6e38\u620f\u67093\u79cd\u7c7b\u578b\u7684\u6b66\u5668\uff1a\u5206\u522b\u662f\u5251\uff0c\u77db\uff0c\u5f13\u3002\u6bcf\u79cd\u7c7b\u578b\u7684\u6b66\u5668\u53c8\u6709\u5f88\u591a\u628a\u3002\u628a\u8fd9\u4e9b\u6b66\u5668\u90fd\u6536\u96c6\u9f50\u5168\u4e00\u5b9a\u4f1a\u5f88\u6709\u8da3\u5473\u5427\u3002\n\u5e08\u5085\u90a3\u91cc\u9009\u62e9\u4f60\u8981\u7528\u7684\u6b66\u5668\uff0c\u5728\u6e38\u620f\u4e2d\u5c31\u53ef\u4ee5\u4f7f\u7528\u4e86\uff0c\u5728\u6e38\u620f\u8fc7\u7a0b\u4e2d\u662f\u4e0d\u80fd\u5207\u6362\u6b66\u5668\u7684\u54e6\u3002",
            "\u626b\u5730\u50e7\u5e08\u5144\u7cbe\u901a\u6b66\u5668\u953b\u9020\u4e4b\u672f\u3002\u4f60\u53ef\u4ee5\u5728\u6e38\u620f\u8fc7\u7a0b\u4e2d\u627e\u4ed6\u5347\u7ea7\u6b66\u5668\u3002\u5f53\u7136\uff0c\u4ed6\u53ef\u4e0d\u662f\u6177\u6168\u4e4b\u4eba\uff0c\u9700\u8981\u4ed8\u51fa\u4e00\u70b9\u4ee3\u4ef7\u3002",
            "\u672c\u5bfa\u7684\u65b9\u4e08\u7cbe\u901a\u7269\u54c1\u5408\u6210\u4e4b\u672f\u3002\u53ef\u662f\u8fd9\u79cd\u4e8b\u600e\u4e48\u80fd\u53bb\u9ebb\u70e6\u65b9\u4e08\u5462\uff0c\u5475\u5475\u3002"};
    /**
     * Chapter chosen, 0..5, indexing chapterNames and the factor tables. Chapter 2 is only reached
     * through drawTrainingMenu; left and right in drawLevelSelect step over it.
     */
    static byte selectedLevel = 0;
    /**
     * Highest chapter reached per difficulty, -1 while locked; saved with the record.
     */
    byte[] flagBytes = {0, -1, -1};
    String[] chapterNames = {"\u7b2c\u4e00\u7ae0", "\u7b2c\u4e8c\u7ae0", "\u9690\u85cf\u7ae0", "\u7b2c\u4e09\u7ae0",
            "\u7b2c\u56db\u7ae0", "\u7b2c\u4e94\u7ae0"};
    String[] equipNames = {"\u5f00\u59cb\u6e38\u620f", "\u88c5\u5907\u6b66\u5668", "\u88c5\u5907\u9970\u54c1"};
    /**
     * Row cursor of drawTrainingMenu, 0..1.
     */
    byte cursorPos = 0;
    String[] difficultyNames = {"\u666e\u901a", "\u56f0\u96be", "\u5730\u72f1"};
    String[] locationNames = {"\u85cf\u7ecf\u9601", "\u5bfa\u9662\u5916", "\u6728\u4eba\u5df7", "\u738b\u5e9c\u5916",
            "\u79d8\u9053", "\u5927\u6bbf"};
    static int[] stageBoundaries = {1, 5, 9, 18, 21, 26};
    /**
     * Frames an attribute key has been held on the level-up screen; 0 while none is held.
     */
    int pageIndex3 = 0;
    /**
     * Frame counter that drives the blink of the damage icons.
     */
    int effectFrame = 0;
    int menuPage2 = 0;
    /**
     * Labels of the list shown by the equip, upgrade and craft screens; menuSizes and
     * menuPositions run parallel to it.
     */
    String[] dialogLines;
    /**
     * Lines scrolled on story screen 16.
     */
    String[] storyText = {"\u540e\u8bb0\uff1a\u5728\u5c11\u6797\u5f1f\u5b50\u7684\u534f",
            "\u52a9\u4e0b\uff0c\u671d\u5ef7\u7c89\u788e\u4e86\u5357\u9633",
            "\u738b\u7684\u91ce\u5fc3\u3002\u5706\u771f\u88ab\u62bc\u5f80",
            "\u4eac\u57ce\u95ee\u7f6a\uff0c\u5f20\u5148\u950b\u7387\u9886",
            "\u5927\u519b\u56de\u5f52\u5927\u5b8b\u3002\u5c11\u6797\u6062",
            "\u590d\u4e86\u5f80\u65e5\u7684\u5e73\u9759\uff0c\u4e00\u6d3e", "\u7965\u548c\u4e4b\u6c14\uff01", "",
            "\u661f\u8fb0\u5de5\u4f5c\u5ba4 2008"};
    int scrollOffset = 0;
    /**
     * Function menu rows; row i opens menuPage i+1.
     */
    String[] mainMenuNames = {"\u5c5e\u6027\u5347\u7ea7", "\u4eba\u7269\u5c5e\u6027", "\u67e5\u770b\u9053\u5177",
            "\u6e38\u620f\u5546\u5e97"};
    int selectedRow = 0;
    boolean equipMode = false;
    static String[] attrLabels = {"\u751f\u547d", "\u653b\u51fb", "\u9632\u5fa1", "\u66b4\u51fb"};
    /**
     * Row cursor reused by the start menu (0..2) and the function menu (0..3).
     */
    int currentMenu = 0;
    /**
     * Text shown by drawDialog and by the craft result box; each screen writes it before setting
     * busy.
     */
    static String confirmText = "";
    int dialogIndex = 0;
    /**
     * Shop rows; row i starts purchase 15+i.
     */
    String[] shopNames = {"\u73cd\u8d35\u9970\u54c1\u7bb1", "\u4e94\u5f69\u795e\u77f3\u7bb1", "\u836f\u7bb1",
            "\u53cc\u500d\u7ecf\u9a8c", "\u6b63\u7248\u6fc0\u6d3b"};
    /**
     * Phase of drawTransition, 0..2.
     */
    int animStep = 0;
    /**
     * Pixel progress within the current drawTransition phase.
     */
    int animOffset = 0;
    /**
     * Ticker lines scrolled by drawTransition, in turn.
     */
    String[] helpTextLines = {"\u6309\u201c\u79d8\u7c4d\u201d\u53ef\u4ee5\u8fdb\u5165\u529f\u80fd\u83dc\u5355\uff08\u6e38\u620f\u5546\u5e97\u3001\u5c5e\u6027\u67e5\u770b\u3001\u5c5e\u6027\u5347\u7ea7\u3001\u9053\u5177\u67e5\u770b\uff09\u3002",
            "\u6309\u201c\u83dc\u5355\u201d\u53ef\u4ee5\u8fdb\u5165\u7cfb\u7edf\u83dc\u5355\uff08\u6b63\u7248\u6fc0\u6d3b\u3001\u53cc\u500d\u7ecf\u9a8c\u3001\u58f0\u97f3\u8bbe\u7f6e\u3001\u6e38\u620f\u5e2e\u52a9\u3001\u9000\u51fa\uff09\u3002",
            "\u6e38\u620f\u5546\u5e97\u4e2d\u53ef\u6b63\u7248\u6fc0\u6d3b\u3002",
            "\u6e38\u620f\u5546\u5e97\u4e2d\u53ef\u83b7\u5f97\u88c5\u5907\u3002",
            "\u6e38\u620f\u5546\u5e97\u4e2d\u53ef\u83b7\u5f97\u6b66\u5668\u5347\u7ea7\u6750\u6599\u3002",
            "\u6e38\u620f\u5546\u5e97\u4e2d\u53ef\u83b7\u5f97\u8865\u8840\u836f\u54c1\u3002",
            "\u6e38\u620f\u5546\u5e97\u4e2d\u53ef\u6fc0\u6d3b\u53cc\u500d\u7ecf\u9a8c\u3002"};
    /**
     * Text shown before a new game overwrites an existing save.
     */
    String confirmPrompt = "\u5f00\u59cb\u65b0\u7684\u6e38\u620f\u5c06\u4f1a\u6e05\u7a7a\u4ee5\u524d\u7684\u6e38\u620f\u8bb0\u5f55\u3002\u662f\u5426\u5f00\u59cb\u65b0\u7684\u6e38\u620f\uff1f";
    int confirmIndex = 0;
    /**
     * Labels drawn in the pause menu, one per selectable command in menuCycle.
     */
    static String[] battleOptions = {"\u6b63\u7248\u6fc0\u6d3b", "\u53cc\u500d\u7ecf\u9a8c", "\u8fd4\u56de\u6e38\u620f",
            "\u8fd4\u56de\u4e3b\u83dc\u5355", "\u6e38\u620f\u5e2e\u52a9", "\u9000\u51fa\u6e38\u620f"};
    /**
     * Switches the pause screen into its game-over variant.
     */
    static boolean gameLost;
    /**
     * Half-height of the pause menu clip band; 0 means the band is closed.
     */
    int chapterIndex = 0;
    /**
     * 0 while the pause menu opens or stays open, 1 while it closes before a command runs.
     */
    byte dirtyFlag = 0;
    /**
     * True once a level load has run, so leaving a text page returns to the pause menu rather than
     * the main menu.
     */
    boolean dialogOpen;
    /**
     * Shop row cursor, 0..4.
     */
    int dropCount = 0;
    /**
     * Four icon slots; drawDamageNumbers shows each positive value as icon frame value-1 and skips
     * the others.
     */
    static int[] damageDigits = {0, 0, 0, 0};
    /**
     * GameWorld.objects index that the damage icons are placed over.
     */
    static int damageUnit = 0;
    byte shopCursor = 0;
    byte shopRow = 0;
    /**
     * Event whose text paintEvent shows; the level load sets it to -1.
     */
    static int eventId;
    byte menuState = 0;
    /**
     * Main menu captions by gameState; index 0 is never selected because gameState wraps within
     * 1..5.
     */
    String[] menuLabels = {"", "\u7ee7\u7eed\u6e38\u620f", "\u65b0\u7684\u6e38\u620f", "\u6e38\u620f\u5e2e\u52a9",
            "\u6e38\u620f\u5173\u4e8e", "\u9000\u51fa\u6e38\u620f"};
    boolean visible = true;
    int confirmRow;
    byte[] itemSlots = new byte[10];
    int[] itemCounts2 = new int[10];
    public static int[] toggleOptions = {0, 1};
    public static int[] skillSlots = {5, 6, 11, 12, 17};
    public static int[] equipSlots = {8, 13, 14, 15, 16};
    public static int[] tileIdsAlt = {7, 8, 14, 15, 16};
    public static int[] colorPalette = {0xFF0000, 0xE20000, 0xBF0000, 0xA00000, 0, 0, 0, 0};
    int cursorOffset = 0;
    /**
     * Always 16, set in the constructor.
     */
    final short cellSize;
    /**
     * Font height taken once in the constructor.
     */
    final short lineHeight;
    /**
     * Per-event bytes read by paintEvent at the current depth: a negative value shows the text on
     * a black screen, any other the bottom box. The constructor fills each row with {0,0}.
     */
    private byte[][] tileData;
    /**
     * Page within the current event: 0 after setEvent and raised by one on each page turn.
     */
    static int depth;
    static int eventParam;
    int textLineCount;

    /**
     * Scales by difficulty and chapter, then adds a fifth when doubled. Example: difficulty 1,
     * chapter 2 gives attackFactors[2] = 10, so 10*20+60 = 260; doubled it is 520, plus 104,
     * returning 624.
     */
    static int enemyAttack(boolean doubled) {
        int heal = 0;
        switch (selectedIndex) {
            case 0:
                heal = attackFactors[selectedLevel] * 10 * (doubled ? 2 : 1);
                break;
            case 1:
                heal = (attackFactors[selectedLevel] * 20 + 60) * (doubled ? 2 : 1);
                break;
            case 2:
                heal = (attackFactors[selectedLevel] * 40 + 160) * (doubled ? 2 : 1);
                break;
        }
        return heal + (doubled ? heal / 5 : 0);
    }

    /**
     * Doubled returns twice the doubled cost. Example: difficulty 0, chapter 0 has
     * damageFactors[0] = 0, so undoubled gives 200 and doubled gives 1500 × 2 = 3000, the value
     * drawBossHpBar divides by.
     */
    static int enemyMaxHp(boolean doubled) {
        int cost = 0;
        switch (selectedIndex) {
            case 0:
                cost = doubled ? 1500 + 750 * damageFactors[selectedLevel] : damageFactors[selectedLevel] * 100 + 200;
                break;
            case 1:
                cost = doubled ? 6000 + 1500 * damageFactors[selectedLevel] : damageFactors[selectedLevel] * 200 + 800;
                break;
            case 2:
                cost = doubled ? 15000 + 3750 * damageFactors[selectedLevel] : damageFactors[selectedLevel] * 500 + 2000;
        }
        return cost + (doubled ? cost : 0);
    }

    /**
     * Example: difficulty 0, chapter 1 (damageFactors 1) adds 30 points, or 300 when doubled, each
     * times expMultiplier.
     */
    static void addExp(boolean doubled) {
        switch (selectedIndex) {
            case 0:
                experience += (damageFactors[selectedLevel] * 10 + 20) * (doubled ? 10 : 1) * expMultiplier;
                break;
            case 1:
                experience += (damageFactors[selectedLevel] * 20 + 80) * (doubled ? 10 : 1) * expMultiplier;
                break;
            case 2:
                experience += (damageFactors[selectedLevel] * 50 + 200) * (doubled ? 10 : 1) * expMultiplier;
        }
    }

    /**
     * Ignored outside mode 0, so rage cannot grow while the doubling state drains it; each unit is
     * worth 4 and the gauge stops at maxRage.
     */
    public static void addRage(int amount) {
        if (mode != 0) {
            return;
        }
        eventTimer2 += amount * 4;
        if (eventTimer2 > maxRage) {
            eventTimer2 = maxRage;
        }
    }

    /**
     * Capped at getMaxHp, which needs itemData to exist.
     */
    public static void healHp(int amount) {
        cooldown += amount;
        if (cooldown > getMaxHp()) {
            cooldown = getMaxHp();
        }
    }

    /**
     * Called once per tick. In mode 2 rage drains 2 per call; an odd value reaches -1 for one call
     * before being set to 0, and that call also ends mode 2.
     */
    public static void tickStatus() {
        if (cooldown2 > 0) {
            cooldown2--;
        }
        if (mode == 2) {
            if (eventTimer2 > 0) {
                eventTimer2 -= 2;
            } else {
                eventTimer2 = 0;
                mode = 0;
            }
        }
    }

    /**
     * Writes the same value to direction and mode, so a non-zero state also switches updateGame to
     * the strip drawing.
     */
    public static void setState(byte value) {
        direction = value;
        mode = value;
    }

    /**
     * Resetting digitAnimStep makes drawCoins show the new ones digit large again.
     */
    public static void addHits(int amount) {
        counter += amount;
        digitAnimStep = 0;
    }

    /**
     * Nothing is drawn below one hit. The tens and higher part (counter / 10) is drawn only when
     * non-zero, with the last drawNumber argument differing from the ones digit.
     */
    public void drawCoins(int x, int y) {
        if (counter < 1) {
            return;
        }
        GraphicsUtil.drawRegion(graphics, digitImages[1], x + 20, y - 7, 26, 29, 200, 0);
        if (counter / 10 > 0) {
            GraphicsUtil.drawNumber(graphics, digitImages[0], counter / 10, x, y, 15, 14, 1);
        }
        // the ones digit is drawn large and raised for the first two frames after a change
        switch (digitAnimStep) {
            case 0:
            case 1:
                GraphicsUtil.drawNumber(graphics, digitImages[1], counter % 10, x, y - 4, 20, 19, 0);
                digitAnimStep++;
                break;
            default:
                GraphicsUtil.drawNumber(graphics, digitImages[0], counter % 10, x, y, 15, 14, 0);
        }
    }

    /**
     * Looks up the threshold for the chosen class at its current level. Example: class 1 at level
     * 2 reads expTable[2 + 6] = 1, so only index 0 passes.
     */
    static boolean canLearnSkill(int index) {
        return index < expTable[attackStats[chosenWeaponClass] + chosenWeaponClass * 6];
    }

    /**
     * Sum of base HP (×120/100 with 10 or more of material 0), the weapon's field 0 scaled by
     * weapon level, the accessory's field 0, and 30 per crafted item 20 with the initial table.
     * Fresh session with no gear: getBaseStat(0) = 100 and every other term is 0, so 100.
     */
    public static int getMaxHp() {
        return (itemCounts[0] >= 10 ? getBaseStat(0) * 120 / 100 : getBaseStat(0)) + getItemField(itemData, 0, charLevels[0], 0) + getItemField(itemData, 0, charLevels[0], 1) * (getItemField(itemData, 4, charLevels[0], 0) - 1) + getItemField(itemData, 0, charLevels[1], 0) + getItemField(itemData, 0, 20, 0) * craftedCounts[0];
    }

    /**
     * Same sum for field 1, then times getDamageMultiplier and doubled when randomInt(100) is at
     * or below getCritRate, plus item 21's bonus per craft added after both multipliers. Each call
     * rolls again, so two calls can differ.
     */
    public int getAttackPower() {
        return ((itemCounts[1] >= 10 ? getBaseStat(1) * 120 / 100 : getBaseStat(1)) + getItemField(itemData, 1, charLevels[0], 0) + getItemField(itemData, 1, charLevels[0], 1) * (getItemField(itemData, 4, charLevels[0], 0) - 1) + getItemField(itemData, 1, charLevels[1], 0)) * getDamageMultiplier() * (GameConstants.randomInt(100) <= getCritRate() ? 2 : 1) + getItemField(itemData, 1, 21, 0) * craftedCounts[1];
    }

    /**
     * Same sum for field 2 with item 22's crafted bonus inside the bracket, so the whole value
     * doubles in the rage state.
     */
    public int getDefense() {
        return ((itemCounts[2] >= 10 ? getBaseStat(2) * 120 / 100 : getBaseStat(2)) + getItemField(itemData, 2, charLevels[0], 0) + getItemField(itemData, 2, charLevels[0], 1) * (getItemField(itemData, 4, charLevels[0], 0) - 1) + getItemField(itemData, 2, charLevels[1], 0) + getItemField(itemData, 2, 22, 0) * craftedCounts[2]) * getDamageMultiplier();
    }

    /**
     * Crit chance in percent from field 3; capped at 100, at which getAttackPower always doubles.
     */
    public int getCritRate() {
        int rate = (itemCounts[3] >= 10 ? getBaseStat(3) * 120 / 100 : getBaseStat(3)) + getItemField(itemData, 3, charLevels[0], 0) + getItemField(itemData, 3, charLevels[0], 1) * (getItemField(itemData, 4, charLevels[0], 0) - 1) + getItemField(itemData, 3, charLevels[1], 0) + getItemField(itemData, 3, 23, 0) * craftedCounts[3];
        return rate > 100 ? 100 : rate;
    }

    /**
     * Attack without the random crit roll; item 21's field 1 is taken 20 times instead of per
     * craft, and the doubling applies to the whole sum.
     */
    public static int getBaseAttackPower() {
        return ((itemCounts[1] >= 10 ? getBaseStat(1) * 120 / 100 : getBaseStat(1)) + getItemField(itemData, 1, charLevels[0], 0) + getItemField(itemData, 1, charLevels[0], 1) * (getItemField(itemData, 4, charLevels[0], 0) - 1) + getItemField(itemData, 1, charLevels[1], 0) + getItemField(itemData, 1, 21, 0) * 20) * getDamageMultiplier();
    }

    /**
     * 2 only while mode is 2 and rage remains.
     */
    public static int getDamageMultiplier() {
        if (mode == 2 && eventTimer2 > 0) {
            return 2;
        }
        return 1;
    }

    /**
     * Value at the current level. Example at level 3: index 0 gives 120, 1 gives 6, 2 gives 11 and
     * 3 gives 4.
     */
    static int getBaseStat(int i) {
        switch (i) {
            case 0:
                return 100 + 10 * (getLevel(i) - 1);
            case 1:
                return 3 * (getLevel(i) - 1);
            case 2:
                return 3 * (getLevel(i) - 1) + 5;
            case 3:
                return 2 + getLevel(i) - 1;
            default:
                return 0;
        }
    }

    /**
     * Same formulas one level higher, so at level 3 index 0 gives 130.
     */
    static int getNextBaseStat(int i) {
        switch (i) {
            case 0:
                return 100 + 10 * getLevel(i);
            case 1:
                return 3 * getLevel(i);
            case 2:
                return 3 * getLevel(i) + 5;
            case 3:
                return 2 + getLevel(i);
            default:
                return 0;
        }
    }

    /**
     * Points needed for the next level: 100 at level 1, 300 at level 3.
     */
    static int getUpgradeNeed(int i) {
        return 100 * getLevel(i);
    }

    /**
     * Upgrades only below the cap and once enough points are allocated.
     */
    static void tryUpgrade(int i) {
        if (getLevel(i) < defenseStats[i] && allocated[i] >= getUpgradeNeed(i)) {
            upgradeAttribute(i);
        }
    }

    /**
     * The cap is checked again so a direct call cannot pass it. Both reads use getNextBaseStat
     * around the increment, so the reported gain is the step between levels: health from level 1
     * to 2 reads 110 then 120 and reports 10. busy set here makes drawLevelUpScreen show
     * confirmText, and HP is refilled to the new maximum.
     */
    static void upgradeAttribute(int i) {
        if (attackStats[i] < defenseStats[i]) {
            allocated[i] = 0;
            int before = getNextBaseStat(i);
            attackStats[i]++;
            int after = getNextBaseStat(i);
            lastUpgraded = i;
            busy = true;
            GameData2.resetPager();
            confirmText = new StringBuffer().append("\u5347\u7ea7\u6210\u529f\uff0c").append(attrLabels[i])
                    .append("\u5347\u7ea7\u81f3").append(getLevel(i)).append("\u7ea7\uff0c").append(attrLabels[i])
                    .append("\u589e\u52a0").append(after - before).append("\u70b9\u3002").toString();
            cooldown = getMaxHp();
        }
    }

    /**
     * Purchase starter used by checkStatCap and by the pause commands.
     */
    private static PurchaseManager helper = new PurchaseManager();







    // Item data flat array: six ints per item, index = itemID * 6 + field
    // Fields 0-3: stat values packed as increment * 1000 + base value
    // Field 4: item level
    // Field 5: decimal digits read separately by getItemField (ones digit: ownership count)



    static int getLevel(int index) {
        // Alias for attackStats, so level checks and saves read the same array.
        return attackStats[index];
    }

    /**
     * Returns true, blocking point changes, when the level is at its cap; a cap of 5 starts
     * purchase 0..3 for the attribute and a cap of 15 starts 4..7.
     */
    static boolean checkStatCap(int index) {
        if (attackStats[index] < defenseStats[index]) return false;
        if (defenseStats[index] == 5) {
            helper.startPurchase(index);
        } else if (defenseStats[index] == 15) {
            helper.startPurchase(4 + index);
        }
        return true;
    }

    /**
     * Points toward the next level, read by the level-up bars and labels.
     */
    static int getAllocated(int index) {
        return allocated[index];
    }


    /**
     * upgradeAttribute sets allocated to 0, so points above the need would be lost;
     * drawLevelUpScreen caps held amounts at need minus allocated.
     */
    static void allocatePoints(int index, int amount) {
        allocated[index] += amount;
        experience -= amount;
        tryUpgrade(index);
    }

    /**
     * Returns points without any check; callers keep amount at or below allocated.
     */
    static void releasePoints(int index, int amount) {
        allocated[index] -= amount;
        experience += amount;
    }

    /**
     * Takes amount from the rage gauge, floored at 0, and reports whether rage is left.
     */
    static boolean damageShield(int amount) {
        eventTimer2 -= amount;
        if (eventTimer2 <= 0) {
            eventTimer2 = 0;
        }
        return eventTimer2 > 0;
    }

    /**
     * Adds one of the material and shows its name and description in the reward box.
     */
    public static void recordUse(int itemId) {
        itemCounts[itemId]++;
        showReward(gemNames[itemId] + "。\n" + itemDescriptions[itemId]);
    }

    public static void addBonusCharge() {
        bonusCharges++;
    }

    /**
     * Spends a potion only while alive and below max HP; the heal is a fifth of max, capped by
     * healHp.
     */
    public static void useBonusCharge() {
        if (bonusCharges > 0 && cooldown > 0 && cooldown < getMaxHp()) {
            bonusCharges--;
            healHp(getMaxHp() / 5);
        }
    }

    /**
     * Ids 19..24 get fixed text. Other items list the level when field 4 is at least 0, then each
     * positive stat as base plus increment × (level - 1). Example item 0 at level 3: field 1 =
     * 10020 gives 20 + 10 × 2 = 40. Accessories have level -1 and increment 0, so their base shows
     * unchanged. A negative id returns null.
     */
    public static String describeItem(int itemId) {
        if (itemId < 0) return null;
        if (itemId == 19) return weaponNames[itemId] + " 无限使用超必杀";
        if (itemId == 20) return weaponNames[itemId] + " 生命最大值永久+30";
        if (itemId == 21) return weaponNames[itemId] + " 攻击力永久+10";
        if (itemId == 22) return weaponNames[itemId] + " 防御力永久+10";
        if (itemId == 23) return weaponNames[itemId] + " 爆击率永久+3%";
        if (itemId == 24) return weaponNames[itemId] + " 恢复生命值20%";
        String result = "";
        int targetUpgrade;
        String[] statLabels = new String[4];
        int[] statValues = new int[4];
        String base = weaponNames[itemId];
        targetUpgrade = getItemField(itemData, 4, itemId, 0);
        base += targetUpgrade >= 0 ? (" 等级" + targetUpgrade) : "";
        // Stat bonus: base value plus the per-level increment times (level - 1);
        // only non-zero stats are listed
        for (int s = 0; s < 4; s++) {
            statValues[s] = getItemField(itemData, s, itemId, 0)
                + getItemField(itemData, s, itemId, 1) * (getItemField(itemData, 4, itemId, 1) - 1);
            if (statValues[s] > 0) {
                statLabels[s] = " " + statNames[s] + "+" + statValues[s];
                base += statLabels[s];
            }
        }
        // Item 15 gets a note that it can be equipped from the character screen
        if (itemId == 15) {
            base += "。\n可以在人物属性界面装备";
        }
        result += base;
        result += "。";
        return result;
    }

    /**
     * Unlock-condition text for an item id.
     */
    public String getText(int idx) {
        return achievementTexts[idx];
    }

    /**
     * Gets the value of a specific field for a given item.
     * Fields 0-3: which == 0 gives the value modulo 1000, otherwise the value divided by 1000
     * Field 4: level
     * Field 5: which selects a group of decimal digits
     */
    public static int getItemField(int arr[], int field, int itemIndex, int which) {
        // A negative index returns 0, which lets stat getters pass the -1 of an empty equipment
        // slot. Example for fields 0..3: a stored 20100 gives 100 for which 0 and 20 for which 1.
        if (itemIndex < 0) return 0;
        if (field < 4) {
            int pack = which == 0 ? arr[itemIndex * 6 + field] % 1000 : arr[itemIndex * 6 + field] / 1000;
            return pack;
        }
        if (field == 4) return arr[itemIndex * 6 + 4];
        // Example for field 5 = 105100: which 0 gives 0, 1 gives 0, 2 gives 1, 3 gives 105 % 100 =
        // 5 and 4 gives 1.
        switch (which) {
            case 0: return arr[itemIndex * 6 + 5] % 10;  // ones digit: count
            case 1: return arr[itemIndex * 6 + 5] / 10 % 10; // tens digit
            case 2: return arr[itemIndex * 6 + 5] / 100 % 10; // hundreds digit
            case 3: return arr[itemIndex * 6 + 5] / 1000 % 100; // thousands and ten-thousands digits
            case 4: return arr[itemIndex * 6 + 5] / 100000 % 100; // hundred-thousands and millions digits
        }
        return 0;
    }

    /**
     * Returns true if the player owns at least 1 of the given item.
     */
    public static boolean isOwned(int id) {
        // Reads only the ownership digit; -1 is never owned.
        if (id < 0) return false;
        if (itemData[id * 6 + 5] % 10 >= 1) return true;
        return false;
    }

    /**
     * Acquires an item: item 24 adds 10 bonus charges, any other item increments its field 5,
     * then the item's description is shown.
     */
    public static void acquireItem(int id) {
        // Raising field 5 by one moves the ownership digit from 0 to 1, which loadEquipList marks
        // as new; equipping raises it to 2. A negative id does nothing.
        if (id < 0) return;
        if (id == 24) {
            bonusCharges += 10;
        } else {
            itemData[id * 6 + 5]++;
        }
        showReward(weaponNames[id] + "。\n" + describeItem(id));
    }

    /**
     * Returns the 五彩石 an upgrade to the given level costs; always 3.
     */
    public int getUpgradeCost(int id) {
        // The argument is not read; callers pass the target level.
        return 3;
    }

    /**
     * Raises the item's level by one.
     */
    public void upgradeItem(int id) {
        // Raises field 4 with no upper limit; describeItem and the upgrade preview grow each stat
        // by its increment per level.
        if (id < 0) return;
        itemData[id * 6 + 4]++;
    }

    /**
     * Event slots, -1 when unset. Slot 4 holds an event fired on the next page-0 load; slots
     * 14..16 are saved and, with 15, 16 and 14, gate the hint box for lastKey 1, 2 and 3.
     */
    public static byte[] eventFlags = { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };

    /**
     * Creates images only where the field is still null, so images shared between pages survive
     * until releaseImages2. Any exception ends loading for this call and leaves the remaining
     * fields null.
     */
    void loadStageImages(final int n) {
        try {
            if (GameCanvas.ceoImage == null) {
                GameCanvas.ceoImage = Image.createImage("/ceo.png");
            }
            if (this.cool2Image == null) {
                this.cool2Image = Image.createImage("/cool2.png");
            }
            if (this.coolImage == null) {
                this.coolImage = Image.createImage("/cool.png");
            }
            if (GameCanvas.weaponIconImage == null) {
                GameCanvas.weaponIconImage = Image.createImage("/weapbigicon.png");
            }
            if (this.eImage == null) {
                this.eImage = Image.createImage("/e.png");
            }
            if (GameCanvas.titleImage == null) {
                GameCanvas.titleImage = Image.createImage("/eat.png");
            }
            // Hero sheets and the digit and attack strips are only loaded away from page 0.
            if (GameCanvas.pageIndex != 0) {
                if (GameCanvas.heroImages[0] == null) {
                    GameCanvas.heroImages[0] = Image.createImage("/zhujiao1.png");
                }
                if (GameCanvas.heroImages[GameCanvas.chosenWeaponClass + 1] == null) {
                    GameCanvas.heroImages[GameCanvas.chosenWeaponClass + 1] = Image.createImage("/zhujiao" + (GameCanvas.chosenWeaponClass + 2) + ".png");
                }
                if (GameCanvas.heroImages[4] == null) {
                    GameCanvas.heroImages[4] = Image.createImage("/zhujiao5.png");
                }
                if (GameCanvas.attackProImage == null) {
                    GameCanvas.attackProImage = Image.createImage("/attackpro.png");
                }
                if (GameCanvas.digitImages[0] == null) {
                    GameCanvas.digitImages[0] = Image.createImage("/num2.png");
                }
                if (GameCanvas.digitImages[1] == null) {
                    GameCanvas.digitImages[1] = Image.createImage("/num3.png");
                }
            }
            if (GameCanvas.keyHelpImage == null) {
                GameCanvas.keyHelpImage = Image.createImage("/keyhelp.png");
            }
            // Page-specific enemies, traps and boss art; unlisted pages load nothing extra.
            switch (n) {
                case 0: {
                    if (GameCanvas.tashImage == null) {
                        GameCanvas.tashImage = Image.createImage("/tash.png");
                        break;
                    }
                    break;
                }
                case 1: {
                    if (GameCanvas.enemy1Image == null) {
                        GameCanvas.enemy1Image = Image.createImage("/enemy1.png");
                    }
                    if (GameCanvas.dartImage == null) {
                        GameCanvas.dartImage = Image.createImage("/feibiao.png");
                    }
                    if (GameCanvas.enemyImage == null) {
                        GameCanvas.enemyImage = Image.createImage("/heshang.png");
                        break;
                    }
                    break;
                }
                case 2: {
                    if (GameCanvas.enemy1Image == null) {
                        GameCanvas.enemy1Image = Image.createImage("/enemy1.png");
                    }
                    if (GameCanvas.dartImage == null) {
                        GameCanvas.dartImage = Image.createImage("/feibiao.png");
                    }
                    if (GameCanvas.doorImage == null) {
                        GameCanvas.doorImage = Image.createImage("/door1.png");
                        break;
                    }
                    break;
                }
                case 3: {
                    if (GameCanvas.enemy1Image == null) {
                        GameCanvas.enemy1Image = Image.createImage("/enemy1.png");
                    }
                    if (GameCanvas.dartImage == null) {
                        GameCanvas.dartImage = Image.createImage("/feibiao.png");
                        break;
                    }
                    break;
                }
                case 4: {
                    if (GameCanvas.enemy1Image == null) {
                        GameCanvas.enemy1Image = Image.createImage("/enemy1.png");
                    }
                    if (GameCanvas.bossBloodImage != null) {
                        break;
                    }
                    GameCanvas.bossBloodImage = Image.createImage("/bossBlood.png");
                    break;
                }
                case 5: {
                    if (GameCanvas.enemy2Image == null) {
                        GameCanvas.enemy2Image = Image.createImage("/enemy2.png");
                        break;
                    }
                    break;
                }
                case 6: {
                    if (GameCanvas.enemy2Image == null) {
                        GameCanvas.enemy2Image = Image.createImage("/enemy2.png");
                    }
                    if (GameCanvas.spikeImage == null) {
                        GameCanvas.spikeImage = Image.createImage("/dici.png");
                    }
                    if (GameCanvas.doorImage == null) {
                        GameCanvas.doorImage = Image.createImage("/door1.png");
                    }
                    if (GameCanvas.fireImage == null) {
                        GameCanvas.fireImage = Image.createImage("/fire.png");
                        break;
                    }
                    break;
                }
                case 7: {
                    if (GameCanvas.enemy2Image == null) {
                        GameCanvas.enemy2Image = Image.createImage("/enemy2.png");
                    }
                    if (GameCanvas.spikeImage == null) {
                        GameCanvas.spikeImage = Image.createImage("/dici.png");
                    }
                    if (GameCanvas.fireImage == null) {
                        GameCanvas.fireImage = Image.createImage("/fire.png");
                        break;
                    }
                    break;
                }
                case 8: {
                    if (GameCanvas.enemy2Image == null) {
                        GameCanvas.enemy2Image = Image.createImage("/enemy2.png");
                    }
                    if (GameCanvas.boss2Image1 == null) {
                        GameCanvas.boss2Image1 = Image.createImage("/boss2_1.png");
                    }
                    if (GameCanvas.boss2Image2 == null) {
                        GameCanvas.boss2Image2 = Image.createImage("/boss2_2.png");
                    }
                    if (GameCanvas.masterImage == null) {
                        GameCanvas.masterImage = Image.createImage("/shifu.png");
                    }
                    if (GameCanvas.bossBloodImage != null) {
                        break;
                    }
                    GameCanvas.bossBloodImage = Image.createImage("/bossBlood.png");
                    break;
                }
                case 12:
                case 13:
                case 9:
                case 10: {
                    if (GameCanvas.enemy4Image == null) {
                        GameCanvas.enemy4Image = Image.createImage("/enemy4.png");
                    }
                    if (GameCanvas.enemy5Image == null) {
                        GameCanvas.enemy5Image = Image.createImage("/enemy5.png");
                    }
                    if (GameCanvas.spikeImage == null) {
                        GameCanvas.spikeImage = Image.createImage("/dici.png");
                    }
                    if (GameCanvas.rockImage == null) {
                        GameCanvas.rockImage = Image.createImage("/luoshi.png");
                        break;
                    }
                    break;
                }
                case 11: {
                    if (GameCanvas.bossBloodImage != null) {
                        break;
                    }
                    GameCanvas.bossBloodImage = Image.createImage("/bossBlood.png");
                    break;
                }
                case 14: {
                    if (GameCanvas.doorImage == null) {
                        GameCanvas.doorImage = Image.createImage("/door1.png");
                    }
                    if (GameCanvas.enemy4Image == null) {
                        GameCanvas.enemy4Image = Image.createImage("/enemy4.png");
                    }
                    if (GameCanvas.enemy5Image == null) {
                        GameCanvas.enemy5Image = Image.createImage("/enemy5.png");
                    }
                    if (GameCanvas.spikeImage == null) {
                        GameCanvas.spikeImage = Image.createImage("/dici.png");
                    }
                    if (GameCanvas.rockImage == null) {
                        GameCanvas.rockImage = Image.createImage("/luoshi.png");
                        break;
                    }
                    break;
                }
                case 15: {
                    if (GameCanvas.boss7Image == null) {
                        GameCanvas.boss7Image = Image.createImage("/boss7.png");
                    }
                    if (GameCanvas.bossBloodImage != null) {
                        break;
                    }
                    GameCanvas.bossBloodImage = Image.createImage("/bossBlood.png");
                    break;
                }
                case 16: {
                    if (GameCanvas.bossBloodImage != null) {
                        break;
                    }
                    GameCanvas.bossBloodImage = Image.createImage("/bossBlood.png");
                    break;
                }
                case 17: {
                    if (GameCanvas.doorImage == null) {
                        GameCanvas.doorImage = Image.createImage("/door1.png");
                    }
                    if (GameCanvas.enemy2Image == null) {
                        GameCanvas.enemy2Image = Image.createImage("/enemy2.png");
                    }
                    if (GameCanvas.enemy3Image == null) {
                        GameCanvas.enemy3Image = Image.createImage("/enemy3.png");
                        break;
                    }
                    break;
                }
                case 18: {
                    if (GameCanvas.doorImage == null) {
                        GameCanvas.doorImage = Image.createImage("/door1.png");
                    }
                    if (GameCanvas.enemy2Image == null) {
                        GameCanvas.enemy2Image = Image.createImage("/enemy2.png");
                    }
                    if (GameCanvas.enemy3Image == null) {
                        GameCanvas.enemy3Image = Image.createImage("/enemy3.png");
                    }
                    if (GameCanvas.spikeImage == null) {
                        GameCanvas.spikeImage = Image.createImage("/dici.png");
                        break;
                    }
                    break;
                }
                case 19: {
                    if (GameCanvas.enemy2Image == null) {
                        GameCanvas.enemy2Image = Image.createImage("/enemy2.png");
                    }
                    if (GameCanvas.enemy3Image == null) {
                        GameCanvas.enemy3Image = Image.createImage("/enemy3.png");
                    }
                    if (GameCanvas.dartImage == null) {
                        GameCanvas.dartImage = Image.createImage("/feibiao.png");
                        break;
                    }
                    break;
                }
                case 20: {
                    if (GameCanvas.boss2Image1 == null) {
                        GameCanvas.boss2Image1 = Image.createImage("/boss2_1.png");
                    }
                    if (GameCanvas.boss2Image2 == null) {
                        GameCanvas.boss2Image2 = Image.createImage("/boss2_2.png");
                    }
                    if (GameCanvas.bossBloodImage != null) {
                        break;
                    }
                    GameCanvas.bossBloodImage = Image.createImage("/bossBlood.png");
                    break;
                }
                case 21:
                case 22:
                case 23: {
                    if (GameCanvas.enemy2Image == null) {
                        GameCanvas.enemy2Image = Image.createImage("/enemy2.png");
                    }
                    if (GameCanvas.enemy1Image == null) {
                        GameCanvas.enemy1Image = Image.createImage("/enemy1.png");
                    }
                    if (GameCanvas.spikeImage == null) {
                        GameCanvas.spikeImage = Image.createImage("/dici.png");
                    }
                    if (GameCanvas.dartImage == null) {
                        GameCanvas.dartImage = Image.createImage("/feibiao.png");
                        break;
                    }
                    break;
                }
                case 24: {
                    if (GameCanvas.boss5Image == null) {
                        GameCanvas.boss5Image = Image.createImage("/boss5.png");
                    }
                    if (GameCanvas.bossBloodImage != null) {
                        break;
                    }
                    GameCanvas.bossBloodImage = Image.createImage("/bossBlood.png");
                    break;
                }
                case 25: {
                    if (GameCanvas.enemy2Image == null) {
                        GameCanvas.enemy2Image = Image.createImage("/enemy2.png");
                    }
                    if (GameCanvas.enemy3Image != null) {
                        break;
                    }
                    GameCanvas.enemy3Image = Image.createImage("/enemy3.png");
                    break;
                }
                case 26: {
                    if (GameCanvas.masterImage == null) {
                        GameCanvas.masterImage = Image.createImage("/shifu.png");
                    }
                    if (GameCanvas.boss6Image == null) {
                        GameCanvas.boss6Image = Image.createImage("/boss6.png");
                    }
                    if (GameCanvas.bossBloodImage == null) {
                        GameCanvas.bossBloodImage = Image.createImage("/bossBlood.png");
                    }
                    if (GameCanvas.enemy2Image == null) {
                        GameCanvas.enemy2Image = Image.createImage("/enemy2.png");
                    }
                    if (GameCanvas.boss2Image1 == null) {
                        GameCanvas.boss2Image1 = Image.createImage("/boss2_1.png");
                        break;
                    }
                    break;
                }
            }
        }
        catch (Exception ex) {}
    }

    /**
     * Also releases the world's objects and the tile images, so GameWorld must already exist
     * (updateLoading creates it in step 2).
     */
    public void releaseImages2() {
        GameCanvas.heroImages[0] = null;
        GameCanvas.heroImages[1] = null;
        GameCanvas.heroImages[2] = null;
        GameCanvas.heroImages[3] = null;
        GameCanvas.heroImages[4] = null;
        GameCanvas.digitImages[0] = null;
        GameCanvas.digitImages[1] = null;
        GameCanvas.rockImage = null;
        this.frameImages[0] = null;
        GameCanvas.titleImage = null;
        GameCanvas.fireImage = null;
        this.coolImage = null;
        this.cool2Image = null;
        GameCanvas.attackProImage = null;
        GameCanvas.spikeImage = null;
        GameCanvas.extraImage = null;
        GameCanvas.ceoImage = null;
        GameCanvas.boss2Image1 = null;
        GameCanvas.boss2Image2 = null;
        GameCanvas.boss5Image = null;
        GameCanvas.boss6Image = null;
        GameCanvas.boss7Image = null;
        GameCanvas.enemy1Image = null;
        GameCanvas.enemy2Image = null;
        GameCanvas.enemy3Image = null;
        GameCanvas.enemy4Image = null;
        GameCanvas.enemy5Image = null;
        GameCanvas.doorImage = null;
        GameCanvas.enemyImage = null;
        GameCanvas.masterImage = null;
        GameCanvas.splashImages[1] = null;
        GameCanvas.keyHelpImage = null;
        GameCanvas.tashImage = null;
        GameCanvas.weaponIconImage = null;
        GameCanvas.world.releaseObjects();
        TileMap.releaseImages();
        System.gc();
    }

    /**
     * Every event slot starts with placeholder text and tileData row {0,0}, so paintEvent always
     * has text and a box style for any id 0..63.
     */
    public GameCanvas() {
        GameCanvas.instance = this;
        this.cellSize = 16;
        this.lineHeight = GameConstants.getFontHeight();
        this.setFullScreenMode(true);
        this.dialogues = new String[64];
        this.tileData = new byte[64][];
        for (int i = 0; i < 64; ++i) {
            this.dialogues[i] = "\u2026\u2026";
            this.tileData[i] = new byte[] { 0, 0 };
        }
        this.actionNames = new String[] { "\u51fa\u6218\u51c6\u5907", "\u6b66\u5668\u5347\u7ea7", "\u7269\u54c1\u5408\u6210", "\u6e38\u620f\u5e2e\u52a9" };
    }

    /**
     * Returns false instead of throwing so callers can skip a missing image.
     */
    static boolean loadSplashImage(final int n, final String s) {
        try {
            GameCanvas.splashImages[n] = Image.createImage(s);
            return true;
        }
        catch (Exception ex) {
            return false;
        }
    }

    /**
     * The new thread enters run, which drives every frame from then on.
     */
    public final void startGame() {
        Display.getDisplay(cMIDlet.instance).setCurrent(this);
        new Thread(this).start();
    }

    public static void clearDisplay() {
        Display.getDisplay(cMIDlet.instance).setCurrent(null);
    }

    /**
     * All drawing goes through renderFrame.
     */
    public void paint(final Graphics graphics) {
        this.renderFrame(graphics);
    }

    // Screen wipe: direction 1 widens the bars, any other direction narrows them.
    public void wipeTransition(final int n, final int n2) {
        // Draws n bars 16 pixels apart, each mapY wide. Direction 1 widens them one pixel per
        // frame until 17, then moves to step 7; any other direction narrows them until -1, then
        // moves to step 8. With n = 8 the bars cover 128 pixels at width 16.
        graphics.setColor(0);
        GraphicsUtil.setClipRect(graphics, 0, 0, 128, 160);
        if (n2 == 1) {
            this.mapY++;
            if (this.mapY > 16) {
                this.mapX = 7;
                return;
            }
        }
        else {
            this.mapY--;
            if (this.mapY < 0) {
                this.mapX = 8;
                return;
            }
        }
        for (int i = 0; i < n; ++i) {
            graphics.fillRect(i * 16, 0, this.mapY, 160);
        }
    }

    // Level loading sequence: reset state, show a tip, load resources, then wipe in and out.
    public void updateFrame() {
        // One step per frame; steps 3 to 5 do not exist, and step 2 jumps straight to 6.
        switch (this.mapX) {
            case 0: {
                // Reset per-level state before the script is read, so leftovers from the last page
                // cannot show.
                GameCanvas.activeIndex = 0;
                GameCanvas.eventId = -1;
                this.dialogOpen = true;
                GameCanvas.gameLost = false;
                TileMap.frozen = false;
                GameCanvas.prevStep = GameCanvas.activeIndex;
                GameCanvas.busy2 = false;
                GameCanvas.inputLocked = false;
                GameCanvas.enemyCount = 0;
                GameCanvas.counter = 0;
                if (GameCanvas.mode != 0) {
                    GameCanvas.eventTimer2 = 0;
                }
                GameCanvas.mode = 0;
                // A negative value clears every damage icon slot.
                tryDamage(-1, -1);
                setBossHp(0);
                GameData2.resetPager();
                GameWorld.addShake(0);
                // Page-specific events and flags: page 0 fires a queued event from slot 4 once,
                // other pages queue a fixed event or clear flags.
                if (GameCanvas.pageIndex == 0) {
                    if (GameCanvas.eventFlags[4] >= 0) {
                        setEvent(GameCanvas.eventFlags[4]);
                        GameCanvas.eventFlags[4] = -1;
                    }
                }
                else if (GameCanvas.pageIndex == 1) {
                    GameCanvas.eventFlags[0] = 0;
                    GameCanvas.eventFlags[1] = 0;
                    GameCanvas.eventFlags[2] = 0;
                    GameCanvas.eventFlags[3] = 0;
                    GameCanvas.eventFlags[5] = 0;
                    GameCanvas.eventFlags[6] = 0;
                }
                else if (GameCanvas.pageIndex == 7) {
                    setEvent(25);
                }
                else if (GameCanvas.pageIndex == 9) {
                    setEvent(50);
                }
                else if (GameCanvas.pageIndex == 11) {
                    GameCanvas.eventFlags[9] = 0;
                }
                else if (GameCanvas.pageIndex == 17) {
                    setEvent(35);
                }
                else if (GameCanvas.pageIndex == 20) {
                    setEvent(36);
                    GameCanvas.eventFlags[8] = 0;
                }
                else if (GameCanvas.pageIndex == 21) {
                    setEvent(40);
                    GameCanvas.eventFlags[8] = 0;
                }
                else if (GameCanvas.pageIndex == 24) {
                    setEvent(61);
                }
                else if (GameCanvas.pageIndex == 26) {
                    GameCanvas.eventFlags[17] = 0;
                }
                // Page 3 reads "/script3.bin".
                loadResourceData("/script" + GameCanvas.pageIndex + ".bin");
                GameCanvas.world.loadWorld(GameCanvas.resourceData, GameCanvas.resourceData.length);
                GameWorld.swapState(false);
                // Requests a full first map draw only when cursor shows no earlier request.
                if (GameCanvas.cursor == 0) {
                    TileMap.firstDraw = true;
                    GameCanvas.cursor = 1;
                }
                this.mapX = 1;
                break;
            }
            case 1: {
                GraphicsUtil.clearScreen(graphics, 0);
                final int n = 12;
                GraphicsUtil.drawBorderBox(graphics, 0, n, 128, 90, 4263240, 16706981);
                GraphicsUtil.drawBorderBox(graphics, 1, n + 1, 126, 88, 16706981, 9207808);
                GameData2.drawText(graphics, "\u5c0f\u63d0\u793a\uff1a", -1, n + 5, 15597476, 6362880, 20);
                // Wraps to as many glyphs as fit across 128 pixels, minus one: with a 12-pixel
                // glyph, 10 - 1 = 9 per line.
                final String[] lines = GameData2.wrapText(this.hints[this.stepCounter], 128 / GameConstants.font.stringWidth("\u8fdb") - 1);
                for (int i = 0; i < lines.length; ++i) {
                    GameData2.drawText(graphics, lines[i], -1, n + 25 + i * 20, 15597476, 6362880, 20);
                }
                GameData2.drawText(graphics, "\u88c5\u8f7d\u4e2d......", -1, 115, 16777215, 0, 20);
                // The tip stays until GameConstants.tickFrames(20) reports true.
                if (GameConstants.tickFrames(20)) {
                    this.mapX = 2;
                    break;
                }
                break;
            }
            case 2: {
                // Saving here makes reaching each page persist progress before the old images go.
                this.saveRecord();
                GameCanvas.activeIndex = 0;
                TileMap.firstDraw = true;
                GameWorld.cameraX = 0;
                GameWorld.cameraY = 0;
                GameCanvas.busy2 = false;
                releaseImages2();
                loadStageImages(GameCanvas.pageIndex);
                // Page 5 has pageTilesets value 2, so it loads "/level3_tile.png" and
                // "/level3_0_tile.png".
                TileMap.loadTileImages("/level" + (this.pageTilesets[GameCanvas.pageIndex] + 1) + "_tile.png", "/level" + (this.pageTilesets[GameCanvas.pageIndex] + 1) + "_0_tile.png");
                TileMap.loadMap("/p" + GameCanvas.pageIndex + ".bin");
                GameWorld.clearBounds();
                GameCanvas.world.releaseObjects();
                GameCanvas.world.startPage();
                this.mapX = 6;
                break;
            }
            case 6: {
                // Closing wipe over the tip screen.
                this.wipeTransition(8, 1);
                break;
            }
            case 7: {
                // Scene drawn under the opening wipe so the level appears as the bars shrink.
                TileMap.drawMapAt(GameWorld.cameraX, GameWorld.cameraY, graphics);
                GameCanvas.world.paintObjects();
                this.paintHud();
                this.onTick();
                this.wipeTransition(8, 2);
                break;
            }
            case 8: {
                this.mapX = 0;
                GameCanvas.cursor = 0;
                // Next load shows the next tip, wrapping after 10.
                ++this.stepCounter;
                this.stepCounter %= 10;
                // Arriving on page 0 refills HP.
                if (GameCanvas.pageIndex == 0) {
                    GameCanvas.cooldown = getMaxHp();
                }
                GameCanvas.screenState = 7;
                break;
            }
        }
    }

    /**
     * 0 turns the filter off.
     */
    public static void setKeyMask(final int keyMask) {
        GameCanvas.keyMask = keyMask;
    }

    public void keyPressed(final int n) {
        // Presses during an input lock are lost, not queued.
        if (GameCanvas.inputLockTicks > 0) {
            return;
        }
        final int keyToFlag = GameConstants.keyToFlag(n);
        if (GameCanvas.keyMask > 0 && (GameCanvas.keyMask & keyToFlag) == 0x0) {
            return;
        }
        GameCanvas.keyDown |= keyToFlag;
    }

    public void keyReleased(final int n) {
        // A key already seen held by a frame is cleared at once; otherwise it stays down until
        // renderFrame has seen it once.
        final int keyToFlag = GameConstants.keyToFlag(n);
        if (GameCanvas.keyMask > 0 && (GameCanvas.keyMask & keyToFlag) == 0x0) {
            return;
        }
        if ((GameCanvas.heldKeys & keyToFlag) != 0x0) {
            GameCanvas.keyDown &= ~keyToFlag;
            return;
        }
        GameCanvas.releasedKeys |= keyToFlag;
    }

    public void keyRepeated(final int n) {
        // Repeats set the same bit as a press, so a held key keeps registering until released.
        if (GameCanvas.inputLockTicks > 0) {
            return;
        }
        final int keyToFlag = GameConstants.keyToFlag(n);
        if (GameCanvas.keyMask > 0 && (GameCanvas.keyMask & keyToFlag) == 0x0) {
            return;
        }
        GameCanvas.keyDown |= keyToFlag;
    }

    /**
     * Stops repainting while the canvas is hidden.
     */
    protected void hideNotify() {
        GameCanvas.hidden = true;
        GameCanvas.needRedraw = true;
    }

    protected void showNotify() {
        // Returning from hidden during free play opens the pause menu and locks input for two
        // ticks.
        GameCanvas.needRedraw = false;
        GameCanvas.hidden = false;
        if (GameCanvas.screenState == 7 && !GameCanvas.busy && !GameCanvas.confirmed && !GameCanvas.battleActive) {
            GameCanvas.cursor = 0;
            GameCanvas.screenState = 9;
            initPauseMenu(1);
            resetInput(2);
        }
    }

    /**
     * Paints and waits for the paint to finish, so callers see the frame done on return.
     */
    public static void repaintNow() {
        GameCanvas.instance.repaint();
        GameCanvas.instance.serviceRepaints();
    }

    private void loadCoreImages() {
        // Logos and the first splash; any failure leaves the remaining images null.
        try {
            GameCanvas.bboxImage = Image.createImage("/bbox.png");
            GameCanvas.redImage = Image.createImage("/red.png");
            GameCanvas.kingImage = Image.createImage("/king86.png");
            if (GameCanvas.splashImages[1] == null) {
                loadSplashImage(1, "/splash1.png");
            }
        }
        catch (Exception ex) {}
    }

    private void runIntro() {
        // cursorOffset at -8 delays tickTransition before the second logo can move on.
        this.cursorOffset = -8;
        GameCanvas.loadPhase = 1;
        waitFrames(1, 300);
        GameCanvas.loadPhase = 2;
        waitFrames(1, 200);
    }

    /**
     * Paints n+1 frames, each held for at least n2 ms. A negative elapsed time, from a clock going
     * backwards, ends the wait early. No frames are counted while needRedraw is set.
     */
    private static void waitFrames(final int n, final int n2) {
        long n3 = System.currentTimeMillis();
        GameCanvas.frameCount = -1;
        while (GameCanvas.frameCount < n) {
            Thread.yield();
            if (!GameCanvas.needRedraw) {
                repaintNow();
                ++GameCanvas.frameCount;
                long n4;
                do {
                    Thread.yield();
                    n4 = System.currentTimeMillis() - n3;
                } while (n4 < n2 && n4 >= 0L);
                n3 = System.currentTimeMillis();
            }
        }
    }

    /**
     * About 20 frames a second; a screenState of 0 ends the loop and destroys the app.
     */
    private void gameLoop() {
        while (GameCanvas.screenState != 0) {
            Thread.yield();
            if (!GameCanvas.needRedraw) {
                if (GameCanvas.inputLockTicks > 0) {
                    --GameCanvas.inputLockTicks;
                }
                this.lastFrameTime = System.currentTimeMillis();
                repaintNow();
                if (!GameCanvas.hidden) {
                    long n;
                    do {
                        Thread.yield();
                        n = System.currentTimeMillis() - this.lastFrameTime;
                    } while (n < 50L && n >= 0L);
                }
            }
        }
        cMIDlet.instance.destroyApp(true);
    }

    public void run() {
        // Only a cold start at screen 1 shows the logos and intro.
        Thread.yield();
        if (GameCanvas.screenState == 1) {
            this.loadCoreImages();
            this.runIntro();
        }
        this.gameLoop();
    }

    /**
     * Field order must match loadRecord exactly: HP, points, level/allocated pairs, materials,
     * potions, difficulty, itemData, flagBytes/bossDefeated pairs, flags, event slots 14..16,
     * charLevels, four craftedCounts, weapon class, caps, purchase flags and multiplier. Record 1
     * is replaced when it exists. Failures are swallowed.
     */
    public void saveRecord() {
        byte[] byteArray = null;
        try {
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            dataOutputStream.writeInt(GameCanvas.cooldown);
            dataOutputStream.writeInt(GameCanvas.experience);
            for (int i = 0; i < GameCanvas.attackStats.length; ++i) {
                dataOutputStream.writeInt(GameCanvas.attackStats[i]);
                dataOutputStream.writeInt(GameCanvas.allocated[i]);
            }
            for (int j = 0; j < GameCanvas.itemCounts.length; ++j) {
                dataOutputStream.writeInt(GameCanvas.itemCounts[j]);
            }
            dataOutputStream.writeInt(GameCanvas.bonusCharges);
            dataOutputStream.writeInt(GameCanvas.battleState);
            for (int k = 0; k < GameCanvas.itemData.length; ++k) {
                dataOutputStream.writeInt(GameCanvas.itemData[k]);
            }
            for (int l = 0; l < this.flagBytes.length; ++l) {
                dataOutputStream.writeByte(this.flagBytes[l]);
                dataOutputStream.writeBoolean(GameCanvas.bossDefeated[l]);
            }
            dataOutputStream.writeBoolean(GameCanvas.bossFlag);
            dataOutputStream.writeBoolean(GameCanvas.endingSeen);
            for (int n = 0; n < 3; ++n) {
                dataOutputStream.writeByte(GameCanvas.eventFlags[14 + n]);
            }
            for (int n2 = 0; n2 < 5; ++n2) {
                dataOutputStream.writeInt(GameCanvas.charLevels[n2]);
            }
            for (int n3 = 0; n3 < 4; ++n3) {
                dataOutputStream.writeInt(GameCanvas.craftedCounts[n3]);
            }
            dataOutputStream.writeByte(GameCanvas.chosenWeaponClass);
            for (int n4 = 0; n4 < GameCanvas.defenseStats.length; ++n4) {
                dataOutputStream.writeInt(GameCanvas.defenseStats[n4]);
            }
            dataOutputStream.writeBoolean(GameCanvas.busyFlag);
            dataOutputStream.writeBoolean(GameCanvas.guardFlag);
            dataOutputStream.writeBoolean(GameCanvas.bonusUnlocked);
            dataOutputStream.writeBoolean(GameCanvas.comboFlag);
            dataOutputStream.writeInt(GameCanvas.expMultiplier);
            byteArray = byteArrayOutputStream.toByteArray();
            byteArrayOutputStream.close();
            dataOutputStream.close();
        }
        catch (Exception ex) {}
        Object o = null;
        try {
            final RecordStore open = RecordStore.openRecordStore(this.saveName, true);
            if (open.getNumRecords() > 0) {
                open.setRecord(1, byteArray, 0, byteArray.length);
            }
            else {
                open.addRecord(byteArray, 0, byteArray.length);
            }
            open.closeRecordStore();
            o = null;
        }
        catch (Exception ex2) {}
    }

	/**
	 * Weapon class shown in drawLevelSelect, 0..2; it also picks the 37-pixel row of the weapon
	 * icon and becomes chosenWeaponClass on confirm.
	 */
	static byte unlockLevel = 0;
	/**
	 * Two rows of drawTrainingMenu.
	 */
	String[] smithMenuItems = {"\u6b66\u5668\u5347\u7ea7", "\u8fdb\u5165\u6728\u4eba\u5df7"};
	String[] menuNames;
	/**
	 * Boss HP for the bar; 0 or less hides it.
	 */
	static int bossHp = 0;
	/**
	 * Counts frames while rage is full, 0..5; values 3..5 give the bar its second colour, making
	 * it blink.
	 */
	byte barFrame = 0;



	/** 从记录存储读取存档 */
	public boolean loadRecord() {
		// Reads back in saveRecord's order into arrays that must already exist, so resetSession
		// runs first. Any failure returns false with whatever was read already applied.
		try {
			RecordStore store = RecordStore.openRecordStore(saveName, true);
			if (store.getNumRecords() > 0) {
				byte[] record = store.getRecord(1);
				ByteArrayInputStream stream = new ByteArrayInputStream(record);
				DataInputStream input = new DataInputStream(stream);
				cooldown = input.readInt();
				experience = input.readInt();
				for (int i = 0; i < attackStats.length; i++) {
					attackStats[i] = input.readInt();
					allocated[i] = input.readInt();
				}
				for (int i = 0; i < itemCounts.length; i++) {
					itemCounts[i] = input.readInt();
				}
				bonusCharges = input.readInt();
				battleState = input.readInt();
				for (int i = 0; i < itemData.length; i++) {
					itemData[i] = input.readInt();
				}
				for (int i = 0; i < flagBytes.length; i++) {
					flagBytes[i] = input.readByte();
					bossDefeated[i] = input.readBoolean();
				}
				bossFlag = input.readBoolean();
				endingSeen = input.readBoolean();
				for (int i = 0; i < 3; i++) {
					eventFlags[14 + i] = input.readByte();
				}
				for (int i = 0; i < 5; i++) {
					charLevels[i] = input.readInt();
				}
				for (int i = 0; i < 4; i++) {
					craftedCounts[i] = input.readInt();
				}
				chosenWeaponClass = input.readByte();
				for (int i = 0; i < defenseStats.length; i++) {
					defenseStats[i] = input.readInt();
				}
				busyFlag = input.readBoolean();
				guardFlag = input.readBoolean();
				bonusUnlocked = input.readBoolean();
				comboFlag = input.readBoolean();
				expMultiplier = input.readInt();
				stream.close();
				input.close();
				store.closeRecordStore();
				return true;
			}
			store.closeRecordStore();
		} catch (Exception ex) {
		}
		return false;
	}

	/**
	 * Returns -1 on an exception as well as at end of stream.
	 */
	static int readUnsignedByte(InputStream stream) {
		try {
			return stream.read();
		} catch (Exception ex) {
			return -1;
		}
	}

	/** 读取大端无符号短整型 */
	static final int readUnsignedShort(byte[] data, int offset) {
		// Corrects the sign of Java bytes. Bytes 0x01, 0xFF: high is 1, low is -1, so (1 << 8) - 1
		// = 255, then +256 gives 511 = 0x01FF.
		int high = data[offset++];
		if (high < 0) {
			high += 256;
		}
		int value = (high << 8) + data[offset];
		if (data[offset] < 0) {
			value += 256;
		}
		return value;
	}

	/** 加载动画数据，返回读取的字节数 */
	int loadAnimations() {
		// Returns bytes consumed: 2 for the count plus what each SpriteFrames.load reports, or 0
		// on failure.
		try {
			InputStream input = getClass().getResourceAsStream("/a.bin");
			int count = DataReader.readUnsignedShort(input);
			int size = 2;
			GameWorld.sprites = new SpriteFrames[count];
			for (int i = 0; i < count; i++) {
				SpriteFrames animation = new SpriteFrames();
				GameWorld.sprites[i] = animation;
				size += animation.load(input);
			}
			input.close();
			return size;
		} catch (Exception ex) {
			System.out.println("Anim_err");
			return 0;
		}
	}

	/**
	 * The file starts with a signed short length followed by that many bytes; on any exception
	 * resourceData is not replaced with a complete new array.
	 */
	public static void loadResourceData(String path) {
		try {
			DataInputStream input = new DataInputStream(path.getClass().getResourceAsStream(path));
			short length = input.readShort();
			resourceData = new byte[length];
			for (short i = 0; i < length; i++) {
				resourceData[i] = input.readByte();
			}
			input.close();
		} catch (Exception ex) {
		}
	}

	/** 请求下一帧用指定颜色闪屏 */
	public static void flashScreen(int color) {
		// Only the first request per frame counts; later ones are dropped until drawFlash runs.
		if (effectPending) {
			return;
		}
		hudTick = color;
		effectPending = true;
	}

	/**
	 * Fills the whole screen, so a flash replaces that frame's picture.
	 */
	public void drawFlash() {
		if (effectPending) {
			GraphicsUtil.clearScreen(graphics, hudTick);
			effectPending = false;
		}
	}

	private void renderFrame(Graphics g) {
		// New presses are bits down now but not last frame: held 0b01, down 0b11 gives 0b10.
		keyBits = ~heldKeys & keyDown;
		heldKeys = keyDown;
		graphics = g;
		directGraphics = DirectUtils.getDirectGraphics(graphics);
		GraphicsUtil.setClipRect(graphics, 0, 0, 128, 160);
		try {
			// A pending purchase takes over the frame, and release handling still runs so keys do
			// not stick.
			if (PurchaseManager.runPendingPurchase()) {
				if (releasedKeys != 0) {
					keyDown &= ~releasedKeys;
				}
				releasedKeys = 0;
				graphics = null;
				return;
			}
			switch (screenState) {
				case 1:
					paintLogos();
					break;
				case 2:
					updateFrame();
					break;
				case 3:
					drawKingSplash();
					break;
				case 4:
					enterIntro();
					break;
				case 5:
					paintMainMenu();
					break;
				case 6:
					updateLoading();
					break;
				case 7:
					updateGame();
					break;
				case 8:
					updateSplash();
					break;
				case 9:
					updatePauseMenu();
					break;
				case 11:
					drawTextPage();
					break;
				case 12:
					drawDifficultySelect();
					break;
				case 16:
					GraphicsUtil.clearScreen(graphics, 11161344);
					// When the scroll reports done, the difficulty select opens; otherwise key
					// 65536 moves to the next page.
					if (GameData2.drawScrollText(graphics, storyText)) {
						openDifficultySelect();
						break;
					}
					if (isKeyPressed(65536)) {
						GameData2.nextPage();
					}
					break;
				case 17:
					drawCurrentPage();
					break;
				case 18:
					updateConfirm();
					break;
				case 19:
					drawCraftMenu();
					break;
				case 20:
					drawUpgradeMenu();
					break;
				case 21:
					drawPrepare();
					break;
				case 23:
					drawHelp();
					break;
				default:
					break;
			}
			// Release bits clear only after the handler saw the press this frame.
			if (releasedKeys != 0) {
				keyDown &= ~releasedKeys;
			}
			releasedKeys = 0;
			graphics = null;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/** 显示奖励提示，返回是否正在显示 */
	public boolean drawMessage() {
		// While a reward code is pending the scene is hidden. Once busy clears, the next
		// hundred-group of the code is shown, and a code of 0 ends the chain.
		if (lastIndex != -1) {
			GraphicsUtil.clearScreen(graphics, 0);
			drawMessage(lastText, 128, 50, 55);
			if (!busy) {
				if (lastIndex > 0) {
					showMessage(lastIndex);
				} else {
					lastIndex = -1;
				}
			}
			return true;
		}
		return false;
	}

	/** 发放奖励：代码按百进制逐段处理，低两位为当前奖励 */
	public static void showMessage(int code) {
		// Handles the lowest two decimal digits of code, then keeps the rest for drawMessage(); a
		// group of 00 is skipped by recursion. Example 8070104: groups 4, 1, 7, 8 in that order.
		// Weapon grants raise field 5 of items 2, 8, 14, 17, 18 and 19 (slot id*6+5) only while
		// not owned. Callers pass positive codes.
		GameData2.resetPager();
		busy = true;
		lastIndex = code;
		lastText = "";
		if (lastIndex % 100 == 0) {
			lastIndex /= 100;
			showMessage(lastIndex);
			return;
		}
		switch (lastIndex % 100) {
			case 1:
				lastText = lastText + "\u83b7\u5f97\u6b66\u5668\u5e72\u5c06\u5251\u3002";
				if (getItemField(itemData, 5, 2, 0) == 0) {
					itemData[17]++;
				}
				break;
			case 2:
				lastText = lastText + "\u83b7\u5f97\u6b66\u5668\u9f99\u80c6\u67aa\u3002";
				if (getItemField(itemData, 5, 8, 0) == 0) {
					itemData[53]++;
				}
				break;
			case 3:
				lastText = lastText + "\u83b7\u5f97\u6b66\u5668\u5c04\u6708\u5f13\u3002";
				if (getItemField(itemData, 5, 14, 0) == 0) {
					itemData[89]++;
				}
				break;
			case 4:
				lastText = lastText + "\u83b7\u5f97\u6b66\u5668\u5347\u7ea7\u6750\u6599\u4e94\u5f69\u77f3\u3002";
				itemCounts[4]++;
				break;
			case 5:
				lastText = lastText + "\u83b7\u5f97\u5408\u6210\u6750\u6599\u6218\u795e\u77f3\u3002";
				itemCounts[5]++;
				break;
			case 6:
				lastText = lastText
						+ "\u65b0\u589e\u8fc7\u573a\u4eba\u7269\u626b\u5730\u50e7\uff0c\u53ef\u4ee5\u5347\u7ea7\u6b66\u5668\u3002";
				break;
			case 7:
				lastText = lastText
						+ "\u65b0\u589e\u8fc7\u573a\u4eba\u7269\u65b9\u4e08\uff0c\u53ef\u4ee5\u5408\u6210\u88c5\u5907\u3002";
				break;
			case 8:
				lastText = lastText
						+ "\u7ee7\u7eed\u6e38\u620f\u53ef\u8fdb\u5165\u56f0\u96be\u96be\u5ea6\u6311\u6218\u3002";
				break;
			case 9:
				lastText = lastText
						+ "\u7ee7\u7eed\u6e38\u620f\u53ef\u8fdb\u5165\u5730\u72f1\u96be\u5ea6\u6311\u6218\u3002";
				break;
			case 10:
				lastText = lastText + "\u83b7\u5f97\u9970\u54c1\u5929\u4e4b\u955c\u3002";
				if (getItemField(itemData, 5, 17, 0) == 0) {
					itemData[107]++;
				}
				break;
			case 11:
				lastText = lastText + "\u83b7\u5f97\u9970\u54c1\u798f\u6cfd\u4f69\u3002";
				if (getItemField(itemData, 5, 18, 0) == 0) {
					itemData[113]++;
				}
				break;
			case 12:
				lastText = lastText + "\u83b7\u5f97\u9970\u54c1\u8840\u820d\u5229\u3002";
				if (getItemField(itemData, 5, 19, 0) == 0) {
					itemData[119]++;
				}
				break;
			default:
				break;
		}
		lastIndex /= 100;
	}

	/**
	 * selected is read before any key handling, so the confirm key opens the topic the list
	 * showed.
	 */
	private void drawHelp() {
		GraphicsUtil.clearScreen(graphics, 11161344);
		int selected = GameData2.getSelectedIndex();
		GameData2.drawText(graphics, "<\u6e38\u620f\u8bf4\u660e>", -1, 5 + (20 - GameConstants.getFontHeight() >> 1), 15597476, 6362880, 20);
		// States 0 and 1 show the topic text while busy; state 1 returns to 0 once it closes.
		switch (confirmState) {
			case 0:
				if (busy) {
					drawDialog(128, 100);
					return;
				}
				break;
			case 1:
				if (busy) {
					drawDialog(128, 100);
					return;
				}
				GameData2.resetPager();
				confirmState = 0;
				break;
			default:
				break;
		}
		if (confirmState < 2) {
			GameData2.drawText(graphics, "<\u6e38\u620f\u8bf4\u660e>", -1, 5 + (20 - GameConstants.getFontHeight() >> 1), 15597476, 6362880, 20);
			GameData2.drawList(graphics, helpLines, null, null, 0, 160 - 5 * (GameConstants.getFontHeight() + 4) >> 1, 128, 5);
		}
		GameData2.drawSoftKeys(graphics, "\u67e5\u770b", "\u8fd4\u56de");
		// Key masks: 49184 opens a topic, 65536 returns to play, 1028 and 2304 move the selection.
		if (confirmState < 2) {
			if (isKeyPressed(49184)) {
				GameData2.resetPager();
				confirmText = helpTexts[selected];
				busy = true;
			} else if (isKeyPressed(65536)) {
				GameData2.resetSelection();
				GameData2.resetPager();
				screenState = 7;
			} else if (isKeyPressed(1028)) {
				GameData2.selectPrevious();
			} else if (isKeyPressed(2304)) {
				GameData2.selectNext();
			}
		}
	}

	public void showHelp() {
		GameData2.resetPager();
		screenState = 23;
	}

	/** 出战准备界面，按子状态分派 */
	public void drawPrepare() {
		// States 0-1 pick class and chapter, 2 is the start menu, 3-4 the weapon and accessory
		// lists, 5 the training menu.
		GraphicsUtil.clearScreen(graphics, 11161344);
		switch (confirmState) {
			case 0:
			case 1:
				drawLevelSelect();
				break;
			case 2:
				drawStartMenu();
				break;
			case 3:
			case 4:
				drawEquipDialog();
				break;
			case 5:
				drawTrainingMenu();
				break;
			default:
				break;
		}
	}

	/**
	 * Row 0 opens the upgrade menu; row 1 selects chapter 2 and returns to state 0 to choose a
	 * class. confirmState ends as 0 either way.
	 */
	private void drawTrainingMenu() {
		GraphicsUtil.clearScreen(graphics, 11161344);
		GameData2.drawText(graphics, "<\u8bf7\u9009\u62e9>", -1, 5 + (20 - GameConstants.getFontHeight() >> 1), 15597476, 6362880, 20);
		for (int i = 0; i < 2; i++) {
			if (cursorPos == i) {
				GraphicsUtil.drawRegion(graphics, splashImages[6], -7, 41 + i * 52, 141, 24, 0, 0);
				GameData2.drawText(graphics, smithMenuItems[i], -1, 45 + (16 - GameConstants.getFontHeight() >> 1) + i * 52, 15597476, 6362880, 20);
			} else {
				GraphicsUtil.drawRegion(graphics, splashImages[6], -3, 41 + i * 52, 133, 24, 0, 24);
				GameData2.drawText(graphics, smithMenuItems[i], -1, 45 + (16 - GameConstants.getFontHeight() >> 1) + i * 52, 13352448, 6362880, 20);
			}
		}
		if (isKeyPressed(1028)) {
			cursorPos--;
			if (cursorPos == -1) {
				cursorPos = 1;
			}
		} else if (isKeyPressed(2304)) {
			cursorPos++;
			if (cursorPos == 2) {
				cursorPos = 0;
			}
		}
		GameData2.drawSoftKeys(graphics, "\u786e\u5b9a", "\u8fd4\u56de");
		if (isKeyPressed(49184)) {
			if (cursorPos == 0) {
				openUpgradeMenu();
			} else {
				confirmState = 0;
				selectedLevel = 2;
			}
			cursorPos = 0;
			confirmState = 0;
		} else if (isKeyPressed(65536)) {
			// Leaving resets to page 0 and returns to play.
			unlockLevel = 0;
			confirmState = 0;
			pageIndex = 0;
			GameData2.resetPager();
			screenState = 7;
			cursorPos = 0;
		}
	}

	/**
	 * Rows are centred by battleState: at 2, (128 - 64) >> 1 = 32 puts rows at 32, 64 and 96.
	 */
	private void drawDifficultySelect() {
		GraphicsUtil.clearScreen(graphics, 11161344);
		GameData2.drawText(graphics, "<\u9009\u62e9\u96be\u5ea6>", -1, 5 + (20 - GameConstants.getFontHeight() >> 1), 15597476, 6362880, 20);
		int count = battleState + 1 > 3 ? 3 : battleState + 1;
		for (int i = 0; i < count; i++) {
			if (selectedIndex == i) {
				GraphicsUtil.drawRegion(graphics, splashImages[6], -7, (128 - battleState * 32 >> 1) + i * 32, 141, 24, 0, 0);
				GameData2.drawText(graphics, difficultyNames[i], -1, (128 - battleState * 32 >> 1) + 4 + (16 - GameConstants.getFontHeight() >> 1) + i * 32, 15597476, 6362880, 20);
			} else {
				GraphicsUtil.drawRegion(graphics, splashImages[6], -3, (128 - battleState * 32 >> 1) + i * 32, 133, 24, 0, 24);
				GameData2.drawText(graphics, difficultyNames[i], -1, (128 - battleState * 32 >> 1) + 4 + (16 - GameConstants.getFontHeight() >> 1) + i * 32, 13352448, 6362880, 20);
			}
		}
		if (isKeyPressed(1028)) {
			selectedIndex--;
			if (selectedIndex == -1) {
				selectedIndex = battleState;
			}
		} else if (isKeyPressed(2304)) {
			selectedIndex++;
			if (selectedIndex == battleState + 1) {
				selectedIndex = 0;
			}
		}
		GameData2.drawSoftKeys(graphics, "\u786e\u5b9a", null);
		if (isKeyPressed(49184)) {
			// Difficulties 1 and 2 require their purchase flag first. On an unlocked difficulty
			// whose flagBytes entry is still negative, the first confirm only opens it (chapter 0,
			// save, previous difficulty's boss marked defeated); a later confirm starts the level
			// load.
			if (selectedIndex == 1 && !busyFlag || selectedIndex == 2 && !guardFlag) {
				PurchaseManager.startPurchase(7 + selectedIndex);
			} else if (flagBytes[selectedIndex] < 0) {
				flagBytes[selectedIndex] = 0;
				saveRecord();
				if (selectedIndex > 0) {
					bossDefeated[selectedIndex - 1] = true;
					eventFlags[15] = -1;
				}
			} else {
				screenState = 2;
			}
		}
	}

	/** 选择武器类别（子状态0）与关卡（子状态1） */
	private void drawLevelSelect() {
		// State 0 picks the weapon class and state 1 the chapter; the highlighted bar shows which
		// row is active.
		if (confirmState == 0) {
			GraphicsUtil.drawRegion(graphics, splashImages[6], -7, 5, 141, 24, 0, 0);
		} else {
			GraphicsUtil.drawRegion(graphics, splashImages[6], -3, 5, 133, 24, 0, 24);
		}
		if (confirmState == 1) {
			GraphicsUtil.drawRegion(graphics, splashImages[6], -7, 83, 141, 24, 0, 0);
		} else {
			GraphicsUtil.drawRegion(graphics, splashImages[6], -3, 83, 133, 24, 0, 24);
		}
		GraphicsUtil.drawBorderBox(graphics, 45, 34, 38, 36, 16242232, 2131333);
		// Icon row 37 × unlockLevel in weaponIconImage.
		GraphicsUtil.drawRegion(graphics, weaponIconImage, 39, 33, 50, 37, 0, 37 * unlockLevel);
		GameData2.drawText(graphics, "\u6b66\u5668\u7c7b\u522b", -1, 4 + (26 - GameConstants.getFontHeight() >> 1), 15597476, 6362880, 20);
		GameData2.drawText(graphics, "\u5173\u5361", -1, 83 + (26 - GameConstants.getFontHeight() >> 1), 15597476, 6362880, 20);
		if (confirmState == 1) {
			// Chapter arrows show only when a chapter beyond 0 is reached on this difficulty.
			if (flagBytes[selectedIndex] > 0) {
				GraphicsUtil.drawRegion(graphics, splashImages[4], 15, 120 + (GameConstants.getFontHeight() - 13 >> 1), 9, 13, 0, 0);
				GraphicsUtil.drawRegion(graphics, splashImages[4], 104, 120 + (GameConstants.getFontHeight() - 13 >> 1), 9, 13, 9, 0);
			}
		} else {
			GraphicsUtil.drawRegion(graphics, splashImages[4], 34, 45, 5, 13, 0, 0);
			GraphicsUtil.drawRegion(graphics, splashImages[4], 91, 45, 5, 13, 13, 0);
		}
		GameData2.drawText(graphics, chapterNames[selectedLevel], -1, 120, 16776960, 65900, 20);
		GameData2.drawSoftKeys(graphics, "\u786e\u5b9a", "\u8fd4\u56de");
		// Back restores the chapter to the highest reached and returns to page 0 play.
		if (isKeyPressed(65536)) {
			unlockLevel = 0;
			confirmState = 0;
			pageIndex = 0;
			GameData2.resetPager();
			selectedLevel = flagBytes[selectedIndex];
			screenState = 7;
			return;
		}
		if (isKeyPressed(1028)) {
			confirmState = 0;
			return;
		}
		// Key 2304 moves to the chapter row; class 2 needs comboFlag first.
		if (isKeyPressed(2304)) {
			if (unlockLevel == 2 && !comboFlag) {
				PurchaseManager.startPurchase(14);
			} else {
				confirmState = 1;
			}
			return;
		}
		if (confirmState == 0) {
			if (isKeyPressed(4112)) {
				if (unlockLevel > 0) {
					unlockLevel--;
				}
			} else if (isKeyPressed(8256)) {
				if (unlockLevel < 2) {
					unlockLevel++;
				}
			} else if (isKeyPressed(49184)) {
				if (unlockLevel == 2 && !comboFlag) {
					PurchaseManager.startPurchase(14);
				} else {
					confirmState = 1;
				}
			}
		} else if (isKeyPressed(49184)) {
			busy = true;
			GameData2.resetPager();
			confirmState = 2;
			chosenWeaponClass = unlockLevel;
			currentMenu = 0;
			equipWeapon(charLevels[2 + chosenWeaponClass]);
			if (charLevels[1] == -1) {
				equipAccessory(15);
			}
		} else if (selectedLevel != 2 && isKeyPressed(4112)) {
			// 左右切换时跳过隐藏章
			if (selectedLevel > 0) {
				selectedLevel--;
				if (selectedLevel == 2) {
					selectedLevel--;
				}
			}
		} else if (selectedLevel != 2 && isKeyPressed(8256) && selectedLevel < flagBytes[selectedIndex]) {
			selectedLevel++;
			if (selectedLevel == 2) {
				selectedLevel++;
			}
		}
	}

	/**
	 * Row 0 starts the level, rows 1 and 2 open the weapon and accessory lists.
	 */
	private void drawStartMenu() {
		for (int i = 0; i < 3; i++) {
			if (currentMenu == i) {
				GraphicsUtil.drawRegion(graphics, splashImages[6], -7, 35 + i * 26, 141, 24, 0, 0);
				GameData2.drawText(graphics, equipNames[i], -1, 39 + (16 - GameConstants.getFontHeight() >> 1) + i * 26, 15597476, 6362880, 20);
			} else {
				GraphicsUtil.drawRegion(graphics, splashImages[6], -3, 35 + i * 26, 133, 24, 0, 24);
				GameData2.drawText(graphics, equipNames[i], -1, 39 + (16 - GameConstants.getFontHeight() >> 1) + i * 26, 13352448, 6362880, 20);
			}
		}
		GameData2.drawSoftKeys(graphics, "\u786e\u5b9a", "\u8fd4\u56de");
		if (isKeyPressed(65536)) {
			GameData2.resetPager();
			busy = false;
			currentMenu = 0;
			confirmState = 0;
		} else if (isKeyPressed(49184)) {
			GameData2.resetPager();
			busy = false;
			switch (currentMenu) {
				case 0:
					currentMenu = 0;
					confirmState = 0;
					screenState = 7;
					// Turns the player object before play resumes; lastKey -1 hides the page-0
					// hint box.
					GameWorld.objects[0].flip(false);
					GameWorld.objects[0].setState(9, 1);
					lastKey = -1;
					break;
				case 1:
					loadEquipList(chosenWeaponClass);
					confirmState = 3;
					break;
				case 2:
					loadEquipList(3);
					confirmState = 4;
					break;
				default:
					break;
			}
		} else if (isKeyPressed(1028)) {
			currentMenu--;
			if (currentMenu == -1) {
				currentMenu = 2;
			}
		} else if (isKeyPressed(2304)) {
			currentMenu++;
			if (currentMenu == 3) {
				currentMenu = 0;
			}
		}
	}


	// 当前所处于的游戏具体状态




	String[] itemDescs;
	/**
	 * Copy of the six itemData ints for each listed item, row by row, read by getItemField with
	 * the list row as index for recipes.
	 */
	int[] menuPositions;
	/**
	 * Item id behind each list row.
	 */
	int[] menuSizes;
	/**
	 * Page of function screen 17: 0 menu, 1 level-up, 2 equipment, 3 materials, 4 shop.
	 */
	int menuPage = 0;
	int pageOffset = 0;
	int selectedSlot = 0;
	byte modeFlag = 0;
	int timer;

	/**
	 * Shared by the prepare screen (states 3 and 4) and the equipment page of screen 17; the back
	 * key uses screenState to pick where to return.
	 */
	private void drawEquipDialog() {
		GraphicsUtil.clearScreen(graphics, 0xaa4f00);
		graphics.setColor(0xaa4f00);
		graphics.fillRect(49, 71, 75, 75);

		if (confirmState == 3)
			GameData2.drawText(graphics, "<武器>", -1, 0, 0xedffa4, 0x611700, 20);
		else
			GameData2.drawText(graphics, "<饰品>", -1, 0, 0xedffa4, 0x611700, 20);
		int row = GameData2.getSelectedIndex();
		selectedRow = row;
		GameData2.drawList(graphics, dialogLines, null, null,0,20,128,5);
		// Marks the first row whose item is the equipped accessory (state 4) or the remembered
		// weapon of the chosen class (otherwise).
		for (int i = 0; i < dialogLines.length; i++) {
			if(confirmState==4){
				if (menuSizes[i] == charLevels[1]) {
					GraphicsUtil.drawImageAt(graphics, eImage, 100, 28 + i * (GameConstants.getFontHeight() + 4));
					break;
				}
			}else{
				if (menuSizes[i] == charLevels[2 + chosenWeaponClass]) {
					GraphicsUtil.drawImageAt(graphics, eImage, 100, 28 + i * (GameConstants.getFontHeight() + 4));
					break;
				}
			}

		}
		// An open dialog takes input, and 65536 closes it.
		if (busy) {
			drawDialog(128, 80);
			if (isKeyPressed(65536)) {
				GameData2.resetPager();
				busy = false;
			}
			return;
		}
		// The soft-key label depends on whether the selected item is owned.
		if (getItemField(itemData, 5, menuSizes[selectedRow], 0) > 0)
			GameData2.drawSoftKeys(graphics, "装备", "返回");
		else
			GameData2.drawSoftKeys(graphics, "获得条件", "返回");
		if (isKeyPressed(49184)) {
		
			// Owned items are equipped and their bonuses listed; others show their unlock text.
			if (getItemField(itemData, 5, menuSizes[selectedRow], 0) > 0) {
				GameData2.resetPager();
				if (confirmState == 3) {
					confirmText = "武器已装备！\n";
					// The weapon is equipped and remembered for the class, so the next visit
					// starts with it.
					equipWeapon(menuSizes[selectedRow]);
					charLevels[2 + chosenWeaponClass] = menuSizes[selectedRow];
				}else{
					confirmText = "饰品已装备！\n";
					equipAccessory(menuSizes[selectedRow]);
				}
				if(menuSizes[selectedRow]==19)
					confirmText+="无限使用必杀";
				else{
					for(int i=0;i<4;i++){
						if (getItemField(itemData, i, menuSizes[selectedRow], 0) > 0) {
							confirmText+=attrLabels[i];
							// Bonus at current level: base + (level - 1) × increment, e.g. field 1
							// = 10020 at level 2 gives +30.
							confirmText+=":+"+(getItemField(itemData, i, menuSizes[selectedRow], 0)+
     							(getItemField(itemData, 4, menuSizes[selectedRow], 0)-1)*
     							getItemField(itemData, i, menuSizes[selectedRow], 1));
							confirmText+="\n";
						}
					}
				}
			}else{
				
				confirmText=achievementTexts[menuSizes[selectedRow]];
				GameData2.resetPager();
			}
		
			busy = true;
		} else if (isKeyPressed(65536)) {
			selectedRow = 0;
			GameData2.resetPager();
			GameData2.resetSelection();
			clearItemList();
			// Back from the prepare screen returns to the start menu with busy set; from screen 17
			// it closes the list and equip mode.
			if (screenState == 21){
				confirmState = 2;
				busy = true;
			}else if (screenState == 17) {
				confirmState = 0;
				equipMode = false;
			}
		} else if (isKeyPressed(1028)) {
			if (row > 0)
				selectedRow = row;
			GameData2.selectPrevious();
		} else if (isKeyPressed(2304)) {
			if (row < dialogLines.length - 1)
				selectedRow = row;
			GameData2.selectNext();
		}
	}

	/**
	 * Only owned items equip; ownership digit 1 becomes 2, clearing the new marker.
	 */
	private void equipWeapon(int id) {
		if (itemData[id * 6 + 5] % 10 > 0) {
			charLevels[0] = id;
			if (itemData[id * 6 + 5] % 10 == 1)
				itemData[id * 6 + 5]++;
		}
	}

	/**
	 * Same rule as equipWeapon for the accessory slot.
	 */
	private void equipAccessory(int id) {
		if (itemData[id * 6 + 5] % 10 > 0) {
			charLevels[1] = id;
			if (itemData[id * 6 + 5] % 10 == 1)
				itemData[id * 6 + 5]++;
		}
	}

	/**
	 * Opens prepare screen 21 in sub-state next, with the chapter set to the highest reached, or 0
	 * on a difficulty below the highest unlocked.
	 */
	public void openSubScreen(int next) {

		GameData2.resetPager();

		selectedLevel = flagBytes[selectedIndex];
		if (selectedIndex < battleState)
			selectedLevel = 0;
		confirmState = next;
		screenState = 21;
	}

	// 武器升级
	public void drawUpgradeMenu() {
		// States: 0 list, 3 preview, 2 confirm, 1 result. Each upgrade costs 3 stones of material
		// 4.
		GraphicsUtil.clearScreen(graphics, 0xaa4f00);
		graphics.setColor(0xaa4f00);
		graphics.fillRect(49, 71, 75, 75);
		GameData2.drawText(graphics, "<武器升级>", -1, 0, 0xedffa4, 0x611700, 20);
		int row = GameData2.getSelectedIndex();
		selectedRow = row;
		GameData2.drawList(graphics, dialogLines, null, null,0,20,128,5);
		switch (confirmState) {
		case 1:
			if (busy) {
				drawDialog(128, 90);
				return;
			}
			GameData2.resetPager();
			confirmState = 0;
			break;
		case 2:
			// drawConfirmDialog returns 0 while undecided; busy is set on every frame of this
			// state so the next state's dialog opens.
			switch (drawConfirmDialog("确定升级？", 128, 82, 42)) {
			case 1:
				GameData2.resetPager();
				// Cost is checked and then subtracted. Example with 5 stones: 2 remain and level 1
				// becomes 2.
				if(itemCounts[4]>=getUpgradeCost(getItemField(itemData, 4, menuSizes[selectedRow], 0) + 1)){
					itemCounts[4]-=getUpgradeCost(getItemField(itemData, 4, menuSizes[selectedRow], 0) + 1);
					upgradeItem(menuSizes[selectedRow]);

					confirmText="升级成功！\n";
					confirmText+=describeItem(menuSizes[selectedRow]);
				}else{
					confirmText="升级失败，没有足够的五彩石。";
					
				}
				confirmState = 1;
				break;
			case 2:
				confirmState = 0;
				break;
			}
			busy = true;
			return;
		case 3:
			// The preview shows until its text is paged through; then the soft keys appear and
			// 32768 moves on to confirm.
			if (busy) {
				drawDialog(128, 90);
				if (GameData2.isTextFinished()) {
					if (!GameData2.hasNextPage())
						busy = false;
				}
				return;
			}
			drawDialog(128, 90);
			GameData2.drawSoftKeys(graphics, "升级", "取消");
			if (isKeyPressed(32768)) {
				GameData2.resetPager();
				confirmState = 2;
				confirmRow = 0;
			} else if (isKeyPressed(65536)) {
				GameData2.resetPager();
				confirmState = 0;
				confirmRow = 0;
			}
			return;
		}
		GameData2.drawSoftKeys(graphics, "升级", "返回");
		// Only owned items preview. For field 1 = 10020 at level 1 the line reads 20 -> 30.
		if (isKeyPressed(49184)) {
			if (getItemField(itemData, 5, menuSizes[selectedRow], 0) > 0) {
				GameData2.resetPager();
				String temp = "";
				temp += "等级：" + getItemField(itemData, 4, menuSizes[selectedRow], 0) + "->"
						+ (getItemField(itemData, 4, menuSizes[selectedRow], 0) + 1) + "\n";
				for (int i = 0; i < 4; i++) {
					if (getItemField(itemData, i, menuSizes[selectedRow], 0) > 0) {
						temp += attrLabels[i] + "：" + (getItemField(itemData, i, menuSizes[selectedRow], 0)
								+ (getItemField(itemData, 4, menuSizes[selectedRow], 0) - 1)
										* getItemField(itemData, i, menuSizes[selectedRow], 1))
								+ "->"
								+ (getItemField(itemData, i, menuSizes[selectedRow], 0)
										+ getItemField(itemData, i, menuSizes[selectedRow], 1)
												* getItemField(itemData, 4, menuSizes[selectedRow], 0))
								+ "\n";
					}
				}
				confirmText = temp+"武器提升下一级需要"+getUpgradeCost(getItemField(itemData, 4, menuSizes[selectedRow], 0) + 1)+"颗五彩石。" 
				+ "\n五彩石：" + itemCounts[4]
						+ "/" + getUpgradeCost(getItemField(itemData, 4, menuSizes[selectedRow], 0) + 1);

				busy = true;
				confirmState = 3;
			}
		} else if (isKeyPressed(65536)) {
			GameData2.resetSelection();
			selectedRow = 0;
			GameData2.resetPager();
			screenState = 7;
		} else if (isKeyPressed(1028)) {
			if (row > 0)
				selectedRow = row;
			GameData2.selectPrevious();
		} else if (isKeyPressed(2304)) {
			if (row < dialogLines.length - 1)
				selectedRow = row;
			GameData2.selectNext();
		}
	}
	//合成
	public void drawCraftMenu() {
		// States: 0 list, 4 detail, 3 confirm, 2 result with icon, 1 plain info. The list is
		// hidden in state 2 so the icon shows.
		GraphicsUtil.clearScreen(graphics, 0xaa4f00);
		GameData2.drawText(graphics, "<物品合成>", -1, 0, 0xedffa4, 0x611700, 20);
		int row = GameData2.getSelectedIndex();
		if(confirmState!=2)
			GameData2.drawList(graphics, dialogLines, null, menuNames,0,(160-(5*(GameConstants.getFontHeight()+4)))>>1,128,5);

		switch (confirmState) {
		case 1:
			if (busy) {
				drawDialog(128, 120);
				return;
			}
			GameData2.resetPager();
			confirmState = 0;
			break;
		case 2:
		
			graphics.setColor(0xaa4f00);
	 		graphics.fillRect(49, 71, 75, 75);
			// Icon cell: column id % 5 × 50 and row id / 5 × 37.
			GraphicsUtil.drawRegion(graphics, weaponIconImage, 39, 20, 50, 37, 50*(menuSizes[row]%5), 37*(menuSizes[row]/5));

			if (busy) {
				drawMessage(confirmText,128,80,60);
				return;
			}
			GameData2.resetPager();
			confirmState = 0;

			
			return;
		case 3:
			switch (drawConfirmDialog("确定合成？", 128, 82, 42)) {
			case 1:
				// Item 16 also needs 5 of material 2. The recipe material index and count come
				// from digits 4 and 3 of field 5.
				if(menuSizes[row]==16){
					if(itemCounts[2]>=5&&itemCounts[getItemField(menuPositions,5,row,4)]>=getItemField(menuPositions,5,row,3)){
						itemCounts[getItemField(menuPositions,5,row,4)]-=getItemField(menuPositions,5,row,3);
						itemCounts[2]-=5;
						acquireItem(menuSizes[row]);
						menuNames[row]="已获得";	
						confirmState = 2;
					}else{
						confirmText="合成失败，材料不足。\n"+describeItem(menuSizes[row]);
						confirmState = 2;
					}
				}else{
					if(itemCounts[getItemField(menuPositions,5,row,4)]>=getItemField(menuPositions,5,row,3)){
						itemCounts[getItemField(menuPositions,5,row,4)]-=getItemField(menuPositions,5,row,3);
						// acquireItem writes the reward text via showReward, which the result
						// state shows. Items below 20 are then marked obtained, while items 20 and
						// up count toward craftedCounts and can be crafted again.
						acquireItem(menuSizes[row]);
						if(menuSizes[row]<20)
							menuNames[row]="已获得";
						else 
							craftedCounts[menuSizes[row]-20]++;
						confirmState = 2;
					}else{
						confirmText="合成失败，材料不足。\n"+describeItem(menuSizes[row]);
						confirmState = 2;
					}
				}
				busy = true;
				break;
			case 2:
				confirmState = 0;
				break;
			}
			
			
			return;
		case 4:
			if (busy) {
				drawDialog(128, 120);
				if (GameData2.isTextFinished()) {
					if (!GameData2.hasNextPage())
						busy = false;
				}
				return;
			}
			drawDialog(128, 120);
			// Crafting is offered for unowned items below 20 and for every consumable from 20 up;
			// owned items only get a back key.
			if(getItemField(itemData, 5, menuSizes[row], 0)==0&&menuSizes[row]<20||menuSizes[row]>=20){
				GameData2.drawSoftKeys(graphics, "合成", "取消");	
				if (isKeyPressed(32768)) {
					GameData2.resetPager();
					confirmState = 3;
					confirmRow = 0;
				} else if (isKeyPressed(65536)) {
					GameData2.resetPager();
					confirmState = 0;
					confirmRow = 0;
				}
			}else{
				GameData2.drawSoftKeys(graphics, null, "返回");	
				if (isKeyPressed(65536)) {
					GameData2.resetPager();
					confirmState = 0;
					confirmRow = 0;
				}
			}

			return;
		}
		GameData2.drawSoftKeys(graphics, "查看", "返回");
		switch(confirmState){
				case 0:
					if (isKeyPressed(49184)) {
		
						GameData2.resetPager();
						// Unowned and consumable items show recipe text with material count held
						// and needed, plus the extra requirement for item 16.
						if(menuSizes[row]<20){
							if (getItemField(itemData, 5, menuSizes[row], 0) > 0){
								confirmText=describeItem(menuSizes[row]);
								confirmState = 1;
							}else{
								confirmText=describeItem(menuSizes[row])+"\n"+itemDescs[row]+"\n"+gemNames[getItemField(itemData, 5, menuSizes[row], 4)]+"："+itemCounts[getItemField(itemData, 5, menuSizes[row], 4)]
							     +"/"+getItemField(itemData, 5, menuSizes[row], 3);
								if(menuSizes[row]==16)
									confirmText+="\n防御符："+itemCounts[2]+"/5";
								
							}
							busy = true;
						}else{
							confirmText=describeItem(menuSizes[row])+"\n"+itemDescs[row]+"\n"+gemNames[getItemField(itemData, 5, menuSizes[row], 4)]+"："+itemCounts[getItemField(itemData, 5, menuSizes[row], 4)]
							+"/"+getItemField(itemData, 5, menuSizes[row], 3);
							busy = true;
						}
						confirmState = 4;
					} else if (isKeyPressed(65536)) {
						GameData2.resetSelection();
						GameData2.resetPager();
						// The back key also clears battleActive, which a successful craft set
						// through showReward.
						battleActive = false;
						screenState = 7;
					} else if (isKeyPressed(1028)) {
						GameData2.selectPrevious();
					} else if (isKeyPressed(2304)) {
						GameData2.selectNext();
					}
		}
	
	}

	/**
	 * Fills the list before switching to screen 20.
	 */
	public void openUpgradeMenu() {
		GameData2.resetPager();
		loadUpgradeList();
		screenState = 20;
	}

	/**
	 * Screen 19 lists craft group 1.
	 */
	public void openCraftMenu() {
		GameData2.resetPager();
		loadCraftList(1);
		screenState = 19;
	}

	/**
	 * Two passes: count, then fill arrays of that size. With the initial table the hundreds digit
	 * 1 selects items 3, 4, 7, 9, 12, 13, 16 and 20..24.
	 */
	public void loadCraftList(int classId) {
		int num = 0;
		for (int i = 0; i < weaponNames.length; i++) {

			if (getItemField(itemData, 5, i, 2) == classId)
				num++;
		}
		dialogLines = new String[num];
		itemDescs = new String[num];
		menuNames = new String[num];
		menuSizes = new int[num];
		menuPositions = new int[num * 6];
		int pos = 0;
		for (int i = 0; i < weaponNames.length; i++) {
			if (getItemField(itemData, 5, i, 2) == classId) {
				dialogLines[pos] = weaponNames[i];
				itemDescs[pos] = achievementTexts[i];
				if(i<20)
					menuNames[pos]=getItemField(itemData, 5, i, 0)>0?"已获得":"未获得";
				else
					menuNames[pos]="";
				menuSizes[pos] = i;
				// 每件物品的数据占6个int
				for (int j = 0; j < 6; j++)
					menuPositions[pos * 6 + j] = itemData[i * 6 + j];
				pos++;
			}

		}

	}

	/**
	 * Class is the tens digit of field 5: 0..2 are weapon classes and 3 the accessories, 15..19 in
	 * the initial table. Ownership digit 1 adds the new marker.
	 */
	public void loadEquipList(int classId) {
		int num = 0;
		for (int i = 0; i < weaponNames.length; i++)
			if (getItemField(itemData, 5, i, 1) == classId)
				num++;
		dialogLines = new String[num];
		itemDescs = new String[num];
		menuSizes = new int[num];
		menuPositions = new int[num * 6];
		int pos = 0;
		for (int i = 0; i < weaponNames.length; i++) {
			if (getItemField(itemData, 5, i, 1) == classId) {
				dialogLines[pos] = weaponNames[i]+(getItemField(itemData, 5, i, 0)==1?"（新）":"");
				itemDescs[pos] = achievementTexts[i];
				menuSizes[pos] = i;
				for (int j = 0; j < 6; j++)
					menuPositions[pos * 6 + j] = itemData[i * 6 + j];
				pos++;
			}
		}
	}

	/**
	 * Lists owned items with level 0 or higher, which excludes accessories and consumables (level
	 * -1).
	 */
	public void loadUpgradeList() {
		int num = 0;
		for (int i = 0; i < weaponNames.length; i++) {
			if (getItemField(itemData, 4, i, 0) >= 0&&isOwned(i))
				num++;
		}
		dialogLines = new String[num];
		menuSizes = new int[num];
		menuPositions = new int[num * 6];
		int pos = 0;
		for (int i = 0; i < weaponNames.length; i++) {
			if (getItemField(itemData, 4, i, 0) >= 0&&isOwned(i)) {
				dialogLines[pos] = weaponNames[i];
				menuSizes[pos] = i;
				for (int j = 0; j < 6; j++)
					menuPositions[pos * 6 + j] = itemData[i * 6 + j];
				pos++;
			}
		}
	}

	/**
	 * Drops the list arrays; menuNames is kept.
	 */
	public void clearItemList() {
		dialogLines = null;
		itemDescs = null;
		menuPositions = null;
		menuSizes = null;
		System.gc();
	}

	public void drawCurrentPage() {
		GraphicsUtil.clearScreen(graphics, 0xaa4f00);
		switch (menuPage) {
		case 0:
			drawFunctionMenu();
			break;
		case 1:
			drawLevelUpScreen();
			break;
		case 2:
			drawEquipScreen();
			break;
		case 3:
			drawItemList();
			break;
		case 4:
			drawShop();
			break;
		}
	}

	

	/**
	 * Confirm opens page currentMenu + 1 and locks input for 3 ticks so the same press does not
	 * act on the new page.
	 */
	private void drawFunctionMenu() {
		GameData2.drawText(graphics, "<功能菜单>", -1, (20 - GameConstants.getFontHeight())>>1, 0xedffa4, 0x611700, 20);
		for (int i = 0; i < 4; i++) {
			if (currentMenu == i) {
				GraphicsUtil.drawRegion(graphics, splashImages[6], -7, 25 + i * 28, 141, 24, 0, 0);
				GameData2.drawText(graphics, mainMenuNames[i], -1, 29 + ((16 - GameConstants.getFontHeight())>>1)+ i * 28, 0xedffa4, 0x611700, 20);
			} else {
				GraphicsUtil.drawRegion(graphics, splashImages[6], -3, 25 + i * 28, 133, 24, 0, 24);
				GameData2.drawText(graphics, mainMenuNames[i], -1, 29 + ((16 - GameConstants.getFontHeight())>>1) + i * 28, 0xcbbe00, 0x611700, 20);
			}
		}
		graphics.setColor(0xffffff);
		graphics.fillRect(6, 152, 116, 8 - GameConstants.getFontHeight());
		graphics.setColor(0x185860);
		graphics.fillRect(7, 153, 114, 8 - GameConstants.getFontHeight() - 2);
	
		GameData2.drawSoftKeys(graphics, "进入", "返回");
		
		if (isKeyPressed(65536)) {
			cursor = 0;
			
			screenState = 7;
			currentMenu = 0;
		
		}		
		
	  else if (isKeyPressed(49184)) {
			menuPage = currentMenu + 1;
			resetInput(3);
		} else if (isKeyPressed(1028)) {
			GameData2.resetPager();
			--currentMenu;
			if (currentMenu == -1)
				currentMenu = 3;
		} else if (isKeyPressed(2304)) {
			GameData2.resetPager();
			++currentMenu;
			if (currentMenu == 4)
				currentMenu = 0;
		}
	}

	/**
	 * Shows HP as current/max and each stat's base plus gear bonus, then equipment names; confirm
	 * opens the weapon or accessory list.
	 */
	private void drawEquipScreen() {
		
		GraphicsUtil.drawBorderBox(graphics,0, 0, 128, 84, 0x410d48, 0xfeeda5);
		GraphicsUtil.drawBorderBox(graphics,1, 1, 126, 82, 0xfeeda5, 0x8c8000);
		GraphicsUtil.drawBorderBox(graphics,0, 85, 128, 50, 0xffffff, 0x634324);
		graphics.setColor(0xffffff);
		graphics.drawLine(0, 110, 128, 110);

		GraphicsUtil.drawBorderBox(graphics,2, 87 + cursor * 25, 124, 22, 0xfeeda5, 0x8c8000);
		String info = "";
		 // Gear bonus: weapon field 0 scaled by weapon level plus accessory field 0; shown only
		 // when positive.
		 int temp =  getItemField(itemData, 0, charLevels[0], 0)  +  
		 getItemField(itemData, 0, charLevels[0], 1)*( getItemField(itemData, 4, charLevels[0], 0)-1)+ getItemField(itemData, 0, charLevels[1], 0);
		 if(temp>0)	
		 info = info+"+"+ temp;   
		// Base plus crafted bonus; 10 or more of material 0 scale the base by 120/100 in the shown
		// maximum.
		temp=getBaseStat(0)+getItemField(itemData, 0, 20, 0)*craftedCounts[0];
	
		GameData2.drawText(graphics, statLabels[0] + cooldown+"/"+ (itemCounts[0]>=10?(getBaseStat(0)*120/100+getItemField(itemData, 0, 20, 0)*craftedCounts[0]):
		temp)+info, 3, 3, 0xedffa4, 0x611700, 20);
		for (int i = 1; i < 4; i++) {
			temp= getItemField(itemData, i, charLevels[0], 0)+ getItemField(itemData, i, charLevels[0], 1)*( getItemField(itemData, 4, charLevels[0], 0)-1)+  getItemField(itemData, i, charLevels[1], 0);
			if(temp>0)
			info= "+"+ temp;
			else
			info = "";
			temp=getBaseStat(i)+getItemField(itemData, i, 20+i, 0)*craftedCounts[i];
			GameData2.drawText(graphics,
			 statLabels[i] + (itemCounts[i]>=10?(temp*120/100):temp)+info, 3, 3 + i * 20, 0xedffa4, 0x611700, 20);
		}
		// Slot 0 names the weapon and slot 1 the accessory, or a placeholder when -1.
		for (int i = 0; i < 2; i++){
			if(charLevels[i]>=0)
				GameData2.drawText(graphics, weaponNames[charLevels[i]], 46, 87 + i * 25 + ((25 - GameConstants.getFontHeight())>>1), 0xedffa4, 0x611700, 20);
			else
				GameData2.drawText(graphics, "无", 46, 87 + i * 25 + ((25 - GameConstants.getFontHeight())>>1), 0xedffa4, 0x611700, 20);
		}
			
	
		GameData2.drawSoftKeys(graphics, "换装", "返回");
		// With equip mode on, the list dialog takes over input.
		if (equipMode) {
			drawEquipDialog();
			return;
		}

		if (isKeyPressed(65536)) {
			GameData2.resetPager();
			menuPage = 0;
		} else if (isKeyPressed(49184)) {
			GameData2.resetPager();
			if (cursor == 0){
				loadEquipList(chosenWeaponClass);
				confirmState = 3;
			}
			else if (cursor == 1){
				loadEquipList(3);
				confirmState = 4;
			}
			equipMode = true;
		} else if (isKeyPressed(1028)) {
			--cursor;
			if (cursor == -1)
				cursor = 1;
		} else if (isKeyPressed(2304)) {
			++cursor;
			if (cursor == 2)
				cursor = 0;
		}
	}

	


	/**
	 * Purchase starter used by drawShop.
	 */
	private static PurchaseManager purchaseManager = new PurchaseManager();





























	static int tickCount = 0;

















	/**
	 * Loading step 0..16; the progress bar width is 128 × loadStep / 16.
	 */
	public static int loadStep;





	/**
	 * True while damage icons are drawn; tryDamage sets and clears it.
	 */
	public static boolean damageVisible = false;
















	/**
	 * Ticker line index in drawTransition.
	 */
	int itemCount = 0;


	/**
	 * Delay step in updateSplash.
	 */
	int splashStep = 0;






	/**
	 * While true, updateGame only runs the fade until it reports done.
	 */
	static boolean eventActive = false;






	/**
	 * Above 0 when a pause command is waiting to run.
	 */
	static int commandPending;

	byte loadFlag = 0;





	/**
	 * Four hint labels from the constructor, chosen by lastKey.
	 */
	String[] actionNames;
	static int levelMenuState;


	/**
	 * Each attribute row shows a progress bar of allocated over need: 50 of 100 draws 61 × 50 /
	 * 100 = 30 pixels. At the cap all three layers draw full.
	 */
	private void drawLevelUpScreen() {

		GameData2.drawText(graphics, "\u7ecf\u9a8c\uff1a" + experience, 64, 0, 15597476, 6362880, 17);

		for (int i = 0; i < 4; ++i) {
			if (cursor == i) {
				GraphicsUtil.drawRegion(graphics, splashImages[6], -7, 23 + i * 25, 141, 24, 0, 0);
				GameData2.drawText(graphics, attrLabels[i], 8, 27 + (16 - GameConstants.getFontHeight() >> 1) + i * 25, 15597476, 6362880, 20);
			} else {
				GraphicsUtil.drawRegion(graphics, splashImages[6], -3, 23 + i * 25, 133, 24, 0, 24);
				GameData2.drawText(graphics, attrLabels[i], 8, 27 + (16 - GameConstants.getFontHeight() >> 1) + i * 25, 13352448, 6362880, 20);
			}

			graphics.setColor(0);
			graphics.fillRect(44, 37 + i * 25, 59, 5);
			graphics.setColor(5253120);
			graphics.fillRect(45, 38 + i * 25, 57, 3);
			if (getLevel(i) == defenseStats[i]) {
				graphics.setColor(0);
				graphics.fillRect(43, 36 + i * 25, 61, 7);
				graphics.setColor(16296000);
				graphics.fillRect(44, 37 + i * 25, 59, 5);
				graphics.setColor(16316432);
				graphics.fillRect(45, 38 + i * 25, 57, 3);
			} else {
				graphics.setColor(0);
				graphics.fillRect(43, 36 + i * 25, 61 * getAllocated(i) / getUpgradeNeed(i), 7);
				graphics.setColor(16296000);
				graphics.fillRect(44, 37 + i * 25, 59 * getAllocated(i) / getUpgradeNeed(i), 5);
				graphics.setColor(16316432);
				graphics.fillRect(45, 38 + i * 25, 57 * getAllocated(i) / getUpgradeNeed(i), 3);
			}

			GraphicsUtil.drawNumber(graphics, cool2Image, getAllocated(i), 71, 27 + i * 25, 7, 9, 1);
			GraphicsUtil.drawRegion(graphics, cool2Image, 71, 27 + i * 25, 7, 9, 70, 0);
			GraphicsUtil.drawNumber(graphics, cool2Image, getUpgradeNeed(i), 77, 27 + i * 25, 7, 9, 0);
		}

		GameData2.drawSoftKeys(graphics, "\u5347\u7ea7", "\u8fd4\u56de");

		// While the upgrade dialog shows, keys go to it.
		if (busy) {
			drawDialog(128, 80);
			return;
		}

		// holding a key for more than three frames moves points in steps of five
		if ((heldKeys & 4112) != 0 && !checkStatCap(cursor)) {
			++pageIndex3;
			if (pageIndex3 > 3) {
				if (allocated[cursor] >= (pageIndex3 - 3) * 5) {
					releasePoints(cursor, (pageIndex3 - 3) * 5);
				} else {
					releasePoints(cursor, allocated[cursor]);
				}

				return;
			}
		} else if ((heldKeys & 57440) != 0 && !checkStatCap(cursor)) {
			++pageIndex3;
			if (pageIndex3 > 3) {
				int amount = (pageIndex3 - 3) * 5 <= getUpgradeNeed(cursor) - getAllocated(cursor)
						? (pageIndex3 - 3) * 5 : getUpgradeNeed(cursor) - getAllocated(cursor);
				if (experience > amount) {
					allocatePoints(cursor, amount);
				} else {
					allocatePoints(cursor, experience);
				}

				return;
			}
		} else {
			pageIndex3 = 0;
		}

		// Single presses move one point; a capped attribute starts a purchase instead.
		if (isKeyPressed(65536)) {
			GameData2.resetPager();
			menuPage = 0;
			cursor = 0;
		} else if (isKeyPressed(4112) && !checkStatCap(cursor)) {
			if (allocated[cursor] > 0) {
				releasePoints(cursor, 1);
			}
		} else if (isKeyPressed(24672) && !checkStatCap(cursor)) {
			if (experience > 0) {
				allocatePoints(cursor, 1);
			}
		} else if (isKeyPressed(1028)) {
			GameData2.resetPager();
			--cursor;
			if (cursor == -1) {
				cursor = 3;
			}
		} else if (isKeyPressed(2304)) {
			GameData2.resetPager();
			++cursor;
			if (cursor == 4) {
				cursor = 0;
			}
		}
	}

	/**
	 * Materials with their counts; confirm shows the selected description.
	 */
	private void drawItemList() {
		GameData2.drawText(graphics, "<\u9053\u5177\u5217\u8868>", -1, 20 - GameConstants.getFontHeight() >> 1, 15597476, 6362880, 20);
		int selected = GameData2.getSelectedIndex();

		GameData2.drawList(graphics, gemNames, itemCounts, null, 0, 160 - 6 * (GameConstants.getFontHeight() + 4) >> 1, 128, 6);
		GameData2.drawSoftKeys(graphics, "\u67e5\u770b", "\u8fd4\u56de");

		if (busy) {
			drawDialog(128, 90);
			return;
		}

		if (isKeyPressed(65536)) {
			GameData2.resetPager();
			menuPage = 0;
			GameData2.resetSelection();
		} else if (isKeyPressed(49184)) {
			GameData2.resetPager();
			confirmText = itemDescriptions[selected];
			busy = true;
		} else if (isKeyPressed(1028)) {
			GameData2.selectPrevious();
		} else if (isKeyPressed(2304)) {
			GameData2.selectNext();
		}
	}

	/**
	 * Confirm starts purchase 15 + row.
	 */
	private void drawShop() {
		GameData2.drawText(graphics, "\u6e38\u620f\u5546\u5e97", -1, 0, 15597476, 6362880, 20);

		for (int i = 0; i < 5; ++i) {
			if (dropCount == i) {
				GraphicsUtil.drawRegion(graphics, splashImages[6], -7, 20 + i * 24, 141, 24, 0, 0);
				GameData2.drawText(graphics, shopNames[i], -1, 20 + (24 - GameConstants.getFontHeight() >> 1) + i * 24, 15597476, 6362880, 20);
			} else {
				GraphicsUtil.drawRegion(graphics, splashImages[6], -3, 20 + i * 24, 133, 24, 0, 24);
				GameData2.drawText(graphics, shopNames[i], -1, 20 + (24 - GameConstants.getFontHeight() >> 1) + i * 24, 13352448, 6362880, 20);
			}
		}

		GameData2.drawSoftKeys(graphics, "\u67e5\u770b\u8be6\u60c5", "\u8fd4\u56de");

		if (isKeyPressed(65536)) {
			cursor = 0;
			screenState = 7;
			dropCount = 0;
		} else if (isKeyPressed(49184)) {
			PurchaseManager manager = GameCanvas.purchaseManager;
			manager.startPurchase(dropCount + 15);
		} else if (isKeyPressed(1028)) {
			GameData2.resetPager();
			--dropCount;
			if (dropCount == -1) {
				dropCount = 4;
			}
		} else if (isKeyPressed(2304)) {
			GameData2.resetPager();
			++dropCount;
			if (dropCount == 5) {
				dropCount = 0;
			}
		}

		// The same back press that returned to play also resets menuPage here.
		if (isKeyPressed(65536)) {
			GameData2.resetPager();
			menuPage = 0;
		}
	}

	/**
	 * Page 0 only. A line grows from the centre 4 pixels per frame, a band widens to 20 pixels
	 * over 10 frames, then tips scroll left 2 pixels per frame. A 120-pixel tip needs 124 frames
	 * to leave before the next one wraps in.
	 */
	public void drawTransition() {
		if (pageIndex > 0) {
			return;
		}

		int top = 0;

		GraphicsUtil.setClipRect(graphics, 0, 0, 128, 160);
		switch (animStep) {
			case 0:
				graphics.setColor(0);
				graphics.drawLine(64 - animOffset, top + 10, animOffset + 64, top + 10);
				animOffset += 4;
				if (animOffset >= 64) {
					animOffset = 0;
					++animStep;
				}
				break;
			case 1:
				graphics.setColor(0);
				graphics.fillRect(0, top + 10 - animOffset, 128, animOffset << 1);
				++animOffset;
				if (animOffset >= 10) {
					animOffset = 0;
					++animStep;
				}
				break;
			case 2:
				graphics.setColor(0);
				graphics.fillRect(0, top, 128, 20);
				GameData2.drawText(graphics, helpTextLines[itemCount], 128 - animOffset, top + (20 - GameConstants.getFontHeight() >> 1), 0, 16777215);
				animOffset += 2;
				if (animOffset >= GameConstants.font.stringWidth(helpTextLines[itemCount]) + 128) {
					animOffset = 0;
					++itemCount;
					itemCount %= helpTextLines.length;
				}
				break;
			default:
				break;
		}
	}

	/**
	 * State 0 shows the warning; state 1 asks again, and yes deletes the save, resets and starts a
	 * new game.
	 */
	public void updateConfirm() {
		GraphicsUtil.clearScreen(graphics, 0);
		switch (confirmState) {
			case 0:
				graphics.setColor(16777215);
				GameData2.drawTextInRect(graphics, confirmPrompt, 16777215, 0, 0, 128, 160);
				if (!GameData2.isTextFinished()) {
					return;
				}

				GameData2.drawSoftKeys(graphics, "\u662f", "\u5426");
				if (isKeyPressed(32768)) {
					GameData2.resetPager();
					confirmRow = 0;
					confirmState = 1;
				}

				// Reads keyBits directly, going back to the main menu.
				if ((keyBits & 65536) != 0) {
					screenState = 5;
					return;
				}
				break;
			case 1: {
				int choice = drawConfirmDialog("\u5f00\u59cb\u65b0\u6e38\u620f\uff1f", 128, 82, 42);
				if (choice == 1) {
					try {
						RecordStore.deleteRecordStore(saveName);
					} catch (RecordStoreNotFoundException ex) {
					} catch (RecordStoreException ex) {
					}
					resetSession();
					startNewGame();
					GameData2.resetPager();
					break;
				}
				if (choice == 2) {
					confirmState = 0;
				}
				break;
			}
			default:
				break;
		}
	}

	/**
	 * True if any bit of the mask was newly pressed this frame, so one mask covers several keys.
	 */
	public static boolean isKeyPressed(int key) {
		if ((keyBits & key) != 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Screen 4 then runs enterIntro.
	 */
	private void startNewGame() {
		releaseImages2();
		screenState = 4;
	}

	/**
	 * Queues event 46 for the first page-0 load and starts the level load.
	 */
	private void enterIntro() {
		GraphicsUtil.clearScreen(graphics, 0);
		GameData2.resetPager();
		releaseImages2();
		eventFlags[4] = 46;
		eventFlags[14] = 0;
		screenState = 2;
	}

	/**
	 * Waits one frame, draws the splash, turns sound off and starts loading.
	 */
	private void updateSplash() {
		switch (splashStep) {
			case 0:
				splashStep = 1;
				break;
			case 1:
				GraphicsUtil.clearScreen(graphics, 0);
				graphics.drawImage(splashImages[1], 0, 0, 20);
				screenState = 6;
				soundOn = false;
				splashStep = 0;
				break;
			default:
				break;
		}
	}

	/**
	 * Centres the options around y. Font height 12: 80 - 36 - 13 = 31, rows from 43. The first two
	 * use the first colour pair.
	 */
	private void drawMenuOptions(int x, int y) {
		int top = y - battleOptions.length * GameConstants.getFontHeight() / 2;
		int index = 0;
		int row = 1;

		for (top -= 13; index < battleOptions.length; ++index) {
			String option = battleOptions[index];
			if (index < 2) {
				GameData2.drawText(graphics, option, x, top + row * GameConstants.getFontHeight(), 15597476, 6362880, 17);
			} else {
				GameData2.drawText(graphics, option, x, top + row * GameConstants.getFontHeight(), 0, 16777215, 17);
			}

			++row;
		}
	}

	/**
	 * The option index is gameState - 1 minus hidden entries before it; the row moves 10 pixels
	 * when entry 0 is not 39.
	 */
	private static void drawMenuCursor(int x, int y) {
		if (eventCount <= 0) {
			return;
		}

		int top = y - battleOptions.length * GameConstants.getFontHeight() / 2 - 13;
		if ((keyFlags[0] & 65535) != 39) {
			top += 10;
		}

		int selected = gameState - 1;

		for (int slot = 0; slot < gameState; ++slot) {
			if ((keyFlags[slot] & 131072) != 0) {
				--selected;
			}
		}

		String option = battleOptions[selected];
		GameData2.drawText(graphics, option, x, top + selected * GameConstants.getFontHeight() + GameConstants.getFontHeight(), 0, 6461906, 17);
	}

	/**
	 * cursor 0 draws the scene once; later frames only redraw the clipped menu band over it. The
	 * band opens in one step.
	 */
	private void updatePauseMenu() {
		if (cursor == 0) {
			if (!gameLost) {
				TileMap.drawMapAt(GameWorld.cameraX, GameWorld.cameraY, graphics);
				world.paintObjects();
				paintHud();
			} else {
				TileMap.drawMapAt(GameWorld.cameraX, GameWorld.cameraY, graphics);
				world.paintObjects();
				GameData2.drawText(graphics, "\u6e38\u620f\u5931\u8d25", -1, 80, 0, 16777215, 20);
				paintHud();
			}

			if (!gameLost) {
				GameData2.drawSoftKeys(graphics, "\u786e\u8ba4", (String) null);
			} else {
				GameData2.drawSoftKeys(graphics, "\u9000\u51fa", "\u7ee7\u7eed\u6e38\u620f");
			}

			++cursor;
		}

		if (!gameLost) {
			GraphicsUtil.setClipRect(graphics, 0, 80 - chapterIndex, 128, chapterIndex << 1);
			drawMenuOptions(64, 80);
			drawMenuCursor(64, 80);
			if (dirtyFlag == 0) {
				if (chapterIndex < GameConstants.getFontHeight() * (battleOptions.length + 1) / 2) {
					chapterIndex += GameConstants.getFontHeight() * (battleOptions.length + 1) / 2;
					return;
				}
			} else if (dirtyFlag == 1 && chapterIndex > 0) {
				chapterIndex -= GameConstants.getFontHeight() * (battleOptions.length + 1) / 2;
				cursor = 0;
				return;
			}

			handleInput();
			// Commands 1, 2, 4, 5 and 36 first close the band, then run on a later frame once
			// chapterIndex is 0.
			if (chapterIndex != 0 && commandPending > 0 && (eventCode == 1 || eventCode == 2 || eventCode == 4 || eventCode == 5 || eventCode == 36)) {
				dirtyFlag = 1;
				return;
			}
			if (commandPending > 0) {
				runMenuCommand(eventCode);
				cursor = 0;
				commandPending = 0;
				dirtyFlag = 0;
			}
		} else if (isKeyPressed(65536)) {
			mapX = 0;
			saveRecord();
			cooldown = getMaxHp();
			eventTimer2 = 0;
			screenState = 2;
		} else if (isKeyPressed(32768)) {
			openTitleMenu();
		}
	}

	/**
	 * The pause screen then runs its game-over variant.
	 */
	public static void markGameOver() {
		cursor = 0;
		gameLost = true;
		screenState = 9;
	}

	private void releaseImages() {
		redImage = null;
		bboxImage = null;
		kingImage = null;
		System.gc();
	}

	/**
	 * Step 1 frees the logos, 2 creates the world, 13 loads animations, 16 opens the title; other
	 * steps only advance the bar. loadStep stays at 16.
	 */
	private void updateLoading() {
		GraphicsUtil.clearScreen(graphics, 0);
		graphics.drawImage(splashImages[1], 0, 0, 20);
		GameData2.drawText(graphics, "\u88c5\u8f7d\u4e2d......", -1, 128 + (30 - GameConstants.getFontHeight() >> 1), 15597476, 6362880, 20);
		int width = 128 * loadStep / 16;

		graphics.setColor(16711680);
		graphics.drawLine(0, 159, 128, 159);
		graphics.setColor(16777215);
		graphics.drawLine(0, 159, width, 159);
		if (loadStep != 0) {
			if (loadStep == 1) {
				releaseImages();
			} else if (loadStep == 2) {
				GameCanvas.world = new GameWorld();
			} else if (loadStep < 3 || loadStep > 12) {
				if (loadStep >= 13 && loadStep <= 14) {
					if (loadStep == 13) {
						loadAnimations();
					}
				} else if (loadStep != 15) {
					cursor = 1;
					loadFlag = 0;
					openTitleMenu();
					return;
				}
			}
		}

		++loadStep;
	}

	private void drawTextPage() {
		// Back returns to the main menu, or to the pause menu once a level was played.
		if ((keyBits & 65536) != 0) {
			if (!dialogOpen) {
				screenState = 5;
			} else {
				cursor = 0;
				screenState = 9;
			}

			GameData2.resetPanel();
			return;
		}

		if (pageIndex2 == 2) {
			GraphicsUtil.clearScreen(graphics, 11161344);
			GraphicsUtil.drawImageAt(graphics, splashImages[5], 0, 0);
			GameData2.drawText(graphics, "\u6e38\u620f\u8bbe\u7f6e", -1, 5 + (20 - GameConstants.getFontHeight() >> 1), 15597476, 6362880, 20);
			message = soundOn ? "\u6e38\u620f\u58f0\u97f3\uff1a\u5f00\u542f" : "\u6e38\u620f\u58f0\u97f3\uff1a\u5173\u95ed";
			GameData2.drawText(graphics, message, 128 - GameConstants.font.stringWidth(message) >> 1, 80, 16777215, 0, 20);
			GameData2.drawSoftKeys(graphics, "\u66f4\u6539", "\u8fd4\u56de");

			if (isKeyPressed(49184)) {
				soundOn = !soundOn;
			}
		} else if (pageIndex2 == 4) {
			GameData2.drawPanel(graphics, appInfoLines, 64, 34, splashImages[2], splashImages[5]);
			GameData2.drawText(graphics, "\u6e38\u620f\u5173\u4e8e", -1, 5 + (20 - GameConstants.getFontHeight() >> 1), 15597476, 6362880, 20);
			// Same masks as the main menu's up and down.
			if (isKeyPressed(5140)) {
				GameData2.scrollUp();
			}

			if (isKeyPressed(10560)) {
				GameData2.scrollDown();
			}
		} else if (pageIndex2 == 3) {
			GameData2.drawPanel(graphics, gameIntroLines, 64, 34, splashImages[2], splashImages[5]);
			GameData2.drawText(graphics, "\u6e38\u620f\u5e2e\u52a9", -1, 5 + (20 - GameConstants.getFontHeight() >> 1), 15597476, 6362880, 20);
			if (isKeyPressed(5140)) {
				GameData2.scrollUp();
			}

			if (isKeyPressed(10560)) {
				GameData2.scrollDown();
			}
		}
	}

	/**
	 * Priority order: fade, reward chain, story exit, reward box, event text, then pause, function
	 * menu and normal play.
	 */
	public void updateGame() {
		if (eventActive) {
			if (GraphicsUtil.fadeTransition(graphics, true, 2)) {
				eventActive = false;
			}
			return;
		}

		if (drawMessage()) {
			return;
		}

		if (confirmed) {
			unlockLevel = 0;
			leaveGame();
			releaseImages2();
			screenState = 16;
			return;
		}

		if (battleActive) {
			TileMap.drawMapAt(GameWorld.cameraX, GameWorld.cameraY, graphics);
			world.paintObjects();
			paintHud();
			paintReward();
			return;
		}

		if (busy) {
			TileMap.drawMapAt(GameWorld.cameraX, GameWorld.cameraY, graphics);
			world.paintObjects();
			paintHud();
			paintEvent();
			return;
		}

		if (isKeyPressed(32768)) {
			screenState = 9;
			initPauseMenu(1);
			cursor = 0;
			return;
		} else if ((keyBits & 65536) != 0 && cooldown > 0) {
			GameData2.resetPager();
			screenState = 17;
			return;
		}

		if (isKeyPressed(1)) {
			useBonusCharge();
		}
		// The world updates before drawing, so the frame shows the new positions.
		world.updateWorld();
		if (direction == 0) {
			TileMap.drawMapAt(GameWorld.cameraX, GameWorld.cameraY, graphics);
		} else {
			GraphicsUtil.clearScreen(graphics, 0);
			if (direction == 1) {
				GraphicsUtil.drawRegion(graphics, heroImages[4], 9, 55, 109, 23, 0, 123);
			} else {
				GraphicsUtil.drawRegion(graphics, heroImages[4], 8, 55, 112, 23, 109, 122);
			}
		}
		world.paintObjects();
		paintHud();
		drawTransition();
		drawBossHpBar();
		drawDamageNumbers();
		drawFlash();
		// The hint box shows only on page 0 with no dialog; hints 1..3 also need their event slot
		// in the right state.
		if (pageIndex != 0 || lastKey < 0 || busy) {
			return;
		}

		switch (lastKey) {
			case 1:
				if (eventFlags[15] > 0) {
					return;
				}
				break;
			case 2:
				if (eventFlags[16] != 1) {
					return;
				}
				break;
			case 3:
				if (eventFlags[14] != 1) {
					return;
				}
				break;
			default:
				break;
		}

		drawTextBox(actionNames[lastKey], 128, 56, 54);
	}

	/**
	 * A positive value shows the bar.
	 */
	static void setBossHp(int value) {
		bossHp = value;
	}

	/**
	 * Width 100 × bossHp / enemyMaxHp(true): 1500 of 3000 gives 50 pixels.
	 */
	static void drawBossHpBar() {
		if (GameCanvas.bossHp <= 0) {
			return;
		}

		GraphicsUtil.drawImageAt(GameCanvas.graphics, bossBloodImage, 3, 129);
		GameCanvas.graphics.setColor(16711680);
		GameCanvas.graphics.fillRect(14, 133, 100 * GameCanvas.bossHp / enemyMaxHp(true), 3);
	}

	/**
	 * A negative value clears every slot; otherwise it splits into four decimal places, with the
	 * last taking all thousands: 1234 gives 4, 3, 2, 1, and 2 gives 2, 0, 0, 0.
	 */
	public static void tryDamage(int value, int unit) {
		if (value < 0) {
			damageDigits[0] = value;
			damageDigits[1] = value;
			damageDigits[2] = value;
			damageDigits[3] = value;
			damageVisible = false;
			return;
		}
		if (unit < 0) {
			damageUnit = activeIndex;
		} else {
			damageUnit = unit;
		}
		damageDigits[0] = value % 10;
		damageDigits[1] = (value / 10) % 10;
		damageDigits[2] = (value / 100) % 10;
		damageDigits[3] = value / 1000;
		damageVisible = true;
	}

	/**
	 * Positions come from fixed-point object coordinates shifted right by 8. For the active unit,
	 * value 1 goes above, 2 left, 4 right and others higher above; other units use their hitbox
	 * offset. Icons switch art every 3 frames.
	 */
	public void drawDamageNumbers() {
		if (!damageVisible) {
			return;
		}

		int baseX = (GameWorld.objects[damageUnit].xFixed >> 8) - GameWorld.cameraX - 9;
		int baseY = (GameWorld.objects[damageUnit].yFixed >> 8) - GameWorld.cameraY - 18;

		int x;
		int y;
		int digit = 0;

		while (digit < damageDigits.length) {
			if (damageDigits[digit] <= 0) {
				++digit;
				continue;
			}

			if (damageUnit == activeIndex) {
				switch (damageDigits[digit]) {
					case 1:
						x = baseX;
						y = baseY - 18 - 42;
						break;
					case 2:
						x = baseX - 18;
						y = baseY - 4;
						break;
					case 3:
					default:
						x = baseX;
						y = baseY - 42;
						break;
					case 4:
						x = baseX + 18;
						y = baseY - 4;
						break;
				}
			} else {
				x = baseX;
				y = baseY + GameWorld.objects[damageUnit].hitbox[1];
			}

			graphics.setClip(x, y, 18, 18);
			if (effectFrame % 6 < 3) {
				graphics.drawImage(keyHelpImage, x, y - 24, 20);
				drawIcon(x + 3, y + 3, damageDigits[digit] - 1);
			} else {
				graphics.drawImage(keyHelpImage, x - 18, y - 24, 20);
				drawIconOffset(x + 3, y + 3, damageDigits[digit] - 1);
			}

			++digit;
		}

		++effectFrame;
	}

















   /**
    * At 2 or more an extra region is drawn on the status bar.
    */
   byte ribbonLevel = 0;

   /**
    * Event text per id, 64 entries.
    */
   String[] dialogues;



   // ========== 事件系统 ==========

   public void drawIcon(int x, int y, int frame) {
      // A 12×12 clip and an image shifted left by frame × 12 show column frame of the first icon
      // row; drawIconOffset uses the second row.
      graphics.setClip(x, y, 12, 12);  //剪切
      graphics.drawImage(this.keyHelpImage, x - frame * 12, y, 20);  //裁剪
   }

   public void drawIconOffset(int x, int y, int frame) {
      graphics.setClip(x, y, 12, 12);
      graphics.drawImage(this.keyHelpImage, x - frame * 12, y - 12, 20);
   }

   /**
    * Frozen maps skip the HUD; soft keys only show during free play.
    */
   public void paintHud() {
      if (TileMap.frozen) {
         return;
      }

      this.onTick();

      if (!busy && screenState == 7 && !battleActive) {
         GameData2.drawSoftKeys(graphics, "菜单", "秘籍");
      }

      this.drawStatusBar();
      this.drawCoins(80, 40);
   }

   public void drawStatusBar() {
      // HP bar 57 × HP / max: 60 of 120 gives 28 pixels. Rage bar 51 × rage / maxRage: 200 of 400
      // gives 25.
      GraphicsUtil.setClipRect(graphics, 0, 0, 128, 160);
      graphics.setColor(9835028);
      graphics.fillRect(40, 11, 56, 3);
      graphics.setColor(807024);
      graphics.fillRect(40, 20, 50, 2);
      if (cooldown > getMaxHp()) {
         cooldown = getMaxHp();
      }
      GraphicsUtil.drawBorderBox(graphics, 39, 10, 57 * cooldown / getMaxHp(), 5, 7209989, 16205615);
      // 满值时闪烁
      if (barFrame <= 2) {
         GraphicsUtil.drawBorderBox(graphics, 39, 19, 51 * eventTimer2 / maxRage, 4, 8521, 9305598);
      } else {
         GraphicsUtil.drawBorderBox(graphics, 39, 19, 51 * eventTimer2 / maxRage, 4, 8521, 16580352);
      }
      if (eventTimer2 == maxRage) {
         barFrame++;
         if (barFrame > 5) {
            barFrame = 0;
         }
      } else {
         barFrame = 0;
      }
      GraphicsUtil.drawRegion(graphics, coolImage, 0, 0, 107, 27, 0, 0);
      GraphicsUtil.drawRegion(graphics, coolImage, 0, 27, 61, 27, 0, 27);
      GraphicsUtil.drawRegion(graphics, titleImage, 40, 145, 24, 13, 0, 13);
      GameData2.drawText(graphics, new StringBuffer().append("x ").append(bonusCharges).toString(), 66, 145, 16302080, 65526);
      if (ribbonLevel >= 2) {
         GraphicsUtil.drawRegion(graphics, coolImage, 0, 23, 25, 27, 82, 27);
      }
   }

   /**
    * Empty hook called by paintHud and the level load.
    */
   public void onTick() {
   }

   /**
    * Logo 1 during phase 1, logo 2 plus the transition tick in phase 2.
    */
   private void paintLogos() {
      graphics.setColor(-1);  //背景
      graphics.fillRect(0, 0, 128, 160);

      if (loadPhase == 2) {
         if (this.redImage != null) {
            graphics.drawImage(this.redImage, 64, 80, 3);
         }
         this.tickTransition();
      } else {
         if (this.bboxImage != null) {
            graphics.drawImage(this.bboxImage, 64, 80, 3);
         }

      }
   }

   /**
    * Shows one caption at a time; up and down cycle gameState 1..5.
    */
   private void paintMainMenu() {
      GraphicsUtil.clearScreen(graphics, 0);
      GraphicsUtil.setClipRect(graphics, 0, 0, 128, 160);

      graphics.drawImage(splashImages[1], 0,0, Graphics.LEFT|Graphics.TOP);
      String menuText = this.menuLabels[gameState];
      byte lineHeight = 30;
      int textHeight = GameConstants.getFontHeight();
      int centerY = lineHeight - textHeight >> 1;
      int screenCenterY = 128 + centerY;
      GameData2.drawText(graphics, menuText, -1, screenCenterY, 15728549, 6492160, Graphics.LEFT|Graphics.TOP);
      if (isKeyPressed(49184)) {// 确定选择

         switch (gameState) {

            case 1://continue
               // resetSession runs first so itemData exists for loadRecord; with no save both rows
               // start a new game, and the new-game row with a save asks first.
               resetSession();
               GameData2.resetPager();
               if (loadRecord())
                  screenState = 12;
               else
                  startNewGame();
               break;
            case 2://new
               resetSession();
               GameData2.resetPager();
               if (loadRecord()) GameCanvas.screenState = 18;
               else startNewGame();
               break;
            case 3: //help
            case 4: //about
               enterPage(gameState + 1);
               break;
            case 5: //exit
               screenState = 0;
               break;
         }
         cursor = 0;
         confirmState = 0;
      } else if (isKeyPressed(5140)) {  //上
         gameState--;
         if (gameState < 1) gameState = 5;
      } else if (isKeyPressed(10560)) {  //下
         gameState++;
         if (gameState > 5) gameState = 1;
      }
   }

   /**
    * gameState 3 gives page 3 and 4 gives page 4.
    */
   private static void enterPage(int i) {
      cursor = 0;
      pageIndex2 = (byte) (i - 1);
      screenState = 11;
   }

   /**
    * Reloads the menu art after releasing stage images and resets menu and level-load state.
    */
   public void openTitleMenu() {
      releaseImages2();
      if (splashImages[1] == null) loadSplashImage(1, "/splash1.png");
      if (splashImages[4] == null) loadSplashImage(4, "/splash4.png");
      if (splashImages[6] == null) loadSplashImage(6, "/splash6.png");
      if (splashImages[2] == null) loadSplashImage(2, "/splash2.png");
      if (splashImages[5] == null) loadSplashImage(5, "/splash5.png");
      cursor = 0;
      gameState = 1;
      this.dialogOpen = false;
      eventCode = -1;
      mapX = 0;
      gameLost = false;
      GameCanvas.confirmed = false;
      screenState = 5;
   }

   /**
    * Saves with pageIndex 0 so the save returns to the hub.
    */
   void leaveGame() {
      pageIndex = 0;
      saveRecord();
   }

   /**
    * Same as openTitleMenu but lands on the difficulty select.
    */
   public void openDifficultySelect() {
      releaseImages2();
      if (splashImages[1] == null) loadSplashImage(1, "/splash1.png");
      if (splashImages[4] == null) loadSplashImage(4, "/splash4.png");
      if (splashImages[6] == null) loadSplashImage(6, "/splash6.png");
      if (splashImages[2] == null) loadSplashImage(2, "/splash2.png");
      if (splashImages[5] == null) loadSplashImage(5, "/splash5.png");
      cursor = 0;
      gameState = 1;
      this.dialogOpen = false;
      eventCode = -1;
      mapX = 0;
      gameLost = false;
      GameCanvas.confirmed = false;
      screenState = 12;
   }

   /**
    * The template copy must come first, since getMaxHp reads itemData. Weapons 0, 5 and 10 start
    * as each class's remembered weapon, with 10 potions and a rage maximum of 400.
    */
   private void resetSession() {
      itemData = new int[monsterStats.length];
      System.arraycopy(monsterStats, 0, itemData, 0, itemData.length);
      pageIndex = 0;
      chosenWeaponClass = 0;
      cooldown = getMaxHp();
      eventTimer2 = 0;
      maxRage = 400;
      flagBytes[0] = 0;
      flagBytes[1] = -1;
      flagBytes[2] = -1;
      experience = 0;
      for (int i = 0; i < itemCounts.length; i++) {
         itemCounts[i] = 0;
      }
      battleState = 0;
      bossFlag = false;
      endingSeen = false;
      bonusCharges = 10;
      bossDefeated[0] = false;
      bossDefeated[1] = false;
      bossDefeated[2] = false;
      direction = 0;
      selectedIndex = 0;
      counter = 0;
      clearFlags();
      selectedLevel = 0;
      for (int i = 0; i < 4; i++) {
         attackStats[i] = 1;
         allocated[i] = 0;
         craftedCounts[i] = 0;
      }
      charLevels[0] = -1;
      charLevels[1] = -1;
      for (int i = 0; i < 3; i++) {
         charLevels[2 + i] = i * 5;
      }
      lastKey = -1;
      busy = false;
      this.mapX = 0;
      battleActive = false;
      cooldown2 = 0;
      pressedAny = false;
      damageVisible = false;
      GameCanvas.this.effectFrame = 0;
      stepCounter = 0;
   }


   /**
    * Only runs on pause screen 9; the low 16 bits select the command.
    */
   private void runMenuCommand(int command) {
      switch (screenState) {
         case 9:
            switch (command & '\uffff') {//菜单命令

               case 2: //重新开始
                  this.openTitleMenu();
                  chapterIndex = 0;
                  if (GameCanvas.pageIndex == 0) {
                     this.saveRecord();//保存
                  }
                  break;
               case 3://音效
                  GameCanvas.soundOn = !GameCanvas.soundOn;
                  message = GameCanvas.soundOn ? "开启" : "关闭";
                  break;
               case 4: //游戏帮助
                  screenState=11;
                  pageIndex2=3;
                  break;
               case 5: //退出游戏
                  screenState = 0;
                  break;
               case 1: //继续游戏
               case 36:
                  GameCanvas.screenState = 7;
                  chapterIndex = 0;
                  cursor = 0;
                  break;
               case 6:
                  GameCanvas.this.helper.startPurchase(11);
                  break;
               case 7:
                  GameCanvas.this.helper.startPurchase(12);
                  break;
            }
            break;
      }
   }

   /**
    * Clears all key state and locks input for the given ticks.
    */
   public static void resetInput(int ticks) {
      GameCanvas.inputLockTicks = ticks;
      GameCanvas.heldKeys = 0;
      GameCanvas.keyBits = 0;
      GameCanvas.keyDown = 0;
   }

   /**
    * Up and down skip hidden entries and wrap within 1..length-3: up from 1 goes to 6.
    */
   private void handleInput() {  //输入处理

      if (eventCount > 1) {
         if ((keyBits & 0x1414) != 0) { //上
            cursorTarget = (keyFlags[gameState] & '\uffff');

            do {
               gameState--;
               if (gameState <= 0) {
                  gameState = keyFlags.length - 3;
               }
            } while ((keyFlags[gameState] & 131072) != 0);

            cursor = 0;
         } else if ((keyBits & 0x2940) != 0) { //下
            cursorTarget = (keyFlags[gameState] & '\uffff');

            do {
               gameState++;
               if (gameState > keyFlags.length - 3) {
                  gameState = 1;
               }
            } while ((keyFlags[gameState] & 131072) != 0);

            cursor = 0;
         }

         // Masks 16416 or 32768 choose the command; it waits in commandPending.
         if (((keyBits & 16416) != 0 || (keyBits & 32768) != 0) && eventCount > 1) {
            eventCode = keyFlags[gameState];
            commandPending = 3;
         }
      } else {


         // With one or no selectable entries the last command is used, and with none it runs at
         // once.
         eventCode = keyFlags[keyFlags.length - 1];
         commandPending = 3;
         if (eventCount == 0) {
            runMenuCommand(eventCode);
         }


      }
   }

   /**
    * Counts selectable entries, moves the start off hidden ones, clears any chosen command.
    */
   private static void initPauseMenu(int state) {
      gameState = state;
      keyFlags = menuCycle;
      eventCount = 0;

      for (int i = 1; i <= keyFlags.length - 3; ++i) {
         if ((keyFlags[i] & 131072) == 0) {
            ++eventCount;
         }
      }

      if (eventCount > 0) {
         while ((keyFlags[gameState] & 131072) != 0) {
            ++gameState;
            if (gameState > keyFlags.length - 3) {
               gameState = 1;
            }
         }
      }

      commandPending = 0;
      eventCode = -1;
   }

   /**
    * From -8, about 29 calls move to screen 3.
    */
   public void tickTransition() {
      if (cursorOffset <= 0) {
         ++cursorOffset;
      } else {
         if (cursorOffset >= 20) {
            screenState = 3;
            return;
         }
         ++cursorOffset;
      }

   }



   /**
    * The splash helper returning true leads to screen 8.
    */
   private void drawKingSplash() {
      if (GraphicsUtil.drawSplash(graphics, kingImage)) {
         screenState = 8;
         cursor = 0;
         confirmState = 0;
         rankCount = 0;
      }

   }
   /**
    * All event slots back to unset.
    */
   void clearFlags() {
      for (int i = 0; i < eventFlags.length; i++) {
         eventFlags[i] = -1;
      }
   }

   // 事件
   public static void setEvent(int i) {
      // Ignored for the current id or while any dialog is busy; the id is cast to a byte.
      if (i == eventId) {
         return;
      }
      if (!busy) {
         depth = 0;
         eventId = (byte) i;
         busy = true;
         GameData2.resetPager();
      }
   }

   /**
    * Text box 10 glyphs wide at the bottom, or on black when the depth byte is negative.
    */
   public void paintEvent() {
      if (!busy) {
         return;
      }
      int i = 16777215;
      switch (tileData[eventId][depth]) {
         case 0:
            i = 8116221;
            break;
      }
      int i2 = 0;
      if (tileData[eventId][depth] >= 0) {

         GraphicsUtil.drawBorderBox(graphics, 0, 110, 128, 50, 4263240, 16706981);
         GraphicsUtil.drawBorderBox(graphics, 1, 111, 126, 48, 16706981, 9207808);
      } else {
         GraphicsUtil.clearScreen(graphics, 0);
         i2 = -56;
      }
      GameData2.drawTextInRect(graphics, dialogues[eventId], i, 128 - GameConstants.font.charWidth('哈') * 10 >> 1, (42 - GameConstants.getFontHeight() * 2 >> 1) + 160 - 47 + i2,
              GameConstants.font.charWidth('哈') * 10, GameConstants.getFontHeight() * 2);
      // Confirm first completes the text, then turns pages; after the last page the event's
      // effects run.
      if (isKeyPressed(49184)) {
         if (GameData2.isTextFinished()) {
            GameCanvas.depth++;
            if (!GameData2.turnPage()) {
               busy = false;
               GameData2.resetPager();
               int i3 = 0;
               switch (eventId) {
                  // Chapter-ending events: queue the next hub event in slot 4, return to page 0,
                  // raise the chapter reached and grant one material (code 4).
                  case 33:
                     eventFlags[4] = 34;
                     if (!bossDefeated[selectedIndex]) {
                        eventFlags[15] = 56;
                     }
                     eventActive = true;
                     pageIndex = 0;
                     selectedLevel = 3;
                     if (flagBytes[selectedIndex] < 3) {
                        flagBytes[selectedIndex] = 3;
                     }
                     busy2 = true;
                     showMessage(4);
                     break;
                  case 62:
                     eventActive = true;
                     eventFlags[4] = 63;
                     pageIndex = 0;
                     selectedLevel = 5;
                     if (flagBytes[selectedIndex] < 5) {
                        flagBytes[selectedIndex] = 5;
                     }
                     busy2 = true;
                     showMessage(4);
                     break;
                  case 38:
                     eventFlags[4] = 39;
                     pageIndex = 0;
                     selectedLevel = 4;
                     if (flagBytes[selectedIndex] < 4) {
                        flagBytes[selectedIndex] = 4;
                     }
                     busy2 = true;
                     showMessage(4);
                     break;
                  case 20:
                     setEvent(21);
                     eventActive = true;
                     break;
                  // The first finish adds 600, so code 604 grants group 4 and then group 6.
                  case 21:
                     eventFlags[4] = 26;
                     pageIndex = 0;
                     selectedLevel = 1;
                     if (flagBytes[selectedIndex] < 1) {
                        flagBytes[selectedIndex] = 1;
                     }
                     busy2 = true;
                     int sid = 4;
                     if (!bossFlag) {
                        bossFlag = true;
                        eventFlags[15] = 48;
                        sid += 600;
                     }
                     showMessage(sid);
                     break;
                  case 56:
                     bossDefeated[selectedIndex] = true;
                     break;
                  case 14:
                     eventFlags[5] = 1;
                     break;
                  case 15:
                     eventFlags[5] = 3;
                     break;
                  case 42:
                     eventFlags[17] = 1;
                     break;
                  // These tutorial events show icons and restrict keys with setKeyMask.
                  case 5:
                     if (!GameWorld.objects[activeIndex].flags[0]) {
                        tryDamage(2, -1);
                     } else {
                        tryDamage(4, -1);
                     }
                     break;
                  case 6:
                     tryDamage(7, -1);
                     eventTimer2 = maxRage;
                     mode = 0;
                     break;
                  case 3:
                     tryDamage(6, -1);
                     GameCanvas.setKeyMask(128);
                     eventTimer2 = maxRage;
                     mode = 0;
                     break;
                  case 2:
                     tryDamage(5, -1);
                     GameCanvas.setKeyMask(16416);
                     break;
                  case 17:
                     if (!GameData.isPurchased())
                        PurchaseManager.startPurchase(13);
                     break;
                  // Ending reward: with difficulty 0, weapon 2 unowned, battleState 0 and
                  // endingSeen false, the code becomes 100 + 4 + 70000 + 8000000 = 8070104.
                  case 43:
                     eventActive = true;
                     pageIndex = -1;
                     busy2 = true;
                     if (flagBytes[selectedIndex] < 5) {
                        flagBytes[selectedIndex] = 5;
                     }
                     if (getItemField(itemData, 5, 2 + selectedIndex * 6, 0) == 0) {
                        i3 += (selectedIndex + 1) * 100;
                     }
                     if (battleState < 2 && battleState == selectedIndex) {
                        battleState++;
                     }
                     i3 += 4;
                     if (!endingSeen) {
                        endingSeen = true;
                        i3 += 70000;
                        eventFlags[16] = 0;
                     }
                     if (battleState == 1 && flagBytes[battleState] < 5) {
                        i3 += 8000000;
                     } else if (battleState == 2 && flagBytes[battleState] < 5) {
                        i3 += 9000000;
                     }
                     showMessage(i3);
                     break;
               }
            }
         } else {
            GameData2.skipText();
         }
      }
   }

   /**
    * Centred box; confirm completes text, turns pages and clears busy after the last.
    */
   public void drawDialog(int i, int i2) {


      GraphicsUtil.drawBorderBox(graphics, 128 - i >> 1, 160 - i2 >> 1, i, i2, 4263240, 16706981);
      GraphicsUtil.drawBorderBox(graphics, 128 - (i - 2) >> 1, 160 - (i2 - 2) >> 1, i - 2, i2 - 2, 16706981, 9207808);
      GameData2.drawTextInRect(graphics, confirmText, 15597476, 128 - (i - 2 - GameConstants.font.stringWidth("进")) + 4 >> 1, 160 - (i2 - 8) + 4 >> 1,
              i - GameConstants.font.stringWidth("进"), i2 - 8);
      if (isKeyPressed(49184)) {
         if (GameData2.isTextFinished()) {
            if (!GameData2.turnPage()) {
               busy = false;
            }
         } else {
            GameData2.skipText();
         }
      }
   }

   /**
    * Pages itself every 10 ticks without input. A 56-pixel box with a 12-pixel font shows (50 /
    * 12) = 4 lines.
    */
   public void drawTextBox(String text, int boxWidth, int boxHeight, int startY) {
      GraphicsUtil.drawBorderBox(graphics, 128 - boxWidth >> 1, startY, boxWidth, boxHeight, 4263240, 16706981);
      GraphicsUtil.drawBorderBox(graphics, 128 - (boxWidth - 2) >> 1, startY + 1, boxWidth - 2, boxHeight - 2, 16706981, 9207808);
      GameData2.drawTextInRect(graphics, text, 15597476, 128 - (boxWidth - 2 - GameConstants.font.stringWidth("进")) + 4 >> 1, startY + (boxHeight - GameConstants.getFontHeight() * ((boxHeight - 6) / GameConstants.getFontHeight()) >> 1), boxWidth - GameConstants.font.stringWidth("进"), GameConstants.getFontHeight() * ((boxHeight - 6) / GameConstants.getFontHeight()));
      if (GameData2.isTextFinished() && GameConstants.tickFrames(10)) {
         GameData2.turnPage();
      }

   }

   /**
    * Static version used by the reward chain and craft result.
    */
   public static void drawMessage(String text, int boxWidth, int boxHeight, int startY) {
      GraphicsUtil.drawBorderBox(graphics, 128 - boxWidth >> 1, startY, boxWidth, boxHeight, 4263240, 16706981);
      GraphicsUtil.drawBorderBox(graphics, 128 - (boxWidth - 2) >> 1, startY + 1, boxWidth - 2, boxHeight - 2, 16706981, 9207808);
      GameData2.drawTextInRect(graphics, text, 15597476, 128 - (boxWidth - 2 - GameConstants.font.stringWidth("进")) + 4 >> 1, startY + 6, boxWidth - GameConstants.font.stringWidth("进"), boxHeight - 8 );
      if (isKeyPressed(49184)) {
         if (GameData2.isTextFinished()) {
            if (!GameData2.turnPage()) {
               busy = false;
            }
         } else {
            GameData2.skipText();
         }
      }
   }



   // 确认对话框
   public int drawConfirmDialog(String text, int boxWidth, int boxHeight, int yOffset) {
      // Returns 0 while undecided, 1 for the left button and 2 for the right; masks 4112 and 8256
      // pick the side.
      GraphicsUtil.drawBorderBox(graphics, 128 - boxWidth >> 1, yOffset, boxWidth, boxHeight, 4263240, 16242232);
      GraphicsUtil.drawBorderBox(graphics, 128 - (boxWidth - 6) >> 1, yOffset + 3, boxWidth - 6, boxHeight - 6, 2259330, 1609359);
      GameData2.drawTextInRect(graphics, text, 15597476, 128 - (boxWidth - 2 - GameConstants.font.stringWidth("进")) + 4 >> 1, yOffset + (boxHeight - GameConstants.getFontHeight() * ((boxHeight - 6) / GameConstants.getFontHeight()) >> 1), boxWidth - GameConstants.font.stringWidth("进"), GameConstants.getFontHeight() * ((boxHeight - 6) / GameConstants.getFontHeight()));
      if (confirmRow == 0) {
         GraphicsUtil.drawBorderBox(graphics, (128 - boxWidth >> 1) + 8, yOffset + boxHeight - 32, 54, 25, 4263240, 16242232);
         GraphicsUtil.drawBorderBox(graphics, (128 - (boxWidth - 6) >> 1) + 6, yOffset + 1 + boxHeight - 32, 52, 23, 16242232, 1609359);
         GraphicsUtil.drawBorderBox(graphics, (128 - boxWidth >> 1) + boxWidth - 61, yOffset + boxHeight - 32, 54, 25, 4263240, 16242232);
         GraphicsUtil.drawBorderBox(graphics, (128 - (boxWidth - 6) >> 1) + boxWidth - 63, yOffset + 1 + boxHeight - 32, 52, 23, 16242232, 1600364);
         GameData2.drawText(graphics, "确定", (128 - boxWidth >> 1) + 8 + (54 - GameConstants.font.stringWidth("确定") >> 1), yOffset + boxHeight - 32 + (25 - GameConstants.getFontHeight() >> 1), 15597476, 6362880);
         GameData2.drawText(graphics, "取消", (128 - boxWidth >> 1) + boxWidth - 61 + (54 - GameConstants.font.stringWidth("确定") >> 1), yOffset + boxHeight - 32 + (25 - GameConstants.getFontHeight() >> 1), 13352448, 6362880);
      } else if (confirmRow == 1) {
         GraphicsUtil.drawBorderBox(graphics, (128 - boxWidth >> 1) + 8, yOffset + boxHeight - 32, 54, 25, 4263240, 16242232);
         GraphicsUtil.drawBorderBox(graphics, (128 - (boxWidth - 6) >> 1) + 6, yOffset + 1 + boxHeight - 32, 52, 23, 16242232, 1600364);
         GraphicsUtil.drawBorderBox(graphics, (128 - boxWidth >> 1) + boxWidth - 61, yOffset + boxHeight - 32, 54, 25, 4263240, 16242232);
         GraphicsUtil.drawBorderBox(graphics, (128 - (boxWidth - 6) >> 1) + boxWidth - 63, yOffset + 1 + boxHeight - 32, 52, 23, 16242232, 1609359);
         GameData2.drawText(graphics, "确定", (128 - boxWidth >> 1) + 8 + (54 - GameConstants.font.stringWidth("确定") >> 1), yOffset + boxHeight - 32 + (25 - GameConstants.getFontHeight() >> 1), 13352448, 6362880);
         GameData2.drawText(graphics, "取消", (128 - boxWidth >> 1) + boxWidth - 61 + (54 - GameConstants.font.stringWidth("确定") >> 1), yOffset + boxHeight - 32 + (25 - GameConstants.getFontHeight() >> 1), 15597476, 6362880);
      }

      if (GameData2.isTextFinished() && GameConstants.tickFrames(10)) {
         GameData2.turnPage();
      }
      if (isKeyPressed(49184)) {
         GameData2.resetPager();
         if(confirmRow == 0){
            return 1;
         }else
            return 2;
      }else if(isKeyPressed(4112)){
         confirmRow = 0;
      }else if(isKeyPressed(8256)){
         confirmRow = 1;
      }
      return 0;
   }


   // 奖励
   public static void showReward(String s) {
      // Prefixes the text, sets battleActive so updateGame shows paintReward, and restarts paging.
      confirmText = new StringBuffer().append("获得").append(s).toString();
      battleActive = true;
      GameData2.resetPager();
   }

   /**
    * After the last page it clears battleActive and the text.
    */
   public void paintReward() {
      GraphicsUtil.drawBorderBox(graphics, 0, 110, 128, 50, 4263240, 16706981);
      GraphicsUtil.drawBorderBox(graphics, 1, 111, 126, 48, 16706981, 9207808);
      GameData2.drawTextInRect(graphics, confirmText, 8116221, 128 - GameConstants.font.charWidth('哈') * 10 >> 1, (42 - GameConstants.getFontHeight() * 2 >> 1) + 160 - 47, GameConstants.font.charWidth('哈') * 10, GameConstants.getFontHeight() * 2);
      if (isKeyPressed(49184)) {
         if (GameData2.isTextFinished()) {
            if (!GameData2.turnPage()) {
               battleActive = false;
               confirmText = "";
               GameData2.resetPager();
            }
         } else {
            GameData2.skipText();
         }
      }
   }


}
