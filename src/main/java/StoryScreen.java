/*
 * Runs a scrolling story text, two dialogue sections and a two-item menu as a state machine.
 * onEnter starts state 0, onIdle advances the timed scroll and releases the key lock,
 * onKeyPressedCode moves between states, and paintContent draws the current one. Text and images
 * sit in static fields, so states 1 and 3 reuse the story text loaded in state 0, and state 3
 * reuses the images loaded in state 1. Leaving for the game screen nulls these fields and calls
 * System.gc.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Intro and dialogue screen. Its state: 0 scrolls the story text, 1 and 3 page
 * through dialogue sections, and 2 shows the two-item menu.
 */
public class StoryScreen extends GameCanvas {
   public static int frameCounter = 0;
   public static final int STAGE_ONE = 1;
   public static final int STAGE_TWO = 2;
   public static final int STAGE_THREE = 3;
   /**
    * Index into Game.pageTexts and Game.pageFlags for the page shown in states 1 and 3.
    */
   public static int pageIndex = 0;
   /**
    * First of the two wrapped lines shown in the dialogue box; fire moves it on by 2.
    */
   public static int lineIndex = 0;
   public static String[] lines;
   /**
    * Expanded contents of talk_start.txt, searched by loadSection for every state's section.
    */
   public static String storyText;
   public static String sectionText;
   /**
    * Scroll step of state 0, from 0 up to 54, raised by one at most every 600 ms in onIdle.
    */
   public static int scrollOffset = 0;
   public static int boxX = 0;
   public static int boxY = 0;
   public static int boxWidth = 0;
   public static int boxHeight = 0;
   public static Image[] backImages;
   public static Image frontImage;
   public static Image[] heroImages;
   /**
    * The leading digits match the DIGIT_ONE and DIGIT_THREE keys handled in state 2.
    */
   String[] menuItems = new String[]{"1.查看帮助.", "3.开始游戏."};
   /**
    * Set by fire or the left soft key; lockFrames counts idle calls until it is released.
    */
   private boolean keyLocked = false;
   private int lockFrames = 0;

   public StoryScreen(Midlet midlet) {
      super(midlet);
   }

   public void onEnter(int param) {
      boxWidth = 200;
      boxHeight = 200;
      boxX = (Midlet.screenWidth - boxWidth) / 2;
      boxY = (Midlet.screenHeight - boxHeight) / 2;
      this.setState(0);
   }

   public void releaseImages() {
      backImages = null;
      frontImage = null;
      heroImages = null;
      System.gc();
   }

   private void setState(int state) {
      // Restarts the scroll timer, so state 0 waits a full 600 ms before its first step.
      lastStepTime = frameStart;
      switch(state) {
      case 0:
         Midlet.visibleScreen.setLoadProgress(50);
         // Only state 0 loads storyText; states 1 and 3 need it still set when loadSection runs.
         storyText = cacheLoader.readResourceText("talk_start.txt");
         Midlet.visibleScreen.setLoadProgress(60);
         storyText = Game.expandText(storyText, storyText.length());
         Midlet.visibleScreen.setLoadProgress(70);
         Game.pageCount = 0;
         Midlet.visibleScreen.setLoadProgress(80);
         this.loadSection(state, "STORY");
         Midlet.visibleScreen.setLoadProgress(85);
         pageIndex = 0;
         lines = wrapText(sectionText, boxWidth, 2);
         Midlet.visibleScreen.setLoadProgress(90);
         lineIndex = 0;
         scrollOffset = 0;
         Midlet.visibleScreen.setLoadProgress(95);
         this.playMidi("story", true);
         Midlet.visibleScreen.setLoadProgress(100);
         loadProgress = -1;
         break;
      case 1:
      case 3:
         if (state == 1) {
            // Only state 1 loads images; state 3 is reached from the menu and draws the ones kept
            // from state 1.
            backImages = new Image[1];
            super.midlet.loadImageSequence("IMG_BACK_1.dat", backImages, 0, backImages.length, 0);
            frontImage = super.midlet.loadImage("IMG_F_07");
            heroImages = new Image[1];
            heroImages[0] = super.midlet.loadImage("hero_dress0");
         }

         // pageCount is reset before loadSection, which passes the section to Game.showText for
         // these states.
         Game.pageCount = 0;
         if (state == 1) {
            this.loadSection(state, "前");
         } else {
            this.loadSection(state, "后");
         }

         pageIndex = 0;
         lines = wrapText(Game.pageTexts[pageIndex], panelWidth - 8, 2);
         lineIndex = 0;
         if (state == 1) {
            super.midlet.onProgress(40);
            this.playMidi("event", true);
            super.midlet.onProgress(41);
         }

         showHourglass = false;
         break;
      default:
         break;
      }

      super.state = state;
   }

