/**
 * Stores the frames of each sprite by id; ids are handed out in the order load is called, after
 * allocate has sized the arrays and restarted the count. load reads a frame count from data[1],
 * then four big-endian shorts per frame, then a length-prefixed pixel block. It maps each frame's
 * image through SceneData.idAt to a bound slot, gives every opaque frame a box from
 * ImageUtil.allocBox and stores that box's index in the frame, or -1 otherwise. getFrame reports
 * bounds as x, y, x plus image width and y plus image height. readFramePixel finds a frame's short
 * offset at the head of the pixel block and reads past the table of frameCount shorts.
 */
public final class SpriteTable
{

	// Each frame takes 4 shorts: x, y, image id, box index (-1 when none).
	private static short[][] frames;
	private static byte[][] pixels;
	private static int[][] boxes;
	private static byte nextIndex;

	public static final void allocate(int capacity)
	{
		frames = new short[capacity][];
		boxes = new int[capacity][];
		pixels = new byte[capacity][];
		nextIndex = 0;
	}

	public static final void release(int id)
	{
		frames[id] = null;
		boxes[id] = null;
		pixels[id] = null;
	}

	public static final byte load(byte[] data)
	{
		byte id = nextIndex++;
		int frameTotal = data[1];
		int shortCount = frameTotal * 4;
		frames[id] = new short[shortCount];

		int pos = 2;
		int k = 0;
		while (k < shortCount) {
			int hi = 255 & data[pos + 0];
			int lo = 255 & data[pos + 1];
			frames[id][k] = (short)(hi << 8 | lo);
			k++;
			pos += 2;
		}

		int pixelStart = 2 + shortCount * 2;
		short pixelLen = ByteReader.readShort(data, pixelStart);
		pixels[id] = new byte[pixelLen];
		System.arraycopy(data, pixelStart + 2, pixels[id], 0, pixelLen);

		for (int f = 0; f < frames[id].length; f += 4) {
			frames[id][f + 2] = (short) SceneData.idAt(frames[id][f + 2]);
		}

		int solidCount = 0;
		for (int g = 0; g < frames[id].length; g += 4) {
			if (ImageUtil.isOpaque(frames[id][g + 2])) {
				solidCount++;
			}
		}
		boxes[id] = new int[solidCount];

		int boxIndex = 0;
		for (int h = 0; h < frames[id].length; h += 4) {
			if (!ImageUtil.isOpaque(frames[id][h + 2])) {
				frames[id][h + 3] = -1;
			} else {
				boxes[id][boxIndex] = ImageUtil.allocBox(0);
				frames[id][h + 3] = (short) boxIndex;
				boxIndex++;
			}
		}

		return id;
	}

	public static final int frameCount(int id)
	{
		return frames[id].length / 4;
	}

	public static final boolean getFrame(int id, int frame, int[] out)
	{
		int base = frame * 4;
		out[0] = frames[id][base + 0];
		out[1] = frames[id][base + 1];
		short image = frames[id][base + 2];
		out[2] = out[0] + ImageUtil.widthOf(image);
		out[3] = out[1] + ImageUtil.heightOf(image);
		return true;
	}

	public static final int getFrameSlot(int id, int frame)
	{
		return frames[id][frame * 4 + 2];
	}

	public static final int getFrameX(int id, int frame)
	{
		int[] out = {0, 0, 0, 0};
		getFrame(id, frame, out);
		return out[0];
	}

	public static final int getFrameY(int id, int frame)
	{
		int[] out = {0, 0, 0, 0};
		getFrame(id, frame, out);
		return out[1];
	}

	public static final byte readFramePixel(int id, int frame, int offset)
	{
		short frameOffset = ByteReader.readShort(pixels[id], frame * 2);
		int pos = frameOffset + frameCount(id) * 2;
		return ByteReader.readByte(pixels[id], pos + offset);
	}
}
