import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game screen, entered from the story and from the title menu's continue. It also holds the
 * dialogue text that StoryScreen pages through.
 */
public class Game extends GameCanvas {
    /**
     * Set by GameCanvas.processKeys when the pause box closes.
     */
    static boolean unpaused;

    static String[] pageTexts;
    /**
     * A page's flag is the digit of its "1:" mark, or -1 for a page without one.
     */
    static int[] pageFlags;
    static int pageCount;

    /**
     * showText's working storage: the section it splits and the lines it finds there.
     */
    static String textCache;
    static String[] pageCache;

    public Image[] backImages;

    public Game(Midlet midlet) {
        super(midlet);
    }

    /**
     * The first length chars of text with the CR of each CR LF line end left out, built in
     * textBuffer.
     */
    static String expandText(String text, int length) {
        textBuffer.setLength(0);
        for (int i = 0; i < length; i++) {
            if (text.charAt(i) != '\r') textBuffer.append(text.charAt(i));
        }
        return textBuffer.toString();
    }

    /**
     * One page a line; empty lines are skipped. For example "1:abc" gives flag 1 and page "abc".
     */
    static void showText(String section) {
        textCache = section;
        pageCache = new String[textCache.length()];
        pageCount = 0;
        int start = 0;
        while (start < textCache.length()) {
            int end = textCache.indexOf('\n', start);
            if (end < 0) end = textCache.length();
            if (end > start) pageCache[pageCount++] = textCache.substring(start, end);
            start = end + 1;
        }
        pageTexts = new String[pageCount];
        pageFlags = new int[pageCount];
        for (int i = 0; i < pageCount; i++) {
            String line = pageCache[i];
            if (line.length() > 1 && line.charAt(0) >= '0' && line.charAt(0) <= '9'
                    && line.charAt(1) == ':') {
                pageFlags[i] = line.charAt(0) - '0';
                pageTexts[i] = line.substring(2);
            } else {
                pageFlags[i] = -1;
                pageTexts[i] = line;
            }
        }
    }

    /**
     * Draws images 0 to count-1 from the panel's origin, each below the one before.
     */
    void drawImageList(Graphics g, Image[] images, int count) {
        int y = originY;
        for (int i = 0; i < count; i++) {
            Renderer.drawImageAt(g, images[i], originX, y);
            if (images[i] != null) y += images[i].getHeight();
        }
    }

    public void onEnter(int prevId) {
        backImages = new Image[1];
        midlet.loadImageSequence("IMG_BACK_1.dat", backImages, 0, backImages.length, 0);
    }

    public void paintContent(Graphics g) {
        // freeResources may drop the images while this screen is still shown.
        if (backImages == null) return;
        Renderer.fillScreen(g, 0);
        drawImageList(g, backImages, backImages.length);
        Renderer.drawOutlinedText(g, SaveManager.date[0] + "年 " + SaveManager.date[1] + "月 "
                + SaveManager.date[2] + "日  资金 " + SaveManager.money, 4, 4, 0xFFFFFF, 0, 20);
    }

    protected void onKeyPressedCode(int key) {
        // The right soft key opens the in-game menu that GameCanvas draws and handles.
        if (key == KEY_SOFT_RIGHT) {
            menuOpen = true;
            menuCursor = 0;
            stopMusic();
            resetDirty();
        }
    }

    /**
     * Saves to auto-save slot 0, which the title menu's continue loads.
     */
    void leaveGame() {
        stopMusic();
        Midlet.hasSave = SaveManager.saveGame(0);
    }

    void freeResources() {
        backImages = null;
        System.gc();
    }
}