   /**
    * The section starts after the line feed that follows "#" + tag and ends before the next "---";
    * in "#STORY\nab\n---" it is "ab\n". A missing tag gives index -1, which indexOf treats as the
    * start of the text.
    */
   public void loadSection(int state, String tag) {
      int tagIndex = storyText.indexOf("#" + tag);
      int start = storyText.indexOf("\n", tagIndex) + 1;
      int end = storyText.indexOf("---", tagIndex);
      sectionText = storyText.substring(start, end);
      if (state != 0) {
         Game.showText(sectionText);
      }

   }

   public void paintContent(Graphics g) {
      switch(super.state) {
      case 0:
         Renderer.fillScreen(g, 0);
         Renderer.drawImageAt(g, buttonImages[8], 3, originY + panelHeight - 15);

         for(int line = 0; line < lines.length; ++line) {
            if (scrollOffset > 0 + (line << 1) && scrollOffset < 10 + (line << 1)) {
               int color;
               if (scrollOffset != 9 + (line << 1) && scrollOffset != 1 + (line << 1)) {
                  color = FontMetrics.WHITE;
               } else {
                  color = 11842740;
               }

               Renderer.drawString(g, lines[line], boxX + 6, originY + panelHeight / 2 + 40 + (line << 4) - (scrollOffset << 3), color);
            }
         }

         return;
      case 1:
      case 3:
         Midlet.game.drawImageList(g, backImages, 1);

         int index;
         for(index = 0; index < heroImages.length; ++index) {
            Renderer.drawImageAt(g, heroImages[index], originX - 2, originY + panelHeight - 55 - heroImages[index].getHeight() + 10);
         }

         // The front image shows only for pages whose flag is 0 or more.
         if (-1 < Game.pageFlags[pageIndex]) {
            Renderer.drawImageAt(g, frontImage, originX + panelWidth - frontImage.getWidth(), originY + panelHeight - 55 - frontImage.getHeight());
         }

         Renderer.drawFrameBox(g, originX, originY + panelHeight - 3 * FontMetrics.fontHeight, panelWidth, 3 * FontMetrics.fontHeight);

         // At most two lines from lineIndex are drawn, one font height apart, inside the box three
         // font heights tall.
         for(index = lineIndex; index < lines.length && index < lineIndex + 2; ++index) {
            Renderer.drawString(g, lines[index], originX + 8, originY + (panelHeight - 3 * FontMetrics.fontHeight + 8 + FontMetrics.fontHeight * (index - lineIndex)), 16776960);
         }

         Renderer.drawImageAt(g, buttonImages[3], (Midlet.screenWidth - buttonImages[3].getWidth()) / 2, originY + panelHeight - 15);
         Renderer.drawImageAt(g, buttonImages[8], 3, originY + panelHeight - 15);
         return;
      case 2:
         Renderer.drawImageFrame(g, menuImages, (Midlet.screenWidth - 120) / 2, (Midlet.screenHeight - 50) / 2, 120, 50);

         for(int item = 0; item < this.menuItems.length; ++item) {
            Renderer.drawString(g, this.menuItems[item], (Midlet.screenWidth - 120) / 2 + 10, (Midlet.screenHeight - 40) / 2 + 4 + item * 20, FontMetrics.WHITE);
         }
         break;
      default:
         break;
      }
   }

