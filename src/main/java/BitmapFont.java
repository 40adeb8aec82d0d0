/*
 * Draws text from a bitmap font whose state is all static and shared, so load must run before
 * drawString, stringWidth or indexOfChar. load parses a metrics stream into the spacing values, a
 * character list and, per character, a width and a source x/y in the font image, then builds that
 * image as a Sprite. drawString and stringWidth look each character up with indexOfChar and
 * advance by the same amounts, so a measured width matches the drawn one. Characters not in the
 * list only advance the pen by half the space width.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class BitmapFont
{

	public static int spaceWidth;
	public static int lineHeight;
	public static int color;
	public static int letterSpacing;
	public static Sprite fontImage;
	public static char[] charMap;
	public static byte[] charWidths;
	public static short[] charCoords;

	public static final void load(byte[] metrics, byte[] imageData)
	{
		// Everything is cleared first, so a parse failure, which the catch below swallows, leaves
		// the remaining fields null instead of holding the previous font's data.
		fontImage = null;
		charMap = null;
		charWidths = null;
		charCoords = null;

		ByteArrayInputStream stream = new ByteArrayInputStream(metrics);
		DataInputStream dataStream = new DataInputStream(stream);

		try {
			letterSpacing = dataStream.readByte();
			spaceWidth = dataStream.readByte();
			lineHeight = dataStream.readByte();
			color = -1;

			byte count = dataStream.readByte();
			String chars = dataStream.readUTF();
			// indexOfChar searches this array, so the glyph at position i has its width at
			// charWidths[i] and its source corner at charCoords[2i] and charCoords[2i+1].
			charMap = chars.toCharArray();

			charWidths = new byte[count];
			// Two shorts per glyph: the source x, then the source y, inside the font image.
			charCoords = new short[count * 2];

			for (int i = 0; i < count; i++) {
				charWidths[i] = dataStream.readByte();
			}

			for (int i = 0; i < count * 2; i++) {
				charCoords[i] = dataStream.readShort();
			}

			fontImage = new Sprite(imageData, new StringBuffer().append("font").append(imageData.length).toString());
		} catch (Exception e) {
		}
	}

	public static final void drawString(Graphics graphics, String text, int x, int y, int anchor)
	{
		int length = text.length();
		char[] chars = text.toCharArray();

		// HCENTER centres, RIGHT right-aligns 2 px further left, BASELINE and BOTTOM lift the text
		// by one line height (BOTTOM by 2 px more), and VCENTER centres vertically.
		if ((anchor & Graphics.HCENTER) > 0) {
			x -= stringWidth(text) >> 1;
		} else if ((anchor & Graphics.RIGHT) > 0) {
			x -= stringWidth(text) + 2;
		}

		if ((anchor & Graphics.BASELINE) > 0) {
			y -= BitmapFont.lineHeight;
		} else if ((anchor & Graphics.BOTTOM) > 0) {
			y -= BitmapFont.lineHeight + 2;
		} else if ((anchor & Graphics.VCENTER) > 0) {
			y -= BitmapFont.lineHeight >> 1;
		}

		// The caller's clip is saved because each glyph narrows the clip to its own cell, and it
		// is restored after every glyph.
		int clipX = graphics.getClipX();
		int clipY = graphics.getClipY();
		int clipWidth = graphics.getClipWidth();
		int clipHeight = graphics.getClipHeight();

		if (color != -1) {
			graphics.setColor(color);
		}

		for (int i = 0; i < length; i++) {
			int index = indexOfChar(chars[i]);

			if (index == -1) {
				// An unlisted character draws nothing and advances half the space width, for
				// example 3 px when spaceWidth is 6, the same amount stringWidth counts.
				x += BitmapFont.spaceWidth >> 1;
			} else {
				byte w = charWidths[index];
				// clipRect intersects with the current clip, so a glyph cell that reaches past the
				// caller's clip is still cut off.
				graphics.clipRect(x, y, w, BitmapFont.lineHeight);

				if (color != -1) {
					// The background fill is inset by 1 px on each side, so a 6 px glyph gets a 4
					// px wide fill.
					graphics.fillRect(x + 1, y + 1, w - 2, BitmapFont.lineHeight - 2);
				}

				graphics.drawRegion(fontImage.image, charCoords[index * 2], charCoords[index * 2 + 1], w, BitmapFont.lineHeight, 0, x, y, Graphics.TOP | Graphics.LEFT);
				// The advance is the glyph width plus letterSpacing, the same sum that stringWidth
				// adds up.
				x += w + letterSpacing;
				graphics.setClip(clipX, clipY, clipWidth, clipHeight);
			}
		}
	}

	/**
	 * Linear scan of charMap in which the first match wins; -1 means the character is not in the
	 * font.
	 */
	public static final int indexOfChar(char ch)
	{
		for (int i = 0; i < charMap.length; i++) {
			if (ch == charMap[i]) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Returns 0 for null. For "ab" with widths 5 and 4 and letterSpacing 1 the result is 6 + 5 =
	 * 11, so the spacing after the last glyph is counted.
	 */
	public static final int stringWidth(String text)
	{
		if (text == null) {
			return 0;
		}

		char[] chars = text.toCharArray();
		int total = 0;

		for (int k = 0; k < chars.length; k++) {
			int index = indexOfChar(chars[k]);

			if (index != -1) {
				total += charWidths[index] + letterSpacing;
			} else {
				total += BitmapFont.spaceWidth >> 1;
			}
		}

		return total;
	}
}
