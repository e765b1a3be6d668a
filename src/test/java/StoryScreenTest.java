/*
 * Follows the story on one MIDlet run in name order: a_ to d_ go from new game through intro,
 * dialogue, the choice after it and into the game, and the later tests check the text helpers of
 * Game and GameCanvas. GameTest also uses newGame and the key helpers.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The story's jobs, one after another from the title menu's new game, then its text rules. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StoryScreenTest {
    static StoryScreen story;

    @BeforeClass
    public static void startMidlet() {
        MidletHarness.start();
        story = Midlet.storyScreen;
    }

    static void newGame() {
        MenuScreenTest.pick(0);
        MidletHarness.waitForScreen(story);
    }

    static boolean keyLocked() {
        return (Boolean) MidletHarness.read(StoryScreen.class, story, "keyLocked");
    }

    /** Fire and the left soft key lock the keys for a few frames; a key is pressed after that. */
    static void pressUnlocked(int key) {
        MidletHarness.waitFor("keys unlocked", () -> !keyLocked());
        MidletHarness.press(key);
    }

    /**
     * Waiting for the lock after the press shows the screen handled the key.
     */
    static void pressLocking(int key) {
        pressUnlocked(key);
        MidletHarness.waitFor("key handled", StoryScreenTest::keyLocked);
    }

    /** Presses fire while the state lasts and tells how many presses it took. */
    static int fireThrough(int state) {
        int fires = 0;
        while (fires < 50) {
            // Each round waits until keys unlock or the story locks input while leaving; it
            // returns on leaving or a change of state, and stops after 50 presses.
            MidletHarness.waitFor("keys unlocked or the story left",
                    () -> !keyLocked() || story.inputLocked);
            if (story.inputLocked || story.state != state) return fires;
            pressLocking(-5);
            fires++;
        }
        return fires;
    }

    @Test
    public void a_newGameScrollsTheIntroAndLeftSoftKeySkipsIt() {
        // Money is set to 5 so that reading 100 after new game shows the state was reset.
        SaveManager.money = 5;
        newGame();
        assertEquals(100, SaveManager.money);
        assertEquals(2015, SaveManager.date[0]);
        assertNotNull(SaveManager.playerName);
        MidletHarness.waitFor("the intro to scroll", () -> StoryScreen.scrollOffset >= 2);
        assertEquals(0, story.state);
        Player introMusic = GameCanvas.player;
        pressLocking(-6);
        MidletHarness.waitFor("the dialogue", () -> story.state == 1);
        assertEquals("the intro's music is closed for the dialogue's", Player.CLOSED, introMusic.getState());
    }

    @Test
    public void b_firePagesThroughTheDialogueAndItsEndOpensTheMenu() {
        int fires = fireThrough(1);
        assertEquals(2, story.state);
        // One fire a page: the presses equal Game.pageCount, and after the last page state 2 is
        // shown.
        assertEquals(Game.pageCount, fires);
    }

    @Test
    public void c_keyOnePlaysTheAfterwordAndItsEndEntersTheGame() {
        // 49 is the code of key 1, which leads to the afterword, state 3; firing through it enters
        // the game.
        pressUnlocked(49);
        MidletHarness.waitFor("the afterword", () -> story.state == 3);
        fireThrough(3);
        MidletHarness.waitForScreen(Midlet.game);
    }

    @Test
    public void d_keyThreeEntersTheGameAfterASecondIntro() {
        // Right soft key opens the in-game menu and three downs from item 0 reach item 3, which
        // returns to the title.
        MidletHarness.press(-7);
        MidletHarness.waitFor("the in-game menu", () -> GameCanvas.menuOpen);
        for (int i = 0; i < 3; i++) MidletHarness.press(-2);
        MidletHarness.press(-5);
        MidletHarness.waitForScreen(Midlet.menuScreen);
        StoryScreen.scrollOffset = 54; // as if the first intro had scrolled to its end
        newGame();
        MidletHarness.sleep(1000);
        // After a second the intro is at state 0 with a small offset, so it started over instead
        // of keeping 54.
        assertEquals("the second intro plays from its start", 0, story.state);
        assertTrue(StoryScreen.scrollOffset < 10);
        pressLocking(-6);
        MidletHarness.waitFor("the dialogue", () -> story.state == 1);
        fireThrough(1);
        // 51 is the code of key 3, which leads into the game.
        pressUnlocked(51);
        MidletHarness.waitForScreen(Midlet.game);
    }

    @Test
    public void expandTextLeavesNoCarriageReturn() {
        // The input has 17 chars; the first 10 end after "ab", so the result stops there with its
        // one CR dropped.
        assertEquals("#STORY\nab\n---\n", Game.expandText("#STORY\r\nab\r\n---\r\n", 17));
        assertEquals("#STORY\nab", Game.expandText("#STORY\r\nab\r\n---\r\n", 10));
    }

    @Test
    public void readResourceLinePastTheLastLineGivesTheFinalLine() {
        String[] pages = MenuScreen.helpTexts;
        assertEquals(pages[1], GameCanvas.cacheLoader.readResourceLine("help.txt", 1));
        assertEquals(pages[pages.length - 1], GameCanvas.cacheLoader.readResourceLine("help.txt", 99));
    }

    @Test
    public void showTextGivesTheFlagsAndTheTextAfterTheMark() {
        // Three non-empty lines give three pages; the empty line is skipped and the unmarked first
        // page gets -1.
        Game.showText("主角：你好\n1:老人：你好\n\n2:x\n");
        assertEquals(3, Game.pageCount);
        assertArrayEquals(new int[] {-1, 1, 2}, Game.pageFlags);
        assertArrayEquals(new String[] {"主角：你好", "老人：你好", "x"}, Game.pageTexts);
    }

    @Test
    public void wrapTextWrapsWideGlyphsPadsNewlinesAndDropsAFinalDot() {
        // A width of three wide glyphs splits five of them into three and two.
        int width = 3 * FontMetrics.chineseCharSpacing;
        assertArrayEquals(new String[] {"一二三", "四五"}, GameCanvas.wrapText("一二三四五", width, 1));
        assertArrayEquals(new String[] {"a", "", "b"}, GameCanvas.wrapText("a\nb", 200, 2));
        assertArrayEquals(new String[] {"ab"}, GameCanvas.wrapText("ab\n.", 200, 1));
    }
}
