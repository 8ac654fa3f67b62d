package unnamed;

import app2.GameConstants;
import app2.GameData2;
import app2.GraphicsUtil;
import app2.TileMap;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

public class GameCanvas extends Canvas implements Runnable {

	private static PurchaseManager purchaseManager = new PurchaseManager();

	public static int playerIndex;

	public static int loadPhase;

	public static int cursor;

	public static int slotCount = 1;

	public static GameWorld player;

	public static Graphics graphics;

	public static int keyBits;

	public static int heldKeys;

	public static int screenState = 1;

	public static Image[] heroImages = new Image[5];

	public static Image bannerImage;

	public Image backImage;

	public static Image background;

	public static Image arrowImage2;

	public static Image buttonImage2;

	public static Image boss5Image;

	public static Image titleImage;

	public static Image boss7Image;

	public static Image[] splashImages = new Image[9];

	public static Image hudImage;

	public static Image backgroundImage;

	public static Image arrowImage;

	public static Image doorImage;

	public static String message = "";

	public static int confirmState;

	static boolean busyFlag = false;

	static byte direction = 0;

	static boolean stateFlag = false;

	static int tickCount = 0;

	static int cooldown;

	static int eventTimer2;

	static int eventTimer1;

	static int pendingCount = 0;

	static int[] defenseStats = {5, 5, 5, 5};

	static int[] allocated = {0, 0, 0, 0};

	static int experience;

	static int lastUpgraded = -1;

	static String[] gemNames = {"\u4f53\u529b\u7b26", "\u653b\u51fb\u7b26", "\u9632\u5fa1\u7b26", "\u4f1a\u5fc3\u7b26",
			"\u4e94\u5f69\u77f3"};

	static int[] itemCounts = {0, 0, 0, 0, 0};

	static String[] statNames = {"\u751f\u547d\u6700\u5927\u503c", "\u653b\u51fb", "\u9632\u5fa1", "\u66b4\u51fb"};

	public static int lastKey = -1;

	public static int frameTicks = 0;

	public static int[] slots;

	public static int eventCode;

	public static int bonusCount;

	public static int loadStep;

	public static int pageIndex;

	public static boolean soundOn = true;

	public static byte pageIndex2;

	public static boolean busy = false;

	public static boolean damageVisible = false;

	public static boolean confirmed;

	public static boolean battleActive = false;

	int battleState;

	String saveName = "shaoli2 k506";

	static byte hitFlag = 0;

	String[] difficultyNames = {"\u666e\u901a", "\u56f0\u96be", "\u5730\u72f1"};

	int menuPage = 0;

	String[] mainMenuNames = {"\u5c5e\u6027\u5347\u7ea7", "\u4eba\u7269\u5c5e\u6027", "\u67e5\u770b\u9053\u5177",
			"\u6e38\u620f\u5546\u5e97"};

	static String[] attrLabels = {"\u751f\u547d", "\u653b\u51fb", "\u9632\u5fa1", "\u66b4\u51fb"};

	int pageIndex3 = 0;

	static String confirmText = "";

	int dropCount = 0;

	String[] shopNames = {"\u73cd\u8d35\u9970\u54c1\u7bb1", "\u4e94\u5f69\u795e\u77f3\u7bb1", "\u836f\u7bb1",
			"\u53cc\u500d\u7ecf\u9a8c", "\u6b63\u7248\u6fc0\u6d3b"};

	int animStep = 0;

	int animOffset = 0;

	int itemCount = 0;

	String confirmPrompt = "\u5f00\u59cb\u65b0\u7684\u6e38\u620f\u5c06\u4f1a\u6e05\u7a7a\u4ee5\u524d\u7684\u6e38\u620f\u8bb0\u5f55\u3002\u662f\u5426\u5f00\u59cb\u65b0\u7684\u6e38\u620f\uff1f";

	int splashStep = 0;

	static String[] battleOptions = {"\u6b63\u7248\u6fc0\u6d3b", "\u53cc\u500d\u7ecf\u9a8c", "\u8fd4\u56de\u6e38\u620f",
			"\u8fd4\u56de\u4e3b\u83dc\u5355", "\u6e38\u620f\u5e2e\u52a9", "\u9000\u51fa\u6e38\u620f"};

	static boolean gameLost;

	int chapterIndex = 0;

	byte dirtyFlag = 0;

	boolean dialogOpen;

	static boolean eventActive = false;

	static int eventTimer = 0;

	int effectFrame = 0;

	static int[] damageDigits = {0, 0, 0, 0};

	static int damageUnit = 0;

