package app.zalranix;

import java.util.concurrent.CountDownLatch;

import sandbox.art.sandbox.game.GameView;

/**
 * The game view's render loop: waits until a redraw is requested, queues a snapshot of the scene
 * and asks the view to draw it. Counting down latch wakes the loop early.
 */
public final class GameLoopThread extends Thread {
    public final GameView view;
    public volatile boolean running = true;
    public volatile CountDownLatch latch;

    public GameLoopThread(GameView view) {
        super("GameLoop");
        this.view = view;
    }

    @Override
    public void run() {
        ZalraNixView controller = view.controller;
        while (running) {
            CountDownLatch next = new CountDownLatch(1);
            latch = next;
            controller.renderLatch = next;
            if (running && (!controller.frameReady || controller.controller == null)) {
                try {
                    next.await();
                } catch (InterruptedException e) {
                    return;
                }
            }
            if (!running) {
                return;
            }
            synchronized (controller.stateLock) {
                controller.queueFrameSnapshot();
            }
            view.postInvalidate();
        }
    }

    public void finish() {
        running = false;
        CountDownLatch current = latch;
        if (current != null) {
            current.countDown();
        }
    }
}
