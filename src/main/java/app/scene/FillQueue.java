/*
 * Fill queue state shared across threads: a fixed capacity, a copy-on-write item list, a volatile
 * closed flag and maximum count, and a pending counter.
 */
package app.scene;

import java.util.concurrent.CopyOnWriteArrayList;

public final class FillQueue {
    public final int capacity;
    public final CopyOnWriteArrayList items; // 线程安全列表
    public volatile boolean closed;
    public volatile int maxCount;
    public int pending;

    public FillQueue(int capacity) {
        this.capacity = capacity;
        this.items = new CopyOnWriteArrayList<>();
    }
}
