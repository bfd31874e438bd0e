/*
 * Shows a full-screen message for a set time, then returns to the game menu. Callers add an image
 * and texts, then call prepare, which starts a thread on run. run paints, waits out the duration,
 * clears the image and calls game.showMenu. loopThread is the signal between threads: run
 * continues only while it names the running thread.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MessageCanvas extends FullCanvas implements Runnable {

    private Display display =null;
    private CrazyWestern game =null;

    private Image backgroundImage=null;
    private int imageX, imageY, imageAnchor;
    /**
     * Parallel vectors: addText appends to all four in step, so index i in each describes one
     * string, and paint relies on that.
     */
    private Vector texts = new Vector(), textXs = new Vector(), textYs = new Vector(), textAnchors = new Vector();
    private int duration=2500;
    private long timing;
    private boolean paused=false;
    private int fontSize=Font.SIZE_LARGE;
    public boolean finished=false;
    public boolean isSplash=false;

	/**
	 * Volatile so the null written by stop is seen by the loop in run on its own thread.
	 */
	private volatile Thread loopThread = null;


    public void paint(Graphics g) {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, getWidth(), getHeight());

        g.setColor(0x000000);
        g.drawImage(backgroundImage, imageX, imageY, imageAnchor);

        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, fontSize));
        for (int i=0; i<texts.size(); i++)
            g.drawString((String)texts.elementAt(i), ((Integer)textXs.elementAt(i)).intValue(), ((Integer)textYs.elementAt(i)).intValue(), ((Integer)textAnchors.elementAt(i)).intValue());
    }

    public MessageCanvas(CrazyWestern game, Display display, int fontSize) {
        this.display=display;
        this.game=game;
        this.fontSize=fontSize;
    }

    public void prepare() {
      loopThread = new Thread(this);
      loopThread.start();
    }

    public void stop() {
      loopThread = null;
    }

    public void setDuration(int delay) {
      duration = delay;
    }

    public void addImage(int x, int y, Image image, int anchor) {
        imageX=x; imageY=y; backgroundImage=image; imageAnchor=anchor;
    }

    public void addText(int x, int y, String text, int anchor) {
        textXs.addElement(new Integer(x));
        textYs.addElement(new Integer(y));
        texts.addElement(text);
        textAnchors.addElement(new Integer(anchor));
    }

    public void run() {
        // The delay is read once, so setDuration has no effect on a loop that is already
        // running.
        int delay = duration;
        Thread thisThread = Thread.currentThread();
        try {
            while (thisThread == loopThread) {
                long startTime = System.currentTimeMillis();
            	repaint();
            	serviceRepaints();
                // The full delay is waited only when painting took less, not just the rest: with
                // 2500 ms and a 100 ms paint the message stays about 2600 ms.
                if (System.currentTimeMillis()-startTime < delay)
                    synchronized (this) {
                        wait(delay);
                    }

                // Show the message once, then return to the menu
                backgroundImage=null;
                // Clearing loopThread ends the while loop after this pass, so each prepare shows
                // the message once.
                stop();
                game.showMenu();
            }
        }
        catch (InterruptedException e) { }
    }

    public void setTiming(long timing, boolean paused) {
        this.timing=timing;
        this.paused=paused;
    }
}
