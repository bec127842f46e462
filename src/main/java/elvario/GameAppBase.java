/*
 * MIDlet entry point that shows one lazily created GameCanvas on first start and restores the
 * previous screen on resume; exitApp runs destroyApp before notifying the platform.
 */
package elvario;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class GameAppBase extends MIDlet {

    private GameCanvas canvas = null;

    protected void pauseApp() {
    }//pauseApp


    protected void startApp() throws MIDletStateChangeException {
        Displayable current = Display.getDisplay(this).getCurrent();
        // No current displayable means a first start; otherwise the app is resuming and keeps its
        // previous screen.
        if (current == null) {

            showCanvas();

        } else {

            Display.getDisplay(this).setCurrent(current);

        }
    }//startApp


    public void showCanvas() {

        if (canvas == null) {

            canvas = new GameCanvas(this);
        }

        Display.getDisplay(this).setCurrent(canvas);
    }//showCanvas


    public void destroyApp(boolean unconditional) {
    }//destroyApp


    public void exitApp() {

        destroyApp(false);


        this.notifyDestroyed();
    }//exitApp

}//GameAppBase
