/*
 * Stand-in for the Nokia UI API's DirectUtils, which no registry serves, written on
 * MicroEmulator's MIDP API with only the members that the game uses.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DirectUtils {

    /** A mutable image of the given size filled with the colour of argb. */
    public static Image createImage(int width, int height, int argb) {
        Image image = Image.createImage(width, height);
        Graphics g = image.getGraphics();
        // Alpha is dropped here, unlike Nokia's DirectUtils.
        g.setColor(argb & 0xffffff);
        g.fillRect(0, 0, width, height);
        return image;
    }

    /** A DirectGraphics that draws through g. */
    public static DirectGraphics getDirectGraphics(Graphics g) {
        return new DirectGraphics(g);
    }
}
