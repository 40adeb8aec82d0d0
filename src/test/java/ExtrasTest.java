/*
 * When ms-upSellUrl is set, the main menu gets text 42 just before its last item. The test opens
 * that page, moves and leaves it, then ends the MIDlet, which hands the JAD's address to the
 * device.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/**
 * More games, shown when the JAD sets ms-upSellUrl.
 */
public class ExtrasTest
{

	@Test
	public void moreGamesShowsItsPageAndHandsTheUrlOn() throws Exception
	{
		Phone.start("ms-upSellUrl: http://localhost/more\n");
		Phone.press(Phone.FIRE);
		String[] items = {MainMidlet.getText(2), MainMidlet.getText(5), MainMidlet.getText(7), MainMidlet.getText(6), MainMidlet.getText(42), MainMidlet.getText(8)};
		assertArrayEquals(items, Menu.menuItems[0]);
		Phone.choose(42);
		assertEquals(5, Menu.currentMenu);
		assertEquals(MainMidlet.getText(42), Menu.menuTitles[5]);
		Phone.press(Phone.DOWN);
		assertEquals(1, Menu.cursors[5]);
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals(0, Menu.currentMenu);
		Phone.press(Phone.FIRE, Phone.FIRE);
		// Gives the loop time to finish its last tick before running is read.
		Thread.sleep(200);
		assertFalse(AppState.running);
		assertEquals("MIDlet requests that the device handle the following URL: http://localhost/more", Phone.messages.toString());
	}
}
