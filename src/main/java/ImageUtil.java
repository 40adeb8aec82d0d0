import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Images from the resource pack, kept in numbered slots. A tile sheet is a strip of square tiles,
 * each as wide as the sheet is high.
 */
public final class ImageUtil
{

	private static Image[] images = new Image[0];
	private static int boxCount;

	/**
	 * Makes room for count slots, keeping the images already bound.
	 */
	public static final void reserve(int count)
	{
		if (images.length < count) {
			Image[] grown = new Image[count];
			System.arraycopy(images, 0, grown, 0, images.length);
			images = grown;
		}
	}

	public static final void bind(int slot, String name)
	{
		images[slot] = new Sprite(name).image;
	}

	public static final void unbind(int slot)
	{
		images[slot] = null;
	}

	public static final boolean isUsed(int slot)
	{
		return images[slot] != null;
	}

	/**
	 * True when no pixel of the image is transparent.
	 */
	public static final boolean isOpaque(int slot)
	{
		int w = widthOf(slot);
		int h = heightOf(slot);
		int[] rgb = new int[w * h];
		images[slot].getRGB(rgb, 0, w, 0, 0, w, h);
		for (int i = 0; i < rgb.length; i++) {
			if (rgb[i] >>> 24 != 255) {
				return false;
			}
		}
		return true;
	}

	public static final int allocBox(int n)
	{
		return boxCount++;
	}

	public static final int widthOf(int slot)
	{
		return images[slot].getWidth();
	}

	public static final int heightOf(int slot)
	{
		return images[slot].getHeight();
	}

	public static final int tileWidth(int slot)
	{
		return heightOf(slot);
	}

	public static final int tileHeight(int slot)
	{
		return heightOf(slot);
	}

	public static final void drawTile(Graphics g, int slot, int tile, int x, int y)
	{
		int size = heightOf(slot);
		g.drawRegion(images[slot], tile * size, 0, size, size, 0, x, y, Graphics.TOP | Graphics.LEFT);
	}
}
