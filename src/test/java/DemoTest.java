/*
 * Runs the demo in method-name order on one MIDlet, so each test starts where the one before
 * stopped. The Fire in start answers the opening prompt.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The demo, in mode 2 with a download URL.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DemoTest
{

	@BeforeClass
	public static void start() throws Exception
	{
		Phone.start("ms-mode: 2\nms-demoUrl: http://localhost/full\n");
		Phone.press(Phone.FIRE);
	}

	private static void playChapterZero() throws Exception
	{
		Phone.choose(2);
		assertEquals(0, Highlighter.current.currentId);
		Phone.press(Phone.FIRE, Phone.FIRE);
		assertEquals(7, Menu.currentMenu);
		assertNull(AppState.screen.saveData);
	}

	@Test
	public void test1TheMainMenuCarriesTheBanner() throws Exception
	{
		String[] items = {MainMidlet.getText(2), MainMidlet.getText(5), MainMidlet.getText(7), MainMidlet.getText(6), MainMidlet.getText(8)};
		assertArrayEquals(items, Menu.menuItems[0]);
		Image screen = Phone.paint();
		boolean drawn = false;
		for (int x = 0; x < 176; x++) {
			drawn |= Phone.pixel(screen, x, 6) == 0xFFFFFF;
		}
		assertTrue(drawn);
	}

	@Test
	public void test2ChapterZeroEndsTheDemoAndNoLeadsToTheMainMenu() throws Exception
	{
		playChapterZero();
		assertEquals(MainMidlet.getText(38), Menu.menuTitles[7]);
		String page = Phone.page(7);
		// Phone.page puts a space after each line, hence the trailing space.
		assertTrue(page.endsWith("eight chapters: http://localhost/full "));
		// Menu 7 ignores the right soft key, and only Fire moves on, here to menu 6.
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals(7, Menu.currentMenu);
		Phone.press(Phone.FIRE);
		assertEquals(6, Menu.currentMenu);
		Phone.press(Phone.DOWN, Phone.FIRE);
		assertEquals(0, Menu.currentMenu);
	}

	@Test
	public void test3NoSaveOrFinishedGameLetsTheDemoPastChapterZero() throws Exception
	{
		AppState.writeRecord("done", new byte[1]);
		AppState.writeRecord("save", new byte[] {3, 50});
		Phone.restart();
		Phone.press(Phone.FIRE);
		// AppState.start offers the chapter list only in mode 0, so the stored "done" record
		// counts for nothing here. The first main item stays text 2 even though a save exists.
		assertFalse(AppState.canContinue);
		assertEquals(MainMidlet.getText(2), Menu.menuItems[0][0]);
		playChapterZero();
		Phone.press(Phone.FIRE, Phone.FIRE);
		Thread.sleep(200);
		assertFalse(AppState.running);
		assertEquals("MIDlet requests that the device handle the following URL: http://localhost/full", Phone.messages.toString());
	}
}
