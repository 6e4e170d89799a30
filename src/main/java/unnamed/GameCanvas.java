package unnamed;

import ZaldaLia.GameMain;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Full-screen canvas that owns one game thread; mode picks the top-level screen and subMode picks
 * the page within LOOP_STATE.
 */
public class GameCanvas extends FullCanvas implements Runnable
{
    GameScreen game;
    /**
     * One of SHOP_STATE, LOOP_STATE or CHOOSING_MODE_STATE; any other value draws nothing and
     * ignores keys.
     */
    public static byte mode;
    private LogoScreen menu;

    /**
     * Read only while mode is LOOP_STATE; -1 draws a blank screen, and values 0 to 13 share the
     * *_MODE numbering.
     */
    public static byte subMode;

    // 0 runs playMusic every frame, 1 runs stopMusic
    public static byte activeState = 1;
    public static boolean pointerEvents;
    public static boolean pointerMotionEvents;
    public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    boolean dragged;

    /**
     * Position of the last tap on the world map, reused for the double-tap check and as the start
     * point of a swipe.
     */
    int pressX;
    int pressY;
    /**
     * Holds the activeState value to restore when the pause screen is dismissed; the sound choice
     * also seeds it.
     */
    public static byte pausedState;
    public boolean paused;

    public static final byte SHOP_STATE = 0;
    public static final byte LOOP_STATE = 1;
    public static final byte CHOOSING_MODE_STATE = 2;
    public static final byte START_GAME_MODE = 0;
    public static final byte SHOP_MODE = 1;
    public static final byte HOUSE_INFO_MODE = 2;
    public static final byte REWARD_MODE = 3;
    public static final byte MISSION_MODE = 4;
    public static final byte CHAT_MODE = 5;
    public static final byte GAME_MAP_MODE = 6;
    public static final byte HELP_MODE = 7;
    public static final byte SPLASH_MODE = 8;
    public static final byte LOGO_MODE = 9;
    public static final byte WORLD_MAP_MODE = 10;
    public static final byte LOADING_GAMEPLAY_MODE = 11;
    public static final byte LOADING_WELCOME_MODE = 12;
    public static final byte WELCOME_MODE = 13;

    public GameCanvas()
    {
        pointerEvents = this.hasPointerEvents();
        pointerMotionEvents = this.hasPointerMotionEvents();
        game = new GameScreen();
        // The mode is set before init and before the thread starts, so the first frame already
        // shows the choosing menu.
        mode = CHOOSING_MODE_STATE;
        game.init();
        menu = new LogoScreen(this);
        // The game loop runs on its own thread for as long as the application lives; nothing stops
        // it.
        Thread thread = new Thread(this);
        thread.start();
    }

    protected void paint(Graphics g)
    {
        g.setFont(font);
        if (paused)
        {
            game.drawPaused(g);
        }
        else
        {
            // Overlays in SHOP_STATE are drawn after the HUD, so later ones cover earlier ones:
            // message, menu, transition, dialog, overlay.
            switch (mode)
            {
                case LOOP_STATE:
                    switch (subMode)
                    {
                        case -1:
                            game.drawBlankScreen(g);
                            break;
                        case START_GAME_MODE:
                            game.drawStartGame(g);
                            break;
                        case SHOP_MODE:
                            game.drawShop(g);
                            break;
                        case HOUSE_INFO_MODE:
                            game.drawHouseInfo(g);
                            break;
                        case REWARD_MODE:
                            game.drawReward(g);
                            break;
                        case MISSION_MODE:
                            game.drawMission(g);
                            break;
                        case CHAT_MODE:
                            game.drawChat(g);
                            break;
                        case GAME_MAP_MODE:
                            game.drawGameMap(g);
                            break;
                        case HELP_MODE:
                            game.drawHelp(g);
                            break;
                        case SPLASH_MODE:
                            game.drawSplash(g);
                            break;
                        case LOGO_MODE:
                            game.drawLogo(g);
                            break;
                        case WORLD_MAP_MODE:
                            game.drawWorldMap(g);
                            break;
                        case LOADING_GAMEPLAY_MODE:
                            game.drawLoadingGameplay(g);
                            break;
                        case LOADING_WELCOME_MODE:
                            game.drawLoadingWelcome(g);
                            break;
                        case WELCOME_MODE:
                            game.drawWelcome(g);
                            break;
                    }
                    break;
                case SHOP_STATE:
                    // The full view and the info page replace the whole scene, so each one breaks
                    // out before the world is drawn.
                    if (game.fullViewShown)
                    {
                        game.drawFullView(g);
                        break;
                    }
                    if (game.infoShown)
                    {
                        game.drawInfo(g);
                        break;
                    }

                    clearScreen(g);
                    game.drawBackground(g);
                    game.drawGround(g);
                    game.drawObjects(g);
                    game.drawEnemies(g);
                    game.drawPlayer(g);
                    game.drawEffects(g);
                    game.drawForeground(g);
                    game.drawHud(g);

                    if (game.messageShown)
                    {
                        game.drawMessage(g);
                    }
                    if (game.menuShown)
                    {
                        game.drawMenu(g);
                    }
                    if (game.transitionActive)
                    {
                        game.drawTransition(g);
                    }
                    if (game.dialogShown)
                    {
                        game.drawDialog(g);
                    }
                    if (game.overlayShown)
                    {
                        game.drawOverlay(g);
                    }
                    break;
                case CHOOSING_MODE_STATE:
                    menu.paint(g);
                    break;
            }
        }
    }

