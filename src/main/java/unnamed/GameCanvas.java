/*
 * Drives the game from one canvas. The thread started in the constructor loops forever: it
 * requests a repaint, advances frameCount, steps GameScreen for the current mode and subMode,
 * calls playMusic or stopMusic according to activeState, then sleeps 80 ms. paint, the key
 * handlers and the pointer handlers all dispatch on the same static mode and subMode, so changing
 * them redirects drawing, input and updates together. hideNotify saves activeState into
 * pausedState and forces music off, and a tap, centre key or left soft key copies it back on
 * resume.
 */
package unnamed;

import ZaldaLia.GameMain;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Full-screen canvas that owns one game thread; mode picks the top-level screen and subMode picks
 * the page within MENU_STATE.
 */
public class GameCanvas extends FullCanvas implements Runnable
{
    /**
     * The one GameScreen that every draw, update and input call in this class is forwarded to.
     */
    GameScreen game;
    /**
     * One of BOARD_STATE, MENU_STATE or LOGO_STATE; any other value draws nothing and
     * ignores keys.
     */
    public static byte mode;
    /**
     * Painted in LOGO_STATE, and it takes keys and taps only while its getState() returns 1.
     */
    private LogoScreen logoScreen;

    /**
     * Read only while mode is MENU_STATE; -1 draws the main menu, and values 0 to 13 share the
     * *_MODE numbering.
     */
    public static byte subMode;

    // 0 runs playMusic every frame, 1 runs stopMusic
    public static byte activeState = 1;
    /**
     * Public static copies of the device's pointer support, read once in the constructor.
     */
    public static boolean pointerEvents;
    public static boolean pointerMotionEvents;
    /**
     * Set on g at the top of every paint, so each frame's drawing begins with this small system
     * font.
     */
    public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    /**
     * Set by any drag and cleared on every release, so a release that follows any motion is tested
     * as a swipe.
     */
    boolean dragged;

    /**
     * Position of the last tap on the chapter select, reused for the double-tap check and as the
     * start point of a swipe.
     */
    int pressX;
    int pressY;
    /**
     * Music state to restore on resume. hideNotify saves activeState here, the logo sound choice
     * writes 0 or 1 directly, and each unpause copies it back into activeState.
     */
    public static byte pausedState;
    /**
     * While true, paint shows only the pause screen, and GameMain.startApp and pauseApp read this
     * flag to choose between showNotify and hideNotify.
     */
    public boolean paused;

    /**
     * In run, BOARD_STATE and MENU_STATE get per-frame logic, while LOGO_STATE has no case there.
     */
    public static final byte BOARD_STATE = 0;
    public static final byte MENU_STATE = 1;
    public static final byte LOGO_STATE = 2;
    public static final byte MODE_SELECT_MODE = 0;
    public static final byte SETTINGS_MODE = 1;
    public static final byte HELP_MODE = 2;
    public static final byte ABOUT_MODE = 3;
    public static final byte EXIT_CONFIRM_MODE = 4;
    public static final byte STORY_MODE = 5;
    public static final byte LEVEL_SELECT_MODE = 6;
    public static final byte LAST_LOGO_MODE = 7;
    public static final byte MENU_LOADING_MODE = 8;
    public static final byte SPLASH_MODE = 9;
    public static final byte CHAPTER_SELECT_MODE = 10;
    public static final byte CHAPTER_STORY_MODE = 11;
    public static final byte GAME_LOADING_MODE = 12;
    public static final byte GAME_UNLOADING_MODE = 13;

    /**
     * Order matters here: game is created before the thread starts, because run and paint both
     * dereference it from the first frame.
     */
    public GameCanvas()
    {
        pointerEvents = this.hasPointerEvents();
        pointerMotionEvents = this.hasPointerMotionEvents();
        game = new GameScreen();
        // The mode is set before loadSplash and before the thread starts, so the first frame
        // already shows the logo screen.
        mode = LOGO_STATE;
        game.loadSplash();
        logoScreen = new LogoScreen(this);
        Thread thread = new Thread(this);
        thread.start();
    }

