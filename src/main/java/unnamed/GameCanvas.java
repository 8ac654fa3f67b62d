package unnamed;

import com.nokia.mid.ui.DirectGraphics;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable {

	private static GameCanvas instance;
	private static Store.GameData dataStore = new Store.GameData();
	private static Achievements helper = new Achievements();
	public static int frameCounter;
	public static int prevStep;

	public static final int MAX_LEVEL = 5;

	public static boolean paused;

	public static int loadPhase;
	public static int cursor;
	public static int stageIndex = 1;

	public static GameWorld player;
	public static Graphics graphics;

	public static DirectGraphics directGraphics;
	public static int keyDown;
	public static int keyBits;
	public static int cameraX;
	public static int cameraY;
	public static int inputLockTicks;

	public static int screenState = 1;

	public static boolean needRedraw;
	private static boolean hidden;

	public static Image[] heroImages = new Image[5];

	public static Image bannerImage;
	public Image coolImage;
	public Image backImage;
	public Image buttonImage;
	public Image[] cursorImages = new Image[1];
	public static Image attackProImage;
	public static Image[] digitImages = new Image[2];

	public static Image background;
	public static Image enemyImage;
	public static Image bossImage;

	public static Image backgroundImage2;
	public static Image itemImage;
	public static Image fireImage;
	public static Image classIcon;
	public static Image arrowImage2;
	public static Image luoshiImage;
	public static Image buttonImage2;
	public static Image boss2Image1;
	public static Image boss2Image2;
	public static Image boss5Image;
	public static Image titleImage;
	public static Image boss7Image;
	public static Image[] splashImages = new Image[9];

	public static Image hudImage;
	public static Image backgroundImage;
	public static Image arrowImage;
	public static Image enemy1Image;
	
	public static Image enemy2Image;
	public static Image enemy3Image;
	public static Image coinImage;
	public static Image enemy5Image;
	public static Image chestImage;
	public static Image doorImage;
	public static Image pauseImage;

	public static boolean gameOver = false;
	public static boolean busy2 = false;

	// app info lines
	final String[] appInfoLines = (new String[] { "\u5e94\u7528\u540d\u79f0\uff1a", "\u5c11\u6797II\u5143\u706b\u4f20\u5947", "\u5185\u5bb9\u63d0\u4f9b\uff1a",
			"\u793a\u4f8b\u6e38\u620f\u5de5\u4f5c\u5ba4", "(EXAMPLE)", "\u5ba2\u670d\u7535\u8bdd\uff1a", "000-00000000" });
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
	public static String message = "";

	// menu captions (indices 0..8)
	
	public String[] menuItems = (new String[] { "\u9000\u51fa\u6e38\u620f? ", "\u65b0\u7684\u6e38\u620f", "\u7ee7\u7eed\u6e38\u620f", "\u6311\u6218\u6a21\u5f0f", "\u6e38\u620f\u79d8\u7c4d", "\u6e38\u620f\u8bbe\u7f6e", "\u6e38\u620f\u5e2e\u52a9",
			"\u6e38\u620f\u5173\u4e8e", "\u9000\u51fa\u6e38\u620f" });

	public static int confirmState;

	private static int[] menuCycle = (new int[] { 39, 6, 7, 1, 2, 4, 5, 35, 36 });
	static boolean attackFlag = false;
	static boolean bonusUnlocked = false;
	static boolean busyFlag = false;

	static boolean guardFlag = false;
	static boolean comboFlag = false;
	static boolean bossFlag = false;
	static boolean endingSeen = false;
	static int saveVersion = 1;

	static boolean dirty = false;
	static byte direction = 0;
	static int cooldown2;
	static boolean finished = false;
	static boolean canRecover = false;
	static boolean[] bossDefeated = (new boolean[] { false, false, false });
	static int selectedIndex = 0;
	static int battleState = 0;
	static int cooldown;
	static int eventTimer2;

	static int maxRage;
	static int[] attackFactors = new int[]{1, 2, 10, 3, 4, 5};
	static int[] damageFactors = new int[]{0, 1, 6, 2, 3, 4};
	static int[] charLevels = new int[5];

	static byte mode = 0;
	static int counter;
	static int digitAnimStep = 0;

	static int coins = 0;
	static byte chosenWeaponClass;
	static byte[] expTable = (new byte[] { 0, 0, 2, 3, 5, 7, 0, 0, 1, 2, 3, 8, 0, 1, 2, 3, 4, 5 });

	static String[] statLabels = (new String[] { "\u751f\u547d\uff1a", "\u653b\u51fb\uff1a", "\u9632\u5fa1\uff1a", "\u66b4\u51fb\uff1a" });

	static int[] attackStats = new int[]{1, 1, 1, 1};
	static int[] defenseStats = new int[]{5, 5, 5, 5};
	static int[] allocated = new int[]{0, 0, 0, 0};
	static int experience;

	
	static int lastUpgraded = -1;

	
	static String[] gemNames = (new String[] { "\u4f53\u529b\u7b26", "\u653b\u51fb\u7b26", "\u9632\u5fa1\u7b26", "\u4f1a\u5fc3\u7b26", "\u4e94\u5f69\u77f3" });
	static String[] itemDescriptions = (new String[] { "\u5408\u6210\u751f\u547d\u836f\u7684\u6750\u6599\uff0c\u643a\u5e2610\u4e2a\u4ee5\u4e0a\u53ef\u8ba9\u81ea\u8eab\u8fdb\u5165\u4f53\u529b\u795d\u798f\u72b6\u6001\uff0c\u4f53\u529b\u795d\u798f\u72b6\u6001\u4e0b\u751f\u547d\u503c\u4e0a\u9650+20%\u3002",
			"\u5408\u6210\u653b\u51fb\u836f\u7684\u6750\u6599\uff0c\u643a\u5e2610\u4e2a\u4ee5\u4e0a\u53ef\u8ba9\u81ea\u8eab\u8fdb\u5165\u653b\u51fb\u795d\u798f\u72b6\u6001\uff0c\u653b\u51fb\u795d\u798f\u72b6\u6001\u4e0b\u653b\u51fb\u529b+20%\u3002",
			"\u5408\u6210\u9632\u5fa1\u836f\u7684\u6750\u6599\uff0c\u643a\u5e2610\u4e2a\u4ee5\u4e0a\u53ef\u8ba9\u81ea\u8eab\u8fdb\u5165\u9632\u5fa1\u795d\u798f\u72b6\u6001\uff0c\u9632\u5fa1\u795d\u798f\u72b6\u6001\u4e0b\u9632\u5fa1\u529b+20%\u3002",
			"\u5408\u6210\u7206\u51fb\u836f\u7684\u6750\u6599\uff0c\u643a\u5e2610\u4e2a\u4ee5\u4e0a\u53ef\u8ba9\u81ea\u8eab\u8fdb\u5165\u7206\u51fb\u795d\u798f\u72b6\u6001\uff0c\u7206\u51fb\u795d\u798f\u72b6\u6001\u4e0b\u7206\u51fb\u7387+20%\u3002",
			"\u7528\u6765\u5347\u7ea7\u88c5\u5907\u3002",
			"\u7528\u6765\u5408\u6210\u88c5\u5907\u548c\u9053\u5177\u3002" });
	static int[] itemCounts = new int[]{0, 0, 0, 0, 0};
	
	static int bonusCharges;
	static int[] craftedCounts = new int[]{0, 0, 0, 0, 0};

	
	static String[] weaponNames = (new String[] { 
			"\u9f99\u6cc9\u5251", "\u7d2b\u8473\u5251", "\u5e72\u5c06\u5251", "\u9f99\u6e0a\u5251", "\u6606\u5434\u5251",
			"\u6768\u5bb6\u67aa", "\u795e\u5a01\u67aa", "\u864e\u5934\u67aa", "\u9f99\u80c6\u67aa", "\u9738\u738b\u67aa",
			"\u97e7\u6728\u5f13", "\u7384\u94c1\u5f13", "\u6c89\u94f6\u5f13", "\u8d64\u91d1\u5f13", "\u5c04\u6708\u5f13",
			"\u56db\u8fde\u94bb", "\u957f\u547d\u9501", "\u5929\u4e4b\u955c", "\u798f\u6cfd\u4f69", "\u8840\u820d\u5229",
			"\u751f\u547d\u836f", "\u653b\u51fb\u836f", "\u9632\u5fa1\u836f", "\u7206\u51fb\u836f", "\u91d1\u75ae\u836f" });

	String achievementTexts[] = new String[] { "\u5e08\u5085\u66fe\u4e0e\u3002", "\u63a2\u7d22\u9690\u85cf\u5730\u70b9\u53ef\u4ee5\u89e3\u9501\u7d2b\u8473\u5251\u3002", "\u5b8c\u6210\u5267\u60c5\uff08\u666e\u901a\uff09\u53ef\u4ee5\u89e3\u9501\u5e72\u5c06\u5251\u3002",
			"5\u5f20\u653b\u51fb\u7b26\u53ef\u4ee5\u89e3\u9501\u9f99\u6e0a\u5251\u3002", "5\u5f20\u66b4\u51fb\u7b26\u53ef\u4ee5\u89e3\u9501\u6606\u5434\u5251\u3002", "\u5e08\u5085\u66fe\u4e0e\u3002", "\u63a2\u7d22\u9690\u85cf\u5730\u70b9\u53ef\u4ee5\u89e3\u9501\u795e\u5a01\u70c8\u6c34\u67aa\u3002", "5\u5f20\u653b\u51fb\u7b26\u53ef\u4ee5\u89e3\u9501\u864e\u5934\u6e5b\u91d1\u67aa\u3002",
			"\u5b8c\u6210\u5267\u60c5\uff08\u56f0\u96be\uff09\u53ef\u4ee5\u89e3\u9501\u9f99\u80c6\u67aa\u3002", "5\u5f20\u4f1a\u5fc3\u7b26\u53ef\u4ee5\u89e3\u9501\u9738\u738b\u67aa\u3002", "\u5e08\u5085\u66fe\u4e0e\u3002", "\u63a2\u7d22\u9690\u85cf\u5730\u70b9\u53ef\u4ee5\u89e3\u9501\u7384\u94c1\u5f13\u3002",
			"5\u5f20\u9632\u5fa1\u7b26\u53ef\u4ee5\u89e3\u9501\u6c89\u94f6\u5f13\u3002", "5\u5f20\u4f53\u529b\u7b26\u53ef\u4ee5\u89e3\u9501\u8d64\u91d1\u5f13\u3002", "\u5b8c\u6210\u5267\u60c5\uff08\u5730\u72f1\uff09\u53ef\u4ee5\u89e3\u9501\u5c04\u6708\u5f13\u3002", "\u63a2\u7d22\u9690\u85cf\u5730\u70b9\u53ef\u4ee5\u89e3\u9501\u56db\u8fde\u94bb\u3002", "5\u5f20\u4f53\u529b\u7b26\u548c5\u9632\u5fa1\u7b26\u53ef\u4ee5\u89e3\u9501\u957f\u547d\u9501\u3002",
			"\u5b8c\u6210\u6728\u4eba\u5df7\uff08\u666e\u901a\uff09\u53ef\u4ee5\u89e3\u9501\u5929\u4e4b\u955c\u3002", "\u5b8c\u6210\u6728\u4eba\u5df7\uff08\u56f0\u96be\uff09\u53ef\u4ee5\u89e3\u9501\u798f\u6cfd\u4f69\u3002", "\u5b8c\u6210\u6728\u4eba\u5df7\uff08\u5730\u72f1\uff09\u53ef\u4ee5\u89e3\u9501\u8840\u820d\u5229\u3002", "5\u5f20\u4f53\u529b\u7b26\u53ef\u4ee5\u6362\u670d\u4e00\u9897\u751f\u547d\u836f\u3002", "5\u5f20\u653b\u51fb\u7b26\u53ef\u4ee5\u6362\u670d\u4e00\u9897\u653b\u51fb\u836f\u3002",
			"5\u5f20\u9632\u5fa1\u7b26\u53ef\u4ee5\u6362\u670d\u4e00\u9897\u9632\u5fa1\u836f\u3002", "5\u5f20\u7206\u51fb\u7b26\u53ef\u4ee5\u6362\u670d\u4e00\u9897\u7206\u51fb\u836f\u3002", "2\u9897\u4e94\u5f69\u77f3\u53ef\u636210\u9897\u91d1\u75ae\u836f\u3002" };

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
	static int[] itemData;
	static String[] statNames = (new String[] { "\u751f\u547d\u6700\u5927\u503c", "\u653b\u51fb", "\u9632\u5fa1", "\u66b4\u51fb" });

	public static int lastKey = -1;
	public static int frameTicks = 0;

	public static int[] keyFlags;
	public static int rankCount;
	public static int cursorTarget;

	public static int eventCode;
	public static int eventCount;
	public static int frameCount;

	public long lastFrameTime;
	public static int charge;
	public static int pageIndex;
	public static boolean soundOn = true;
	public static byte pageIndex2;

	public static boolean busy = false;

	public static boolean bonusActive = false;
	public static boolean confirmed;
	
	public static boolean battleActive = false;

	int mapX;

	int mapY;

	int[] expNeeded = new int[] {1, 1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3, 3, 3, 3, 6, 5, 5, 5, 5, 6, 6, 6, 6, 6, 6 };
	String[] hints = (new String[] { "\u63a2\u7d22\u5730\u56fe\u80fd\u83b7\u5f97\u66f4\u591a\u7684\u9053\u5177\u3002", "\u4f53\u529b\u4e0d\u591f\u65f6\uff0c\u53ef\u63090\u952e\u4f7f\u7528\u91d1\u75ae\u836f\u3002", "NPC\u5934\u4e0a\u6709\u60ca\u53f9\u53f7\uff0c\u4ee3\u8868\u6709\u65b0\u7684\u5185\u5bb9\uff0c\u5343\u4e07\u522b\u9519\u8fc7\u3002",
			"\u653b\u51fb\u8fc7\u7a0b\u4e2d\u968f\u65f6\u6309\u65b9\u5411\u952e\u4e0b\uff0c\u53ef\u4e2d\u65ad\u653b\u51fb\u4f7f\u7528\u6ed1\u94f2\u3002", "\u6d3b\u7528\u6ed1\u94f2\u53ef\u4ee5\u8fbe\u5230\u65e0\u4f24\u8fc7\u5173\u3002", "\u65e0\u4f24\u8fc7\u5173\u53ef\u5f97\u5230\u66f4\u591a\u9053\u5177\u5956\u52b1\u3002", "\u6309\u4f4f5\u952e\u6216\u786e\u5b9a\u952e\u4e0d\u653e\uff0c\u80fd\u8fde\u7eed\u653b\u51fb\u654c\u4eba\u3002",
			"\u591a\u5347\u7ea7\u4e3b\u89d2\u5c5e\u6027\uff0c\u53bb\u6311\u6218\u6e38\u620f2\u5468\u76ee\u5730\u72f1\u96be\u5ea6\u3002", "\u653b\u51fb\u8fc7\u7a0b\u4e2d\u968f\u65f6\u6309\u65b9\u5411\u952e\u4e0b\uff0c\u53ef\u4e2d\u65ad\u653b\u51fb\u4f7f\u7528\u6ed1\u94f2\u3002", "\u8fde\u51fb\u4e2d\u6309\u5de6\u53f3\u65b9\u5411\u952e\u4efb\u610f\u6539\u53d8\u653b\u51fb\u65b9\u5411\u3002" });
	
	int stepCounter = 0;
	static int keyMask = 0;
	String saveName = "shaoli2 k506";
	public static byte[] resourceData;
	static boolean effectPending = false;
	static int hudTick;

	static int lastIndex = -1;
	static String lastText = "";

	
	String[] helpLines = ((new String[] { "1 \u79fb\u52a8\u65b9\u6cd5", "2 \u653b\u51fb\u65b9\u6cd5", "3 \u6012\u6c14\u653b\u51fb", "4 \u5173\u4e8e\u5347\u7ea7", "5 \u5173\u4e8e\u9053\u5177", "6 \u5173\u4e8e\u6b66\u5668", "7 \u6b66\u5668\u5347\u7ea7", "8 \u7269\u54c1\u5408\u6210" }));

}
