package unnamed;

import app2.AppState;
import app2.GameConstants;
import app2.GameData;
import app2.GameData2;
import app2.GraphicsUtil;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Canvas that draws the status bar, menus, dialogs, rewards and event text,
// and handles their input.
public class GameCanvas extends Canvas implements Runnable {
   public static int frameCounter;
   public static boolean globalFlag;
   public static int loadPhase;  //装载阶段
   public static int cursor;
   public static int gameState = 1;
   public static Graphics graphics; // 画笔
   private static PurchaseManager helper = new PurchaseManager(); // 购买管理

   public static int keyDown;
   public static int keyBits;
   public static int cameraX;

   public static int inputLockTicks;
   public static int screenState = 1;  //场景状态

   public static Image bannerImage;
   public Image statusBarImage;
   public static Image background;
   public static Image boss5Image;
   public static Image overlayImage;

   public static Image[] splashImages = new Image[9]; //启动画面
   public static Image hudImage;
   public static Image backgroundImage;
   public static Image arrowImage;
   public static Image doorImage;

   public static boolean busy2 = false;
   public static String message = ""; // 显示的消息
   public static int confirmState;

   private static int[] menuCycle = {39, 6, 7, 1, 2, 4, 5, 35, 36};
   static boolean busyFlag = false;
   static boolean bossFlag = false;
   static boolean endingSeen = false;
   static byte direction = 0;
   static int cooldown2;
   static boolean canRecover = false;
   static boolean[] bossDefeated = {false, false, false};

   static int selectedIndex = 0;
   static int battleState = 0;
   static int cooldown;
   static int eventTimer2;
   static int maxRage;
   static int[] charLevels = new int[5];
   static byte rageState = 0;
   static int counter;
   static int auxCounter = 0;
   static byte chosenWeaponClass;
   static int[] attackStats = {1, 1, 1, 1};
   static int[] allocated = {0, 0, 0, 0};
   static int experience;

   static String[] charmNames = {"体力符", "攻击符", "防御符", "会心符", "五彩石"};
   static int[] itemCounts = {0, 0, 0, 0, 0};
   static int bonusCharges;
   static int[] craftedCounts = {0, 0, 0, 0, 0};
   static int[] itemData;



   public static int lastKey = -1;
   public static int frameIndex = 0;
   public static int rankCount;

   public static int[] keyFlags;

   public static int cursorTarget;
   public static int eventCode;
   public static int eventCount;
   public static int pageIndex;
   public static boolean soundOn = true;
   public static byte pageIndex2;
   public static boolean busy = false;
   public static boolean bonusActive = false;
   public static boolean confirmed;
   public static boolean battleActive = false;
   int mapX;
   int stepCounter = 0;
   static int hudTick;
   static byte selectedLevel = 0;
   byte[] flagBytes = {0, -1, -1};
   String[] difficultyNames = {"普通", "困难", "地狱"};
   static String confirmText = "";
   static boolean gameLost;
   boolean dialogOpen;

   int chapterIndex = 0;
   static boolean eventActive = false;
   static int noticeCount = 0;

   int effectFrame = 0;
   byte barFrame = 0;
   byte ribbonLevel = 0;

   static int bonusCount;
   String[] menuLabels = {"", "继续游戏", "新的游戏", "游戏帮助", "游戏关于", "退出游戏"};
   int cursorOffset = 0;
   String[] dialogues;
   private byte[][] tileData;



   // ========== 事件系统 ==========
   public static byte[] eventFlags = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
   static int eventId;
   static int depth;
   int[] stageBoundaries;
   int confirmRow;

   public void drawIcon(int x, int y, int frame) {
      graphics.setClip(x, y, 12, 12);  //剪切
      graphics.drawImage(this.doorImage, x - frame * 12, y, 20);  //裁剪
   }

   public void drawIconOffset(int x, int y, int frame) {
      graphics.setClip(x, y, 12, 12);
      graphics.drawImage(this.doorImage, x - frame * 12, y - 12, 20);
   }

   public void paintHud() {
      if (AppState.paused) {
         return;
      }

      this.onTick();

      if (!busy && screenState == 7 && !battleActive) {
         GameData2.drawHeader(graphics, "菜单", "秘籍");
      }

      this.drawStatusBar();
      this.drawCoins(80, 40);
   }

   public void drawStatusBar() {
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
      GraphicsUtil.drawRegion(graphics, statusBarImage, 0, 0, 107, 27, 0, 0);
      GraphicsUtil.drawRegion(graphics, statusBarImage, 0, 27, 61, 27, 0, 27);
      GraphicsUtil.drawRegion(graphics, bannerImage, 40, 145, 24, 13, 0, 13);
      GameData2.drawText(graphics, new StringBuffer().append("x ").append(bonusCharges).toString(), 66, 145, 16302080, 65526);
      if (ribbonLevel >= 2) {
         GraphicsUtil.drawRegion(graphics, statusBarImage, 0, 23, 25, 27, 82, 27);
      }
   }

