/*
 * Checks single game rules by calling the level script, mover, bomb scheduler, tile map, Rect and
 * Viewport directly, with no frames or key presses. setUp builds a fresh Game per test against the
 * MIDlet's canvas from Phone, after stopping that canvas's timer and seeding its random generator
 * with 7, so generated layouts repeat from run to run. openMap reuses that game's first walker on
 * a map filled with ground.
 */
package elvario;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

/** The rules the jobs rest on, each on a game of its own beside the MIDlet's canvas. */
public class GameRulesTest {

    Game game;

    @Before
    public void setUp() throws Exception {
        GameCanvas canvas = Phone.canvas();
        // Stops the timer so the canvas does not render while a test changes state.
        canvas.hideNotify();
        canvas.random.setSeed(7);
        game = new Game();
        game.init(canvas);
    }

    @Test
    public void generatedLevelIsNineBlocksOfLevelTilesAndOneWayUp() {
        LevelScript script = game.script;
        int[] cells = game.tileMap.cellTypes;
        // Fills the 21 × 21 map and then checks for exactly one way up (10). It must lie between
        // 340 and 418, rows 16 to 19, and its four neighbours must be empty.
        script.generateLevel(game);
        int up = -1;
        for (int i = 0; i < 441; i++) {
            if (cells[i] == 10) {
                assertEquals("one way up", -1, up);
                up = i;
            }
        }
        assertTrue(up >= 340 && up <= 418);
        for (int free : new int[] { up - 21, up - 1, up + 1, up + 21 }) {
            assertEquals(0, cells[free]);
        }
        // The map is a 3 × 3 grid of 7 × 7 blocks. For example, cell 100 is row 4, column 16, so
        // it reads block randomKeys[2] at offset 4 × 7 + 2 = 30.
        for (int i = 0; i < 441; i++) {
            int row = i / 21, col = i % 21;
            int block = script.randomKeys[row / 7 * 3 + col / 7];
            if (Math.abs(i - up) != 1 && Math.abs(i - up) != 21 && i != up) {
                assertEquals("cell " + i, script.levelTiles[block][row % 7 * 7 + col % 7], cells[i]);
            }
        }
    }

    /** The girl alone on an open 15 × 15 map, idle on the given cell. */
    Walker openMap(int cell) {
        // 16 is a walkable ground type, so only edges and other walkers can stop a move.
        Arrays.fill(game.tileMap.cellTypes, 16);
        Walker girl = game.actors.actors[0];
        girl.state.tileIndex = cell;
        girl.state.animStep = girl.state.ownerType;
        return girl;
    }

    @Test
    public void moversStopAtTheMapEdges() {
        ActorMover mover = game.mover;
        // Pairs of {cell, direction}: 14, the top-right corner, is blocked right (1) and up (0).
        // 210, the bottom-left corner, is blocked down (2) and left (3).
        int[][] blocked = { { 14, 1 }, { 14, 0 }, { 210, 3 }, { 210, 2 } };
        for (int[] at : blocked) {
            Walker girl = openMap(at[0]);
            assertEquals(-1, mover.tryMove(0, at[1]));
            assertEquals(at[0], girl.state.tileIndex);
        }
        assertEquals(1, mover.tryMove(0, 1));
        assertEquals(211, game.actors.actors[0].state.tileIndex);
        // ice just past the right edge lies on the next row and is not taken
        openMap(14);
        // 14 + 1 = 15 is column 0 of the next row, so the right-edge check must come before the
        // item check.
        game.tileMap.cellTypes[15] = 11;
        assertEquals(-1, mover.tryMove(0, 1));
        // a guard turns clockwise at an edge, from left (3) round to up (0)
        Walker guard = game.actors.actors[1];
        guard.state.active = 1;
        guard.state.tileIndex = 29;
        // From 29, column 14, a guard asked to go right turns down and stays put. From 30 (column
        // 0), left turns up; from 3 (row 0), up turns right.
        assertEquals(2, mover.chooseDirection(1, 1));
        assertEquals(29, guard.state.tileIndex);
        guard.state.tileIndex = 30;
        assertEquals(0, mover.chooseDirection(1, 3));
        guard.state.tileIndex = 3;
        assertEquals(1, mover.chooseDirection(1, 0));
        assertEquals(103, mover.chooseDirection(1, 3));
        assertEquals(2, guard.state.tileIndex);
    }