    protected void paint(Graphics g)
    {
        g.setFont(font);
        // A paused canvas draws only the pause screen, whatever the mode.
        if (paused)
        {
            game.drawPause(g);
        }
        else
        {
            // Overlays in BOARD_STATE are drawn after the HUD, so later ones cover earlier ones:
            // banner, menu, intro, tips, transition.
            switch (mode)
            {
                case MENU_STATE:
                    switch (subMode)
                    {
                        case -1:
                            game.drawMainMenu(g);
                            break;
                        case MODE_SELECT_MODE:
                            game.drawModeMenu(g);
                            break;
                        case SETTINGS_MODE:
                            game.drawSettings(g);
                            break;
                        case HELP_MODE:
                            game.drawHelp(g);
                            break;
                        case ABOUT_MODE:
                            game.drawAbout(g);
                            break;
                        case EXIT_CONFIRM_MODE:
                            game.drawExitConfirm(g);
                            break;
                        case STORY_MODE:
                            game.drawStory(g);
                            break;
                        case LEVEL_SELECT_MODE:
                            game.drawLevelSelect(g);
                            break;
                        case LAST_LOGO_MODE:
                            game.drawLastLogo(g);
                            break;
                        case MENU_LOADING_MODE:
                            game.drawLoading(g);
                            break;
                        case SPLASH_MODE:
                            game.drawSplash(g);
                            break;
                        case CHAPTER_SELECT_MODE:
                            game.drawChapterSelect(g);
                            break;
                        case CHAPTER_STORY_MODE:
                            game.drawChapterStory(g);
                            break;
                        // These two pages only show rotation hints, while run performs the
                        // matching loadGameStep or unloadGameStep each frame.
                        case GAME_LOADING_MODE:
                            game.drawRotateHint(g);
                            break;
                        case GAME_UNLOADING_MODE:
                            game.drawRotateBackHint(g);
                            break;
                    }
                    break;
                case BOARD_STATE:
                    // The result and the return prompt replace the whole board, so each one
                    // breaks out before the board is drawn.
                    if (game.showResult)
                    {
                        game.drawResult(g);
                        break;
                    }
                    if (game.confirmExit)
                    {
                        game.drawReturnConfirm(g);
                        break;
                    }

                    // The white clear comes first because the calls below paint over one another
                    // in order, leaving the HUD above everything else on the board.
                    clearScreen(g);
                    game.drawBoard(g);
                    game.drawLink(g);
                    game.drawTools(g);
                    game.drawTimeBar(g);
                    game.drawCursor(g);
                    game.drawEliminateEffect(g);
                    game.drawParticles(g);
                    game.drawHud(g);

                    if (game.bannerShown)
                    {
                        game.drawBanner(g);
                    }
                    if (game.menuOpen)
                    {
                        game.drawGameMenu(g);
                    }
                    if (game.introPlaying)
                    {
                        game.drawIntro(g);
                    }
                    if (game.storyPending)
                    {
                        game.drawTutorial(g);
                    }
                    if (game.transitioning)
                    {
                        game.drawTransition(g);
                    }
                    break;
                case LOGO_STATE:
                    logoScreen.paint(g);
                    break;
            }
        }
    }

    /**
     * Fills a fixed 240 by 320 area with white (0xFFFFFF) regardless of getWidth and getHeight,
     * then leaves black (0) set for the next drawing call.
     */
    private void clearScreen(Graphics g)
    {
        g.setColor(16777215);
        g.fillRect(0, 0, 240, 320);

        g.setColor(0);
    }

    /**
     * Taps are handled in priority order. While paused a tap only resumes, and during the intro it
     * is dropped. In logo state 1 only the bottom strip acts, and otherwise the tap position is
     * recorded. Every tap not returned early still reaches game.pointerPressed, including logo
     * taps at y 276 or more.
     */
    protected void pointerPressed(int x, int y)
    {
        if (paused)
        {
            activeState = pausedState;
            paused = false;
            return;
        }
        else if (game.introPlaying)
        {
            return;
        }
        else if (mode == LOGO_STATE)
        {
            if (logoScreen.getState() == 1)
            {
                // Only the bottom strip, y at least 276, is live here. x below 90 chooses music
                // on, x above 152 sets volume 0 and music off, and x from 90 to 152 does nothing.
                if (y < 276)
                {
                    return;
                }
                if (x < 90)
                {
                    pausedState = 0;
                    logoScreen.advanceState();
                }
                else if (x > 152)
                {
                    pausedState = 1;
                    game.volume = 0;
                    logoScreen.advanceState();
                }
            }
        }
        else
        {
            // a second tap in the lower left corner of the chapter select
            if (pressX > 12 && pressX < 90 && pressY > 220
                    && x > 12 && x < 90 && y > 220)
            {
                // Example: a tap at (50, 250) on the chapter select is stored, and a next tap at
                // (40, 300) sends gestureKey(0) and skips game.pointerPressed. The stored point is
                // not reset, so a third tap there fires again.
                game.gestureKey(0);
                return;
            }
            // Only chapter select taps are kept as the swipe origin; elsewhere the origin is
            // reset to 0.
            if (subMode == CHAPTER_SELECT_MODE)
            {
                pressX = x;
                pressY = y;
            }
            else
            {
                pressX = 0;
                pressY = 0;
            }
        }
        game.pointerPressed(x, y);
    }

