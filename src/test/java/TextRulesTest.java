import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The bitmap font, the texts and the key map.
 */
public class TextRulesTest
{

	@BeforeClass
	public static void start() throws Exception
	{
		Phone.start("");
	}

	/**
	 * Loads a font of two glyphs, A 4 wide and B 6 wide, 5 high, from a white strip, so each
	 * glyph draws as a filled box.
	 */
	private static void loadBoxFont() throws Exception
	{
		ByteArrayOutputStream metrics = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(metrics);
		out.write(new byte[] {1, 8, 5, 2});
		out.writeUTF("AB");
		out.write(new byte[] {4, 6, 0, 0, 0, 0, 0, 4, 0, 0});
		BufferedImage strip = new BufferedImage(10, 5, BufferedImage.TYPE_INT_ARGB);
		for (int x = 0; x < 10; x++) {
			for (int y = 0; y < 5; y++) {
				strip.setRGB(x, y, 0xFFFFFFFF);
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(strip, "png", png);
		BitmapFont.load(metrics.toByteArray(), png.toByteArray());
	}

	/**
	 * Where "AB" lands with these anchor flags, drawn at 50,50 on black: {left, top, right}.
	 */
	private static int[] drawnAt(int flags)
	{
		Image image = Image.createImage(100, 100);
		image.getGraphics().fillRect(0, 0, 100, 100);
		BitmapFont.drawString(image.getGraphics(), "AB", 50, 50, flags);
		int[] box = {-1, -1, -1};
		for (int y = 0; y < 100; y++) {
			for (int x = 0; x < 100; x++) {
				if (Phone.pixel(image, x, y) == 0xFFFFFF) {
					box[0] = box[0] < 0 ? x : Math.min(box[0], x);
					box[1] = box[1] < 0 ? y : box[1];
					box[2] = Math.max(box[2], x);
				}
			}
		}
		return box;
	}

	@Test
	public void bitmapFontWidthsAndAnchors() throws Exception
	{
		loadBoxFont();
		// Each glyph's width counts its letter spacing; a char the font lacks advances half the
		// space width.
		assertEquals(12, BitmapFont.stringWidth("AB"));
		assertEquals(16, BitmapFont.stringWidth("A B"));
		assertEquals(0, BitmapFont.stringWidth(null));
		// Glyphs advance by their width plus the letter spacing.
		assertEquals(50 + 4 + 1 + 6 - 1, drawnAt(20)[2]);
		assertEquals(44, drawnAt(1)[0]);
		assertEquals(36, drawnAt(8)[0]);
		assertEquals(45, drawnAt(64)[1]);
		assertEquals(43, drawnAt(32)[1]);
		assertEquals(48, drawnAt(2)[1]);
		assertEquals(50, drawnAt(20)[1]);
	}

	@Test
	public void formatTextFillsEachPlaceholderInTurn()
	{
		assertEquals("Version 2.1. A story", MainMidlet.formatText(15, new String[] {"2.1"}).substring(0, 20));
		// A null string falls back to the text id at that slot; parameters left over change
		// nothing.
		String text = MainMidlet.formatText(15, new int[] {20, 21}, new String[] {null, "@@"});
		assertEquals("Version Yes. A story", text.substring(0, 20));
		assertEquals(-1, text.indexOf("@@"));
		assertEquals("No text: 500", MainMidlet.getText(500));
	}

	@Test
	public void loadTextsKeepsOnlyTheOpenChaptersLines()
	{
		Highlighter.current = null;
		MainMidlet.loadTexts("/texts");
		assertNull(MainMidlet.getText(44));
		assertNull(MainMidlet.getText(59));
		assertEquals("Help", MainMidlet.getText(7));
		Highlighter.current = new Highlighter(2, 48);
		MainMidlet.loadTexts("/texts");
		assertNull(MainMidlet.getText(47));
		assertEquals("2: A bridge is out.", MainMidlet.getText(48));
		assertEquals("We cross at the ford.", MainMidlet.getText(49));
		assertNull(MainMidlet.getText(50));
		Highlighter.current = null;
	}

	@Test
	public void keyCodesMapToOneBitEach()
	{
		GameScreen screen = AppState.screen;
		int[] codes = {'2', '8', '4', '6', '5', '1', '3', '7', '9', '#', '*', '0', 'x', -1, -2, -3, -4, -5, -6, -7};
		int[] bits = {1, 2, 4, 8, 16, 256, 512, 1024, 2048, 16384, 8192, 32768, 4096, 1, 2, 4, 8, 16, 64, 128};
		for (int i = 0; i < codes.length; i++) {
			assertEquals("key " + codes[i], bits[i], screen.mapKeyCode(codes[i]));
		}
		AppState.flipped = true;
		assertEquals(128, screen.mapKeyCode(-6));
		assertEquals(64, screen.mapKeyCode(-7));
		AppState.flipped = false;
	}
}
