/*
 * Checks that Sprite.ripple moves pixels rather than making new colours. The drawn image must
 * change, yet every pixel must still be one of the three stripe colours.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class RippleTest
{

	private static int[] drawn(Sprite sprite)
	{
		Image image = Image.createImage(16, 16);
		sprite.draw(image.getGraphics(), 0, 0);
		int[] rgb = new int[16 * 16];
		image.getRGB(rgb, 0, 16, 0, 0, 16, 16);
		return rgb;
	}

	@Test
	public void aRippledSpriteDrawsItsOwnColoursMoved() throws Exception
	{
		// Starts the emulator that the lcdui Image and Sprite run in.
		Phone.start("");
		// Rows of red, green and blue stripes.
		int[] colours = {0xFFFF0000, 0xFF00FF00, 0xFF0000FF};
		BufferedImage stripes = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < 16; y++) {
			for (int x = 0; x < 16; x++) {
				// y % 3 cycles the rows through red, green and blue.
				stripes.setRGB(x, y, colours[y % 3]);
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(stripes, "png", png);
		Sprite sprite = new Sprite(png.toByteArray());
		int[] plain = drawn(sprite);
		sprite.ripple(8, 8, 30, 1);
		int[] rippled = drawn(sprite);
		assertFalse(Arrays.equals(plain, rippled));
		for (int i = 0; i < rippled.length; i++) {
			// Forcing the alpha byte to 255 compares colour alone, whatever each pixel's
			// transparency.
			int colour = rippled[i] | 0xFF000000;
			assertTrue(Integer.toHexString(colour), colour == colours[0] || colour == colours[1] || colour == colours[2]);
		}
	}
}
