import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * SceneData's loading and queries, SlotTable, TileSet and SpriteTable, on small scenes made here.
 * The pack's tile sheet "tiles.png" is 32x16: two 16 pixel tiles of one opaque colour.
 */
public class SceneRulesTest
{

	private static final int TILE = 0x508040, WHITE = 0xFFFFFF;

	@BeforeClass
	public static void start() throws Exception
	{
		Phone.start("");
		BufferedImage clear = new BufferedImage(8, 4, BufferedImage.TYPE_INT_ARGB);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(clear, "png", png);
		ResourceFile.entries.put("clear.png", png.toByteArray());
		ResourceFile.entries.put("other.png", png.toByteArray());
	}

	/**
	 * A version 4 scene: the images named, kind 1's blob with its offsets, and the entries, each
	 * {x, y, offsetX, offsetY, flags, type} followed by its piece.
	 */
	private static byte[] scene(int version, int kind, String[] names, int[] offsets, byte[] blob, Object[] entries) throws Exception
	{
		return scene(version, kind, names, null, offsets, blob, entries);
	}

	// indices gives each name's index, in the names' order; null gives 0, 1, 2...
	private static byte[] scene(int version, int kind, String[] names, int[] indices, int[] offsets, byte[] blob, Object[] entries) throws Exception
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeByte(version);
		out.writeByte(0);
		out.writeShort(kind);
		out.writeShort(0);
		out.writeInt(0);
		out.writeByte(names.length);
		for (int i = 0; i < names.length; i++) {
			out.writeByte(indices == null ? i : indices[i]);
			out.writeUTF(names[i]);
		}
		out.writeShort(offsets.length);
		if (kind == 1) {
			out.writeInt(blob.length);
			for (int i = 0; i < offsets.length; i++) {
				out.writeInt(offsets[i]);
			}
			out.write(blob);
		}
		out.writeByte(entries.length / 2);
		out.write(new byte[] {4, 0, 4, 0, 4});
		out.writeShort(0);
		for (int e = 0; e < entries.length; e += 2) {
			int[] f = (int[]) entries[e];
			byte[] piece = (byte[]) entries[e + 1];
			out.writeByte(0);
			out.writeShort(f[0]);
			out.writeShort(f[1]);
			out.writeShort(f[2]);
			out.writeShort(f[3]);
			out.writeInt(0);
			out.writeShort(f[4]);
			out.writeByte(f[5]);
			out.writeShort(piece.length);
			out.write(piece);
		}
		return bytes.toByteArray();
	}

	private static void load(byte[] scene)
	{
		ResourceFile.entries.put("test scene", scene);
		SceneData.load("test scene");
	}

	// A 3x2 map of image 0 with depth 2: tile 0 at cell (0,0) and (2,1), the rest empty.
	private static byte[] map()
	{
		return new byte[] {0, 3, 2, 0, 2, 0, 0, 7, -1, 0, -1, 0, -1, 0, -1, 0, 0, 9};
	}

	private static Image render(int cursorX, int cursorY)
	{
		Image image = Image.createImage(176, 208);
		SceneData.setView(0, 0, 176, 208);
		SceneData.setCursor(cursorX, cursorY);
		SceneData.render(image.getGraphics(), 0);
		return image;
	}

	@Test
	public void loadReadsTheBlobOfKind1AndPieceFilesOfOtherKinds() throws Exception
	{
		byte[] blob = {2, 10, 11, 12, 13, 3, 20, 21, 22, 23, 24, 25};
		load(scene(4, 1, new String[] {"tiles.png"}, new int[] {0, 5}, blob, new Object[] {new int[] {0, 0, 0, 0, 1, 1}, map()}));
		// Each piece starts with its stride: piece 0 row 1 offset 1 is byte 1+1+2.
		assertEquals(13, SceneData.readByteAt(0, 1, 1));
		assertEquals(21 << 8 | 22, SceneData.readShortAt(1, 1, 0));
		String[] names = {"tiles.png", "clear.png", "other.png", "logo.png"};
		for (int i = 0; i < names.length; i++) {
			ResourceFile.entries.put("p" + names[i], new byte[] {4, 30, 31, 32, 33, 34, 35, 36, (byte) (37 + i)});
		}
		load(scene(4, 0, names, new int[0], null, new Object[] {new int[] {0, 0, 0, 0, 1, 1}, map()}));
		assertEquals(35, SceneData.readByteAt(0, 1, 1));
		assertEquals(40, SceneData.readByteAt(3, 3, 1));
		// A kind 1 scene after piece files reads its own blob again.
		load(scene(4, 1, new String[] {"tiles.png"}, new int[] {0, 5}, blob, new Object[0]));
		assertEquals(13, SceneData.readByteAt(0, 1, 1));
	}

	@Test
	public void aVersionOtherThan4LeavesTheSceneLoaded() throws Exception
	{
		load(scene(4, 1, new String[] {"tiles.png"}, new int[0], new byte[0], new Object[] {new int[] {0, 0, 0, 0, 1, 1}, map()}));
		load(scene(3, 1, new String[] {"tiles.png", "clear.png"}, new int[0], new byte[0], new Object[] {new int[] {0, 0, 0, 0, 1, 3}, new byte[] {0, 0, 0, 0}, new int[] {0, 0, 0, 0, 1, 3}, new byte[] {0, 0, 0, 0}}));
		assertEquals(1, SceneData.count());
		assertEquals(1, SceneData.getType(0));
	}

	@Test
	public void entryQueriesSampleCountAndFlag() throws Exception
	{
		byte[] sprite = {0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
		load(scene(4, 1, new String[] {"tiles.png"}, new int[0], new byte[0], new Object[] {new int[] {0, 0, 0, 0, 1, 3}, sprite, new int[] {0, 0, 16, 0, 1, 1}, map(), new int[] {0, 0, 0, 0, 1, 1}, map()}));
		// Tiles are counted before an entry; sprites are not.
		assertEquals(0, SceneData.indexOfEntry(1 << 24));
		assertEquals(1, SceneData.indexOfEntry(2 << 24));
		// Samples are moved by the entry's offset: x 18 reads cell (2,0) of the map.
		assertEquals(-1, SceneData.sampleAt(1 << 24, 2, 0));
		assertEquals(0, SceneData.sampleAt(1 << 24, 18, 16));
		assertEquals(0, SceneData.sampleAt(0, 2, 0));
		SceneData.setFlag(2 << 24, 1, false);
		SceneData.setFlag(1 << 24, 1, false);
		assertEquals(WHITE, Phone.pixel(render(0, 0), 4, 4));
		SceneData.setFlag(2 << 24, 1, true);
		assertEquals(TILE, Phone.pixel(render(0, 0), 4, 4));
	}

	@Test
	public void slotsOfNamesThatStayAreKeptAndTheRestFreed() throws Exception
	{
		// Slots follow the names, whatever index each name is given.
		load(scene(4, 1, new String[] {"tiles.png", "clear.png"}, new int[] {1, 0}, new int[0], new byte[0], new Object[0]));
		int tiles = SceneData.idAt(1);
		int clear = SceneData.idAt(0);
		load(scene(4, 1, new String[] {"clear.png", "other.png"}, new int[0], new byte[0], new Object[0]));
		assertEquals(clear, SceneData.idAt(0));
		assertEquals(tiles, SceneData.idAt(1));
		assertEquals(8, ImageUtil.widthOf(tiles));
	}

	@Test
	public void tileMapsReadWriteAndDrawFromTheCamera() throws Exception
	{
		load(scene(4, 1, new String[] {"tiles.png"}, new int[0], new byte[0], new Object[] {new int[] {40, 0, 0, 0, 1, 1}, map()}));
		// getPixel takes pixels and setPixel cells; channel 1 is the second byte of a cell.
		assertEquals(0, TileSet.getPixel(0, 47, 20));
		TileSet.setPixel(0, 1, 0, 0, 1);
		TileSet.setPixel(0, 1, 0, 1, 5);
		assertEquals(1, TileSet.getPixel(0, 16, 0));
		assertEquals(-1, TileSet.getPixel(0, 32, 0));
		// The map at x 40 seen from a camera at x 20 starts at screen x 20.
		Image screen = render(20, 0);
		assertEquals(WHITE, Phone.pixel(screen, 19, 4));
		assertEquals(TILE, Phone.pixel(screen, 20, 4));
		// From a camera 60 pixels left of the map, it starts at 60: cells (1,0) and (2,1) are
		// tiles, (1,1) is empty.
		screen = render(-20, 0);
		assertEquals(WHITE, Phone.pixel(screen, 59, 4));
		assertEquals(TILE, Phone.pixel(screen, 60, 4));
		assertEquals(TILE, Phone.pixel(screen, 80, 4));
		assertEquals(WHITE, Phone.pixel(screen, 80, 20));
		assertEquals(TILE, Phone.pixel(screen, 96, 20));
	}

	@Test
	public void spriteFramesGetBoxesOnlyWhenOpaque() throws Exception
	{
		// Two frames: image 0 (opaque) at 3,4 and image 1 (clear) at 5,6; then a pixel table of
		// one offset a frame, relative to its end.
		byte[] sprite = {0, 2, 0, 3, 0, 4, 0, 0, 0, 0, 0, 5, 0, 6, 0, 1, 0, 0, 0, 8, 0, 0, 0, 2, 40, 41, 42, 43};
		load(scene(4, 1, new String[] {"tiles.png", "clear.png"}, new int[0], new byte[0], new Object[0]));
		int before = ImageUtil.allocBox(0);
		int id = SpriteTable.load(sprite);
		assertEquals(before + 2, ImageUtil.allocBox(0));
		assertEquals(2, SpriteTable.frameCount(id));
		int[] box = new int[4];
		SpriteTable.getFrame(id, 1, box);
		assertEquals(5 + 8, box[2]);
		assertEquals(6 + 4, box[3]);
		assertEquals(42, SpriteTable.readFramePixel(id, 1, 0));
		assertEquals(41, SpriteTable.readFramePixel(id, 0, 1));
	}
}
