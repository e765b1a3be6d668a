import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class LogoCanvas extends GameCanvas
{
    public Image logoImage;
    public static long logoStartTime;

    public LogoCanvas(Midlet midlet) {
        super(midlet);
    }

    public void onEnter(int prevId) {
        logoStartTime = System.currentTimeMillis();
        logoImage = super.midlet.loadImage("logo");
    }

    public void onLeave() {}

    public void paintContent(Graphics g) {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, Midlet.screenWidth, Midlet.screenHeight);
        g.drawImage(logoImage, Midlet.screenWidth / 2, Midlet.screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
    }

    public void refreshContent() { paintContent(null); }

    /**
     * The logo stays until frameCount passes 10. That is about 11 frames, or 1.1 s at the default
     * 100 ms delay. After that it frees the image and moves to the title menu.
     */
    public void onIdle() {

        if (frameCount <= 10) {
           resetDirty();
            return;
        }
        logoImage = null;
        Midlet.switchTo(Midlet.menuScreen, 1);
        startTime = System.currentTimeMillis();
        Midlet.logoScreen = null;
        System.gc();
    }
}
