/*
 * One-shot gate for a waiting thread: the latch starts at one, so the first onSuccess or onFailure
 * releases await, and later calls change nothing.
 */
package app.tasks;

import java.util.concurrent.CountDownLatch;

final class BlockingListener implements SuccessFailureListener {
    private final CountDownLatch latch = new CountDownLatch(1);

    BlockingListener(SyntheticMarker syntheticMarker) {
    }

    public final void onSuccess(Object obj) {
        this.latch.countDown();
    }

    public final void onFailure(Exception exc) {
        this.latch.countDown();
    }

    public final void await() throws InterruptedException {
        this.latch.await();
    }
}
