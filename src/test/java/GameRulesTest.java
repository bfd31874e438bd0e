/*
 * Checks scoring, lives, rounds, sound and the stored best on a GameScreen the test builds itself
 * rather than one reached from the menu. startAGame starts the game, swaps gameThread for a Thread
 * that is never started and clears introTimer; from then on each frame() moves the scope, advances
 * the targets and paints to an off-screen 128x128 image. Targets are reached by reflection and
 * placed relative to the scope centre, so whether a shot lands depends only on that placement.
 * Static fields such as round, introTimer and soundOn are shared with the MIDlet across tests.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/**
 * The rules a game rests on. The MIDlet runs in MicroEmulator; the test makes a GameScreen for it,
 * starts the game, takes over its loop and plays it a frame at a time, as run() does.
 */
public class GameRulesTest {
    GameScreen game;
    Graphics graphics;

    @Before
    public void startAGame() throws Exception {
        Emulator.menu();
        // Sound is off so shots print nothing; theGunshotSoundsOnlyWithSoundOn relies on this
        // starting state.
        CrazyWestern.soundOn = false;
        graphics = Image.createImage(128, 128).getGraphics();
        game = new GameScreen(Emulator.midlet, Emulator.display);
        game.startGame();
        // After this swap the test, not the game, decides when frames happen.
        Emulator.setField(game, "gameThread", new Thread());
        Thread.sleep(100);
        GameScreen.introTimer = 0;
        frame();
    }

    /**
     * paint is part of a frame because drawing also advances state such as the wipe.
     */
    void frame() {
        game.updateCursor();
        game.updateTargets();
        game.paint(graphics);
    }

    int get(String name) throws Exception {
        return Emulator.intField(game, name);
    }

    Target target(int slot) throws Exception {
        return ((Target[]) Emulator.field(game, "targets"))[slot];
    }

    /** Puts the target under the scope (or far from it) and lets it be drawn there. */
    Target place(Target target, boolean underScope, boolean innocent) {
        target.innocent = innocent;
        // With centerX 64 a target placed away sits at x 24, well clear of the scope; y is 14
        // above the centre and baseY 16 below.
        target.x = underScope ? GameScreen.centerX : GameScreen.centerX - 40;
        target.y = GameScreen.centerY - 14;
        target.baseY = GameScreen.centerY + 16;
        frame();
        return target;
    }

    /**
     * Two frames pass with fire held and one after release, so the press, the shot and the release
     * are each handled in a frame.
     */
    void shoot() {
        game.keyPressed(game.getKeyCode(Canvas.FIRE));
        frame();
        frame();
        game.keyReleased(game.getKeyCode(Canvas.FIRE));
        frame();
    }

    @Test
    public void anOutlawUnderTheScopeScoresOnceAndAMissScoresNothing() throws Exception {
        Target outlaw = place(target(0), false, false);
        shoot();
        assertFalse(outlaw.hit);
        assertEquals(0, get("score"));

        // Shooting the same outlaw twice still gives a score of 1, so a hit target counts once;
        // lives stay at their starting 5.
        place(outlaw, true, false);
        shoot();
        shoot();
        assertTrue(outlaw.hit);
        assertTrue(outlaw.blinking);
        assertEquals(1, get("score"));
        assertEquals(5, get("lives"));
    }

    @Test
    public void shootingACitizenCostsALifeAndRestartsTheLevel() throws Exception {
        Target[] before = (Target[]) Emulator.field(game, "targets");
        place(target(0), true, true);
        shoot();
        assertEquals(4, get("lives"));
        assertTrue(game.wrongGuy);
        // wipeX reaching 128, the image width, marks the wipe as done; the next frame rebuilds the
        // targets array, which assertNotSame checks.
        for (int i = 0; i < 200 && GameScreen.wipeX < 128; i++) frame();
        frame();
        assertNotSame(before, Emulator.field(game, "targets"));
        assertTrue(target(0).visible);
        // Restarting the level keeps round 1 and costs no life beyond the one for the citizen.
        assertEquals(1, GameScreen.round);
        assertEquals(4, get("lives"));
    }

