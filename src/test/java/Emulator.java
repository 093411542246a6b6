import java.util.Vector;

/**
 * Starts GameMidlet once per test JVM in MicroEmulator's headless host (240x320 device, record
 * stores in memory) and waits for conditions that the running frame loop brings about.
 */
final class Emulator {

    interface Condition {
        boolean holds();
    }

    static synchronized void start() throws Exception {
        if (GameMidlet.instance != null) {
            return;
        }
        System.setProperty("java.awt.headless", "true");
        org.microemu.app.Headless.main(new String[] { "--device", "org/microemu/device/large/device.xml", "--rms", "memory",
                "--appclassloader", "system", "GameMidlet" });
        waitFor(new Condition() {
            public boolean holds() {
                return Display2.currentScreen != null && GameMidlet.canvas.isShown();
            }
        });
    }

    static boolean waitFor(Condition condition) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            if (condition.holds()) {
                return true;
            }
            Thread.sleep(50);
        }
        return condition.holds();
    }

    /**
     * Presses and releases a key on the game canvas, as the phone's keypad does.
     */
    static void press(int keyCode) throws InterruptedException {
        final int pressedAt = Display2.frameCounter;
        GameMidlet.canvas.keyPressed(keyCode);
        // Held until two frames have run, so a busy machine cannot drop the press.
        waitFor(new Condition() {
            public boolean holds() {
                return Display2.frameCounter - pressedAt >= 2;
            }
        });
        GameMidlet.canvas.keyReleased(keyCode);
    }

    static Vector items(MenuItem[] list) {
        Vector v = new Vector();
        for (int i = 0; i < list.length; i++) {
            v.addElement(list[i]);
        }
        return v;
    }
}
