/*
 * Runs a tile-pairing game on a 240x320 MIDP screen. It owns the 10x6 board, the menus, the screen
 * transitions, the music and the saved progress, and it is driven through GameState.state,
 * GameState.inputMode and repeated draw, key and tap calls. A move starts in confirmAction, which
 * records up to two picked cells. updateGame then asks findLinkType for a route of at most three
 * straight segments, scores it, empties both cells and lets a stage-specific collapse routine pull
 * neighbours in; drawLinks and drawEliminateEffect show the route and burst on later draws, while
 * drawBoard eases every tile from its cellPos to its slot. Images are loaded and freed one slice
 * per call by the stepped loaders, and level unlocks, best scores and three flags persist in
 * record 1 of a RecordStore.
 */
package unnamed;

import ZaldaLia.GameMain;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Control;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

/**
 * Methods pass results to each other mostly through shared fields rather than return values, so
 * call order matters. For example, updateGame fills linkType and the picked cells that drawLinks
 * and drawEliminateEffect read afterwards, and hasMovablePair reuses the same selection fields as
 * scratch space.
 */
public class LinkGameScreen {
    /**
     * Selection progress: 0 means nothing is picked, 1 means the first tile is picked and 2 means
     * a second, different tile is picked. updateGame acts only at 2, then sets it to 0 after a
     * link or back to 1 after a miss.
     */
    private int selectStep = 0;
    /**
     * Grid coordinates of the first and second picked tiles. hasMovablePair also writes these
     * while searching and puts the picks back afterwards.
     */
    private int firstRow;
    private int firstCol;
    private int secondRow;
    private int secondCol;
    /**
     * Keypad cursor cell. The four cursor methods move it with wrap-around, a board tap sets it
     * directly, and drawCursor frames it unless the last input was a tap.
     */
    private int cursorRow;
    private int cursorCol;
    /**
     * ROWS and COLS size the arrays, but many loops and bounds use the literals 10, 9, 6, 5, 4 and
     * 3 directly. Changing these constants alone therefore does not resize the game.
     */
    private final int ROWS = 10;
    private final int COLS = 6;
    /**
     * One id per cell. 0 is empty and never blocks a route, and 1 and up are icon ids that match
     * by equality. -1 marks a map slot only while loadMapLevel is filling the board.
     */
    private int[][] board = new int[ROWS][COLS];
    /**
     * Cell layout: column c starts at x = 30 + 30c and row r at y = 35 + 25r, so the grid spans x
     * 30..209 and y 35..284. The tap handler maps exactly that range back to cells.
     */
    private final int CELL_WIDTH = 30;
    private final int BOARD_TOP = 35;
    private final int BOARD_LEFT = 30;
    private final int CELL_HEIGHT = 25;
    /**
     * Route kind from findLinkType: 1 same row, 2 same column, 3 one turn at (firstRow,
     * secondCol), 4 one turn at (secondRow, firstCol), 5 two turns through linkPoints. drawLinks
     * draws it once and then sets it back to 0.
     */
    private int linkType;
    private final int LINK_NONE = 0;
    private final int LINK_ROW = 1;
    private final int LINK_COLUMN = 2;
    private final int LINK_ROW_CORNER = 3;
    private final int LINK_COLUMN_CORNER = 4;
    private final int LINK_TWO_CORNERS = 5;
    /**
     * Stage 1..5 within a chapter. It also selects the collapse rule in updateGame and adds stage
     * * 100 on the score panel.
     */
    public int stage = 1;
    /**
     * Time of the last successful link, from which idleSeconds is counted. A value of 0 or 100
     * makes the idle time enormous, which keeps the combo at zero and the combo gauge empty.
     */
    public long lastActionTime = 0;
    public long startTime; //开始计时间
    private short comboCount; //连击次数
    public int timeLimit = 200; //时间限制
    private int bonusScore; //额外获得的分数
    int elapsedSeconds, idleSeconds; //已用秒数 空闲计时
    /**
     * True while the in-game pause menu is open. Left, right and fire then move between and
     * trigger its five entries, and updateGame freezes both timers.
     */
    public boolean inMenu;
    /**
     * Chapter 1..6. Together with stage it indexes levelCleared and bestScores as [chapter -
     * 1][stage - 1], and it fixes how many distinct icons a new board uses.
     */
    public int chapter = 1;
    /**
     * Per [chapter][stage] flag deciding whether the level screen lets that level start. The
     * constructor opens [0][0], and finishing a level in mode 0 sets the entry of the level after
     * it.
     */
    private boolean[][] levelCleared = new boolean[6][5];
    /**
     * Only 0, 1 and 3 are assigned. Mode 0 returns to the level screen after each board, mode 1
     * runs through all stages in a row, and mode 3 plays the map files.
     */
    private byte gameMode;
    private final byte CLASSIC_GAME = 0;
    private final byte ENDLESS_GAME = 1;
    private final byte PATTERN_GAME = 3;
    /**
     * 1-based map number; the file read is mapIndex - 1. Map mode ends after the tenth map and
     * then resets this to 1.
     */
    private byte mapIndex = 1;
    /**
     * Set once chapter 6 stage 5 is finished in mode 0. The second and third mode entries refuse
     * to start and show the locked dialog while it is false.
     */
    public boolean hasProgress;
    /**
     * Theme 0..2. It selects the icon sheet in animalImages, the framed preview on the settings
     * screen, and whether drawSparkles draws anything.
     */
    public byte selectedAnimal = 0;
    /**
     * Points from links on the current run. Each link adds 10 times the combo count after the
     * count has been raised.
     */
    public int score;
    /**
     * Set when a run ends. confirmAction then handles level progression instead of tile picks, and
     * the unloader goes to the main menu while it is set.
     */
    public boolean gameOver;
    /**
     * Set by updateGame once the time limit is passed. drawIntroText then plays the time-up banner
     * and leaves the board.
     */
    public boolean timeUp;
    /**
     * True while the hint pair blinks on the board. It is cleared when either hinted cell takes
     * part in a link, on a shuffle from the item button, and at time-up.
     */
    public boolean hintShown;
    /**
     * Item stock, set to 3 each when a board starts. As the tap handler uses them, [0] finds a
     * pair, [1] adds five seconds and [2] reshuffles.
     */
    public byte[] hintCounts = new byte[3];
    /**
     * Blocks cursor moves, fire and the pause toggle while a time-up or clear banner plays.
     * updateGame sets it and drawIntroText clears it.
     */
    public boolean busy;
    /**
     * Best total per [chapter][stage], raised in mode 0 whenever the score panel is drawn and
     * stored with the other saved data.
     */
    public int[][] bestScores = new int[6][5];
    private RecordStore recordStore;
    /**
     * The two turns of a two-turn route as row, col, row, col. Row -1 or 10 and column -1 or 6
     * stand for routes running just outside the grid.
     */
    int[] linkPoints = new int[4];
    private Image okBoxImage;
    private Image connectionHorizontal, connectionVertical, connectionDiagonal, connectionCorner;
    private Image[] animalImages = new Image[3];
    private Image[] uiImages = new Image[62]; //游戏中使用到的UI图片集合
    private Image[] calligraphyImages = new Image[39];//艺术字
    private Image[] effectImages = new Image[5]; //消除的5帧动画
    /**
     * Starts true and is cleared when the ending dialog is dismissed on the mode menu. While true,
     * finishing the last stage raises that dialog. It is saved with the record.
     */
    private boolean titleFlag = true;
    /**
     * Nine 9x9 pieces cut from uiImages[14] in reading order: 0, 2, 6 and 8 are corners, 1 and 7
     * the top and bottom edges, 3 and 5 the sides and 4 the fill. drawDialogBox builds a box of
     * any size from them.
     */
    private Image[] tileParts = new Image[9];
    private int tileSize = 9;
    /**
     * Set once the player has paged past the last tip text. While it is false, the tip panel opens
     * after the intro and after each removal burst. It is saved with the record.
     */
    private boolean pausedFlag;
    Random random = new Random();
    Image numberFont;
    public int frameCount = 0; //所有界面可用的帧计数 动画之类的...
    private boolean animalsLoaded;
    int[] effectParams; //动画自定义参数
    int effectCounter; //动画副参数 起一个辅助作用
    /**
     * Which transition drawEffect renders, 1..6, as set by startEffect.
     */
    int effectType = 0;
    /**
     * True while a transition plays. Several menu entries and screen exits ignore fire until it
     * ends.
     */
    public boolean effectRunning;
    private boolean hintLoaded; //通关结局标记
    private Image anyKeyImage;
    private Image loadingBarImage;
    private Image rotateImage; //旋转屏幕的图片
    private int boardStartFrame; //游戏开始的帧
    private int introTicks; //游戏中开场动画
    /**
     * Slice counter of loadBoardImagesStepped, 0..10. Every caller resets it to 0 before the first
     * call.
     */
    byte boardLoadStep = 0;
    String[] calligraphyTexts = new String[]{
        "冰激凌配方是我们的，你们永远也别想再吃到冰激凌了。",
        "想要吃到好吃的冰激凌就先要打败我，我可是最厉害的哦！",
        "我们都有冰激凌，冰激凌，冰激凌！我们就不给你吃，给你吃，给你吃。",
        "抢冰激凌配方什么的，最讨厌了！",
        "从前来了一群拆迁办，我们都把他们赶走了，何况你们来抢冰激凌配方？",
        "你们居然能来到这里，冰激凌配方我是不会交给你们的，变身超级撒亚人！ "
    };

    /**
     * Sideways shake of 0..5 px for the first picked tile, advanced once per drawBoard call.
     */
    public int animFrame = 0;
    /**
     * Pixels per draw that a tile moves vertically toward its slot; horizontally it moves
     * (animSpeed / 4) * 3. startNewGame sets 45, and drawing a picked tile lowers it to 15.
     */
    int animSpeed = 50;
    /**
     * Current pixel position {x, y} of the tile drawn in each cell. drawBoard steps it toward the
     * slot every frame, so writing a value elsewhere makes the tile fly in from that point.
     */
    public int[][][] cellPos = new int[ROWS][COLS][2];
    /**
     * Frame 0..4 of the removal burst.
     */
    private byte effectFrame = 0;
    /**
     * True from a successful link until the fifth burst frame has been drawn.
     */
    public boolean linkAnimating;
    /**
     * Set in updateGame when both removed tiles share a column (mirrorColumns) or a row
     * (mirrorRows). The collapse routines then run a second pass, so that line can close both
     * gaps.
     */
    private boolean mirrorColumns;
    private boolean mirrorRows;
    private final int SCREEN_TITLE = 0;
    private final int SCREEN_HELP = 1;
    private final int SCREEN_OPTIONS = 2;
    private final int SCREEN_LEVEL = 3;
    /**
     * Selection indices shared by every screen. menuIndex is the vertical choice (menu row,
     * settings row, stage), and subIndex the horizontal one (pause menu entry, theme or volume
     * step, help page, chapter).
     */
    public byte menuIndex, subIndex;
    /**
     * State to switch to when a growing transition or the unloader finishes. startEffect also
     * writes it, so starting a transition overwrites any earlier value.
     */
    byte nextScreen;
    /**
     * Horizontal offsets of the six main menu rows. Even rows start off the right edge at 240 and
     * odd rows off the left edge, and drawMainMenu slides them to 0.
     */
    int[] menuScrollX = new int[6];
    /**
     * Index of the tip page on show. Reaching 3 ends the tips for good.
     */
    private byte hintPage = 0;
    /**
     * True while the tip panel covers the board. The next fire, or a tap on the panel, turns the
     * page.
     */
    public boolean showHint;
    private String[] hintTexts = new String[]{"将2个图案相同的方块用连线连接起来，连接线不多于3根直线，连接后图标消除。在左方游戏时间走完前消除所有图标游戏胜利。",
            "在右上方连击条时间走完之前再次消除记为连击，连击数越高得分越高。",
            "找不到相同的图标时可按*键，使用放大镜功能，系统将帮助你找到一对可消除的图标。游戏出现死局时可按#键，使用重排功能，系统将打乱从排当前图标。按0键可增加游戏时间。"};
    /**
     * Text box for the tip pages, refilled by setText as hintPage advances.
     */
    private TextPanel hintPanel = new TextPanel(hintTexts[hintPage], 220, 120, 19, 1, GameConstants.font);
    /**
     * Entries 0..2 describe the three modes in menu order, entry 3 is the opening text shown
     * before mode 0, and entry 4 the text shown after the last stage.
     */
    String[] titleTexts = new String[]{
        "加入关卡的经典连连看模式，游戏难度逐渐增加。",
        "游戏无结束，可一直进行游戏。",
        "游戏开始时，游戏图标组成特定的图案，增加游戏的乐趣。",
        "外星人进攻了地球，他们把大家最喜欢吃的冰激凌配方偷走了。小牛萌萌想到以后大家再也吃不到冰激凌了就很难过，他决定带领大家把冰激凌配方抢回来，战斗即将开始。",
        "经过艰苦的努力，小牛萌萌终于打败了宇宙大魔王并且夺回了冰激凌的配方，从此以后大家又可以吃到好吃的冰激凌了。\n大家给了小牛萌萌一个新的称号—冰激凌守护者！"
    };
    /**
     * Text box on the mode menu and the opening and ending screens; it is refilled with titleTexts
     * entries as those screens change.
     */
    TextPanel titlePanel = new TextPanel(titleTexts[menuIndex], 150, 60, 19, 1, GameState.titleFont);
    /**
     * Four help pages, picked by subIndex on the help screen.
     */
    String[] helpTexts = new String[]{
            " 游戏操作:\n方向键或2,4,6,8键控制方向\n5键确定",
            "左软件菜单\n右软件返回\n 游戏规则:\n将2个图案相同的方块用连线连接起来，连接线不多于3根直线，连线中间不能有图标。",
            " 游戏道具：\n\n      使用后系统帮助找到一对可消除图标,快捷键＊\n\n      重排功能，系统将打乱从排当前图标,对应快捷键#。\n",
            "\n      增加游戏时间，对应快捷键0。\n\n 主题模式：\n在游戏设置中可选择不同的主题图块。"
    };
    /**
     * Help text box showing helpTexts[helpPage].
     */
    TextPanel helpPanel = new TextPanel(helpTexts[0], 150, 180, 18, 0, GameConstants.font);
    byte helpPage = 0;
    /**
     * Offset of the chapter tab strip on the level screen, eased 20 px per frame toward the window
     * that belongs to subIndex.
     */
    int scrollX = 0;
    /**
     * Kept between 0 and 2 by the up and down handlers of the level screen.
     */
    int transitionFrames;
    /**
     * Start time of the board intro; updateIntro picks the glyph from the time elapsed since then.
     */
    long introStartTime;
    /**
     * Intro glyph 0..3 currently sliding in.
     */
    byte introFrame;
    public boolean frozenBoard = false; //开场动画期间锁定版面
    /**
     * X position of the sliding intro glyph.
     */
    int introX;
    /**
     * Growth step 0..3 of drawDialogBox; setting it to 0 replays the opening of the box.
     */
    int tileAnimStep = 0;
    /**
     * True while a dialog box is up. The menu movement handlers ignore input while it is set, and
     * fire or back dismisses it.
     */
    boolean showDialog;
    /**
     * Shared slice counter of loadGameImagesStepped and unloadBoardImagesStepped. Each resets it
     * to 0 when finished, so only one of them may be in progress at a time.
     */
    byte loadStep;
    /**
     * Banner motion for drawIntroText: current x, the x it must pass while bouncing back, and the
     * velocity. The phase switches between sliding left (PHASE_OUT) and bouncing right (PHASE_IN).
     */
    private int introPanelX = 240;
    private int introPanelStop = 125;
    private int introPanelSpeed = -16;
    private final byte PHASE_IN = 1;
    private final byte PHASE_OUT = 2;
    private byte introPhase = PHASE_OUT;
    /**
     * The pair found by the last successful hasMovablePair; drawBoard blinks these two cells while
     * hintShown is set.
     */
    int hintRow1, hintCol1, hintRow2, hintCol2;
    /**
     * True between the end of a removal burst and the next pair test in updateGame.
     */
    boolean hintReady;
    /**
     * 35 particles stored as {x, y, wobble direction, wobble offset} for drawSparkles.
     */
    private short[][] sparkles = new short[35][4];
    /**
     * One music player shared by every screen. volume runs 0..100 in steps of 20.
     */
    public Control[] audioControls;
    public VolumeControl volumeControl;
    public Player player;
    public int volume = 100;
    /**
     * Scrolling text shown on the about screen.
     */
    TextPanel endingPanel = new TextPanel("示例公司\n明日在线 今日再现\n北京客服：000-00000000\nservice@company.example\n版本号:1.0.0",
            160, 186, 25, 1, GameConstants.font);
    Image endingImage;
    /**
     * True while the return-to-menu dialog is up; fire then leaves the board.
     */
    public boolean confirmReturn;
    Image screenBuffer; //确认返回对话框的画布
    Graphics screenBufferGraphics;
    /**
     * Set just before the platform page request that ends the application.
     */
    public boolean exitRequested;

    /**
     * Opens the first level and allocates the 16 transition parameters. The calligraphy images are
     * loaded here and nowhere else, so every screen that draws them relies on this constructor
     * having run.
     */
    public LinkGameScreen() {
        levelCleared[0][0] = true;
        effectParams = new int[16];
        effectCounter = 0;
        loadCalligraphy();
    }

    /*加载游戏需要的艺术字*/
    public void loadCalligraphy() {
        // Files 1..39 fill indices 0..38, so calligraphyImages[k] comes from file k + 1.
        for (int i = 0; i < calligraphyImages.length; i++) {
            calligraphyImages[i] = ImageUtil.loadImage("/Calligraphy/" + (i + 1) + ".png");
        }
        // The strip whose halves are drawn in the lower corners of most screens; it is loaded here
        // for the first screens and again by the stepped loaders.
        uiImages[15] = ImageUtil.loadImage("/UI/15.png");
    }

    /*加载菜单通用图片*/
    public void loadUiImages() {
        // Reads the saved progress before the title shows, then loads the title art and sets state
        // 9. A tap in state 9 starts loadGameImagesStepped.
        loadRecord();
        uiImages[4] = ImageUtil.loadImage("/UI/4.png");
        uiImages[5] = ImageUtil.loadImage("/UI/5.png");
        loadingBarImage = ImageUtil.loadImage("/UI/loading.png");
        rotateImage = ImageUtil.loadImage("/UI/loading2.png");
        anyKeyImage = ImageUtil.loadImage("/UI/Anykey.png");
        GameState.state = 9; //指示下一阶段状态
    }

    /*卸载标题图片*/
    public void unloadTitleImages() {
        // Only the title layer and the prompt are dropped. uiImages[5] stays because every menu
        // uses it as the background.
        uiImages[4] = null;
        anyKeyImage = null;
    }

    /*打开游戏关卡菜单*/
    public void openLevelMenu() {
        // Starts transition type 1, where the full-screen squares shrink away, and switches to
        // state 6 at once so the level screen appears under the shrinking squares.
        startEffect(1, (byte) 0);
        GameState.state = 6; //状态机切换至关卡状态
    }

    /*分片加载游戏需要用到的图片*/
    public void loadGameImagesStepped() {
        // Loads one slice per call so the loading bar can redraw between slices, and sets state 8
        // after each slice. The ninth call lands in the default branch, which resets loadStep and
        // switches to state -1, the main menu.
        switch (loadStep) {
            case 0:
                uiImages[1] = ImageUtil.loadImage("/UI/1.png");
                uiImages[6] = ImageUtil.loadImage("/UI/6.png");
                loadStep = 1;
                break;
            case 1:
                uiImages[7] = ImageUtil.loadImage("/UI/7.png");
                uiImages[8] = ImageUtil.loadImage("/UI/8.png");
                loadStep = 2;
                break;
            case 2:
                uiImages[9] = ImageUtil.loadImage("/UI/9.png");
                uiImages[10] = ImageUtil.loadImage("/UI/10.png");
                uiImages[11] = ImageUtil.loadImage("/UI/11.png");
                uiImages[12] = ImageUtil.loadImage("/UI/12.png");
                uiImages[13] = ImageUtil.loadImage("/UI/13.png");
                loadStep = 3;
                break;
            case 3:
                uiImages[14] = ImageUtil.loadImage("/UI/14.png");
                uiImages[15] = ImageUtil.loadImage("/UI/15.png");
                uiImages[16] = ImageUtil.loadImage("/UI/16.png");
                uiImages[17] = ImageUtil.loadImage("/UI/17.png");
                uiImages[18] = ImageUtil.loadImage("/UI/18.png");
                // Even rows start at x 240 and odd rows at minus five button widths, so
                // drawMainMenu slides them in from alternating sides. uiImages[10] must already be
                // loaded for this step.
                for (int i = 0; i < menuScrollX.length; i++) {
                    if (i % 2 == 0) {
                        menuScrollX[i] = 240;
                    } else {
                        menuScrollX[i] = -(uiImages[10].getWidth() * 5);
                    }
                }
                loadStep = 4;
                break;
            case 4:
                uiImages[19] = ImageUtil.loadImage("/UI/19.png");
                uiImages[20] = ImageUtil.loadImage("/UI/20.png");
                uiImages[21] = ImageUtil.loadImage("/UI/21.png");
                uiImages[22] = ImageUtil.loadImage("/UI/22.png");
                uiImages[23] = ImageUtil.loadImage("/UI/23.png");
                loadStep = 5;
                break;
            case 5:
                uiImages[29] = ImageUtil.loadImage("/UI/29.png");
                uiImages[30] = ImageUtil.loadImage("/UI/30.png");
                uiImages[31] = ImageUtil.loadImage("/UI/31.png");
                uiImages[39] = ImageUtil.loadImage("/UI/39.png");
                /*切割出14号图片成9块!*/
                tileParts[0] = Image.createImage(uiImages[14], 0, 0, tileSize, tileSize, 0);
                tileParts[1] = Image.createImage(uiImages[14], tileSize, 0, tileSize, tileSize, 0);
                tileParts[2] = Image.createImage(uiImages[14], tileSize * 2, 0, tileSize, tileSize, 0);
                tileParts[3] = Image.createImage(uiImages[14], 0, tileSize, tileSize, tileSize, 0);
                tileParts[4] = Image.createImage(uiImages[14], tileSize, tileSize, tileSize, tileSize, 0);
                tileParts[5] = Image.createImage(uiImages[14], tileSize * 2, tileSize, tileSize, tileSize, 0);
                tileParts[6] = Image.createImage(uiImages[14], 0, tileSize * 2, tileSize, tileSize, 0);
                tileParts[7] = Image.createImage(uiImages[14], tileSize, tileSize * 2, tileSize, tileSize, 0);
                tileParts[8] = Image.createImage(uiImages[14], tileSize * 2, tileSize * 2, tileSize, tileSize, 0);
                try {
                    // Transform 6 in Image.createImage is the Sprite constant for a 270-degree
                    // turn, giving a turned copy of the digit strip. A failure is swallowed and
                    // leaves numberFont as it was.
                    numberFont = Image.createImage(uiImages[1], 0, 0, uiImages[1].getWidth(), uiImages[1].getHeight(), 6);
                } catch (Exception e) {
                }
                loadStep = 6;
                break;
            case 6:
                uiImages[40] = ImageUtil.loadImage("/UI/40.png");
                uiImages[41] = ImageUtil.loadImage("/UI/41.png");
                uiImages[42] = ImageUtil.loadImage("/UI/42.png");
                uiImages[43] = ImageUtil.loadImage("/UI/43.png");
                loadStep = 7;
                break;
            case 7:
                uiImages[44] = ImageUtil.loadImage("/UI/44.png");
                uiImages[50] = ImageUtil.loadImage("/UI/50.png");
                uiImages[51] = ImageUtil.loadImage("/UI/51.png");
                uiImages[52] = ImageUtil.loadImage("/UI/52.png");
                loadStep = 8;
                break;
            // Reached after slice 7: loading is complete, and the next load starts again from
            // slice 0.
            default:
                loadStep = 0;
                GameState.state = -1;
                return;
        }
        GameState.state = 8;
    }

