/**
 * Lock, built on the object's monitor, that lets one thread at a time own a drawing region.
 * acquire waits while any thread owns it, then records the calling thread and stores the rectangle
 * in static fields read through the getters. release clears the owner and wakes all waiters. The
 * stored rectangle stays readable after release until the next acquire.
 */
public class RegionLock {
    private static int regionX;
    private static int regionY;
    private static int regionW;
    private static int regionH;
    private Thread owner = null;

    public synchronized void acquire(int x, int y, int w, int h) {
        boolean interrupted = false;
        while (owner != null) {
            try {
                this.wait();
            } catch (InterruptedException e) {
                // An interrupted waiter keeps waiting for the owner to release, and its interrupt
                // is restored once it holds the lock.
                interrupted = true;
            }
        }
        if (interrupted) Thread.currentThread().interrupt();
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
