import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.lcdui.Image;

import org.junit.Assert;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/**
 * Starts the MIDlet in MicroEmulator's headless mode, in this JVM, presses keys on its canvas
 * and paints it into an image.
 */
public final class Phone
{

	// What MicroEmulator has shown in its message boxes, such as the addresses handed to the
	// browser.
	public static StringBuffer messages = new StringBuffer();
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

	/**
	 * Starts the MIDlet with the shipped JAD and the extra lines given, and waits for its first
	 * menu.
	 */
	public static void start(String extraJadLines) throws Exception
	{
		Message.addListener(new MessageListener() {
			public void showMessage(int level, String title, String text, Throwable thrown)
			{
				messages.append(text);
			}
		});
		String jad = "target/test.jad";
		FileOutputStream out = new FileOutputStream(jad);
		out.write(Files.readAllBytes(Paths.get("game.jad")));
		out.write(extraJadLines.getBytes("UTF-8"));
		out.close();
		Headless.main(new String[] {"--appclassloader", "system", "--propertiesjad", jad, "--rms", "memory", "MainMidlet"});
		waitForFirstMenu();
	}

	/**
	 * Ends the MIDlet and starts it again in the same emulator, which keeps the record stores. The
	 * statics a new run would have fresh are reset.
	 */
	public static void restart() throws Exception
	{
		AppState.screen.exitGame();
		Thread.sleep(300);
		Menu.currentMenu = -1;
		Highlighter.current = null;
		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		waitForFirstMenu();
	}

	private static void waitForFirstMenu() throws Exception
	{
		for (int i = 0; i < 200 && (AppState.state != 6 || Menu.currentMenu != 9); i++) {
			Thread.sleep(50);
		}
	}

	/**
	 * Presses each key once the loop has taken the one before (a tick that starts the tune can
	 * hold it up), except while a save keeps menu input waiting.
	 */
	public static void press(int... codes) throws Exception
	{
		Field pending = AppState.class.getDeclaredField("pressedCount");
		pending.setAccessible(true);
		for (int code : codes) {
			AppState.screen.keyPressed(code);
			for (int i = 0; i < 100 && pending.getInt(null) > 0 && !AppState.screen.saving; i++) {
				Thread.sleep(50);
			}
			Thread.sleep(200);
		}
	}

	public static String item()
	{
		return Menu.menuItems[Menu.currentMenu][Menu.cursors[Menu.currentMenu]];
	}

	/**
	 * The dialog is open with No (text 21) chosen.
	 */
	public static void assertAskedWithNoChosen(int dialog)
	{
		Assert.assertEquals(dialog, Menu.currentMenu);
		Assert.assertEquals(MainMidlet.getText(21), item());
	}

	/**
	 * Moves the cursor of the current list down to the item with that text and selects it.
	 */
	public static void choose(int textId) throws Exception
	{
		for (int i = 0; i < 10 && !item().equals(MainMidlet.getText(textId)); i++) {
			press(DOWN);
		}
		press(FIRE);
	}

	/**
	 * The lines of a text page, each followed by a space.
	 */
	public static String page(int menuId)
	{
		StringBuffer page = new StringBuffer();
		for (int i = 0; i < Menu.menuItems[menuId].length; i++) {
			page.append(Menu.menuItems[menuId][i]).append(' ');
		}
		return page.toString();
	}

	public static Image paint()
	{
		Image image = Image.createImage(176, 208);
		AppState.screen.paint(image.getGraphics());
		return image;
	}

	public static int pixel(Image image, int x, int y)
	{
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xFFFFFF;
	}
}
