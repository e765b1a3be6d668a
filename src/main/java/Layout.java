/**
 * Shared integer layout constants; ScrollMenu takes BOX_WIDTH as its box width, so changing it
 * resizes that box.
 */
public abstract interface Layout {

    public static final int PADDING = 200;
    public static final int BOX_WIDTH = 200;
    public static final int PANEL_WIDTH = 240;
    public static final int MENU_WIDTH = 320;
    public static final int ITEM_SPACING = 4;
    public static final int TITLE_HEIGHT = 200;
    public static final int BORDER = 52;
    public static final int SCREEN_HEIGHT = 1;
    public static final int SCREEN_WIDTH = 1;
}