	byte barFrame = 0;

	static int commandPending;

	byte loadFlag = 0;

	final short cellSize;

	private byte[][] tileData;

	public static byte[] eventFlags = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};

	static int depth;

	String[] actionNames;

	int confirmRow;

	private void drawLevelUpScreen() {

		GameData2.drawText(graphics, "\u7ecf\u9a8c\uff1a" + experience, 64, 0, 15597476, 6362880, 17);

		for (int i = 0; i < 4; ++i) {
			if (cursor == i) {
				GraphicsUtil.drawImageClipped(graphics, splashImages[6], -7, 23 + i * 25, 141, 24, 0, 0);
				GameData2.drawText(graphics, attrLabels[i], 8, 27 + (16 - GameConstants.getFontHeight() >> 1) + i * 25, 15597476, 6362880, 20);
			} else {
				GraphicsUtil.drawImageClipped(graphics, splashImages[6], -3, 23 + i * 25, 133, 24, 0, 24);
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

			GraphicsUtil.drawNumber(graphics, backImage, getAllocated(i), 71, 27 + i * 25, 7, 9, 1);
			GraphicsUtil.drawImageClipped(graphics, backImage, 71, 27 + i * 25, 7, 9, 70, 0);
			GraphicsUtil.drawNumber(graphics, backImage, getUpgradeNeed(i), 77, 27 + i * 25, 7, 9, 0);
		}

		GameData2.drawSoftKeys(graphics, "\u5347\u7ea7", "\u8fd4\u56de");

		if (busy) {
			drawDialog(128, 80);
			return;
		}

		// holding a key for more than three frames moves points in steps of five
		if ((heldKeys & 4112) != 0 && !tryLevelUp(cursor)) {
			++pageIndex3;
			if (pageIndex3 > 3) {
				if (allocated[cursor] >= (pageIndex3 - 3) * 5) {
					releasePoints(cursor, (pageIndex3 - 3) * 5);
				} else {
					releasePoints(cursor, allocated[cursor]);
				}

				return;
			}
		} else if ((heldKeys & 57440) != 0 && !tryLevelUp(cursor)) {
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

		if (isKeyPressed(65536)) {
			GameData2.clearInput(false);
			menuPage = 0;
			cursor = 0;
		} else if (isKeyPressed(4112) && !tryLevelUp(cursor)) {
			if (allocated[cursor] > 0) {
				releasePoints(cursor, 1);
			}
		} else if (isKeyPressed(24672) && !tryLevelUp(cursor)) {
			if (experience > 0) {
				allocatePoints(cursor, 1);
			}
		} else if (isKeyPressed(1028)) {
			GameData2.clearInput(false);
			--cursor;
			if (cursor == -1) {
				cursor = 3;
			}
		} else if (isKeyPressed(2304)) {
			GameData2.clearInput(false);
			++cursor;
			if (cursor == 4) {
				cursor = 0;
			}
		}
	}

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
			GameData2.clearInput(false);
			menuPage = 0;
			GameData2.goBack();
		} else if (isKeyPressed(49184)) {
			GameData2.clearInput(false);
			confirmText = itemDescriptions[selected];
			busy = true;
		} else if (isKeyPressed(1028)) {
			GameData2.closeMenu();
		} else if (isKeyPressed(2304)) {
			GameData2.selectNext();
		}
	}

	private void drawShop() {
		GameData2.drawText(graphics, "\u6e38\u620f\u5546\u5e97", -1, 0, 15597476, 6362880, 20);

		for (int i = 0; i < 5; ++i) {
			if (dropCount == i) {
				GraphicsUtil.drawImageClipped(graphics, splashImages[6], -7, 20 + i * 24, 141, 24, 0, 0);
				GameData2.drawText(graphics, shopNames[i], -1, 20 + (24 - GameConstants.getFontHeight() >> 1) + i * 24, 15597476, 6362880, 20);
			} else {
				GraphicsUtil.drawImageClipped(graphics, splashImages[6], -3, 20 + i * 24, 133, 24, 0, 24);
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
			GameData2.clearInput(false);
			--dropCount;
			if (dropCount == -1) {
				dropCount = 4;
			}
		} else if (isKeyPressed(2304)) {
			GameData2.clearInput(false);
			++dropCount;
			if (dropCount == 5) {
				dropCount = 0;
			}
		}

		if (isKeyPressed(65536)) {
			GameData2.clearInput(false);
			menuPage = 0;
		}
	}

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
				GameData2.drawTextColored(graphics, helpTextLines[itemCount], 128 - animOffset, top + (20 - GameConstants.getFontHeight() >> 1), 0, 16777215);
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

	public void updateConfirm() {
		GraphicsUtil.clearScreen(graphics, 0);
		switch (confirmState) {
			case 0:
				graphics.setColor(16777215);
				GameData2.drawWrappedText(graphics, confirmPrompt, 16777215, 0, 0, 128, 160);
				if (!GameData2.isConfirmReady()) {
					return;
				}

				GameData2.drawSoftKeys(graphics, "\u662f", "\u5426");
				if (isKeyPressed(32768)) {
					GameData2.clearInput(false);
					confirmRow = 0;
					confirmState = 1;
				}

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
					resetData();
					enterMainMenu();
					GameData2.clearInput(false);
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

	public static boolean isKeyPressed(int key) {
		if ((keyBits & key) != 0) {
			return true;
		} else {
			return false;
		}
	}

	private void enterMainMenu() {
		releaseImages2();
		screenState = 4;
	}

	private void enterIntro() {
		GraphicsUtil.clearScreen(graphics, 0);
		GameData2.clearInput(false);
		releaseImages2();
		eventFlags[4] = 46;
		eventFlags[14] = 0;
		screenState = 2;
	}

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

	private static void drawMenuCursor(int x, int y) {
		if (bonusCount <= 0) {
			return;
		}

		int top = y - battleOptions.length * GameConstants.getFontHeight() / 2 - 13;
		if ((slots[0] & 65535) != 39) {
			top += 10;
		}

		int selected = slotCount - 1;

		for (int slot = 0; slot < slotCount; ++slot) {
			if ((slots[slot] & 131072) != 0) {
				--selected;
			}
		}

		String option = battleOptions[selected];
		GameData2.drawText(graphics, option, x, top + selected * GameConstants.getFontHeight() + GameConstants.getFontHeight(), 0, 6461906, 17);
	}

	private void updateBattleResult() {
		if (cursor == 0) {
			if (!gameLost) {
				TileMap.drawMapAt(GameWorld.cameraX, GameWorld.cameraY, graphics);
				player.paintObjects();
				paintHud();
			} else {
				TileMap.drawMapAt(GameWorld.cameraX, GameWorld.cameraY, graphics);
				player.paintObjects();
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
			if (chapterIndex != 0 && commandPending > 0 && (eventCode == 1 || eventCode == 2 || eventCode == 4 || eventCode == 5 || eventCode == 36)) {
				dirtyFlag = 1;
				return;
			}
			if (commandPending > 0) {
				handleMenuKey(eventCode);
				cursor = 0;
				commandPending = 0;
				dirtyFlag = 0;
			}
		} else if (isKeyPressed(65536)) {
			battleState = 0;
			saveRecord();
			cooldown = getMaxHp();
			eventTimer2 = 0;
			screenState = 2;
		} else if (isKeyPressed(32768)) {
			resetGame();
		}
	}

	public static void markGameOver() {
		cursor = 0;
		gameLost = true;
		screenState = 9;
	}

	private void releaseImages() {
		backgroundImage = null;
		hudImage = null;
		arrowImage = null;
		System.gc();
	}

	private void updateLoading() {
		GraphicsUtil.clearScreen(graphics, 0);
		graphics.drawImage(splashImages[1], 0, 0, 20);
		GameData2.drawText(graphics, "\u88c5\u8f7d\u4e2d......", -1, 174 + (30 - GameConstants.getFontHeight() >> 1), 15597476, 6362880, 20);
		int width = 128 * loadStep / 16;

		graphics.setColor(16711680);
		graphics.drawLine(0, 159, 128, 159);
		graphics.setColor(16777215);
		graphics.drawLine(0, 159, width, 159);
		if (loadStep != 0) {
			if (loadStep == 1) {
				releaseImages();
			} else if (loadStep == 2) {
				GameCanvas.player = new GameWorld();
			} else if (loadStep < 3 || loadStep > 12) {
				if (loadStep >= 13 && loadStep <= 14) {
					if (loadStep == 13) {
						loadAnimations();
					}
				} else if (loadStep != 15) {
					cursor = 1;
					loadFlag = 0;
					resetGame();
					return;
				}
			}
		}

		++loadStep;
	}

	private void drawSettings() {
		if ((keyBits & 65536) != 0) {
			if (!dialogOpen) {
				screenState = 5;
			} else {
				cursor = 0;
				screenState = 9;
			}

			GameData2.closeSubScreen();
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
			if (isKeyPressed(5140)) {
				GameData2.nextLine();
			}

			if (isKeyPressed(10560)) {
				GameData2.prevLine();
			}
		} else if (pageIndex2 == 3) {
			GameData2.drawPanel(graphics, gameIntroLines, 64, 34, splashImages[2], splashImages[5]);
			GameData2.drawText(graphics, "\u6e38\u620f\u5e2e\u52a9", -1, 5 + (20 - GameConstants.getFontHeight() >> 1), 15597476, 6362880, 20);
			if (isKeyPressed(5140)) {
				GameData2.nextLine();
			}

			if (isKeyPressed(10560)) {
				GameData2.prevLine();
			}
		}
	}

	public void updateGame() {
		if (eventActive) {
			if (GraphicsUtil.fadeTransition(graphics, true, 2)) {
				eventActive = false;
			}
			return;
		}

		if (drawStoryText()) {
			return;
		}

		if (confirmed) {
			hitFlag = 0;
			leaveGame();
			releaseImages2();
			screenState = 16;
			return;
		}

		if (battleActive) {
			TileMap.drawMapAt(GameWorld.cameraX, GameWorld.cameraY, graphics);
			player.paintObjects();
			paintHud();
			paintReward();
			return;
		}

		if (busy) {
			TileMap.drawMapAt(GameWorld.cameraX, GameWorld.cameraY, graphics);
			player.paintObjects();
			paintHud();
			paintEvent();
			return;
		}

		if (isKeyPressed(32768)) {
			screenState = 9;
			initCursor(1);
			cursor = 0;
			return;
		} else if ((keyBits & 65536) != 0 && cooldown > 0) {
			GameData2.clearInput(false);
			screenState = 17;
			return;
		}

		if (isKeyPressed(1)) {
			useBonusCharge();
		}
		player.updateVisibility();
		if (direction == 0) {
			TileMap.drawMapAt(GameWorld.cameraX, GameWorld.cameraY, graphics);
		} else {
			GraphicsUtil.clearScreen(graphics, 0);
			if (direction == 1) {
				GraphicsUtil.drawImageClipped(graphics, heroImages[4], 9, 55, 109, 23, 0, 123);
			} else {
				GraphicsUtil.drawImageClipped(graphics, heroImages[4], 8, 55, 112, 23, 109, 122);
			}
		}
		player.paintObjects();
		paintHud();
		drawTransition();
		drawProgressBar();
		drawDamageNumbers();
		flushPendingEffect();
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

	static void setProgress(int value) {
		eventTimer = value;
	}

	static void drawProgressBar() {
		if (GameCanvas.eventTimer <= 0) {
			return;
		}

		GraphicsUtil.drawImageAt(GameCanvas.graphics, arrowImage2, 3, 129);
		GameCanvas.graphics.setColor(16711680);
		GameCanvas.graphics.fillRect(14, 133, 100 * GameCanvas.eventTimer / calcPrice(true), 3);
	}

	public static void showDamage(int value, int unit) {
		if (value < 0) {
			damageDigits[0] = value;
			damageDigits[1] = value;
			damageDigits[2] = value;
			damageDigits[3] = value;
			damageVisible = false;
			return;
		}
		if (unit < 0) {
			damageUnit = playerIndex;
		} else {
			damageUnit = unit;
		}
		damageDigits[0] = value % 10;
		damageDigits[1] = (value / 10) % 10;
		damageDigits[2] = (value / 100) % 10;
		damageDigits[3] = value / 1000;
		damageVisible = true;
	}

	public void drawDamageNumbers() {
		if (!damageVisible) {
			return;
		}

		int baseX = (GameWorld.objects[damageUnit].posX >> 8) - GameWorld.cameraX - 9;
		int baseY = (GameWorld.objects[damageUnit].posY >> 8) - GameWorld.cameraY - 18;

		int x;
		int y;
		int digit = 0;

		while (digit < damageDigits.length) {
			if (damageDigits[digit] <= 0) {
				++digit;
				continue;
			}

			if (damageUnit == playerIndex) {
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
				y = baseY + GameWorld.objects[damageUnit].offsets[1];
			}

			graphics.setClip(x, y, 18, 18);
			if (effectFrame % 6 < 3) {
				graphics.drawImage(doorImage, x, y - 24, 20);
				drawIcon(x + 3, y + 3, damageDigits[digit] - 1);
			} else {
				graphics.drawImage(doorImage, x - 18, y - 24, 20);
				drawIconOffset(x + 3, y + 3, damageDigits[digit] - 1);
			}

			++digit;
		}

		++effectFrame;
	}

}
