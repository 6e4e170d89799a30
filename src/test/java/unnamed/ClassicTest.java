/*
 * Plays the classic campaign as one session: the tests run in name order, and each starts where
 * the last one left the game, so renaming or reordering them breaks the chain. The path runs from
 * the main menu through the chapter carousel and the level select onto chapter 1 level 1. It then
 * covers tips, scoring, tools, pausing, clearing the level, the in-game menu, time-out, leaving
 * the game, and music. Board states are forced with setBoard, and private fields are read by
 * reflection.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import org.microemu.MIDletBridge;

import ZaldaLia.GameMain;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The classic campaign, played in order in one game. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ClassicTest extends GameDriver {
    /**
     * Runs once for the class, so every test shares the game that starts on the main menu.
     */
    @BeforeClass
    public static void startGame() throws Exception {
        startToMainMenu();
    }

    @Test
    public void a_classicPathLeadsToTheBoard() throws Exception {
        toCarousel();
        // RIGHT moves the carousel to chapter 2, which is locked on fresh records, so FIRE shows a
        // notice while subMode stays at the carousel (10).
        key(RIGHT);
        assertEquals(1, game.selIndex);
        key(FIRE);
        assertTrue("chapter 2 is locked", (Boolean) field(game, "popupShown"));
        assertEquals(10, GameCanvas.subMode);
        key(FIRE);
        // A drag from x 200 to x 60 at y 150 moves the carousel back to chapter 1, index 0.
        swipe(200, 60, 150);
        assertEquals(0, game.selIndex);
        // Per the assertion message, it is the second tap at (50, 250) that confirms chapter 1 and
        // shows its story (subMode 11).
        tap(50, 250);
        tap(50, 250);
        assertEquals("a second tap low left confirms", 11, GameCanvas.subMode);
        assertEquals(1, game.chapter);
        key(FIRE);
        assertEquals(6, GameCanvas.subMode);
        // The level-select transition has to finish before DOWN moves the highlight.
        waitFor("level select shown", () -> !game.transitioning);
        // DOWN picks level 2, which is locked, so FIRE shows a notice; closing it leaves menuIndex
        // at 0, and FIRE then starts level 1 through the loading screen (subMode 12).
        key(DOWN);
        key(FIRE);
        assertTrue("level 2 is locked", (Boolean) field(game, "popupShown"));
        key(FIRE);
        assertEquals(0, game.menuIndex);
        key(FIRE);
        assertEquals(12, GameCanvas.subMode);
        // The board is mode 0 and opens with the level intro running; during the intro the left
        // soft key must not open the menu.
        waitFor("board", () -> GameCanvas.mode == 0);
        assertEquals(1, game.level);
        assertTrue(game.introPlaying);
        key(SOFT_LEFT);
        assertFalse("no menu during the intro", game.menuOpen);
        waitFor("intro over", () -> !game.introPlaying);
        // A few ticks give the game thread time to raise the first tip that the next test expects.
        ticks(3);
    }

    @Test
    public void b_tipsShowAfterTheIntroAndAfterMatches() throws Exception {
        assertTrue(game.storyPending);
        assertEquals(0, game.storyIndex);
        // A tap in the middle of the screen dismisses the first tip.
        tap(120, 160);
        assertFalse(game.storyPending);
        assertEquals(1, game.storyIndex);
        // Triples are kind, row, col: kind 1 at (9,0),(9,1), kind 2 at (9,3),(9,4), kind 3 at
        // (9,5),(8,5). Each match leaves pairs for the next tip.
        setBoard(1, 9, 0, 1, 9, 1, 2, 9, 3, 2, 9, 4, 3, 9, 5, 3, 8, 5);
        tapPair(9, 0, 9, 1);
        // Each match raises the next tip and FIRE dismisses it; after the third, storyDone is set
        // and no tip is pending.
        waitFor("second tip", () -> game.storyPending);
        key(FIRE);
        assertEquals(2, game.storyIndex);
        tapPair(9, 3, 9, 4);
        waitFor("third tip", () -> game.storyPending);
        key(FIRE);
        assertTrue(game.storyDone);
        assertFalse(game.storyPending);
    }

    @Test
    public void c_matchesScoreAndMissesKeepTheSecondTile() throws Exception {
        // The first pair, (9,0) of kind 1 and (9,1) of kind 2, is a miss because the kinds differ.
        setBoard(1, 9, 0, 2, 9, 1, 2, 9, 2, 1, 9, 5, 3, 9, 3, 3, 9, 4);
        int score = game.score;
        tapPair(9, 0, 9, 1);
        assertEquals(1, board()[9][0]);
        // After the miss, (9,1) stays picked as the first tile of a new pair, so RIGHT and FIRE
        // add (9,2) and match the two kind-2 tiles.
        assertEquals("miss keeps the second tile picked", 1, field(game, "selectStep"));
        assertEquals(9, field(game, "selRow"));
        assertEquals(1, field(game, "selCol"));
        key(RIGHT);
        key(FIRE);
        waitFor("pair judged", () -> (Integer) field(game, "selectStep") != 2);
        assertEquals(0, board()[9][1]);
        assertEquals(0, board()[9][2]);
        short combo = (Short) field(game, "combo");
        // A match adds 10 times the combo read after it; the next match adds 10 times combo + 1,
        // so with combo 1 the score rises by 10, then by 20.
        assertEquals(score + 10 * combo, game.score);
        // The burst must end before the next pair is tapped.
        waitFor("burst played", () -> (Boolean) field(game, "matchDone"));
        tapPair(9, 0, 9, 5);
        assertEquals(0, board()[9][0]);
        assertEquals(combo + 1, (short) (Short) field(game, "combo"));
        assertEquals(score + 10 * combo + 10 * (combo + 1), game.score);
    }

    @Test
    public void d_toolsByKeysAndButtons() throws Exception {
        // Each tool starts at three. '*' uses a hint and marks a pair, '0' moves gameStart about
        // five seconds later, and '#' uses the third tool and clears the hint mark.
        assertArrayEquals(new byte[] { 3, 3, 3 }, game.toolCounts);
        key('*');
        assertTrue("hint showing", game.hintMarked);
        assertEquals(2, game.toolCounts[0]);
        // A second '*' while the hint is marked costs nothing.
        key('*');
        assertEquals("no charge while the hint shows", 2, game.toolCounts[0]);
        long start = game.gameStart;
        key('0');
        assertEquals(start + 5000, game.gameStart, 2000);
        assertEquals(2, game.toolCounts[1]);
        key('#');
        assertEquals(2, game.toolCounts[2]);
        assertFalse(game.hintMarked);
        // The buttons on the left edge at y 270, 230 and 185 act like '#', '0' and '*'.
        tap(10, 270);
        assertEquals(1, game.toolCounts[2]);
        tap(10, 230);
        assertEquals(1, game.toolCounts[1]);
        tap(10, 185);
        assertEquals(1, game.toolCounts[0]);
        assertTrue(game.hintMarked);
    }

    @Test
    public void e_hidingPausesAndAKeyResumesWithTheMenuOpen() throws Exception {
        // Pausing the MIDlet as the platform does pauses the canvas, opens the in-game menu and
        // stops the music. FIRE resumes with sound state 0 and restarts the music, but the menu
        // stays open until the right soft key closes it.
        waitFor("game music", () -> game.player != null);
        MIDletBridge.getMIDletAccess(GameMain.instance).pauseApp();
        assertTrue(canvas.paused);
        assertTrue(game.menuOpen);
        waitFor("music stopped", () -> game.player == null);
        key(FIRE);
        assertFalse(canvas.paused);
        assertEquals(0, GameCanvas.activeState);
        waitFor("music again", () -> game.player != null);
        assertTrue(game.menuOpen);
        key(SOFT_RIGHT);
        assertFalse(game.menuOpen);
    }

    @Test
    public void f_clearingTheBoardShowsTheResultAndUnlocksTheNextLevel() throws Exception {
        // One kind-4 pair is all that is left, so matching it clears the board.
        setBoard(4, 0, 0, 4, 0, 1);
        tapPair(0, 0, 0, 1);
        waitFor("clear banner", () -> game.bannerShown);
        waitFor("result", () -> GameCanvas.mode == 0 && game.showResult && GameCanvas.subMode == -1);
        // Two ticks let the result be stored before bestScores is read.
        ticks(2);
        // The best score is remainingTime + 100 per tool left + 100 times the level + score. For
        // example, remainingTime 50, one of each tool, level 1 and score 40 give 50 + 300 + 100 +
        // 40 = 490.
        int total = (Integer) field(game, "remainingTime") + 100 * (game.toolCounts[0] + game.toolCounts[1] + game.toolCounts[2])
                + 100 * game.level + game.score;
        assertEquals(total, game.bestScores[0][0]);
        key(FIRE);
        assertEquals(6, GameCanvas.subMode);
        assertEquals(2, game.level);
        assertEquals(1, game.menuIndex);
        assertTrue("new level notice", (Boolean) field(game, "popupShown"));
        // A new GameScreen that reloads the records shows that level 2's unlock, the best score
        // and the finished tips were saved.
        GameScreen restarted = new GameScreen();
        restarted.loadRecords();
        assertTrue(((boolean[][]) field(restarted, "unlocked"))[0][1]);
        assertEquals(total, restarted.bestScores[0][0]);
        assertTrue(restarted.storyDone);
        key(FIRE);
        assertFalse((Boolean) field(game, "popupShown"));
        // Closing the notice keeps level 2 highlighted, so playLevel starts it for the menu test.
        playLevel();
        assertEquals(2, game.level);
    }

    @Test
    public void g_inGameMenu() throws Exception {
        // The menu opens by the left soft key or a tap at the top left. LEFT steps the highlight
        // forward: index 1 is settings, 2 is help, 3 is the level select.
        key(SOFT_LEFT);
        assertTrue(game.menuOpen);
        assertEquals(0, game.selIndex);
        key(SOFT_RIGHT);
        assertFalse(game.menuOpen);
        tap(10, 10);
        assertTrue(game.menuOpen);
        key(LEFT);
        assertEquals(1, game.selIndex);
        key(FIRE);
        waitFor("settings", () -> GameCanvas.mode == 1 && GameCanvas.subMode == 1 && !game.transitioning);
        key(RIGHT);
        assertEquals(1, game.theme);
        // Leaving settings returns to the board with the menu open and the highlight kept.
        key(FIRE);
        assertEquals(0, GameCanvas.mode);
        waitFor("back on the board", () -> !game.transitioning);
        assertTrue(game.menuOpen);
        key(LEFT);
        assertEquals(2, game.selIndex);
        key(FIRE);
        waitFor("help", () -> GameCanvas.mode == 1 && GameCanvas.subMode == 2 && !game.transitioning);
        key(RIGHT);
        assertEquals(1, game.helpPage);
        key(SOFT_LEFT);
        waitFor("back on the board", () -> GameCanvas.mode == 0 && !game.transitioning);
        assertTrue(game.menuOpen);
        assertEquals(2, game.selIndex);
        key(LEFT);
        assertEquals(3, game.selIndex);
        key(FIRE);
        waitFor("level select", () -> GameCanvas.mode == 1 && GameCanvas.subMode == 6);
    }

    @Test
    public void h_timeOutReturnsToLevelSelect() throws Exception {
        // Moving gameStart back by the time limit plus two seconds runs the clock out. The
        // time-out banner then ends at the level select with both flags cleared.
        playLevel();
        game.gameStart = System.currentTimeMillis() - (game.timeLimit + 2) * 1000L;
        waitFor("time-out banner", () -> game.timeOut);
        waitFor("level select", () -> GameCanvas.mode == 1 && GameCanvas.subMode == 6);
        assertFalse(game.timeOut);
        assertFalse(game.bannerShown);
    }

    @Test
    public void i_exitFromTheGameAsksToConfirm() throws Exception {
        playLevel();
        key(SOFT_LEFT);
        // Four LEFT presses reach index 4, which asks to confirm leaving. The right soft key
        // declines and keeps the board; FIRE and a tap at (20, 300) then lead to the main menu.
        for (int i = 0; i < 4; i++) {
            key(LEFT);
        }
        key(FIRE);
        assertTrue(game.confirmExit);
        key(SOFT_RIGHT);
        assertFalse(game.confirmExit);
        assertEquals(0, GameCanvas.mode);
        key(FIRE);
        tap(20, 300);
        waitFor("main menu", () -> GameCanvas.mode == 1 && GameCanvas.subMode == -1);
    }

    @Test
    public void j_musicLoopsStopsWhileLoadingAndMatchesPlayTheEffect() throws Exception {
        waitFor("menu music", () -> game.player != null);
        // The menu plays the normal track, and the board later switches to the other one.
        assertFalse((Boolean) field(game, "useAltMusic"));
        toLevelSelect();
        key(FIRE);
        assertEquals(12, GameCanvas.subMode);
        // While loading, the sound state is 1 and no player exists; on the board it is 0 again and
        // the music starts.
        assertEquals("no music while loading", 1, GameCanvas.activeState);
        assertNull(game.player);
        waitFor("board", () -> GameCanvas.mode == 0);
        assertEquals(0, GameCanvas.activeState);
        waitFor("game music", () -> game.player != null && (Boolean) field(game, "useAltMusic"));
        assertEquals(Player.STARTED, game.player.getState());
        waitFor("intro over", () -> !game.introPlaying);
        setBoard(1, 9, 0, 1, 9, 1, 2, 9, 4, 2, 9, 5);
        tapPair(9, 0, 9, 1);
        // A match starts the effect player at the game's volume.
        Player effect = (Player) field(field(game, "matchSound"), "player");
        assertEquals(Player.STARTED, effect.getState());
        assertEquals(game.volume, ((VolumeControl) effect.getControl("VolumeControl")).getLevel());
    }
}
