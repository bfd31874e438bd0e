/*
 * Plays whole games on the MIDlet that Emulator starts, sending keys through the host's display
 * access so that the game's own key handling runs. Tests read and change GameScreen's static
 * fields directly and its private fields through Emulator's reflection helpers, so a test can
 * force a target to be an outlaw or set lives to zero. Each test ends by waiting for the main
 * menu, so the next test starts from it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.MIDletBridge;

import com.nokia.mid.ui.FullCanvas;

/** New Game and Pause, played on the real MIDlet in MicroEmulator through its keys. */
public class GameJobsTest {

    /**
     * Polls introTimer every 20 ms for at most 300 tries, about 6 seconds, and returns without
     * failing if it never reaches zero.
     */
    static void waitForTheLevel() throws InterruptedException {
        for (int i = 0; i < 300 && GameScreen.introTimer > 0; i++) Thread.sleep(20);
    }

    /**
     * The 100 ms sleep gives the game thread time to handle the key before the caller checks its
     * effect.
     */
    static void press(int key) throws InterruptedException {
        Emulator.host().keyPressed(key);
        Thread.sleep(100);
    }

    /** Holds the key toward the target until the scope is over it, then fires, as a player does. */
    static void aimAndFire(Target target) throws Exception {
        // held is the key last pressed, so a key is sent once when the direction changes rather
        // than on every pass, and only that key is released at the end.
        int held = 0;
        for (int i = 0; i < 500; i++) {
            // Offset from the scope centre to the target's centre; for example, left 40, width 20
            // and centerX 64 give dx = 40 + 10 - 64 = -14, so KEY_NUM4 is held.
            int dx = target.bounds.left + target.bounds.width / 2 - GameScreen.centerX;
            int dy = target.bounds.top + target.bounds.height / 2 - GameScreen.centerY;
            // Horizontal error beyond 3 pixels is corrected first, then vertical; within 3 on both
            // axes the key becomes KEY_NUM5 and the loop stops with fire held.
            int key = Math.abs(dx) > 3 ? (dx < 0 ? Canvas.KEY_NUM4 : Canvas.KEY_NUM6)
                    : Math.abs(dy) > 3 ? (dy < 0 ? Canvas.KEY_NUM2 : Canvas.KEY_NUM8) : Canvas.KEY_NUM5;
            if (key != held) Emulator.host().keyPressed(key);
            held = key;
            if (key == Canvas.KEY_NUM5) break;
            Thread.sleep(5);
        }
        // Fire stays held for 100 ms so the game sees it in at least one frame before the release.
        Thread.sleep(100);
        Emulator.host().keyReleased(held);
    }

    @Test
    public void newGameShootsAnOutlawThenEndsOnTheTombstone() throws Exception {
        Emulator.choose("New Game");
        GameScreen game = (GameScreen) Emulator.waitFor(GameScreen.class, 1000);
        assertTrue(game.showWelcome);
        waitForTheLevel();
        Target[] targets = (Target[]) Emulator.field(game, "targets");
        Target first = targets[0];
        // Waits until the first target has started its countdown.
        for (int i = 0; i < 100 && !first.counting; i++) Thread.sleep(20);
        assertTrue(first.visible);
        // Making the target an outlaw with long countdown and timer keeps it on screen as a valid
        // shot while the scope travels.
        first.innocent = false;
        first.countdown = 1000;
        first.timer = 1000;

        aimAndFire(first);
        Thread.sleep(200);
        assertTrue(first.hit);
        assertTrue(first.blinking);
        assertEquals(1, Emulator.intField(game, "score"));
        // targetEnd reaching 2 shows that the next slot was brought in after the hit.
        for (int i = 0; i < 100 && GameScreen.targetEnd < 2; i++) Thread.sleep(20);
        assertTrue(targets[1].visible);

        // Zeroing lives ends the game at the game's next check without playing it out.
        Emulator.setField(game, "lives", new Integer(0));
        MessageCanvas tombstone = (MessageCanvas) Emulator.waitFor(MessageCanvas.class, 2000);
        Vector texts = (Vector) Emulator.field(tombstone, "texts");
        // texts holds label and value pairs, so elements 1 and 3 are the outlaws killed and towns
        // saved.
        assertEquals("1", texts.elementAt(1));
        assertEquals("0", texts.elementAt(3));
        assertEquals("1\n0\n-1\n", MenuJobsTest.readRecord());
        Emulator.menu();
    }

    @Test
    public void softKeysPauseResumeAndQuitAndHidingPauses() throws Exception {
        Emulator.choose("New Game");
        GameScreen game = (GameScreen) Emulator.waitFor(GameScreen.class, 1000);
        waitForTheLevel();
        // Covering the game with another screen, as an incoming call would, must pause it; the
        // sleep lets the game react to being hidden.
        Emulator.display.setCurrent(new Form("call"));
        Emulator.waitFor(Form.class, 1000);
        Thread.sleep(100);
        assertTrue(GameScreen.paused);
        Emulator.display.setCurrent(game);
        Emulator.waitFor(GameScreen.class, 1000);

        // Pausing and resuming the MIDlet through the host must bring back the same GameScreen,
        // still paused.
        MIDletBridge.getMIDletAccess(Emulator.midlet).pauseApp();
        MIDletBridge.getMIDletAccess(Emulator.midlet).startApp();
        Thread.sleep(100);
        assertSame(game, Emulator.display.getCurrent());
        assertTrue(GameScreen.paused);

        // Soft key 1 toggles the pause; while paused, a move key leaves centerX where it was.
        press(FullCanvas.KEY_SOFTKEY1);
        assertFalse(GameScreen.paused);
        press(FullCanvas.KEY_SOFTKEY2);
        assertTrue(GameScreen.paused);
        int x = GameScreen.centerX;
        Emulator.host().keyPressed(Canvas.KEY_NUM4);
        Thread.sleep(200);
        assertEquals(x, GameScreen.centerX);
        press(FullCanvas.KEY_SOFTKEY1);
        assertFalse(GameScreen.paused);

        press(FullCanvas.KEY_SOFTKEY1);
        assertTrue(GameScreen.paused);
        // Soft key 2 while paused ends the game on the tombstone screen.
        press(FullCanvas.KEY_SOFTKEY2);
        Emulator.waitFor(MessageCanvas.class, 2000);
        Emulator.menu();
    }
}
