package app.pool;

/**
 * Recycled state of a pooled object: Pools marks it recycled on release and not recycled on acquire.
 */
public class StateVerifier {
    private volatile boolean recycled;

    public void setRecycled(boolean recycled) {
        this.recycled = recycled;
    }
}
