/*
 * Loads a version 4 scene into static arrays, so load must run before the other methods. load
 * reads a palette, a list of named resources that SlotTable binds to image slots, row data kept
 * either in one blob with offsets (kind 1) or in separate "p"-prefixed resources, and typed pieces
 * that become 9-short entries; type 1 pieces go to TileSet and type 3 to SpriteTable. Other
 * methods address an entry by an id whose top byte is its index, so entry n is id n << 24, the
 * form render hands to Highlighter. The class also holds view bounds and a cursor for other code
 * to read.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class SceneData
{

	// Each entry holds 9 shorts: [0] type, [1..2] position, [3..4] offset, [7] flags, [8] resource id.
	private static short[] entries;
	private static byte[] payload;
	private static byte[] blob;
	private static int[] offsets;
	private static byte[][] pieces;
	public static byte[] palette;
	private static int cursorX;
	private static int cursorY;
	public static int viewLeft;
	public static int viewTop;
	public static int viewWidth;
	public static int viewHeight;
	public static int viewRight;
	public static int viewBottom;
	/**
	 * When true, load reserves count + baseOffset image slots before binding names.
	 */
	public static boolean allocEnabled = true;
	public static int baseOffset = 0;
	/**
	 * findFreeSlot searches the slots from idBase up to idBase + count().
	 */
	public static int idBase = 0;
	private static int[] idMap;

	public static final void load(String name)
	{
		try {
			byte[] data = ResourceFile.readBytes(name);
			ByteArrayInputStream stream = new ByteArrayInputStream(data);
			DataInputStream dataStream = new DataInputStream(stream);
			byte version = dataStream.readByte();

			// Any other version returns at once, leaving the previous scene's arrays in place.
			if (version != 4) {
				return;
			}

			// Fields that are not kept are still read, so the reads after them stay aligned.
			dataStream.readByte();
			short kind = dataStream.readShort();

			short paletteLength = dataStream.readShort();
			palette = new byte[paletteLength];
			dataStream.readFully(palette);

			dataStream.readShort();
			dataStream.readShort();

			byte count = dataStream.readByte();

			if (allocEnabled) {
				ImageUtil.reserve(count + baseOffset);
			}

			String[] names = new String[count];
			int[] indices = new int[count];
			idMap = new int[count];

			for (int k = 0; k < count; k++) {
				indices[k] = dataStream.readByte();
				names[k] = dataStream.readUTF();
				// indices[k] must lie in 0..count-1; out-of-range input throws, and the catch at
				// the end stops loading there.
				idMap[indices[k]] = k + idBase;
			}

			// assign resets every idMap entry and refills it with bound slots, so idAt returns
			// those slots.
			SlotTable.assign(idMap, indices, names);
			short offsetCount = dataStream.readShort();

			// Kind 1 sets pieces to null, which is what makes readByteAt and readShortAt use the
			// blob and its offsets.
			if (kind == 1) {
				int blobLength = dataStream.readInt();
				blob = new byte[blobLength];
				pieces = null;
				offsets = new int[offsetCount];

				for (int k = 0; k < offsetCount; k++) {
					offsets[k] = dataStream.readInt();
				}

				dataStream.readFully(blob);
			} else {
				pieces = new byte[count][];
				int pieceIndex = 0;

				for (int k = 0; k < count; k++) {
					// A missing resource is skipped without advancing pieceIndex, so later pieces
					// shift down; if the second of three is missing, the third lands in pieces[1].
					byte[] piece = ResourceFile.readBytes(new StringBuffer().append("p").append(names[indices[k]]).toString());

					if (piece != null) {
						pieces[pieceIndex] = new byte[piece.length];
						System.arraycopy(piece, 0, pieces[pieceIndex], 0, piece.length);
						pieceIndex++;
					}
				}
			}

			byte pieceCount = dataStream.readByte();
			int slot = 0;

			byte extraCount = dataStream.readByte();
			// Extra byte 1 sizes TileSet and extra byte 3 sizes SpriteTable; the others are read
			// and ignored. Both sizes must be set before the entry loop below adds to those
			// tables.
			for (int k = 0; k < extraCount; k++) {
				byte extra = dataStream.readByte();

				switch (k) {
					case 1:
						TileSet.allocate(extra);
						break;
					case 3:
						SpriteTable.allocate(extra);
				}
			}

			short payloadLength = dataStream.readShort();
			payload = new byte[payloadLength];
			dataStream.readFully(payload);
			entries = new short[pieceCount * 9];

			while (pieceCount > 0) {
				pieceCount--;

				dataStream.readByte();
				// The leading byte is skipped and shorts 1 to 7 fill the entry; slots 0 and 8 are
				// set after the piece's type is known.
				for (int k = 1; k < 8; k++) {
					entries[slot + k] = dataStream.readShort();
				}

				byte type = dataStream.readByte();
				short pieceLength = dataStream.readShort();
				byte[] pieceBytes = new byte[pieceLength];
				// Stays -1 for any type other than 1 and 3.
				byte id = -1;

				dataStream.readFully(pieceBytes);

				switch (type) {
					case 1:
						id = TileSet.addTile(pieceBytes);
						break;
					case 3:
						id = SpriteTable.load(pieceBytes);
						// Type 3 entries always get flag bit 2 set.
						entries[slot + 7] = (short)(entries[slot + 7] | 2);
				}

				entries[slot + 0] = type;
				entries[slot + 8] = id;
				slot += 9;
			}
		} catch (Exception e) {
		}
	}

	public static final void release(int id)
	{
		// Only tile (type 1) and sprite (type 3) entries own table data that needs releasing.
		int type = getType(id);
		int resourceId = getResourceId(id);

		switch (type) {
			case 1:
				TileSet.release(resourceId);
				break;
			case 3:
				SpriteTable.release(resourceId);
		}
	}

	public static final int findFreeSlot()
	{
		// count() reads idMap, which load fills before it calls SlotTable.assign, so this works
		// during loading; -1 means every slot in the range is used.
		int cursor = idBase;
		int end = cursor + count();

		for (; cursor < end; cursor++) {
			if (!ImageUtil.isUsed(cursor)) {
				return cursor;
			}
		}

		return -1;
	}

	public static final int count()
	{
		return idMap.length;
	}

	public static final int idAt(int index)
	{
		return idMap[index];
	}

	public static final void setFlag(int id, int flag, boolean on)
	{
		// The flags live in short 7 of the entry; for id 2 << 24 and flag 1 this sets bit 1 of
		// entries[25].
		int flagIndex = 7 + (id >> 24) * 9;

		if (on) {
			entries[flagIndex] = (short)(entries[flagIndex] | flag);
		} else {
			entries[flagIndex] = (short)(entries[flagIndex] & ~flag);
		}
	}

	public static final void setView(int left, int top, int right, int bottom)
	{
		viewLeft = left;
		viewTop = top;
		viewRight = right;
		viewBottom = bottom;
		// Width and height are derived here, so the bounds should only change through this method.
		viewWidth = right - left;
		viewHeight = bottom - top;
	}

	public static final void setCursor(int x, int y)
	{
		cursorX = x;
		cursorY = y;
	}

	public static final int getCursorX()
	{
		return cursorX;
	}

	public static final int getCursorY()
	{
		return cursorY;
	}

	public static final int getResourceId(int id)
	{
		// Short 8 holds the table id; for id 3 << 24 it is entries[35].
		int entryIndex = (id >> 24) * 9 + 8;
		return entries[entryIndex];
	}

	public static final int sampleAt(int id, int x, int y)
	{
		int base = (id >> 24) * 9;

		// Only tile entries are sampled, with the entry's offset (shorts 3 and 4) added to x and
		// y; any other type returns 0.
		if (1 == entries[base + 0]) {
			return TileSet.getPixel(entries[base + 8], x + entries[base + 3], y + entries[base + 4]);
		}

		return 0;
	}

	public static final int getType(int id)
	{
		int entryIndex = (id >> 24) * 9;
		return entries[entryIndex + 0];
	}

	/**
	 * Counts the tile entries that come before the given entry; for types [3, 1, 1] and id 2 << 24
	 * the result is 1. An id past the end also returns 0.
	 */
	public static final int indexOfEntry(int id)
	{
		int tileCount = 0;
		int target = (id >> 24) * 9;

		for (int pos = 0; pos < entries.length; pos += 9) {
			if (pos == target) {
				return tileCount;
			}

			if (1 == entries[pos + 0]) {
				tileCount++;
			}
		}

		return 0;
	}

	public static final byte readByteAt(int piece, int offset, int row)
	{
		int start;
		byte stride;
		// Each piece starts with a stride byte, and the value sits at start + offset + 1 + stride
		// * row; with stride 4, row 2 and offset 1, that is byte 10 of the piece.
		if (pieces != null) {
			start = 0;
			stride = pieces[piece][start];
			return ByteReader.readByte(pieces[piece], offset + 1 + stride * row);
		}

		start = offsets[piece];
		stride = blob[start];
		return ByteReader.readByte(blob, start + offset + 1 + stride * row);
	}

	public static final short readShortAt(int piece, int offset, int row)
	{
		int start;
		byte stride;
		if (pieces != null) {
			start = 0;
			stride = pieces[piece][start];
			return ByteReader.readShort(pieces[piece], offset + 1 + stride * row);
		}

		start = offsets[piece];
		stride = blob[start];
		return ByteReader.readShort(blob, start + offset + 1 + stride * row);
	}

	public static final void setPositionX(int id, short value)
	{
		int entryIndex = (id >> 24 & 255) * 9 + 1;
		entries[entryIndex] = value;
	}

	public static final void setPositionY(int id, short value)
	{
		int entryIndex = (id >> 24 & 255) * 9 + 2;
		entries[entryIndex] = value;
	}

	public static final void render(Graphics graphics, int pass)
	{
		int length = entries.length;
		int index = 0;

		for (int pos = 0; pos < length; pos += 9) {
			boolean visible = (entries[pos + 7] & 1) != 0;
			short tile = entries[pos + 8];
			short baseX = entries[pos + 1];
			short baseY = entries[pos + 2];
			int x = baseX + entries[pos + 3];
			int y = baseY + entries[pos + 4];

			// Passes 0, 2 and 3 draw visible tile entries at base plus offset; passes 0, 3 and 4
			// hand every entry to Highlighter, hidden ones included, along with their visibility.
			if ((pass == 0 || pass == 2 || pass == 3) && visible) {
				switch (entries[pos + 0]) {
					case 1:
						TileSet.drawTiled(graphics, tile, x, y, viewLeft, viewTop, pass);
				}
			}

			if (pass == 0 || pass == 3 || pass == 4) {
				Highlighter.highlight(graphics, index << 24, x, y, visible);
			}

			index++;
		}
	}
}
