package unnamed;

import app2.DataReader;
import app2.FontInfo;
import app2.GraphicsUtil;
import app2.MenuHelper;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * 主游戏画布类
 */
public class GameCanvas extends Canvas implements Runnable {

	private static PurchaseManager helper = new PurchaseManager();
	public static int loadPhase;

	public static int gameState = 1;
	public static Graphics graphics;
	public static DirectGraphics directGraphics;

	/** 当前按键状态 */
	public static int keyDown;
	/** 本帧新按下的键 */
	public static int keyBits;
	/** 上一帧的按键状态 */
	public static int cameraX;
	public static int cameraY;

	/** 当前界面（决定每帧绘制哪个画面） */
	public static int screenState = 1;
	public static Image background;

	public static Image enemyImage;
	public static Image classIcon;
	public static Image buttonImage2;
	public static Image titleImage;

	public static Image[] splashImages = new Image[9];
	public static Image arrowImage;

	public static boolean gameOver = false;
	/** 当前界面内的子状态 */
	public static int confirmState;

	static boolean bonusUnlocked = false;
	static boolean busyFlag = false;
	static boolean guardFlag = false;
	static boolean comboFlag = false;
	static boolean bossFlag = false;
	static boolean endingSeen = false;
	static int saveVersion = 1;
	static boolean[] bossDefeated = {false, false, false};
	/** 难度（0=普通, 1=困难, 2=地狱） */
	static int selectedIndex = 0;
	static int battleState = 0;
	static int cooldown;
	static int[] charLevels = new int[5];
	/** 当前选择的武器类别 */
	static byte chosenWeaponClass;
	static int[] attackStats = {1, 1, 1, 1};
	static int[] defenseStats = {5, 5, 5, 5};
	static int[] allocated = {0, 0, 0, 0};
	static int experience;
	static int[] itemCounts = {0, 0, 0, 0, 0};
	static int bonusCharges;
	static int[] craftedCounts = {0, 0, 0, 0, 0};
	static int[] itemData;

	static String[] statNames = {"\u751f\u547d\u6700\u5927\u503c", "\u653b\u51fb", "\u9632\u5fa1", "\u66b4\u51fb"};

	public static int lastKey = -1;
	public static int frameTicks = 0;
	public static int[] keyFlags;
	public static int pageIndex;

	/** 正在显示提示信息 */
	public static boolean busy = false;
	public static boolean confirmed;
	/** 存档名称 */
	String saveName = "shaoli2 k506";
	public static byte[] resourceData;

	static boolean effectPending = false;
	static int hudTick;
	/** 待处理的奖励代码（-1=无） */
	static int lastIndex = -1;
	static String lastText = "";
	static byte unlockLevel = 0;
	static byte selectedLevel = 0;
	byte[] flagBytes = {0, -1, -1};
	String[] chapterNames = {"\u7b2c\u4e00\u7ae0", "\u7b2c\u4e8c\u7ae0", "\u9690\u85cf\u7ae0", "\u7b2c\u4e09\u7ae0",
			"\u7b2c\u56db\u7ae0", "\u7b2c\u4e94\u7ae0"};
	String[] equipNames = {"\u5f00\u59cb\u6e38\u620f", "\u88c5\u5907\u6b66\u5668", "\u88c5\u5907\u9970\u54c1"};
	String[] smithMenuItems = {"\u6b66\u5668\u5347\u7ea7", "\u8fdb\u5165\u6728\u4eba\u5df7"};
	byte cursorPos = 0;
	String[] difficultyNames = {"\u666e\u901a", "\u56f0\u96be", "\u5730\u72f1"};
	String[] menuNames;
	String[] mainMenuNames = {"\u5c5e\u6027\u5347\u7ea7", "\u4eba\u7269\u5c5e\u6027", "\u67e5\u770b\u9053\u5177",
			"\u6e38\u620f\u5546\u5e97"};
	int currentMenu = 0;
	static String[] attrLabels = {"\u751f\u547d", "\u653b\u51fb", "\u9632\u5fa1", "\u66b4\u51fb"};
	int pageIndex3 = 0;
	static String confirmText = "";
	String[] shopNames = {"\u73cd\u8d35\u9970\u54c1\u7bb1", "\u4e94\u5f69\u795e\u77f3\u7bb1", "\u836f\u7bb1",
			"\u53cc\u500d\u7ecf\u9a8c", "\u6b63\u7248\u6fc0\u6d3b"};
	int chapterIndex = 0;
	static int eventTimer = 0;
	byte barFrame = 0;
	int playerAnim;

	final short cellSize;
	public static int[] skillSlots = new int[]{5, 6, 11, 12, 17};
	public static int[] equipSlots = new int[]{8, 13, 14, 15, 16};

