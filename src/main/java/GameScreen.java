import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Main gameplay screen for Crazy Western.
 * Extends FullCanvas and runs the game loop in a thread.
 * Handles input, rendering, target collision detection, sound, and level loading.
 */
public class GameScreen extends FullCanvas implements Runnable {

    /** Display that owns this canvas */
    private Display display = null;

    /** Reference to the MIDlet for callbacks (e.g. gameOver) */
    private CrazyWestern game = null;

    // Aiming commands set by key presses
    private static final int DIR_UP = 0;
    private static final int DIR_LEFT = 1;
    private static final int DIR_RIGHT = 2;
    private static final int DIR_DOWN = 3;
    private static final int FIRE = 4;
    private static final int IDLE = 5;
    private static final int AUTO_MOVE = 6;
    private static final int DIAG_UP_LEFT = 7;     // Numeric 1
    private static final int DIAG_UP_RIGHT = 8;    // Numeric 3
    private static final int DIAG_DOWN_LEFT = 9;   // Numeric 7
    private static final int DIAG_DOWN_RIGHT = 10; // Numeric 9

    /** Rifle crosshair image */
    private Image scopeImage = null;

    /** Position of scope image (top-left of bitmap) */
    private int cursorX, cursorY;
    /** Hit detection bounds around scope center */
    private Rectangle cursor = new Rectangle(0, 0, 0, 0);

    /** Scope geometry constants used for clamping and the hit area. */
    private static final int TARGET_SIZE = 8;
    private static final int SCOPE_MARGIN = 3;
    private static final int SCOPE_PAD = 3;
    private static final int SCOPE_STEP = 4;
    private static final int CURSOR_SIZE = 3;
    /** Size of the scope image; gunman draw variant of the current level */
    private int scopeSize; private int variant;

    /** Scope center position */
    public static int centerX;
    public static int centerY;
    /** Current round; round%4 selects the level type */
    public static int round;
    /** Intro screen countdown */
    public static int introTimer;
    /** Wrong guy / you're hit wipe animation offset */
    public static int wipeX;
    /** Level transition wipe offset */
    public static int transitionX;
    /** Score and lives remaining */
    private int score; private int lives;
    /** Number of targets on this level. */
    private int targetCount;
    /** Timing values passed to each new target; they shrink every new round. */
    private int targetSpeed; private int targetRange;
    /** Frames left before firing is allowed again */
    private int cooldown; private int pendingValue = 0;private int phase = 0;

    /** Targets of the current level */
    private Target[] targets;
    /** Range of active target slots; pause flag */
    public static int targetEnd = 0; public static int targetStart = 0; public static boolean paused;
    /** Fire allowed; game screen active */
    private boolean canFire; private boolean aiming; private boolean running;

    /** Per-axis distance from the screen center when auto-centering starts. */
    private int distX;private int distY;
    /** Ratio between the axis distances while auto-centering. */
    private int ratioX;private int ratioY;
    /** Per-axis step while auto-centering. */
    private int stepX;private int stepY;
    /** Actual canvas width and height (device-dependent) */
    public static int screenWidth; public static int screenHeight;
    /** Current scope velocity per frame and the current command */
    private int velX; private int velY; private int command;

    /** Random number generator for target spawning */
    private static Random random = new Random();

    /** Game loop wait time between frames (ms) */
    private int frameDelay;

    /** Background thread */
    private Thread gameThread = null;

    // ======== Level assets ========

    /** Body and head images of the two target variants */
    public static Image[] bodyImages = new Image[2];
    public static Image[] headImages = new Image[2];
    private Image ground = null;
    public static Image backdrop = null; public static Image gunmanImage = null;

    /** Backdrop pixels with the level mask applied; pixel buffer; collision masks of bodies, heads and gunman. */
    public static short[] backdropPixels = new short[16000]; public static short[] pixelBuffer = new short[638]; public static byte[][] bodyMasks = new byte[2][80]; public static byte[][] headMasks = new byte[2][80];public static byte[] gunmanMask = new byte[80];

    /**
     * Set when a new round starts: loading the level shows the intro
     * and makes the targets faster.
     */
    boolean newRound;boolean roundDone=false; boolean gameOver=false;

    // ======== HUD images ========

