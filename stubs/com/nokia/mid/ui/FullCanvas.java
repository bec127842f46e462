/*
 * Stand-in for the Nokia UI API's FullCanvas, which no registry serves. It is a plain MIDP
 * Canvas put in full-screen mode, so that getWidth()/getHeight() give the whole screen and the
 * soft keys reach keyPressed as -6 and -7. Only what the game uses is here.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
