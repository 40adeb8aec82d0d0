import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * The game's state and its loop, which runs on its own thread while running is set. States: 1
 * start-up, 6 a menu, 10 play. The instance is the view: the scene and the rectangle it is drawn
 * in.
 */
public final class AppState implements Runnable
{

	public static MainMidlet midlet;
	public static GameScreen screen;
	public static AppState view;
	public static boolean running;
	public static boolean paused;
	public static boolean hidden;
	public static boolean pauseRequested;
	public static int state;
	public static int nextState;
	public static boolean flipped;
	public static boolean soundOn;
	public static boolean vibrateOn;
	public static boolean hasSave;
	public static boolean canContinue;
	public static boolean showExtras;
	public static int itemHeight;
	public static Sprite background;
	public static Sprite[] markers;
	public static Sprite[] arrows;
	public static Sprite logo;
	// The key bits pressed and not yet seen, in order, and the one the current tick sees.
	private static int[] pressedKeys = new int[16];
	private static int pressedCount;
	private static int tickKeys;
	public SceneData scene = new SceneData();
	public int left = 0;
	public int top = 0;
	public int right = 176;
	public int bottom = 208;

	public AppState(MainMidlet midlet)
	{
		AppState.midlet = midlet;
		view = this;
		state = 1;
		nextState = 1;
		screen = new GameScreen();
		String mode = getProperty("ms-mode");
		screen.mode = mode == null ? 0 : Integer.parseInt(mode.trim());
		showExtras = getProperty("ms-upSellUrl") != null;
		Display.getDisplay(midlet).setCurrent(screen);
		running = true;
		new Thread(this).start();
	}

