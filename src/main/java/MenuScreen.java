import javax.microedition.lcdui.Graphics;

/**
 * Title menu. Its state is 0 for the menu, 1 the help pages and 2 the sound page. The
 * help pages also serve the in-game menu's help item, which GameCanvas draws over the game.
 */
public class MenuScreen extends GameCanvas {
   public static final int STATE_MENU = 0;
   public static final int STATE_HELP = 1;
   public static final int STATE_SOUND = 2;
   static final String[] ITEMS = {"新游戏", "继续游戏", "帮助", "声音", "退出"};
   public int helpPage = 0;
   /**
    * One help page a line of help.txt.
    */
   static String[] helpTexts;
   ScrollMenu menu;

   public MenuScreen(Midlet midlet) {
      super(midlet);
   }

   public void onEnter(int param) {
      // The first entry, after the logo, loads the images that every later screen draws.
      if (param == 1) {
         loadResources();
         String text = cacheLoader.readResourceText("help.txt");
         Game.showText(Game.expandText(text, text.length()));
         helpTexts = Game.pageTexts;
      }
      menu = new ScrollMenu(ITEMS, ITEMS.length, menuImages, buttonImages[0]);
      state = STATE_MENU;
   }

   public void paintContent(Graphics g) {
      paintBackground(g);
      switch (state) {
      case STATE_MENU:
         menu.paintFrame(g);
         menu.paintItems(g);
         break;
      case STATE_HELP:
         paintHelp(g);
         break;
      case STATE_SOUND:
         String[] lines = {MENU_ITEMS[2] + (soundOn == 1 ? "开" : "关")};
         Renderer.drawDialog(g, menuImages, buttonImages[3], lines, originX, originY, 0, lines.length);
         break;
      }
   }

   public void paintHelp(Graphics g) {
      String[] lines = wrapText(helpTexts[helpPage], panelWidth - 16, 1);
      Renderer.drawDialog(g, menuImages, buttonImages[3], lines, originX, originY, 0, lines.length);
   }

   /**
    * Left (-3) and right (-4) turn the pages, within the pages there are.
    */
   public void handleHelpKey(int key) {
      if (key == KEY_LEFT && helpPage > 0) helpPage--;
      if (key == KEY_RIGHT && helpPage < helpTexts.length - 1) helpPage++;
   }

   /**
    * Fire, left or right turn sound on or off, as the in-game menu's sound item does.
    */
   public void handleSoundKey(int key) {
      if (key == KEY_FIRE || key == KEY_LEFT || key == KEY_RIGHT) toggleSound();
   }

   protected void onKeyPressedCode(int key) {
      switch (state) {
      case STATE_MENU:
         if (key == KEY_UP) menu.moveUp();
         if (key == KEY_DOWN) menu.moveDown();
         if (key == KEY_FIRE) select(menu.getCursor());
         break;
      case STATE_HELP:
         handleHelpKey(key);
         if (key == KEY_FIRE || key == KEY_SOFT_RIGHT) state = STATE_MENU;
         break;
      case STATE_SOUND:
         handleSoundKey(key);
         if (key == KEY_SOFT_RIGHT) state = STATE_MENU;
         break;
      }
      resetDirty();
   }

   private void select(int item) {
      switch (item) {
      case 0:
         SaveManager.resetState();
         SaveManager.playerName = "主角";
         Midlet.switchTo(Midlet.storyScreen, 0);
         break;
      case 1:
         if (Midlet.hasSave) {
            SaveManager.loadGame(0);
            Midlet.switchTo(Midlet.game, 0);
         } else {
            showMessage("没有存档。", 2000);
         }
         break;
      case 2:
         helpPage = 0;
         state = STATE_HELP;
         break;
      case 3:
         state = STATE_SOUND;
         break;
      case 4:
         midlet.quit();
         break;
      }
   }
}