    /**
     * Coordinates are ignored, because the swipe direction is judged on release from pressX alone.
     */
    protected void pointerDragged(int x, int y)
    {
        dragged = true;
    }

    protected void pointerReleased(int x, int y)
    {
        if (dragged)
        {
            // A swipe needs more than 15 pixels of horizontal travel from pressX. With pressX 120,
            // releasing at 100 gives 20 and sends gestureKey(1), releasing at 140 sends
            // gestureKey(2), and releasing at 110 sends nothing. Vertical travel is not checked.
            if (x < pressX && pressX - x > 15)
            {
                game.gestureKey(1);
            }
            else if (x > pressX && x - pressX > 15)
            {
                game.gestureKey(2);
            }
        }
        // Cleared on every release so the next plain tap is not taken for a swipe.
        dragged = false;
    }

    /**
     * Codes are made positive first, so a negative device code such as -6 lands on the same case
     * as 6. Cases 1 to 7 are handled as up, down, left, right, fire, left soft and right soft,
     * while the number keys use the KEY_NUM constants.
     */
    public void keyPressed(int keyCode)
    {
        keyCode = Math.abs(keyCode);
        // Only 5, 6 or KEY_NUM5 resume, and they stop there. Any other key pressed while paused
        // falls through and is still handled by the mode switch below.
        if (paused)
        {
            if (keyCode == KEY_NUM5 || keyCode == 5 || keyCode == 6)
            {
                activeState = pausedState;
                paused = false;
                return;
            }
        }
        switch (mode)
        {
            case BOARD_STATE:
                if (game.introPlaying)
                {
                    return;
                }
                // Codes 1 to 4 and KEY_NUM2, 8, 4 and 6 give the same four moves, and 5 and
                // KEY_NUM5 both fire.
                switch (keyCode)
                {
                    case 1:
                        game.keyUp();
                        break;
                    case 2:
                        game.keyDown();
                        break;
                    case 3:
                        game.keyLeft();
                        break;
                    case 4:
                        game.keyRight();
                        break;
                    case 5:
                        game.keyFire();
                        break;
                    // Left soft key: it is ignored during a banner or the intro, confirms an
                    // open panel, and otherwise opens the menu at its first entry.
                    case 6:
                        if (game.bannerShown || game.introPlaying)
                        {
                            return;
                        }
                        if (game.confirmExit || game.showResult || game.menuOpen || game.storyPending)
                        {
                            // Sending fire to an open panel makes the left soft key confirm the
                            // same entry fire would.
                            game.keyFire();
                            return;
                        }
                        if (!game.menuOpen)
                        {
                            game.selIndex = 0;
                            game.menuOpen = true;
                            return;
                        }
                        return;
                    // Right soft key: it closes the return prompt first, then the menu, and is
                    // ignored during a transition.
                    case 7:
                        if (game.transitioning)
                        {
                            return;
                        }
                        if (game.confirmExit)
                        {
                            game.confirmExit = false;
                            return;
                        }
                        if (game.menuOpen)
                        {
                            game.menuOpen = false;
                            return;
                        }
                        // With no prompt or menu open, the right soft key does nothing.
                        break;
                    case KEY_POUND:
                        // The reshuffle tool is used once and drops any hint showing.
                        if (game.toolCounts[2] > 0)
                        {
                            game.shuffle();
                            game.toolCounts[2]--;
                            game.hintMarked = false;
                        }
                        break;
                    case KEY_STAR:
                        // The hint tool marks a linkable pair, or reshuffles when there is none; a
                        // use is charged only when no hint was already showing, so pressing again
                        // while it shows costs nothing.
                        if (game.toolCounts[0] > 0)
                        {
                            if (game.findHint())
                            {
                                if (!game.hintMarked)
                                {
                                    game.toolCounts[0]--;
                                }
                                game.hintMarked = true;
                            }
                            else
                            {
                                game.shuffle();
                                if (!game.hintMarked)
                                {
                                    game.toolCounts[0]--;
                                }
                                game.hintMarked = true;
                            }
                        }
                        break;
                    case KEY_NUM0:
                        if (game.toolCounts[1] > 0)
                        {
                            // Each use of the time tool moves gameStart 5000 ms on, so several uses
                            // stack.
                            game.gameStart += 5000;
                            game.toolCounts[1]--;
                        }
                        break;
                    case KEY_NUM2:
                        game.keyUp();
                        break;
                    case KEY_NUM4:
                        game.keyLeft();
                        break;
                    case KEY_NUM5:
                        game.keyFire();
                        break;
                    case KEY_NUM6:
                        game.keyRight();
                        break;
                    case KEY_NUM8:
                        game.keyDown();
                        break;
                }
                break;
            case MENU_STATE:
                // Once the splash reels stop, any key runs the first menu loading step and
                // releases the splash.
                if (subMode == SPLASH_MODE && game.reel1Stopped)
                {
                    game.loadMenuStep();
                    game.releaseSplash();
                    return;
                }
                // The same codes as on the board are routed to the menu handlers here.
                switch (keyCode)
                {
                    case 1:
                    case KEY_NUM2:
                        game.menuUp();
                        break;
                    case 2:
                    case KEY_NUM8:
                        game.menuDown();
                        break;
                    case 3:
                    case KEY_NUM4:
                        game.menuLeft();
                        break;
                    case 4:
                    case KEY_NUM6:
                        game.menuRight();
                        break;
                    case 5:
                    case KEY_NUM5:
                        game.menuSelect();
                        break;
                    case 6:
                        game.softLeft();
                        break;
                    case 7:
                        game.softRight();
                        break;
                }
                break;
            case LOGO_STATE:
                // This is the same choice as the tap strip in pointerPressed, and only pausedState
                // and volume change here, not activeState itself.
                if (logoScreen.getState() == 1)
                {
                    if (keyCode == 6)
                    {
                        pausedState = 0;
                        logoScreen.advanceState();
                    }
                    else if (keyCode == 7)
                    {
                        pausedState = 1;
                        game.volume = 0;
                        logoScreen.advanceState();
                    }
                }
                break;
        }
    }

