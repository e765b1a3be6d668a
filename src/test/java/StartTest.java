/*
 * Starts the MIDlet on another thread, since start blocks until the title shows, so this thread
 * can time the logo: at least half a second, then the title with sound on when nothing is stored.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    @Test
    public void logoThenTitleScreenWithSoundOnWhenNothingIsStored() {
        Thread starter = new Thread(() -> MidletHarness.start());
        starter.start();
        MidletHarness.waitFor("the logo", () -> Midlet.visibleScreen instanceof LogoCanvas);
        long logoShown = System.currentTimeMillis();
        MidletHarness.waitForScreen(Midlet.menuScreen);
        assertTrue("the logo stays about a second", System.currentTimeMillis() - logoShown >= 500);
        assertEquals(1, GameCanvas.soundOn);
    }
}
