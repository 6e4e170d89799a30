/*
 * Drives the game from launch by taps, switching sound off on the logo screen, then checks that
 * neither the splash, the main menu nor a played match creates a Player or a matchSound;
 * NAME_ASCENDING runs a_ before b_.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Starting by taps with sound off; the key path with sound on starts every other test class. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest extends GameDriver {
    @Test
    public void a_tapsTurnSoundOffAndLeadThroughTheSplashToTheMainMenu() throws Exception {
        start();
        tap(40, 250);
        assertEquals("only the bottom strip answers", 1, logoState());
        tap(200, 300);
        assertEquals(0, game.volume);
        assertEquals(1, GameCanvas.pausedState);
        waitFor("splash", () -> GameCanvas.mode == 1 && GameCanvas.subMode == 9);
        assertEquals(1, GameCanvas.activeState);
        // A tap before reel1Stopped must leave subMode at 9; only the tap after the reels stop
        // moves it on to 8.
        tap(120, 160);
        assertEquals("reels still running", 9, GameCanvas.subMode);
        waitFor("reels stopped", () -> game.reel1Stopped);
        tap(120, 160);
        assertEquals(8, GameCanvas.subMode);
        waitFor("main menu", () -> GameCanvas.subMode == -1);
        ticks(3);
        assertNull(game.player);
    }

    @Test
    public void b_withSoundOffAGamePlaysNothing() throws Exception {
        game.storyDone = true; // no tips: ClassicTest plays them
        toLevelSelect();
        playLevel();
        setBoard(1, 9, 0, 1, 9, 1, 2, 9, 4, 2, 9, 5);
        tapPair(9, 0, 9, 1);
        // The tapped pair is expected to clear, leaving cell [9][0] at 0 without a matchSound
        // being made.
        assertEquals(0, board()[9][0]);
        ticks(3);
        assertNull(game.player);
        assertNull(field(game, "matchSound"));
    }
}