   public void onTick() {
   }

   private void paintLoading() {
      graphics.setColor(-1);  //背景
      graphics.fillRect(0, 0, 128, 160);

      if (loadPhase == 2) {
         if (this.backgroundImage != null) {
            graphics.drawImage(this.backgroundImage, 64, 80, 3);
         }
         this.tickTransition();
      } else {
         if (this.hudImage != null) {
            graphics.drawImage(this.hudImage, 64, 80, 3);
         }

      }
   }

   private void paintMainMenu() {
      GraphicsUtil.clearScreen(graphics, 0);
      GraphicsUtil.setClipRect(graphics, 0, 0, 128, 160);

      graphics.drawImage(splashImages[1], 0,0, Graphics.LEFT|Graphics.TOP);
      String menuText = this.menuLabels[gameState];
      byte lineHeight = 30;
      int textHeight = GameConstants.getFontHeight();
      int centerY = lineHeight - textHeight >> 1;
      int screenCenterY = 128 + centerY;
      GameData2.drawMenuItem(graphics, menuText, -1, screenCenterY, 15728549, 6492160, Graphics.LEFT|Graphics.TOP);
      if (isKeyPressed(49184)) {// 确定选择

         switch (gameState) {

            case 1://continue
               resetSession();
               GameData2.setActive(false);
               if (loadRecord())
                  screenState = 12;
               else
                  enterMainMenu();
               break;
            case 2://new
               resetSession();
               GameData2.setActive(false);
               if (loadRecord()) GameCanvas.screenState = 18;
               else enterMainMenu();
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

   private static void enterPage(int i) {
      cursor = 0;
      pageIndex2 = (byte) (i - 1);
      screenState = 11;
   }

   public void resetGame() {
      releaseImages2();
      if (splashImages[1] == null) loadSplashImage(1, "/splash1.png");
      if (splashImages[4] == null) loadSplashImage(4, "/splash4.png");
      if (splashImages[6] == null) loadSplashImage(6, "/splash6.png");
      cursor = 0;
      gameState = 1;
      this.dialogOpen = false;
      eventCode = -1;
      mapX = 0;
      gameLost = false;
      GameCanvas.confirmed = false;
      screenState = 5;
   }

   public void startGame2() {
      releaseImages2();
      if (splashImages[1] == null) loadSplashImage(1, "/splash1.png");
      if (splashImages[4] == null) loadSplashImage(4, "/splash4.png");
      if (splashImages[6] == null) loadSplashImage(6, "/splash6.png");
      cursor = 0;
      gameState = 1;
      this.dialogOpen = false;
      eventCode = -1;
      mapX = 0;
      gameLost = false;
      GameCanvas.confirmed = false;
      screenState = 12;
   }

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
      canRecover = false;
      bonusActive = false;
      GameCanvas.this.effectFrame = 0;
      stepCounter = 0;
   }


   private void handleMenuKey(int key) {
      switch (screenState) {
         case 9:
            switch (key & '\uffff') {//按键

               case 2: //重新开始
                  this.resetGame();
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

   public static void resetInput(int ticks) {
      GameCanvas.inputLockTicks = ticks;
      GameCanvas.cameraX = 0;
      GameCanvas.keyBits = 0;
      GameCanvas.keyDown = 0;
   }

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

         if (((keyBits & 16416) != 0 || (keyBits & 32768) != 0) && eventCount > 1) {
            eventCode = keyFlags[gameState];
            bonusCount = 3;
         }
      } else {


         eventCode = keyFlags[keyFlags.length - 1];
         bonusCount = 3;
         if (eventCount == 0) {
            handleMenuKey(eventCode);
         }


      }
   }

   private static void initCursor(int state) {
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

      bonusCount = 0;
      eventCode = -1;
   }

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



   private void checkBackPressed() {
      if (GraphicsUtil.drawSplash(graphics, arrowImage)) {
         screenState = 8;
         cursor = 0;
         confirmState = 0;
         rankCount = 0;
      }

   }
   void clearFlags() {
      for (int i = 0; i < eventFlags.length; i++) {
         eventFlags[i] = -1;
      }
   }

   // 事件
   public static void setEvent(int i) {
      if (i == eventId) {
         return;
      }
      if (!busy) {
         depth = 0;
         eventId = (byte) i;
         busy = true;
         GameData2.setActive(false);
      }
   }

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
      if (isKeyPressed(49184)) {
         if (GameData2.isTextFinished()) {
            GameCanvas.depth++;
            if (!GameData2.hasMoreText()) {
               busy = false;
               GameData2.setActive(false);
               int i3 = 0;
               switch (eventId) {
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
                  case 5:
                     if (!GameObject.objects[frameCounter].unlocked[0]) {
                        showDamage(2, -1);
                     } else {
                        showDamage(4, -1);
                     }
                     break;
                  case 6:
                     showDamage(7, -1);
                     eventTimer2 = maxRage;
                     rageState = 0;
                     break;
                  case 3:
                     showDamage(6, -1);
                     GameCanvas.setKeyMask(128);
                     eventTimer2 = maxRage;
                     rageState = 0;
                     break;
                  case 2:
                     showDamage(5, -1);
                     GameCanvas.setKeyMask(16416);
                     break;
                  case 17:
                     if (!GameData.isPurchased())
                        PurchaseManager.startPurchase(13);
                     break;
                  case 43:
                     eventActive = true;
                     pageIndex = -1;
                     busy2 = true;
                     if (flagBytes[selectedIndex] < 5) {
                        flagBytes[selectedIndex] = 5;
                     }
                     if (getItemField(itemData, 5, stageBoundaries[selectedIndex], 0) == 0) {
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

   public void drawDialog(int i, int i2) {


      GraphicsUtil.drawBorderBox(graphics, 128 - i >> 1, 160 - i2 >> 1, i, i2, 4263240, 16706981);
      GraphicsUtil.drawBorderBox(graphics, 128 - (i - 2) >> 1, 160 - (i2 - 2) >> 1, i - 2, i2 - 2, 16706981, 9207808);
      GameData2.drawTextInRect(graphics, confirmText, 15597476, 128 - (i - 2 - GameConstants.font.stringWidth("进")) + 4 >> 1, 160 - (i2 - 8) + 4 >> 1,
              i - GameConstants.font.stringWidth("进"), i2 - 8);
      if (isKeyPressed(49184)) {
         if (GameData2.isTextFinished()) {
            if (!GameData2.hasMoreText()) {
               busy = false;
            }
         } else {
            GameData2.skipText();
         }
      }
   }

   public void drawTextBox(String text, int boxWidth, int boxHeight, int startY) {
      GraphicsUtil.drawBorderBox(graphics, 128 - boxWidth >> 1, startY, boxWidth, boxHeight, 4263240, 16706981);
      GraphicsUtil.drawBorderBox(graphics, 128 - (boxWidth - 2) >> 1, startY + 1, boxWidth - 2, boxHeight - 2, 16706981, 9207808);
      GameData2.drawTextInRect(graphics, text, 15597476, 128 - (boxWidth - 2 - GameConstants.font.stringWidth("进")) + 4 >> 1, startY + (boxHeight - GameConstants.getFontHeight() * ((boxHeight - 6) / GameConstants.getFontHeight()) >> 1), boxWidth - GameConstants.font.stringWidth("进"), GameConstants.getFontHeight() * ((boxHeight - 6) / GameConstants.getFontHeight()));
      if (GameData2.isTextFinished() && GameConstants.tickFrames(10)) {
         boolean bool = GameData2.hasMoreText();
      }

   }

   public static void drawMessageBox(String text, int boxWidth, int boxHeight, int startY) {
      GraphicsUtil.drawBorderBox(graphics, 128 - boxWidth >> 1, startY, boxWidth, boxHeight, 4263240, 16706981);
      GraphicsUtil.drawBorderBox(graphics, 128 - (boxWidth - 2) >> 1, startY + 1, boxWidth - 2, boxHeight - 2, 16706981, 9207808);
      GameData2.drawTextInRect(graphics, text, 15597476, 128 - (boxWidth - 2 - GameConstants.font.stringWidth("进")) + 4 >> 1, startY + 6, boxWidth - GameConstants.font.stringWidth("进"), boxHeight - 8 );
      if (isKeyPressed(49184)) {
         if (GameData2.isTextFinished()) {
            if (!GameData2.hasMoreText()) {
               busy = false;
            }
         } else {
            GameData2.skipText();
         }
      }
   }



   // 确认对话框
   public int drawConfirmDialog(String text, int boxWidth, int boxHeight, int yOffset) {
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
         boolean bool = GameData2.hasMoreText();
      }
      if (isKeyPressed(49184)) {
         GameData2.setActive(false);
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
      confirmText = new StringBuffer().append("获得").append(s).toString();
      battleActive = true;
      GameData2.setActive(false);
   }

   public void paintReward() {
      GraphicsUtil.drawBorderBox(graphics, 0, 110, 128, 50, 4263240, 16706981);
      GraphicsUtil.drawBorderBox(graphics, 1, 111, 126, 48, 16706981, 9207808);
      GameData2.drawTextInRect(graphics, confirmText, 8116221, 128 - GameConstants.font.charWidth('哈') * 10 >> 1, (42 - GameConstants.getFontHeight() * 2 >> 1) + 160 - 47, GameConstants.font.charWidth('哈') * 10, GameConstants.getFontHeight() * 2);
      if (isKeyPressed(49184)) {
         if (GameData2.isTextFinished()) {
            if (!GameData2.hasMoreText()) {
               battleActive = false;
               confirmText = "";
               GameData2.setActive(false);
            }
         } else {
            GameData2.skipText();
         }
      }
   }

}