    @Test
    public void blastArmsEndAtTheMapEdges() {
        Scheduler blast = game.bombs;
        // nextCell returns cell + (step + 1) × offset. From 23, up step 0 gives 8, and down step 1
        // gives 23 + 30 = 53. It returns −1 as soon as the arm would cross an edge, including a
        // wrap into the next row.
        assertEquals(8, blast.nextCell(23, 0, 0));
        assertEquals(-1, blast.nextCell(23, 0, 1));
        assertEquals(53, blast.nextCell(23, 2, 1));
        assertEquals(-1, blast.nextCell(212, 2, 0));
        assertEquals(14, blast.nextCell(12, 1, 1));
        assertEquals(-1, blast.nextCell(12, 1, 2));
        assertEquals(-1, blast.nextCell(14, 1, 0));
        assertEquals(15, blast.nextCell(17, 3, 1));
        assertEquals(-1, blast.nextCell(17, 3, 2));
        assertEquals(-1, blast.nextCell(15, 3, 0));
    }

    @Test
    public void cellsTellWhatCanBeUsedOrWalked() {
        TileMap map = game.tileMap;
        int[] cells = map.cellTypes;
        // With mode 2, each item returns its type and records the cell as pendingKey. With mode 1
        // (walk), the same cell is refused.
        for (int item : new int[] { 11, 23, 24, 25, 27 }) {
            cells[40] = item;
            assertEquals(item, map.checkTile(40, 2));
            assertEquals(40, game.pendingKey);
            assertEquals(-1, map.checkTile(40, 1));
        }
        for (int ground : new int[] { 0, 4, 5, 10, 16, 17, 32, 33 }) {
            cells[41] = ground;
            assertEquals(1, map.checkTile(41, 1));
            assertEquals(-1, map.checkTile(41, 2));
        }
        for (int wall : new int[] { 1, 3, 12, 13, 28 }) {
            cells[42] = wall;
            assertEquals(-1, map.checkTile(42, 1));
        }
        // Mode 3 is refused even on ground that mode 1 accepts.
        assertEquals(-1, map.checkTile(41, 3));
    }

    @Test
    public void rectKeepsEdgesForRectsAndNotForPoints() {
        Rect outer = new Rect();
        outer.right = 10;
        outer.bottom = 10;
        Rect inner = new Rect();
        inner.right = 10;
        inner.bottom = 10;
        // A rect counts as contained when it shares the outer rect's edges. A point on the left or
        // bottom edge does not count.
        assertEquals(1, outer.containsRect(inner));
        inner.left = -1;
        assertEquals(-1, outer.containsRect(inner));
        inner.left = 0;
        inner.bottom = 11;
        assertEquals(-1, outer.containsRect(inner));
        assertEquals(1, outer.containsPoint(5, 5));
        assertEquals(-1, outer.containsPoint(0, 5));
        assertEquals(-1, outer.containsPoint(5, 10));
    }

    @Test
    public void viewportStaysOnTheMapWhenClamped() {
        Viewport view = new Viewport();
        view.init(176, 220);
        view.viewRect.right = 360;
        view.viewRect.bottom = 360;
        // With mode 1, moveTo subtracts half the screen and clamps: 10 − 88 goes to 0, and 1000 is
        // limited to 360 − 176 = 184 and 360 − 220 = 140.
        view.moveTo(10, 10, 1);
        assertEquals(0, view.x);
        assertEquals(0, view.y);
        view.moveTo(1000, 1000, 1);
        assertEquals(360 - 176, view.x);
        assertEquals(360 - 220, view.y);
        // The clip rect extends 24 pixels past the view on each side: 184 − 24 = 160 and 360 + 24
        // = 384.
        assertEquals(360 - 176 - 24, view.clipRect.left);
        assertEquals(360 + 24, view.clipRect.right);
        // With mode 0 there is no clamping, so x = 10 − 88 = −78.
        view.moveTo(10, 10, 0);
        assertEquals(10 - 88, view.x);
    }
}