   protected void onKeyPressedCode(int keyCode) {
      if (!this.keyLocked) {
         // fire and left soft key are ignored for a few frames after a press
         if (keyCode == KEY_FIRE || keyCode == KEY_SOFT_LEFT) {
            this.keyLocked = true;
            // onIdle raises lockFrames on each call and unlocks at 4, so three idle calls pass
            // before any key is accepted again.
            this.lockFrames = 1;
         }

         switch(super.state) {
         case 0:
            // The left soft key skips the rest of the scroll, doing what onIdle does when
            // scrolling ends.
            if (keyCode == KEY_SOFT_LEFT) {
               Midlet.visibleScreen.showHourglass();
               lines = null;
               sectionText = null;
               System.gc();
               this.setState(1);
               this.resetDirty();
            }
            break;
         case 1:
         case 3:
            switch(keyCode) {
            // Skips the dialogue: text, page data and images are dropped before the game screen is
            // shown.
            case KEY_SOFT_LEFT:
               this.releaseImages();
               Game.pageCache = null;
               Game.pageTexts = null;
               Game.pageFlags = null;
               Game.textCache = null;
               textBuffer.setLength(0);
               sectionText = null;
               lines = null;
               storyText = null;
               System.gc();
               Midlet.switchTo(Midlet.game, 0);
               break;
            case KEY_FIRE:
               // Past the last wrapped line the next page is wrapped; past the last page, state 1
               // goes to the menu and state 3 returns to the game.
               lineIndex += 2;
               if (lineIndex >= lines.length) {
                  ++pageIndex;
                  if (pageIndex >= Game.pageCount) {
                     if (super.state == 3) {
                        this.releaseImages();
                     }

                     Game.pageTexts = null;
                     Game.pageFlags = null;
                     Game.textCache = null;
                     textBuffer.setLength(0);
                     sectionText = null;
                     lines = null;
                     System.gc();
                     if (super.state == 1) {
                        this.setState(2);
                        this.resetDirty();
                        return;
                     }

                     // This is reached only from state 3, because lines was just cleared. It
                     // returns to the game screen.
                     if (lines == null) {
                        Midlet.switchTo(Midlet.game, 0);
                        return;
                     }
                     break;
                  }

                  lines = wrapText(Game.pageTexts[pageIndex], panelWidth - 8, 2);
                  lineIndex = 0;
                  this.resetDirty();
                  return;
               }

               this.resetDirty();
               return;
            default:
               break;
            }
            return;
         case 2:
            switch(keyCode) {
            // Moves to state 3 without releasing the images or storyText, which setState(3) and
            // paintContent still need.
            case DIGIT_ONE:
               Game.pageTexts = null;
               Game.pageFlags = null;
               Game.textCache = null;
               textBuffer.setLength(0);
               lines = null;
               System.gc();
               this.setState(3);
               this.resetDirty();
               return;
            case DIGIT_THREE:
               Midlet.switchTo(Midlet.game, 0);
               this.releaseImages();
               Game.pageCache = null;
               Game.pageTexts = null;
               Game.pageFlags = null;
               Game.textCache = null;
               textBuffer.setLength(0);
               sectionText = null;
               lines = null;
               System.gc();
               break;
            default:
               break;
            }
            return;
         default:
            break;
         }
      }
   }

   public void onIdle() {
      if (this.lockFrames > 0) {
         ++this.lockFrames;
         if (this.lockFrames >= 4) {
            this.keyLocked = false;
            this.lockFrames = 0;
         }
      }

      if (repaintAllowed) {
         switch(super.state) {
         case 0:
            // Up to 54 steps of at least 600 ms each, so the scroll takes over 32 seconds unless
            // it is skipped.
            if (scrollOffset < 54) {
               if (frameStart - lastStepTime >= 600L) {
                  ++scrollOffset;
                  lastStepTime = frameStart;
               }

               this.resetDirty();
               break;
            }

            // Scroll finished: frees the story lines and moves to state 1, as the left soft key
            // does.
            lines = null;
            sectionText = null;
            System.gc();
            Midlet.visibleScreen.showHourglass();
            this.setState(1);
            this.resetDirty();
         case 1:
         }

      }
   }
}
