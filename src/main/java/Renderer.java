/*
 * Static drawing helpers over a MIDP Graphics: frames built from nested one-pixel insets, anchored
 * or outlined text, tiled and corner images, and a dialog put together from the frame, text and
 * button helpers. Positions mix screen coordinates with the GameCanvas origin and panel size, and
 * many helpers leave the current color changed.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class Renderer {
   public Renderer() {
   }

   /**
    * The image is drawn once per pixel column, so a panel width of 100 gives 96 overlapping copies
    * from x + 2 to x + 97.
    */
   static void drawImageBar(Graphics g, Image image, int x, int y, int borderColor, int fillColor) {
      applyColor(g, borderColor);
      g.fillRect(x, y, GameCanvas.panelWidth, 40);
      applyColor(g, fillColor);
      g.fillRect(x + 1, y + 1, GameCanvas.panelWidth - 2, 38);

      for(int offset = 0; offset < GameCanvas.panelWidth - 4; ++offset) {
         drawImageAt(g, image, x + 2 + offset, y + 2);
      }

   }

   /**
    * Each fill is inset one more pixel, leaving three one-pixel rings; the center keeps a positive
    * size only when width and height are above 6.
    */
   static void drawButton(Graphics g, int x, int y, int width, int height) {
      g.setColor(85, 43, 43);
      g.fillRect(x, y, width, height);
      g.setColor(206, 95, 101);
      g.fillRect(x + 1, y + 1, width - 2, height - 2);
      g.setColor(0);
      g.fillRect(x + 2, y + 2, width - 4, height - 4);
      g.setColor(85, 43, 43);
      g.fillRect(x + 3, y + 3, width - 6, height - 6);
   }

   /**
    * Anchor 20 is TOP | LEFT, so (x, y) is the text's top-left corner.
    */
   static void drawString(Graphics g, String text, int x, int y, int color) {
      g.setColor(color);
      g.drawString(text, x, y, 20);
   }

   /**
    * Anchor 17 is TOP | HCENTER, so x is the text's horizontal center.
    */
   static void drawStringPlain(Graphics g, String text, int x, int y, int color) {
      g.setColor(color);
      g.drawString(text, x, y, 17);
   }

   /**
    * The last three shapes use unequal horizontal and vertical insets, so the inner panel's
    * corners are stepped instead of square.
    */
   static void drawFrameBox(Graphics g, int x, int y, int width, int height) {
      g.setColor(0);
      drawRectOutline(g, x, y, width, height);
      g.setColor(82, 0, 0);
      drawRectOutline(g, x + 1, y + 1, width - 2, height - 2);
      g.setColor(206, 93, 99);
      fillRect(g, x + 2, y + 2, width - 4, height - 4);
      g.setColor(82, 0, 0);
      drawRectOutline(g, x + 3, y + 5, width - 6, height - 10);
      drawRectOutline(g, x + 4, y + 4, width - 8, height - 8);
      fillRect(g, x + 5, y + 3, width - 10, height - 6);
   }

   /**
    * Screens wider than 200 pixels are cleared to the color and the image goes at the panel
    * origin; narrower ones draw at 0,0 without clearing.
    */
   static void drawBackground(Graphics g, Image image, int color) {
      int offsetX;
      int offsetY;
      if (Midlet.screenWidth > 200) {
         offsetX = GameCanvas.originX;
         offsetY = GameCanvas.originY;
         applyColor(g, color);
         g.fillRect(0, 0, Midlet.screenWidth, Midlet.screenHeight);
      } else {
         offsetX = 0;
         offsetY = 0;
      }

      if (image.getWidth() > 240) {
         g.drawImage(image, 0, 0, 20);
      } else {
         g.drawImage(image, offsetX, offsetY, 20);
      }

   }

   public static void applyColor(Graphics g, int color) {
      g.setColor(color);
   }

   /**
    * Graphics.drawRect spans one pixel more than its size, so subtracting one makes the outline
    * exactly width by height.
    */
   static void drawRectOutline(Graphics g, int x, int y, int width, int height) {
      g.drawRect(x, y, width - 1, height - 1);
   }

   static void drawLine(Graphics g, int x1, int y1, int x2, int y2) {
      g.drawLine(x1, y1, x2, y2);
   }

   /**
    * Coordinates are panel-relative; the four outline copies must be drawn first, or they would
    * cover the main text.
    */
   static void drawOutlinedText(Graphics g, String text, int x, int y, int color, int outlineColor, int anchor) {
      int screenX = x + GameCanvas.originX;
      int screenY = y + GameCanvas.originY;
      g.setColor(outlineColor);
      g.drawString(text, screenX - 1, screenY, anchor);
      g.drawString(text, screenX, screenY - 1, anchor);
      g.drawString(text, screenX + 1, screenY, anchor);
      g.drawString(text, screenX, screenY + 1, anchor);
      g.setColor(color);
      g.drawString(text, screenX, screenY, anchor);
   }

   static void fillScreen(Graphics g, int color) {
      g.setColor(color);
      g.fillRect(0, 0, Midlet.screenWidth, Midlet.screenHeight);
   }

   static void fillRect(Graphics g, int x, int y, int width, int height) {
      g.fillRect(x, y, width, height);
   }

   static void drawImageAt(Graphics g, Image image, int x, int y) {
      if (image != null) {
         g.drawImage(image, x, y, 20);
      }

   }

   /**
    * The fourth color fills the interior. Corners go by index: even left, odd right, 0 and 1 top,
    * others bottom, with right and bottom ones 9 pixels in.
    */
   static void drawImageFrame(Graphics g, Image[] corners, int x, int y, int width, int height) {
      int[][] colors = new int[][]{{0, 0, 0}, {255, 219, 82}, {222, 146, 0}, {74, 0, 0}};

      int index;
      for(index = 0; index < colors.length; ++index) {
         g.setColor(colors[index][0], colors[index][1], colors[index][2]);
         fillRect(g, x + index, y + index, width - 2 * index, height - 2 * index);
      }

      for(index = 0; index < corners.length; ++index) {
         drawImageAt(g, corners[index], index % 2 == 0 ? x : x + width - 9, index < 2 ? y : y + height - 9);
      }

   }

   /**
    * With lineCount 2 and panel height 200 the frame starts at y + 60 and is 60 tall; the button
    * sits centered on the screen 15 pixels above its bottom.
    */
   static void drawDialog(Graphics g, Image[] corners, Image button, String[] lines, int x, int y, int color, int lineCount) {
      int top = y + GameCanvas.panelHeight / 2 - 20 * lineCount;
      g.setColor(color);
      drawImageFrame(g, corners, x, top, GameCanvas.panelWidth, 20 * lineCount + 20);

      for(int line = 0; line < lines.length; ++line) {
         drawString(g, lines[line], x + 8, top + 8 + line * FontMetrics.fontHeight, 16776960);
      }

      drawImageAt(g, button, (Midlet.screenWidth - button.getWidth()) / 2, top + (20 * lineCount + 20) - 15);
   }
}
