/*
 * Walks the full game's menus in method-name order on one MIDlet started with no extra JAD lines,
 * so the mode is 0. Each test picks up where the last one ended, mostly on main menu 0.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The full game's start and menus, in the order a player meets them.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenusTest
{

	private static final int MARKER = 0xFFFFFF, SOFT_MARK = 0xC0C0C0;

	@BeforeClass
	public static void start() throws Exception
	{
		Phone.start("");
	}

	@Test
	public void test1SoundIsAskedFirstThenTheMainMenuOpens() throws Exception
	{
		assertEquals(9, Menu.currentMenu);
		assertEquals(MainMidlet.getText(18), Menu.menuTitles[9]);
		assertEquals(-1, Menu.cancelTargets[9]);
		// Menu 9 has no cancel target (-1), so the right soft key leaves it open. Only Fire
		// answers it, and that turns the tune on.
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals(9, Menu.currentMenu);
		Phone.press(Phone.FIRE);
		assertTrue(AppState.soundOn);
		assertEquals(0, Menu.currentMenu);
		String[] items = {MainMidlet.getText(2), MainMidlet.getText(5), MainMidlet.getText(7), MainMidlet.getText(6), MainMidlet.getText(8)};
		assertArrayEquals(items, Menu.menuItems[0]);
	}

	@Test
	public void test2ListsMoveWrapAndShowTheirMarks() throws Exception
	{
		// The five items wrap: Up from 0 goes to 4 and Down from 4 goes back to 0. The keypad's 8
		// and 2 move the cursor like Down and Up.
		Phone.press(Phone.UP);
		assertEquals(4, Menu.cursors[0]);
		Phone.press(Phone.DOWN, '8');
		assertEquals(1, Menu.cursors[0]);
		Phone.press('2');
		assertEquals(0, Menu.cursors[0]);
		// New game is the first row: its markers stand either side, and only select has a mark.
		Image screen = Phone.paint();
		// The shift binds after the subtraction, so this centres the panel. With a panelHeight of
		// 120, (208 - 120) >> 1 is 44, and adding 48 puts the row at 92.
		int rowY = (208 - Menu.panelHeight >> 1) + 44 + 4;
		int half = BitmapFont.stringWidth(MainMidlet.getText(2)) >> 1;
		assertEquals(MARKER, Phone.pixel(screen, 88 - half - 5 - 4, rowY));
		assertEquals(MARKER, Phone.pixel(screen, 88 + half + 5 + 4, rowY));
		assertEquals(SOFT_MARK, Phone.pixel(screen, 4, 204));
		assertFalse(SOFT_MARK == Phone.pixel(screen, 171, 204));
	}

	@Test
	public void test3OptionsTurnTheTuneOffAndOn() throws Exception
	{
		Phone.choose(5);
		assertEquals(10, Menu.currentMenu);
		assertEquals(SOFT_MARK, Phone.pixel(Phone.paint(), 171, 204));
		assertEquals(MainMidlet.getText(10), Phone.item());
		// Sound.playing follows soundOn one tick later, because the loop starts or stops channel 0
		// on every pass. The left soft key toggles the item just as Fire does.
		assertTrue(Sound.playing[0]);
		Phone.press(Phone.FIRE);
		assertEquals(MainMidlet.getText(11), Phone.item());
		assertFalse(Sound.playing[0]);
		Phone.press(Phone.LEFT_SOFT);
		assertEquals(MainMidlet.getText(10), Phone.item());
		assertTrue(Sound.playing[0]);
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals(0, Menu.currentMenu);
	}

	@Test
	public void test4AboutShowsTheVersionAndScrollsBetweenItsEnds() throws Exception
	{
		Phone.choose(6);
		assertEquals(12, Menu.currentMenu);
		String page = Phone.page(12);
		assertTrue(page.startsWith("Version 1.0.0."));
		// Seven lines fit on the page, and the cursor tracks the first visible line. It stops at 0
		// going up and at length - 7 going down, where one more press changes nothing.
		int last = Menu.menuItems[12].length - 7;
		assertTrue(last > 0);
		// Seven lines leave room for the down arrow above the screen's bottom edge.
		assertEquals(SOFT_MARK, Phone.pixel(Phone.paint(), 88, 203));
		Phone.press(Phone.UP);
		assertEquals(0, Menu.cursors[12]);
		for (int i = 0; i <= last; i++) {
			Phone.press(Phone.DOWN);
		}
		assertEquals(last, Menu.cursors[12]);
		assertEquals(last, Menu.firstVisible);
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals(0, Menu.currentMenu);
	}

	@Test
	public void test5HelpNamesTheKeys() throws Exception
	{
		Phone.choose(7);
		assertEquals(MainMidlet.getText(7), Menu.menuTitles[12]);
		String page = Phone.page(12);
		assertTrue(page.startsWith("In a list, Up/2 and Down/8 move the choice and Left/4 and Right/6 do nothing. Left soft key selects and Right soft key goes back; Fire/5 selects too."));
		// The page must hold no "%U" sequence.
		assertEquals(-1, page.indexOf("%U"));
		Phone.press(Phone.DOWN);
		assertEquals(1, Menu.cursors[12]);
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals(0, Menu.currentMenu);
	}

	@Test
	public void test6ExitAsksWithNoChosenAndYesEndsTheMidlet() throws Exception
	{
		Phone.choose(8);
		Phone.assertAskedWithNoChosen(4);
		Phone.press(Phone.FIRE);
		assertEquals(0, Menu.currentMenu);
		// Fire on the exit item, which is still chosen, opens dialog 4 again. Up moves its choice
		// off No to the answer that ends the MIDlet.
		Phone.press(Phone.FIRE);
		Phone.press(Phone.UP, Phone.FIRE);
		assertFalse(AppState.running);
	}
}
