/*
 * Walks the main menu and the screens it opens on one game started once, in name order. The tests
 * cover sound and menu music, wrapping by arrows, number keys and taps, the locked modes, settings
 * for theme and volume, the five help pages and the scrolling about text. Each test must end on
 * the main menu with the highlight where the next test expects it, so changing one test's last
 * steps can break the tests after it.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The main menu and the screens it opens, each test starting and ending on the main menu. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenusTest extends GameDriver {
    @BeforeClass
    public static void startGame() throws Exception {
        startToMainMenu();
    }

    @Test
    public void a_soundOnByTheLeftSoftKeyPlaysMenuMusic() throws Exception {
        // Turning sound on leaves both sound states at 0 and plays the normal menu track.
        assertEquals(0, GameCanvas.pausedState);
        assertEquals(0, GameCanvas.activeState);
        waitFor("menu music", () -> game.player != null);
        assertEquals(Player.STARTED, game.player.getState());
        assertFalse((Boolean) field(game, "useAltMusic"));
    }

    @Test
    public void b_mainMenuWrapsAndOpensItsItems() throws Exception {
        // UP from the first item wraps to the last item, index 5, and DOWN wraps back; the number
        // keys 8 and 2 act as DOWN and UP.
        key(UP);
        assertEquals(5, game.menuIndex);
        key(DOWN);
        assertEquals(0, game.menuIndex);
        key(GameCanvas.KEY_NUM8);
        assertEquals(1, game.menuIndex);
        key(GameCanvas.KEY_NUM2);
        assertEquals(0, game.menuIndex);
        // The taps fit rows 40 pixels apart from y 66: index 0 at y 66 opens mode select (subMode
        // 0), index 4 at y 226 opens about (3), and index 5 at y 266 opens exit (4). A tap at (10,
        // 300) goes back.
        tap(120, 66);
        assertEquals(0, GameCanvas.subMode);
        key(SOFT_RIGHT);
        assertEquals(-1, GameCanvas.subMode);
        tap(120, 226);
        assertEquals(3, GameCanvas.subMode);
        tap(10, 300);
        assertEquals(-1, GameCanvas.subMode);
        waitFor("menu shown", () -> !game.transitioning);
        tap(120, 266);
        assertEquals(4, GameCanvas.subMode);
        key(SOFT_RIGHT);
        assertEquals(-1, GameCanvas.subMode);
        // The exit tap left the highlight on index 5, so DOWN wraps to 0.
        key(DOWN);
        assertEquals(0, game.menuIndex);
    }

    @Test
    public void c_modeSelectLocksEndlessAndPatternUntilTheCampaignIsCleared() throws Exception {
        // Endless (index 1) and pattern (index 2) are locked on fresh records. FIRE or the right
        // soft key closes the notice, and tapping a locked item both highlights it and shows the
        // notice.
        key(FIRE);
        assertEquals(0, GameCanvas.subMode);
        key(DOWN);
        key(FIRE);
        assertTrue("endless locked", (Boolean) field(game, "popupShown"));
        key(FIRE);
        assertFalse((Boolean) field(game, "popupShown"));
        tap(120, 126);
        assertEquals(2, game.menuIndex);
        assertTrue("pattern locked", (Boolean) field(game, "popupShown"));
        key(SOFT_RIGHT);
        assertFalse((Boolean) field(game, "popupShown"));
        assertEquals(0, GameCanvas.subMode);
        key(SOFT_RIGHT);
        assertEquals(-1, GameCanvas.subMode);
    }

    @Test
    public void d_settingsSetThemeAndVolume() throws Exception {
        key(DOWN);
        key(DOWN);
        key(FIRE);
        waitFor("settings", () -> GameCanvas.subMode == 1 && !game.transitioning);
        // From theme 0, three RIGHT presses end at 2, so the theme stops there instead of going
        // past it.
        key(RIGHT);
        key(RIGHT);
        key(RIGHT);
        assertEquals(2, game.theme);
        key(LEFT);
        assertEquals(1, game.theme);
        key(DOWN);
        // Volume moves in steps of 20: one LEFT takes it from 100 to 80, and five more stop at 0.
        // Leaving settings with volume 0 sets the sound state to 1 and stops the music.
        key(LEFT);
        assertEquals(80, game.volume);
        for (int i = 0; i < 5; i++) {
            key(LEFT);
        }
        assertEquals(0, game.volume);
        key(FIRE);
        assertEquals(-1, GameCanvas.subMode);
        assertEquals("settings stays highlighted", 2, game.menuIndex);
        assertEquals(1, GameCanvas.activeState);
        waitFor("music off", () -> game.player == null);
        waitFor("menu shown", () -> !game.transitioning);
        key(FIRE);
        waitFor("settings", () -> GameCanvas.subMode == 1 && !game.transitioning);
        // A tap at (200, 230) raises the volume one step to 20, and sound comes back at once,
        // before the screen is left.
        tap(200, 230);
        assertEquals(20, game.volume);
        assertEquals(0, GameCanvas.activeState);
        waitFor("music on", () -> game.player != null);
        tap(10, 300);
        assertEquals(-1, GameCanvas.subMode);
        assertEquals(1, game.theme);
        waitFor("menu shown", () -> !game.transitioning);
        // Two UP presses move the highlight from settings (2) back to index 0 for the next test.
        key(UP);
        key(UP);
    }

    @Test
    public void e_helpHasFivePages() throws Exception {
        // After going to the level select and back out by the right soft key, three DOWN presses
        // reach help at index 3.
        toLevelSelect();
        key(SOFT_RIGHT);
        waitFor("carousel shown", () -> GameCanvas.subMode == 10 && !game.transitioning);
        key(SOFT_RIGHT);
        key(SOFT_RIGHT);
        assertEquals(-1, GameCanvas.subMode);
        for (int i = 0; i < 3; i++) {
            key(DOWN);
        }
        key(FIRE);
        waitFor("help", () -> GameCanvas.subMode == 2 && !game.transitioning);
        assertArrayEquals("first page", new ScrollText(game.helpTexts[0], 150, 180, 18, 0, GameFonts.smallFont).lines,
                game.helpTextBox.lines);
        assertNotNull(((Image[]) field(game, "uiImages"))[60]);
        // The pages wrap: LEFT from page 0 gives page 4. A tap at x 200 goes forward and a tap at
        // x 40 goes back.
        key(RIGHT);
        assertEquals(1, game.helpPage);
        key(LEFT);
        key(LEFT);
        assertEquals(4, game.helpPage);
        tap(200, 150);
        assertEquals(0, game.helpPage);
        tap(40, 150);
        assertEquals(4, game.helpPage);
        key(SOFT_RIGHT);
        assertEquals(-1, GameCanvas.subMode);
        waitFor("menu shown", () -> !game.transitioning);
    }

    @Test
    public void f_aboutScrollsItsText() throws Exception {
        // Help at index 3 stays highlighted, so DOWN reaches about at index 4; its text offset
        // changes within three ticks without any input.
        assertEquals("help stays highlighted", 3, game.menuIndex);
        key(DOWN);
        key(FIRE);
        assertEquals(3, GameCanvas.subMode);
        int offset = game.aboutBox.scrollOffset;
        ticks(3);
        assertNotEquals(offset, game.aboutBox.scrollOffset);
        key(SOFT_LEFT);
        assertEquals(-1, GameCanvas.subMode);
    }
}
