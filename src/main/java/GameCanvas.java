/*
 * Base screen for the game: a Canvas whose run loop, when started on a thread, drains a small ring
 * buffer of key events. It calls the subclass hooks onIdle, onKeyPressedCode and
 * onKeyReleasedCode, repaints only the accumulated dirty rectangle, then sleeps out the frame
 * interval. paint shows exactly one top layer, chosen by static flags shared across screens: a
 * loading hourglass, a progress bar, a timed message box, or the subclass's paintContent with an
 * in-game menu, help page and pause box over it. Keys are enqueued by the platform's event calls
 * and consumed by run. The repaintPending flag, cleared at the end of paint, lets callers block
 * until a requested repaint has been drawn. MIDI playback and the persisted sound on/off setting
 * are handled here too.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class GameCanvas extends Canvas implements Runnable, KeyCodes
{

    Midlet midlet;

    public static long startTime;
    /**
     * Single shared MIDI player; playMidi closes the previous one before creating the next, and
     * stopMusic stops it.
     */
    public static Player player;

    public static int baseMarginX;
    public static int baseMarginY;
    public static int baseWidth;
    public static int baseHeight;
    public static int originX;
    public static int originY;

    public static int panelWidth;
    public static int panelMarginX;

    public static int panelHeight;
    /**
     * Loop condition for run. pause clears it so the loop ends after the current frame; resume
     * only sets it back.
     */
    protected boolean running = true;
    public boolean entered = false;
    public static long lastStepTime;

    /**
     * While true, keyPressed and keyReleased drop events. run clears it on start and pause sets
     * it.
     */
    public boolean inputLocked = true;
    /**
     * Set before each repaint request and cleared at the end of paint, so showHourglass,
     * showHourglassFrame, setLoadProgress and run can wait until the frame has actually been
     * drawn.
     */
    private boolean repaintPending = true;


    public static final int KEY_8 = 8;

    public static final int KEY_7 = 7;

    public static final int KEY_1 = 1;

    public static int menuIndex;

    public static final int KEY_4 = 4;

    public static final int KEY_6 = 6;


    public static StringBuffer textBuffer = new StringBuffer();

    /**
     * 按键缓冲区.
     */
    private static int[] keyQueue = new int[5];
    /**
     * 按键队列头指针.
     */
    private static int keyHead = 0;
    /**
     * 按键队列尾指针.
     */
    private static int keyTail  = 0;

    /**
     * Screen state read by processKeys. If a handler changes it mid-drain, draining stops so the
     * remaining keys reach the new state on the next frame. Values 0, 79 and 80 get special
     * handling when the pause box closes.
     */
    protected int state = 0;

    /**
     * 当前帧计数器.
     */
    protected static int frameCount = 0;

    public static boolean musicStarted;

    /**
     * Pending repaint rectangle, built by markDirty and resetDirty and consumed by flushRepaint;
     * dirty says whether it holds anything to draw.
     */
    private int dirtyX;

    private int dirtyY;
    private int dirtyW;
    private int dirtyH;
    private boolean dirty  = false;
    /**
     * Overlay flags: menuOpen shows the five-item in-game menu, inSettings the help or sound page
     * picked by menuCursor, and pauseVisible the pause box. processKeys tests an on-screen message
     * first, then these flags in that order.
     */
    public static boolean menuOpen;
    /**
     * Once set, toggleMenu does nothing until choosing continue in the menu or closing the pause
     * box clears it again.
     */
    public boolean menuToggled = false;
    public static boolean inSettings;
    public static boolean pauseVisible;
    /**
     * Index 2 is the sound entry, drawn with an on or off suffix taken from soundOn. processKeys
     * treats indices 0 to 4 as continue, help, sound, return to menu and quit.
     */
    public static final String[] MENU_ITEMS = {" 继续", " 帮助", " 声音", " 菜单", " 退出"};
    /**
     * Highlighted menu row, wrapping within 0 to 4. While inSettings is true it also selects which
     * settings page receives keys.
     */
    public int menuCursor;
    public static Image[] menuImages;
    public static Image backImage;
    public static Image hourglassImage;
    public static Image[] cursorImages;
    public static Image[] hourglassFrames;
    public static Image[] buttonImages;
    public static ResourceLoader cacheLoader = new ResourceLoader();
    public static ScrollMenu menuView;
    public static Renderer drawer;
    /**
     * Loading overlays: loadingIconShown selects the animated hourglass, showHourglass the still
     * one, and loadProgress above -1 the progress bar.
     */
    public static boolean loadingIconShown = false;
    public static boolean showHourglass = false;
    /**
     * Taken modulo 3 to pick one of the three animation frames.
     */
    public static int hourglassFrame = -1;
    /**
     * -1 hides the bar; otherwise the value is a percent from 0 to 100.
     */
    public static int loadProgress = -1; // 进度条
    public static String lastMusic;
    public static boolean resumeMusic;
    /**
     * 1 means on and 0 means off; toggleSound copies it into SaveManager.soundVolume and saves it.
     */
    public static int soundOn;
    public static boolean saveRequested;
    public static String tmpText;
    /**
     * Last track requested other than the "sel" effect, so that continuing from the menu or
     * closing the pause box replays it.
     */
    public static String currentMusic;
    public static boolean currentLoop;

    public static boolean repaintAllowed = true;
    public Image backgroundImage;
    public static final Font smallFont = Font.getFont(0, 0, Font.SIZE_SMALL);
    public static final Font mediumFont = Font.getFont(0, 0, Font.SIZE_MEDIUM);
    /**
     * Minimum frame length in ms, used by the sleep and wait steps in run.
     */
    private int frameDelay = 100;
    /**
     * Start time of the current frame. Message timing in scheduleMessage and showMessage is
     * measured from it, and it advances only once per loop.
     */
    public static long frameStart;
    /**
     * One lock shared by all screens, so only one thread at a time holds the draw region that
     * repaintRegion reads.
     */
    private static final RegionLock regionLock = new RegionLock();
    /**
     * Current message, the scheduled message with its start time and duration, and the end time of
     * the current one. A value of 0 in pendingMessageAt or messageEndsAt means none.
     * scheduleMessage, showMessage and paintMessage hold lock while touching them.
     */
    static String message;
    static String pendingMessage;
    static long pendingMessageAt;
    static long messageEndsAt;
    static int pendingDuration;
    private static Object lock = new Object();
    /**
     * Makes the next paint fill the screen with black first; paint resets it afterwards.
     */
    public static boolean clearScreen = false;

    public static int showCount = 0;

    public GameCanvas(Midlet midlet) {
        this.midlet = midlet;
        setFullScreenMode(true);
    }

    /**
     * Loads the shared menu, hourglass, cursor and button images, reporting progress steps 8 to 12
     * to the midlet. It must run before paint shows the menu, an hourglass or a message, because
     * those layers draw from these arrays.
     */
    public void loadResources() {
        midlet.onProgress(8);
        menuView = new ScrollMenu();
        drawer = new Renderer();
        menuView = null;
        drawer = null;
        System.gc();
        midlet.onProgress(9);
        // Four frame pieces, drawn by drawImageFrame for both the in-game menu and the message
        // box.
        menuImages = new Image[4];
        midlet.loadImageSequence("menu.dat", menuImages, 0, menuImages.length, 0);
        midlet.onProgress(10);
        backImage = midlet.loadImage("setup_BACK");
        midlet.onProgress(11);
        hourglassImage = midlet.loadImage("hourg");
        midlet.onProgress(12);
        hourglassFrames = new Image[3];
        midlet.loadImageSequence("aniHourg.dat", hourglassFrames, 0, hourglassFrames.length, 0);
        cursorImages = new Image[2];
        midlet.loadImageSequence("cursor.dat", cursorImages, 0, cursorImages.length, 0);
        buttonImages = new Image[10];
        midlet.loadImageSequence("menu_button.dat", buttonImages, 0, buttonImages.length, 0);
    }

    /**
     * Drops the static loader and image references and requests a collection. After this call, the
     * layers that draw those images must not be shown.
     */
    public static void releaseResources() {
        cacheLoader = null;
        menuImages = null;
        backImage = null;
        hourglassImage = null;
        hourglassFrames = null;
        cursorImages = null;
        System.gc();
    }

    /**
     * Empty hooks that each screen overrides as needed.
     */
    public void onEnter(int prevId) {}

    public void onLeave() {}

    public void onPaintOverlay(Graphics g) {}

    /**
     * Marks the whole screen for redraw on the next frame, replacing any smaller pending
     * rectangle.
     */
    protected synchronized void resetDirty() {
        dirtyX = 0;
        dirtyY = 0;
        dirtyW = Midlet.screenWidth;
        dirtyH = Midlet.screenHeight;
        dirty = true;
    }

    /**
     * Grows the pending rectangle to take in the given area. This relies on flushRepaint leaving
     * the origin at Integer.MAX_VALUE with zero size. From that state, markDirty(10, 20, 30, 40)
     * gives x 10, y 20, w 30, h 40. The far edges are taken before the origin moves.
     */
    protected synchronized void markDirty(int x, int y, int w, int h) {
        int right = dirty ? Math.max(x + w, dirtyX + dirtyW) : x + w;
        int bottom = dirty ? Math.max(y + h, dirtyY + dirtyH) : y + h;
        // The origin only ever moves toward smaller coordinates, so the rectangle grows and never
        // shrinks until flushRepaint empties it.
        dirtyX = dirtyX > x ? x : dirtyX;
        dirtyY = dirtyY > y ? y : dirtyY;
        dirtyW = right - dirtyX;
        dirtyH = bottom - dirtyY;
        dirty = true;
    }

    /**
     * Requests a repaint of the accumulated rectangle and sets repaintPending so the caller can
     * wait for paint. It then parks the origin at Integer.MAX_VALUE with zero size, the empty
     * state that markDirty grows from.
     */
    protected synchronized void flushRepaint() {
        dirty = false;
        repaintPending = true;
        repaint(dirtyX, dirtyY, dirtyW, dirtyH);
        dirtyX = Integer.MAX_VALUE;
        dirtyY = Integer.MAX_VALUE;
        dirtyH = 0;
        dirtyW = 0;
    }

    /**
     * Draws the first layer that applies, in this order: the animated hourglass, the still
     * hourglass, the progress bar, a message, and finally the normal content with its menu,
     * settings and pause overlays.
     */
    public void paint(Graphics g) {
        g.setFont(smallFont);
        if (clearScreen) {
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, Midlet.screenWidth, Midlet.screenHeight);
        }

        if (loadingIconShown) {
            // For example, frame 7 draws hourglassFrames[1].
            int idx = hourglassFrame % 3;
            // Centred on the panel: 6 and 8 are half of the 12 by 16 area that the hourglass
            // methods repaint.
            Renderer.drawImageAt(g, hourglassFrames[idx],
                    originX + panelWidth / 2 - 6, originY + panelHeight / 2 - 8);
        } else if (showHourglass) {
            Renderer.drawImageAt(g, hourglassImage,
                    originX + panelWidth / 2 - 6, originY + panelHeight / 2 - 8);
        } else if (loadProgress > -1) {
            // The box is 115 by 41 and centred on screen. The track is 93 px wide, and the fill is
            // 20 px plus 73 px scaled by loadProgress: at 0 it is 20 px, at 100 it is 93 px, and
            // at 50 fillW is 36, giving 56 px.
            int barW = 115;
            int barH = 41;
            int barX = (Midlet.screenWidth - barW) / 2;
            int barY = (Midlet.screenHeight - barH) / 2;
            int fillW = 73 * loadProgress / 100;

            Renderer.drawFrameBox(g, barX, barY, barW, barH);
            Renderer.drawString(g, "载入中...", barX + 11, barY + 2, 0xFFFFFF);

            // A dark track with a grey shadow line is drawn first, then five one-pixel rows in
            // orange and yellow form the filled part.
            g.setColor(0x000000);
            Renderer.fillRect(g, barX + 11, barY + 24, 75 + 18, 5);
            g.setColor(0x525252);
            Renderer.fillRect(g, barX + 11, barY + 29, 75 + 18, 1);
            g.setColor(0xFF9F3F);
            Renderer.fillRect(g, barX + 11, barY + 24, 20 + fillW, 1);
            g.setColor(0xFFFFBF);
            Renderer.fillRect(g, barX + 11, barY + 25, 20 + fillW, 1);
            g.setColor(0xFFDF3F);
            Renderer.fillRect(g, barX + 11, barY + 26, 20 + fillW, 1);
            g.setColor(0xFF9F3F);
            Renderer.fillRect(g, barX + 11, barY + 27, 20 + fillW, 1);
            g.setColor(0xFF8040);
            Renderer.fillRect(g, barX + 11, barY + 28, 20 + fillW, 1);
        } else if (message != null) {
            paintMessage(g);
        } else {
            paintContent(g);

            // The menu panel is 86 by 92, anchored at the bottom left of the play panel. Rows are
            // 16 px apart, starting 84 px above the panel bottom, so row 4 sits at originY +
            // panelHeight - 20.
            if (menuOpen) {
                Renderer.drawImageFrame(g, menuImages,
                        originX, originY + panelHeight - 92,
                        86, 92);
                for (int i = 0; i < MENU_ITEMS.length; i++) {
                    if (i == 2) {
                        if (soundOn == 1) {
                            Renderer.drawString(g, MENU_ITEMS[i] + "开",
                                    originX + 11,
                                    originY + panelHeight - 84 + i * 16, 0xFFFFFF);
                        } else {
                            Renderer.drawString(g, MENU_ITEMS[i] + "关",
                                    originX + 11,
                                    originY + panelHeight - 84 + i * 16, 0xFFFFFF);
                        }
                    } else {
                        Renderer.drawString(g, MENU_ITEMS[i],
                                originX + 11,
                                originY + panelHeight - 84 + i * 16, 0xFFFFFF);
                    }
                }

                // The highlight bar is painted over the white labels, then the selected label is
                // drawn again in black on top of it.
                g.setColor(0xFFFFAD);
                Renderer.fillRect(g, originX + 8,
                        originY + panelHeight - 86 + menuCursor * 16,
                        71, 16);

                if (menuCursor == 2) {
                    if (soundOn == 1) {
                        Renderer.drawString(g, MENU_ITEMS[menuCursor] + "开",
                                originX + 11,
                                originY + panelHeight - 84 + menuCursor * 16, 0x000000);
                    }
                    if (soundOn == 0) {
                        Renderer.drawString(g, MENU_ITEMS[menuCursor] + "关",
                                originX + 11,
                                originY + panelHeight - 84 + menuCursor * 16, 0x000000);
                    }
                } else
                    Renderer.drawString(g, MENU_ITEMS[menuCursor],
                            originX + 11,
                            originY + panelHeight - 84 + menuCursor * 16, 0x000000);
            }

            // The help or sound page is drawn by the menu screen over the game content.
            if (inSettings) {
                Midlet.menuScreen.paintHelp(g);
            }
            // Same 115 by 40 centred rectangle that toggleMenu and processKeys repaint.
            if (pauseVisible) {
                int pauseW = 115;
                int pauseH = 40;
                int pauseX = (Midlet.screenWidth - pauseW) / 2;
                int pauseY = (Midlet.screenHeight - pauseH) / 2;
                Renderer.drawButton(g, pauseX, pauseY, pauseW, pauseH);
                // Medium font is used for the title only; the small font that paint starts with is
                // restored afterwards.
                g.setFont(mediumFont);
                Renderer.drawString(g, "暂  停",
                        (Midlet.screenWidth - 44) / 2, pauseY + 15,
                        FontMetrics.WHITE);
                g.setFont(smallFont);
            }
        }

        // Clearing repaintPending here releases any thread waiting for this paint; clearScreen
        // applies to one paint only.
        repaintPending = false;
        clearScreen = false;
    }


    /**
     * Shows the still hourglass, then spins with Thread.yield until paint has drawn it. Called on
     * the thread that delivers paint, it would wait forever.
     */
    public void showHourglass() {
        showHourglass = true;
        repaintPending = true;
        repaint(originX + panelWidth / 2 - 6, originY + panelHeight / 2 - 8, 12, 16);
        while (repaintPending) Thread.yield();
    }

    /**
     * Same wait as showHourglass, but for an animation frame and checking every 50 ms.
     */
    public void showHourglassFrame(int frame) {
        loadingIconShown = true;
        hourglassFrame = frame;
        repaintPending = true;
        repaint(originX + panelWidth / 2 - 6, originY + panelHeight / 2 - 8, 12, 16);
        while (repaintPending) {
            try {
                Thread.sleep(50);
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Redraws the full screen with the bar at percent and waits for that paint to finish.
     */
    public void setLoadProgress(int percent) {
        loadProgress = percent;
        repaintPending = true;
        repaint(0, 0, Midlet.screenWidth, Midlet.screenHeight);
        while (repaintPending) Thread.yield();
    }


    public void paintBackground(Graphics g) {
        Renderer.drawImageAt(g, backImage, 0, 0);
    }

    public void paintContent(Graphics g) {}

    /**
     * Sets the minimum frame length in ms used by run.
     */
    public void setFrameDelay(int ms) {
        frameDelay = ms;
    }

    /**
     * Each frame stops music while paused, drains keys, and runs the idle hook unless a message is
     * up. It then advances the message timers, repaints any dirty area and waits out the frame,
     * repeating until pause clears running.
     */
    public void run() {
        inputLocked = false;
        frameStart = System.currentTimeMillis();
        while (running) {
            if (pauseVisible) {
                // Called on every frame while the pause box is shown.
                stopMusic();
            }
            processKeys();
            // Screen logic is frozen while a message is on screen.
            if (message ==null){
                onIdle();
            }

            // When its time comes, the scheduled text becomes the on-screen message, and
            // pendingDuration is passed on as its display time in ms.
            if (pendingMessageAt != 0L && frameStart > pendingMessageAt) {
                pendingMessageAt = 0L;
                showMessage(pendingMessage, pendingDuration);
            }
            // An expired message is cleared and the whole screen redrawn. A message shown with
            // duration 0 has no expiry and stays until scheduleMessage(null, ...) clears it.
            if (messageEndsAt != 0L && frameStart > messageEndsAt) {
                messageEndsAt = 0L;
                message = null;
                if (!musicStarted) musicStarted = true;
                if (message == null){
                    resetDirty();

                }

            }

            // When something is dirty, the frame waits in 50 ms steps for paint to finish;
            // otherwise it sleeps a full frameDelay.
            if (dirty) {
                dirty = false;
                flushRepaint();
                while (repaintPending) {
                    try {
                        Thread.sleep(50);
                    } catch (Exception ignore) {
                    }
                }
            } else {
                try {
                    Thread.sleep(frameDelay);
                } catch (Exception e) {}
            }
            // Wait until the frame interval since frameStart has passed
            long now = System.currentTimeMillis();
            // For example, with frameDelay 100 and 30 ms already gone, two 50 ms sleeps bring it
            // to about 130 ms. The next frame is then measured from that point, so the overshoot
            // is not made up.
            while (now - frameStart < frameDelay) {
                try {
                    Thread.sleep(50);
                } catch (Exception e) {}
                now = System.currentTimeMillis();
            }
            frameStart = now;

            // Frame counter for screens that time themselves in frames, as the logo screen does.
            frameCount++;
        }
    }


    public void onIdle() {}

    /**
     * Drains the key ring buffer on the run thread. Codes above 500 are releases, which
     * keyReleased stored with 1000 added. While a timed message is up, any press sets its end time
     * to 1, so the check in run clears it on this same frame. Otherwise a press goes to the first
     * open layer among menu, settings and pause, or to onKeyPressedCode when none is open.
     */
    public void processKeys() {
        // Draining stops once a handler changes state, leaving later keys for the next frame under
        // the new state.
        int snapshot = state;
        while (keyHead != keyTail && snapshot == state) {
            int key = keyQueue[keyHead];
            keyHead = (keyHead + 1) % keyQueue.length;
            if (key> 500) {
                onKeyReleasedCode(key - 1000);
                continue;
            }
            if (messageEndsAt != 0L) {
                messageEndsAt =1L;
                continue;
            }

            // A message with no expiry swallows presses until it is cleared.
            if (message != null) {
            } else if (menuOpen) {
                if (key == KEY_DOWN || key == DIGIT_EIGHT) {
                    // The cursor wraps from the last row to 0, and below from 0 to the last; only
                    // the menu panel is marked dirty.
                    menuCursor++;
                    if (MENU_ITEMS.length <= menuCursor) {
                        menuCursor = 0;
                    }
                    markDirty(originX, originY + panelHeight - 92, 86, 92);
                } else if (key == KEY_UP || key == DIGIT_TWO) {
                    menuCursor--;
                    if (menuCursor < 0) {
                        menuCursor = MENU_ITEMS.length - 1;
                    }
                    markDirty(originX, originY + panelHeight - 92, 86, 92);
                } else if (key == KEY_FIRE || key == KEY_SOFT_RIGHT || key == KEY_SOFT_LEFT) {
                    // The right soft key always acts as continue.
                    if (key == KEY_SOFT_RIGHT) menuCursor = 0;
                    switch (menuCursor) {
                        case 0:
                            // Continue restarts the remembered track, closes every overlay and
                            // redraws the whole screen.
                            playMidi(currentMusic, currentLoop);
                            menuToggled = false;
                            menuOpen = false;
                            inSettings = false;
                            resetDirty();
                            break;
                        case 1:
                            // Help opens at its first page; inSettings together with menuCursor 1
                            // sends later keys to handleHelpKey.
                            Midlet.menuScreen.helpPage = 0;
                            menuOpen = false;
                            inSettings = true;
                            resetDirty();
                            break;
                        case 2:
                            toggleSound();
                            resetDirty();
                            break;
                        case 3:
                            menuOpen = false;
                            inSettings = false;

                            // Return to menu: the game leaves and frees its resources before the
                            // screen switch.
                            Midlet.game.leaveGame();
                            Midlet.game.freeResources();
                            Midlet.switchTo(Midlet.menuScreen, 2);
                            break;
                        case 4:
                            stopMusic();
                            midlet.quit();
                            break;
                    }
                }
            } else if (inSettings) {
                // menuCursor still holds the chosen item, 1 for help or 2 for sound, and decides
                // which handler gets the key. Fire or the right soft key leave help, while only
                // the right soft key leaves sound; both go back to the menu.
                switch (menuCursor) {
                    case 1:
                        Midlet.menuScreen.handleHelpKey(key);
                        if (key == KEY_FIRE || key == KEY_SOFT_RIGHT) {
                            inSettings = false;
                            menuOpen = true;
                        }
                        resetDirty();
                        break;
                    case 2:
                        Midlet.menuScreen.handleSoundKey(key);
                        if (key == KEY_SOFT_RIGHT) {
                            inSettings = false;
                            menuOpen = true;
                        }
                        resetDirty();
                        break;
                }
            } else if (pauseVisible) {
                // Only the right soft key closes the pause box. It redraws that box area and
                // restarts music; in state 0 it allows repainting again, and in states 79 and 80
                // it unpauses the game.
                if (key == KEY_SOFT_RIGHT) {
                    menuToggled = false;
                    pauseVisible = false;
                    repaint((Midlet.screenWidth - 115) / 2, (Midlet.screenHeight - 40) / 2, 115, 40);
                    playMidi(currentMusic, currentLoop);
                    if (state == 0) repaintAllowed = true;
                    if (state == 79 || state == 80) Game.unpaused = true;
                }
            } else {
                onKeyPressedCode(key);
            }
        }
    }

    /**
     * Flips soundOn between 1 and 0, stopping music or playing the "sel" effect, then saves the
     * new value through SaveManager.
     */
    public void toggleSound() {
        if (soundOn == 1) {
            soundOn = 0;
            stopMusic();
        } else if (soundOn == 0) {
            soundOn = 1;
            playMidi("sel", false);
        }
        SaveManager.soundVolume = soundOn;
        SaveManager.saveSound();
    }

    /**
     * Digit key codes 50, 52, 53, 54 and 56 are folded onto the negative codes the handlers test,
     * so both key sets behave alike. Keys arriving while inputLocked is true, or while the queue is
     * full, are dropped.
     */
    protected void keyPressed(int key) {
        switch (key) {
            case DIGIT_TWO:
                key = KEY_UP;
                break;
            case DIGIT_FOUR:
                key = KEY_LEFT;
                break;
            case DIGIT_FIVE:
                key = KEY_FIRE;
                break;
            case DIGIT_SIX:
                key = KEY_RIGHT;
                break;
            case DIGIT_EIGHT:
                key = KEY_DOWN;
                break;
        }
        // The five-slot ring keeps one slot empty to tell full from empty, so at most four events
        // wait. For example, head 0 with tail 4 counts as full.
        if (!inputLocked && (keyTail + 1) % keyQueue.length != keyHead) {
            keyQueue[keyTail] = key;
            keyTail = (keyTail + 1) % keyQueue.length;
        }
    }

    protected void onKeyPressedCode(int key) {}

    /**
     * Releases share the queue with presses and are offset by 1000 so processKeys can tell them
     * apart. They are not remapped the way presses are.
     */
    protected void keyReleased(int key) {
        if (!inputLocked && (keyTail + 1) % keyQueue.length != keyHead) {
            keyQueue[keyTail] = key + 1000;
            keyTail = (keyTail + 1) % keyQueue.length;
        }
    }

    protected void onKeyReleasedCode(int key) {}

    /**
     * Repeats bypass the queue and reach the hook directly on the calling thread.
     */
    protected void keyRepeated(int key) {
        onKeyRepeatedCode(key);
    }

    protected void onKeyRepeatedCode(int key) {}

    /**
     * Only sets running. Frames resume only when run is executed again, and input stays locked
     * until then.
     */
    public void resume() {
        running = true;
    }

    /**
     * Locks input and lets run leave its loop at the end of the current frame.
     */
    public void pause() {
        inputLocked = true;
        running = false;
    }

    /**
     * Blocks until no other thread holds the region, then records it for repaintRegion. Each call
     * must be paired with clearDrawRegion.
     */
    public static final void setDrawRegion(int x, int y, int w, int h) {
        regionLock.acquire(x, y, w, h);
    }

    public static final void clearDrawRegion() {
        regionLock.release();
    }

    /**
     * Repaints the region last stored through setDrawRegion.
     */
    public void repaintRegion() {
        repaintPending = true;
        repaint(RegionLock.getRegionX(), RegionLock.getRegionY(), RegionLock.getRegionW(), RegionLock.getRegionH());
    }


    /**
     * A null text cancels both the pending and the current message. Otherwise the text is shown
     * delay ms after the current frame start.
     */
    public void scheduleMessage(String text, int duration, int delay) {
        synchronized (lock) {
            if (text == null) {
                pendingMessageAt = 0L;
                messageEndsAt = 0L;
                message = null;
                pendingMessage = null;
            } else {
                pendingMessageAt = frameStart + delay;
                pendingMessage = text;
                pendingDuration = duration;
            }
        }
    }
    /**
     * Shows text at once, cancelling any scheduled message, and marks the whole screen dirty. With
     * duration 2000 and frameStart t, the message is cleared on the first frame that starts after
     * t + 2000.
     */
    public void showMessage(String text, int duration) {
        synchronized (lock) {
            pendingMessageAt = 0L;
            // duration 0 means the message has no expiry.
            messageEndsAt = (duration == 0) ? 0L : frameStart + duration;
            message = text;
        }
        resetDirty();
    }

    /**
     * Wraps the message to the box width less one wide character and draws each line in yellow, 10
     * px inside a 200 by 100 frame centred on screen.
     */
    protected void paintMessage(Graphics g) {
        synchronized (lock) {
            if (message != null) {
                int boxW = 200;
                int boxH = 100;
                int boxX = (Midlet.screenWidth - boxW) / 2;
                int boxY = (Midlet.screenHeight - boxH) / 2;
                // With a group size of 2, each newline pads the line count to an even number:
                // "ab\ncd" becomes "ab", "", "cd".
                String[] lines = wrapText(message, boxW - FontMetrics.chineseCharWidth, 2);

                Renderer.drawImageFrame(g, menuImages, boxX, boxY, boxW, boxH);
                for (int i = 0; i < lines.length; i++)
                    Renderer.drawString(g, lines[i], boxX + 10, boxY + 10 + i * FontMetrics.fontHeight, 0xFFFF00);
            }
        }
    }


    /**
     * Breaks text into lines no wider than maxWidth, with -1 meaning break only at newlines.
     * Characters above code 240 count as chineseCharSpacing wide and all others as charWidth. The
     * result must fit in 50 lines and is copied into an array of exactly the line count.
     */
    public static final String[] wrapText(String text, int maxWidth, int lineHeight) {
        String[] result = new String[50];
        int count = 0;
        char[] chars = text.toCharArray();
        char[] buf = new char[(maxWidth / FontMetrics.charWidth)+5];
        int bufLen = 0;
        int lineWidth = 0;

        for (int i = 0; i < chars.length; i++) {
            int charWidth = (chars[i] > 240)
                    ? FontMetrics.chineseCharSpacing
                    : FontMetrics.charWidth;
            // A newline, or a character that would overflow the width, ends the current line. An
            // overflowing character then starts the next line.
            if (chars[i] == '\n'||(maxWidth != -1 && lineWidth + charWidth > maxWidth)) {
                lineWidth = 0;
                result[count++] = new String(buf, 0, bufLen);
                bufLen = 0;

                if (chars[i] == '\n') {
                    while (count % lineHeight != 0) {
                        result[count++] = "";
                    }
                    continue;
                }
            }
            // A space that would begin a line is skipped, except at the very start of the text.
            if (chars[i] != ' ' || lineWidth != 0 || i == 0) {
                lineWidth += charWidth;
                buf[bufLen++] = chars[i];
            }
        }

        // A trailing line holding only a single '.' is not added.
        if (bufLen > 0 && (bufLen > 1 || buf[0] != '.')) {
            result[count++] = new String(buf, 0, bufLen);
        }

        String[] trimmed = new String[count];
        System.arraycopy(result, 0, trimmed, 0, count);
        return trimmed;
    }
    /**
     * Records name and loop as the current track unless the name is the "sel" effect, so the
     * effect does not replace the track restored later. With sound off it only records. Otherwise
     * it closes the old player and plays /name.mid from the jar; any failure is ignored and leaves
     * no sound.
     */
    public void playMidi(String name, boolean loop) {
        if (name != "sel") {
            currentMusic = name;
            currentLoop = loop;
        }
        if (soundOn == 0) return;
        if (player != null) {
            stopMusic();
            player.close();
        }
        try {
            player = Manager.createPlayer(getClass().getResourceAsStream("/" + name + ".mid"), "audio/midi");
            player.realize();
            player.prefetch();
            if (loop) {
                // A loop count of -1 makes the player repeat without end.
                player.setLoopCount(-1);
                if (player.getMediaTime() > 0) {
                    player.setMediaTime(0);
                }
            } else {
                player.setLoopCount(1);
            }
            player.start();
        } catch (Exception e) {}
    }

    /**
     * A null player or a failed stop is caught and ignored.
     */
    public void stopMusic() {
        try {
            player.stop();
        } catch (Exception ex) {
        }
    }
    /**
     * Forces a full black clear on the next paint. If no menu, settings or pause layer is open and
     * resumeMusic is set, it restarts lastMusic with resumeMusic as the loop flag.
     */
    public void resumeMusicIfNeeded() {
        clearScreen=true;
        musicStarted = true;
        if (resumeMusic && !menuOpen && !inSettings && !pauseVisible)
            playMidi(lastMusic, resumeMusic);
    }

    public void showNotify() {
        onVisible();
    }

    /**
     * showCount starts at 0, so the first show is only counted and later ones resume music.
     */
    public void onVisible() {
        if (showCount > 0) resumeMusicIfNeeded();
        showCount++;
    }


    /**
     * Being hidden opens the pause box through toggleMenu, unless the midlet is changing mode.
     */
    public void hideNotify() {
        toggleMenu();
    }
    public static boolean flagAd = false;

    /**
     * A set changingMode flag absorbs one call and is cleared. menuToggled turns later calls into
     * no-ops until continue or closing the pause box resets it, so repeated hides do not close the
     * pause box again.
     */
    public void toggleMenu() {
        if (Midlet.changingMode) {
            Midlet.changingMode = false;
            return;
        }
        if (menuToggled) return;
        stopMusic();
        menuToggled = true;
        pauseVisible = !pauseVisible;
        repaint((Midlet.screenWidth - 115) / 2, (Midlet.screenHeight - 40) / 2, 115, 40);
    }
}