    /*分片加载对局需要用到的图片*/
    public void loadBoardImagesStepped() {
        // Prepares a board over ten calls, one slice each, and sets state 12 after every slice.
        // Slice 0 stops the music, which the final branch starts again.
        switch (boardLoadStep) {
            case 0:
                if (GameState.soundOff == 0) {
                    try {
                        player.stop();
                    } catch (Exception e) {
                    }
                }
                // Selection frame and the four route images used by drawCursor, drawLinkSegment
                // and drawLinkPath.
                okBoxImage = ImageUtil.loadImage("/SelectOkBox/0.png");
                connectionHorizontal = ImageUtil.loadImage("/Connection/0.png");
                connectionVertical = ImageUtil.loadImage("/Connection/1.png");
                connectionDiagonal = ImageUtil.loadImage("/Connection/2.png");
                connectionCorner = ImageUtil.loadImage("/Connection/3.png");
                boardLoadStep = 1;
                break;
            case 1:
                for (int i = 0; i < animalImages.length; i++) {
                    animalImages[i] = ImageUtil.loadImage("/AnimalIcons/" + i + ".png");
                }
                boardLoadStep = 2;
                break;
            case 2: //消除动画
                for (int i = 0; i < 5; i++) {
                    effectImages[i] = ImageUtil.loadImage("/EliminateEffects/a_0" + (i + 1) + ".png");
                }
                boardLoadStep = 3;
                break;
            // The menu-only images are dropped over two slices before the game images load over
            // the next five, so the two sets are never held at the same time.
            case 3: //释放部分不需要图片
                uiImages[20] = null;
                uiImages[21] = null;
                uiImages[22] = null;
                uiImages[23] = null;
                uiImages[29] = null;
                uiImages[30] = null;
                uiImages[39] = null;
                uiImages[40] = null;
                uiImages[41] = null;
                uiImages[42] = null;
                uiImages[43] = null;
                uiImages[44] = null;
                uiImages[50] = null;
                uiImages[51] = null;
                uiImages[52] = null;
                boardLoadStep = 4;
                break;
            case 4:
                uiImages[6] = null;
                uiImages[5] = null;
                uiImages[7] = null;
                uiImages[8] = null;
                uiImages[9] = null;
                uiImages[14] = null;
                uiImages[16] = null;
                uiImages[17] = null;
                uiImages[18] = null;
                uiImages[19] = null;
                boardLoadStep = 5;
                break;
            case 5: //加载游戏需要的图片
                uiImages[2] = ImageUtil.loadImage("/UI/2.png");
                uiImages[3] = ImageUtil.loadImage("/UI/3.png");
                uiImages[24] = ImageUtil.loadImage("/UI/24.png");
                // animalsLoaded becomes true here, after the icon sheets loaded in slice 1.
                animalsLoaded = true;
                boardLoadStep = 6;
                break;
            case 6:
                uiImages[25] = ImageUtil.loadImage("/UI/25.png");
                uiImages[26] = ImageUtil.loadImage("/UI/26.png");
                uiImages[27] = ImageUtil.loadImage("/UI/27.png");
                uiImages[28] = ImageUtil.loadImage("/UI/28.png");
                boardLoadStep = 7;
                break;
            case 7:
                uiImages[32] = ImageUtil.loadImage("/UI/32.png");
                uiImages[33] = ImageUtil.loadImage("/UI/33.png");
                uiImages[34] = ImageUtil.loadImage("/UI/34.png");
                uiImages[35] = ImageUtil.loadImage("/UI/35.png");
                boardLoadStep = 8;
                break;
            case 8:
                uiImages[36] = ImageUtil.loadImage("/UI/36.png");
                uiImages[37] = ImageUtil.loadImage("/UI/37.png");
                uiImages[59] = ImageUtil.loadImage("/UI/59.png");
                uiImages[61] = ImageUtil.loadImage("/UI/61.png");
                boardLoadStep = 9;
                break;
            case 9:
                uiImages[45] = ImageUtil.loadImage("/UI/45.png");
                uiImages[46] = ImageUtil.loadImage("/UI/46.png");
                uiImages[57] = ImageUtil.loadImage("/UI/57.png");
                uiImages[58] = ImageUtil.loadImage("/UI/58.png");
                boardLoadStep = 10;
                break;
            // After the last slice, this branch waits until more than 30 frames have passed since
            // boardStartFrame. It then builds the board (map mode 3 reads a map file; other modes
            // build a paired board and shuffle it), switches to board input and restarts the
            // music. GameState.state is left as it is.
            default:
                if (frameCount - boardStartFrame > 30) {
                    if (gameMode == PATTERN_GAME) {
                        loadMapLevel();
                    } else {
                        startNewGame();
                        shuffleBoard();
                    }
                    // Input mode 0 routes taps to the board branch of onPointerPressed.
                    GameState.inputMode = 0;
                    if (GameState.soundOff == 0) {
                        try {
                            player.start();
                        } catch (Exception e) {
                        }
                    }
                }
                return;
        }
        GameState.state = 12;
    }

    /*游戏图片分步卸载*/
    public void unloadBoardImagesStepped() {
        // Undoes the board setup over twelve calls: it frees the board art, reloads the menu art,
        // and rebuilds tileParts, numberFont and the menu slide offsets. It does not set a state
        // per slice, so callers set state 13 before the first call.
        switch (loadStep) {
            case 0: //第一步，卸载选择框等对局图片
                if (GameState.soundOff == 0) {
                    try {
                        player.stop();
                    } catch (Exception e) {
                    }
                }
                okBoxImage = null;
                for (int i = 0; i < animalImages.length; i++) {
                    animalImages[i] = null;
                }
                for (int i = 0; i < 5; i++) {
                    effectImages[i] = null;
                }
                loadStep = 1;
                break;
            case 1:
                connectionHorizontal = null;
                connectionVertical = null;
                connectionDiagonal = null;
                connectionCorner = null;
                uiImages[2] = null;
                uiImages[3] = null;
                uiImages[24] = null;
                uiImages[25] = null;
                uiImages[26] = null;
                uiImages[27] = null;
                uiImages[28] = null;
                uiImages[32] = null;
                uiImages[33] = null;
                uiImages[34] = null;
                animalsLoaded = false;
                loadStep = 2;
                break;
            case 2:
                uiImages[35] = null;
                uiImages[36] = null;
                uiImages[37] = null;
                uiImages[59] = null;
                uiImages[57] = null;
                uiImages[58] = null;
                uiImages[61] = null;
                loadStep = 3;
                break;
            case 3:
                uiImages[45] = null;
                uiImages[46] = null;
                // The menu reload starts here, in the same order as loadGameImagesStepped.
                uiImages[1] = ImageUtil.loadImage("/UI/1.png");
                uiImages[6] = ImageUtil.loadImage("/UI/6.png");
                loadStep = 4;
                break;
            case 4:
                uiImages[5] = ImageUtil.loadImage("/UI/5.png");
                uiImages[7] = ImageUtil.loadImage("/UI/7.png");
                uiImages[8] = ImageUtil.loadImage("/UI/8.png");
                uiImages[9] = ImageUtil.loadImage("/UI/9.png");
                loadStep = 5;
                break;
            case 5:
                uiImages[10] = ImageUtil.loadImage("/UI/10.png");
                uiImages[11] = ImageUtil.loadImage("/UI/11.png");
                uiImages[12] = ImageUtil.loadImage("/UI/12.png");
                uiImages[13] = ImageUtil.loadImage("/UI/13.png");
                for (int i = 0; i < menuScrollX.length; i++) {
                    if (i % 2 == 0) {
                        menuScrollX[i] = 240;
                    } else {
                        menuScrollX[i] = -(uiImages[10].getWidth() * 5);
                    }
                }
                loadStep = 6;
                break;
            case 6:
                uiImages[14] = ImageUtil.loadImage("/UI/14.png");
                uiImages[15] = ImageUtil.loadImage("/UI/15.png");
                uiImages[16] = ImageUtil.loadImage("/UI/16.png");
                uiImages[17] = ImageUtil.loadImage("/UI/17.png");
                uiImages[18] = ImageUtil.loadImage("/UI/18.png");
                loadStep = 7;
                break;
            case 7:
                uiImages[19] = ImageUtil.loadImage("/UI/19.png");
                uiImages[20] = ImageUtil.loadImage("/UI/20.png");
                uiImages[21] = ImageUtil.loadImage("/UI/21.png");
                uiImages[22] = ImageUtil.loadImage("/UI/22.png");
                uiImages[23] = ImageUtil.loadImage("/UI/23.png");
                loadStep = 8;
                break;
            case 8:
                uiImages[29] = ImageUtil.loadImage("/UI/29.png");
                uiImages[30] = ImageUtil.loadImage("/UI/30.png");
                uiImages[31] = ImageUtil.loadImage("/UI/31.png");
                uiImages[39] = ImageUtil.loadImage("/UI/39.png");
                loadStep = 9;
                break;
            case 9: //切割14号图片
                tileParts[0] = Image.createImage(uiImages[14], 0, 0, tileSize, tileSize, 0);
                tileParts[1] = Image.createImage(uiImages[14], tileSize, 0, tileSize, tileSize, 0);
                tileParts[2] = Image.createImage(uiImages[14], tileSize * 2, 0, tileSize, tileSize, 0);
                tileParts[3] = Image.createImage(uiImages[14], 0, tileSize, tileSize, tileSize, 0);
                tileParts[4] = Image.createImage(uiImages[14], tileSize, tileSize, tileSize, tileSize, 0);
                tileParts[5] = Image.createImage(uiImages[14], tileSize * 2, tileSize, tileSize, tileSize, 0);
                tileParts[6] = Image.createImage(uiImages[14], 0, tileSize * 2, tileSize, tileSize, 0);
                tileParts[7] = Image.createImage(uiImages[14], tileSize, tileSize * 2, tileSize, tileSize, 0);
                tileParts[8] = Image.createImage(uiImages[14], tileSize * 2, tileSize * 2, tileSize, tileSize, 0);
                try {
                    numberFont = Image.createImage(uiImages[1], 0, 0, uiImages[1].getWidth(), uiImages[1].getHeight(), 6);
                } catch (Exception e) {
                }
                loadStep = 10;
                break;
            case 10:
                uiImages[40] = ImageUtil.loadImage("/UI/40.png");
                uiImages[41] = ImageUtil.loadImage("/UI/41.png");
                uiImages[42] = ImageUtil.loadImage("/UI/42.png");
                uiImages[43] = ImageUtil.loadImage("/UI/43.png");
                loadStep = 11;
                break;
            case 11:
                uiImages[44] = ImageUtil.loadImage("/UI/44.png");
                uiImages[50] = ImageUtil.loadImage("/UI/50.png");
                uiImages[51] = ImageUtil.loadImage("/UI/51.png");
                uiImages[52] = ImageUtil.loadImage("/UI/52.png");
                loadStep = 12;
                break;
            // Finished. After a completed run (gameOver) it goes to the main menu with input mode
            // 0; otherwise it goes to nextScreen. loadStep is reset so the next stepped load
            // starts from slice 0.
            default:
                if (gameOver) {
                    GameState.inputMode = 0;
                    GameState.state = -1;
                } else {
                    GameState.state = nextScreen;
                }
                if (GameState.soundOff == 0) {
                    try {
                        player.start();
                    } catch (Exception e) {
                    }
                }
                loadStep = 0;
                return;
        }
    }

    /**
     * Black screen asking the player to turn the phone. Every 6 frames it swaps between two frames
     * of one sheet, a 54x26 region and a 26x54 region; the second is raised by 54 - 26 = 28 px so
     * both end on the same bottom line.
     */
    public void drawRotateHint(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        int imgW = 54; //如果是旋转之后的图片的宽，旋转之前就是它的高
        int imgH = 26;
        int x = (240 - imgW) / 2;
        int y = 140;
        if (frameCount % 12 < 6) {
            SpriteDrawer.drawRegion(graphics, rotateImage, 0, 0, imgW, imgH, 0, x, y);
        } else {
            SpriteDrawer.drawRegion(graphics, rotateImage, 0, 27, imgH, imgW, 0, x, y - (imgW - imgH));
        }
        ImageUtil.drawText(graphics, "请翻转手机", 10, y + 45, 0xFFFFFF, GameConstants.font,
                240,
                320);
    }

    /**
     * Same drawing as drawRotateHint, for a second place that shows the prompt.
     */
    public void drawRotateHintSecond(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        int imgW = 54; //如果是旋转之后的图片的宽，旋转之前就是它的高
        int imgH = 26;
        int x = (240 - imgW) / 2;
        int y = 140;
        if (frameCount % 12 < 6) {
            SpriteDrawer.drawRegion(graphics, rotateImage, 0, 0, imgW, imgH, 0, x, y);
        } else {
            SpriteDrawer.drawRegion(graphics, rotateImage, 0, 27, imgH, imgW, 0, x, y - (imgW - imgH));
        }
        ImageUtil.drawText(graphics, "请翻转手机", 10, y + 45, 0xFFFFFF, GameConstants.font,
                240, 320);
    }

    /*绘制标题画面*/
    public void drawSplash(Graphics graphics) {
        // Background first, then the title layer. The prompt blinks two frames on and two off,
        // because (frameCount / 2) % 2 changes every second frame.
        graphics.setColor(0);
        graphics.drawImage(uiImages[5], 0, 0, 0);
        graphics.drawImage(uiImages[4], 0, 0, 0);
        if ((frameCount / 2) % 2 == 0) {
            ImageUtil.resetClip(graphics);
            graphics.drawImage(anyKeyImage, (240 - anyKeyImage.getWidth()) / 2, 260, 0);
        }
    }

    /*开始一个全新的游戏*/
    public void startNewGame() {
        // Builds a fresh board for the current chapter: it resets items, score, combo and the
        // timers, fills the grid with guaranteed pairs and picks a fly-in pattern. Callers shuffle
        // the grid afterwards.
        frozenBoard = true; //开场动画期间锁定版面
        introTicks = 0; //记时器置零
        // The number of distinct ids grows with the chapter: maxId = chapter * 2 + 2, so chapter 1
        // uses ids 1..4 and chapter 6 uses 1..14, the 14 cells of the 2x7 icon sheet drawBoard
        // cuts from.
        byte maxId = (byte) (chapter * 2 + 2);
        for (int i = 0; i < hintCounts.length; i++) {
            hintCounts[i] = 3; //道具
        }
        score = 0; //积分置零
        byte nextId = 1;
        // updateIntro sets startTime again when the intro ends, so the countdown effectively
        // starts after the intro.
        startTime = System.currentTimeMillis();
        for (int i = 0; i < hintCounts.length; i++) {
            hintCounts[i] = 3;
        }
        hintShown = false; //设置提示未显示
        introStartTime = System.currentTimeMillis(); //记录时间
        lastActionTime = 0;
        // With lastActionTime 0, this huge idle count keeps the combo gauge empty until the first
        // link.
        idleSeconds = 1999;
        comboCount = 0; //记录当前连击数
        introX = 240;

        // Every id is written to two cells of the same row, so the board always splits into
        // matching pairs. In chapter 1, row 0 gets 1,2,3,1,2,3 and row 1 gets 4,1,2,4,1,2, because
        // nextId wraps from maxId 4 back to 1.
        clearBoardCounts();
        for (int row = 0; row < ROWS; row++) { //第col列与第col+3列放入相同图标
            for (int col = 0; col < COLS - 3; col++) {
                board[row][col] = nextId;
                board[row][col + 3] = nextId;
                nextId++;
                if (nextId > maxId) {
                    nextId = 1;
                }
            }
        }
        // Picks one of six start layouts for cellPos, which drawBoard then eases into place. In
        // pattern 0, row 0 column 0 starts at x = 30 - 120 = -90 and reaches its slot at x 31 in
        // four 33 px steps (45 / 4 * 3 = 33), the last one clamped.
        switch (Math.abs(random.nextInt() % 6)) {
            case 0:
                for (int i = 0; i < ROWS; i++) {
                    for (int j = 0; j < COLS; j++) {
                        cellPos[i][j][1] = 30 + i * 25 + 4;
                        if (i < 5) {
                            cellPos[i][j][0] = 30 + j * 30 - 120 - i * 20;
                        } else {
                            cellPos[i][j][0] = 30 + j * 30 + 120 + i * 20;
                        }
                    }
                }
                break;
            // Pattern 1: every row starts right of its slot, 45 px apart per column plus a random
            // row offset of 0..40 px, and slides left.
            case 1:
                for (int i = 0; i < ROWS; i++) {
                    int shift = Math.abs(random.nextInt() % 5) * 10;
                    for (int k = 0; k < COLS; k++) {
                        cellPos[i][k][0] = 30 + k * 45 + 120 + shift;
                        cellPos[i][k][1] = 30 + i * 25 + 4;
                    }
                }
                break;
            // Pattern 2: the upper five rows start 160 px above their rows and the lower five 185
            // px below, so the halves close in vertically.
            case 2:
                for (int i = 0; i < ROWS; i++) {
                    for (int j = 0; j < COLS; j++) {
                        cellPos[i][j][0] = 30 + j * 30 + 1;
                        if (i < 5) {
                            cellPos[i][j][1] = 30 + 25 * i - 160;
                        } else {
                            cellPos[i][j][1] = 30 + 25 * i + 160 + 25;
                        }
                    }
                }
                break;
            // Pattern 3: odd columns drop from above and even columns rise from below, with rows
            // spaced 30 px so they also compress while moving.
            case 3:
                for (int i = 0; i < COLS; i++) {
                    for (int j = 0; j < ROWS; j++) {
                        cellPos[j][i][0] = 30 + i * 30 + 1;
                        if (i % 2 == 1) {
                            cellPos[j][i][1] = 30 + 30 * j - 160;
                        } else {
                            cellPos[j][i][1] = 30 + 30 * j + 160 + 25;
                        }
                    }
                }
                break;
            // Pattern 4: all cells of a column start at one height, from -130 for column 0 to 520
            // for column 5, so the columns arrive one after another.
            case 4:
                for (int i = 0; i < COLS; i++) {
                    for (int j = 0; j < ROWS; j++) {
                        cellPos[j][i][0] = 30 + i * 30 + 1;
                        cellPos[j][i][1] = 30 + 130 * i - 160;
                    }
                }
                break;
            // Pattern 5: each tile starts at a random point on the 240x320 screen.
            case 5:
                for (int i = 0; i < COLS; i++) {
                    for (int j = 0; j < ROWS; j++) {
                        cellPos[j][i][0] = Math.abs(random.nextInt() % 240);
                        cellPos[j][i][1] = Math.abs(random.nextInt() % 320);
                    }
                }
                break;
            default:
                break;
        }
        // The speed is reset because drawing a picked tile lowers it to 15.
        animSpeed = 45;
    }

    /*用0清空版面前三列*/
    private void clearBoardCounts() {
        for (int i = 0; i < ROWS; i++) {
            for (int j = 0; j < 3; j++) {
                board[i][j] = 0;
            }
        }
    }