	private byte[][] tileData;
	public static byte[] eventFlags = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};

	/** 从记录存储读取存档 */
	public boolean loadGame() {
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
				saveVersion = input.readInt();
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

	static int readByte(InputStream stream) {
		try {
			return stream.read();
		} catch (Exception ex) {
			return -1;
		}
	}

	/** 读取大端无符号短整型 */
	static final int readUnsignedShort(byte[] data, int offset) {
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
		try {
			InputStream input = getClass().getResourceAsStream("/a.bin");
			int count = DataReader.readUnsignedShort(input);
			int size = 2;
			World.animations = new Animation[count];
			for (int i = 0; i < count; i++) {
				Animation animation = new Animation();
				World.animations[i] = animation;
				size += animation.load(input);
			}
			input.close();
			return size;
		} catch (Exception ex) {
			System.out.println("Anim_err");
			return 0;
		}
	}

	public static void loadResourceData(String path) {
		try {
			DataInputStream input = new DataInputStream(path.getClass().getResourceAsStream(path));
			short length = input.readShort();
			resourceData = new byte[length];
			for (short i = 0; i < length; i++) {
				resourceData[i] = input.readByte();
			}
		} catch (Exception ex) {
		}
	}

	/** 请求下一帧用指定颜色闪屏 */
	public static void flashScreen(int color) {
		if (effectPending) {
			return;
		}
		hudTick = color;
		effectPending = true;
	}

	public void drawFlash() {
		if (effectPending) {
			GraphicsUtil.fillScreen(graphics, hudTick);
			effectPending = false;
		}
	}

	private void renderFrame(Graphics g) {
		keyBits = ~cameraX & keyDown;
		cameraX = keyDown;
		graphics = g;
		directGraphics = DirectUtils.getDirectGraphics(graphics);
		GraphicsUtil.setClip(graphics, 0, 0, 128, 160);
		try {
			if (PurchaseManager.isPurchasePending()) {
				if (cameraY != 0) {
					keyDown = 0;
				}
				cameraY = 0;
				graphics = null;
				return;
			}
			switch (screenState) {
				case 1:
					drawSplash();
					break;
				case 2:
					drawGame();
					break;
				case 3:
					drawPauseMenu();
					break;
				case 4:
					drawGameOver();
					break;
				case 5:
					drawStageClear();
					break;
				case 6:
					drawLoadingScreen();
					break;
				case 7:
					drawMainMenu();
					break;
				case 8:
					drawAttributeUpgrade();
					break;
				case 9:
					drawCharacterInfo();
					break;
				case 11:
					drawItemList();
					break;
				case 12:
					drawDifficultySelect();
					break;
				case 16:
					GraphicsUtil.fillScreen(graphics, 11161344);
					if (MenuHelper.drawScrollText(graphics, storyLines)) {
						onStoryEnd();
						break;
					}
					if (isKeyPressed(65536)) {
						MenuHelper.nextPage();
					}
					break;
				case 17:
					drawShop();
					break;
				case 18:
					drawEquipWeapon();
					break;
				case 19:
					drawEquipAccessory();
					break;
				case 20:
					drawForge();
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
			if (cameraY != 0) {
				keyDown = 0;
			}
			cameraY = 0;
			graphics = null;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/** 显示奖励提示，返回是否正在显示 */
	public boolean drawMessage() {
		if (lastIndex != -1) {
			GraphicsUtil.fillScreen(graphics, 0);
			drawTextPanel(lastText, 128, 50, 55);
			if (!busy) {
				if (lastIndex > 0) {
					grantReward(lastIndex);
				} else {
					lastIndex = -1;
				}
			}
			return true;
		}
		return false;
	}

	/** 发放奖励：代码按百进制逐段处理，低两位为当前奖励 */
	public static void grantReward(int code) {
		MenuHelper.reset(false);
		busy = true;
		lastIndex = code;
		lastText = "";
		if (lastIndex % 100 == 0) {
			lastIndex /= 100;
			grantReward(lastIndex);
			return;
		}
		switch (lastIndex % 100) {
			case 1:
				lastText = lastText + "\u83b7\u5f97\u6b66\u5668\u5e72\u5c06\u5251\u3002";
				if (readTableEntry(itemData, 5, 2, 0) == 0) {
					itemData[17]++;
				}
				break;
			case 2:
				lastText = lastText + "\u83b7\u5f97\u6b66\u5668\u9f99\u80c6\u67aa\u3002";
				if (readTableEntry(itemData, 5, 8, 0) == 0) {
					itemData[53]++;
				}
				break;
			case 3:
				lastText = lastText + "\u83b7\u5f97\u6b66\u5668\u5c04\u6708\u5f13\u3002";
				if (readTableEntry(itemData, 5, 14, 0) == 0) {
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
				if (readTableEntry(itemData, 5, 17, 0) == 0) {
					itemData[107]++;
				}
				break;
			case 11:
				lastText = lastText + "\u83b7\u5f97\u9970\u54c1\u798f\u6cfd\u4f69\u3002";
				if (readTableEntry(itemData, 5, 18, 0) == 0) {
					itemData[113]++;
				}
				break;
			case 12:
				lastText = lastText + "\u83b7\u5f97\u9970\u54c1\u8840\u820d\u5229\u3002";
				if (readTableEntry(itemData, 5, 19, 0) == 0) {
					itemData[119]++;
				}
				break;
			default:
				break;
		}
		lastIndex /= 100;
	}

	private void drawHelp() {
		GraphicsUtil.fillScreen(graphics, 11161344);
		int selected = MenuHelper.getSelectedIndex();
		MenuHelper.drawOutlinedString(graphics, "<\u6e38\u620f\u8bf4\u660e>", -1, 5 + (20 - FontInfo.height() >> 1), 15597476, 6362880, 20);
		switch (confirmState) {
			case 0:
				if (busy) {
					drawTextBox(128, 100);
					return;
				}
				break;
			case 1:
				if (busy) {
					drawTextBox(128, 100);
					return;
				}
				MenuHelper.reset(false);
				confirmState = 0;
				break;
			default:
				break;
		}
		if (confirmState < 2) {
			MenuHelper.drawOutlinedString(graphics, "<\u6e38\u620f\u8bf4\u660e>", -1, 5 + (20 - FontInfo.height() >> 1), 15597476, 6362880, 20);
			MenuHelper.drawList(graphics, helpTopics, null, null, 0, 160 - 5 * (FontInfo.height() + 4) >> 1, 128, 5);
		}
		MenuHelper.drawSoftKeys(graphics, "\u67e5\u770b", "\u8fd4\u56de");
		if (confirmState < 2) {
			if (isKeyPressed(49184)) {
				MenuHelper.reset(false);
				confirmText = helpTexts[selected];
				busy = true;
			} else if (isKeyPressed(65536)) {
				MenuHelper.clear();
				MenuHelper.reset(false);
				screenState = 7;
			} else if (isKeyPressed(1028)) {
				MenuHelper.moveUp();
			} else if (isKeyPressed(2304)) {
				MenuHelper.moveDown();
			}
		}
	}

	public void showHelp() {
		MenuHelper.reset(false);
		screenState = 23;
	}

	/** 出战准备界面，按子状态分派 */
	public void drawPrepare() {
		GraphicsUtil.fillScreen(graphics, 11161344);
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
				drawEquipList();
				break;
			case 5:
				drawTrainingMenu();
				break;
			default:
				break;
		}
	}

	private void drawTrainingMenu() {
		GraphicsUtil.fillScreen(graphics, 11161344);
		MenuHelper.drawOutlinedString(graphics, "<\u8bf7\u9009\u62e9>", -1, 5 + (20 - FontInfo.height() >> 1), 15597476, 6362880, 20);
		for (int i = 0; i < 2; i++) {
			if (cursorPos == i) {
				GraphicsUtil.drawRegion(graphics, splashImages[6], -7, 41 + i * 52, 141, 24, 0, 0);
				MenuHelper.drawOutlinedString(graphics, smithMenuItems[i], -1, 45 + (16 - FontInfo.height() >> 1) + i * 52, 15597476, 6362880, 20);
			} else {
				GraphicsUtil.drawRegion(graphics, splashImages[6], -3, 41 + i * 52, 133, 24, 0, 24);
				MenuHelper.drawOutlinedString(graphics, smithMenuItems[i], -1, 45 + (16 - FontInfo.height() >> 1) + i * 52, 13352448, 6362880, 20);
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
		MenuHelper.drawSoftKeys(graphics, "\u786e\u5b9a", "\u8fd4\u56de");
		if (isKeyPressed(49184)) {
			if (cursorPos == 0) {
				cMIDlet.instance.showWeaponUpgrade();
			} else {
				confirmState = 0;
				selectedLevel = 2;
			}
			cursorPos = 0;
			confirmState = 0;
		} else if (isKeyPressed(65536)) {
			unlockLevel = 0;
			confirmState = 0;
			pageIndex = 0;
			MenuHelper.reset(false);
			screenState = 7;
			cursorPos = 0;
		}
	}

	private void drawDifficultySelect() {
		GraphicsUtil.fillScreen(graphics, 11161344);
		MenuHelper.drawOutlinedString(graphics, "<\u9009\u62e9\u96be\u5ea6>", -1, 5 + (20 - FontInfo.height() >> 1), 15597476, 6362880, 20);
		int count = battleState + 1 > 3 ? 3 : battleState + 1;
		for (int i = 0; i < count; i++) {
			if (selectedIndex == i) {
				GraphicsUtil.drawRegion(graphics, splashImages[6], -7, (128 - battleState * 32 >> 1) + i * 32, 141, 24, 0, 0);
				MenuHelper.drawOutlinedString(graphics, difficultyNames[i], -1, (128 - battleState * 32 >> 1) + 4 + (16 - FontInfo.height() >> 1) + i * 32, 15597476, 6362880, 20);
			} else {
				GraphicsUtil.drawRegion(graphics, splashImages[6], -3, (128 - battleState * 32 >> 1) + i * 32, 133, 24, 0, 24);
				MenuHelper.drawOutlinedString(graphics, difficultyNames[i], -1, (128 - battleState * 32 >> 1) + 4 + (16 - FontInfo.height() >> 1) + i * 32, 13352448, 6362880, 20);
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
		MenuHelper.drawSoftKeys(graphics, "\u786e\u5b9a", null);
		if (isKeyPressed(49184)) {
			if (selectedIndex == 1 && !busyFlag || selectedIndex == 2 && !guardFlag) {
				PurchaseManager.purchase(7 + selectedIndex);
			} else if (flagBytes[selectedIndex] < 0) {
				flagBytes[selectedIndex] = 0;
				saveGame();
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
		GraphicsUtil.drawBox(graphics, 45, 34, 38, 36, 16242232, 2131333);
		GraphicsUtil.drawRegion(graphics, classIcon, 39, 33, 50, 37, 0, 37 * unlockLevel);
		MenuHelper.drawOutlinedString(graphics, "\u6b66\u5668\u7c7b\u522b", -1, 4 + (26 - FontInfo.height() >> 1), 15597476, 6362880, 20);
		MenuHelper.drawOutlinedString(graphics, "\u5173\u5361", -1, 83 + (26 - FontInfo.height() >> 1), 15597476, 6362880, 20);
		if (confirmState == 1) {
			if (flagBytes[selectedIndex] > 0) {
				GraphicsUtil.drawRegion(graphics, splashImages[4], 15, 120 + (FontInfo.height() - 13 >> 1), 9, 13, 0, 0);
				GraphicsUtil.drawRegion(graphics, splashImages[4], 104, 120 + (FontInfo.height() - 13 >> 1), 9, 13, 9, 0);
			}
		} else {
			GraphicsUtil.drawRegion(graphics, splashImages[4], 34, 45, 5, 13, 0, 0);
			GraphicsUtil.drawRegion(graphics, splashImages[4], 91, 45, 5, 13, 13, 0);
		}
		MenuHelper.drawOutlinedString(graphics, chapterNames[selectedLevel], -1, 120, 16776960, 65900, 20);
		MenuHelper.drawSoftKeys(graphics, "\u786e\u5b9a", "\u8fd4\u56de");
		if (isKeyPressed(65536)) {
			unlockLevel = 0;
			confirmState = 0;
			pageIndex = 0;
			MenuHelper.reset(false);
			selectedLevel = flagBytes[selectedIndex];
			screenState = 7;
			return;
		}
		if (isKeyPressed(1028)) {
			confirmState = 0;
			return;
		}
		if (isKeyPressed(2304)) {
			if (unlockLevel == 2 && !comboFlag) {
				PurchaseManager.purchase(14);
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
					PurchaseManager.purchase(14);
				} else {
					confirmState = 1;
				}
			}
		} else if (isKeyPressed(49184)) {
			busy = true;
			MenuHelper.reset(false);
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

	private void drawStartMenu() {
		for (int i = 0; i < 3; i++) {
			if (currentMenu == i) {
				GraphicsUtil.drawRegion(graphics, splashImages[6], -7, 35 + i * 26, 141, 24, 0, 0);
				MenuHelper.drawOutlinedString(graphics, equipNames[i], -1, 39 + (16 - FontInfo.height() >> 1) + i * 26, 15597476, 6362880, 20);
			} else {
				GraphicsUtil.drawRegion(graphics, splashImages[6], -3, 35 + i * 26, 133, 24, 0, 24);
				MenuHelper.drawOutlinedString(graphics, equipNames[i], -1, 39 + (16 - FontInfo.height() >> 1) + i * 26, 13352448, 6362880, 20);
			}
		}
		MenuHelper.drawSoftKeys(graphics, "\u786e\u5b9a", "\u8fd4\u56de");
		if (isKeyPressed(65536)) {
			MenuHelper.reset(false);
			busy = false;
			currentMenu = 0;
			confirmState = 0;
		} else if (isKeyPressed(49184)) {
			MenuHelper.reset(false);
			busy = false;
			switch (currentMenu) {
				case 0:
					currentMenu = 0;
					confirmState = 0;
					screenState = 7;
					World.actors[0].setActive(false);
					World.actors[0].setAction(9, 1);
					lastKey = -1;
					break;
				case 1:
					openEquipList(chosenWeaponClass);
					confirmState = 3;
					break;
				case 2:
					openEquipList(3);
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
}