    Image woodImage = null;
    Image heartImage = null;

    /** Muzzle flash display frame. */
    boolean shotFlash = false;boolean redraw=false; boolean clipped=false;
    boolean wrongGuy = false; boolean youHit = false;

    // ======== Audio ========

    /** Gunshot sound. */
    private Sound sound = null;
    private byte [] soundData ={2,74,58,105,-116,-23,113,-103,-67,-55,-43,-75,-71,-68,4,0,16,-39,101,19,
                        -126,76,64,-116,9,-60,0};

    // ======== Intro screen text ========

    Font font;String titleName; String titlePlace; String hintText;
    String [] titles = {"FRONTIER","SNAKE","GHOST","GUNSLINGER","RAWHIDE",
                        "PIONEER","SIERRA","EL GROUCHO"};
    boolean showWelcome = true; // else transition wipe
    String [] places = {"CITY","TOWN","GULCH","RANCH","FORT","FARM","CAMP"};
    String [] hints = {"Have a nice day!","Population: 3","Gateway to Hell","Strike it Lucky!",
        "You are here ->","Wrong way, go back","KEEP OUT!"};

    /**
     * Create canvas and load all common assets (HUD, bodies, heads, ground).
     * Backdrop and gunman are loaded per-level in {@link #loadLevel}.
     */
    public GameScreen (CrazyWestern game, Display display) {
        this.display = display;
        this.game = game;
        /** Need dimensions before loading assets. */
        screenWidth=getWidth(); screenHeight=getHeight();
        System.gc();
        try {
            woodImage = Image.createImage("/wood.png");
            heartImage = Image.createImage("/heart.png");

            scopeSize = 23;
            scopeImage = Image.createImage("/scope.png");
            System.gc();

            bodyImages[0] = Image.createImage("/ba1.png");  bodyMasks[0]=loadMask("/ba1.01b");  bodyImages[1] = Image.createImage("/ba2.png");  bodyMasks[1]=loadMask("/ba2.01b");
            headImages[0] = Image.createImage("/bb1.png");  headMasks[0]=loadMask("/bb1.01b");  headImages[1] = Image.createImage("/bb2.png");  headMasks[1]=loadMask("/bb2.01b");
            ground = Image.createImage("/ground.png");
            System.gc();
            initSound();
            System.gc();
        }
        catch (Exception ex) {
            System.out.println("Could not create image " + ex);
        }
    }
    /** Initialize the gunshot sound from tone data. */
    public void initSound() {
        try { sound = new Sound(soundData,Sound.FORMAT_TONE); sound.init(soundData,Sound.FORMAT_TONE);
        } catch (Exception ex) { }
        System.gc();
    }

