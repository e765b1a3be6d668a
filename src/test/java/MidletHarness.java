import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.Assert;
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet in this JVM through MicroEmulator's Headless and drives it with keys on
 * the screen that is shown. The program keeps its state in static fields, so the tests read it
 * there; every test class runs in its own JVM.
 */
public class MidletHarness {
    static final long TIMEOUT_MS = 30000;

    /** Starts the MIDlet and waits for the title screen. */
    static void start(String... emulatorArgs) {
        String[] args = new String[emulatorArgs.length + 3];
        System.arraycopy(emulatorArgs, 0, args, 0, emulatorArgs.length);
        args[emulatorArgs.length] = "--appclassloader";
        args[emulatorArgs.length + 1] = "system";
        args[emulatorArgs.length + 2] = "Midlet";
        Headless.main(args);
        waitForScreen(Midlet.menuScreen);
    }

    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) Assert.fail("timed out waiting for " + what);
            sleep(20);
        }
    }

    /** Waits until the screen is shown and its frame loop takes keys. */
    static void waitForScreen(GameCanvas screen) {
        waitFor(screen.getClass().getName() + " shown",
                () -> Midlet.visibleScreen == screen && !screen.inputLocked);
    }

    /** Presses and releases a key on the shown screen, and waits until the game thread took it. */
    static void press(int key) {
        GameCanvas screen = Midlet.visibleScreen;
        screen.keyPressed(key);
        screen.keyReleased(key);
        waitFor("key " + key + " taken", () -> (int) read(GameCanvas.class, null, "keyHead")
                == (int) read(GameCanvas.class, null, "keyTail"));
    }

    /** A private field of the program, read where it has no accessor. */
    static Object read(Class<?> type, Object target, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
