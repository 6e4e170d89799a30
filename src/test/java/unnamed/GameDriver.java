package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;

import org.junit.After;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;

import ZaldaLia.GameMain;

/**
 * Starts GameMain once per test JVM in MicroEmulator's headless host at 240x320 and plays it as
 * the device does: keys and taps go through the display to GameCanvas, pausing through the
 * MIDlet. Anything the game or the host prints to System.err fails the test that printed it.
 */
public class GameDriver {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    static GameCanvas canvas;
    static GameScreen game;
    static Display display;
    static final List<String> messages = new ArrayList<String>();
    static final ByteArrayOutputStream errors = new ByteArrayOutputStream();

    /** Starts the MIDlet and waits for the sound prompt. */
    static void start() throws Exception {
        final PrintStream err = System.err;
        System.setErr(new PrintStream(new java.io.OutputStream() {
            public void write(int b) {
                errors.write(b);
                err.write(b);
            }
        }, true));
        Message.addListener((level, title, text, t) -> messages.add(text));
        Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "--resizableDevice", "240", "320",
                "ZaldaLia.GameMain" });
        waitFor("canvas shown", () -> GameMain.instance != null
                && Display.getDisplay(GameMain.instance).getCurrent() instanceof GameCanvas);
        display = Display.getDisplay(GameMain.instance);
        canvas = (GameCanvas) display.getCurrent();
        game = canvas.game;
        assertEquals(240, canvas.getWidth());
        assertEquals(320, canvas.getHeight());
        waitFor("sound prompt", () -> logoState() == 1);
    }

    /** Starts with sound on by the left soft key and goes on by keys to the main menu. */
    static void startToMainMenu() throws Exception {
        start();
        key(SOFT_LEFT);
        waitFor("splash", () -> GameCanvas.mode == 1 && GameCanvas.subMode == 9);
        waitFor("reels stopped", () -> game.reel1Stopped);
        key(FIRE);
        waitFor("main menu", () -> GameCanvas.subMode == -1);
    }

    /** From the main menu by keys through mode select and the story to the chapter carousel. */
    static void toCarousel() throws Exception {
        key(FIRE);
        assertEquals(0, GameCanvas.subMode);
        key(FIRE);
        assertEquals(5, GameCanvas.subMode);
        key(FIRE);
        assertEquals(10, GameCanvas.subMode);
        waitFor("carousel shown", () -> !game.transitioning);
    }

    /** From the main menu by keys through chapter 1 and its story to the level select. */
    static void toLevelSelect() throws Exception {
        toCarousel();
        key(FIRE);
        assertEquals(11, GameCanvas.subMode);
        key(FIRE);
        assertEquals(6, GameCanvas.subMode);
        waitFor("level select shown", () -> !game.transitioning);
    }

    /** From the level select, plays the highlighted level: waits through loading and the intro. */
    static void playLevel() throws Exception {
        key(FIRE);
        waitFor("board", () -> GameCanvas.mode == 0);
        waitFor("intro over", () -> !game.introPlaying);
    }

    static int logoState() throws Exception {
        return ((LogoScreen) field(canvas, "logoScreen")).getState();
    }

    static DisplayAccess access() {
        return MIDletBridge.getMIDletAccess(GameMain.instance).getDisplayAccess();
    }

    static void key(int code) throws Exception {
        DisplayAccess device = access();
        device.keyPressed(code);
        device.keyReleased(code);
        sync();
    }

    static void tap(int x, int y) throws Exception {
        DisplayAccess device = access();
        device.pointerPressed(x, y);
        device.pointerReleased(x, y);
        sync();
    }

    static void swipe(int fromX, int toX, int y) throws Exception {
        DisplayAccess device = access();
        device.pointerPressed(fromX, y);
        device.pointerDragged((fromX + toX) / 2, y);
        device.pointerReleased(toX, y);
        sync();
    }

    /** Waits until the display has handled every event sent so far, or the MIDlet has closed. */
    static void sync() throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        display.callSerially(done::countDown);
        waitFor("display events handled", () -> done.await(10, TimeUnit.MILLISECONDS) || closed());
    }

    static boolean closed() {
        return MIDletBridge.getCurrentMIDlet() != GameMain.instance;
    }

    /** Waits for n more ticks of the game thread. */
    static void ticks(int n) throws Exception {
        final int[] seen = { game.frameCount, 0 };
        waitFor(n + " ticks", () -> {
            if (game.frameCount != seen[0]) {
                seen[0] = game.frameCount;
                seen[1]++;
            }
            return seen[1] >= n;
        });
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    static void waitFor(String what, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(10);
        }
    }

    /** Fails on anything printed to System.err since the last call, then clears it. */
    @After
    public void assertNoErrors() {
        String printed = errors.toString();
        errors.reset();
        assertEquals("printed to System.err", "", printed);
    }

    static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    static void setField(Object owner, String name, Object value) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(owner, value);
    }

    static int[][] board() throws Exception {
        return (int[][]) field(game, "board");
    }

    /** Empties the board and puts the given tiles on it: kind, row, col, kind, row, col, ... */
    static void setBoard(int... tiles) throws Exception {
        int[][] board = board();
        for (int[] row : board) {
            java.util.Arrays.fill(row, 0);
        }
        for (int i = 0; i < tiles.length; i += 3) {
            board[tiles[i + 1]][tiles[i + 2]] = tiles[i];
        }
    }

    /** Taps the centre of a board cell. */
    static void tapCell(int row, int col) throws Exception {
        tap(30 + col * 30 + 15, 35 + row * 25 + 12);
    }

    /** Taps two cells and waits for the game thread to judge the pair. */
    static void tapPair(int row1, int col1, int row2, int col2) throws Exception {
        tapCell(row1, col1);
        tapCell(row2, col2);
        waitFor("pair judged", () -> (Integer) field(game, "selectStep") != 2);
    }
}
