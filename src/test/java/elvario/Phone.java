package elvario;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet once per test run in MicroEmulator's headless host, the way the phone runs it,
 * and drives its canvas: keys through keyPressed/keyReleased, frames through render().
 */
class Phone {

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    static GameCanvas canvas;

    static synchronized GameCanvas canvas() throws InterruptedException {
        if (canvas == null) {
            Thread host = new Thread(() -> Headless.main(new String[] {
                    "--rms", "memory", "--appclassloader", "system", "elvario.GameAppBase" }));
            host.setDaemon(true);
            host.start();
            for (int i = 0; i < 400 && !(current() instanceof GameCanvas); i++) {
                Thread.sleep(25);
            }
            canvas = (GameCanvas) current();
        }
        return canvas;
    }

    /** What the MIDlet shows, read without making it a Display of the test's own. */
    static Object current() {
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        DisplayAccess display = midlet == null ? null
                : MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        return display == null ? null : display.getCurrent();
    }

    /** A new game as startGame makes it, started from the menu; the canvas's timer is stopped. */
    static Game newGame(long seed) throws InterruptedException {
        GameCanvas c = canvas();
        c.hideNotify();
        c.random.setSeed(seed);
        c.state = 0;
        c.keyHeld = 0;
        c.menuSelection = 0;
        c.game = new Game();
        c.game.init(c);
        press(SOFT_LEFT);
        frames(61);
        return c.game;
    }

    static void frames(int count) {
        for (int i = 0; i < count; i++) {
            canvas.needsRepaint = false;
            canvas.render();
        }
    }

    static void press(int key) {
        canvas.keyPressed(key);
        canvas.keyReleased(key);
    }

    /** Presses each key of a path such as "LLUUR", then runs the step's four frames and one more. */
    static void walk(String path) {
        for (char c : path.toCharArray()) {
            press(-1 - "UDLR".indexOf(c));
            frames(5);
        }
    }

    static Walker walker(int i) {
        return canvas.game.actors.actors[i];
    }

    static int rgb(int x, int y) {
        int[] pixel = new int[1];
        canvas.backBuffer.getRGB(pixel, 0, 1, x, y, 1, 1);
        return pixel[0] & 0xffffff;
    }
}