    @Test
    public void aCountdownRunOutCostsALifeOnlyForAnOutlaw() throws Exception {
        // A citizen whose countdown runs out just leaves the screen: lives stay 5.
        Target citizen = place(target(0), false, true);
        citizen.counting = true;
        citizen.countdown = 1;
        citizen.timer = 1;
        frame();
        frame();
        assertFalse(citizen.visible);
        assertEquals(5, get("lives"));

        // An outlaw whose countdown runs out sets youHit and costs one life, 5 to 4.
        Target outlaw = place(target(1), false, false);
        outlaw.counting = true;
        outlaw.countdown = 1;
        frame();
        frame();
        assertFalse(outlaw.visible);
        assertTrue(game.youHit);
        assertEquals(4, get("lives"));
    }

    @Test
    public void theRoundEndsAfterTheLastTargetAndTheNextIsFaster() throws Exception {
        Target[] targets = (Target[]) Emulator.field(game, "targets");
        int speed = get("targetSpeed");
        int range = get("targetRange");
        // Every target is made a citizen with a short countdown, so each expires at no cost and
        // the round ends.
        for (int i = 0; i < targets.length; i++) {
            targets[i].innocent = true;
            targets[i].counting = true;
            targets[i].countdown = 2;
            targets[i].timer = 1;
        }
        for (int i = 0; i < 100 && GameScreen.round == 1; i++) frame();
        assertEquals(2, GameScreen.round);
        // In round 2 the first target has type 2, no welcome is shown, and both targetSpeed and
        // targetRange have smaller values than in round 1.
        assertEquals(2, target(0).type);
        assertFalse(game.showWelcome);
        assertTrue(get("targetSpeed") < speed);
        assertTrue(get("targetRange") < range);
        assertEquals(5, get("lives"));

        // Repaints from the host can finish the sand-coloured wipe before the intro ends.
        speed = get("targetSpeed");
        // The 70 paints stand in for the host's repaints; targetSpeed being unchanged after the
        // intro shows the speed-up is applied once per round.
        for (int i = 0; i < 70; i++) game.paint(graphics);
        for (int i = 0; i < 100 && GameScreen.introTimer > 0; i++) frame();
        assertEquals(0, GameScreen.introTimer);
        assertEquals(speed, get("targetSpeed"));
    }

    @Test
    public void losingTheLastLifeTwiceInOneFrameEndsTheGame() throws Exception {
        // With one life left, the shot at the citizen and the outlaw's countdown of 0 both take a
        // life in the same frames, and the game must still reach gameOver.
        Emulator.setField(game, "lives", new Integer(1));
        Target citizen = place(target(0), true, true);
        citizen.timer = 1;
        frame();
        Target outlaw = place(target(1), false, false);
        outlaw.counting = true;
        outlaw.countdown = 0;
        shoot();
        for (int i = 0; i < 200 && !game.gameOver; i++) frame();
        assertTrue(game.gameOver);
        Emulator.menu();
    }

    @Test
    public void theGunshotSoundsOnlyWithSoundOn() throws Exception {
        // The Sound class prints one line starting "Sound:" per play, so counting pieces of the
        // captured output after a split, minus one, counts plays.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            place(target(0), false, false);
            shoot();
            assertFalse(printed.toString().contains("Sound"));
            CrazyWestern.soundOn = true;
            shoot();
            assertEquals("one shot while fire is held", 1, printed.toString().split("Sound:").length - 1);

            for (int i = 0; i < 10; i++) frame();
            // With sound null a shot must play nothing, so the count stays at 1.
            Emulator.setField(game, "sound", null);
            shoot();
            assertEquals(1, printed.toString().split("Sound:").length - 1);
        } finally {
            System.setOut(out);
        }
    }

    @Test
    public void onlyAStrictlyGreaterScoreIsStored() throws Exception {
        // The record is outlaws, towns and -1 on separate lines; equal outlaws with more towns
        // leaves it alone, while 4 outlaws replaces it.
        Emulator.midlet.gameOver(3, 1);
        assertEquals("3\n1\n-1\n", MenuJobsTest.readRecord());
        Emulator.midlet.gameOver(3, 2);
        assertEquals("3\n1\n-1\n", MenuJobsTest.readRecord());
        Emulator.midlet.gameOver(4, 2);
        assertEquals("4\n2\n-1\n", MenuJobsTest.readRecord());
    }
}
