/**
 * Lets one thread at a time hold a drawing region. The coordinates are static, so every instance
 * shares one region.
 */
public class RegionLock {
    private static int regionX;
    private static int regionY;
    private static int regionW;
    private static int regionH;
    private Thread owner = null;

    public synchronized void acquire(int x, int y, int w, int h) {
        while (owner != null) {
            try {
                this.wait();
            } catch (InterruptedException e) {
                // An interrupted waiter clears the owner and then takes the lock.
                owner = null;
            }
        }
        owner = Thread.currentThread();
        regionX = x;
        regionY = y;
        regionW = w;
        regionH = h;
    }

    public synchronized void release() {
        owner = null;
        notifyAll();
    }

    static int getRegionX() {
        return regionX;
    }

    static int getRegionY() {
        return regionY;
    }

    static int getRegionW() {
        return regionW;
    }

    static int getRegionH() {
        return regionH;
    }
}