    /**
     * Render one frame: hit wipe, intro screen or transition wipe,
     * gameplay and the pause overlay.
     */
    public void paint(Graphics graphics) {
        if (gameThread==null ) {
            graphics.setColor(0x00ffffff); graphics.fillRect(0,0,screenWidth,screenHeight);
            return;
        }
        /** Wipe after the player was hit or shot the wrong guy */
        if (wipeX < screenWidth) {
            running = false;

            font=Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
            graphics.setFont(font);

            graphics.setColor(0x00000000);
            // Text is drawn only while wipeX is still negative, that is before the black band
            // passes the screen's left edge.
            if (wrongGuy && wipeX < 0)
                graphics.drawString("WRONG GUY!",screenWidth/2,screenHeight-2,Graphics.BOTTOM|Graphics.HCENTER);
            if (youHit && wipeX < 0)
                graphics.drawString("YOU'RE HIT",screenWidth/2,screenHeight-2,Graphics.BOTTOM|Graphics.HCENTER);

            graphics.setColor(0x00000000);
            graphics.fillRect(wipeX,0,screenWidth,screenHeight);
            wipeX += 2;
            if (wipeX >= screenWidth) {
                /** Wipe done: reload the current level */
                wipeX = 1000; newRound = false; wrongGuy = false; youHit = false; backdrop=null; gunmanImage=null; backdropPixels=null; gunmanMask=null; System.gc();
                loadLevel(round);
            }
            return;
        }
        if (introTimer>0) {
            if (showWelcome) {
                /** Wooden planks background */
                graphics.drawImage(woodImage, 0,  0,  Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(woodImage, -40, 16,  Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(woodImage, -120,32, Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(woodImage, -50, 48,  Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(woodImage, 0,  64, Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(woodImage, -50, 80, Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(woodImage, -30, 96, Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(woodImage, -120,112, Graphics.TOP | Graphics.LEFT);

                font=Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
                graphics.setFont(font);
                graphics.setColor(0x00000000);
                graphics.drawString("WELCOME", screenWidth/2, screenHeight/4, Graphics.TOP|Graphics.HCENTER);
                graphics.drawString("TO", screenWidth/2, screenHeight/4+20, Graphics.TOP|Graphics.HCENTER);
                graphics.drawString(""+titleName+" "+titlePlace,screenWidth/2,screenHeight/4+40,Graphics.TOP|Graphics.HCENTER);
                graphics.drawString(""+hintText,screenWidth/2,screenHeight-10, Graphics.BOTTOM|Graphics.HCENTER);
            }
            else if (transitionX < screenWidth) {
                graphics.setColor(0x00f8de9e);
                graphics.fillRect(transitionX, 0, screenWidth, screenHeight);
                transitionX+=4;
                // When the transition finishes, the level is loaded once more with newRound cleared,
                // as after the hit wipe, so the targets keep their speed and the intro timer runs on.
                if (transitionX >= screenWidth) { transitionX=1000; newRound=false; loadLevel(round); }
            }
            return;
        }
        if (!running) return;
        /** One point for each newly hit target. */
        for (int slot = targetStart; slot < targetEnd; slot++) {
            if (targets[slot].scored) {
                score=score+1;
                targets[slot].scored = false; }
        }

        if (roundDone) {
            /** End of level: round has gone up, go to next level transition. */
            running = false; newRound = true; round=round+1;
            transitionX=-screenWidth; backdrop=null; gunmanImage=null; backdropPixels=null; gunmanMask=null; System.gc();
            loadLevel(round);
            return;
        }
        if (gameOver) {
            /** All lives lost — release game assets and show game-over screen. */
            releaseResources();
            // (round-1)/4 counts finished four-level cycles: rounds 1 to 4 give 0.
            game.gameOver(score,(round-1)/4);
            return;
        }

        /** Full redraw after a level start or pause, otherwise only the scope area. */
        if (redraw) {
            // On a full redraw after a level load, the first target is started. After a pause,
            // clipped stays true, so the same target is not restarted.
            if (!clipped) targets[0].start();
            redraw=false; }
        else
            graphics.setClip(cursorX-1, cursorY-1, scopeSize+2,scopeSize+2);
        /** Draw backdrop and ground. */
        graphics.drawImage(backdrop, 0, 0, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(ground, 0, 125, Graphics.TOP | Graphics.LEFT);

        /** Draw visible targets with the masked backdrop over them; erase hidden ones. */
        for (int slot=targetStart; slot<targetEnd; slot++) {
            if (targets[slot].visible) {
                targets[slot].draw(graphics,variant);
                // Masked backdrop pixels are copied back over the target's box. The offset is
                // y*screenWidth + x with scan length screenWidth, while the array is 128 wide, so
                // this assumes a screen 128 wide.
                DirectUtils.getDirectGraphics(graphics).drawPixels(backdropPixels, true,
                        targets[slot].bounds.top*screenWidth + targets[slot].bounds.left,
                        screenWidth,targets[slot].bounds.left, targets[slot].bounds.top, targets[slot].bounds.width,
                        targets[slot].bounds.height,0,DirectGraphics.TYPE_USHORT_4444_ARGB);}
            else {
                // A hidden target's last box is restored from the backdrop so it leaves no trail.
                graphics.setClip(targets[slot].lastBounds.left, targets[slot].lastBounds.top,targets[slot].lastBounds.width,targets[slot].lastBounds.height);
                graphics.drawImage(backdrop, 0, 0, Graphics.TOP | Graphics.LEFT);}}

        /** Lives counter. */
        graphics.setClip(0, screenHeight-20, 40, 20);
        graphics.drawString(""+lives,2,screenHeight-2,Graphics.BOTTOM | Graphics.LEFT);
        graphics.drawImage(heartImage,10,screenHeight-4,Graphics.BOTTOM | Graphics.LEFT);

        graphics.setClip(cursorX-1, cursorY-1, scopeSize+2,scopeSize+2);
        graphics.drawImage(scopeImage,cursorX,cursorY, Graphics.TOP | Graphics.LEFT);

        if (shotFlash) {
            shotFlash=false;
            graphics.setColor(0x00ff0000);
            graphics.fillArc(cursor.left, cursor.top,cursor.width,cursor.height, 0, 360);
        }
        if (paused)
        {
            graphics.setClip(0, 0, screenWidth, screenHeight);
            clipped=true; redraw=true;
            font=Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
            graphics.setFont(font);
            graphics.setColor(0x00000066);
            graphics.fillRect((screenWidth-(font.stringWidth("Paused")+10))/2, screenHeight/2 - (font.getHeight()+4)/2, font.stringWidth("Paused")+10,font.getHeight()+4);
            graphics.setColor(0x00ffffff);
            graphics.drawString("Paused", screenWidth/2, screenHeight/2 - font.getHeight()/2, Graphics.TOP|Graphics.HCENTER);

            font=Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
            graphics.setFont(font);
            graphics.setColor(0x00000066);
            graphics.fillRect(0, screenHeight-font.getHeight()-4, screenWidth, screenHeight-font.getHeight()-4);
            graphics.setColor(0x00ffffff);
            graphics.drawString("Resume", 2, screenHeight-font.getHeight()-2, Graphics.TOP|Graphics.LEFT);
            graphics.drawString("Quit", screenWidth-2, screenHeight-font.getHeight()-2, Graphics.TOP|Graphics.RIGHT);
         }
    }
    /** Pause or resume the game. */
    public void setPaused(boolean paused)
    {   this.paused = paused;}

    /**
     * Shoot at cursor position: hit any target whose mask overlaps the collision rectangle.
     * Hitting an innocent costs a life and starts the wipe animation.
     */
    public void fire()
    {   shotFlash=true;
        for (int slot=targetStart;slot < targetEnd;slot++) {
            if (!(targets[slot].hit) && (targets[slot].bounds.intersects(cursor) ||
                    targets[slot].bounds.contains(cursor)) &&
                    collides(targets[slot].bounds, cursor, Target.mask)== 0) {
                if (targets[slot].innocent)
                {   wrongGuy=true;
                    // Shooting an innocent ends the shot at once: no other target is tested and no
                    // gunshot sound plays.
                    lives=lives-1; wipeX=-screenWidth;
                    return;}
                else
                {   /** Shorten the wait before the next target and start the falling sequence. */
                    // A hit target caps its wait at 10 frames so the next target comes sooner.
                    // Countdown 30 lets the falling sequence play out.
                    if (targets[slot].timer>10) targets[slot].timer=10;
                    targets[slot].countdown = 30; targets[slot].hit = true; targets[slot].blinking = true; targets[slot].scored=true; }
            }
        }
        // The sound is played only when it is stopped, so quick shots do not restart it mid-play.
        // sound is null when initSound failed, and then no sound plays.
        if (CrazyWestern.soundOn && sound != null && sound.getState()==Sound.SOUND_STOPPED)
            {
                try { sound.play(1); }
                catch (Exception ex) { System.out.println("Err : "+ ex); }
            }
    }
    /** Return a random int in [0, max-1] for level and target generation. */
    public static int randomInt(int max) {
        // nextInt() % max lies in [-(max-1), max-1], and abs folds it into [0, max-1]. max must be
        // positive, or the modulo throws.
        return (Math.abs(random.nextInt()%max));
    }

    /** Free all level-specific and screen resources before a state transition. */
    public void releaseResources() {
        gameThread=null;
        bodyImages[0]=null;
        headImages[0]=null;
        bodyImages[1]=null;
        headImages[1]=null;
        ground=null;
        backdrop=null;
        gunmanImage=null;
        backdropPixels=null;
        pixelBuffer=null;
        bodyMasks[0]=null;
        headMasks[0]=null;
        bodyMasks[1]=null;
        headMasks[1]=null;
        gunmanMask=null;
        woodImage = null;
        heartImage = null;
        System.gc();
    }

    /**
     * Start a new game: reset state, load the first level and launch the game thread.
     */
    public void startGame() {
        // A second call while the loop thread is alive is ignored.
        if (gameThread!=null) return;
        gameOver=false;
        wipeX=1000; newRound=true; transitionX=1000; centerX=screenWidth/2; centerY=screenHeight/2;
        lives=5; score=0;
        targetSpeed=130; targetRange=160; round=1; phase=0; command=AUTO_MOVE; running=false;
        loadLevel(round);
        frameDelay = 20; gameThread = new Thread(this); gameThread.start();
    }

    /**
     * Load all assets for the given round type (backdrop, gunman, mask).
     * round%4: 1=bank, 2=saloon, 3=casino, else=church.
     */
    public void loadLevel(int round) {
        switch (round%4 ) {
            case 1:
                try {
                    backdrop = Image.createImage("/bank.png");
                    System.gc();
                    gunmanImage = Image.createImage("/gg1.png");
                    gunmanMask=loadMask("/gg1.01b");
                    System.gc();
                    backdropPixels=loadMaskPixels("/bankmask.01b",1);
                }
                catch (Exception ex) { }
                break;
            case 2:
                try {
                    backdrop = Image.createImage("/saloon.png");
                    System.gc();
                    gunmanImage = Image.createImage("/gg2.png");
                    gunmanMask=loadMask("/gg2.01b");
                    System.gc();
                    backdropPixels=loadMaskPixels("/saloonmask.01b",2);
                }
                catch (Exception ex) { }
                break;
            case 3:
                try {
                    backdrop = Image.createImage("/casino.png");
                    System.gc();
                    gunmanImage = Image.createImage("/gg3.png");
                    gunmanMask=loadMask("/gg3.01b");
                    System.gc();
                    backdropPixels=loadMaskPixels("/casinomask.01b",3);
                }
                catch (Exception ex) { }
                break;
            default:
                try {
                    backdrop = Image.createImage("/church.png");
                    System.gc();
                    gunmanImage = Image.createImage("/gg0.png");
                    gunmanMask=loadMask("/gg0.01b");
                    System.gc();
                    backdropPixels=loadMaskPixels("/churchmask.01b",0);
                }
                catch (Exception ex) { }
        }
        System.gc();

        if (newRound) {
            introTimer=176;
            // Only round types 1 get the welcome screen with a random name. Other rounds show the
            // sand-coloured transition wipe instead.
            if (round%4==1)
            {   showWelcome=true;
                titleName=titles[randomInt(8)];
                titlePlace=places[randomInt(7)];
                hintText=hints[randomInt(7)];
            } else showWelcome=false;

            /** Make the targets faster each new round */
            if (targetSpeed>60) targetSpeed-=4;
            // Range shrinks by 8 down to 80, then by 4 down to 40, then by 2, and stops changing
            // once it is 10 or less. Speed stops at 60.
            if (targetRange>80) targetRange-=8; else
            if (targetRange>40) targetRange-=4; else
            if (targetRange>10) targetRange-=2;
        }
        targetCount=0;
        // Static round is used here rather than the parameter. The two are the same for every call
        // in this file.
        paused=false; roundDone=false; variant=GameScreen.round%4; targetEnd=0; targetStart=0; spawnTargets(GameScreen.round);  centerX=screenWidth/2; centerY=screenHeight/2;
        // The scope bitmap's top-left is offset from the center by TARGET_SIZE+SCOPE_MARGIN = 11,
        // so re-centering must reset cursorX/Y together with centerX/Y.
        cursorX=centerX-TARGET_SIZE-SCOPE_MARGIN; cursorY=centerY-TARGET_SIZE-SCOPE_MARGIN;
        canFire=true; redraw=true; clipped=false; running = true;
    }

    /**
     * Game loop: update cursor and targets, repaint, and wait frameDelay ms
     * when the frame took less than that.
     */
    public void run() {
    long startTime; Thread thread = Thread.currentThread();
        try {
            // The loop ends when gameThread is set to null or replaced, as releaseResources does.
            while (thread==gameThread) {
                System.gc(); startTime = System.currentTimeMillis();
                updateCursor();
                updateTargets();
                repaint(0,0,screenWidth,screenHeight);
                serviceRepaints();
                long elapsed=System.currentTimeMillis()-startTime;
                // The wait is always the full frameDelay, not the rest of the frame, so a frame
                // takes its work time plus 20 ms.
                if (elapsed<frameDelay) synchronized(this) {this.wait(frameDelay);}
            }
        }
        catch (InterruptedException ex) {  }
    }
    /**
     * Move the aiming crosshair based on the current game command.
     * Cardinal and diagonal commands set a fixed velocity; AUTO_MOVE eases the scope back toward the screen center.
     * Clamps to screen bounds with target-size margin.
     */
    public void updateCursor( ) {
        if (!running) return;
        if (introTimer>0) { introTimer=introTimer-4; return; }
        if (lives<=0) { gameOver=true; return; }
        if (cooldown>0) cooldown=cooldown-1;
        else canFire=true;
        if (paused) { velX=0; velY=0; return; }
        switch (command) {
        case DIR_UP: velY=-SCOPE_STEP; break;
        case DIR_LEFT: velX=-SCOPE_STEP;break;
        case DIR_RIGHT: velX=SCOPE_STEP;break;
        case DIR_DOWN: velY=SCOPE_STEP; break;
        // A shot clears canFire and sets a cooldown of 10 frames; canFire is set again when the
        // cooldown reaches zero or, with sound off, when the fire key is released.
        case FIRE: if (!canFire) break; canFire=false; cooldown=10; velX=0; velY=0; fire(); break;
        // Captures the start distance on each axis, which AUTO_MOVE uses to decide how often the
        // shorter axis moves.
        case IDLE: distX=Math.abs(centerX-screenWidth/2); distY=Math.abs(centerY-screenHeight/2); command=AUTO_MOVE; break;
        case DIAG_UP_LEFT: velX=-3; velY=-3; break;
        case DIAG_UP_RIGHT: velX=3; velY=-3; break;
        case DIAG_DOWN_LEFT: velX=-3; velY=3; break;
        case DIAG_DOWN_RIGHT: velX=3; velY=3; break;
        default:
            /** Step toward the center, moving the shorter axis only every ratio-th step. */
            if (distX>distY) { stepX=1; stepY=0; if (distY!=0) { ratioX=distX/distY; if (Math.abs(centerX-screenWidth/2)%ratioX==0) stepY=1; } }
            else if (distY>distX) { stepY=1; stepX=0; if (distX != 0) { ratioY=distY/distX; if (Math.abs(centerY-screenHeight/2)%ratioY==0) stepX=1; } }
            else { stepX=1; stepY=1; }
            if (centerX<screenWidth/2) velX=stepX;
            else if (centerX>screenWidth/2) velX=-stepX;
            else velX=0;
            if (centerY<screenHeight/2) velY=stepY;
            else if (centerY>screenHeight/2) velY=-stepY;
            else velY=0;
            break;
        }
        // Keeps the center at least 8 pixels inside every edge by shortening the step instead of
        // reversing it. The cursor values move by the same amount so they stay in step.
        if (centerX+velX<=TARGET_SIZE) velX=TARGET_SIZE-centerX;
        if (centerX+velX+TARGET_SIZE>=screenWidth) velX=screenWidth-TARGET_SIZE-centerX;
        if (centerY+velY<=TARGET_SIZE) velY=TARGET_SIZE-centerY;
        if (centerY+velY+TARGET_SIZE>=screenHeight) velY=screenHeight-TARGET_SIZE-centerY;
        centerX+=velX; centerY+=velY; cursorX+=velX; cursorY+=velY;
        // Hit rectangle: set with corner points, centred 11 pixels from the cursor, ±SCOPE_PAD.
        // setBounds takes the two corners.
        cursor.setBounds(cursorX + TARGET_SIZE + SCOPE_MARGIN - SCOPE_PAD, cursorY + TARGET_SIZE + SCOPE_MARGIN - SCOPE_PAD,
                cursorX + TARGET_SIZE + SCOPE_MARGIN + SCOPE_PAD, cursorY + TARGET_SIZE + SCOPE_MARGIN + SCOPE_PAD);
    }

    /**
    * Advance the active targets: a target whose countdown runs out shoots
    * the player unless it was hit or is innocent, finished targets are
    * retired, the next target starts when the current timer reaches zero,
    * and the level ends after the last target.
    */
    public void updateTargets() {
        if (!running) return;
        if (paused) return;
        for (int i=targetStart; i<targetEnd; i++)
        {
            // Countdown reaching exactly zero fires once. It keeps decreasing past zero only while
            // counting stays set.
            if (targets[i].countdown==0) {
                targets[i].expire(i);
                if (!targets[i].hit && !targets[i].innocent)
                       {youHit=true;lives=lives-1;wipeX=-screenWidth;}
            }
            if (targets[i].countdown<0 && targets[i].timer<=0)
            {
                // Only the oldest slot is retired, so the targets ahead of it finish in order
                // before the level can end on the last index.
                if (i==targetStart) targets[i].retire();
                if (i==targetCount-1) roundDone=true;
            }
            // Index i+1 is in range because targetEnd<targetCount. This relies on start()
            // advancing targetEnd, which this file never changes after load.
            if (targets[i].timer==0 && targetEnd<targetCount)
                { targets[i+1].start(); }
            targets[i].timer=targets[i].timer-1;

            if (targets[i].counting) targets[i].countdown=targets[i].countdown-1;
        }
    }

    /**
     * Soft keys pause, resume or quit; other keys set the aiming command.
     */
    public void keyPressed(int code) {
        if (!running) return;
        if (code!=KEY_SOFTKEY1 && code!=KEY_SOFTKEY2) {
            if (paused)
                return;

            switch (getGameAction(code)) {
            case Canvas.UP: command=DIR_UP; break;
            case Canvas.LEFT: command=DIR_LEFT; break;
            case Canvas.RIGHT: command=DIR_RIGHT; break;
            case Canvas.DOWN: command=DIR_DOWN; break;
            case Canvas.FIRE: command=FIRE; break;
            default: switch (code) {
            case KEY_NUM1: command=DIAG_UP_LEFT; break;
            case KEY_NUM2: command=DIR_UP; break;
            case KEY_NUM3: command=DIAG_UP_RIGHT; break;
            case KEY_NUM4: command=DIR_LEFT; break;
            case KEY_NUM5: command=FIRE; break;
            case KEY_NUM6: command=DIR_RIGHT; break;
            case KEY_NUM7: command=DIAG_DOWN_LEFT; break;
            case KEY_NUM8: command=DIR_DOWN; break;
            case KEY_NUM9: command=DIAG_DOWN_RIGHT; break;
            default:  break;
            }
            break;
            }
            return;
        }
        // The first soft key press pauses. While paused, soft key 1 resumes and soft key 2 quits.
        if (!paused) {
            setPaused(true);
        } else if (code==KEY_SOFTKEY1) {
            setPaused(false);
        } else if (code==KEY_SOFTKEY2)
        {
            releaseResources();
            game.gameOver(score, (round-1)/4);
        }
    }
    public void hideNotify() {
        setPaused(true);
    }

    protected void keyReleased(int keyCode) {
        int action = getGameAction(keyCode);
        // With sound off, releasing fire lets the player shoot again without waiting for the
        // cooldown.
        if (!CrazyWestern.soundOn) { if (action == Canvas.FIRE) canFire=true; }
        command=IDLE;
    }

    /** Read an 80-byte collision mask from a resource. */
    public byte[] loadMask(String name) {
        byte[] toReturn = new byte[80];
        try {
            InputStream is = getClass().getResourceAsStream(name);
            DataInputStream in = new DataInputStream( is );
            for(int i=0 ; i<toReturn.length ;i++)  toReturn[i] = in.readByte();
            in.close(); in = null; is= null;
        }
        catch (Exception ex) { System.out.println("bugger "+ex); }
        System.gc();
        return toReturn;
    }
    /**
     * Backdrop pixels (128x125, 4444 ARGB) with every pixel cleared whose
     * bit in the resource mask is zero.
     */
    public short[] loadMaskPixels(String name,int type)
    {   int w,h; h=125; w=128;
        short[] pixels = new short[h*w];
        // One bit per backdrop pixel: 128*125/8 = 2000 bytes are read from the mask resource.
        byte[] tempMask = new byte[h*w/8]; int pixel; short black=0x0000;
        Image tempImage = DirectUtils.createImage(w,h,0);
        DirectGraphics g = DirectUtils.getDirectGraphics(tempImage.getGraphics());
        // The backdrop must already be loaded. loadLevel creates the backdrop image before calling
        // this, and the pixel array is copied from it.
        g.drawImage(backdrop,0,0,Graphics.TOP | Graphics.LEFT,0);
        g.getPixels(pixels, 0, w, 0, 0, w, h,DirectGraphics.TYPE_USHORT_4444_ARGB);

        try
        {    InputStream is = getClass().getResourceAsStream(name);
             DataInputStream in = new DataInputStream( is );
             for(int i=0 ; i<tempMask.length ;i++) tempMask[i] = in.readByte();
             in.close(); in = null; is=null;
             for (int i=0; i<h; i++)
                 for (int j=0; j<w; j++) {
                    pixel=j+i*w;
                    // Same bit order as collides: bit 7-pixel%8 of byte pixel/8 belongs to the pixel.
                    // Each cleared pixel becomes fully transparent black in 4444 ARGB. When paint
                    // draws the array over a target, these pixels show the target and the kept
                    // pixels cover it.
                    if ( (tempMask[pixel/8] & (1<<(7-pixel%8))) == 0) {pixels[pixel]=black; }
                 }
        }
        catch (Exception ex) { System.out.println("bugger "+ex); }
        // If the mask read fails part way, the pixels from the failed byte onward keep their
        // backdrop colour, so those areas still cover targets.
        tempImage=null; g=null; System.gc();
       return pixels;
    }

    /**
     * Create the targets of a level; each position differs from the
     * three positions before it.
     */
     private void spawnTargets(int level)
    {
        // The last three positions are remembered so that no position repeats within any four
        // consecutive targets.
        int pos,prev1=-1,prev2=-1,prev3=-1;int num;

        // Round type 3 draws from 8 values, the others from 7. A 7 is always folded into 6, so
        // positions never go past 6.
        if ((level % 4)==3)
            num=8;  else num=7;

        // Target count grows by one every two rounds: rounds 1, 2, 3 give 4, 5, 5 targets. This
        // reads the static round, not level.
        targetCount=4+round/2;
        targets = new Target[targetCount];
        for (int j=0; j<targetCount;j++)
        {           pos=randomInt(num); if (pos==7) pos=6;
                    // With at least 4 possible positions this loop always ends. Shrinking num
                    // below 4 would make it spin forever.
                    while((prev1==pos) || (prev2==pos) || (prev3==pos))            { pos=randomInt(num);       if (pos==7) pos=6; }
                    // Every target rises by 10 tenths of a pixel a frame, and takes the round's
                    // current speed and range.
                    targets[j] = new Target(level % 4,randomInt(8),pos,10,targetSpeed,targetRange);
                    prev3=prev2;prev2=prev1;prev1=pos; }
        return;
    }

  /**
   * Check the mask of rectangle r1 inside its overlap with r2.
   *
   * @return 0 if a set mask bit lies in the overlap, -1 otherwise or on error
   */
  private int collides(Rectangle r1,Rectangle r2,byte[] mask) {
    int i;
    Rectangle overlap = r1.intersection(r2);
    // Start index is the bit of the overlap's top-left pixel inside r1's mask, stored row by row
    // r1.width bits wide. For example, with r1 at (10,20) and width 8, an overlap at (12,23)
    // starts at bit 8*3+2 = 26, which is byte 3, bit mask 1<<(7-2).
    i=r1.width*(overlap.top-r1.top)+(overlap.left-r1.left);
    try
    {
      for (int y=0; y<overlap.height; y++) {
        for (int x=0; x<overlap.width; x++) {
          // Bits are read most significant first: bit 0 of a byte is 0x80. A single set bit inside
          // the overlap counts as a hit, so the scan stops at the first one.
          if ((mask[i/8] & (1<<(7-i%8))) != 0) return 0;
          i++;                }
        // Skips the mask bits of r1 that lie to the right of the overlap and to the left of it on
        // the next row, so i lands on the next overlap row's first bit.
        i+=r1.width-overlap.width;    }    }
   catch (Exception ex) { ex.printStackTrace(); return -1; }
   return -1;
}
}
