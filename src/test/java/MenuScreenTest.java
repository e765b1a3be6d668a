/*
 * Checks the title menu on one MIDlet run through keys and shared static state; each test ends in
 * the menu state, so none relies on another's leftovers.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The title menu's jobs that stay on the title screen. */
public class MenuScreenTest {
    static MenuScreen menu;

    @BeforeClass
    public static void startMidlet() {
        MidletHarness.start();
        menu = Midlet.menuScreen;
    }

    /** Moves the cursor down to the item, wrapping around, and picks it with fire. */
    static void pick(int item) {
        while (ScrollMenu.cursor != item) MidletHarness.press(-2);
        MidletHarness.press(-5);
    }

    @Test
    public void aMenuLongerThanItsBoxDrawsOnlyTheRowsInsideWithTheCursorAmongThem() {
        String[] texts = new String[40];
        for (int i = 0; i < texts.length; i++) texts[i] = "item " + i;
        ScrollMenu longMenu = new ScrollMenu(texts, texts.length, new Image[0], GameCanvas.buttonImages[0]);
        // From item 0, up wraps to item 39.
        longMenu.moveUp(); // to the last item
        int w = Midlet.screenWidth, h = 1000;
        Image image = Image.createImage(w, h);
        Graphics g = image.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, w, h);
        longMenu.paintItems(g);
        int[] rgb = new int[w * h];
        image.getRGB(rgb, 0, w, 0, 0, w, h);
        boolean cursorShown = false;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int p = rgb[y * w + x] & 0xFFFFFF;
                // The image starts black, so any lit pixel below the box means a row outside it
                // was drawn; a pixel with green above 0x80 and no red or blue counts as the
                // cursor.
                if (y >= ScrollMenu.boxY + ScrollMenu.boxHeight) assertEquals("pixel at y " + y, 0, p);
                if ((p & 0xFF00) > 0x8000 && (p & 0xFF00FF) == 0) cursorShown = true;
            }
        }
        assertTrue(cursorShown);
        // onEnter with 0 builds the menu over the title items again without reloading resources.
        menu.onEnter(0); // the title's own menu again
    }

    @Test
    public void continueWithoutSaveShowsMessageThatClosesOnAKey() {
        pick(1);
        MidletHarness.waitFor("the message", () -> GameCanvas.message != null);
        assertSame(menu, Midlet.visibleScreen);
        // Up only closes the message: the cursor stays at 1.
        MidletHarness.press(-1);
        MidletHarness.waitFor("the message to close", () -> GameCanvas.message == null);
        assertEquals(1, ScrollMenu.cursor);
    }

    @Test
    public void helpPagesTurnWithinTheirEndsAndFireReturns() {
        pick(2);
        MidletHarness.waitFor("help", () -> menu.state == MenuScreen.STATE_HELP);
        assertEquals(0, menu.helpPage);
        // Left on page 0 stays at 0; at the last page an extra right is ignored, which the
        // following left proves by landing on last - 1.
        MidletHarness.press(-3);
        assertEquals(0, menu.helpPage);
        int last = MenuScreen.helpTexts.length - 1;
        for (int page = 1; page <= last; page++) {
            MidletHarness.press(-4);
            final int expected = page;
            MidletHarness.waitFor("page " + page, () -> menu.helpPage == expected);
        }
        MidletHarness.press(-4);
        MidletHarness.press(-3);
        MidletHarness.waitFor("one page back from the last", () -> menu.helpPage == last - 1);
        MidletHarness.press(-5);
        MidletHarness.waitFor("the menu", () -> menu.state == MenuScreen.STATE_MENU);
    }

    @Test
    public void soundTurnsOffAndIsReadBackFromSndSave() {
        pick(3);
        MidletHarness.waitFor("the sound page", () -> menu.state == MenuScreen.STATE_SOUND);
        // Sound starts on with nothing stored; soundVolume is set to 1 before loadSound so that
        // reading 0 shows the off setting was stored.
        assertEquals(1, GameCanvas.soundOn);
        MidletHarness.press(-5);
        MidletHarness.waitFor("sound off", () -> GameCanvas.soundOn == 0);
        MidletHarness.press(-7);
        MidletHarness.waitFor("the menu", () -> menu.state == MenuScreen.STATE_MENU);
        SaveManager.soundVolume = 1;
        SaveManager.loadSound();
        assertEquals(0, SaveManager.soundVolume);
    }
}
