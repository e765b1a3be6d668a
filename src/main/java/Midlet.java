/*
 * Runs the application. startApp builds the screens, reads saved sound and game state, sets fixed
 * 240 by 320 layout values on GameCanvas and starts a worker thread. switchTo records the target
 * screen under the lock and wakes the worker. The worker performs the swap, calls the active
 * screen's run outside the lock, and waits for the next request once run returns. The class also
 * loads single PNG images and length-prefixed image sequences from resources.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class Midlet extends MIDlet implements Runnable {

	static GameCanvas gameScreen;
	static LogoCanvas logoScreen;
	static MenuScreen menuScreen;
	static Game game;
	static StoryScreen storyScreen;
	public static int screenWidth;
	public static int screenHeight;
	static boolean hasSave = false;
	static boolean hadSaveAtStart = false;
	private Display display;
	private static Random random;
	private static Midlet instance;

	public static ImageStreamReader imageLoader = null;
	public static boolean changingMode = false;

	/**
	 * True while no switch is pending; setScreen clears it, and the worker sets it back after
	 * changeScreen.
	 */
	private boolean screenReady = true;
	private GameCanvas nextScreen;
	private GameCanvas previousScreen = null;
	protected GameCanvas activeScreen = null;
	public static GameCanvas visibleScreen = null;
	private int nextArgument;

	public void startApp() {
		onProgress(5001);
		if (this.display == null) {
			instance = this;

			onProgress(5002);

			// Screens must exist before showLogo, since setScreen writes a field on the target
			// screen.
			createScreens();

			// This only queues the logo; the worker thread started below performs the switch,
			// after display is set.
			showLogo();

			onProgress(5003);

			onProgress(5004);

			screenWidth = 240;
			screenHeight = 320;

			if (SaveManager.isNewStore("SndSave.dat"))
				GameCanvas.soundOn = 1;
			else {
				SaveManager.loadSound();
				GameCanvas.soundOn = SaveManager.soundVolume;
			}
			// With the fixed 240 by 320 size, the origins and margins all come out as 0,
			// panelWidth as 240 and panelHeight as 319.
			GameCanvas.originX = ((screenWidth <= 240) ? 0
					: ((screenWidth - 240) / 2));
			GameCanvas.originY = ((screenHeight <= 320) ? 0
					: ((screenHeight - 320) / 2));
			GameCanvas.panelWidth = Math.min(screenWidth, 240);
			GameCanvas.panelHeight = Math.min(screenHeight, 320) - 1;
			GameCanvas.panelMarginX = (screenWidth - GameCanvas.panelWidth) / 2;
			GameCanvas.baseWidth = 240;
			GameCanvas.baseHeight = 320;
			GameCanvas.baseMarginX = (screenWidth - GameCanvas.baseWidth) / 2;
			GameCanvas.baseMarginY = (screenHeight - GameCanvas.baseHeight) / 2;

			hasSave = SaveManager.loadGame(0);
			// A save counts only if loadGame succeeds and the first three date fields are all
			// positive.
			if ((SaveManager.date[0] <= 0) || SaveManager.date[1] <= 0
					|| SaveManager.date[2] <= 0) {
				hasSave = false;
			}
			if (hasSave) {
				hadSaveAtStart = true;
			}

			onProgress(5004);

			imageLoader = new ImageStreamReader();

			random = new Random();

			onProgress(5005);
			this.display = Display.getDisplay(this);
			onProgress(5006);

			new Thread(this).start();
			onProgress(5007);
		}
	}

	public void showLogo() {
		switchTo(logoScreen, -1);
	}

	/**
	 * Clears the static screen references; the worker's activeScreen and previousScreen fields
	 * still refer to their screens.
	 */
	public void releaseResources() {
		GameCanvas.releaseResources();
		logoScreen = null;
		menuScreen = null;
		game = null;
		storyScreen = null;
		System.gc();
	}

	public void createScreens() {
		game = new Game(this);
		menuScreen = new MenuScreen(this);
		storyScreen = new StoryScreen(this);
		logoScreen = new LogoCanvas(this);
		System.gc();
	}

	public void onProgress(int step) {
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
	}

	public void quit() {
		destroyApp(true);
		notifyDestroyed();
	}

	/**
	 * Loops while instance is set. The lock is held only for the wait and the swap, so switchTo
	 * can be called from inside the active screen's run. That run must return before the worker
	 * acts on the request.
	 */
	public void run() {
		while (instance != null) {
			synchronized (this) {
				try {
					while (this.screenReady)
						wait();
				} catch (Exception e) {
				}
				changeScreen(this.nextScreen, this.nextArgument);
				this.screenReady = true;
			}
			this.activeScreen.run();
		}
	}

	public static void switchTo(GameCanvas screen, int argument) {
		changingMode = true;
		instance.setScreen(screen, argument);
	}

	private synchronized void setScreen(GameCanvas screen,
			int argument) {
		// On the first call, from startApp, no screen is active yet and notify finds no waiter.
		// The cleared flag then lets the worker skip its wait when it starts.
		if (this.activeScreen != null) {
			this.activeScreen.pause();
		}
		this.nextScreen = screen;
		this.nextArgument = argument;
		this.screenReady = false;
		// A null target swaps back to the previous screen, which is then the one shown.
		(screen != null ? screen : this.previousScreen).menuToggled = false;
		notify();
	}

	private void changeScreen(GameCanvas screen, int argument) {
		// A null target swaps the active and previous screens and forces the argument to -1.
		// Otherwise the old active screen becomes the previous one.
		if (screen == null) {
			GameCanvas shown = this.activeScreen;
			this.activeScreen = this.previousScreen;
			this.previousScreen = shown;
			argument = -1;
		} else {
			this.previousScreen = this.activeScreen;
			this.activeScreen = screen;
		}
		// Runs on every switch, including a null swap, where the screen that had been shown is the
		// one being left.
		if (this.previousScreen != null) {
			this.previousScreen.entered = false;
			this.previousScreen.onLeave();
			System.gc();
		}
		// onEnter runs only while entered is false; leaving a screen clears the flag, so the next
		// visit enters it again.
		if (!this.activeScreen.entered) {
			this.activeScreen.onEnter(argument);
			this.activeScreen.entered = true;
		}
		this.activeScreen.resume();
		visibleScreen = this.activeScreen;
		instance.display.setCurrent(this.activeScreen);
		System.out.println("isChangeMode = " + changingMode);
	}

	/**
	 * Example: nextInt returning -7 with bound 5 gives 7 % 5 = 2.
	 */
	public static int randomInt(int bound) {
		// bound must be nonzero or the modulo throws.
		return Math.abs(random.nextInt()) % bound;
	}

	/**
	 * Reads /name.png from the resources and returns null when creation throws IOException.
	 */
	public Image loadImage(String name) {
		Image image;
		try {
			image = Image.createImage("/" + name + ".png");
		} catch (IOException e) {
			image = null;
		}
		return image;
	}

	// Each entry in the resource is a 5-character decimal length followed by that many bytes.
	protected void loadImageSequence(String name,
			Image[] images, int start, int count,
			int skip) {
		byte[] header = new byte[5];
		// Any exception ends loading silently, leaving the slots already filled in place and the
		// stream unclosed.
		try {
			DataInputStream stream = new DataInputStream(getClass().getResourceAsStream(
					name));
			// Skips the first skip entries, then fills count slots starting at index
			// start.
			for (int i = 0; i < skip; i++) {
				stream.readFully(header);
				stream.skip(Integer.parseInt(new String(header)));
			}
			// Example: skip 2, start 3 and count 4 put stream entries 2 to 5 into images[3] to
			// images[6].
			int i = start;
			for (int left = count; left > 0; left--) {
				stream.readFully(header);
				byte[] data = new byte[Integer.parseInt(new String(
						header))];
				stream.readFully(data);
				images[i++] = Image.createImage(data, 0,
						data.length);
				System.gc();
			}
			stream.close();
		} catch (Exception e) {
		}
	}

	public static void log(String str) {
	}
}