    private void clearScreen(Graphics g)
    {
        // White fill over a fixed 240x320 area, so larger screens are not fully cleared; the
        // colour is set back to black for later drawing.
        g.setColor(16777215);
        g.fillRect(0, 0, 240, 320);

        g.setColor(0);
    }

    protected void pointerPressed(int x, int y)
    {
        // While paused, any tap just resumes and restores the saved music state; the tap itself is
        // not passed to the game.
        if (paused)
        {
            activeState = pausedState;
            paused = false;
            return;
        }
        else if (game.transitionActive)
        {
            return;
        }
        else if (mode == CHOOSING_MODE_STATE)
        {
            // On the sound prompt (state 1), only the bottom strip below y 276 counts: the left
            // part picks sound on, the right part sound off and volume 0.
            if (menu.getState() == 1)
            {
                if (y < 276)
                {
                    return;
                }
                if (x < 90)
                {
                    pausedState = 0;
                    menu.advanceState();
                }
                else if (x > 152)
                {
                    pausedState = 1;
                    game.soundLevel = 0;
                    menu.advanceState();
                }
            }
        }
        else
        {
            // a second tap in the lower left corner of the world map
            if (pressX > 12 && pressX < 90 && pressY > 220
                    && x > 12 && x < 90 && y > 220)
            {
                game.handleGesture(0);
                return;
            }
            // Only world map taps are kept as the swipe origin; elsewhere the origin is reset to
            // 0.
            if (subMode == WORLD_MAP_MODE)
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
        game.handlePointer(x, y);
    }

    protected void pointerDragged(int x, int y)
    {
        dragged = true;
    }

    protected void pointerReleased(int x, int y)
    {
        if (dragged)
        {
            // A horizontal drag longer than 15 pixels counts as a swipe: to the left gives gesture
            // 1, to the right gives gesture 2.
            if (x < pressX && pressX - x > 15)
            {
                game.handleGesture(1);
            }
            else if (x > pressX && x - pressX > 15)
            {
                game.handleGesture(2);
            }
        }
        // Cleared on every release so that a later plain tap is not read as a swipe.
        dragged = false;
    }

    public void keyPressed(int keyCode)
    {
        // Abs maps negative device key codes onto small positive values, so 1 to 7 stand for the
        // direction, fire and soft keys alongside the KEY_NUM codes.
        keyCode = Math.abs(keyCode);
        if (paused)
        {
            // If any other key is pressed while paused, it falls through to normal handling while
            // the pause screen stays up.
            if (keyCode == KEY_NUM5 || keyCode == 5 || keyCode == 6)
            {
                activeState = pausedState;
                paused = false;
                return;
            }
        }
        switch (mode)
        {
            case SHOP_STATE:
                if (game.transitionActive)
                {
                    return;
                }
                switch (keyCode)
                {
                    case 1:
                        game.pressUp();
                        break;
                    case 2:
                        game.pressDown();
                        break;
                    case 3:
                        game.pressLeft();
                        break;
                    case 4:
                        game.pressRight();
                        break;
                    case 5:
                        game.pressFire();
                        break;
                    // Left soft key: it is ignored during messages or transitions, confirms an
                    // open panel, and otherwise opens the menu at its first entry.
                    case 6:
                        if (game.messageShown || game.transitionActive)
                        {
                            return;
                        }
                        if (game.infoShown || game.fullViewShown || game.menuShown || game.dialogShown)
                        {
                            game.pressFire();
                            return;
                        }
                        if (!game.menuShown)
                        {
                            game.menuIndex = 0;
                            game.menuShown = true;
                            return;
                        }
                        return;
                    // Right soft key: it closes the info page first, then the menu, and is ignored
                    // while the overlay is up.
                    case 7:
                        if (game.overlayShown)
                        {
                            return;
                        }
                        if (game.infoShown)
                        {
                            game.infoShown = false;
                            return;
                        }
                        if (game.menuShown)
                        {
                            game.menuShown = false;
                            return;
                        }
                        break;
                    case KEY_POUND:
                        // Item slot 2 is used once and cancels any strong attack.
                        if (game.itemCounts[2] > 0)
                        {
                            game.useItem();
                            game.itemCounts[2]--;
                            game.strongAttackActive = false;
                        }
                        break;
                    case KEY_STAR:
                        // Item slot 0 turns on the strong attack; a slot is used up only when the
                        // strong attack was not already on, so pressing again while it is active
                        // costs nothing.
                        if (game.itemCounts[0] > 0)
                        {
                            if (game.isAttacking())
                            {
                                if (!game.strongAttackActive)
                                {
                                    game.itemCounts[0]--;
                                }
                                game.strongAttackActive = true;
                            }
                            else
                            {
                                game.useItem();
                                if (!game.strongAttackActive)
                                {
                                    game.itemCounts[0]--;
                                }
                                game.strongAttackActive = true;
                            }
                        }
                        break;
                    case KEY_NUM0:
                        if (game.itemCounts[1] > 0)
                        {
                            // Each use of slot 1 adds 5000 to turboTime, so several uses stack.
                            game.turboTime += 5000;
                            game.itemCounts[1]--;
                        }
                        break;
                    case KEY_NUM2:
                        game.pressUp();
                        break;
                    case KEY_NUM4:
                        game.pressLeft();
                        break;
                    case KEY_NUM5:
                        game.pressFire();
                        break;
                    case KEY_NUM6:
                        game.pressRight();
                        break;
                    case KEY_NUM8:
                        game.pressDown();
                        break;
                }
                break;
            case LOOP_STATE:
                // Any key skips the finished logo, ticking the splash once before leaving it.
                if (subMode == LOGO_MODE && game.logoDone)
                {
                    game.updateSplash();
                    game.leaveLogo();
                    return;
                }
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
                        game.menuLeftSoft();
                        break;
                    case 7:
                        game.menuRightSoft();
                        break;
                }
                break;
            case CHOOSING_MODE_STATE:
                if (menu.getState() == 1)
                {
                    if (keyCode == 6)
                    {
                        pausedState = 0;
                        menu.advanceState();
                    }
                    else if (keyCode == 7)
                    {
                        pausedState = 1;
                        game.soundLevel = 0;
                        menu.advanceState();
                    }
                }
                break;
        }
    }