    public void hideNotify()
    {
        // hideNotify ends the MIDlet right away when exiting is set; otherwise it pauses, saves
        // the music state, forces music off and opens the menu in BOARD_STATE.
        if (game.exiting)
        {
            // Cleared first: the host hides the canvas again while it destroys the MIDlet.
            game.exiting = false;
            GameMain.instance.notifyDestroyed();
        }

        // The guard keeps a second hide, such as one during destroy, from overwriting the saved
        // pausedState with the forced 1.
        if (!paused)
        {
            paused = true;
            pausedState = activeState;
            activeState = 1;
            if (mode == BOARD_STATE)
            {
                game.menuOpen = true;
            }
        }
    }

    /**
     * Empty, so GameMain's call after a pause resumes nothing. paused is cleared only by the next
     * tap, centre key or left soft key.
     */
    public void showNotify()
    {
    }

    /**
     * The loop never ends on its own. An exception from any step prints its trace and ends the
     * thread, after which nothing repaints, updates or changes music again.
     */
    public void run()
    {
        try
        {
            while (true)
            {
                repaint();
                // Wrapping at 10000 keeps frameCount in 0 to 9999 so it never overflows.
                game.frameCount++;
                game.frameCount %= 10000;
                // repaint only queues a paint, so the picture drawn may show the state before or
                // after this frame's update.
                switch (mode)
                {
                    case BOARD_STATE:
                        // Game logic stands still during the intro and while a tip is shown.
                        if (game.introPlaying)
                        {
                            game.updateIntro();
                        }
                        else if (!game.storyPending)
                        {
                            game.updateGame();
                        }
                        break;
                    case MENU_STATE:
                        // Only these five pages have per-frame work, and the other pages change
                        // only on input.
                        switch (subMode)
                        {
                            case MENU_LOADING_MODE:
                                game.loadMenuStep();
                                break;
                            case SPLASH_MODE:
                                game.updateSplash();
                                break;
                            case CHAPTER_SELECT_MODE:
                                game.updateChapterSelect();
                                break;
                            case GAME_LOADING_MODE:
                                game.loadGameStep();
                                break;
                            case GAME_UNLOADING_MODE:
                                game.unloadGameStep();
                                break;
                        }
                        break;
                }
                // Checked every frame, so playMusic or stopMusic runs about every 80 ms rather
                // than once per change. Any other activeState value calls neither.
                switch (activeState)
                {
                    case 0:
                        game.playMusic();
                        break;
                    case 1:
                        game.stopMusic();
                        break;
                }
                Thread.sleep(80);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