	public final void run()
	{
		while (running) {
			if (state == 1) {
				start();
			} else if (state == 6) {
				// A save in progress keeps menu input waiting until its deadline.
				if (!screen.saving) {
					tickKeys = nextKey();
					Menu.handleInput();
				}
			} else if (state == 10) {
				tickKeys = nextKey();
				play();
			}
			if ((paused || pauseRequested) && screen.isShown()) {
				if (state == 10) {
					Menu.openMenu(8, true);
				}
				paused = false;
				pauseRequested = false;
				hidden = false;
			}
			if (soundOn && !hidden) {
				Sound.play(0, "title.mid");
			} else {
				Sound.stop(0);
			}
			if (screen.saving) {
				if (!screen.saveWritten) {
					screen.saveData.put("chapter", new Integer(Highlighter.current.currentId));
					screen.saveData.put("line", new Integer(Highlighter.current.line));
					writeRecord("save", new byte[] {(byte) Highlighter.current.currentId, (byte) Highlighter.current.line});
					screen.saveWritten = true;
					hasSave = true;
				}
				screen.saving = System.currentTimeMillis() < screen.deadline;
			}
			state = nextState;
			screen.repaint();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
			}
		}
		Sound.stop(0);
	}

	private static final void start()
	{
		GameScreen.handleAction(0, 0);
		MainMidlet.loadTexts("/texts");
		BitmapFont.load(ResourceFile.readBytes("font.dat"), ResourceFile.readBytes("font.png"));
		background = new Sprite("background.png");
		markers = new Sprite("markers.png").split(2);
		arrows = new Sprite("arrows.png").split(4);
		logo = new Sprite("logo.png");
		itemHeight = BitmapFont.lineHeight;
		hasSave = readRecord("save") != null;
		// The demo never offers the chapter list.
		canContinue = screen.mode == 0 && readRecord("done") != null;
		Menu.buildMenus();
		Menu.openMenu(9, true);
	}

	/**
	 * A soft key pauses. Any other key is handed to the game, which then updates. A finished
	 * chapter ends the demo, ends the game after the last chapter, or opens the next one.
	 */
	private static final void play()
	{
		if (isKeyDown(64) || isKeyDown(128)) {
			Menu.openMenu(8, true);
		} else {
			if (tickKeys != 0) {
				GameScreen.handleAction(3, tickKeys);
			}
			GameScreen.handleAction(1, 0);
			if (GameScreen.handleAction(2, 0) == 1) {
				if (screen.mode != 0) {
					screen.saveData = null;
					Menu.openMenu(7, true);
				} else if (Highlighter.current.currentId == 7) {
					canContinue = true;
					writeRecord("done", new byte[1]);
					screen.quitToMainMenu();
				} else {
					Highlighter.index = Highlighter.current.currentId + 1;
					screen.openScreen(2);
				}
			}
		}
	}

	/**
	 * Record 1 of the named store, or null when there is none.
	 */
	public static final byte[] readRecord(String name)
	{
		try {
			RecordStore store = RecordStore.openRecordStore(name, false);
			byte[] data = store.getRecord(1);
			store.closeRecordStore();
			return data;
		} catch (Exception e) {
			return null;
		}
	}

	public static final void writeRecord(String name, byte[] data)
	{
		try {
			RecordStore store = RecordStore.openRecordStore(name, true);
			if (store.getNumRecords() == 0) {
				store.addRecord(data, 0, data.length);
			} else {
				store.setRecord(1, data, 0, data.length);
			}
			store.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static final synchronized void pressKey(int bit)
	{
		if (pressedCount < pressedKeys.length) {
			pressedKeys[pressedCount++] = bit;
		}
	}

	/**
	 * Each press is seen by one tick.
	 */
	private static final synchronized int nextKey()
	{
		if (pressedCount == 0) {
			return 0;
		}
		int bit = pressedKeys[0];
		System.arraycopy(pressedKeys, 1, pressedKeys, 0, --pressedCount);
		return bit;
	}

	public static final boolean isKeyDown(int bit)
	{
		return (tickKeys & bit) != 0;
	}

	public static final void refreshMenu()
	{
		screen.repaint();
	}

	public static final String getProperty(String name)
	{
		return midlet.getAppProperty(name);
	}

	/**
	 * Breaks text at spaces into lines no wider than width. A word wider than that stands on a
	 * line of its own.
	 */
	public static final String[] wrapText(String text, int width, Font font)
	{
		Vector lines = new Vector();
		StringBuffer line = new StringBuffer();
		int start = 0;
		while (start <= text.length()) {
			int end = text.indexOf(' ', start);
			if (end < 0) {
				end = text.length();
			}
			String word = text.substring(start, end);
			if (line.length() > 0 && measureText(font, new StringBuffer().append(line.toString()).append(' ').append(word).toString()) > width) {
				lines.addElement(line.toString());
				line.setLength(0);
			}
			if (line.length() > 0) {
				line.append(' ');
			}
			line.append(word);
			start = end + 1;
		}
		lines.addElement(line.toString());
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	public static final void drawText(Graphics g, Font font, String text, int n, int x, int y, int anchor)
	{
		if (GameScreen.active) {
			BitmapFont.drawString(g, text, x, y, anchor);
		} else {
			g.setFont(font);
			g.drawString(text, x, y, anchor);
		}
	}

	public static final int measureText(Font font, String text)
	{
		return font == null ? BitmapFont.stringWidth(text) : font.stringWidth(text);
	}

	/**
	 * The background, and over it the open chapter's scene with its story line at the bottom.
	 */
	public static final void drawScreen(Graphics g, int pass)
	{
		background.draw(g, 0, 0);
		if (Highlighter.current != null) {
			SceneData.render(g, pass);
			drawText(g, GameScreen.smallFont, MainMidlet.getText(Highlighter.current.line), 3, 88, 206 - BitmapFont.lineHeight, Graphics.TOP | Graphics.HCENTER);
		}
	}

	public static final void drawOverlay(Graphics g)
	{
		drawText(g, GameScreen.smallFont, MainMidlet.getText(38), 3, 88, 2, Graphics.TOP | Graphics.HCENTER);
	}

	// Angles are degrees; results are 8.8 fixed point, where 256 is 1.0.
	public static final int cos(int angle)
	{
		return (int) (Math.cos(Math.toRadians(angle)) * 256);
	}

	public static final int sin(int angle)
	{
		return (int) (Math.sin(Math.toRadians(angle)) * 256);
	}

	public static final int mul(long a, long b)
	{
		return (int) (a * b >> 8);
	}

	public static final int div(long a, long b)
	{
		return (int) ((a << 8) / b);
	}
}
