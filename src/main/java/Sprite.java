/*
 * Wraps an LCDUI Image, drawn either whole or as a cell of a shared image, with an optional
 * transform. splitGrid cuts one image into cells that keep a reference to the same Image and
 * differ only in their region. ripple switches a sprite over to an RGB array produced by a warped
 * sampling of its own pixels; from then on drawFrame draws that array and ignores the region and
 * the transform. Loading errors are swallowed, leaving image null.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite
{

	/**
	 * draw uses this, so it stays 0 unless something else changes it.
	 */
	private int transform = 0;
	public Image image;
	/**
	 * -1 means the whole image is drawn rather than a cell.
	 */
	private int regionX = -1;
	private int regionY = -1;
	public short width;
	public short height;
	private int[] rgbPixels;
	private int[] rgbBuffer;
	private int rowLength;
	private int rowCount;

	public Sprite(String name)
	{
		byte[] bs = ResourceFile.readBytes(name);
		loadImage(bs);
	}

	public Sprite(byte[] bs, String name)
	{
		loadImage(bs);
	}

	public Sprite(byte[] bs)
	{
		loadImageRegion(bs, 0, bs.length);
	}

	private final void loadImage(byte[] bs)
	{
		try {
			image = Image.createImage(bs, 0, bs.length);
			width = (short) image.getWidth();
			height = (short) image.getHeight();
		} catch (Exception e) {
		}
	}

	private final void loadImageRegion(byte[] bs, int offset, int length)
	{
		try {
			image = Image.createImage(bs, offset, length);
			width = (short) image.getWidth();
			height = (short) image.getHeight();
		} catch (Exception e) {
		}
	}

	public Sprite(Sprite src, int col, int row, int w, int h)
	{
		width = (short) w;
		height = (short) h;
		image = src.image;
		// The origin is col times the cell width, so cells line up only on an even grid; col 2 of
		// 16 px cells starts at x 32.
		regionX = col * width;
		regionY = row * height;
	}

	public final Sprite[] split(int cols)
	{
		// Makes cols equal-width cells that each span the full height; a 64 px wide sprite with 4
		// cols gives four cells 16 px wide.
		return this.splitGrid(width / cols, height);
	}

	/**
	 * Cuts the image into cells of the given size, row by row. Example: 64x32 with (16,16) gives
	 * 8 cells of 16x16.
	 */
	public final Sprite[] splitGrid(int cellWidth, int cellHeight)
	{
		// Integer division drops any remainder: a 70x32 image cut into 16x16 cells gives 4 columns
		// and 2 rows.
		int cols = width / cellWidth;
		int rows = height / cellHeight;
		Sprite[] cells = new Sprite[rows * cols];
		int k = 0;

		for (int row = 0; row < rows; row++) {
			for (int col = 0; col < cols; col++) {
				cells[k++] = new Sprite(this, col, row, cellWidth, cellHeight);
			}
		}

		return cells;
	}

	public final void draw(Graphics graphics, int x, int y)
	{
		drawFrame(graphics, x, y, transform);
	}

	public final void drawFrame(Graphics graphics, int x, int y, int transform)
	{
		if (rgbPixels != null) {
			graphics.drawRGB(rgbPixels, 0, width, x, y, width, height, true);
		} else if (regionX == -1 && transform == 0) {
			graphics.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
		} else {
			graphics.drawRegion(image, regionX, regionY, width, height, transform, x, y, Graphics.TOP | Graphics.LEFT);
		}
	}

	public final void ripple(int centerX, int centerY, int angle, int phase)
	{
		// The first ripple keeps the image's pixels as the source; drawFrame draws the result.
		if (rgbBuffer == null) {
			rowLength = width;
			rowCount = height;
			rgbBuffer = new int[width * height];
			rgbPixels = new int[width * height];
			image.getRGB(rgbBuffer, 0, width, 0, 0, width, height);
		}
		renderRipple(rgbPixels, rgbBuffer, angle, phase, centerX, centerY);
	}

	private final void renderRipple(int[] dst, int[] src, int angle, int phase, int centerX, int centerY)
	{
		// The math runs through AppState's fixed-point helpers, and the sample coordinates carry 8
		// fraction bits.
		int rowLength = this.rowLength;
		int half = rowLength >> 1;
		int rows = rowCount;
		int maxX = width - 1;
		int maxY = height - 1;
		int cosA = AppState.cos(angle);
		int sinA = AppState.sin(angle);
		int amp = AppState.mul(12800L, 51200L);

		// Rows are written bottom-up, each sampled along a line perpendicular to the angle.
		for (int row = 0; row < rows; row++) {
			// row + phase must not be 0, so phase must be at least 1; the sampling distance falls
			// as rows go on.
			int dist = amp / (row + phase);
			int scale = AppState.div(dist, 51200L);
			int dxStep = AppState.mul(-sinA, scale);
			int dyStep = AppState.mul(cosA, scale);
			// The row starts dist away from the centre along the angle and then steps back half a
			// row, so the sampled line is centred on that point.
			int sx = centerX + AppState.mul(dist, cosA) - half * dxStep;
			int sy = centerY + AppState.mul(dist, sinA) - half * dyStep;
			int out = (rows - row - 1) * rowLength;

			for (int col = 0; col < rowLength; col++) {
				// The shift drops the fraction bits, and the remainder with abs keeps each sample
				// inside the source, wrapping past its edges.
				int ax = Math.abs((sx >> 8) % maxX);
				int ay = Math.abs((sy >> 8) % maxY);

				dst[out++] = src[ax + ay * width];
				sx += dxStep;
				sy += dyStep;
			}
		}
	}
}
