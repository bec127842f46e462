/*
 * Drives the running MIDlet's canvas through Phone's static helpers, one test per gameplay job,
 * and checks the game's fields and pixels read back from the canvas's back buffer. Tests run in
 * name order, so job01 sees the intro before any key is pressed, job02 starts from the menu it
 * leaves, and job99 runs last because it leaves the MIDlet for the launcher. From job03 on, each
 * test starts with newGame, which stops the canvas's timer and reseeds its random generator with
 * the test's number. After that, frames advance only through frames() and walk(). All helpers
 * share the one canvas held by Phone.
 */
package elvario;

import static elvario.Phone.*;
import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.launcher.Launcher;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.J2SEDeviceDisplay;

/** One test a job, through the MIDlet as MicroEmulator runs it; the start is watched first. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameJobsTest {

    /** Level 0: from the girl's start (224) to the stairs (10), past the master at 149. */
    static final String TO_MASTER = "LLLLLUUUUURRRR", TO_STAIRS = "LLLLLUUUUULUUUURRUUUUU";

    /** Frames until the message on screen is done; fails if it never ends. */
    static int untilPlay(Game game) {
        // The 400-frame cap makes a message that never ends fail on the assertion below instead of
        // hanging. The returned count lets callers check that the text really scrolled.
        int count = 0;
        while (game.state != 0 && count < 400) {
            frames(1);
            count++;
        }
        assertEquals("message done", 0, game.state);
        assertEquals("play resumes", 0, game.paused);
        return count;
    }

    /**
     * Counts the cells holding the given type, so a test can compare a map before and after an
     * action.
     */
    static int count(int[] cells, int type) {
        int n = 0;
        for (int t : cells) {
            n += t == type ? 1 : 0;
        }
        return n;
    }

    /** The lowest green level on the title's line: 255 while it is white, less as it darkens. */
    static int titleInk() {
        // Takes the smallest green byte over the 96 × 14 pixel band x 40..135, y 94..107. Green is
        // (rgb >> 8) & 0xff of 0xRRGGBB, so a pixel 0x3050a0 gives 0x50 = 80.
        int least = 255;
        for (int y = 94; y < 108; y++) {
            for (int x = 40; x < 136; x++) {
                least = Math.min(least, (rgb(x, y) >> 8) & 0xff);
            }
        }
        return least;
    }

    /**
     * The timeout guards the waits on the MIDlet's own timer, which drives the intro until
     * hideNotify.
     */
    @Test(timeout = 30000)
    public void job01StartFadesInTheTitleThenShowsTheMenu() throws Exception {
        GameCanvas c = canvas();
        // Polls every 5 ms, at most 400 times, until the live fade is between 100 and 150, so the
        // title is caught partway through.
        for (int i = 0; i < 400 && (c.fadeLevel < 100 || c.fadeLevel > 150); i++) {
            Thread.sleep(5);
        }
        // hideNotify stops the canvas's timer. The sleep gives it time to stop before this test
        // renders frames by hand.
        c.hideNotify();
        Thread.sleep(60);
        // The fade must still be running, so the two ink readings below are taken mid-fade.
        assertTrue("still in the intro", c.fadeLevel > 0);
        frames(1);
        int early = titleInk();
        assertTrue("the title is drawn", early < 255);
        frames(15);
        assertTrue("and darkens", titleInk() < early);
        // The fade ends when fadeLevel reaches -1. One more frame then draws the menu.
        while (c.fadeLevel != -1) {
            frames(1);
        }
        frames(1);
        // The exact colour at two fixed points identifies the cover and the logo.
        assertEquals("the cover", 0x3050a0, rgb(20, 50));
        assertEquals("the logo", 0xe0d040, rgb(80, 20));
        // on a screen of another width the board behind the cover is uncovered 8 columns a frame
        Rectangle screen = ((J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay()).getDisplayRectangle();
        // The shared display rectangle is 180 wide only while the second canvas is built and
        // started. It is reset to 176 so the MIDlet's canvas and later tests keep their width.
        screen.width = 180;
        GameCanvas wide = new GameCanvas(null);
        wide.startGame();
        // With the timer stopped, only the render calls below advance the reveal.
        wide.stopTimer();
        screen.width = 176;
        Thread.sleep(60);
        // Setting fadeLevel to -1 puts this canvas in the after-fade state seen at the end of the
        // loop above.
        wide.fadeLevel = -1;
        // At 8 columns a frame, 22 frames reach 176 and the 23rd would reach 184. The assertion
        // expects the count to stop at the 180-pixel width.
        for (int i = 0; i < 23; i++) {
            wide.needsRepaint = false;
            wide.render();
        }
        assertEquals(180, wide.cellsRevealed);
    }

    @Test
    public void job02MenuMovesWrapsAndStartsLevelZero() {
        // Uses the canvas that job01 already started; name ordering runs job01 first.
        GameCanvas c = canvas;
        // The menu has two items: down from 0 gives 1, and a second down wraps to 0.
        press(DOWN);
        assertEquals(1, c.menuSelection);
        press(DOWN);
        assertEquals(0, c.menuSelection);
        // Up wraps from 0 to 1, and the next up returns to 0, so SOFT_LEFT picks item 0 and starts
        // a game.
        press(UP);
        assertEquals(1, c.menuSelection);
        press(UP);
        press(SOFT_LEFT);
        assertEquals(1, c.state);
        // The level title holds for 60 frames with the game paused, and the 61st ends it. That is
        // why newGame runs 61 frames.
        frames(60);
        assertEquals("the title holds", 2, c.game.state);
        assertEquals(1, c.game.paused);
        assertEquals("Crueast", c.game.script.levelNames[c.game.level].trim());
        frames(1);
        assertEquals(0, c.game.state);
        assertEquals(0, c.game.paused);
        assertEquals(0, c.game.level);
    }

    @Test
    public void job03WalkMovesOneTileAndIsStopped() throws Exception {
        Game g = newGame(3);
        Walker girl = walker(0);
        // On the 15 × 15 map, 224 = 14 × 15 + 14.
        assertEquals("bottom-right corner", 224, girl.state.tileIndex);
        int x = girl.state.tileX;
        press(LEFT);
        // A key press changes tileIndex at once. tileX then moves 12 pixels every 2 frames, so a
        // 24-pixel step takes four frames; walk runs five.
        assertEquals(223, girl.state.tileIndex);
        frames(2);
        assertEquals(x - 12, girl.state.tileX);
        frames(2);
        assertEquals(x - 24, girl.state.tileX);
        // From 223 the first R returns to 224. The next R is refused by the right edge and D by
        // the bottom edge.
        walk("R");
        walk("R");
        walk("D");
        assertEquals("edges", 224, girl.state.tileIndex);
        // One row up is 224 − 15 = 209. The second U is refused.
        walk("U");
        walk("U");
        assertEquals("a wall (13)", 209, girl.state.tileIndex);
        // Walker 1 is activated on 208, the cell left of 209, so the L step is refused.
        walker(1).state.active = 1;
        walker(1).state.tileIndex = 208;
        walk("L");
        assertEquals("another walker", 209, girl.state.tileIndex);
    }

    @Test
    public void job04TalkPausesScrollsAndRaisesTheBlast() throws Exception {
        Game g = newGame(4);
        walk(TO_MASTER);
        // 148 is the cell just left of the master at 149, so RIGHT faces him.
        assertEquals(148, walker(0).state.tileIndex);
        g.healthValue = 100;
        press(RIGHT);
        assertEquals(4, g.state);
        assertEquals(1, g.paused);
        frames(1);
        // On the first frame messageLine becomes the text's length divided by 6. For example, a
        // 60-letter message gives 10.
        assertEquals("the master's words", g.script.hintMessages[3].length() / 6, g.messageLine);
        assertTrue("words scroll", untilPlay(g) > 20);
        // With healthValue 100 the talk picks hint 3, raises lifeLevel from its start to 2 and
        // empties healthValue.
        assertEquals(3, g.randomChoice);
        assertEquals(2, g.lifeLevel);
        assertEquals(0, g.healthValue);
        // A talk at lifeLevel 4 leaves it at 4.
        g.lifeLevel = 4;
        g.healthValue = 100;
        press(RIGHT);
        untilPlay(g);
        assertEquals("at most 4", 4, g.lifeLevel);
        // With healthValue 50 the talk picks hint 4, so which words are shown depends on
        // healthValue.
        g.healthValue = 50;
        press(RIGHT);
        frames(1);
        assertEquals("words follow healthValue", 4, g.randomChoice);
        untilPlay(g);
        // Twelve L steps take the girl from 148 to 136. LEFT there starts a townsperson's talk.
        walk("LLLLLLLLLLLL");
        assertEquals(136, walker(0).state.tileIndex);
        press(LEFT);
        assertEquals("a townsperson", 5, g.state);
        frames(1);
        assertEquals(g.script.cruiseMessages[g.randomChoice].length() / 6, g.messageLine);
        untilPlay(g);
    }

    @Test
    public void job05CollectIceAndLife() throws Exception {
        Game g = newGame(5);
        int[] cells = g.tileMap.cellTypes;
        g.healthMax = 60;
        // Ice ahead raises healthMax by 10, from 60 to 70. The girl stays on 224 because the item
        // is taken from the cell she faces.
        cells[223] = 11;
        walk("L");
        assertEquals(70, g.healthMax);
        cells[222] = 11;
        // 95 + 10 is capped at 100. The first L moves onto the now-empty 223, and the second takes
        // the ice on 222.
        g.healthMax = 95;
        walk("LL");
        assertEquals(100, g.healthMax);
        assertEquals("collected, not walked into", 223, walker(0).state.tileIndex);
        // A life item gives healthValue 50 here. In the next case, 70 + 50 is capped at 100.
        cells[222] = 27;
        walk("L");
        assertEquals(50, g.healthValue);
        cells[221] = 27;
        g.healthValue = 70;
        walk("LL");
        assertEquals(100, g.healthValue);
        assertEquals(0, cells[221] + cells[222] + cells[223]);
    }

    @Test
    public void job06BombBurstsAlongFourArms() throws Exception {
        Game g = newGame(6);
        int[] cells = g.tileMap.cellTypes;
        g.lifeLevel = 2;
        // Twelve L steps from 224 put the girl and her bombs on 212, row 14, column 2.
        walk("LLLLLLLLLLLL");
        // left arm: walls; up arm: the girl's way out, then a grave; right arm: a guard that can
        // only pace the arm, behind a wall of 29
        cells[211] = 1;
        cells[210] = 6;
        cells[182] = 12;
        cells[213] = 29;
        cells[199] = 3;
        cells[215] = 3;
        Actor guard = walker(1).state;
        guard.active = 1;
        guard.tileIndex = 214;
        guard.hasKey = 1;
        // With lifeLevel 2, three presses leave only two bombs active.
        press(SOFT_LEFT);
        press(SOFT_LEFT);
        press(SOFT_LEFT);
        assertEquals("hitCounts", 2, g.bombs.activeCount);
        // The girl steps U then L to stand off the arms before 40 frames let every bomb finish.
        walk("UL");
        frames(40);
        assertEquals(0, g.bombs.activeCount);
        assertEquals(0, cells[211]);
        assertEquals(0, cells[210]);
        assertEquals(16, cells[182]);
        assertEquals(32, cells[213]);
        assertEquals("the guard stops", 0, guard.active);
        assertEquals("and leaves the key", 23, cells[guard.tileIndex]);
        assertEquals("the grave speaks", 7, g.state);
        assertEquals(1, walker(0).state.active);
        untilPlay(g);
        // The second case uses a fresh game seeded 16. A bomb laid beside the master is escaped by
        // L and D, and the blast reaching 149 makes him speak.
        g = newGame(16);
        walk(TO_MASTER);
        press(SOFT_LEFT);
        walk("LD");
        frames(40);
        assertEquals("the master speaks", 6, g.state);
        assertEquals(24, g.tileMap.cellTypes[149]);
    }

    @Test
    public void job07KeyOpensADoor() throws Exception {
        Game g = newGame(7);
        int[] cells = g.tileMap.cellTypes;
        // Door count before the key is used. Using the key must add exactly one door.
        int doors = count(cells, 5);
        cells[223] = 23;
        // LEFT toward the key uses it (state 8) and clears its cell, and the girl does not move.
        press(LEFT);
        assertEquals(8, g.state);
        assertEquals(0, cells[223]);
        assertEquals(doors + 1, count(cells, 5));
        untilPlay(g);
    }

    @Test
    public void job08StairsAndHashLeadThroughTheLevels() throws Exception {
        Game g = newGame(8);
        walk(TO_STAIRS);
        assertEquals(10, walker(0).state.tileIndex);
        // UP on the stairs loads level 1 with its title (state 2). That map is 21 × 21 = 441
        // cells.
        press(UP);
        assertEquals(1, g.level);
        assertEquals(2, g.state);
        assertEquals(21, g.tileMap.mapWidth);
        assertEquals(441, g.tileMap.cellCount);
        assertEquals("no life on level 1", 0, count(g.tileMap.cellTypes, 27));
        // Walkers 1 to 9 are the guards. All nine must be active and exactly one must carry the
        // key.
        int guards = 0, keys = 0;
        for (int i = 1; i < 10; i++) {
            guards += walker(i).state.active;
            keys += walker(i).state.hasKey;
        }
        assertEquals(9, guards);
        assertEquals(1, keys);
        int at = walker(0).state.tileIndex;
        assertEquals("beside the way up", 10, g.tileMap.cellTypes[at + 1]);
        // 61 frames clear the level title before the girl can step.
        frames(61);
        walk("R");
        assertEquals(at + 1, walker(0).state.tileIndex);
        // RIGHT on the way up returns to level 0, where the girl lands on 25.
        press(RIGHT);
        assertEquals(0, g.level);
        assertEquals(25, walker(0).state.tileIndex);
        // Each '#' advances one level. Eleven presses from 0 go 1..10 and then wrap to 0, hence
        // level % 11.
        for (int level = 1; level <= 11; level++) {
            press('#');
            assertEquals(level % 11, g.level);
        }
        assertEquals("The gate of hell", g.script.levelNames[10].trim());
    }

    @Test
    public void job09GuardsStepAndHurtTheGirl() throws Exception {
        Game g = newGame(9);
        // '#' moves to level 1, where the guards are, and 61 frames clear its title.
        press('#');
        frames(61);
        int[] before = new int[10];
        for (int i = 1; i < 10; i++) {
            before[i] = walker(i).state.tileIndex;
        }
        // After 8 frames, at least one of the nine guards must have changed tile.
        frames(8);
        int moved = 0;
        for (int i = 1; i < 10; i++) {
            moved += before[i] != walker(i).state.tileIndex ? 1 : 0;
        }
        assertTrue("guards walk", moved > 0);
        Actor guard = walker(1).state;
        for (int health : new int[] { 100, 5 }) {
            g.healthMax = health;
            // On the 21-wide map, −21 is the row above. The guard faces down (2) and is idle,
            // since animStep = ownerType.
            guard.tileIndex = walker(0).state.tileIndex - 21;
            guard.direction = 2;
            guard.animStep = guard.ownerType;
            // One frame costs the girl 10 healthMax: 100 becomes 90, and 5 becomes −5, which ends
            // the game (state 1).
            frames(1);
            assertEquals(health - 10, g.healthMax);
        }
        assertEquals("game over", 1, g.state);
    }

    @Test
    public void job10GameOverThenANewGame() throws Exception {
        Game g = newGame(10);
        walk("L");
        g.lifeLevel = 3;
        g.healthMax = 40;
        // The bomb is laid on the girl's own cell. Up to 40 frames let it burst and end the game.
        press(SOFT_LEFT);
        for (int i = 0; i < 40 && g.state != 1; i++) {
            frames(1);
        }
        assertEquals("bombed herself", 1, g.state);
        assertEquals(0, walker(0).state.active);
        int shown = 0;
        // The canvas's GAME OVER state must last exactly 20 frames before returning to the menu.
        // The next game starts from level 0, full healthMax, lifeLevel 1 and an active girl.
        while (canvas.state == 1 && shown < 100) {
            frames(1);
            shown++;
        }
        assertEquals("GAME OVER holds", 20, shown);
        assertEquals("the menu", 0, canvas.state);
        assertEquals(0, g.level);
        assertEquals(100, g.healthMax);
        assertEquals(1, g.lifeLevel);
        assertEquals(1, walker(0).state.active);
    }

    @Test
    public void job11LeavingAndPausing() throws Exception {
        Game g = newGame(11);
        // SOFT_RIGHT and '0', each held for one frame, return to the menu. SOFT_LEFT then starts
        // the game again.
        for (int key : new int[] { SOFT_RIGHT, '0' }) {
            canvas.keyPressed(key);
            frames(1);
            canvas.keyReleased(key);
            assertEquals("back to the menu", 0, canvas.state);
            press(SOFT_LEFT);
        }
        int timer = g.stateTimer;
        // showNotify restarts the timer. Over 300 ms, stateTimer must advance by more than 2, and
        // after hideNotify it must stay still.
        canvas.showNotify();
        Thread.sleep(300);
        canvas.hideNotify();
        Thread.sleep(60);
        timer = g.stateTimer - timer;
        assertTrue("the timer runs", timer > 2);
        int stopped = g.stateTimer;
        Thread.sleep(200);
        assertEquals("and stops", stopped, g.stateTimer);
        frames(61);
        g.tileMap.cellTypes[223] = 23;
        // Using the key pauses the game. The next LEFT only unpauses, and the third walks onto the
        // cleared 223.
        press(LEFT);
        assertEquals(1, g.paused);
        press(LEFT);
        assertEquals(0, g.paused);
        assertEquals(0, g.state);
        assertEquals("the key only unpauses", 224, walker(0).state.tileIndex);
        press(LEFT);
        assertEquals(223, walker(0).state.tileIndex);
    }

    @Test
    public void job12StarChangesTheTownAndSendShowsAMessage() throws Exception {
        Game g = newGame(12);
        int[] cells = g.tileMap.cellTypes;
        // '*' rewrites the town. Items 24/25 and types 12/22 are gone, and three fixed cells take
        // the types asserted.
        press('*');
        assertEquals(0, count(cells, 24) + count(cells, 25));
        assertEquals(0, count(cells, 12) + count(cells, 22));
        assertEquals("a grave", 28, cells[23]);
        assertEquals("a wall", 38, cells[134]);
        assertEquals("the master's cell", 32, cells[149]);
        // Key −10 opens a message (state 3) whose 60 letters give messageLine 10.
        press(-10);
        assertEquals(3, g.state);
        frames(1);
        assertEquals("a 60-letter message", 10, g.messageLine);
        assertTrue(untilPlay(g) > 20);
    }

    @Test
    public void job13ViewFollowsTheGirlAndBarsShowHealth() throws Exception {
        Game g = newGame(13);
        press('#');
        frames(61);
        g.healthMax = 60;
        g.healthValue = 40;
        for (String path : new String[] { "", "UUU", "LLLLLL" }) {
            walk(path);
            Actor girl = walker(0).state;
            Viewport v = canvas.viewport;
            // The view centres on the girl, at tileX − 88 (half of 176) and tileY − 110 (half of
            // 220). It is clamped to 0 and to 504 − screen, where 504 = 21 tiles × 24 pixels. For
            // example, tileX 50 gives −38, clamped to 0.
            assertEquals(Math.max(0, Math.min(girl.tileX - 88, 504 - 176)), v.x);
            assertEquals(Math.max(0, Math.min(girl.tileY - 110, 504 - 220)), v.y);
            // +12 is the middle of the girl's 24-pixel tile.
            assertEquals("the girl", 0xe060a0, rgb(girl.tileX - v.x + 12, girl.tileY - v.y + 12));
        }
        // With healthMax 60 and healthValue 40, the red bar ends at column 35 and the green bar at
        // column 25.
        assertEquals(0xff0000, rgb(35, 5));
        assertNotEquals(0xff0000, rgb(36, 5));
        assertEquals(0x8aff00, rgb(25, 10));
        assertNotEquals(0x8aff00, rgb(26, 10));
    }

    @Test
    public void job99MenuItemOneExitsToTheLauncher() throws Exception {
        // Sets the menu directly, so this test works whatever state the earlier tests left.
        canvas.state = 0;
        canvas.menuSelection = 1;
        press(SOFT_LEFT);
        // Leaving the MIDlet runs asynchronously, so the test polls for up to 2 s until the
        // launcher is current.
        for (int i = 0; i < 100 && !(MIDletBridge.getCurrentMIDlet() instanceof Launcher); i++) {
            Thread.sleep(20);
        }
        assertTrue(MIDletBridge.getCurrentMIDlet() instanceof Launcher);
    }
}