    public void hideNotify()
    {
        // hideNotify ends the MIDlet right away when quitOnHide is set; otherwise it pauses, saves
        // the music state, forces music off and opens the menu in SHOP_STATE.
        if (game.quitOnHide)
        {
            GameMain.instance.notifyDestroyed();
        }

        if (!paused)
        {
            paused = true;
            pausedState = activeState;
            activeState = 1;
            if (mode == SHOP_STATE)
            {
                game.menuShown = true;
            }
        }
    }

    public void showNotify()
    {
    }

    public void run()
    {
        try
        {
            while (true)
            {
                // Each tick asks for a repaint, advances the frame counter (which wraps at 10000,
                // so 9999 goes back to 0), updates the current screen, applies the music state,
                // then sleeps.
                repaint();
                game.frameCount++;
                game.frameCount %= 10000;
                switch (mode)
                {
                    case SHOP_STATE:
                        // Game logic stands still during a transition and while a dialog is shown.
                        if (game.transitionActive)
                        {
                            game.updateTransition();
                        }
                        else if (!game.dialogShown)
                        {
                            game.updateGame();
                        }
                        break;
                    case LOOP_STATE:
                        switch (subMode)
                        {
                            case SPLASH_MODE:
                                game.updateSplash();
                                break;
                            case LOGO_MODE:
                                game.updateLogo();
                                break;
                            case WORLD_MAP_MODE:
                                game.updateWorldMap();
                                break;
                            case LOADING_WELCOME_MODE:
                                game.updateLoadingWelcome();
                                break;
                            case WELCOME_MODE:
                                game.updateWelcome();
                                break;
                        }
                        break;
                }
                // Music is applied every frame, so changing activeState takes effect on the next
                // tick.
                switch (activeState)
                {
                    case 0:
                        game.playMusic();
                        break;
                    case 1:
                        game.stopMusic();
                        break;
                }
                // 80 ms per tick gives at most about 12 frames a second; the update time adds to
                // it.
                Thread.sleep(80);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
