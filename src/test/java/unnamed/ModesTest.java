/*
 * Starts a game with tips off, opens every campaign level and clears chapter 6 level 5. That shows
 * the ending story and saves the all-cleared flag, which opens the endless and pattern modes.
 * Endless mode goes from level to level on the board and ends in a result after the last level.
 * Pattern mode lays boards from the map resources. Tests run in name order, each starting where
 * the last one stopped.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.InputStream;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The end of the campaign, then the endless and pattern modes it opens. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ModesTest extends GameDriver {
    @BeforeClass
    public static void startGame() throws Exception {
        startToMainMenu();
        game.storyDone = true; // no tips: ClassicTest plays them
    }

    /** Clears the board by one last pair and waits for the clear banner to end. */
    static void clearBoard() throws Exception {
        // The board becomes a single kind-5 pair at (4,2) and (4,3), and matching it clears the
        // board.
        setBoard(5, 4, 2, 5, 4, 3);
        tapPair(4, 2, 4, 3);
        waitFor("clear banner", () -> game.bannerShown);
        waitFor("banner over", () -> !game.bannerShown);
    }

    @Test
    public void a_clearingChapterSixLevelFiveEndsTheCampaign() throws Exception {
        boolean[][] unlocked = (boolean[][]) field(game, "unlocked");
        for (boolean[] chapter : unlocked) {
            java.util.Arrays.fill(chapter, true); // playing all thirty levels would take too long
        }
        toCarousel();
        // LEFT wraps the carousel from chapter 1 to chapter 6 (index 5); the two FIREs confirm it
        // and pass its story.
        key(LEFT);
        assertEquals(5, game.selIndex);
        key(FIRE);
        key(FIRE);
        assertEquals(6, game.chapter);
        waitFor("level select shown", () -> !game.transitioning);
        // UP wraps from level 1 to level 5 (index 4).
        key(UP);
        assertEquals(4, game.menuIndex);
        playLevel();
        assertEquals(5, game.level);
        clearBoard();
        waitFor("result", () -> GameCanvas.mode == 0 && game.showResult && GameCanvas.subMode == -1);
        key(FIRE);
        assertEquals("ending story", 5, GameCanvas.subMode);
        assertTrue(game.allCleared);
        key(FIRE);
        assertEquals(0, GameCanvas.subMode);
        key(FIRE);
        // A new GameScreen that reloads the records shows that all-cleared was saved.
        GameScreen restarted = new GameScreen();
        restarted.loadRecords();
        assertTrue(restarted.allCleared);
    }

    @Test
    public void b_endlessModeRunsThroughTheLevelsOnOneBoard() throws Exception {
        // With the campaign cleared, DOWN and FIRE start endless mode at chapter 1 level 1.
        key(DOWN);
        key(FIRE);
        waitFor("board", () -> GameCanvas.mode == 0);
        assertEquals(1, game.chapter);
        assertEquals(1, game.level);
        waitFor("intro over", () -> !game.introPlaying);
        // In endless mode a cleared board goes straight to the next level's intro instead of a
        // result.
        clearBoard();
        assertEquals(2, game.level);
        assertEquals(0, GameCanvas.mode);
        assertTrue("next level's intro", game.introPlaying);
        waitFor("intro over", () -> !game.introPlaying);
        game.chapter = 6; // playing all thirty levels would take too long
        game.level = 5;
        clearBoard();
        waitFor("result", () -> GameCanvas.mode == 0 && game.showResult && GameCanvas.subMode == -1);
        key(FIRE);
        assertEquals(1, GameCanvas.mode);
        assertEquals(0, GameCanvas.subMode);
    }

    @Test
    public void c_patternModePlaysTheTenMaps() throws Exception {
        key(DOWN);
        key(DOWN);
        key(FIRE);
        waitFor("board", () -> GameCanvas.mode == 0);
        assertEquals("no points from the endless game", 0, game.score);
        // Pattern mode starts from map 0 with a score of 0. After one clear the board follows map
        // 1 while mapIndex reads 2, and after the last map the result resets mapIndex to 1.
        assertBoardFollowsMap(0);
        waitFor("intro over", () -> !game.introPlaying);
        clearBoard();
        assertEquals((byte) 2, field(game, "mapIndex"));
        assertBoardFollowsMap(1);
        waitFor("intro over", () -> !game.introPlaying);
        setField(game, "mapIndex", (byte) 10); // playing all ten maps would take too long
        clearBoard();
        waitFor("result", () -> GameCanvas.mode == 0 && game.showResult && GameCanvas.subMode == -1);
        assertEquals((byte) 1, field(game, "mapIndex"));
        key(FIRE);
        assertEquals(0, GameCanvas.subMode);
    }

    /**
     * A map resource holds one byte per cell, row by row, for 10 rows of 6 columns. A byte of 1
     * must match a filled cell, and any other byte an empty one.
     */
    static void assertBoardFollowsMap(int map) throws Exception {
        InputStream in = ModesTest.class.getResourceAsStream("/Map/" + map + ".map");
        int[][] board = board();
        for (int row = 0; row < 10; row++) {
            for (int col = 0; col < 6; col++) {
                assertEquals("cell " + row + "," + col, in.read() == 1, board[row][col] != 0);
            }
        }
    }
}
