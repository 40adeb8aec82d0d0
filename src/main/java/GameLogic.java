/**
 * Play: the direction bits move the camera a step, and fire goes to the next story line.
 */
public final class GameLogic
{

	private static final int STEP = 8;
	private int key;

	public final void handleKey(int key)
	{
		this.key = key;
	}

	public final void update()
	{
		int x = SceneData.getCursorX();
		int y = SceneData.getCursorY();
		if ((key & 1) != 0) {
			y -= STEP;
		}
		if ((key & 2) != 0) {
			y += STEP;
		}
		if ((key & 4) != 0) {
			x -= STEP;
		}
		if ((key & 8) != 0) {
			x += STEP;
		}
		SceneData.setCursor(x, y);
		if ((key & 16) != 0) {
			Highlighter.current.line++;
		}
		key = 0;
	}

	/**
	 * True once the line has passed the chapter's last.
	 */
	public final boolean isFinished()
	{
		return Highlighter.current != null && Highlighter.current.line > Highlighter.ranges[Highlighter.current.currentId][1];
	}
}
