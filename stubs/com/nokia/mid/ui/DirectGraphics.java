/*
 * Stand-in for the Nokia UI API's DirectGraphics, which no registry serves, written on
 * MicroEmulator's MIDP API with only the members that the game uses. Pixels are 16-bit 4444 ARGB.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DirectGraphics {

    public static final int TYPE_USHORT_4444_ARGB = 4444;

    private Graphics graphics;

    DirectGraphics(Graphics graphics) {
        this.graphics = graphics;
    }

    /** Draws image; no manipulation is applied. */
    public void drawImage(Image image, int x, int y, int anchor, int manipulation) {
        // The manipulation is ignored here. Nokia's DirectGraphics flips or rotates the image by
        // it.
        graphics.drawImage(image, x, y, anchor);
    }

    /**
     * Fills pixels with the 4444 ARGB pixels of the image that the Graphics draws on. MicroEmulator's
     * Graphics holds that image behind a public getImage(), reached by reflection because the
     * MIDlet's class loader cannot cast to MicroEmulator's own types.
     */
    public void getPixels(short[] pixels, int offset, int scanlength, int x, int y, int width, int height, int format) {
        Image target;
        try {
            target = (Image) graphics.getClass().getMethod("getImage", new Class[0]).invoke(graphics, new Object[0]);
        }
        catch (Exception ex) {
            throw new RuntimeException("getPixels: no image behind this Graphics: " + ex);
        }
        int[] argb = new int[width * height];
        target.getRGB(argb, 0, width, x, y, width, height);
        for (int row = 0; row < height; row++)
            for (int col = 0; col < width; col++) {
                int p = argb[row * width + col];
                pixels[offset + row * scanlength + col] = (short) (((p >>> 28) << 12) | (((p >> 20) & 0xf) << 8)
                        | (((p >> 12) & 0xf) << 4) | ((p >> 4) & 0xf));
            }
    }

    /**
     * Draws 4444 ARGB pixels at x, y. With transparency, a pixel of alpha 0 leaves what is under it;
     * without, every pixel is opaque.
     */
    public void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength, int x, int y,
            int width, int height, int manipulation, int format) {
        if (width <= 0 || height <= 0)
            return;
        int[] argb = new int[width * height];
        for (int row = 0; row < height; row++)
            for (int col = 0; col < width; col++) {
                int p = pixels[offset + row * scanlength + col];
                int a = transparency ? (p >> 12) & 0xf : 0xf;
                argb[row * width + col] = (a * 0x11 << 24) | (((p >> 8) & 0xf) * 0x11 << 16)
                        | (((p >> 4) & 0xf) * 0x11 << 8) | (p & 0xf) * 0x11;
            }
        // The manipulation and format are ignored here. Nokia's DirectGraphics applies the
        // manipulation.
        graphics.drawImage(Image.createRGBImage(argb, width, height, true), x, y, Graphics.TOP | Graphics.LEFT);
    }
}
