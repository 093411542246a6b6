/**
 * Drives the frame loop: on its own thread it runs one Display2 frame about every 60 ms.
 */
public final class GameController implements Runnable {

    static final int FRAME_MILLIS = 60;

    public GameController() {
        new Thread(this).start();
    }

    public void run() {
        while (true) {
            long start = System.currentTimeMillis();
            try {
                // AppState handles lobby packets under the same lock, so a reply never lands in the
                // middle of the frame that sent its request (and showed its wait notice).
                synchronized (AppState.FRAME_LOCK) {
                    GameMidlet.canvas.nextFrame();
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            long left = FRAME_MILLIS - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(left > 5 ? left : 5);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
