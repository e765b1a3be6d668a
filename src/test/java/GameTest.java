/*
 * Drives the game screen on one MIDlet run, with the tests in name order so each starts where the
 * one before stopped. The set-up goes from the title's new game through the story into the game.
 * a_ to g_ then work the in-game menu, help, sound, pause box, saving and screen swaps. The
 * markDirty test sorts last and uses a canvas of its own.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The game screen's jobs, one after another, on a game reached through the story. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {
    static Game game;

    @BeforeClass
    public static void reachTheGame() {
        MidletHarness.start();
        game = Midlet.game;
        // StoryScreenTest's own set-up does not run in this class, so its story field is set here
        // before its key helpers, which read keyLocked from it, are used.
        StoryScreenTest.story = Midlet.storyScreen;
        StoryScreenTest.newGame();
        // The left soft key skips the intro; once the keys unlock it is pressed again in the
        // dialogue to reach the game.
        StoryScreenTest.pressLocking(-6);
        MidletHarness.waitFor("the dialogue", () -> Midlet.storyScreen.state == 1);
        StoryScreenTest.pressUnlocked(-6);
        MidletHarness.waitForScreen(game);
    }

    /**
     * The cursor moves with down, which wraps, so any item 0 to 4 is reached from wherever the
     * cursor stands.
     */
    static void openMenuAt(int item) {
        MidletHarness.press(-7);
        MidletHarness.waitFor("the in-game menu", () -> GameCanvas.menuOpen);
        while (game.menuCursor != item) MidletHarness.press(-2);
    }

    @Test
    public void a_rightSoftKeyOpensTheMenuWhoseCursorWraps() {
        MidletHarness.press(-7);
        MidletHarness.waitFor("the in-game menu", () -> GameCanvas.menuOpen);
        assertEquals(0, game.menuCursor);
        // Up from item 0 wraps to 4 and down from 4 back to 0, so the menu has five items.
        MidletHarness.press(-1);
        MidletHarness.waitFor("the last item", () -> game.menuCursor == 4);
        MidletHarness.press(-2);
        MidletHarness.waitFor("the first item", () -> game.menuCursor == 0);
    }

    @Test
    public void b_continueClosesTheMenu() {
        // Fire on item 0 closes the menu without entering a settings page.
        MidletHarness.press(-5);
        MidletHarness.waitFor("the menu closed", () -> !GameCanvas.menuOpen);
        assertFalse(GameCanvas.inSettings);
    }

    @Test
    public void c_helpShowsItsPagesAndRightSoftKeyReturnsToTheMenu() {
        openMenuAt(1);
        // Item 1 shows the help pages kept by the title screen, from page 0; right turns one page,
        // and the right soft key goes back to the still open menu.
        MidletHarness.press(-5);
        MidletHarness.waitFor("help", () -> GameCanvas.inSettings);
        assertEquals(0, Midlet.menuScreen.helpPage);
        MidletHarness.press(-4);
        MidletHarness.waitFor("the next page", () -> Midlet.menuScreen.helpPage == 1);
        MidletHarness.press(-7);
        MidletHarness.waitFor("the menu", () -> GameCanvas.menuOpen && !GameCanvas.inSettings);
    }

    @Test
    public void d_soundTurnsOffAndIsStored() {
        while (game.menuCursor != 2) MidletHarness.press(-2);
        MidletHarness.press(-5);
        MidletHarness.waitFor("sound off", () -> GameCanvas.soundOn == 0);
        SaveManager.soundVolume = 1;
        SaveManager.loadSound();
        assertEquals(0, SaveManager.soundVolume);
        MidletHarness.press(-7);
        MidletHarness.waitFor("the menu closed", () -> !GameCanvas.menuOpen);
    }

    @Test
    public void e_hidingTheGameShowsThePauseBoxThatRightSoftKeyClears() {
        game.hideNotify();
        assertTrue(GameCanvas.pauseVisible);
        // The left soft key leaves the pause box shown; the right soft key clears it.
        MidletHarness.press(-6);
        assertTrue(GameCanvas.pauseVisible);
        MidletHarness.press(-7);
        MidletHarness.waitFor("the pause box cleared", () -> !GameCanvas.pauseVisible);
    }

    @Test
    public void f_menuItemSavesSlotZeroAndContinueRestoresIt() {
        SaveManager.money = 777;
        SaveManager.date[1] = 5;
        // Item 3 saves slot 0 and returns to the title; the values are then changed so continue
        // must restore 777 and month 5, while the year 2015 comes from the new game.
        openMenuAt(3);
        MidletHarness.press(-5);
        MidletHarness.waitForScreen(Midlet.menuScreen);
        assertTrue(Midlet.hasSave);
        SaveManager.money = 0;
        SaveManager.date[1] = 1;
        MenuScreenTest.pick(1);
        MidletHarness.waitForScreen(game);
        assertEquals(777, SaveManager.money);
        assertEquals(5, SaveManager.date[1]);
        assertEquals(2015, SaveManager.date[0]);
    }

    @Test
    public void g_aSwitchWithNoTargetSwapsBackToThePreviousScreen() {
        // With no target, switchTo shows the screen shown before, so two calls go to the title and
        // back.
        Midlet.switchTo(null, 0);
        MidletHarness.waitForScreen(Midlet.menuScreen);
        Midlet.switchTo(null, 0);
        MidletHarness.waitForScreen(game);
    }

    @Test
    public void markDirtyKeepsTheFarEdgesOfTheFirstAreaWhenTheSecondLiesLeftAndAbove() {
        GameCanvas canvas = new GameCanvas(null);
        // The dirty area is flushed first; the union of (100,100,20,20) and (10,10,20,20) runs
        // from 10 to 120 on each axis, so width and height are 110.
        canvas.flushRepaint();
        canvas.markDirty(100, 100, 20, 20);
        canvas.markDirty(10, 10, 20, 20);
        assertEquals(10, MidletHarness.read(GameCanvas.class, canvas, "dirtyX"));
        assertEquals(110, MidletHarness.read(GameCanvas.class, canvas, "dirtyW"));
        assertEquals(110, MidletHarness.read(GameCanvas.class, canvas, "dirtyH"));
    }
}