    private void loadMapLevel() {
        // Map file layout: 60 bytes, one per cell in row-major order. A byte of 1 marks a cell
        // that gets a tile; any other value leaves the cell empty. Read errors are printed and the
        // cells read so far are kept.
        InputStream mapStream = getClass().getResourceAsStream("/Map/" + (mapIndex - 1) + ".map");
        DataInputStream stream = new DataInputStream(mapStream);
        byte blankCount = 0;
        try {
            for (int i = 0; i < ROWS; i++) {
                for (int j = 0; j < COLS; j++) {
                    board[i][j] = 0;
                    if (stream.readByte() == 1) {
                        board[i][j] = -1;
                        blankCount++;
                    }
                }
            }
            stream.close();
            mapStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The marked cells are listed in row-major order and filled two at a time with a random id
        // 1..13. The map must therefore mark an even number of cells.
        int[][] slots = new int[blankCount][2];
        byte slotCount = 0;
        for (int i = 0; i < ROWS; i++) {
            for (int j = 0; j < COLS; j++) {
                if (board[i][j] == -1) {
                    slots[slotCount][0] = i;
                    slots[slotCount][1] = j;
                    slotCount++;
                }
            }
        }
        for (int i = 0; i < slots.length; i += 2) {
            board[slots[i][0]][slots[i][1]] = Math.abs(random.nextInt() % 13) + 1;
            board[slots[i + 1][0]][slots[i + 1][1]] = board[slots[i][0]][slots[i][1]];
        }
        // Random swaps happen only among the marked cells, so the map's shape survives while the
        // pairs are scattered. A pick equal to i swaps a cell with itself.
        for (int i = 0; i < slots.length; i++) {
            int pick = Math.abs(random.nextInt() % slots.length);
            int tmp = board[slots[pick][0]][slots[pick][1]];
            board[slots[pick][0]][slots[pick][1]] = board[slots[i][0]][slots[i][1]];
            board[slots[i][0]][slots[i][1]] = tmp;
        }
        // Unlike startNewGame, this does not reset score or cellPos, so tiles start from wherever
        // the previous board left them.
        frozenBoard = true;
        introStartTime = System.currentTimeMillis();
        for (int i = 0; i < hintCounts.length; i++) {
            hintCounts[i] = 3;
        }
        startTime = System.currentTimeMillis();
        lastActionTime = 0;
        idleSeconds = 1999;
        comboCount = 0;
    }

    /*随机打乱版面所有图标*/
    public void shuffleBoard() {
        // Swaps every cell with a randomly chosen cell. Empty cells take part too, so both icons
        // and gaps move, and only ids move, never cellPos. The number of each id stays the same,
        // so pairs stay complete.
        for (int i = 0; i < board.length; i++) {
            for (int j = 0; j < board[i].length; j++) {
                int row = Math.abs(random.nextInt() % ROWS);
                int col = Math.abs(random.nextInt() % COLS);
                if ((row == i && col == j) == false) {
                    int tmp = board[i][j];
                    board[i][j] = board[row][col];
                    board[row][col] = tmp;
                }
            }
        }
    }

    /*加载游戏相关数据*/
    public void loadRecord() {
        // Record 1 holds, in this order: 30 booleans of levelCleared by chapter then stage, 30
        // ints of bestScores, then hasProgress, pausedFlag and titleFlag, 153 bytes in all.
        // saveRecord writes the same order, so the two must always change together.
        try {
            recordStore = RecordStore.openRecordStore("lianliank", false);
            ByteArrayInputStream stream = new ByteArrayInputStream(recordStore.getRecord(1));
            DataInputStream dataIn = new DataInputStream(stream);
            for (int i = 0; i < levelCleared.length; i++) {
                for (int j = 0; j < levelCleared[i].length; j++) {
                    levelCleared[i][j] = dataIn.readBoolean();
                }
            }
            for (int i = 0; i < bestScores.length; i++) {
                for (int j = 0; j < bestScores[i].length; j++) {
                    bestScores[i][j] = dataIn.readInt();
                }
            }
            hasProgress = dataIn.readBoolean();
            pausedFlag = dataIn.readBoolean();
            titleFlag = dataIn.readBoolean();
            recordStore.closeRecordStore();
        } catch (Exception e) {
            // With no store, openRecordStore throws and the defaults stay: only level 1-1 open and
            // all best scores 0. If reading fails partway, the fields read before the failure keep
            // their loaded values.
            System.out.println("数据读取失败");
        }
    }

    /*保存游戏相关数据*/
    public void saveRecord() {
        try {
            recordStore = RecordStore.openRecordStore("lianliank", true);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            DataOutputStream dataOut = new DataOutputStream(stream);

            for (int i = 0; i < levelCleared.length; i++) {
                for (int j = 0; j < levelCleared[i].length; j++) {
                    dataOut.writeBoolean(levelCleared[i][j]);
                }
            }
            for (int i = 0; i < bestScores.length; i++) {
                for (int j = 0; j < bestScores[i].length; j++) {
                    dataOut.writeInt(bestScores[i][j]);
                }
            }
            dataOut.writeBoolean(hasProgress);
            dataOut.writeBoolean(pausedFlag);
            dataOut.writeBoolean(titleFlag);
            byte[] bytes = stream.toByteArray();
            // The first save adds the record, which gets id 1 in a new store; every later save
            // overwrites record 1.
            if (recordStore.getNumRecords() == 0) {
                recordStore.addRecord(bytes, 0, bytes.length);
            } else {
                recordStore.setRecord(1, bytes, 0, bytes.length);
            }
            recordStore.closeRecordStore();
        } catch (Exception e) {
            System.out.println("数据写入失败");
        }
    }

    /**
     * Draws from the bottom row up and from the right column leftward, and moves every tile's
     * cellPos one step toward its slot on each call, so this method also drives the fly-in and
     * collapse motion. Empty cells are skipped and keep their old cellPos.
     */
    public void drawBoard(Graphics graphics) {
        int xOff = 1;
        int yOff = 4; //表示图标偏移的量
        // The icon sheet is 2 cells wide and 7 high: id n sits in column (n - 1) % 2 and row (n -
        // 1) / 2, so id 6 is column 1, row 2. The sheet is shifted by that many cells and clipped
        // to one 30x25 cell.
        int halfW = animalImages[0].getWidth() / 2;
        int halfH = animalImages[0].getHeight() / 7;
        SpriteDrawer.drawRegion(graphics, uiImages[57], 0, 0, uiImages[57].getWidth(), uiImages[57].getHeight(),
                5, 0, 0);
        for (int row = board.length - 1; row >= 0; row--) {
            for (int col = board[row].length - 1; col >= 0; col--) {
                if (board[row][col] == 0) {
                    continue;
                }
                // A slot is the cell origin plus the 1 px and 4 px icon offsets.
                int targetX = BOARD_LEFT + col * CELL_WIDTH + xOff;
                int targetY = BOARD_TOP + row * CELL_HEIGHT + yOff;
                // Vertical and horizontal steps are clamped separately, so a tile never overshoots
                // its slot on either axis.
                if (cellPos[row][col][1] < targetY) {
                    cellPos[row][col][1] += animSpeed;
                    if (cellPos[row][col][1] > targetY) {
                        cellPos[row][col][1] = targetY;
                    }
                } else if (cellPos[row][col][1] > targetY) {
                    cellPos[row][col][1] -= animSpeed;
                    if (cellPos[row][col][1] < targetY) {
                        cellPos[row][col][1] = targetY;
                    }
                }

                if (cellPos[row][col][0] < targetX) {
                    cellPos[row][col][0] += (animSpeed / 4) * 3;
                    if (cellPos[row][col][0] > targetX) {
                        cellPos[row][col][0] = targetX;
                    }
                } else if (cellPos[row][col][0] > targetX) {
                    cellPos[row][col][0] -= (animSpeed / 4) * 3;
                    if (cellPos[row][col][0] < targetX) {
                        cellPos[row][col][0] = targetX;
                    }
                }
                // The first picked tile shakes 0..5 px sideways. Drawing it also sets animSpeed to
                // 15 for every tile that is still moving.
                if (firstRow == row && firstCol == col && selectStep != 0) {
                    animFrame++;
                    animSpeed = 15;
                    if (animFrame > 5) {
                        animFrame = 0;
                    }
                    graphics.setClip(animFrame + cellPos[row][col][0], cellPos[row][col][1], CELL_WIDTH, CELL_HEIGHT);
                    graphics.drawImage(animalImages[selectedAnimal], animFrame + cellPos[row][col][0] - halfW * ((board[row][col] - 1) % 2),
                            cellPos[row][col][1] - halfH * ((board[row][col] - 1) / 2), 0);
                } else if (hintShown && frameCount % 5 == 0 && ((row == hintRow1 && col == hintCol1) || (row == hintRow2 && col == hintCol2))) {
                    ImageUtil.resetClip(graphics);
                } else {
                    graphics.setClip(cellPos[row][col][0], cellPos[row][col][1], CELL_WIDTH, CELL_HEIGHT);
                    graphics.drawImage(animalImages[selectedAnimal], cellPos[row][col][0] - halfW * ((board[row][col] - 1) % 2),
                            cellPos[row][col][1] - halfH * ((board[row][col] - 1) / 2), 0);
                }
            }
            ImageUtil.resetClip(graphics);
        }
    }

    public void drawSideTiles(Graphics graphics) {
        // Three item buttons stacked upward from y 260, one button width plus 10 px apart:
        // hintCounts[2] (shuffle) at the bottom, [1] (extra time) in the middle and [0] (find a
        // pair) at the top. The tap handler tests the same bands with width and height swapped.
        int tileGap = uiImages[34].getWidth() + 10;
        int x = 5;
        int y = 260;
        SpriteDrawer.drawRegion(graphics, uiImages[34], 0, 0, uiImages[34].getWidth(), uiImages[34].getHeight(), 5, x, y);
        SpriteDrawer.drawRegion(graphics, uiImages[35], 0, 0, uiImages[35].getWidth(), uiImages[35].getHeight(), 5, x, y - tileGap);
        SpriteDrawer.drawRegion(graphics, uiImages[36], 0, 0, uiImages[36].getWidth(), uiImages[36].getHeight(), 5, x, y - tileGap * 2);
        // uiImages[61] is a strip of 10x10 icons at x 0, 10 and 20: the first goes on the top
        // button, the second on the bottom and the third on the middle.
        SpriteDrawer.drawRegion(graphics, uiImages[61], 0, 0, 10, 10, 5, x + 2, y - tileGap * 2);
        SpriteDrawer.drawRegion(graphics, uiImages[61], 10, 0, 10, 10, 5, x + 2, y);
        SpriteDrawer.drawRegion(graphics, uiImages[61], 20, 0, 10, 10, 5, x + 2, y - tileGap);
        ImageUtil.drawNumber(graphics, uiImages[3], 10, hintCounts[2], x + 2, y + 25, 0);
        ImageUtil.drawNumber(graphics, uiImages[3], 10, hintCounts[1], x + 2, (y - tileGap) + 25, 0);
        ImageUtil.drawNumber(graphics, uiImages[3], 10, hintCounts[0], x + 2, (y - tileGap * 2) + 25, 0);
        ImageUtil.resetClip(graphics);
    }

    /*逐个绘制消除的动画效果*/
    public void drawEliminateEffect(Graphics graphics) {
        // Draws one burst frame per call, centred on both removed cells (cell origin plus 15
        // across and 12 down). After the fifth frame it ends the animation, reshuffles if
        // hasMovablePair finds no linkable pair, and opens the next tip unless the tips are done.
        if (linkAnimating) {
            int width = effectImages[effectFrame].getWidth();
            int height = effectImages[effectFrame].getHeight();
            graphics.drawImage(effectImages[effectFrame], BOARD_LEFT + firstCol * CELL_WIDTH + 15 - width / 2,
                    BOARD_TOP + firstRow * CELL_HEIGHT + 12 - height / 2, 0);
            graphics.drawImage(effectImages[effectFrame], BOARD_LEFT + secondCol * CELL_WIDTH + 15 - width / 2,
                    BOARD_TOP + secondRow * CELL_HEIGHT + 12 - height / 2, 0);
            effectFrame++;
            if (effectFrame == 5) {
                effectFrame = 0;
                linkAnimating = false;
                hintReady = true;
                // The burst for this frame has already been drawn at this point.
                if (hasMovablePair() == false) {
                    shuffleBoard();
                }
                if (pausedFlag == false && hintPage < 3) {
                    showHint = true;
                }
                return;
            }
        }
    }

    /*绘制当前选中的游戏图标*/
    public void drawCursor(Graphics graphics) {
        // Hidden after a tap so the keypad frame does not linger. Any cursor key clears
        // pointerUsed and brings it back.
        if (GameState.pointerUsed) {
            return;
        }
        graphics.drawImage(okBoxImage, BOARD_LEFT + cursorCol * CELL_WIDTH, BOARD_TOP + cursorRow * CELL_HEIGHT, 0);
        ImageUtil.resetClip(graphics);
    }

    /*绘制游戏中已选中的两个图标的连线*/
    public void drawLinks(Graphics graphics) {
        // Draws the route chosen by updateGame once. linkType is set back to 0 at the end, so the
        // route appears only on the first call after a link is found.
        if (linkType == LINK_NONE) {
            return;
        }
        switch (linkType) {
            case LINK_ROW:
            case LINK_COLUMN:
                drawLinkSegment(graphics, firstRow, firstCol, secondRow, secondCol);
                break;
            // One turn at (firstRow, secondCol): the horizontal leg, then the vertical leg, then
            // the corner piece at the turn.
            case LINK_ROW_CORNER:
                drawLinkSegment(graphics, firstRow, firstCol, firstRow, secondCol);
                drawLinkSegment(graphics, firstRow, secondCol, secondRow, secondCol);
                drawLinkPath(graphics, firstCol, firstRow, secondCol, firstRow, secondCol, secondRow);
                break;
            case LINK_COLUMN_CORNER:
                // One turn at (secondRow, firstCol): the vertical leg first, then the horizontal
                // leg, with the corner at the turn.
                drawLinkSegment(graphics, firstRow, firstCol, secondRow, firstCol);
                drawLinkSegment(graphics, secondRow, firstCol, secondRow, secondCol);
                drawLinkPath(graphics, firstCol, firstRow, firstCol, secondRow, secondCol, secondRow);
                break;
            // Two turns: first tile to linkPoints[0..1], across to linkPoints[2..3], then on to
            // the second tile, with a corner piece at each turn. Points at row -1 or 10, or column
            // -1 or 6, are drawn just outside the grid.
            case LINK_TWO_CORNERS:
                drawLinkSegment(graphics, firstRow, firstCol, linkPoints[0], linkPoints[1]);
                drawLinkPath(graphics, firstCol, firstRow, linkPoints[1], linkPoints[0], linkPoints[3], linkPoints[2]);
                drawLinkSegment(graphics, linkPoints[0], linkPoints[1], linkPoints[2], linkPoints[3]);
                drawLinkSegment(graphics, linkPoints[2], linkPoints[3], secondRow, secondCol);
                drawLinkPath(graphics, linkPoints[1], linkPoints[0], linkPoints[3], linkPoints[2], secondCol, secondRow);
                break;
            default:
                break;
        }
        linkType = LINK_NONE;
        ImageUtil.resetClip(graphics);
    }

    /**
     * Tiles a straight image along one row or column and draws nothing for cells in neither. Piece
     * count = distance * 30 / image width, so three columns with a 30 px image give three pieces
     * 30 px apart, starting 19 px right of colA's left edge when going right or 11 px left of it
     * when going left.
     */
    private void drawLinkSegment(Graphics graphics, int rowA, int colA, int rowB, int colB) {
        int offsetX = 0;
        int offsetY = 0;
        int width = connectionHorizontal.getWidth();
        int height = connectionVertical.getHeight();
        if (rowA == rowB) {
            int count = (Math.abs(colA - colB) * 30) / width;
            if (colA < colB) {
                for (int k = 0; k < count; k++) {
                    graphics.drawImage(connectionHorizontal, BOARD_LEFT + colA * CELL_WIDTH + 18 + 1 + k * 30,
                            BOARD_TOP + rowA * CELL_HEIGHT + 1, 0);
                }
            } else {
                for (int k = 0; k < count; k++) {
                    graphics.drawImage(connectionHorizontal, BOARD_LEFT + colA * CELL_WIDTH - 12 + 1 - k * 30,
                            BOARD_TOP + rowA * CELL_HEIGHT + 1, 0);
                }
            }
        } else if (colA == colB) {
            // Vertical runs use 25 px per row and start 13 px below the row top when going down,
            // or 11 px above it when going up.
            int count = (Math.abs(rowA - rowB) * 25) / height;
            if (rowA < rowB) {
                for (int k = 0; k < count; k++) {
                    graphics.drawImage(connectionVertical, BOARD_LEFT + colA * CELL_WIDTH + 1,
                            BOARD_TOP + rowA * CELL_HEIGHT + 12 + 1 + k * 25, 0);
                }
            } else {
                for (int k = 0; k < count; k++) {
                    graphics.drawImage(connectionVertical, BOARD_LEFT + colA * CELL_WIDTH + 1,
                            BOARD_TOP + rowA * CELL_HEIGHT - 12 + 1 - k * 25, 0);
                }
            }
        }
    }

    /*在拐点(col2,row2)处绘制转角连线*/
    public void drawLinkPath(
            Graphics graphics,
            int col1,
            int row1,
            int col2,
            int row2,
            int col3,
            int row3) {
        // Picks one of four corner drawings for the turn at (col2, row2) from the direction of
        // arrival and departure. When col1 == col2 the route arrives vertically; otherwise it
        // arrives horizontally. Arriving downward (row2 > row1) and leaving right (col2 < col3)
        // picks 4, the diagonal image drawn plain; variants 1 and 3 pass transform 2.
        int unusedIndex = 1;
        int drawIndex;
        if (col1 == col2) {
            if (row2 > row1) {
                if (col2 < col3) {
                    drawIndex = 4;
                } else {
                    drawIndex = 3;
                }
            } else {
                if (col2 < col3) {
                    drawIndex = 1;
                } else {
                    drawIndex = 2;
                }
            }
        } else {
            if (col2 > col1) {
                if (row2 > row3) {
                    drawIndex = 3;
                } else {
                    drawIndex = 2;
                }
            } else {
                if (row2 > row3) {
                    drawIndex = 4;
                } else {
                    drawIndex = 1;
                }
            }
        }
        switch (drawIndex) {
            case 1:
                ImageUtil.drawTransformed(graphics, connectionCorner, 0, 0,
                        connectionCorner.getWidth(), connectionCorner.getHeight(),
                        2, BOARD_LEFT + col2 * CELL_WIDTH + 1,
                        BOARD_TOP + row2 * CELL_HEIGHT + 1, 0);
                break;
            case 2:
                graphics.drawImage(connectionCorner, BOARD_LEFT + col2 * CELL_WIDTH + 1,
                        BOARD_TOP + row2 * CELL_HEIGHT + 1, 0);
                break;
            case 3:
                ImageUtil.drawTransformed(graphics, connectionDiagonal, 0, 0,
                        connectionCorner.getWidth(), connectionCorner.getHeight(),
                        2, BOARD_LEFT + col2 * CELL_WIDTH + 1,
                        BOARD_TOP + row2 * CELL_HEIGHT + 1, 0);
                break;
            case 4:
                graphics.drawImage(connectionDiagonal, BOARD_LEFT + col2 * CELL_WIDTH + 1,
                        BOARD_TOP + row2 * CELL_HEIGHT + 1, 0);
                break;
            default:
                break;
        }
    }

    /*左移选择指针*/
    public void cursorLeft() {
        // In the pause menu, left moves to the next entry 0..4 and wraps, the reverse of
        // cursorRight. On the board it moves one column left, wrapping from 0 to 5, and brings the
        // keypad frame back.
        if (busy) {
            return;
        }
        if (inMenu) {
            /*子菜单*/
            subIndex++;
            subIndex = (byte) (subIndex % 5);
            return;
        }
        GameState.pointerUsed = false;
        if (cursorCol > 0) {
            cursorCol--;
        } else {
            cursorCol = 5;
        }
    }

    /*右移选择指针*/
    public void cursorRight() {
        // In the pause menu, right steps back through the entries and wraps from 0 to 4. On the
        // board it moves one column right and wraps from 5 to 0.
        if (busy) {
            return;
        }
        if (inMenu) {
            if (subIndex > 0) {
                subIndex--;
            } else {
                subIndex = 4;
            }
            return;
        }
        GameState.pointerUsed = false;
        if (cursorCol < COLS - 1) {
            cursorCol++;
        } else {
            cursorCol = 0;
        }
    }

    /*上移选择指针*/
    public void cursorUp() {
        // Rows wrap from 0 to 9. Up and down do nothing in the pause menu or while a banner plays.
        if (inMenu || busy) {
            return;
        }
        GameState.pointerUsed = false;
        if (cursorRow > 0) {
            cursorRow--;
        } else {
            cursorRow = ROWS - 1;
        }
    }

    /**
     * Moves the cursor one row down, wrapping from 9 to 0, and clears pointerUsed so the frame
     * shows again.
     */
    public void cursorDown() {
        if (inMenu || busy) {
            return;
        }
        GameState.pointerUsed = false;
        if (cursorRow < ROWS - 1) {
            cursorRow++;
        } else {
            cursorRow = 0;
        }
    }

    /**
     * Fire on the board. Cases are tried in order, and the first that applies wins: confirm
     * dialog, pause menu, finished run, open tip, then tile picking. Picking only records cells;
     * the route test runs later in updateGame.
     */
    public void confirmAction() {
        if (busy) {
            return;
        }
        // Return confirmed: leave the board through the unloader toward the main menu (nextScreen
        // -1) and drop the dialog image.
        if (confirmReturn) {
            GameState.inputMode = 1;
            GameState.state = 13; //卸载当前游戏
            nextScreen = -1;
            subIndex = 0;
            menuIndex = 0;
            animalsLoaded = false;
            inMenu = false;
            unloadBoardImagesStepped();
            confirmReturn = false;
            screenBuffer = null;
            screenBufferGraphics = null;
            return;
        }
        if (inMenu) {
            switch (subIndex) {
                case 0:
                    inMenu = false; //重新唤回游戏界面
                    break;
                // Settings from the pause menu: starts growing transition 5 toward state 1 and
                // reloads the settings art that was freed when the board loaded.
                case 1:
                    if (effectRunning) {
                        return;
                    }
                    startEffect(5, (byte) 1);
                    uiImages[5] = ImageUtil.loadImage("/UI/5.png");
                    uiImages[16] = ImageUtil.loadImage("/UI/16.png");
                    uiImages[17] = ImageUtil.loadImage("/UI/17.png");
                    uiImages[47] = ImageUtil.loadImage("/UI/47.png");
                    uiImages[48] = ImageUtil.loadImage("/UI/48.png");
                    uiImages[54] = ImageUtil.loadImage("/UI/54.png");
                    uiImages[55] = ImageUtil.loadImage("/UI/55.png");
                    uiImages[56] = ImageUtil.loadImage("/UI/56.png");
                    break;
                // Help from the pause menu: transition 5 toward state 2, reloading the frame art
                // and the current help page.
                case 2:
                    if (effectRunning) {
                        return;
                    }
                    startEffect(5, (byte) 2);
                    uiImages[5] = ImageUtil.loadImage("/UI/5.png");
                    uiImages[16] = ImageUtil.loadImage("/UI/16.png");
                    uiImages[41] = ImageUtil.loadImage("/UI/41.png");
                    uiImages[42] = ImageUtil.loadImage("/UI/42.png");
                    uiImages[43] = ImageUtil.loadImage("/UI/43.png");
                    uiImages[44] = ImageUtil.loadImage("/UI/44.png");
                    helpPanel.setText(helpTexts[helpPage]);
                    break;
                // Quit: mode 0 returns to the level screen (6) and the other modes to the mode
                // menu (0), by way of the unloader.
                case 3:
                    GameState.inputMode = 1;
                    GameState.state = 13; //卸载当前游戏
                    if (gameMode == CLASSIC_GAME) { //经典模式返回时进入关卡菜单
                        nextScreen = 6;
                    } else {
                        nextScreen = 0;
                    }
                    subIndex = 0;
                    animalsLoaded = false;
                    inMenu = false;
                    unloadBoardImagesStepped();
                    break;
                // Renders the confirm dialog once into a 320x240 off-screen image, which
                // drawWapPage then draws with transform 5. The confirm label goes to the image's
                // bottom right and the back label to its top right.
                case 4:
                    screenBuffer = Image.createImage(320, 240);
                    screenBufferGraphics = screenBuffer.getGraphics();
                    screenBufferGraphics.setColor(0);
                    screenBufferGraphics.fillRect(0, 0, 320, 240);
                    ImageUtil.drawText(screenBufferGraphics, "确认返回主菜单?", 9,
                            120, 0xFFFFFF, GameConstants.font,
                            320,
                            240);
                    screenBufferGraphics.drawString("确认", 320,
                            240, Graphics.RIGHT | Graphics.BOTTOM);
                    screenBufferGraphics.drawString("返回", 320,
                            0, Graphics.RIGHT | Graphics.TOP);
                    confirmReturn = true;
                    break;
                default:
                    break;
            }
            return;
        }
        // After a cleared board in mode 0, the stage advances 1..5 and then the chapter, e.g.
        // chapter 2 stage 5 becomes chapter 3 stage 1. A newly reached level is marked open and
        // announced in a dialog on the level screen; if it was already open, only gameOver is
        // cleared. After chapter 6 stage 5 the ending text on state 5 is shown instead.
        if (gameOver) {
            switch (gameMode) {
                case CLASSIC_GAME:
                    if (stage < 5) {
                        stage++;
                    } else {
                        if (chapter >= 6) {
                            hasProgress = true;
                            if (titleFlag) {
                                showDialog = true;
                            }
                            hintLoaded = true;
                            tileAnimStep = 0;
                            GameState.inputMode = 1;
                            GameState.state = 5;
                            titlePanel.setText(titleTexts[4]); //全部通关后显示结局文字
                            return;
                        }
                        chapter++;
                        stage = 1;
                    }
                    tileAnimStep = 0;
                    GameState.inputMode = 1;
                    menuIndex = (byte) (stage - 1);
                    subIndex = (byte) (chapter - 1);
                    GameState.state = 6;
                    if (levelCleared[chapter - 1][stage - 1]) {
                        showDialog = false;
                        gameOver = false;
                        break;
                    }
                    showDialog = true;
                    levelCleared[chapter - 1][stage - 1] = true;
                    break;
                // Modes 1 and 3 go straight back to the mode menu.
                case ENDLESS_GAME:
                case PATTERN_GAME:
                    GameState.inputMode = 1;
                    GameState.state = 0;
                    gameOver = false;
                    break;
                default:
                    break;
            }
            // Progress is saved after every finished run. lastActionTime 100 and idleSeconds 1999
            // keep the combo gauge empty.
            saveRecord();
            lastActionTime = 100;
            idleSeconds = 1999;
            comboCount = 0;
            return;
        }
        // Any fire while a tip is open turns the page. Passing the last page sets pausedFlag, and
        // after that tips no longer open.
        if (showHint) {
            hintPage++;
            if (hintPage < 3) {
                hintPanel.setText(hintTexts[hintPage]);
            } else {
                pausedFlag = true;
            }
            showHint = false;
            return;
        }
        // Empty cells cannot be picked.
        if (board[cursorRow][cursorCol] == 0) {
            return;
        }
        selectStep++;
        switch (selectStep) {
            case 1:
                firstRow = cursorRow;
                firstCol = cursorCol;
                break;
            case 2:
                // Picking the same tile twice cancels the selection.
                if (firstRow == cursorRow && firstCol == cursorCol) {
                    selectStep = 0;
                    return;
                }
                secondRow = cursorRow;
                secondCol = cursorCol;
                break;
            default:
                break;
        }
    }

    /*同一行两格之间是否无阻挡*/
    private boolean isRowPathClear(int row, int col, int row2, int col2) {
        // True when both cells share a row and every cell strictly between them is empty;
        // neighbouring cells pass with nothing to check. A second column of -1 or 6 tests the run
        // to the grid edge, so (row, 2) to (row, -1) checks columns 1 and 0.
        if (row != row2) {
            return false;
        }
        if (col > col2) {
            for (int k = col - 1; k > col2; k--) {
                if (board[row][k] != 0) {
                    return false;
                }
            }
        } else {
            for (int k = col2 - 1; k > col; k--) {
                if (board[row][k] != 0) {
                    return false;
                }
            }
        }
        return true;
    }

    /*同一列两格之间是否无阻挡*/
    private boolean isColumnPathClear(int row, int col, int row2, int col2) {
        // Same test for a column. From (3, col) to row -1 it checks rows 2, 1 and 0; to row 10 it
        // checks every row below the first cell.
        if (col != col2) {
            return false;
        }
        if (row2 > row) {
            for (int k = row + 1; k < row2; k++) {
                if (board[k][col] != 0) {
                    return false;
                }
            }
        } else {
            for (int k = row2 + 1; k < row; k++) {
                if (board[k][col] != 0) {
                    return false;
                }
            }
        }
        return true;
    }

    private boolean isEmpty(int row, int col) {
        return board[row][col] == 0;
    }

    /*一个拐点的连接：3为经过(row,col2)，4为经过(row2,col)，0为不能连接*/
    private int oneCornerLink(int row, int col, int row2, int col2) {
        // The corner cell itself must be empty, and both legs beside it must be clear. The corner
        // in the first cell's row is tried first, so 3 is returned when both corners would work.
        if (isEmpty(row, col2) && isRowPathClear(row, col, row, col2) & isColumnPathClear(row, col2, row2, col2)) {
            return 3;
        }
        if (isEmpty(row2, col) && isColumnPathClear(row, col, row2, col) & isRowPathClear(row2, col, row2, col2)) {
            return 4;
        }
        return 0;
    }

    /*两个拐点的连接，拐点记录在linkPoints中*/
    private boolean twoCornerLink(int row, int col, int row2, int col2) {
        // Walks out from the first cell up, down, left and then right, through empty cells only,
        // and asks oneCornerLink whether the second cell can be reached from each one with a
        // single further turn; the first hit wins. For example, if (3, col) above the first tile
        // works with result 3, the turns are (3, col) and (3, col2).
        for (int k = row - 1; k >= 0 && board[k][col] == 0; k--) {
            linkPoints[0] = k;
            linkPoints[1] = col;
            int corner = oneCornerLink(k, col, row2, col2);
            if (corner != 0) {
                switch (corner) {
                    case 3:
                        linkPoints[2] = k;
                        linkPoints[3] = col2;
                        break;
                    case 4:
                        linkPoints[2] = row2;
                        linkPoints[3] = col;
                        break;
                    default:
                        break;
                }
                return true;
            }
        }
        for (int k = row + 1; k < 10 && board[k][col] == 0; k++) {
            linkPoints[0] = k;
            linkPoints[1] = col;
            int corner = oneCornerLink(k, col, row2, col2);
            if (corner != 0) {
                switch (corner) {
                    case 3:
                        linkPoints[2] = k;
                        linkPoints[3] = col2;
                        break;
                    case 4:
                        linkPoints[2] = row2;
                        linkPoints[3] = col;
                        break;
                    default:
                        break;
                }
                return true;
            }
        }
        for (int k = col - 1; k >= 0 && board[row][k] == 0; k--) {
            linkPoints[0] = row;
            linkPoints[1] = k;
            int corner = oneCornerLink(row, k, row2, col2);
            if (corner != 0) {
                switch (corner) {
                    case 3:
                        linkPoints[2] = row;
                        linkPoints[3] = col2;
                        break;
                    case 4:
                        linkPoints[2] = row2;
                        linkPoints[3] = k;
                        break;
                    default:
                        break;
                }
                return true;
            }
        }
        for (int k = col + 1; k < 6 && board[row][k] == 0; k++) {
            linkPoints[0] = row;
            linkPoints[1] = k;
            int corner = oneCornerLink(row, k, row2, col2);
            if (corner != 0) {
                switch (corner) {
                    case 3:
                        linkPoints[2] = row;
                        linkPoints[3] = col2;
                        break;
                    case 4:
                        linkPoints[2] = row2;
                        linkPoints[3] = k;
                        break;
                    default:
                        break;
                }
                return true;
            }
        }
        // With no inner route, tries routes that leave the grid: both tiles need a clear line to
        // the top edge, or else the left, bottom or right edge. The leg along the outside is not
        // checked because no cells lie there.
        if (isColumnPathClear(row, col, -1, col) & isColumnPathClear(row2, col2, -1, col2)) {
            linkPoints[0] = -1;
            linkPoints[1] = col;
            linkPoints[2] = -1;
            linkPoints[3] = col2;
            return true;
        }
        if (isRowPathClear(row, col, row, -1) & isRowPathClear(row2, col2, row2, -1)) {
            linkPoints[0] = row;
            linkPoints[1] = -1;
            linkPoints[2] = row2;
            linkPoints[3] = -1;
            return true;
        }
        if (isColumnPathClear(row, col, 10, col) & isColumnPathClear(row2, col2, 10, col2)) {
            linkPoints[0] = 10;
            linkPoints[1] = col;
            linkPoints[2] = 10;
            linkPoints[3] = col2;
            return true;
        }
        if (isRowPathClear(row, col, row, 6) & isRowPathClear(row2, col2, row2, 6)) {
            linkPoints[0] = row;
            linkPoints[1] = 6;
            linkPoints[2] = row2;
            linkPoints[3] = 6;
            return true;
        }
        return false;
    }

    /*判断两个选中图标的连接方式，0为不能连接*/
    private int findLinkType() {
        // Cheapest routes are tried first: straight row, straight column, one turn, two turns.
        // Different ids return 0. confirmAction and hasMovablePair only pass non-empty cells,
        // since two empty cells would compare equal.
        if (board[firstRow][firstCol] != board[secondRow][secondCol]) {
            return 0;
        }
        if (isRowPathClear(firstRow, firstCol, secondRow, secondCol)) {
            return 1;
        }
        if (isColumnPathClear(firstRow, firstCol, secondRow, secondCol)) {
            return 2;
        }
        int corner = oneCornerLink(firstRow, firstCol, secondRow, secondCol);
        if (corner != 0) {
            return corner;
        }
        if (twoCornerLink(firstRow, firstCol, secondRow, secondCol)) {
            return 5;
        }
        return 0;
    }

    /*更新计时并处理消除*/
    public boolean updateGame() {
        // Called once per frame. It refreshes both timers, starts the time-up banner when the
        // limit passes and, once two tiles are picked, tests and applies the link. It returns true
        // only when a link was made in a non-map mode whose stage collapse ran.
        if (!inMenu && !gameOver && !busy) {
            elapsedSeconds = (int) ((System.currentTimeMillis() - startTime) / 1000L);
            idleSeconds = Math.abs((int) ((System.currentTimeMillis() - lastActionTime) / 1000L));
            // The combo lapses after 12 idle seconds, the same moment drawHud's gauge shrinks to
            // nothing.
            if (idleSeconds > 12) {
                comboCount = 0;
            }
            // Past the limit the time-up banner takes over. busy blocks input, and later calls
            // fall through to the frozen-timer branch.
            if (elapsedSeconds > timeLimit) {
                uiImages[37] = ImageUtil.loadImage("/UI/37.png");
                timeUp = true;
                busy = true;
                hintShown = false;
            }
            if (selectStep != 2) {
                return false;
            }
            hintReady = false;
            boolean moved = false;
            linkType = findLinkType();
            if (linkType != 0) {
                comboCount++;
                linkAnimating = true;
                lastActionTime = System.currentTimeMillis();
                // The combo count rises before scoring, so a chain scores 10, 20, 30 and so on;
                // three quick links are worth 60.
                score += 10 * comboCount;
                // If either hinted cell was just used, the hint no longer applies and its blink
                // stops.
                if (hintRow1 == firstRow && hintCol1 == firstCol || hintRow2 == secondRow && hintCol2 == secondCol
                        || hintRow2 == firstRow && hintCol2 == firstCol || hintRow1 == secondRow && hintCol1 == secondCol) {
                    hintShown = false;
                }
                board[firstRow][firstCol] = 0;
                board[secondRow][secondCol] = 0;
                selectStep = 0;
                // Map mode leaves removed cells empty. Other modes pull neighbours in by stage: 1
                // down, 2 away from the middle rows, 3 toward them, 4 left in the upper half and
                // right in the lower, 5 away from the middle and then toward the side edges.
                if (gameMode != PATTERN_GAME) {
                    switch (stage) {
                        case 1:
                            mirrorColumns = firstCol == secondCol;
                            moved = true;
                            collapseDown(firstRow, firstCol);
                            collapseDown(secondRow, secondCol);
                            break;
                        case 2:
                            mirrorColumns = firstCol == secondCol;
                            moved = true;
                            collapseOutward(firstRow, firstCol);
                            collapseOutward(secondRow, secondCol);
                            break;
                        case 3:
                            mirrorColumns = firstCol == secondCol;
                            moved = true;
                            collapseInward(firstRow, firstCol);
                            collapseInward(secondRow, secondCol);
                            break;
                        case 4:
                            mirrorRows = firstRow == secondRow;
                            moved = true;
                            collapseSideways(firstRow, firstCol);
                            collapseSideways(secondRow, secondCol);
                            break;
                        case 5:
                            mirrorRows = firstRow == secondRow;
                            mirrorColumns = firstCol == secondCol;
                            moved = true;
                            collapseOutward(firstRow, firstCol);
                            collapseOutward(secondRow, secondCol);
                            slideToSides(firstRow, firstCol);
                            slideToSides(secondRow, secondCol);
                            break;
                        default:
                            break;
                    }
                }
                // Any remaining tile ends the check here. Only a cleared board goes on to the
                // clear banner.
                for (int i = 0; i < 10; i++) {
                    for (int j = 0; j < 6; j++) {
                        if (board[i][j] != 0) {
                            return moved;
                        }
                    }
                }
                uiImages[38] = ImageUtil.loadImage("/UI/38.png");
                // Unused seconds become the time bonus: a limit of 200 with 138 s played gives 62.
                bonusScore = timeLimit - (int) ((System.currentTimeMillis() - startTime) / 1000L);
                busy = true;
                inMenu = false;
            } else {
                // After a miss the second tile becomes the new first pick, so a partner for it can
                // be chosen at once.
                firstCol = secondCol;
                firstRow = secondRow;
                selectStep = 1;
            }
            return moved;
        }
        // While paused, finished or in a banner, the start and last-action times are pushed
        // forward so the elapsed and idle seconds keep their last values. With elapsedSeconds at
        // 42, startTime becomes now - 42000 and the next computation yields 42 again.
        startTime = System.currentTimeMillis() - elapsedSeconds * 1000;
        lastActionTime = System.currentTimeMillis() - idleSeconds * 1000L;
        return false;
    }

    /*该列的图标向下落*/
    private void collapseDown(int row, int col) {
        // One pass shifts everything above the hole down by one row: each empty cell from row
        // upward takes the tile above it, and row 0 ends up empty. cellPos y is placed above the
        // slot so drawBoard shows a fall; for k = 5 it is 35 + 100 - 15 - 10 = 110, 54 px above
        // the slot at 164.
        for (int k = row; k >= 1; k--) {
            if (board[k][col] == 0) {
                // For the second tile, when it lies in a different row from the first, the start
                // is one row higher (k - 2).
                if (secondRow == row && firstRow != secondRow) {
                    cellPos[k][col][1] = 35 + (k - 2) * 25 - (10 - k) * 3 - 10;
                } else {
                    cellPos[k][col][1] = 35 + (k - 1) * 25 - (10 - k) * 3 - 10;
                }
                board[k][col] = board[k - 1][col];
                board[k - 1][col] = 0;
            }
        }
        // A second pass closes the extra gap when both removed tiles were in this column.
        if (mirrorColumns) {
            for (int k = row; k >= 1; k--) {
                if (board[k][col] == 0) {
                    cellPos[k][col][1] = 35 + (k - 2) * 25 - (10 - k + 1) * 3 - 10;
                    board[k][col] = board[k - 1][col];
                    board[k - 1][col] = 0;
                }
            }
        }
    }

    /*上半部分向上、下半部分向下移动*/
    private void collapseOutward(int row, int col) {
        // Upper half: tiles between the hole and row 4 move up one row, which empties row 4. A
        // hole in row 4 itself stays, because the loop starts past its bound. Starts are placed
        // below the slot so tiles rise into place.
        if (row < 5) {
            for (int k = row; k < 4; k++) {
                if (board[k][col] == 0) {
                    if (secondRow == row && firstRow != secondRow) {
                        cellPos[k][col][1] = 35 + (k + 2) * 25 + k * 5 + 20;
                    } else {
                        cellPos[k][col][1] = 35 + (k + 1) * 25 + k * 5 + 20;
                    }
                    board[k][col] = board[k + 1][col];
                    board[k + 1][col] = 0;
                }
            }
            if (mirrorColumns) {
                for (int k = row; k < 4; k++) {
                    if (board[k][col] == 0) {
                        cellPos[k][col][1] = 35 + (k + 2) * 25 + k * 5 + 20;
                        board[k][col] = board[k + 1][col];
                        board[k + 1][col] = 0;
                    }
                }
            }
        } else {
            // Lower half: tiles between row 5 and the hole move down one row, which empties row 5.
            // A hole in row 5 stays. Starts are placed above the slot.
            for (int k = row; k > 5; k--) {
                if (board[k][col] == 0) {
                    if (secondRow == row && firstRow != secondRow) {
                        cellPos[k][col][1] = 35 + (k - 2) * 25 - (10 - k) * 4 - 10;
                    } else {
                        cellPos[k][col][1] = 35 + (k - 1) * 25 - (10 - k) * 4 - 10;
                    }
                    board[k][col] = board[k - 1][col];
                    board[k - 1][col] = 0;
                }
            }
            if (mirrorColumns) {
                for (int k = row; k > 5; k--) {
                    if (board[k][col] == 0) {
                        cellPos[k][col][1] = 35 + (k - 2) * 25 - (10 - k) * 4 - 10;
                        board[k][col] = board[k - 1][col];
                        board[k - 1][col] = 0;
                    }
                }
            }
        }
    }

    /*上半部分向下、下半部分向上移动*/
    private void collapseInward(int row, int col) {
        // Lower half: tiles below the hole move up one row, which empties row 9, and start below
        // their slots. The upper half is handled in the else branch.
        if (row >= 5) {
            for (int k = row; k < 9; k++) {
                if (board[k][col] == 0) {
                    if (secondRow == row && firstRow != secondRow) {
                        cellPos[k][col][1] = 35 + (k + 2) * 25 + k * 3 + 10;
                    } else {
                        cellPos[k][col][1] = 35 + (k + 1) * 25 + k * 3 + 10;
                    }
                    board[k][col] = board[k + 1][col];
                    board[k + 1][col] = 0;
                }
            }
            if (mirrorColumns) {
                for (int k = row; k < 9; k++) {
                    if (board[k][col] == 0) {
                        cellPos[k][col][1] = 35 + (k + 2) * 25 + k * 3 + 10;
                        board[k][col] = board[k + 1][col];
                        board[k + 1][col] = 0;
                    }
                }
            }
        } else {
            // Upper half: tiles above the hole move down one row, which empties row 0, and start
            // above their slots.
            for (int k = row; k >= 1; k--) {
                if (board[k][col] == 0) {
                    if (secondRow == row && firstRow != secondRow) {
                        cellPos[k][col][1] = 35 + (k - 2) * 25 - (10 - k) * 3 - 10;
                    } else {
                        cellPos[k][col][1] = 35 + (k - 1) * 25 - (10 - k) * 3 - 10;
                    }
                    board[k][col] = board[k - 1][col];
                    board[k - 1][col] = 0;
                }
            }
            if (mirrorColumns) {
                for (int k = row; k >= 1; k--) {
                    if (board[k][col] == 0) {
                        cellPos[k][col][1] = 35 + (k - 2) * 25 - (10 - k) * 3 - 10;
                        board[k][col] = board[k - 1][col];
                        board[k - 1][col] = 0;
                    }
                }
            }
        }
    }

    /*上半部分向左、下半部分向右移动*/
    private void collapseSideways(int row, int col) {
        // Upper rows close the gap leftward, which empties column 5. Each moved tile's x starts
        // one column to the right (two for the second tile in another column) plus a spacing that
        // grows with the column, so it slides left into place.
        if (row < 5) {
            for (int k = col; k < 5; k++) {
                if (board[row][k] == 0) {
                    if (secondCol == col && firstCol != secondCol) {
                        cellPos[row][k][0] = 30 + (k + 2) * 30 + k * 4 + 10;
                    } else {
                        cellPos[row][k][0] = 30 + (k + 1) * 30 + k * 4 + 10;
                    }
                    board[row][k] = board[row][k + 1];
                    board[row][k + 1] = 0;
                }
            }
            // A second pass closes the extra gap when both removed tiles were in this row.
            if (mirrorRows) {
                for (int k = col; k < 5; k++) {
                    if (board[row][k] == 0) {
                        cellPos[row][k][0] = 30 + (k + 2) * 30 + k * 4 + 10;
                        board[row][k] = board[row][k + 1];
                        board[row][k + 1] = 0;
                    }
                }
            }
        } else {
            // Lower rows close the gap rightward, which empties column 0, with starts placed to
            // the left of the slots.
            for (int k = col; k >= 1; k--) {
                if (board[row][k] == 0) {
                    if (secondCol == col && firstCol != secondCol) {
                        cellPos[row][k][0] = 30 + (k - 2) * 30 - (6 - k) * 4 - 10;
                    } else {
                        cellPos[row][k][0] = 30 + (k - 1) * 30 - (6 - k) * 4 - 10;
                    }
                    board[row][k] = board[row][k - 1];
                    board[row][k - 1] = 0;
                }
            }
            if (mirrorRows) {
                for (int k = col; k >= 1; k--) {
                    if (board[row][k] == 0) {
                        cellPos[row][k][0] = 30 + (k - 2) * 30 - (6 - k) * 4 - 10;
                        board[row][k] = board[row][k - 1];
                        board[row][k - 1] = 0;
                    }
                }
            }
        }
    }

    /*按所在象限将图标向左右两侧滑动*/
    public void slideToSides(int row, int col) {
        // Splits the grid into quarters at row 5 and column 3 and packs the hole's quarter toward
        // its side edge, in the rows from the hole's row to the middle line. Tiles move into an
        // empty cell beside them within columns 0..2 or 3..5, and each move recurses on the
        // vacated cell. Only ids move; cellPos is left unchanged.
        int unusedIndex = -1;
        int quadrant;
        if (row < 5) {
            if (col < 3) {
                quadrant = 0;
            } else {
                quadrant = 2;
            }
        } else if (col < 3) {
            quadrant = 1;
        } else {
            quadrant = 3;
        }
        switch (quadrant) {
            case 0:
                for (int r = 4; r >= row; r--) {
                    for (int c = 2; c > 0; c--) {
                        if (board[r][c] != 0 && board[r][c - 1] == 0) {
                            board[r][c - 1] = board[r][c];
                            board[r][c] = 0;
                            slideToSides(r, c);
                        }
                    }
                }
                break;
            case 1:
                for (int r = 5; r <= row; r++) {
                    for (int c = 2; c > 0; c--) {
                        if (board[r][c] != 0 && board[r][c - 1] == 0) {
                            board[r][c - 1] = board[r][c];
                            board[r][c] = 0;
                            slideToSides(r, c);
                        }
                    }
                }
                break;
            case 2:
                for (int r = row; r < 5; r++) {
                    for (int c = 3; c < 5; c++) {
                        if (board[r][c] != 0 && board[r][c + 1] == 0) {
                            board[r][c + 1] = board[r][c];
                            board[r][c] = 0;
                            slideToSides(r, c);
                        }
                    }
                }
                break;
            case 3:
                for (int r = 5; r <= row; r++) {
                    for (int c = 3; c < 5; c++) {
                        if (board[r][c] != 0 && board[r][c + 1] == 0) {
                            board[r][c + 1] = board[r][c];
                            board[r][c] = 0;
                            slideToSides(r, c);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Stores the type and the target state, then sets the start values each type needs: 1 and 2
     * start squares at 20 px and shrink, 3 starts eight 46-degree arcs, 4 starts 16 bars at random
     * widths 200..269, and 5 and 6 start squares at 0 and grow. Only the growing types switch to
     * the target state.
     */
    public void startEffect(int type, byte next) {
        effectType = type;
        nextScreen = next;
        effectRunning = true;
        switch (type) {
            case 1:
            case 2:
                for (int i = 0; i < effectParams.length; i++) {
                    effectParams[i] = 20;
                }
                effectCounter = 0;
                break;
            case 3:
                for (int i = 0; i < 8; i++) {
                    effectParams[i] = 46;
                }
                break;
            case 4:
                for (int i = 0; i < effectParams.length; i++) {
                    effectParams[i] = Math.abs(random.nextInt() % 70) + 200;
                }
                break;
            case 5:
            case 6:
                for (int i = 0; i < effectParams.length; i++) {
                    effectParams[i] = 0;
                }
                effectCounter = 15;
                break;
            default:
                break;
        }
    }

    /*绘制当前动画效果，会根据效果类型来区别绘制*/
    public void drawEffect(Graphics graphics) {
        graphics.setColor(0);
        ImageUtil.resetClip(graphics);
        switch (effectType) {
            case 1: //方块整体收缩
                // A 16x12 grid of squares on 20 px centres, all sized effectParams[15]. Shrinking
                // 2 px per frame from 20 takes 10 frames.
                for (int row = 0; row < 16; row++) {
                    for (int col = 0; col < 12; col++) {
                        graphics.fillRect(10 + col * 20 - effectParams[15] / 2,
                                10 + row * 20 - effectParams[15] / 2, effectParams[15], effectParams[15]);
                    }
                }
                effectParams[15] -= 2;
                if (effectParams[15] <= 0) {
                    effectRunning = false;
                }
                break;
            case 2: //方块逐行收缩
                for (int row = 0; row < 16; row++) {
                    for (int col = 0; col < 12; col++) {
                        if (effectParams[row] > 0) { //已经收缩完毕的行不需要再渲染
                            graphics.fillRect(10 + col * 20 - effectParams[row] / 2,
                                    10 + row * 20 - effectParams[row] / 2, effectParams[row], effectParams[row]);
                        }
                    }
                }
                // Row i starts shrinking i frames after row 0. Row 15 starts in frame 16 and
                // reaches 0 in frame 25, which ends the effect.
                for (int i = 0; i <= effectCounter; i++) {
                    effectParams[i] -= 2;
                }
                if (effectCounter < 15) {
                    effectCounter++;
                }
                if (effectParams[15] <= 0) {
                    effectRunning = false;
                }
                break;
            // Eight 45-degree sectors of a 400 px circle shrink 4 degrees per frame from 46; after
            // 12 frames the first sector is below 0 and the effect ends.
            case 3:
                for (int i = 0; i < 8; i++) {
                    graphics.fillArc(-80, -40, 400, 400, i * 45, effectParams[i]);
                    effectParams[i] -= 4;
                }
                if (effectParams[0] < 0) {
                    effectRunning = false;
                }
                break;
            case 4:
                for (int row = 0; row < 16; row++) {
                    for (int j = 0; j < 16; j++) {
                        graphics.fillRect(-2, j * 3 + row * 48, effectParams[j], 3);
                    }
                }
                for (int i = 0; i < 16; i++) {
                    effectParams[i] -= 20;
                }
                if (effectParams[0] < -30) {
                    effectRunning = false;
                }
                break;
            case 5: //方块逐行展开
                for (int row = 15; row >= 0; row--) {
                    for (int col = 0; col < 12; col++) {
                        if (effectParams[row] > 0) {
                            graphics.fillRect(10 + col * 20 - effectParams[row] / 2,
                                    10 + row * 20 - effectParams[row] / 2, effectParams[row], effectParams[row]);
                        }
                    }
                }
                // Rows grow from the bottom: row 15 first, then one more row each frame. Row 0
                // starts in frame 16 and reaches 20 in frame 25, when the screen is fully covered.
                for (int i = 15; i >= effectCounter; i--) {
                    effectParams[i] += 2;
                }
                if (effectCounter > 0) {
                    effectCounter--;
                }
                // Once covered, the state switches under the cover and shrinking type 2 reveals
                // the new screen. Settings (1) also get subIndex set to the current theme.
                if (effectParams[0] >= 20) {
                    if (nextScreen == 1) {
                        subIndex = selectedAnimal;
                        menuIndex = 0;
                    }
                    GameState.inputMode = 1;
                    GameState.state = nextScreen;
                    startEffect(2, (byte) 0);
                }
                break;
            case 6: //方块整体展开
                for (int row = 0; row < 16; row++) {
                    for (int col = 0; col < 12; col++) {
                        graphics.fillRect(10 + col * 20 - effectParams[15] / 2,
                                10 + row * 20 - effectParams[15] / 2, effectParams[15], effectParams[15]);
                    }
                }
                effectParams[15] += 2;
                // The screen is full after 10 frames of 2 px. The state then switches and type 1
                // shrinks the cover away.
                if (effectParams[15] >= 20) {
                    GameState.inputMode = 1;
                    if (nextScreen == 1) {
                        subIndex = selectedAnimal;
                        menuIndex = 0;
                    }
                    GameState.state = nextScreen;
                    startEffect(1, (byte) 0);
                }
                break;
            default:
                break;
        }
    }

    /*绘制当前出现的提示框*/
    public void drawDialogBox(Graphics graphics, int baseY) {
        // Draws a nine-piece box centred on x 120 and baseY that grows one step per call until
        // tileAnimStep is 3. The inner part is (6 * step + 1) by (2 * step + 1) pieces, so the
        // full box is 21x9 pieces of 9 px, 189x81 px with the border.
        ImageUtil.resetClip(graphics);
        int centerX = 120 - tileSize / 2;
        int wide = 3, tall = 1;
        for (int dy = -(tileAnimStep * tall); dy <= tileAnimStep * tall; dy++) {
            for (int dx = -(tileAnimStep * wide); dx <= tileAnimStep * wide; dx++) {
                graphics.drawImage(tileParts[4], centerX + dx * tileSize, baseY + dy * tileSize, 0);
            }
            graphics.drawImage(tileParts[3], centerX + (-(tileAnimStep * wide) - 1) * tileSize, baseY + (dy) * tileSize, 0);
            graphics.drawImage(tileParts[5], centerX + ((tileAnimStep * wide) + 1) * tileSize, baseY + (dy) * tileSize, 0);
        }
        for (int dx = -(tileAnimStep * wide); dx <= tileAnimStep * wide; dx++) {
            graphics.drawImage(tileParts[1], centerX + (dx) * tileSize, baseY + (-(tileAnimStep * tall) - 1) * tileSize, 0);
            graphics.drawImage(tileParts[7], centerX + (dx) * tileSize, baseY + ((tileAnimStep * tall) + 1) * tileSize, 0);
        }
        graphics.drawImage(tileParts[0], centerX + (-(wide * tileAnimStep) - 1) * tileSize, baseY + (-(tileAnimStep * tall) - 1) * tileSize, 0);
        graphics.drawImage(tileParts[2], centerX + ((wide * tileAnimStep) + 1) * tileSize, baseY + (-(tileAnimStep * tall) - 1) * tileSize, 0);
        graphics.drawImage(tileParts[6], centerX + (-(wide * tileAnimStep) - 1) * tileSize, baseY + ((tileAnimStep * tall) + 1) * tileSize, 0);
        graphics.drawImage(tileParts[8], centerX + ((wide * tileAnimStep) + 1) * tileSize, baseY + ((tileAnimStep * tall) + 1) * tileSize, 0);
        if (tileAnimStep < 3) { //提示框逐步展开
            tileAnimStep++;
        } else {
            // Content appears only once the box is full. After a finished run it shows the ending
            // lines while the ending is pending; otherwise it shows the level just reached, as a
            // chapter glyph for stage 1 or as the chapter, cell 10 and stage cells of
            // uiImages[31].
            if (gameOver) {
                if (hintLoaded && titleFlag) {
                    int boxX = 120;
                    graphics.drawImage(calligraphyImages[16], boxX -
                            calligraphyImages[16].getWidth() - 15, baseY - 12, 0);
                    graphics.drawImage(calligraphyImages[18], boxX - 15, baseY - 22, 0);
                    graphics.drawImage(calligraphyImages[19], boxX - 15, baseY + 4, 0);
                } else {
                    int cellW = uiImages[31].getWidth() / 11;
                    int cellH = uiImages[31].getHeight();
                    if (stage == 1) {
                        graphics.drawImage(calligraphyImages[16], 120 - calligraphyImages[8].getWidth()
                                / 2 - 22, baseY - 12, 0);
                        graphics.drawImage(calligraphyImages[7 + chapter], 112, baseY - 11, 0);
                    } else {
                        graphics.drawImage(calligraphyImages[14], 120 - calligraphyImages[8].getWidth() + 14, baseY - 12, 0);
                        SpriteDrawer.drawRegion(graphics, uiImages[31], chapter * cellW, 0, cellW, cellH, 0,
                                140, baseY - 8);
                        SpriteDrawer.drawRegion(graphics, uiImages[31], 10 * cellW, 0, cellW, cellH, 0,
                                140 + cellW, baseY - 8);
                        SpriteDrawer.drawRegion(graphics, uiImages[31], stage * cellW, 0, cellW, cellH, 0,
                                140 + cellW * 2, baseY - 8);
                    }
                }
            } else {
                // Outside a finished run the box shows calligraphyImages[15]. This is the box
                // raised when a locked level or a locked mode is chosen.
                graphics.drawImage(calligraphyImages[15],
                        (240 - calligraphyImages[15].getWidth()) / 2,
                        baseY
                        - (calligraphyImages[15].getHeight()) / 2, 0);
            }
        }
    }

    //绘制游戏主菜单
    public void drawMainMenu(Graphics graphics) {
        // Six button rows 40 px apart from y 54 (step is negative, so top - step * row moves
        // down). Each row is a left cap, two middle pieces and a mirrored cap, using the
        // highlighted set on the selected row; the labels ride the same menuScrollX offsets.
        int step = -40;
        int width = uiImages[10].getWidth();
        int height = uiImages[10].getHeight();
        int left = (240 - width * 4) / 2;
        int top = 54;
        graphics.drawImage(uiImages[5], 0, 0, 0);
        for (int row = 0; row < 6; row++) {
            if (menuIndex == row) {
                graphics.drawImage(uiImages[10], left + menuScrollX[row], top - step * row, 0);
                SpriteDrawer.drawRegion(graphics, uiImages[10], 0, 0, width, height, 2,
                        left + width * 3 + menuScrollX[row], top - step * row);
                for (int k = 0; k < 2; k++) {
                    graphics.drawImage(uiImages[11], left + width + width * k + menuScrollX[row], top - step * row, 0);
                }
            } else {
                graphics.drawImage(uiImages[12], left + menuScrollX[row], top - step * row, 0);
                SpriteDrawer.drawRegion(graphics, uiImages[12], 0, 0, width, height, 2,
                        left + width * 3 + menuScrollX[row], top - step * row);
                for (int k = 0; k < 2; k++) {
                    graphics.drawImage(uiImages[13], left + width + width * k + menuScrollX[row], top - step * row, 0);
                }
            }
        }
        int titleW = calligraphyImages[0].getWidth();
        graphics.drawImage(calligraphyImages[0], (240 - titleW) / 2 + menuScrollX[0], top + 8 - 3, 0);
        // Row 1 is labelled with calligraphyImages[38], and rows 2..5 with images 1..4.
        graphics.drawImage(calligraphyImages[38], (240 - titleW) / 2 + menuScrollX[1], top + 8 - step - 3, 0);
        for (int row = 1; row < 5; row++) {
            graphics.drawImage(calligraphyImages[row], (240 - titleW) / 2 + menuScrollX[row + 1], top + 8 - step * (row + 1) - 3, 0);
        }
        if (effectRunning) {
            drawEffect(graphics);
        }
        // Row 0 starts at 240 and reaches 0 after seven 35 px steps (240, 205, ..., 30, then
        // clamped to 0). From then on none of the offsets are stepped.
        if (menuScrollX[0] == 0) {
            return;
        }
        for (int row = 0; row < menuScrollX.length; row++) {
            if (menuScrollX[row] > 0) { //值>0 向左移动归位
                menuScrollX[row] -= 35;
                if (menuScrollX[row] < 0) {
                    menuScrollX[row] = 0;
                }
            } else {//值<0 向右移动归位
                menuScrollX[row] += 35;
                if (menuScrollX[row] > 0) {
                    menuScrollX[row] = 0;
                }
            }
        }
    }

    /*绘制游戏结束之后返回的分数界面*/
    public void drawScorePanel(Graphics graphics) {
        // Total = time bonus + 100 per unused item + 100 per stage number + link points. A bonus
        // of 62, items 3, 1 and 2 (600), stage 3 (300) and 150 points give 1112.
        graphics.drawImage(uiImages[5], 0, 0, 0);
        int width = calligraphyImages[24].getWidth();
        int left = 120 - width;
        int top = 135;
        int step = 36;
        int moveScore = stage * 100;
        int hintTotal = (hintCounts[0] + hintCounts[1] + hintCounts[2]) * 100;
        int total = bonusScore + hintTotal + moveScore + score;
        graphics.drawImage(calligraphyImages[24], left, top + step * 0, 0);
        graphics.drawImage(calligraphyImages[25], left, top + step * 1, 0);
        graphics.drawImage(calligraphyImages[26], left, top + step * 2, 0);
        graphics.drawImage(calligraphyImages[27], left, top + step * 3 + 10, 0);
        ImageUtil.drawNumber(graphics, numberFont, 10, bonusScore, left + width, top + 3, 1);
        ImageUtil.drawNumber(graphics, numberFont, 10, moveScore, left + width, top + step * 1 + 3, 1);
        ImageUtil.drawNumber(graphics, numberFont, 10, hintTotal, left + width, top + step * 2 + 3, 1);
        ImageUtil.drawNumber(graphics, numberFont, 10, total, left + width, top + step * 3 + 13, 1);
        // In mode 0 the best score of the current level is raised on every draw; confirmAction
        // saves it later.
        if (gameMode == CLASSIC_GAME) {
            bestScores[chapter - 1][stage - 1] = Math.max(bestScores[chapter - 1][stage - 1], total);
        }
        ImageUtil.resetClip(graphics);
        graphics.drawImage(uiImages[38], (240 - uiImages[38].getWidth()) / 2, -3, 0);
        int halfW = uiImages[15].getWidth() / 2;
        int bottomH = uiImages[15].getHeight();
        SpriteDrawer.drawRegion(graphics, uiImages[15], 0, 0, halfW, bottomH, 0, -2, 320 - bottomH + 3);
    }

    /**
     * Builds the tip panel in a new 250x156 image on every call, then draws it with transform 5,
     * centred with width and height swapped. The tap handler tests the same swapped bounds. Only
     * page 2 scrolls; other pages are reset to their start.
     */
    public void drawHintPanel(Graphics graphics) {
        if (hintPage == 2) {
            hintPanel.advance();
            hintPanel.wrapAround();
        } else {
            hintPanel.resetScroll();
        }
        Image image = Image.createImage(250, 156);
        Graphics graphics1 = image.getGraphics();
        graphics1.drawImage(uiImages[59], 0, 0, 0);
        int halfW = uiImages[15].getWidth() / 2;
        int bottomH = uiImages[15].getHeight();
        hintPanel.draw(graphics1, image.getWidth() / 2 - 110 + 2, 23, 0xFFFFFF, 0);
        graphics1.setClip(0, 0, 250, 156);
        SpriteDrawer.drawRegion(graphics1, uiImages[15], 0, 0, halfW, bottomH, 0, image.getWidth() - halfW, image.getHeight() - bottomH + 3);
        SpriteDrawer.drawRegion(graphics, image, 0, 0, image.getWidth(), image.getHeight(), 5,
                (240 - image.getHeight()) / 2, (320 - image.getWidth()) / 2);
    }

    /**
     * Mode menu: three button rows 40 px apart from y 30 with their labels, a 7x4 frame from y 185
     * where titlePanel scrolls the description, and the dialog box on top while showDialog is set.
     */
    public void drawMenuScreen(Graphics graphics) {
        graphics.drawImage(uiImages[5], 0, 0, 0);
        int step = -40;
        int width = uiImages[10].getWidth();
        int height = uiImages[10].getHeight();
        int left = (240 - width * 4) / 2;
        int top = 30;
        graphics.drawImage(uiImages[5], 0, 0, 0);
        for (int row = 0; row < 3; row++) {
            if (menuIndex == row) {
                graphics.drawImage(uiImages[10], left, top - step * row, 0);
                SpriteDrawer.drawRegion(graphics, uiImages[10], 0, 0, width, height, 2, left + width * 3, top - step * row);
                for (int k = 0; k < 2; k++) {
                    graphics.drawImage(uiImages[11], left + width + width * k, top - step * row, 0);
                }
            } else {
                graphics.drawImage(uiImages[12], left, top - step * row, 0);
                SpriteDrawer.drawRegion(graphics, uiImages[12], 0, 0, width, height, 2, left + width * 3, top - step * row);
                for (int k = 0; k < 2; k++) {
                    graphics.drawImage(uiImages[13], left + width + width * k, top - step * row, 0);
                }
            }
        }
        int titleW = calligraphyImages[6].getWidth();
        graphics.drawImage(calligraphyImages[6], (240 - titleW) / 2, top + 5, 0);
        graphics.drawImage(calligraphyImages[18], (240 - titleW) / 2, top + 5 - step * 1, 0);
        graphics.drawImage(calligraphyImages[19], (240 - titleW) / 2, top + 5 - step * 2, 0);
        int cellW = uiImages[41].getWidth();
        int cellH = uiImages[41].getHeight();
        int gridX = (240 - cellW * 7) / 2;
        int gridY = 185;
        graphics.drawImage(uiImages[41], gridX, gridY, 0);
        for (int col = 1; col < 6; col++) {
            graphics.drawImage(uiImages[42], gridX + cellW * col, gridY, 0);
        }
        SpriteDrawer.drawRegion(graphics, uiImages[41], 0, 0, cellW, cellH, 2, gridX + cellW * 6, gridY);
        for (int row = 1; row < 3; row++) {
            graphics.drawImage(uiImages[43], gridX, gridY + cellH * row, 0);
            for (int col = 1; col < 6; col++) {
                graphics.drawImage(uiImages[44], gridX + cellW * col, gridY + cellH * row, 0);
            }
            SpriteDrawer.drawRegion(graphics, uiImages[43], 0, 0, cellW, cellH, 2, gridX + cellW * 6, gridY + cellH * row);
        }
        SpriteDrawer.drawRegion(graphics, uiImages[41], 0, 0, cellW, cellH, 1, gridX, gridY + cellH * 3);
        SpriteDrawer.drawRegion(graphics, uiImages[41], 0, 0, cellW, cellH, 3, gridX + cellW * 6, gridY + cellH * 3);
        for (int col = 1; col < 6; col++) {
            SpriteDrawer.drawRegion(graphics, uiImages[42], 0, 0, cellW, cellH, 1, gridX + cellW * col, gridY + cellH * 3);
        }
        int halfW = uiImages[15].getWidth() / 2;
        int bottomH = uiImages[15].getHeight();
        SpriteDrawer.drawRegion(graphics, uiImages[15], 0, 0, halfW, bottomH, 0, -2, 320 - bottomH + 3);
        SpriteDrawer.drawRegion(graphics, uiImages[15], halfW, 0, halfW, bottomH, 0, 240 - halfW + 2, 320 - bottomH + 3);
        titlePanel.wrapAround();
        titlePanel.advance();
        titlePanel.draw(graphics, 45, 220, 6091519, 1407231);
        if (showDialog) {
            drawDialogBox(graphics, 150);
        }
    }

    /**
     * Settings: three theme previews 70 px apart with the frame uiImages[17] on selectedAnimal,
     * and five volume slots with volume / 20 of them lit, so volume 60 lights three. The side
     * markers point at the theme row (menuIndex 0) or the volume row.
     */
    public void drawOptionsScreen(Graphics graphics) {
        graphics.drawImage(uiImages[5], 0, 0, 0);
        int width = calligraphyImages[33].getWidth();
        int step = 70;
        int left = 120 - ((3 * step) / 2);
        int top = 70;
        graphics.setColor(0);
        graphics.drawImage(calligraphyImages[30], (240 - calligraphyImages[30].getWidth()) / 2, 170, 0);
        graphics.drawImage(calligraphyImages[31], 15, 223, 0);
        graphics.drawImage(calligraphyImages[32], 185, 223, 0);
        for (int k = 0; k < 5; k++) {
            graphics.drawImage(uiImages[48], 60 + k * 25, 220, 0);
        }
        graphics.setColor(16217088);
        for (int k = 0; k < volume / 20; k++) {
            graphics.drawImage(uiImages[47], 60 + k * 25, 220, 0);
        }
        if (menuIndex == 0) {
            graphics.drawImage(uiImages[16], 120 - width / 3 - uiImages[16].getWidth(), 18, 0);
            SpriteDrawer.drawRegion(graphics, uiImages[16], 0, 0, uiImages[16].getWidth(), uiImages[16].getHeight(), 2, 120 + width / 3, 18);
        } else {
            graphics.drawImage(uiImages[16], 120 - calligraphyImages[30].getWidth() / 2 - uiImages[16].getWidth(), 170, 0);
            SpriteDrawer.drawRegion(graphics, uiImages[16], 0, 0, uiImages[16].getWidth(), uiImages[16].getHeight(), 2, 120 + calligraphyImages[30].getWidth() / 2, 170);
        }
        /*绘制3个可选主题*/
        for (int k = 0; k < 3; k++) {
            // Previews are uiImages[56], [55] and [54] from left to right.
            graphics.drawImage(uiImages[56 - k], left + k * step, top, 0);
        }
        graphics.drawImage(uiImages[17], left + selectedAnimal * step - 2, top - 1, 0);
        // On the volume row, subIndex is resynced to the volume step on every draw, so left and
        // right adjust the right value.
        if (menuIndex == 1) {
            subIndex = (byte) (volume / 20);
        }
        graphics.drawImage(calligraphyImages[33], (240 - width) / 2, 25, 0);
        int halfW = uiImages[15].getWidth() / 2;
        int bottomH = uiImages[15].getHeight();
        SpriteDrawer.drawRegion(graphics, uiImages[15], 0, 0, halfW, bottomH, 0, -2, 320 - bottomH + 3);
        if (effectRunning) {
            graphics.setColor(0x000000);
            drawEffect(graphics);
        }
    }

    /**
     * Help screen: title, a 7x8 frame and the current helpPanel page, with item pictures added on
     * pages 2 and 3. The help text scroll is reset on every draw.
     */
    public void drawLevelSelectScreen(Graphics graphics) {
        helpPanel.resetScroll();
        graphics.drawImage(uiImages[5], 0, 0, 0);
        int titleW = calligraphyImages[2].getWidth();
        int titleY = 15;
        graphics.drawImage(uiImages[16], 120 - calligraphyImages[2].getWidth() / 2 - uiImages[16].getWidth(), 12, 0);
        SpriteDrawer.drawRegion(graphics, uiImages[16], 0, 0, uiImages[16].getWidth(), uiImages[16].getHeight(), 2, 120 + calligraphyImages[2].getWidth() / 2, 12);
        int cellW = uiImages[41].getWidth();
        int cellH = uiImages[41].getHeight();
        int gridX = (240 - cellW * 7) / 2;
        int gridY = 55;
        graphics.drawImage(uiImages[41], gridX, gridY, 0);
        for (int col = 1; col < 6; col++) {
            graphics.drawImage(uiImages[42], gridX + cellW * col, gridY, 0);
        }
        SpriteDrawer.drawRegion(graphics, uiImages[41], 0, 0, cellW, cellH, 2, gridX + cellW * 6, gridY);
        for (int row = 1; row < 7; row++) {
            graphics.drawImage(uiImages[43], gridX, gridY + cellH * row, 0);
            for (int col = 1; col < 6; col++) {
                graphics.drawImage(uiImages[44], gridX + cellW * col, gridY + cellH * row, 0);
            }
            SpriteDrawer.drawRegion(graphics, uiImages[43], 0, 0, cellW, cellH, 2, gridX + cellW * 6, gridY + cellH * row);
        }
        SpriteDrawer.drawRegion(graphics, uiImages[41], 0, 0, cellW, cellH, 1, gridX, gridY + cellH * 7);
        SpriteDrawer.drawRegion(graphics, uiImages[41], 0, 0, cellW, cellH, 3, gridX + cellW * 6, gridY + cellH * 7);
        for (int col = 1; col < 6; col++) {
            SpriteDrawer.drawRegion(graphics, uiImages[42], 0, 0, cellW, cellH, 1, gridX + cellW * col, gridY + cellH * 7);
        }
        graphics.drawImage(calligraphyImages[2], (240 - titleW) / 2, titleY, 0);
        int halfW = uiImages[15].getWidth() / 2;
        int bottomH = uiImages[15].getHeight();
        SpriteDrawer.drawRegion(graphics, uiImages[15], 0, 0, halfW, bottomH, 0, -2, 320 - bottomH + 3);
        ImageUtil.resetClip(graphics);
        if (helpPage == 2) {
            graphics.drawImage(uiImages[36], 44, 120, 0);
            graphics.drawImage(uiImages[34], 44, 192, 0);
        } else if (helpPage == 3) {
            graphics.drawImage(uiImages[35], 44, 100, 0);
        }
        helpPanel.draw(graphics, 45, 95, 6091519, 1407231);
        if (effectRunning) {
            drawEffect(graphics);
        }
    }

    /**
     * About screen: calligraphyImages[3] as the title over a 7x8 frame in which endingPanel
     * scrolls and wraps.
     */
    public void drawAboutScreen(Graphics graphics) {
        graphics.drawImage(uiImages[5], 0, 0, 0);
        int titleW = calligraphyImages[3].getWidth();
        int step = 8;
        int cellW = uiImages[41].getWidth();
        int cellH = uiImages[41].getHeight();
        int gridX = (240 - cellW * 7) / 2;
        int gridY = 34;
        graphics.drawImage(uiImages[41], gridX, gridY, 0);
        for (int col = 1; col < 6; col++) {
            graphics.drawImage(uiImages[42], gridX + cellW * col, gridY, 0);
        }
        SpriteDrawer.drawRegion(graphics, uiImages[41], 0, 0, cellW, cellH, 2, gridX + cellW * 6, gridY);
        for (int row = 1; row < 7; row++) {
            graphics.drawImage(uiImages[43], gridX, gridY + cellH * row, 0);
            for (int col = 1; col < 6; col++) {
                graphics.drawImage(uiImages[44], gridX + cellW * col, gridY + cellH * row, 0);
            }
            SpriteDrawer.drawRegion(graphics, uiImages[43], 0, 0, cellW, cellH, 2, gridX + cellW * 6, gridY + cellH * row);
        }
        SpriteDrawer.drawRegion(graphics, uiImages[41], 0, 0, cellW, cellH, 1, gridX, gridY + cellH * 7);
        SpriteDrawer.drawRegion(graphics, uiImages[41], 0, 0, cellW, cellH, 3, gridX + cellW * 6, gridY + cellH * 7);
        for (int col = 1; col < 6; col++) {
            SpriteDrawer.drawRegion(graphics, uiImages[42], 0, 0, cellW, cellH, 1, gridX + cellW * col, gridY + cellH * 7);
        }
        endingPanel.advance();
        endingPanel.wrapAround();
        endingPanel.draw(graphics, 40, 68, 6091519, 1407231);
        ImageUtil.resetClip(graphics);
        graphics.drawImage(calligraphyImages[3], (240 - titleW) / 2, step, 0);
        int halfW = uiImages[15].getWidth() / 2;
        int bottomH = uiImages[15].getHeight();
        SpriteDrawer.drawRegion(graphics, uiImages[15], 0, 0, halfW, bottomH, 0, -2, 320 - bottomH + 3);
    }

    /**
     * Static screen showing calligraphyImages[4] on the background, with both corner halves.
     */
    public void drawLogoScreen(Graphics graphics) {
        graphics.drawImage(uiImages[5], 0, 0, 0);
        int width = calligraphyImages[4].getWidth();
        int height = calligraphyImages[4].getHeight();
        graphics.drawImage(calligraphyImages[4], 240 - width - 75, 320 - height - 260, 0);
        int halfW = uiImages[15].getWidth() / 2;
        int bottomH = uiImages[15].getHeight();
        SpriteDrawer.drawRegion(graphics, uiImages[15], 0, 0, halfW, bottomH, 0, -2, 320 - bottomH + 3);
        SpriteDrawer.drawRegion(graphics, uiImages[15], halfW, 0, halfW, bottomH, 0, 240 - halfW + 2,
                320 - bottomH + 3);
    }

    /**
     * Large framed screen with titlePanel scrolling below. It shows picture uiImages[29], or [30]
     * once the ending is pending (hintLoaded), and the right corner half is drawn only before the
     * ending.
     */
    public void drawHelpScreen(Graphics graphics) {
        graphics.drawImage(uiImages[5], 0, 0, 0);
        int width = uiImages[6].getWidth();
        int height = uiImages[6].getHeight();
        int left = (240 - width * 8) / 2 + 8;
        int top = 0;
        int rightPad = 15;
        graphics.drawImage(uiImages[6], left, top, 0);
        for (int col = 1; col < 7; col++) {
            graphics.drawImage(uiImages[7], left + width * col, top, 0);
        }
        SpriteDrawer.drawRegion(graphics, uiImages[6], 0, 0, width, height, 2, left + width * 6 + rightPad, top);
        for (int row = 1; row < 5; row++) {
            graphics.drawImage(uiImages[8], left, top + height * row, 0);
            for (int col = 1; col < 7; col++) {
                graphics.drawImage(uiImages[9], left + width * col, top + height * row, 0);
            }
            SpriteDrawer.drawRegion(graphics, uiImages[8], 0, 0, width, height, 2, left + width * 6 + rightPad, top + height * row);
        }
        for (int col = 1; col < 7; col++) {
            graphics.drawImage(uiImages[40], left + width * col, top + height * 5 - 14, 0);
        }
        SpriteDrawer.drawRegion(graphics, uiImages[39], 0, 0, width, height, 0, left, top + height * 5 - 14);
        SpriteDrawer.drawRegion(graphics, uiImages[39], 0, 0, width, height, 2, left + width * 6 + rightPad, top + height * 5 - 14);
        int cellW = uiImages[41].getWidth();
        int cellH = uiImages[41].getHeight();
        int gridX = (240 - cellW * 7) / 2;
        int gridY = 163;
        graphics.drawImage(uiImages[41], gridX, gridY, 0);
        for (int col = 1; col < 6; col++) {
            graphics.drawImage(uiImages[42], gridX + cellW * col, gridY, 0);
        }
        SpriteDrawer.drawRegion(graphics, uiImages[41], 0, 0, cellW, cellH, 2, gridX + cellW * 6, gridY);
        for (int row = 1; row < 4; row++) {
            graphics.drawImage(uiImages[43], gridX, gridY + cellH * row, 0);
            for (int col = 1; col < 6; col++) {
                graphics.drawImage(uiImages[44], gridX + cellW * col, gridY + cellH * row, 0);
            }
            SpriteDrawer.drawRegion(graphics, uiImages[43], 0, 0, cellW, cellH, 2, gridX + cellW * 6, gridY + cellH * row);
        }
        SpriteDrawer.drawRegion(graphics, uiImages[41], 0, 0, cellW, cellH, 1, gridX, gridY + cellH * 4);
        SpriteDrawer.drawRegion(graphics, uiImages[41], 0, 0, cellW, cellH, 3, gridX + cellW * 6, gridY + cellH * 4);
        for (int col = 1; col < 6; col++) {
            SpriteDrawer.drawRegion(graphics, uiImages[42], 0, 0, cellW, cellH, 1, gridX + cellW * col, gridY + cellH * 4);
        }
        int halfW = uiImages[15].getWidth() / 2;
        int bottomH = uiImages[15].getHeight();
        if (hintLoaded) {
            graphics.drawImage(uiImages[30], (240 - uiImages[30].getWidth()) / 2, top + 10, 0);
        } else {
            graphics.drawImage(uiImages[29], (240 - uiImages[29].getWidth()) / 2, top + 10, 0);
            SpriteDrawer.drawRegion(graphics, uiImages[15], halfW, 0, halfW, bottomH, 0, 240 - halfW + 2, 320 - bottomH + 3);
        }
        SpriteDrawer.drawRegion(graphics, uiImages[15], 0, 0, halfW, bottomH, 0, -2, 320 - bottomH + 3);
        ImageUtil.resetClip(graphics);
        titlePanel.wrapAround();
        titlePanel.advance();
        titlePanel.draw(graphics, 45, 200, 6091519, 1407231);
    }

    /**
     * Plain pause notice on black with the left corner half.
     */
    public void drawPauseScreen(Graphics graphics) {
        ImageUtil.resetClip(graphics);
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        ImageUtil.drawText(graphics, "游戏暂停中", 8, 160, 0xFFFFFF, GameConstants.font,
                240, 320);
        int halfW = uiImages[15].getWidth() / 2;
        int bottomH = uiImages[15].getHeight();
        SpriteDrawer.drawRegion(graphics, uiImages[15], 0, 0, halfW, bottomH, 0, -2, 320 - bottomH + 3);
    }

    /**
     * Pause menu: five standing buttons, each 38 px left of the previous, highlighted at subIndex
     * and labelled with calligraphyImages 5, 1, 2, 21 and 22. The tap handler rebuilds the same
     * columns from uiImages[12]'s size.
     */
    public void drawMenuIcons(Graphics graphics) {
        int step = -38;
        int width = uiImages[12].getWidth();
        int height = uiImages[12].getHeight();
        int left = (240 + height * 2) / 2;
        int top = 160 - width * 2;

        for (int row = 0; row < 5; row++) {
            if (subIndex == row) {
                SpriteDrawer.drawRegion(graphics, uiImages[10], 0, 0, width, height, 5, left + step * row, top);
                for (int k = 0; k < 2; k++) {
                    SpriteDrawer.drawRegion(graphics, uiImages[11], 0, 0, width, height,
                            5, left + step * row, top + width * (k + 1));
                }
                graphics.drawImage(uiImages[45], left + step * row, top + width * 3, 0);
            } else {
                SpriteDrawer.drawRegion(graphics, uiImages[12], 0, 0, width, height, 5, left + step * row, top);
                for (int k = 0; k < 2; k++) {
                    SpriteDrawer.drawRegion(graphics, uiImages[13], 0, 0, width, height, 5, left + step * row, top + width * (k + 1));
                }
                graphics.drawImage(uiImages[46], left + step * row, top + width * 3, 0);
            }
        }
        int iconW = calligraphyImages[5].getWidth();
        int iconH = calligraphyImages[5].getHeight();
        SpriteDrawer.drawRegion(graphics, calligraphyImages[5], 0, 0, iconW, iconH, 5, left + 8, top + width);
        SpriteDrawer.drawRegion(graphics, calligraphyImages[1], 0, 0, iconW, iconH, 5, left + step * 1 + 9, top + width);
        SpriteDrawer.drawRegion(graphics, calligraphyImages[2], 0, 0, iconW, iconH, 5, left + step * 2 + 9, top + width);
        SpriteDrawer.drawRegion(graphics, calligraphyImages[21], 0, 0, iconW, iconH, 5, left + step * 3 + 9, top + width);
        SpriteDrawer.drawRegion(graphics, calligraphyImages[22], 0, 0, iconW, iconH, 5, left + step * 4 + 9, top + width);
    }

    /**
     * Level select: a strip of six chapter tabs shown three at a time, five stage buttons, and the
     * best score of the chosen chapter and stage.
     */
    public void drawLevelScreen(Graphics graphics) {
        graphics.drawImage(uiImages[5], 0, 0, 0);
        int width = uiImages[6].getWidth();
        int height = uiImages[6].getHeight();
        int left = (240 - width * 7) / 2;
        int top = 0;
        graphics.drawImage(uiImages[6], left, top, 0);
        for (int col = 1; col < 6; col++) {
            graphics.drawImage(uiImages[7], left + width * col, top, 0);
        }
        SpriteDrawer.drawRegion(graphics, uiImages[6], 0, 0, width, height, 2, left + width * 6, top);
        for (int row = 1; row < 3; row++) {
            graphics.drawImage(uiImages[8], left, top + height * row, 0);
            for (int col = 1; col < 6; col++) {
                graphics.drawImage(uiImages[9], left + width * col, top + height * row, 0);
            }
            SpriteDrawer.drawRegion(graphics, uiImages[8], 0, 0, width, height, 2, left + width * 6, top + height * row);
        }
        for (int col = 1; col < 6; col++) {
            graphics.drawImage(uiImages[40], left + width * col, top + height * 3 - 14, 0);
        }
        SpriteDrawer.drawRegion(graphics, uiImages[39], 0, 0, width, height, 0, left, top + height * 3 - 14);
        SpriteDrawer.drawRegion(graphics, uiImages[39], 0, 0, width, height, 2, left + width * 6, top + height * 3 - 14);
        SpriteDrawer.drawRegion(graphics, uiImages[16], 0, 0, uiImages[16].getWidth(), uiImages[16].getHeight(), 0, 0, top + 40);
        SpriteDrawer.drawRegion(graphics, uiImages[16], 0, 0, uiImages[16].getWidth(), uiImages[16].getHeight(),
                2, 240 - uiImages[16].getWidth(), top + 40);
        int cellTop = 32;
        int tileW = uiImages[18].getWidth();
        int tileH = uiImages[18].getHeight();
        int unusedOffset = 0;
        int arrowCol;
        // The marker sits on the first slot for chapter 0, the last slot for chapter 5 and the
        // middle slot otherwise, which matches the scroll window. For subIndex 3 the strip scrolls
        // to -2 tab widths, showing tabs 2..4 with the marker on tab 3.
        if (subIndex == 0) {
            arrowCol = 0;
        } else {
            if (subIndex == 5) {
                arrowCol = 2;
            } else {
                arrowCol = 1;
            }
        }
        // scrollX eases 20 px per frame toward 0 for chapters 0..1, toward -3 tab widths for 4..5,
        // and otherwise toward -(subIndex - 1) tab widths, clamping at the target.
        if (subIndex < 2) {
            if (scrollX < 0) {
                scrollX += 20;
            } else {
                scrollX = 0;
            }
        } else {
            if (subIndex > 3) {
                if (scrollX > -(tileW * 3)) {
                    scrollX -= 20;
                } else {
                    scrollX = -(tileW * 3);
                }
            } else {
                if (scrollX < -(subIndex - 1) * tileW) {
                    scrollX += 20;
                    if (scrollX > -(subIndex - 1) * tileW) {
                        scrollX = -(subIndex - 1) * tileW;
                    }
                } else {
                    scrollX -= 20;
                    if (scrollX < -(subIndex - 1) * tileW) {
                        scrollX = -(subIndex - 1) * tileW;
                    }
                }
            }
        }
        // The clip limits the strip to a window three tabs wide.
        graphics.setClip((240 - tileW * 3) / 2, cellTop, tileW * 3, tileH);
        for (int k = 0; k < 6; k++) {
            graphics.drawImage(uiImages[k + 18], scrollX + (240 - tileW * 3) / 2 + tileW * k, cellTop, 0);
        }
        int rowStep = -37;
        int btnW = uiImages[10].getWidth();
        int btnH = uiImages[10].getHeight();
        int btnLeft = (240 - btnW * 4) / 2;
        int btnTop = 110;
        ImageUtil.resetClip(graphics);
        for (int row = 0; row < 5; row++) {
            if (menuIndex == row) {
                graphics.drawImage(uiImages[10], btnLeft, btnTop - rowStep * row - 3, 0);
                SpriteDrawer.drawRegion(graphics, uiImages[10], 0, 0, btnW, btnH, 2, btnLeft + btnW * 3, btnTop - rowStep * row - 3);
                for (int k = 0; k < 2; k++) {
                    graphics.drawImage(uiImages[11], btnLeft + btnW + btnW * k, btnTop - rowStep * row - 3, 0);
                }
            } else if (levelCleared[subIndex][row]) {
                graphics.drawImage(uiImages[12], btnLeft, btnTop - rowStep * row - 3, 0);
                SpriteDrawer.drawRegion(graphics, uiImages[12], 0, 0, btnW, btnH, 2, btnLeft + btnW * 3, btnTop - rowStep * row - 3);
                for (int k = 0; k < 2; k++) {
                    graphics.drawImage(uiImages[13], btnLeft + btnW + btnW * k, btnTop - rowStep * row - 3, 0);
                }
            } else {
                graphics.drawImage(uiImages[50], btnLeft, btnTop - rowStep * row - 3, 0);
                SpriteDrawer.drawRegion(graphics, uiImages[50], 0, 0, btnW, btnH, 2, btnLeft + btnW * 3, btnTop - rowStep * row - 3);
                for (int k = 0; k < 2; k++) {
                    graphics.drawImage(uiImages[51], btnLeft + btnW + btnW * k, btnTop - rowStep * row - 3, 0);
                }
            }
        }
        int numW = uiImages[31].getWidth() / 11;
        int numH = uiImages[31].getHeight();
        // Each label reads chapter, cell 10, stage, taken from uiImages[31] for open levels and
        // from uiImages[52] otherwise.
        for (int row = 0; row < 5; row++) {
            if (levelCleared[subIndex][row]) {
                SpriteDrawer.drawRegion(graphics, uiImages[31], (subIndex + 1) * numW, 0, numW, numH, 0, (240 - numW * 3) / 2, btnTop - rowStep * row + 5);
                SpriteDrawer.drawRegion(graphics, uiImages[31], 10 * numW, 0, numW, numH, 0, (240 - numW * 3) / 2 + numW, btnTop - rowStep * row + 5);
                SpriteDrawer.drawRegion(graphics, uiImages[31], (row + 1) * numW, 0, numW, numH, 0, (240 - numW * 3) / 2 + numW * 2, btnTop - rowStep * row + 5);
            } else {
                SpriteDrawer.drawRegion(graphics, uiImages[52], (subIndex + 1) * numW, 0, numW, numH, 0, (240 - numW * 3) / 2, btnTop - rowStep * row + 5);
                SpriteDrawer.drawRegion(graphics, uiImages[52], 10 * numW, 0, numW, numH, 0, (240 - numW * 3) / 2 + numW, btnTop - rowStep * row + 5);
                SpriteDrawer.drawRegion(graphics, uiImages[52], (row + 1) * numW, 0, numW, numH, 0, (240 - numW * 3) / 2 + numW * 2, btnTop - rowStep * row + 5);
            }
        }
        ImageUtil.resetClip(graphics);
        graphics.drawImage(uiImages[17], (240 - tileW * 3) / 2 + arrowCol * tileW - 6, cellTop - 5, 0);
        graphics.drawImage(calligraphyImages[28], 38, 320 - calligraphyImages[28].getHeight(), 0);
        // Best total of the highlighted chapter and stage, drawn with the turned digit strip.
        ImageUtil.drawNumber(graphics, numberFont, 10, bestScores[subIndex][menuIndex], 38 + calligraphyImages[28].getWidth() + 2, 320 - calligraphyImages[28].getHeight() + 3, 1);
        ImageUtil.resetClip(graphics);
        graphics.drawImage(calligraphyImages[8 + subIndex], (240 - calligraphyImages[8 + subIndex].getWidth()) / 2, 2, 0);
        int halfW = uiImages[15].getWidth() / 2;
        int bottomH = uiImages[15].getHeight();
        SpriteDrawer.drawRegion(graphics, uiImages[15], 0, 0, halfW, bottomH, 0, -2, 320 - bottomH + 3);
        SpriteDrawer.drawRegion(graphics, uiImages[15], halfW, 0, halfW, bottomH, 0, 240 - halfW + 2, 320 - bottomH + 3);
        if (showDialog) {
            drawDialogBox(graphics, 180);
        }
        if (effectRunning) {
            ImageUtil.resetClip(graphics);
            graphics.setColor(0);
            drawEffect(graphics);
        }
    }

    /**
     * Draws intro glyph 34 + introFrame at introX, centred vertically.
     */
    public void drawFlashGlyph(Graphics graphics) {
        ImageUtil.resetClip(graphics);
        graphics.drawImage(calligraphyImages[34 + introFrame], introX,
                (320 - calligraphyImages[34 + introFrame].getHeight()) / 2, 0);
    }

    /**
     * Frame k shows from k * 930 ms to (k + 1) * 930 ms. On each change introX restarts at 240 and
     * slides 30 px per call until it is at most 96, reaching 90 after five calls. From 3720 ms on,
     * the board unlocks, startTime restarts and the tip panel opens unless the tips are done.
     */
    public void updateIntro() {
        switch ((int) ((System.currentTimeMillis() - introStartTime) / 930L)) {
            case 0:
                if (introFrame == 0) {
                    break;
                }
                introFrame = 0;
                introX = 240;
                break;
            case 1:
                if (introFrame == 1) {
                    break;
                }
                introFrame = 1;
                introX = 240;
                break;
            case 2:
                if (introFrame == 2) {
                    break;
                }
                introFrame = 2;
                introX = 240;
                break;
            case 3:
                if (introFrame == 3) {
                    break;
                }
                introFrame = 3;
                introX = 240;
                break;
            default: //开场动画结束
                if (pausedFlag == false) {
                    showHint = true; //显示提示信息
                }
                frozenBoard = false;
                introTicks = 0;
                startTime = System.currentTimeMillis();
                break;
        }
        // Forced to 0 on every call so the time bar stays full during the intro.
        elapsedSeconds = 0; //耗费的秒
        if (introX > 96) {
            introX -= 30;
        }
        introTicks++;
    }

    /**
     * The cap above the bar alternates two sheet frames every frame. The fill is 184 * loadStep /
     * 8 px wide, 92 px at step 4.
     */
    public void drawLoadingBar(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        graphics.setColor(0xFFFFFF);
        int barY = 250;
        int barW = 184;
        int barH = 24;
        int capW = 52;
        int capH = 20;
        if (frameCount % 2 == 0) {
            SpriteDrawer.drawRegion(graphics, loadingBarImage, 190, 2, capW, capH - 1, 0, (240 - capW) / 2, barY - 35);
        } else {
            SpriteDrawer.drawRegion(graphics, loadingBarImage, 190, 26, capW, capH, 0, (240 - capW) / 2, barY - 35);
        }
        SpriteDrawer.drawRegion(graphics, loadingBarImage, 0, 0, barW, barH, 0, (240 - barW) / 2, barY);
        SpriteDrawer.drawRegion(graphics, loadingBarImage, 0, 25, barW * loadStep / 8, 22, 0, (240 - barW) / 2, barY);
    }

    /**
     * Plays the end banner: uiImages[37] after time-up, otherwise uiImages[38] after a cleared
     * board. It slides in from x 240 with rising leftward speed and bounces back once below x 80.
     * Each time it passes introPanelStop moving right, the stop drops by 20 or 22; once the stop
     * is below 80, the next pass ends the banner and runs the outcome. The first drop reaches x
     * 56, and the bounce starts at +32 and passes 125 at x 128.
     */
    public void drawIntroText(Graphics graphics) {
        if (timeUp) {
            SpriteDrawer.drawRegion(graphics, uiImages[37], 0, 0, uiImages[37].getWidth(), uiImages[37].getHeight(),
                    5, introPanelX, (320 - uiImages[37].getWidth()) / 2);
            introPanelX += introPanelSpeed;
            switch (introPhase) {
                case PHASE_IN:
                    introPanelSpeed -= 8;
                    if (introPanelX > introPanelStop) {
                        if (introPanelStop < 80) {
                            break;
                        }
                        introPhase = PHASE_OUT;
                        introPanelStop -= 20;
                    }
                    return;
                case PHASE_OUT:
                    introPanelSpeed -= 2;
                    if (introPanelX < 80) {
                        introPhase = PHASE_IN;
                        introPanelSpeed = -introPanelSpeed;
                    }
                    return;
                default:
                    break;
            }
            // Time-up leaves the board: mode 0 goes to the level screen, the other modes to the
            // mode menu.
            if (gameMode == CLASSIC_GAME) {
                nextScreen = 6;
            } else {
                nextScreen = 0;
            }
            timeUp = false;
            busy = false;
            GameState.inputMode = 1;
            GameState.state = 13;
            unloadBoardImagesStepped();
        } else {
            SpriteDrawer.drawRegion(graphics, uiImages[38], 0, 0, uiImages[38].getWidth(), uiImages[38].getHeight(), 5,
                    introPanelX, (320 - uiImages[38].getWidth()) / 2);
            introPanelX += introPanelSpeed;
            switch (introPhase) {
                case PHASE_IN:
                    introPanelSpeed -= 8;
                    if (introPanelX > introPanelStop) {
                        if (introPanelStop < 80) {
                            break;
                        }
                        introPhase = PHASE_OUT;
                        introPanelStop -= 22;
                    }
                    return;
                case PHASE_OUT:
                    introPanelSpeed -= 2;
                    if (introPanelX < 80) {
                        introPhase = PHASE_IN;
                        introPanelSpeed = -introPanelSpeed;
                    }
                    return;
                default:
                    break;
            }
            // Cleared board: mode 1 moves to the next stage or chapter and ends after chapter 6
            // stage 5; map mode loads the next of ten maps; mode 0 ends the run, and confirmAction
            // then opens the next level.
            if (gameMode == ENDLESS_GAME) {
                if (chapter == 6 && stage == 5) {
                    gameOver = true;
                    GameState.inputMode = 1;
                    GameState.state = 13;
                    busy = false;
                    unloadBoardImagesStepped();
                } else {
                    if (stage < 5) {
                        stage++;
                    } else {
                        chapter++;
                        stage = 1;
                    }
                    startNewGame();
                    shuffleBoard();
                    busy = false;
                }
            } else if (gameMode == PATTERN_GAME) {
                mapIndex++;
                if (mapIndex < 11) {
                    loadMapLevel();
                    busy = false;
                } else {
                    mapIndex = 1;
                    gameOver = true;
                    GameState.inputMode = 1;
                    GameState.state = 13;
                    busy = false;
                    unloadBoardImagesStepped();
                }
            } else {
                gameOver = true;
                GameState.inputMode = 1;
                GameState.state = 13;
                busy = false;
                unloadBoardImagesStepped();
            }
        }
        // Resets the banner so the next one starts from x 240 again.
        busy = false;
        introPanelX = 240;
        introPanelStop = 125;
        introPanelSpeed = -16;
        introPhase = PHASE_OUT;
    }

    /**
     * Tests every tile against every tile in the same or a later row with findLinkType, using
     * firstRow through secondCol as scratch, which can mean up to 60x60 route tests. A hit is
     * copied to hintRow1 through hintCol2. Either way the picks held before the search are put
     * back, so a pending first pick survives the find-pair button.
     */
    public boolean hasMovablePair() {
        int pickedRow = firstRow, pickedCol = firstCol, pickedRow2 = secondRow, pickedCol2 = secondCol;
        for (int i = 0; i < ROWS; i++) {
            for (int j = 0; j < COLS; j++) {
                if (board[i][j] == 0) {
                    continue;
                }
                for (int k = i; k < ROWS; k++) {
                    for (int m = 0; m < COLS; m++) {
                        if (board[k][m] != 0 && (i != k || j != m)) {
                            firstRow = i;
                            firstCol = j;
                            secondRow = k;
                            secondCol = m;
                            if (findLinkType() != LINK_NONE) {
                                hintRow1 = i;
                                hintCol1 = j;
                                hintRow2 = k;
                                hintCol2 = m;
                                firstRow = pickedRow;
                                firstCol = pickedCol;
                                secondRow = pickedRow2;
                                secondCol = pickedCol2;
                                return true;
                            }
                        }
                    }
                }
            }
        }
        firstRow = pickedRow;
        firstCol = pickedCol;
        secondRow = pickedRow2;
        secondCol = pickedCol2;
        return false;
    }

    /*主题0时绘制飘动的闪光*/
    public void drawSparkles(Graphics graphics) {
        // Particles drift left 1 px per frame and respawn once past x -20, at a random x 240..499
        // and y 0..319, so they enter from the right at staggered times. The wobble runs up to 10
        // and down to -9 before turning, and random.nextInt() % 8 without abs starts it anywhere
        // from -7 to 7. All particles start at 0, so the first 21 frames show them at the left
        // edge.
        if (selectedAnimal != 0) {
            return;
        }
        for (int i = 0; i < sparkles.length; i++) {
            if (sparkles[i][0] < -20) {
                sparkles[i][0] = (short) (Math.abs(random.nextInt() % 260) + 240);
                sparkles[i][1] = (short) (Math.abs(random.nextInt() % 320));
                sparkles[i][2] = (short) Math.abs(random.nextInt() % 2);
                sparkles[i][3] = (short) (random.nextInt() % 8);
            }
            if (sparkles[i][2] == 1) {
                sparkles[i][3]--;
                if (sparkles[i][3] < -8) {
                    sparkles[i][2] = 0;
                }
            } else {
                if (sparkles[i][3] > 8) {
                    sparkles[i][2] = 1;
                }
                sparkles[i][3]++;
            }
            sparkles[i][0]--;
            // Each draw picks one of the three sprite frames at random, which makes the particles
            // twinkle.
            SpriteDrawer.drawRegion(graphics, uiImages[58],
                    Math.abs(random.nextInt() % 3) * uiImages[58].getWidth() / 3, 0, uiImages[58].getWidth() / 3,
                    uiImages[58].getHeight(), 0,
                    sparkles[i][0], sparkles[i][1] + sparkles[i][3]);
        }
    }

    /**
     * Looks through the player's controls for a VolumeControl and sets the level 0..100; without a
     * player nothing happens. If several controls are VolumeControls, the last one found is used.
     */
    public void setVolume(int level) {
        if (player != null) {
            audioControls = player.getControls();
            for (int k = 0; k < audioControls.length; k++) {
                if (audioControls[k] instanceof VolumeControl) {
                    volumeControl = (VolumeControl) audioControls[k];
                }
            }
            volumeControl.setLevel(level);
        }
    }

    /*播放音乐*/
    public void playMusic() {
        // The first call creates the MIDI track, sets it to loop forever (-1), realizes and
        // prefetches it, applies the current volume and starts it. Later calls only restart a
        // stopped player, and do nothing while GameState.suspended is set.
        if (player == null) {
            loadPlayer("/Music/6.mid", "midi");
            try {
                player.setLoopCount(-1);
                player.realize();
                player.prefetch();
                setVolume(volume);
                player.start();
            } catch (Exception e) {
                System.out.println("播放音乐失败");
            }
        } else {
            int state = player.getState();
            Player current = player;
            if (state != Player.STARTED && !GameState.suspended) {
                try {
                    player.start();
                } catch (Exception e) {
                }
            }
        }
    }

    /*加载播放器*/
    public void loadPlayer(String path, String type) {
        // Creates a player only when none exists. Type "wav" or "midi" selects the content type,
        // and any other type leaves player null. Errors are printed and leave player unchanged.
        if (player == null) {
            try {
                InputStream in = getClass().getResourceAsStream(path);
                if (type.compareTo("wav") == 0) {
                    player = Manager.createPlayer(in, "audio/x-wav");
                } else if (type.compareTo("midi") == 0) {
                    player = Manager.createPlayer(in, "audio/midi");
                }
            } catch (Exception e) {
                System.out.println("加载音乐失败!");
            }
        }
    }

    /*停止播放器*/
    public void stopMusic() {
        // Stops and drops the player so the next playMusic builds a new one, then asks for a
        // garbage collection.
        if (player != null) {
            try {
                player.stop();
                player = null;
                System.gc();
            } catch (Exception e) {
                System.out.println("音乐停止失败!");
            }
        }
    }

    /**
     * Clips the full bar to the remaining share, width - width * elapsed / limit. A 150 px bar
     * after 50 of 200 seconds shows 113 px, because 7500 / 200 cuts 37.
     */
    public void drawTimeBar(Graphics graphics) {
        ImageUtil.resetClip(graphics);
        int barX = 45;
        int barY = 15;
        graphics.drawImage(uiImages[26], barX, barY, 0);
        int width = uiImages[25].getWidth();
        int height = uiImages[25].getHeight();
        graphics.setClip(barX, barY, width - (width * elapsedSeconds) / timeLimit, height);
        graphics.drawImage(uiImages[25], barX, barY, 0);
        ImageUtil.resetClip(graphics);
    }

    /**
     * Score at the top right, combo gauge on the right, level label on the left and the corner
     * half at the top left.
     */
    public void drawHud(Graphics graphics) {
        int margin = 30;
        int top = 5;
        int height = calligraphyImages[23].getHeight();
        graphics.drawImage(calligraphyImages[23], 240 - margin, top, 0);
        ImageUtil.drawNumber(graphics, uiImages[1], 10, score, 240 - margin + 1,
                top + height, 0);
        int panelX = 23;
        int panelY = 200;
        int width = uiImages[32].getWidth();
        int height1 = uiImages[32].getHeight();
        ImageUtil.resetClip(graphics);
        graphics.drawImage(uiImages[27], 240 - panelX, panelY, 0);
        for (int k = 0; k < 4; k++) {
            graphics.drawImage(uiImages[32], 240 - panelX, panelY + (k + 1) * height1, 0);
        }
        SpriteDrawer.drawRegion(graphics, uiImages[27], 0, 0, width, height1, 1,
                240 - panelX, panelY + 5 * height1); //下面需要一个反转的
        // Gauge height = 5 segments minus half a segment per idle second beyond 2. It is full at 2
        // seconds and 0 at 12, when the combo resets, and it goes below zero for the huge idle
        // counts used before the first link.
        graphics.setClip(240 - panelX, panelY, width,
                height1 * 5 - (height1 / 2) * (idleSeconds - 2));
        graphics.drawImage(uiImages[28], 240 - panelX, panelY, 0);
        for (int k = 0; k < 4; k++) {
            graphics.drawImage(uiImages[33], 240 - panelX, panelY + (k + 1) * height1, 0);
        }
        graphics.drawImage(uiImages[24], 240 - panelX, panelY + 5 * height1, 0);
        if (comboCount > 0) {
            ImageUtil.drawNumber(graphics, uiImages[2], 10, comboCount,
                    240 - panelX, panelY + height1 * 4, 0);
        }
        ImageUtil.resetClip(graphics);
        // Within one second of a link, the combo count pops up with a label placed by size: level
        // 1 under 10, level 2 for 10..109, level 3 from 110.
        if (System.currentTimeMillis() - lastActionTime <= 1000L) {
            int unusedOffset = 0;
            int level;
            if (comboCount / 10 > 10) {
                level = 3;
            } else if (comboCount / 10 > 0) {
                level = 2;
            } else {
                level = 1;
            }
            ImageUtil.drawNumber(graphics, uiImages[1], 10, comboCount, 240 - panelX - 4,
                    panelY, 0);
            ImageUtil.resetClip(graphics);
            graphics.drawImage(calligraphyImages[29], 240 - panelX - 5,
                    panelY + uiImages[1].getHeight() / 10 * level, 0);
        }
        int optionX = 5;
        int optionY = 50;
        int height2 = uiImages[31].getHeight();
        int cellW = uiImages[31].getWidth() / 11;
        // Map mode shows the map number; other modes show the chapter, cell 10 and stage cells.
        if (gameMode == PATTERN_GAME) {
            SpriteDrawer.drawRegion(graphics, uiImages[31], mapIndex * cellW, 0, cellW, height2, 5, optionX, optionY);
        } else {
            SpriteDrawer.drawRegion(graphics, uiImages[31], chapter * cellW, 0, cellW, height2, 5, optionX, optionY);
            SpriteDrawer.drawRegion(graphics, uiImages[31], 10 * cellW, 0, cellW, height2, 5, optionX, optionY + cellW);
            SpriteDrawer.drawRegion(graphics, uiImages[31], stage * cellW, 0, cellW, height2, 5, optionX, optionY + cellW * 2);
        }
        int halfW = uiImages[15].getWidth() / 2;
        int height3 = uiImages[15].getHeight();
        SpriteDrawer.drawRegion(graphics, uiImages[15], 0, 0, halfW, height3, 5, 0, 0);
    }

    /*向上移动光标选择*/
    public void moveSelectionUp() {
        // menuIndex is lowered first on every screen and then wrapped per screen: main menu 0..5,
        // mode menu 0..2 with the description refreshed, level screen 0..4. Settings stop at 0 and
        // reset subIndex to the theme, and help (state 2) undoes the step.
        if (showDialog) {
            return;
        }
        menuIndex--;
        if (transitionFrames > 0) {
            transitionFrames--;
        }
        switch (GameState.state) {
            case -1: //主菜单
                if (menuIndex < 0) {
                    menuIndex = 5;
                }
                break;
            case 0: //模式菜单
                if (menuIndex < 0) {
                    menuIndex = 2;
                }
                titlePanel.setText(titleTexts[menuIndex]);
                break;
            case 1: //设置
                if (menuIndex < 0) {
                    menuIndex = 0;
                }
                subIndex = selectedAnimal;
                break;
            case 2:
                menuIndex++;
                break;
            case 6: //选关
                if (menuIndex < 0) {
                    menuIndex = 4;
                }
                break;
            default:
                break;
        }
    }

    /*向下移动光标选择*/
    public void moveSelectionDown() {
        // Raises and wraps menuIndex per screen. In settings, moving to the volume row loads
        // subIndex from volume and wrapping back to the theme row loads it from selectedAnimal, so
        // left and right always adjust the row shown.
        if (showDialog) {
            return;
        }
        switch (GameState.state) {
            case -1: //主菜单
                menuIndex++;
                if (menuIndex == 6) {
                    menuIndex = 0;
                }
                break;
            case 0: //模式菜单
                menuIndex++;
                if (menuIndex == 3) {
                    menuIndex = 0;
                }
                titlePanel.setText(titleTexts[menuIndex]);
                break;
            case 1: //设置
                menuIndex++;
                if (menuIndex == 2) {
                    menuIndex = 0;
                    subIndex = selectedAnimal;
                    break;
                }
                if (menuIndex == 1) {
                    subIndex = (byte) (volume / 20);
                }
                break;
            case 6: //选关
                menuIndex++;
                if (menuIndex == 5) {
                    menuIndex = 0;
                }
                if (transitionFrames < 2) {
                    transitionFrames++;
                }
                break;
            default:
                break;
        }
    }

    /*向左调整选择层*/
    public void adjustLeft() {
        // Settings: lowers the theme or the volume step, clamped at 0; the volume becomes subIndex
        // * 20 and applies at once, but volume 0 turns into GameState.soundOff only when the
        // screen is left through onFire. Help: previous page, wrapping from 0 to 3. Level screen:
        // previous chapter, clamped at 0.
        if (showDialog) {
            return;
        }
        switch (GameState.state) {
            case 1: //设置
                subIndex--;
                if (subIndex < 0) {
                    subIndex = 0;
                    return;
                }
                if (menuIndex == 1) {
                    volume = subIndex * 20;
                    setVolume(volume);
                    return;
                }
                selectedAnimal = subIndex;
                break;
            case 2: //帮助选项
                subIndex--;
                if (subIndex < 0) {
                    subIndex = 3;
                    helpPage = subIndex;
                    helpPanel.setText(helpTexts[subIndex]);
                    return;
                }
                helpPage = subIndex;
                helpPanel.setText(helpTexts[subIndex]);
                break;
            case 6: //选关
                subIndex--;
                if (subIndex < 0) {
                    subIndex = 0;
                }
                break;
            default:
                break;
        }

    }

    /*向右调整选择*/
    public void adjustRight() {
        // Theme clamps at 2 and the volume step at 5 (volume 100); stepping the volume from 0 to 1
        // clears GameState.soundOff. Help pages wrap from 3 to 0, and chapters clamp at 5.
        if (showDialog) {
            return;
        }
        switch (GameState.state) {
            case 1: //设置
                subIndex++;
                if (menuIndex == 0) {
                    if (subIndex == 3) {
                        subIndex = 2;
                        return;
                    }
                    selectedAnimal = subIndex;
                    break;
                }
                if (subIndex == 6) {
                    subIndex = 5;
                } else if (subIndex == 1) {
                    GameState.soundOff = 0;
                }
                volume = subIndex * 20;
                setVolume(volume);
                return;
            case 2: //帮助选项
                subIndex++;
                if (subIndex == 4) {
                    subIndex = 0;
                }
                helpPage = subIndex;
                helpPanel.setText(helpTexts[subIndex]);
                break;
            case 6://选关
                subIndex++;
                if (subIndex == 6) {
                    subIndex = 5;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Fire dispatch by GameState.state. Entries that start a transition are ignored while one is
     * already running.
     */
    public void onFire() {
        switch (GameState.state) {
            case -1: //主菜单
                if (effectRunning) {
                    return;
                }
                switch (menuIndex) {
                    case 0: //进入模式菜单
                        titlePanel.setText(titleTexts[menuIndex]);
                        GameState.state = 0;
                        break;
                    // This entry hands a page request to the platform and then ends the
                    // application.
                    case 1: //打开网页
                        exitRequested = true;
                        openWapPage();
                        break;
                    // Settings: loads its art first, then grows transition 6 into state 1.
                    case 2: //设置
                        if (effectRunning) {
                            return;
                        }
                        uiImages[47] = ImageUtil.loadImage("/UI/47.png");
                        uiImages[48] = ImageUtil.loadImage("/UI/48.png");
                        uiImages[54] = ImageUtil.loadImage("/UI/54.png");
                        uiImages[55] = ImageUtil.loadImage("/UI/55.png");
                        uiImages[56] = ImageUtil.loadImage("/UI/56.png");
                        startEffect(6, (byte) 1);
                        break;
                    case 3: //帮助
                        if (effectRunning) {
                            return;
                        }
                        startEffect(6, (byte) 2);
                        uiImages[34] = ImageUtil.loadImage("/UI/34.png");
                        uiImages[35] = ImageUtil.loadImage("/UI/35.png");
                        uiImages[36] = ImageUtil.loadImage("/UI/36.png");
                        break;
                    // Entries 4 and 5 switch directly to states 3 and 4.
                    case 4:
                        GameState.state = 3;
                        break;
                    case 5:
                        GameState.state = 4;
                        break;
                    default:
                        break;
                }
                break;
            case 0: //模式菜单
                // Dismisses a dialog on the mode menu. If it was the ending, titleFlag is cleared
                // so the ending shows only once, and the progress is saved.
                if (showDialog) {
                    showDialog = false;
                    subIndex = 0;
                    menuIndex = 0;
                    gameOver = false;
                    if (hintLoaded) {
                        titleFlag = false;
                        hintLoaded = false;
                    }
                    saveRecord();
                    titlePanel.setText(titleTexts[menuIndex]);
                    return;
                }
                switch (menuIndex) {
                    // Mode 0 shows the opening text on state 5 first; fire there opens the level
                    // screen.
                    case 0:
                        GameState.state = 5;
                        titlePanel.setText(titleTexts[3]);
                        gameMode = CLASSIC_GAME;
                        subIndex = 0;
                        menuIndex = 0;
                        break;
                    case 1:
                        // Modes 1 and 3 need hasProgress. Mode 1 restarts at chapter 1 stage 1;
                        // both refill the items and start the board loader. Without progress, the
                        // locked dialog toggles instead.
                        if (hasProgress) {
                            gameMode = ENDLESS_GAME;
                            boardStartFrame = frameCount;
                            startTime = System.currentTimeMillis();
                            stage = 1;
                            chapter = 1;
                            for (int i = 0; i < hintCounts.length; i++) {
                                hintCounts[i] = 3;
                            }
                            boardLoadStep = 0;
                            loadBoardImagesStepped();
                            menuIndex = 0;
                            break;
                        }
                        showDialog = !showDialog; //取反
                        tileAnimStep = 0;
                        break;
                    case 2:
                        if (hasProgress) {
                            gameMode = PATTERN_GAME;
                            boardStartFrame = frameCount;
                            startTime = System.currentTimeMillis();
                            for (int i = 0; i < hintCounts.length; i++) {
                                hintCounts[i] = 3;
                            }
                            boardLoadStep = 0;
                            frozenBoard = true;
                            introX = 240;
                            loadBoardImagesStepped();
                            menuIndex = 0;
                            break;
                        }
                        showDialog = !showDialog; //取反
                        tileAnimStep = 0;
                        break;
                    default:
                        break;
                }
                break;
            case 1: //设置界面
                if (effectRunning) {
                    return;
                }
                // Leaving settings: from the pause menu it shrinks back to the board with input
                // mode 0 and frees the settings art; from the main menu it returns to state -1.
                // The board background and sparkle images are loaded either way, and volume 0 sets
                // soundOff.
                if (inMenu) { //从游戏中的菜单进入
                    GameState.inputMode = 0;
                    subIndex = 1;
                    startEffect(2, (byte) 0);
                    uiImages[16] = null;
                    uiImages[17] = null;
                    uiImages[47] = null;
                    uiImages[48] = null;
                    uiImages[54] = null;
                    uiImages[55] = null;
                    uiImages[56] = null;
                } else {
                    subIndex = 0;
                    menuIndex = 1;
                    GameState.state = -1;
                    startEffect(1, (byte) 0);
                }
                uiImages[57] = ImageUtil.loadImage("/UI/57.png");
                uiImages[58] = ImageUtil.loadImage("/UI/58.png");
                if (volume == 0) {
                    GameState.soundOff = 1;
                }
                break;
            case 2: //帮助界面
                if (effectRunning) {
                    return;
                }
                // Leaving help from the pause menu shrinks back to the board; from the main menu
                // it frees the item pictures and returns to state -1.
                if (inMenu) {
                    GameState.inputMode = 0;
                    startEffect(2, (byte) 0);
                    break;
                }
                GameState.state = -1;
                uiImages[34] = null;
                uiImages[35] = null;
                uiImages[36] = null;
                startEffect(1, (byte) 0);
                break;
            case 3:
                if (effectRunning) {
                    return;
                }
                GameState.state = -1;
                startEffect(1, (byte) 0);
                break;
            // Loads the image that drawMoreGamesScreen centres, then switches to state 7.
            case 4:
                endingImage = ImageUtil.loadImage("/logo/last.png");
                GameState.state = 7;
                break;
            // The opening text continues to the level screen; the ending text returns to the mode
            // menu.
            case 5:
                subIndex = 0;
                menuIndex = 0;
                if (hintLoaded) {
                    GameState.state = 0;
                    titlePanel.setText(titleTexts[menuIndex]);
                    break;
                }
                openLevelMenu();
                break;
            // Level screen: fire first dismisses a dialog and puts the cursor back on the current
            // stage. Otherwise an open level starts the board loader with chapter = subIndex + 1
            // and stage = menuIndex + 1, and a locked level raises the locked dialog.
            case 6: //游戏关卡界面
                if (showDialog) {
                    showDialog = false;
                    tileAnimStep = 0;
                    menuIndex = (byte) (stage - 1);
                    gameOver = false;
                    break;
                }
                if (levelCleared[subIndex][menuIndex]) {
                    boardLoadStep = 0;
                    loadBoardImagesStepped();
                    boardStartFrame = frameCount;
                    chapter = subIndex + 1;
                    stage = menuIndex + 1;
                    break;
                }
                showDialog = true;
                break;
            case 7: //打开网页
                openWapPage();
                break;
            default:
                break;
        }
    }

    /**
     * The select key behaves exactly like fire.
     */
    public void onSelectKey() {
        onFire();
    }

    public void onBackKey() {
        switch (GameState.state) {
            case 0:
                if (showDialog) {
                    showDialog = false;
                    subIndex = 0;
                    menuIndex = 0;
                    gameOver = false;
                    if (hintLoaded) {
                        titleFlag = false;
                        hintLoaded = false;
                    }
                    saveRecord();
                    titlePanel.setText(titleTexts[menuIndex]);
                    return;
                }
                // Going back to the main menu replays the slide-in of its rows.
                GameState.state = -1;
                menuIndex = 0;
                for (int i = 0; i < menuScrollX.length; i++) {
                    if (i % 2 == 0) {
                        menuScrollX[i] = 240;
                    } else {
                        menuScrollX[i] = -(uiImages[10].getWidth() * 5);
                    }
                }
                break;
            case 2:
                onFire();
                break;
            case 4:
                GameState.state = -1;
                break;
            case 5:
                GameState.state = 0;
                titlePanel.setText(titleTexts[menuIndex]);
                break;
            case 6:
                if (showDialog) {
                    showDialog = false;
                    tileAnimStep = 0;
                    menuIndex = (byte) (stage - 1);
                    gameOver = false;
                    break;
                }
                menuIndex = 0;
                GameState.state = 0;
                break;
            // State 7: stops the music and ends the application.
            case 7:
                try {
                    if (player != null) {
                        player.stop();
                    }
                } catch (Exception e) {
                }
                GameMain.instance.notifyDestroyed(); //游戏销毁掉
                break;
            default:
                break;
        }
    }

    /*处理触摸点击*/
    public void onPointerPressed(int x, int y) {
        // Input mode 0 is the board and mode 1 the menus. The mode 1 hit boxes copy each screen's
        // drawing coordinates, so a layout change has to be made in both places.
        switch (GameState.inputMode) {
            case 0: {
                // Tip panel: a tap inside its turned bounds turns the page, and every tap is
                // consumed while it is open.
                if (showHint) {
                    if (x >= (240 - uiImages[59].getHeight()) / 2 && x < (240 + uiImages[59].getHeight()) / 2
                            && y >= (320 - uiImages[59].getWidth()) / 2 && y < (320 + uiImages[59].getWidth()) / 2) {
                        confirmAction();
                    }
                    return;
                }
                if (confirmReturn) {
                    // Confirm dialog corners: bottom-left confirms, bottom-right cancels.
                    if (inRect(x, y, 0, 266, 50, 320)) {
                        confirmAction();
                    } else if (inRect(x, y, 190, 270, 240, 320)) {
                        confirmReturn = false;
                    }
                    return;
                }
                // Pause menu columns, 38 px apart going left, rebuilt from the turned button size.
                // The top-left 30x30 corner closes the menu unless a banner or the intro is
                // running.
                if (inMenu) {
                    int step = -38;
                    int width = uiImages[12].getWidth();
                    int height = uiImages[12].getHeight() - 3;
                    int left = (240 + height * 2) / 2 + 8;
                    int top = 160 - width * 2;
                    if (x >= left && x < left + height && y >= top && y < top + width * 4) {
                        subIndex = 0;
                        confirmAction();
                    } else if (x >= left + step && x < left + step + height && y >= top && y < top + width * 4) {
                        subIndex = 1;
                        confirmAction();
                    } else if (x >= left + step * 2 && x < left + step * 2 + height && y >= top && y < top + width * 4) {
                        subIndex = 2;
                        confirmAction();
                    } else if (x >= left + step * 3 && x < left + step * 3 + height && y >= top && y < top + width * 4) {
                        subIndex = 3;
                        confirmAction();
                    } else if (x >= left + step * 4 && x < left + step * 4 + height && y >= top && y < top + width * 4) {
                        subIndex = 4;
                        confirmAction();
                    }
                    if (x < 30 && y < 30) {
                        if (busy || frozenBoard) {
                            return;
                        }
                        subIndex = 0;
                        inMenu = !inMenu;
                    }
                    return;
                }
                // After a finished run only the bottom-left corner is active, and it continues.
                if (gameOver) {
                    if (x < 30 && y > 290) {
                        confirmAction();
                    }
                    return;
                }
                if (x < 30 && y < 30) {
                    if (busy || frozenBoard) {
                        return;
                    }
                    subIndex = 0;
                    inMenu = !inMenu;
                }
                // Item bands stack upward from y 260 as in drawSideTiles: shuffle, +5 seconds
                // (startTime moves 5000 ms later) and find-pair. The find-pair button uses an item
                // only when a pair exists and no hint is already blinking.
                int height = uiImages[34].getHeight();
                int width = uiImages[34].getWidth();
                int tileGap = width + 10;
                int top = 260;
                if (x < height + 4 && y >= top && y < top + width) {
                    if (hintCounts[2] > 0) {
                        shuffleBoard();
                        hintCounts[2]--;
                        hintShown = false;
                    }
                    break;
                }
                if (x < height + 4 && y >= top - tileGap && y < top - tileGap + width) {
                    if (hintCounts[1] > 0) {
                        startTime += 5000L;
                        hintCounts[1]--;
                    }
                    break;
                }
                if (x < height + 4 && y >= top - tileGap * 2 && y < top - tileGap * 2 + width) {
                    if (hintCounts[0] > 0 && hasMovablePair()) {
                        if (!hintShown) {
                            hintCounts[0]--;
                        }
                        hintShown = true;
                    }
                    break;
                }
                // A tap at x 30..209 and y 35..284 picks column (x - 30) / 30 and row (y - 35) /
                // 25, so (95, 90) is column 2, row 2. The keypad frame is hidden and the cell is
                // picked as with fire.
                if (x >= 30 && x < 210 && y >= 35 && y < 285) {
                    GameState.pointerUsed = true;
                    cursorCol = (x - 30) / 30;
                    cursorRow = (y - 35) / 25;
                    confirmAction();
                }
                break;
            }
            case 1:
                switch (GameState.state) {
                    // Main menu rows, 40 px apart from y 50.
                    case -1: {
                        int step = -40;
                        int width = uiImages[10].getWidth();
                        int height = uiImages[10].getHeight();
                        int left = (240 - width * 4) / 2;
                        int top = 50;
                        if (x >= left && x < left + width * 4 && y >= top && y < top + height) {
                            menuIndex = 0;
                            onFire();
                            break;
                        }
                        if (x >= left && x < left + width * 4 && y >= top - step && y < top - step + height) {
                            menuIndex = 1;
                            onFire();
                            break;
                        }
                        if (x >= left && x < left + width * 4 && y >= top - step * 2 && y < top - step * 2 + height) {
                            menuIndex = 2;
                            onFire();
                            break;
                        }
                        if (x >= left && x < left + width * 4 && y >= top - step * 3 && y < top - step * 3 + height) {
                            menuIndex = 3;
                            onFire();
                            break;
                        }
                        if (x >= left && x < left + width * 4 && y >= top - step * 4 && y < top - step * 4 + height) {
                            menuIndex = 4;
                            onFire();
                            break;
                        }
                        if (x >= left && x < left + width * 4 && y >= top - step * 5 && y < top - step * 5 + height) {
                            menuIndex = 5;
                            onFire();
                        }
                        break;
                    }
                    // Mode menu rows, 40 px apart from y 30; the bottom corners act as the select
                    // and back keys.
                    case 0: {
                        int step = -40;
                        int width = uiImages[10].getWidth();
                        int height = uiImages[10].getHeight();
                        int left = (240 - width * 4) / 2;
                        int top = 30;
                        if (x >= left && x < left + width * 4 && y >= top && y < top + height) {
                            menuIndex = 0;
                            onFire();
                        } else if (x >= left && x < left + width * 4 && y >= top - step && y < top - step + height) {
                            menuIndex = 1;
                            onFire();
                        } else if (x >= left && x < left + width * 4 && y >= top - step * 2 && y < top - step * 2 + height) {
                            menuIndex = 2;
                            onFire();
                        }
                        if (x < 30 && y > 290) {
                            onSelectKey();
                            break;
                        }
                        if (x > 210 && y > 290) {
                            onBackKey();
                        }
                        break;
                    }
                    // Above y 160 is the theme row: a tap on a preview picks it directly, and
                    // elsewhere the left or right half steps. Below is the volume row, where the
                    // bottom-left corner leaves the screen.
                    case 1: {
                        int step = 70;
                        int left = 120 - 3 * step / 2;
                        int top = 70;
                        int width = uiImages[56].getWidth();
                        int height = uiImages[56].getHeight() - 5;
                        if (y < 160) {
                            menuIndex = 0;
                            subIndex = selectedAnimal;
                            if (x >= left && x < left + width && y >= top && y < top + height) {
                                selectedAnimal = 0;
                                break;
                            }
                            if (x >= left + step && x < left + step + width && y >= top && y < top + height) {
                                selectedAnimal = 1;
                                break;
                            }
                            if (x >= left + step * 2 && x < left + step * 2 + width && y >= top && y < top + height) {
                                selectedAnimal = 2;
                                break;
                            }
                            if (x < 120) {
                                adjustLeft();
                                break;
                            }
                            if (x >= 120) {
                                adjustRight();
                            }
                            break;
                        }
                        menuIndex = 1;
                        subIndex = (byte) (volume / 20);
                        if (x < 32 && y > 280) {
                            onFire();
                            break;
                        }
                        if (y > 210 && y < 300 && x < 120) {
                            adjustLeft();
                            break;
                        }
                        if (y > 210 && y < 285 && x >= 120) {
                            adjustRight();
                            break;
                        }
                        if (x < 120) {
                            adjustLeft();
                            break;
                        }
                        if (x >= 120) {
                            adjustRight();
                        }
                        break;
                    }
                    case 2:
                        if (x < 30 && y > 290) {
                            onSelectKey();
                            break;
                        }
                        if (x > 210 && y > 290) {
                            onBackKey();
                            break;
                        }
                        if (x < 120) {
                            adjustLeft();
                            break;
                        }
                        adjustRight();
                        break;
                    // Opening or ending text: any tap above y 280 continues.
                    case 5:
                        if (y < 280) {
                            onFire();
                            break;
                        }
                        if (x < 30 && y > 290) {
                            onFire();
                            break;
                        }
                        if (x > 210 && y > 290) {
                            onBackKey();
                        }
                        break;
                    // Stage buttons, 37 px apart from y 105; the bottom corners act as the select
                    // and back keys.
                    case 6: {
                        int step = -37;
                        int width = uiImages[10].getWidth();
                        int height = uiImages[10].getHeight() - 5;
                        int left = (240 - width * 4) / 2;
                        int top = 105;
                        if (x >= left && x < left + width * 4 && y >= top && y < top + height) {
                            menuIndex = 0;
                            onFire();
                        } else if (x >= left && x < left + width * 4 && y >= top - step && y < top - step + height) {
                            menuIndex = 1;
                            onFire();
                        } else if (x >= left && x < left + width * 4 && y >= top - step * 2 && y < top - step * 2 + height) {
                            menuIndex = 2;
                            onFire();
                        } else if (x >= left && x < left + width * 4 && y >= top - step * 3 && y < top - step * 3 + height) {
                            menuIndex = 3;
                            onFire();
                        } else if (x >= left && x < left + width * 4 && y >= top - step * 4 && y < top - step * 4 + height) {
                            menuIndex = 4;
                            onFire();
                        }
                        if (x < 30 && y > 290) {
                            onSelectKey();
                            break;
                        }
                        if (x > 210 && y > 290) {
                            onBackKey();
                        }
                        break;
                    }
                    // State 9: a tap on the title starts loading the menus and drops the title
                    // art.
                    case 9:
                        loadGameImagesStepped();
                        unloadTitleImages();
                        break;
                    default:
                        if (x < 30 && y > 290) {
                            onSelectKey();
                            break;
                        }
                        if (x > 210 && y > 290) {
                            onBackKey();
                        }
                        break;
                }
                break;
            default:
                break;
        }
    }

    /*绘制更多游戏界面*/
    public void drawMoreGamesScreen(Graphics graphics) {
        // Closing screen: a centred image, both corner halves and two lines of text.
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        graphics.drawImage(endingImage, (240 - endingImage.getWidth()) / 2, (320 - endingImage.getHeight()) / 2, 0);
        int halfW = uiImages[15].getWidth() / 2;
        int bottomH = uiImages[15].getHeight();
        SpriteDrawer.drawRegion(graphics, uiImages[15], 0, 0, halfW, bottomH, 0, -2, 320 - bottomH + 3);
        SpriteDrawer.drawRegion(graphics, uiImages[15], halfW, 0, halfW, bottomH, 0, 240 - halfW + 2, 320 - bottomH + 3);
        ImageUtil.drawText(graphics, "更多精彩游戏尽在游戏频道", 6, 120, 0xFFFFFF,
                GameConstants.font, 240, 240);
        graphics.drawString("wap.games.example\n", 70, 162, 0);
    }

    /*绘制确认返回对话框*/
    public void drawWapPage(Graphics graphics) {
        // Draws the confirm dialog image that confirmAction rendered, with transform 5.
        SpriteDrawer.drawRegion(graphics, screenBuffer, 0, 0, 320, 240, 5, 0, 0);
    }

    /*打开网页*/
    private void openWapPage() {
        // Stops the music, asks the platform to open a page and then ends the application; errors
        // are only printed.
        exitRequested = true;
        try {
            if (player != null) {
                player.stop();
            }
            GameMain.instance.platformRequest("\n\nhttp://wap.games.example/?from=game");
            GameMain.instance.notifyDestroyed();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*判断坐标(px,py) 是否处于 [(x1,y1)(x2,y2)]矩形里*/
    private boolean inRect(int px, int py, int x1, int y1, int x2, int y2) {
        // Inclusive on all four edges.
        return px >= x1 && px <= x2 && py >= y1 && py <= y2;
    }
}
