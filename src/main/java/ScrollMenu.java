/*
 * Lays out and draws a centred, scrolling text list. setup copies the item texts, fits as many
 * rows as the panel height allows, centres the box and sets the cursor. moveUp and moveDown wrap
 * the cursor. paintFrame draws a layered border with side and corner images, and paintItems
 * scrolls the window so the cursor row stays visible, drawing it in green. All layout state is
 * static, so every instance shares one list.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class ScrollMenu {

    Midlet midlet;
    static final int[][] BAR_COLORS = {{0, 0, 0}, {255, 219, 82},
            {222, 146, 0}, {74, 0, 0}};
    static final int TOP_MARGIN = 10;
    /**
     * Passed as offsetY to skip clamping the panel to the screen bottom.
     */
    static final int NO_LIMIT = -999;
    static String[] items;
    public static int boxX;
    public static int boxY;
    public static int boxWidth;
    public static int boxHeight;
    public static int contentHeight;
    static int cursor;
    static int visibleRows;
    static int firstIndex;
    static int itemCount;
    static Image[] sideImages;
    static Image cornerImage;

    public ScrollMenu() {}

    public ScrollMenu(String[] itemTexts, int count, Image[] sideImgs, Image cornerImg) {
        firstIndex = 0;
        sideImages = sideImgs;
        cornerImage = cornerImg;
        setup(null, itemTexts, count, firstIndex, NO_LIMIT, Midlet.screenHeight);
    }

    public void setup(String title
            , String[] itemTexts, int count, int firstRow, int offsetY,
                      int panelHeight) {
        items = new String[count];
        for (int i = 0; i < count; i++) items[i] = itemTexts[i];
        itemCount = count;
        // For example, screen height 320 with offsetY 100 and panelHeight 300 clamps the panel to
        // 220 px.
        if ((offsetY != NO_LIMIT)
                && (panelHeight + offsetY > Midlet.screenHeight)) {
            panelHeight = Midlet.screenHeight - offsetY;
        }
        // With fontHeight 16 and a 220 px panel, (220 - 10) / 16 gives 13 rows, then capped at the
        // item count.
        visibleRows = (panelHeight - TOP_MARGIN) / FontMetrics.fontHeight;
        if (visibleRows > itemCount) visibleRows = itemCount;
        contentHeight = FontMetrics.fontHeight * visibleRows + TOP_MARGIN;
        boxWidth = Layout.BOX_WIDTH;
        boxHeight = contentHeight;
        boxX = (Midlet.screenWidth - boxWidth) / 2;
        boxY = (Midlet.screenHeight - boxHeight) / 2;
        cursor = firstRow;
    } // setup

    public void release() {
        items = null;
        sideImages = null;
        System.gc();
    }

    int getCursor() {
        return cursor;
    }

    void moveUp() {
        // With 5 items, moving up from 0 gives 4.
        if (--cursor < 0) cursor += itemCount;
    }

    void moveDown() {
        if (++cursor >= itemCount) cursor -= itemCount;
    }

    public void paintFrame(Graphics g) {
        // Four rectangles, each inset 1 px more than the last, shading from black outside to dark
        // red inside.
        for (int i = 0; i < BAR_COLORS.length; i++) {
            g.setColor(BAR_COLORS[i][0], BAR_COLORS[i][1], BAR_COLORS[i][2]);
            Renderer.fillRect(g, boxX + i, boxY + i,
                    boxWidth - 2 * i, boxHeight + 3 - 2 * (i + 2));
        }
        // Even-indexed side images go on the left edge and odd ones on the right; indices 0 and 1
        // sit at the top and later ones at the bottom.
        for (int i = 0; i < sideImages.length; i++) {
            Renderer.drawImageAt(g, sideImages[i], (i % 2 == 0)
                            ? boxX : boxX + boxWidth - 9,
                    (i < 2) ? boxY : boxY + boxHeight - 10);
        }
        Renderer.drawImageAt(g, cornerImage,
                boxX + boxWidth - (cornerImage.getWidth() + 5),
                boxY + boxHeight - 15);
    }

    public void paintItems(Graphics g) {
        int rowX = boxX + 8;
        int rowY = boxY + 8;
        // Only visibleRows rows fit in the box, from firstIndex on, which follows the cursor.
        if (cursor < firstIndex) firstIndex = cursor;
        if (cursor >= firstIndex + visibleRows) firstIndex = cursor - visibleRows + 1;
        for (int i = firstIndex; i < firstIndex + visibleRows; i++) {
            if (cursor == i) {
                Renderer.drawString(g, items[cursor], rowX + 10, rowY + FontMetrics.fontHeight * (cursor - firstIndex), 0x0000FF00);
            } else {
                Renderer.drawString(g, items[i], rowX + 10, rowY + FontMetrics.fontHeight * (i - firstIndex), FontMetrics.WHITE);
            }
        }
    }
}
