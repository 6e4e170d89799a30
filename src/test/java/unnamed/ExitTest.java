/*
 * Leaving from the main menu: UP wraps to the exit item, whose prompt the right soft key cancels.
 * The left soft key confirms and shows a last screen (subMode 7), which stays until the right soft
 * key closes the MIDlet.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class ExitTest extends GameDriver {
    @Test
    public void exitAsksToConfirmThenTheLastScreenCloses() throws Exception {
        startToMainMenu();
        key(UP);
        key(FIRE);
        assertEquals(4, GameCanvas.subMode);
        key(SOFT_RIGHT);
        assertEquals(-1, GameCanvas.subMode);
        tap(120, 266);
        assertEquals(4, GameCanvas.subMode);
        key(SOFT_LEFT);
        assertEquals(7, GameCanvas.subMode);
        ticks(2);
        assertFalse(closed());
        key(SOFT_RIGHT);
        assertTrue(closed());
    }
}
