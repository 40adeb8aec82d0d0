import javax.microedition.lcdui.Graphics;

/**
 * The chapter being played, 0..7 in the order of the chapter list, and its story line.
 */
public final class Highlighter
{

	// Each chapter's first and last story text.
	public static short[][] ranges = {{44, 45}, {46, 47}, {48, 49}, {50, 51}, {52, 53}, {54, 55}, {56, 57}, {58, 59}};
	public static Highlighter current;
	// The chapter picked in the chapter list.
	public static int index;
	public int currentId;
	public int line;

	public Highlighter(int currentId, int line)
	{
		this.currentId = currentId;
		this.line = line;
	}

	/**
	 * A visible type 3 entry gets a frame round each of its rectangles, moved by x, y and the view
	 * as TileSet.drawTiled moves tiles.
	 */
	public static final void highlight(Graphics g, int id, int x, int y, boolean visible)
	{
		if (visible && SceneData.getType(id) == 3) {
			int sprite = SceneData.getResourceId(id);
			int[] box = new int[4];
			g.setColor(16777215);
			for (int f = 0; f < SpriteTable.frameCount(sprite); f++) {
				SpriteTable.getFrame(sprite, f, box);
				g.drawRect(box[0] + x - SceneData.getCursorX() + SceneData.viewLeft, box[1] + y - SceneData.getCursorY() + SceneData.viewTop, box[2] - box[0] - 1, box[3] - box[1] - 1);
			}
		}
	}
}
