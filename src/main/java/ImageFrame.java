/*
 * Pairs an image with a width and height that are stored exactly as passed in, not read from the
 * image.
 */
import javax.microedition.lcdui.Image;

public class ImageFrame {

	public int width;
	public int height;
	public Image image;

	public ImageFrame(Image paramImage, int paramInt1, int paramInt2) {
		this.image = paramImage;
		this.width = paramInt1;
		this.height = paramInt2;
	}
}
