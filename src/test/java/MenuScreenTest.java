import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.BeforeClass;
import org.junit.Test;

/** The title menu's jobs that stay on the title screen. */
public class MenuScreenTest {
    static MenuScreen menu;

    @BeforeClass
    public static void startMidlet() {
        MidletHarness.start();
        menu = Midlet.optionsScreen;
    }

    /** Moves the cursor down to the item, wrapping around, and picks it with fire. */
    static void pick(int item) {
        while (ScrollMenu.cursor != item) MidletHarness.press(-2);
        MidletHarness.press(-5);
    }

    @Test
    public void continueWithoutSaveShowsMessageThatClosesOnAKey() {
        pick(1);
        MidletHarness.waitFor("the message", () -> GameCanvas.pendingMenu != null);
        assertSame(menu, Midlet.visibleScreen);
        MidletHarness.press(-1);
        MidletHarness.waitFor("the message to close", () -> GameCanvas.pendingMenu == null);
        assertEquals(1, ScrollMenu.cursor);
    }

    @Test
    public void helpPagesTurnWithinTheirEndsAndFireReturns() {
        pick(2);
        MidletHarness.waitFor("help", () -> menu.keyEpoch == MenuScreen.STATE_HELP);
        assertEquals(0, menu.helpPage);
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
        MidletHarness.waitFor("the menu", () -> menu.keyEpoch == MenuScreen.STATE_MENU);
    }

    @Test
    public void soundTurnsOffAndIsReadBackFromSndSave() {
        pick(3);
        MidletHarness.waitFor("the sound page", () -> menu.keyEpoch == MenuScreen.STATE_SOUND);
        assertEquals(1, GameCanvas.soundOn);
        MidletHarness.press(-5);
        MidletHarness.waitFor("sound off", () -> GameCanvas.soundOn == 0);
        MidletHarness.press(-7);
        MidletHarness.waitFor("the menu", () -> menu.keyEpoch == MenuScreen.STATE_MENU);
        SaveManager.soundVolume = 1;
        SaveManager.loadSound();
        assertEquals(0, SaveManager.soundVolume);
    }
}
