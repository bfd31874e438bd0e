/*
 * Stand-in for the Nokia UI API's FullCanvas, which no registry serves: a Canvas shown full
 * screen, written on MicroEmulator's MIDP API with only the members that the game uses.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * addCommand does not throw here, unlike Nokia's FullCanvas.
 */
public abstract class FullCanvas extends Canvas {

    /** The codes that MicroEmulator gives its left and right soft keys. */
    public static final int KEY_SOFTKEY1 = -6;
    public static final int KEY_SOFTKEY2 = -7;

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
