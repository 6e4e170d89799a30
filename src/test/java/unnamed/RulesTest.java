/*
 * Plays chapter 1 level 1 with tips off and checks the rules on small forced boards: which pairs
 * link, where levels 1 to 5 leave tiles after a match, and how the combo grows and resets. It also
 * checks the hint on a board with no linkable pair, tools at zero, pausing, the clock stopped by
 * the menu, and a result that keeps a higher best score.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import ZaldaLia.GameMain;

/** The rules of play, on the board of chapter 1 level 1. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RulesTest extends GameDriver {
    /** A pair in the bottom right that keeps the board from running out of moves. */
    static final int[] SPARE = { 9, 9, 4, 9, 9, 5 };

    @BeforeClass
    public static void startGame() throws Exception {
        startToMainMenu();
        game.storyDone = true; // no tips: ClassicTest plays them
        toLevelSelect();
        playLevel();
    }

    @Before
    public void freshTimer() {
        game.gameStart = System.currentTimeMillis(); // each test gets the level's full time
    }

    /**
     * Appends SPARE after the given triples before setBoard, so with no arguments the board holds
     * only the spare pair.
     */
    static void layout(int... tiles) throws Exception {
        int[] all = Arrays.copyOf(tiles, tiles.length + SPARE.length);
        System.arraycopy(SPARE, 0, all, tiles.length, SPARE.length);
        setBoard(all);
    }

    /** Plays a pair and tells whether it was linked; waits for the burst to end. */
    static boolean links(int row1, int col1, int row2, int col2) throws Exception {
        // A miss leaves the score unchanged, which is how a link is told apart from a miss.
        int score = game.score;
        // Clearing matchDone first makes the wait below see the end of this match's burst, not an
        // earlier one.
        setField(game, "matchDone", false);
        tapPair(row1, col1, row2, col2);
        if (game.score == score) {
            tapCell(row2, col2); // drops the pick the miss kept
            return false;
        }
        waitFor("burst over", () -> (Boolean) field(game, "matchDone"));
        return true;
    }

    @Test
    public void a_linkRules() throws Exception {
        layout(1, 0, 0, 1, 0, 3);
        assertTrue("same row", links(0, 0, 0, 3));
        layout(1, 0, 0, 1, 5, 0);
        assertTrue("same column", links(0, 0, 5, 0));
        // One corner: (0,0) reaches (3,2) by turning at (0,2), since the kind-2 tile at (3,0)
        // blocks the other corner.
        layout(1, 0, 0, 1, 3, 2, 2, 3, 0);
        assertTrue("one corner", links(0, 0, 3, 2));
        // Kind-2 tiles at (1,2) and (3,0) block both one-corner paths, so the link has to turn
        // twice, for example at (2,0) and (2,2).
        layout(1, 1, 0, 1, 3, 2, 2, 1, 2, 2, 3, 0);
        assertTrue("two corners", links(1, 0, 3, 2));
        // Row 0 between the kind-1 tiles is filled and row 1 is blocked below them, so the path
        // runs above the board.
        layout(1, 0, 0, 1, 0, 3, 2, 0, 1, 2, 0, 2, 3, 1, 0, 3, 1, 3);
        assertTrue("through the lane above", links(0, 0, 0, 3));
        // The kind-2 tiles at (4,3) and (5,2) shut the square between the two kind-1 tiles.
        layout(1, 4, 2, 2, 4, 3, 2, 5, 2, 1, 5, 3);
        assertFalse("blocked", links(4, 2, 5, 3));
        layout(1, 0, 0, 2, 0, 1);
        assertFalse("other kind", links(0, 0, 0, 1));
    }

    @Test
    public void b_eachLevelClosesTheGapsByItsOwnRule() throws Exception {
        game.level = 1;
        // Level 1: after (5,0) and (5,1) are matched, the kind 3 and 4 tiles laid at rows 3 and 4
        // of column 0 are found at rows 5 and 6.
        layout(3, 3, 0, 4, 4, 0, 1, 5, 0, 1, 5, 1);
        links(5, 0, 5, 1);
        assertColumn(0, 0, 0, 0, 0, 3, 4);
        game.level = 2;
        // Levels 2 and 4 keep the checked tiles where they were laid.
        layout(3, 2, 0, 4, 4, 0, 1, 1, 0, 1, 1, 1, 5, 5, 0);
        links(1, 0, 1, 1);
        assertColumn(0, 0, 3, 0, 4, 0, 5);
        game.level = 3;
        layout(3, 7, 0, 4, 9, 0, 1, 6, 0, 1, 6, 1);
        links(6, 0, 6, 1);
        assertColumn(0, 0, 0, 0, 0, 0, 0, 3, 0, 4, 0);
        game.level = 4;
        layout(3, 2, 3, 4, 2, 5, 1, 2, 1, 1, 7, 1);
        links(2, 1, 7, 1);
        assertArrayEquals(new int[] { 0, 0, 3, 0, 4, 0 }, board()[2]);
        game.level = 5;
        // Level 5: after (3,1) and (3,4) are matched, the kind-3 tile laid at (3,2) is found at
        // (3,0), and the rest of row 3 is empty.
        layout(3, 3, 2, 1, 3, 1, 1, 3, 4);
        links(3, 1, 3, 4);
        assertArrayEquals(new int[] { 3, 0, 0, 0, 0, 0 }, board()[3]);
    }

    @Test
    public void c_comboGrowsWithQuickMatchesAndResetsAfterTwelveSeconds() throws Exception {
        game.level = 1;
        layout(1, 0, 0, 1, 0, 1, 2, 2, 0, 2, 2, 1);
        game.tickStart = System.currentTimeMillis() - 13000; // as if the last match were 13 s ago
        // Two ticks let the game thread see that more than twelve seconds have passed and reset
        // the combo to 0.
        ticks(2);
        assertEquals((short) 0, field(game, "combo"));
        int score = game.score;
        // The first match after the reset adds 10 and the quick second adds 20, 30 in all.
        links(0, 0, 0, 1);
        assertEquals(score + 10, game.score);
        links(2, 0, 2, 1);
        assertEquals(score + 30, game.score);
    }

    @Test
    public void d_hintReshufflesWithoutAPairAndToolsAtZeroDoNothing() throws Exception {
        // This is the shut square from a_linkRules with no spare pair. The hint still costs one
        // and reshuffles the four tiles, counted as 56 empty cells and two of each kind.
        setBoard(1, 4, 2, 2, 4, 3, 2, 5, 2, 1, 5, 3);
        int hints = game.toolCounts[0];
        key('*');
        assertEquals(hints - 1, game.toolCounts[0]);
        int[] kinds = new int[3];
        for (int[] row : board()) {
            for (int kind : row) {
                kinds[kind]++;
            }
        }
        assertArrayEquals("reshuffled, same tiles", new int[] { 56, 2, 2 }, kinds);
        // Tools are used until all three counts reach 0.
        while (game.toolCounts[0] + game.toolCounts[1] + game.toolCounts[2] > 0) {
            key('*');
            key('0');
            key('#');
        }
        // With only the spare pair left and no tools, '0', its button, '*' and '#' change nothing:
        // the clock, the hint mark and the spare tiles stay.
        layout();
        game.hintMarked = false;
        long start = game.gameStart;
        key('0');
        tap(10, 230);
        key('*');
        key('#');
        assertEquals(start, game.gameStart);
        assertFalse(game.hintMarked);
        assertEquals(9, board()[9][4]);
        assertEquals(9, board()[9][5]);
    }

    @Test
    public void e_pauseKeepsTheSoundStateAndOnlyResumesOnItsKeys() throws Exception {
        assertEquals(0, GameCanvas.activeState);
        // Pausing twice leaves sound state 1. While paused, UP and the right soft key keep the
        // game paused, and a tap resumes it with sound state 0; the menu opened by the pause is
        // then closed.
        MIDletBridge.getMIDletAccess(GameMain.instance).pauseApp();
        MIDletBridge.getMIDletAccess(GameMain.instance).pauseApp();
        assertEquals(1, GameCanvas.activeState);
        key(UP);
        key(SOFT_RIGHT);
        assertTrue(canvas.paused);
        tap(120, 160);
        assertFalse(canvas.paused);
        assertEquals(0, GameCanvas.activeState);
        key(SOFT_RIGHT);
        assertFalse(game.menuOpen);
    }

    @Test
    public void f_theOpenMenuStopsTheClock() throws Exception {
        ticks(2);
        key(SOFT_LEFT);
        ticks(2);
        // With the menu open, elapsedSecs stays the same across 2.2 seconds, and closing the menu
        // does not count the stopped time afterwards.
        int elapsed = game.elapsedSecs;
        Thread.sleep(2200);
        assertEquals(elapsed, game.elapsedSecs);
        key(SOFT_RIGHT);
        ticks(2);
        assertEquals(elapsed, game.elapsedSecs);
    }

    @Test
    public void g_resultKeepsTheBestScoreAndAnOpenLevelGetsNoNotice() throws Exception {
        game.bestScores[0][0] = 99999; // a best no play reaches
        ((boolean[][]) field(game, "unlocked"))[0][1] = true; // level 2 open already
        // A result below 99999 keeps the stored best. With level 2 already open, FIRE goes to the
        // level select without the new-level notice.
        setBoard(1, 0, 0, 1, 0, 1);
        tapPair(0, 0, 0, 1);
        waitFor("result", () -> GameCanvas.mode == 0 && game.showResult && GameCanvas.subMode == -1);
        ticks(2);
        assertEquals(99999, game.bestScores[0][0]);
        key(FIRE);
        assertEquals(6, GameCanvas.subMode);
        assertFalse((Boolean) field(game, "popupShown"));
        assertFalse(game.showResult);
    }

    /**
     * Compares the first top.length rows of the column with top, starting at row 0.
     */
    static void assertColumn(int col, int... top) throws Exception {
        for (int row = 0; row < top.length; row++) {
            assertEquals("row " + row, top[row], board()[row][col]);
        }
    }
}
