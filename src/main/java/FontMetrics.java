/*
 * Holds text measurements computed once at class load from the default font and a sample glyph in
 * GameCanvas.smallFont. Each spacing value adds a one-pixel gap to the width or height it is based
 * on.
 */
import javax.microedition.lcdui.Font;

public class FontMetrics {

	public static final int CACHE_SIZE = 64;
	/**
	 * Reads GameCanvas.smallFont during class setup, so that font must already be set.
	 */
	public static final int chineseCharWidth = GameCanvas.smallFont.stringWidth("好");

	public static final int charWidth = Font.getDefaultFont().charWidth('c');
	public static final int fontHeight = Font.getDefaultFont().getHeight();

	public static final int CHAR_COUNT = 95;

	public static final int lineHeight = fontHeight + 1;
	public static final int chineseCharSpacing = chineseCharWidth + 1;
	public static final int charSpacing = charWidth + 1;
	/**
	 * Font height rounded up to whole 8-pixel bytes; a 13-pixel font gives (13 + 7) / 8 = 2.
	 */
	public static final int rowBytes = (fontHeight + 7) / 8;
	public static final int chineseTextWidth = chineseCharWidth * rowBytes;
	public static final int charsTextWidth = charWidth * rowBytes;

	public static final int WHITE = 16777215;
}
