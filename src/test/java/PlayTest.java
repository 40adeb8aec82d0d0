/*
 * Plays the full game in method-name order on one MIDlet, each test carrying on from the last. It
 * covers chapters, pausing, saving, the dialogs before leaving, continuing, finishing and a
 * restart. Records stay in the emulator's memory store across the restart.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Play in the full game, in the order a player meets it: chapters, pause, save, continue and the
 * chapter list.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest
{

	private static final int BACKGROUND = 0x203040, TILE = 0x508040, WHITE = 0xFFFFFF;

	@BeforeClass
	public static void start() throws Exception
	{
		Phone.start("");
		Phone.press(Phone.FIRE);
	}

	private static void assertChapter(int chapter, int line)
	{
		assertEquals(10, AppState.state);
		assertEquals(chapter, Highlighter.current.currentId);
		assertEquals(line, Highlighter.current.line);
	}

	/**
	 * Left soft opens pause menu 8, and text 1 there opens dialog 1. Up then Fire take its other
	 * answer, which leads to main menu 0.
	 */
	private static void leaveForMainMenu() throws Exception
	{
		Phone.press(Phone.LEFT_SOFT);
		Phone.choose(1);
		Phone.press(Phone.UP, Phone.FIRE);
	}

	@Test
	public void test1NewGameShowsTheSceneAndGoesThroughTheChapters() throws Exception
	{
		Phone.choose(2);
		assertChapter(0, 44);
		Image screen = Phone.paint();
		// The tile map stands at 24,24 and the framed entry at 56,72.
		assertEquals(TILE, Phone.pixel(screen, 36, 30));
		assertEquals(WHITE, Phone.pixel(screen, 56, 80));
		boolean lineDrawn = false;
		for (int x = 0; x < 176; x++) {
			lineDrawn |= Phone.pixel(screen, x, 200) == WHITE;
		}
		assertTrue(lineDrawn);
		// A camera step of 8 moves the frame from x 56 to 48 and leaves background at 36,30.
		Phone.press(Phone.RIGHT);
		screen = Phone.paint();
		assertEquals(BACKGROUND, Phone.pixel(screen, 36, 30));
		assertEquals(WHITE, Phone.pixel(screen, 48, 80));
		Phone.press(Phone.FIRE);
		assertChapter(0, 45);
		Phone.press(Phone.FIRE);
		assertChapter(1, 46);
		assertNotNull(MainMidlet.getText(46));
		assertNull(MainMidlet.getText(44));
	}

	@Test
	public void test2SoftKeyHidingAndPausingOpenThePauseMenu() throws Exception
	{
		Phone.press(Phone.LEFT_SOFT);
		assertEquals(8, Menu.currentMenu);
		assertEquals(6, AppState.state);
		Phone.press(Phone.RIGHT_SOFT);
		assertChapter(1, 46);
		// After hiding or pausing during play, the loop opens pause menu 8 on a later tick. The
		// wait covers several 50 ms ticks.
		AppState.screen.hideNotify();
		Thread.sleep(200);
		assertEquals(6, AppState.state);
		Phone.press(Phone.RIGHT_SOFT);
		AppState.midlet.pauseApp();
		Thread.sleep(200);
		assertEquals(6, AppState.state);
		Phone.press(Phone.RIGHT_SOFT);
		assertChapter(1, 46);
	}

	@Test
	public void test3SaveWritesTheChapterAndLineAndAsksBeforeOverwriting() throws Exception
	{
		Phone.press(Phone.LEFT_SOFT, Phone.FIRE);
		assertArrayEquals(new byte[] {1, 46}, AppState.readRecord("save"));
		// Menu input waits while a save runs to its deadline. The Down press stays queued and
		// moves the cursor only once the deadline has passed.
		Phone.press(Phone.DOWN);
		assertEquals(0, Menu.cursors[8]);
		Thread.sleep(2000);
		assertEquals(1, Menu.cursors[8]);
		Phone.press(Phone.RIGHT_SOFT, Phone.FIRE);
		assertChapter(1, 47);
		Phone.press(Phone.LEFT_SOFT, Phone.FIRE);
		// A second save finds one already stored and asks first. No keeps {1, 46}, and Yes writes
		// {1, 47}.
		Phone.assertAskedWithNoChosen(3);
		Phone.press(Phone.FIRE);
		assertEquals(8, Menu.currentMenu);
		assertArrayEquals(new byte[] {1, 46}, AppState.readRecord("save"));
		Phone.press(Phone.FIRE, Phone.UP, Phone.FIRE);
		assertArrayEquals(new byte[] {1, 47}, AppState.readRecord("save"));
		// Waits out this save's deadline so the next test's keys are taken.
		Thread.sleep(2000);
	}

	@Test
	public void test4PauseMenuAsksBeforeMainMenuAndExit() throws Exception
	{
		Phone.choose(1);
		Phone.assertAskedWithNoChosen(1);
		Phone.press(Phone.FIRE);
		assertEquals(8, Menu.currentMenu);
		Phone.choose(8);
		assertEquals(4, Menu.currentMenu);
		Phone.press(Phone.FIRE);
		assertEquals(8, Menu.currentMenu);
		Phone.choose(1);
		Phone.press(Phone.UP, Phone.FIRE);
		assertEquals(0, Menu.currentMenu);
		assertNull(AppState.screen.saveData);
		// With saveData cleared, the main menu's first item becomes text 4, which continues from
		// the stored save.
		assertEquals(MainMidlet.getText(4), Menu.menuItems[0][0]);
	}

	@Test
	public void test5ContinueOpensTheSavedLine() throws Exception
	{
		Phone.choose(4);
		assertChapter(1, 47);
		leaveForMainMenu();
	}

	@Test
	public void test6NewGameAsksBeforeLeavingTheSave() throws Exception
	{
		Phone.choose(2);
		Phone.assertAskedWithNoChosen(2);
		Phone.press(Phone.FIRE);
		assertEquals(0, Menu.currentMenu);
		assertEquals(MainMidlet.getText(2), Phone.item());
	}

	@Test
	public void test7TheLastChapterOpensTheChapterList() throws Exception
	{
		Phone.press(Phone.FIRE, Phone.UP, Phone.FIRE);
		assertChapter(0, 44);
		for (int i = 0; i < 16; i++) {
			Phone.press(Phone.FIRE);
		}
		assertEquals(0, Menu.currentMenu);
		assertTrue(AppState.canContinue);
		Phone.choose(2);
		Phone.press(Phone.UP, Phone.FIRE);
		assertEquals(11, Menu.currentMenu);
		Phone.press(Phone.UP);
		assertEquals(2, Menu.firstVisible);
		Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
		assertChapter(3, 50);
		assertNotNull(MainMidlet.getText(50));
		assertNull(MainMidlet.getText(46));
	}

	@Test
	public void test8ARestartKeepsTheSaveAndTheChapterList() throws Exception
	{
		// The "done" and "save" records survive the restart. So mode 0 offers the chapter list
		// again, and continue reopens {1, 47}.
		Phone.restart();
		Phone.press(Phone.FIRE);
		assertTrue(AppState.canContinue);
		Phone.choose(4);
		assertChapter(1, 47);
	}
}
