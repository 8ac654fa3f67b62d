package unnamed;

import app.FontUtil;
import app2.GameData2;
import app2.GraphicsUtil;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable {

	public static int cursor, gameState = 1;
	public static Graphics graphics;
	// 当前所处于的游戏具体状态
	public static int screenState = 1;
	public Image buttonImage;// 选择光标
	public static Image background;
	public static Image classIcon;
	public static Image splashImages[] = new Image[9];
	public static Image iconImage;

	public static int confirmState;
	static boolean busyFlag = false;

	static int selectedIndex = 0;
	static int battleState = 0;
	static int cooldown;
	static int charLevels[] = new int[5];
	static byte chosenWeaponClass;
	static String statLabels[] = { "生命：", "攻击：", "防御：", "暴击：" },
			gemNames[] = {"体力符","攻击符","防御符","会心符","五彩石" };
	static int itemCounts[] = { 0, 0, 0, 0, 0 }, craftedCounts[] = { 0, 0, 0, 0, 0 };
	static int itemData[];
	public static int charge;

	public static boolean busy = false;
	public static boolean confirmed;
	public static boolean battleActive = false;
	int mapY;

	static String lastText = "";
	static byte selectedLevel = 0;
	byte[] flagBytes = { 0, -1, -1 };
	int selectedRow = 0;
	String[] dialogLines;
	String[] itemDescs;
	String[] menuNames;
	int[] menuPositions;
	int[] menuSizes;
	int menuPage = 0;
	String[] mainMenuNames = { "属性升级", "人物属性", "查看道具", "游戏商店" };
	int currentMenu = 0;
	boolean equipMode = false;
	static String[] statNames = { "生命", "攻击", "防御", "暴击" };
	int pageOffset = 0;
	static String confirmText = "";
	int selectedSlot = 0;
	byte modeFlag = 0;
	int timer;
	private byte[][] mapData;
	int confirmRow;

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
		for (int i = 0; i < dialogLines.length; i++) {
			if(confirmState==4){
				if (menuSizes[i] == charLevels[1]) {
					GraphicsUtil.drawImage(graphics, buttonImage, 100, 28 + i * (FontUtil.getFontHeight() + 4));
					break;
				}
			}else{
				if (menuSizes[i] == charLevels[2 + chosenWeaponClass]) {
					GraphicsUtil.drawImage(graphics, buttonImage, 100, 28 + i * (FontUtil.getFontHeight() + 4));
					break;
				}
			}

		}
		if (busy) {
			drawDialog(128, 80);
			if (isKeyPressed(65536)) {
				GameData2.resetScroll(false);
				busy = false;
			}
			return;
		}
		if (getItemField(itemData, 5, menuSizes[selectedRow], 0) > 0)
			GameData2.drawSoftKeys(graphics, "装备", "返回");
		else
			GameData2.drawSoftKeys(graphics, "获得条件", "返回");
		if (isKeyPressed(49184)) {
		
			if (getItemField(itemData, 5, menuSizes[selectedRow], 0) > 0) {
				GameData2.resetScroll(false);
				if (confirmState == 3) {
					confirmText = "武器已装备！\n";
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
							confirmText+=statNames[i];
							confirmText+=":+"+(getItemField(itemData, i, menuSizes[selectedRow], 0)+
     							(getItemField(itemData, 4, menuSizes[selectedRow], 0)-1)*
     							getItemField(itemData, i, menuSizes[selectedRow], 1));
							confirmText+="\n";
						}
					}
				}
			}else{
				
				confirmText=achievementTexts[menuSizes[selectedRow]];
				GameData2.resetScroll(false);
			}
		
			busy = true;
		} else if (isKeyPressed(65536)) {
			selectedRow = 0;
			GameData2.resetScroll(false);
			GameData2.resetSelection();
			clearItemList();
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

	private void equipWeapon(int id) {
		if (itemData[id * 6 + 5] % 10 > 0) {
			charLevels[0] = id;
			if (itemData[id * 6 + 5] % 10 == 1)
				itemData[id * 6 + 5]++;
		}
	}

	private void equipAccessory(int id) {
		if (itemData[id * 6 + 5] % 10 > 0) {
			charLevels[1] = id;
			if (itemData[id * 6 + 5] % 10 == 1)
				itemData[id * 6 + 5]++;
		}
	}

	public void openSubScreen(int next) {

		GameData2.resetScroll(false);

		selectedLevel = flagBytes[selectedIndex];
		if (selectedIndex < battleState)
			selectedLevel = 0;
		confirmState = next;
		screenState = 21;
	}

	// 武器升级
	public void drawUpgradeMenu() {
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
			GameData2.resetScroll(false);
			confirmState = 0;
			break;
		case 2:
			switch (drawConfirmDialog("确定升级？", 128, 82, 42)) {
			case 1:
				GameData2.resetScroll(false);
				if(itemCounts[4]>=getMaxSlots(getItemField(itemData, 4, menuSizes[selectedRow], 0) + 1)){
					itemCounts[4]-=getMaxSlots(getItemField(itemData, 4, menuSizes[selectedRow], 0) + 1);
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
			if (busy) {
				drawDialog(128, 90);
				if (GameData2.isScrollDone()) {
					if (!GameData2.isScrolling())
						busy = false;
				}
				return;
			}
			drawDialog(128, 90);
			GameData2.drawSoftKeys(graphics, "升级", "取消");
			if (isKeyPressed(32768)) {
				GameData2.resetScroll(false);
				confirmState = 2;
				confirmRow = 0;
			} else if (isKeyPressed(65536)) {
				GameData2.resetScroll(false);
				confirmState = 0;
				confirmRow = 0;
			}
			return;
		}
		GameData2.drawSoftKeys(graphics, "升级", "返回");
		if (isKeyPressed(49184)) {
			if (getItemField(itemData, 5, menuSizes[selectedRow], 0) > 0) {
				GameData2.resetScroll(false);
				String temp = "";
				temp += "等级：" + getItemField(itemData, 4, menuSizes[selectedRow], 0) + "->"
						+ (getItemField(itemData, 4, menuSizes[selectedRow], 0) + 1) + "\n";
				for (int i = 0; i < 4; i++) {
					if (getItemField(itemData, i, menuSizes[selectedRow], 0) > 0) {
						temp += statNames[i] + "：" + (getItemField(itemData, i, menuSizes[selectedRow], 0)
								+ (getItemField(itemData, 4, menuSizes[selectedRow], 0) - 1)
										* getItemField(itemData, i, menuSizes[selectedRow], 1))
								+ "->"
								+ (getItemField(itemData, i, menuSizes[selectedRow], 0)
										+ getItemField(itemData, i, menuSizes[selectedRow], 1)
												* getItemField(itemData, 4, menuSizes[selectedRow], 0))
								+ "\n";
					}
				}
				confirmText = temp+"武器提升下一级需要"+getMaxSlots(getItemField(itemData, 4, menuSizes[selectedRow], 0) + 1)+"颗五彩石。" 
				+ "\n五彩石：" + itemCounts[4]
						+ "/" + getMaxSlots(getItemField(itemData, 4, menuSizes[selectedRow], 0) + 1);

				busy = true;
				confirmState = 3;
			}
		} else if (isKeyPressed(65536)) {
			GameData2.resetSelection();
			selectedRow = 0;
			GameData2.resetScroll(false);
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
		GraphicsUtil.clearScreen(graphics, 0xaa4f00);
		GameData2.drawText(graphics, "<物品合成>", -1, 0, 0xedffa4, 0x611700, 20);
		int row = GameData2.getSelectedIndex();
		if(confirmState!=2)
			GameData2.drawList(graphics, dialogLines, null, menuNames,0,(160-(5*(FontUtil.getFontHeight()+4)))>>1,128,5);

		switch (confirmState) {
		case 1:
			if (busy) {
				drawDialog(128, 120);
				return;
			}
			GameData2.resetScroll(false);
			confirmState = 0;
			break;
		case 2:
		
			graphics.setColor(0xaa4f00);
	 		graphics.fillRect(49, 71, 75, 75);
			GraphicsUtil.drawRegion(graphics, classIcon, 39, 20, 50, 37, 50*(menuSizes[row]%5), 37*(menuSizes[row]/5));

			if (busy) {
				drawMessageBox(confirmText,128,80,60);
				return;
			}
			GameData2.resetScroll(false);
			confirmState = 0;

			
			return;
		case 3:
			switch (drawConfirmDialog("确定合成？", 128, 82, 42)) {
			case 1:
				if(menuSizes[row]==16){
					if(itemCounts[2]>=10&&itemCounts[getItemField(menuPositions,5,row,4)]>=getItemField(menuPositions,5,row,3)){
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
				if (GameData2.isScrollDone()) {
					if (!GameData2.isScrolling())
						busy = false;
				}
				return;
			}
			drawDialog(128, 120);
			if(getItemField(itemData, 5, menuSizes[row], 0)==0&&menuSizes[row]<20||menuSizes[row]>=20){
				GameData2.drawSoftKeys(graphics, "合成", "取消");	
				if (isKeyPressed(32768)) {
					GameData2.resetScroll(false);
					confirmState = 3;
					confirmRow = 0;
				} else if (isKeyPressed(65536)) {
					GameData2.resetScroll(false);
					confirmState = 0;
					confirmRow = 0;
				}
			}else{
				GameData2.drawSoftKeys(graphics, null, "返回");	
				if (isKeyPressed(65536)) {
					GameData2.resetScroll(false);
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
		
						GameData2.resetScroll(false);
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
						GameData2.resetScroll(false);
						battleActive = false;
						screenState = 7;
					} else if (isKeyPressed(1028)) {
						GameData2.selectPrevious();
					} else if (isKeyPressed(2304)) {
						GameData2.selectNext();
					}
		}
	
	}

	public void openAllItemList() {
		GameData2.resetScroll(false);
		loadAllItems();
		screenState = 20;
	}

	public void openEquipList() {
		GameData2.resetScroll(false);
		loadItemList(1);
		screenState = 19;
	}

	public void loadItemList(int classId) {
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

	public void loadAllItems() {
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
			if (isOwned(i)) {
				dialogLines[pos] = weaponNames[i];
				menuSizes[pos] = i;
				for (int j = 0; j < 6; j++)
					menuPositions[pos * 6 + j] = itemData[i * 6 + j];
				pos++;
			}
		}
	}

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
			drawMainMenu();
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

	

	private void drawMainMenu() {
		GameData2.drawText(graphics, "<功能菜单>", -1, (20 - FontUtil.getFontHeight())>>1, 0xedffa4, 0x611700, 20);
		for (int i = 0; i < 4; i++) {
			if (currentMenu == i) {
				GraphicsUtil.drawRegion(graphics, splashImages[6], -7, 25 + i * 28, 141, 24, 0, 0);
				GameData2.drawText(graphics, mainMenuNames[i], -1, 29 + ((16 - FontUtil.getFontHeight())>>1)+ i * 28, 0xedffa4, 0x611700, 20);
			} else {
				GraphicsUtil.drawRegion(graphics, splashImages[6], -3, 25 + i * 28, 133, 24, 0, 24);
				GameData2.drawText(graphics, mainMenuNames[i], -1, 29 + ((16 - FontUtil.getFontHeight())>>1) + i * 28, 0xcbbe00, 0x611700, 20);
			}
		}
		graphics.setColor(0xffffff);
		graphics.fillRect(6, 152, 116, 8 - FontUtil.getFontHeight());
		graphics.setColor(0x185860);
		graphics.fillRect(7, 153, 114, 8 - FontUtil.getFontHeight() - 2);
	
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
			GameData2.resetScroll(false);
			--currentMenu;
			if (currentMenu == -1)
				currentMenu = 3;
		} else if (isKeyPressed(2304)) {
			GameData2.resetScroll(false);
			++currentMenu;
			if (currentMenu == 4)
				currentMenu = 0;
		}
	}

	private void drawEquipScreen() {
		
		GraphicsUtil.drawBorderBox(graphics,0, 0, 128, 84, 0x410d48, 0xfeeda5);
		GraphicsUtil.drawBorderBox(graphics,1, 1, 126, 82, 0xfeeda5, 0x8c8000);
		GraphicsUtil.drawBorderBox(graphics,0, 85, 128, 50, 0xffffff, 0x634324);
		graphics.setColor(0xffffff);
		graphics.drawLine(0, 110, 128, 110);

		GraphicsUtil.drawBorderBox(graphics,2, 87 + cursor * 25, 124, 22, 0xfeeda5, 0x8c8000);
		String info = "";
		 int temp =  getItemField(itemData, 0, charLevels[0], 0)  +  
		 getItemField(itemData, 0, charLevels[0], 1)*( getItemField(itemData, 4, charLevels[0], 0)-1)+ getItemField(itemData, 0, charLevels[1], 0);
		 if(temp>0)	
		 info = info+"+"+ temp;   
		temp=getRequiredExp(0)+getItemField(itemData, 0, 20, 0)*craftedCounts[0];
	
		GameData2.drawText(graphics, statLabels[0] + cooldown+"/"+ (itemCounts[0]>=10?((getRequiredExp(0)+getItemField(itemData, 5, 20, 0)*100)*120/100):
		temp)+info, 3, 3, 0xedffa4, 0x611700, 20);
		for (int i = 1; i < 4; i++) {
			temp= getItemField(itemData, i, charLevels[0], 0)+ getItemField(itemData, i, charLevels[0], 1)*( getItemField(itemData, 4, charLevels[0], 0)-1)+  getItemField(itemData, i, charLevels[1], 0);
			if(temp>0)
			info= "+"+ temp;
			else
			info = "";
			temp=getRequiredExp(i)+getItemField(itemData, i, 20+i, 0)*craftedCounts[i];
			GameData2.drawText(graphics,
			 statLabels[i] + (itemCounts[i]>=10?(temp*120/100):temp)+info, 3, 3 + i * 20, 0xedffa4, 0x611700, 20);
		}
		for (int i = 0; i < 2; i++){
			if(charLevels[i]>=0)
				GameData2.drawText(graphics, weaponNames[charLevels[i]], 46, 87 + i * 25 + ((25 - FontUtil.getFontHeight())>>1), 0xedffa4, 0x611700, 20);
			else
				GameData2.drawText(graphics, "无", 46, 87 + i * 25 + ((25 - FontUtil.getFontHeight())>>1), 0xedffa4, 0x611700, 20);
		}
			
	
		GameData2.drawSoftKeys(graphics, "换装", "返回");
		if (equipMode) {
			drawEquipDialog();
			return;
		}

		if (isKeyPressed(65536)) {
			GameData2.resetScroll(false);
			menuPage = 0;
		} else if (isKeyPressed(49184)) {
			GameData2.resetScroll(false);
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

	
}
