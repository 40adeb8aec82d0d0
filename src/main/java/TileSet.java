/*
 * Keeps tile-map layers in parallel static arrays: allocate sizes them, addTile parses one layer
 * from bytes and returns its slot, and the accessors and drawTiled read that layer back by slot.
 * Each layer is a cols by rows grid of cells, each depth bytes wide, whose first byte is a tile
 * number on the sheet chosen by SceneData.idAt. drawTiled blits the cells under SceneData's view
 * window through ImageUtil.
 */
import javax.microedition.lcdui.Graphics;

public final class TileSet {

    private static int[] cols;
    private static int[] rows;
    private static int[] sheets;
    private static int[] depths;
    private static byte[][] pixels;
    private static byte[][] masks;
    private static byte[] flags;
    private static byte nextIndex;

    public static final void allocate(int count) {
        pixels = new byte[count][];
        cols = new int[count];
        rows = new int[count];
        sheets = new int[count];
        depths = new int[count];
        flags = new byte[count];
        masks = new byte[count][];
        nextIndex = 0;
    }

    /**
     * Only the byte arrays are dropped; nextIndex is not rewound, so the slot is not handed out
     * again until allocate runs.
     */
    public static final void release(int idx) {
        pixels[idx] = null;
        masks[idx] = null;
    }

    /**
     * Header bytes 1 to 5 give cols, rows, tile sheet, depth and flags, and the cell data follows
     * from byte 6. The index is not checked against the count given to allocate.
     */
    public static final byte addTile(byte[] data) {
        cols[nextIndex] = data[1];
        rows[nextIndex] = data[2];
        sheets[nextIndex] = data[3];
        depths[nextIndex] = data[4];
        flags[nextIndex] = data[5];
        pixels[nextIndex] = new byte[data.length - 6];
        System.arraycopy(data, 6, pixels[nextIndex], 0, data.length - 6);
        // The raw sheet byte is replaced by the id SceneData.idAt returns, which every ImageUtil
        // call here then uses.
        sheets[nextIndex] = SceneData.idAt(sheets[nextIndex]);
        return nextIndex++;
    }

    public static final int getDepth(int idx) {
        return depths[idx];
    }

    public static final int getCols(int idx) {
        return cols[idx];
    }

    public static final int getRows(int idx) {
        return rows[idx];
    }

    /**
     * x and y are pixels divided by the sheet's tile size, and only the first byte of the cell is
     * read; with 16-pixel tiles, x 40 and y 20 give cell (2, 1).
     */
    public static final int getPixel(int idx, int x, int y) {
        int pw = ImageUtil.tileWidth(sheets[idx]);
        int ph = ImageUtil.tileHeight(sheets[idx]);
        int cx = x / pw;
        int cy = y / ph;
        int pos = cx + cy * cols[idx];
        return pixels[idx][pos * depths[idx]];
    }

    /**
     * Unlike getPixel, x and y here are cell coordinates, and channel picks a byte within the
     * cell.
     */
    public static final void setPixel(int idx, int x, int y, int channel, int value) {
        int depth = getDepth(idx);
        int c = getCols(idx);
        int pos = x + y * c;
        pixels[idx][pos * depth + channel] = (byte) value;
    }

    public static final void drawTiled(Graphics g, int idx, int ox, int oy, int viewX, int viewY, int mode) {
        int pw = ImageUtil.tileWidth(sheets[idx]);
        int ph = ImageUtil.tileHeight(sheets[idx]);
        int relX = SceneData.getCursorX() - ox;
        int relY = SceneData.getCursorY() - oy;
        int startX = relX / pw;
        int startY = relY / ph;
        // Java division truncates toward zero: with pw 16, relX 40 gives column 2 at offset -8,
        // and relX -20 gives column -1 at offset 4, which the clamp below turns into column 0 at
        // offset 20.
        int offX = -(relX % pw);
        int offY = -(relY % ph);
        if (startX < 0) {
            offX -= startX * pw;
            startX = 0;
        }
        if (startY < 0) {
            offY -= startY * ph;
            startY = 0;
        }
        offX += viewX;
        offY += viewY;
        int d = depths[idx];
        int f = sheets[idx];
        // One tile more than fits covers the partial edges, and one more is added if the row still
        // ends short of viewRight or viewBottom; the grid size then caps both counts.
        int tilesX = (SceneData.viewWidth - offX) / pw + 1;
        int tilesY = (SceneData.viewHeight - offY) / ph + 1;
        if (offX + tilesX * pw < SceneData.viewRight) {
            tilesX++;
        }
        if (offY + tilesY * ph < SceneData.viewBottom) {
            tilesY++;
        }
        if (startX + tilesX > cols[idx]) {
            tilesX = cols[idx] - startX;
        }
        if (startY + tilesY > rows[idx]) {
            tilesY = rows[idx] - startY;
        }
        int gridW = cols[idx];
        for (int i = 0; i < tilesY; i++) {
            int srcIdx = (startY * gridW + startX) * d;
            for (int j = 0; j < tilesX; j++) {
                byte k = pixels[idx][srcIdx];
                // A negative cell value leaves that cell empty.
                if (k >= 0) {
                    ImageUtil.drawTile(g, f, k, offX, offY);
                }
                offX += pw;
                srcIdx += d;
            }
            // Rewinds to the row's first column; srcIdx is recomputed from startY on each row.
            offX -= pw * tilesX;
            offY += ph;
            startY++;
        }
    }
}
