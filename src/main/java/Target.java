/*
 * A pop-up figure in the shooting scene, placed at an anchor chosen by scene type and part. Each
 * draw call erases the strip behind it with the backdrop, raises it by a fractional step until it
 * has risen far enough, then draws one of two frames picked by timer. The static mask is updated
 * to the frame just drawn. start and retire move GameScreen's targetEnd and targetStart counters.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Target {
  int baseX, baseY, x, y, type, part, width=22, height=29, timer, countdown,
      shift, remainder, travelled, offset, blinkCount=30;
  public boolean visible, blinking, hit, counting, scored;

  private static final int MAX_FRAMES=17;
  int hitDelay=0;

  int frameStep=0;

  boolean innocent=false;

  /**
   * mask is static and shared, so it holds the mask of whichever target drew last.
   */
  public static byte[] mask = new byte[80];

  Rectangle bounds = new Rectangle(0,0,0,0);
  Rectangle lastBounds = new Rectangle(0,0,0,0);
  Image[] images;
  byte[][] frames = new byte[2][80];

  boolean blinkOn=true;

  /**
   * Indexed [type][part] as {x, y}; parts 6 and 7 give the ends of a horizontal range rather than
   * one point.
   */
  int[][][] anchorPoints={
{{19,19},{19,45},{19,109},{64,114},{90,110},{45,62},{66,62},{70,62},{0,0}},
{{64,84},{29,62},{63,62},{98,62},{33,95},{96,95},{19,24},{109,24},{0,0}},
{{36,86},{33,63},{97,63},{65,19},{24,35},{107,35},{72,98},{78,98},{0,0}},
{{23,90},{55,105},{89,105},{20,68},{96,68},{13,37},{58,32},{60,32},{106,37}}
  };

  public Target(int t, int figure, int p, int off, int tmr, int range) {
    part=p;
    type=t;
    hit=false;
    visible=false;
    blinking=false;
    counting=false;
    timer=tmr;
    countdown=range;

    if (part!=6 && part!=7) {
      baseX = anchorPoints[type][part][0];
      baseY = anchorPoints[type][part][1];
    }
    else {
      // Parts 6 and 7 get a random x past anchor 6's x, scaled by the gap to anchor 7; for type 0
      // that gap is 70-45... is 4 (66 to 70). The y comes from the part itself.
      baseX = anchorPoints[type][6][0] + GameScreen.randomInt(anchorPoints[type][7][0]-anchorPoints[type][6][0]);
      baseY = anchorPoints[type][part][1];
    }

    offset=off;

    travelled=0;

    // Figures 0 and 1 reuse the gunman image and mask for both frames; others point frames at
    // GameScreen's shared body or head arrays, dropping the array made at declaration.
    if (figure<2) {
        innocent=true;
        images=new Image[2];
        images[0]=GameScreen.gunmanImage;
        images[1]=GameScreen.gunmanImage;
        frames[0] = GameScreen.gunmanMask;
        frames[1] = GameScreen.gunmanMask;
    }
    else if (figure%2==0) {  //frame is a body
      images=GameScreen.bodyImages;
      frames = GameScreen.bodyMasks;
    }
    else {  //frame is a head
      images=GameScreen.headImages;
      frames = GameScreen.headMasks;
    }

    x=baseX;
    y=baseY;
    mask=frames[0];
  }

  public void start() {
    visible=true;
    GameScreen.targetEnd++;

  }
  public void clearHit(int part) {
        hit=false;
  }

  public void retire() {
    GameScreen.targetStart++;

  }

  public void expire(int slot) {
    visible=false;
  }

  public void draw(Graphics g, int variant) {
    // Movement stops once travelled passes MAX_FRAMES, while paused or blinking, and always for
    // part 0 of types 1 to 3.
    if ((travelled>MAX_FRAMES || (part==0 && type!=0)) || GameScreen.paused || blinking) {
      counting=true;
      shift=0;
    }
    else {
      // offset is in tenths of a pixel, with the rest carried: offset 25 gives a shift of 2
      // (remainder 5), then 3 (remainder 0), averaging 2.5 px per frame.
      int a = offset + remainder;
      shift = a / 10;
      remainder = a % 10;

      y -= shift;
      travelled += shift;
    }

    // Redrawing the backdrop inside the column from y down to baseY erases the previous frame as
    // the figure rises; bounds spans that whole column.
    if (part!=0 || type==0) {
      g.setClip(x-(width/2), y, width, baseY-y);
      g.drawImage(GameScreen.backdrop, 0, 0, Graphics.TOP | Graphics.LEFT);
      bounds.setBounds(x-(width/2), y, x-(width/2)+width, baseY);
      lastBounds.setBounds(x-(width/2), y, x-(width/2)+width, baseY);
    }
    else if (part==0) {
      g.setColor(0x000000);
      if (type==1) {
        g.setClip(53,76,21,37);
        g.fillRect(53,76,21,37);
        lastBounds.setBounds(53,76,74,113);
      }
      else if (type==2) {
        g.setClip(25,76,22,38);
        g.fillRect(25,76,22,38);
        lastBounds.setBounds(25,76,47,114);
      }
      else if (type==3) {
        g.setClip(12,81,23,38);
        g.fillRect(12,81,23,38);
        lastBounds.setBounds(12,81,35,119);
      }

      bounds.setBounds(x-(width/2), y, x-(width/2)+width, y+height);
    }

    // blinkOn flips whenever blinkCount is a multiple of 5: from 30 the figure shows one frame,
    // hides five, shows five, and so on until the count reaches 0.
    if (blinking && blinkCount>0 && !GameScreen.paused) {
      if (blinkOn)
        g.drawImage(images[0], x-(width/2), y, Graphics.TOP | Graphics.LEFT);
      if (blinkCount%5==0)
        blinkOn = !blinkOn;
      blinkCount--;
    }
    else {
        // Above 30 the first frame is drawn, from 1 to 30 the second, and at 0 or below none,
        // though the backdrop is still redrawn.
        if (timer > 30) {
            g.drawImage(images[0], x - (width / 2), y, Graphics.TOP | Graphics.LEFT);
            mask=frames[0];
        }
        else if (timer > 0) {
            g.drawImage(images[1], x - (width / 2), y, Graphics.TOP | Graphics.LEFT);
            mask=frames[1];
        }
    }
  }
}
