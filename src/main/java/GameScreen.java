/*
 * A full-screen canvas that turns device keys into bit flags for AppState and switches between the
 * menus and an open game. openScreen creates a Highlighter at a chapter and line, reloads the
 * texts and the scene, copies the view bounds into the scene, creates saveData and requests state
 * 10. paint draws the menu in state 6, and in state 10 the game screen plus both soft-key arrows.
 * When AppState.flipped is set, the roles of the two soft keys swap in the key mapping, the labels
 * and the arrow positions alike.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public class GameScreen extends GameCanvas
{

	public static boolean active = true;
	public static final byte[] keyPatternA = {-4, 4};
	public static final byte[] keyPatternB = {-9, 4};
	public static final byte[] keyPatternC = {3, 1, 0, 1};
	public static final byte[] keyPatternD = {8, 0, 0, 0, 8, 15, 0, 0, 1, 16, -6, 0, 15, 16, 6, 0};
	public static final byte[] keyPatternE = {-7, 9};
	public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static final Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
	/**
	 * Font heights are read once, when the class is loaded.
	 */
	public static final int smallFontHeight = smallFont.getHeight();
	public static final int boldFontHeight = boldFont.getHeight();
	/**
	 * A single static GameLogic, because handleAction, the only code that uses it, is static.
	 */
	private static GameLogic gameLogic = new GameLogic();
	public int mode;
	public String demoUrl;
	// The open game; null while none is open.
	public Hashtable saveData;
	public boolean saveWritten;
	public boolean saving;
	public long deadline;

	public GameScreen()
	{
		// Passing false to GameCanvas keeps key events flowing, so keyPressed is called.
		super(false);
		setFullScreenMode(true);
	}

	public final int dispatch(int action)
	{
		// The argument is always 0, so action 3 sent through here hands key 0 to the game logic.
		return handleAction(action, 0);
	}

	public static final int handleAction(int action, int arg)
	{
		// Action 0 loads the resource pack, 1 advances the game logic, 2 reports 1 when the game
		// is finished and 0 otherwise, and 3 passes arg on as a key; any other action just returns
		// 0.
		switch (action) {
			case 0:
				ResourceFile.load("/res_0.pak");
				break;
			case 1:
				gameLogic.update();
				break;
			case 2:
				return gameLogic.isFinished() ? 1 : 0;
			case 3:
				gameLogic.handleKey(arg);
		}

		return 0;
	}

	public static final int handlePlatform(int action, String url) throws Exception
	{
		// Action 0 opens url through the MIDlet, and any exception it throws reaches the caller;
		// action 1 ignores url and copies the view bounds into its scene.
		switch (action) {
			case 0:
				AppState.midlet.platformRequest(url);
				break;
			case 1:
				AppState.view.scene.setView(AppState.view.left, AppState.view.top, AppState.view.right, AppState.view.bottom);
		}

		return 0;
	}

	public final void hideNotify()
	{
		// Except in state 1, hiding the canvas marks the app hidden and asks for a pause.
		if (AppState.state != 1) {
			AppState.hidden = true;
			AppState.pauseRequested = true;
		}
	}

	public final void showNotify()
	{
	}

	/**
	 * Each key maps to one bit, so callers can combine several. Number keys are checked before
	 * game actions, so 2, 8, 4, 6 and 5 give the same bits as UP, DOWN, LEFT, RIGHT and FIRE;
	 * codes -6 and -7 give 64 and 128, swapped when flipped, and any unrecognised key gives 4096.
	 */
	public final int mapKeyCode(int key)
	{
		if (key == KEY_NUM5) {
			return 16;
		} else if (key == -6) {
			return AppState.flipped ? 128 : 64;
		} else if (key == -7) {
			return AppState.flipped ? 64 : 128;
		} else if (key == KEY_NUM2) {
			return 1;
		} else if (key == KEY_NUM8) {
			return 2;
		} else if (key == KEY_NUM4) {
			return 4;
		} else if (key == KEY_NUM6) {
			return 8;
		} else if (key == KEY_NUM1) {
			return 256;
		} else if (key == KEY_NUM3) {
			return 512;
		} else if (key == KEY_NUM7) {
			return 1024;
		} else if (key == KEY_NUM9) {
			return 2048;
		} else {
			switch (getGameAction(key)) {
				case UP:
					return 1;
				case LEFT:
					return 4;
				case RIGHT:
					return 8;
				case DOWN:
					return 2;
				case FIRE:
					return 16;
				default:
					if (key == KEY_POUND) {
						return 16384;
					} else if (key == KEY_STAR) {
						return 8192;
					} else {
						return key == KEY_NUM0 ? 32768 : 4096;
					}
			}
		}
	}

	public static final String getUpKeyLabel()
	{
		// Each label is a localised text followed by its number key, for example text 30 then
		// "/2".
		return new StringBuffer().append(MainMidlet.getText(30)).append("/2").toString();
	}

	public static final String getDownKeyLabel()
	{
		return new StringBuffer().append(MainMidlet.getText(31)).append("/8").toString();
	}

	public static final String getLeftKeyLabel()
	{
		return new StringBuffer().append(MainMidlet.getText(32)).append("/4").toString();
	}

	public static final String getRightKeyLabel()
	{
		return new StringBuffer().append(MainMidlet.getText(33)).append("/6").toString();
	}

	public static final String getFireKeyLabel()
	{
		return new StringBuffer().append(MainMidlet.getText(34)).append("/5").toString();
	}

	public static final String getSelectKeyLabel()
	{
		// Texts 35 and 36 swap when flipped, in step with the swap of bits 64 and 128 in
		// mapKeyCode.
		return AppState.flipped ? MainMidlet.getText(36) : MainMidlet.getText(35);
	}

	public static final String getCancelKeyLabel()
	{
		return AppState.flipped ? MainMidlet.getText(35) : MainMidlet.getText(36);
	}

	public final void keyPressed(int key)
	{
		AppState.pressKey(mapKeyCode(key));
	}

	/**
	 * Kind 0 opens chapter 0, 1 the saved chapter at its saved line, and 2 chapter
	 * Highlighter.index.
	 */
	public final void openScreen(int kind)
	{
		// ranges[chapter][0] is read before the save can override chapter and line, so
		// Highlighter.index must name a valid chapter even for kind 1.
		int chapter = kind == 0 ? 0 : Highlighter.index;
		int line = Highlighter.ranges[chapter][0];
		if (kind == 1) {
			// The save record holds the chapter in byte 0 and the line in byte 1.
			byte[] save = AppState.readRecord("save");
			chapter = save[0];
			line = save[1];
		}
		Highlighter.current = new Highlighter(chapter, line);
		// The texts are loaded again so that this chapter's range is kept.
		MainMidlet.loadTexts("/texts");
		SceneData.load("scene");
		try {
			// Action 1 copies AppState.view's bounds into the scene's view; any exception is
			// ignored.
			handlePlatform(1, null);
		} catch (Exception e) {
		}
		saveData = new Hashtable();
		// paint draws the game screen when AppState.state is 10.
		AppState.nextState = 10;
	}

	/**
	 * Leaves the game for the main menu.
	 */
	public final void quitToMainMenu()
	{
		saveData = null;
		Menu.buildMenus();
		Menu.openMenu(0, true);
	}

	public final void exitGame()
	{
		// The MIDlet's cleanup runs first; notifyDestroyed then tells the platform the application
		// has ended.
		AppState.midlet.destroyApp(true);
		AppState.midlet.notifyDestroyed();
	}

	public final void refreshOptions()
	{
		Menu.openMenu(0, true);
	}

	/**
	 * Bit 1 marks the cancel key and bit 2 the select key, each at the bottom corner of its key.
	 * Select is the left soft key and cancel the right one, swapped when flipped.
	 */
	public final void drawFrame(Graphics g, int bits)
	{
		// Both corners use arrows[0]'s size: y is 208 minus its height, and the right-hand x is
		// 176 minus its width.
		int y = 208 - AppState.arrows[0].height;
		int rightX = 176 - AppState.arrows[0].width;
		if ((bits & 1) != 0) {
			AppState.arrows[0].draw(g, AppState.flipped ? 0 : rightX, y);
		}
		if ((bits & 2) != 0) {
			AppState.arrows[1].draw(g, AppState.flipped ? rightX : 0, y);
		}
	}

	public void paint(Graphics g)
	{
		if (AppState.state == 6) {
			Menu.render(g);
		} else if (AppState.state == 10) {
			AppState.drawScreen(g, 0);
			// Bits 1 and 2 together draw both arrows.
			drawFrame(g, 3);
		}
	}
}
