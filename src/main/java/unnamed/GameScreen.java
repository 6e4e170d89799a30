/*
 * Runs a 10-by-6 pair-linking tile game and the screens around it: splash, main menu, mode,
 * chapter and level choice, settings, help, in-game menu, result and exit. Key, pointer and
 * gesture handlers change fields here and set GameCanvas.mode and subMode. The draw methods both
 * paint and advance animations such as tile sliding, transitions, banners and popups, so drawing
 * and state change are tied together. Loading and unloading run one batch per call through step
 * counters that fill or null slots of uiImages. A match flows from keyFire, which picks two cells,
 * to updateGame, which tests the link, clears the pair and shifts tiles by level, then to
 * drawLink, drawEliminateEffect and drawBanner, which show it and move on. Progress is read from
 * and written to one record of a record store.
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

public class GameScreen {


    /**
     * Selection state for the board. 0 means nothing is picked, 1 means selRow/selCol hold the
     * first tile, and 2 means dstRow/dstCol hold the second tile and updateGame should test the
     * pair. keyFire raises it; updateGame drops it to 0 after a match or to 1 after a miss.
     */
    private  int selectStep = 0;
    private  int selRow;
    private  int selCol;
    /**
     * Second picked cell. After a failed link, updateGame copies it into selRow/selCol so it
     * becomes the new first pick and the player can try another partner without picking again.
     */
    private  int dstRow;
    private  int dstCol;
    /**
     * Keyboard cursor cell, kept in rows 0..9 and columns 0..5 by wrap-around in keyLeft,
     * keyRight, keyUp and keyDown. A pointer tap on the board writes it directly before calling
     * keyFire, so both input paths share one selection route.
     */
    private  int cursorRow;
    private  int cursorCol;

    /**
     * Board size. Loops, hit tests and pixel math elsewhere use the literals 10 and 6 directly, so
     * these constants and those literals have to agree.
     */
    private final int ROWS = 10;
    private final int COLS = 6;
    /**
     * Cell values: 0 is empty and 1 upward is a tile kind. Two cells can link only when their
     * values are equal. loadMap uses -1 as a temporary mark while it builds a pattern board.
     */
    private int[][] board = new int[ROWS][COLS];
    /**
     * Board pixel layout: cell (row, col) has its top-left corner at x = 30 + col * 30 and y = 35
     * + row * 25. Drawing and hit-test code repeats these numbers as literals; for example cell
     * (3, 2) starts at (90, 110).
     */
    private final int BOARD_X = 30, BOARD_Y = 35;
    private final int TILE_W = 30, TILE_H = 25;
    /**
     * Link kind found by updateGame for the pair just matched. drawLink draws it for one call and
     * then resets it to LINK_NONE.
     */
    private int pendingLink;
    /**
     * LINK_ROW and LINK_COLUMN are straight links. LINK_ROW_CORNER turns at (selRow, dstCol),
     * LINK_COLUMN_CORNER turns at (dstRow, selCol), and LINK_TWO_CORNERS turns at the two cells
     * stored in hintCells.
     */
    private final int LINK_NONE = 0;
    private final int LINK_ROW = 1;
    private final int LINK_COLUMN = 2;
    private final int LINK_ROW_CORNER = 3;
    private final int LINK_COLUMN_CORNER = 4;
    private final int LINK_TWO_CORNERS = 5;



    /**
     * Level 1..5 inside a chapter. Besides the labels and the result bonus of level * 100, it
     * selects how tiles shift after a match in updateGame.
     */
    public int level = 1;

    // 时间计时
    public long tickStart = 0;
    /**
     * Start time in milliseconds that elapsedSecs is measured from. The time tool adds 5000 to it.
     * While the game is paused, updateGame rebases it so that elapsed time stays frozen.
     */
    public long gameStart;

    /**
     * Raised by one per match and added as score += 10 * combo, so three matches in a row give 10
     * + 20 + 30 = 60 points. drawHud resets it once more than 12 seconds have passed since
     * tickStart.
     */
    private  short combo;            // 连击计数
    /**
     * Time of the last match in milliseconds. drawHud shows the combo count for 1000 ms after it.
     */
    private double lastMatchTime;

    // 关卡总时间（秒）

    public int timeLimit = 100;
    /**
     * Seconds left on the 100-second clock when the board was cleared, computed as timeLimit minus
     * whole seconds since gameStart. drawResult adds it to the total.
     */
    private int remainingTime;

    /**
     * Whole seconds since gameStart and since tickStart. updateGame and drawHud recompute them on
     * each call, and while the game is paused updateGame uses the last values to rebase both start
     * times.
     */
    int elapsedSecs;
    int idleSecs;

    /**
     * The in-game menu is open. This pauses the clock, makes the left and right keys move selIndex
     * instead of the cursor, and makes keyFire act on menu items.
     */
    public boolean menuOpen;
    /**
     * 1-based chapter number; arrays indexed by chapter use chapter - 1. initLevel uses it to
     * decide how many tile kinds are in play.
     */
    public int chapter;

    /**
     * Unlock flags indexed [chapter - 1][level - 1]. A chapter counts as open when its first level
     * is unlocked.
     */
    private boolean[][] unlocked = new boolean[6][5];
    /**
     * Current mode, one of the three constants below. The value 2 is not assigned by any of them.
     */
    private byte gameType;
    private final byte CLASSIC_GAME = 0;
    private final byte ENDLESS_GAME = 1;
    private final byte PATTERN_GAME = 3;
    /**
     * Pattern map number 1..10. loadMap reads file mapIndex - 1, and drawBanner wraps it back to 1
     * after map 10.
     */
    private byte mapIndex = 1;
    /**
     * Set when the last level of chapter 6 is passed in classic mode. menuSelect only starts
     * endless and pattern modes when it is true.
     */
    public boolean allCleared;
    /**
     * Indexes tileImages and selects the board backdrop. Theme 0 uses uiImages[57] plus particle
     * sprites from uiImages[58], theme 1 uses uiImages[46] and theme 2 uses uiImages[45].
     */
    public byte theme = 0;       // 图块主题 0~2


    public int score ;
    /**
     * A result is pending. After a clear, the game unloads with this set, and unloadGameStep
     * switches back to BOARD_STATE instead of nextMode; the next keyFire then advances progress.
     * It stays true while an unlock popup is open.
     */
    public boolean showResult;
    /**
     * Chooses which banner drawBanner plays. It is set when time runs out and cleared when that
     * banner ends.
     */
    public boolean timeOut;
    /**
     * While set, the pair in hintRow1..hintCol2 blinks on the board. Matching a hint cell or using
     * the shuffle tool clears it.
     */
    public boolean hintMarked;

    /**
     * Uses left for each tool, reset to 3 at each start: [0] hint, [1] five extra seconds, [2]
     * shuffle, following the tap areas in pointerPressed.
     */
    public byte[] toolCounts = new byte[3];

    /**
     * A banner is animating. Movement and fire keys return early, and updateGame keeps the clock
     * stopped until drawBanner clears this flag.
     */
    public boolean bannerShown ;

    /**
     * Best totals per [chapter - 1][level - 1]. drawResult raises them in classic mode and
     * saveRecords stores them.
     */
    public int[][] bestScores = new int[6][5];
    private RecordStore recordStore;
    /**
     * Turning cells of the last two-corner path, stored as row, col, row, col. A row of -1 or 10,
     * or a column of -1 or 6, means that turn lies just outside the board.
     */
    int[] hintCells = new int[4];





    /**
     * Link art loaded in loadGameStep step 0: lineHImage and lineVImage are the straight segments,
     * arrowImageA and arrowImageB the corner pieces. unloadGameStep sets them back to null.
     */
    private Image cursorImage;
    private Image lineHImage;
    private Image lineVImage;
    private Image arrowImageB;
    private Image arrowImageA;

    /**
     * One tile sheet per theme. drawBoard cuts each sheet into a 2-column by 7-row grid, so kind k
     * sits at column (k - 1) % 2 and row (k - 1) / 2; kind 5 is column 0, row 2.
     */
    private Image[] tileImages = new Image[3];
    /**
     * Shared slot table for screen art. The step loaders and some menu actions fill slots and set
     * them back to null, so a draw method only works while its screen's slots are loaded.
     */
    private Image[] uiImages = new Image[62];
    /**
     * Text art loaded once in the constructor from files 1.png to 39.png, so slot i holds file i +
     * 1.
     */
    private Image[] calliImages = new Image[39];
    /**
     * Five elimination-effect frames, loaded in loadGameStep step 2 and freed by unloadGameStep.
     */
    private Image[] effectImages = new Image[5];

    /**
     * Stored with the records. When set, finishing the last chapter shows a popup, and dismissing
     * that popup after the ending clears the flag.
     */
    private boolean introEnabled = true; // 第一次启动时开启
    /**
     * Locked-chapter art, drawn instead of the chapter calligraphy when the chapter's first level
     * is still locked.
     */
    private Image[] darkImages = new Image[6];
    /**
     * Nine pieces of tileSize pixels cut from uiImages[14] in a 3x3 grid: 0-2 are the top row, 3-5
     * the middle row and 6-8 the bottom row. drawPopup builds a resizable frame from them.
     */
    private Image[] frameParts = new Image[9];
    /**
     * Edge length in pixels of each frame piece, used both when cutting frameParts and when laying
     * out drawPopup.
     */
    private int tileSize = 9;

    public boolean storyDone;

    /**
     * One generator serves board fills, shuffles, pattern kinds, particles and transition bars.
     */
    Random random =  new Random();
    /**
     * Digit strip from uiImages[1] turned with transform 6, used for result totals and best
     * scores.
     */
    Image digitImage;


    /**
     * Frame counter read here for blinking and pacing; nothing inside this class advances it.
     */
    public int frameCount = 0;

    /**
     * Chooses the track that playMusic creates: true while a game is loaded, false in the menus.
     */
    private boolean useAltMusic;
    /**
     * Match sound. It is created on load only when sound was on, rebuilt or dropped when settings
     * close inside a game, and dropped by unloadGameStep.
     */
    private SoundPlayer matchSound;
    /**
     * Transition working values. Types 1, 2, 5 and 6 use them as square sizes, per row for 2 and 5
     * and in slot 15 for the uniform types 1 and 6; type 3 uses them as arc angles and type 4 as
     * bar widths.
     */
    int[] effectValues;

    /**
     * Row the wave has reached in transition types 2 and 5.
     */
    int effectStep;

    /**
     * Transition type 1..6 chosen by startTransition and run by drawTransition.
     */
    int effectType = 0;
    /**
     * A transition is running. Many menu actions return early while it is set, and drawTransition
     * clears it when the effect ends.
     */
    public boolean transitioning;
    /**
     * The final chapter was just completed. The story and mode screens show the ending until the
     * popup is dismissed.
     */
    private boolean gameCompleted;

    /**
     * Splash art loaded by loadSplash. releaseSplash drops splashImage, while the loading images
     * stay for drawLoading and the rotate hints.
     */
    private Image splashImage;
    private Image anyKeyImage;
    private Image loadingImage;
    private Image loadingImage2;


    /**
     * Chapter carousel state. menuAnimSel is the sequence drawn (6 while turning), menuAnimFrame
     * is its frame, and menuAnimMode is 0 for idle, 1 for turning right and 2 for turning left.
     */
    private int menuAnimFrame = 0;
    private int menuAnimSel = 0;                // 当前选中
    private byte menuAnimMode = 0;                // 0: 静止, 1: 向右切换, 2: 向左切换


    private int startTick;
    /**
     * Frame index of the intro animation, counted up by updateIntro and reset when the intro ends.
     */
    private int introTick;
    /**
     * This is loadGameStep's counter; callers set it to 0 before the first call.
     */
    byte loadStep = 0; // 分步加载进度

    /**
     * Sequence 3 plays first; sequences 0, 1 and 2 follow in order once reelsStarted is set.
     */
    int[] reelPos = new int[4];             // 启动动画各层帧号

    /**
     * Splash progress flags. reelsStarted is set after sequence 3 ends, reel0Stopped after
     * sequence 0 and reel1Stopped after sequence 1; taps only leave the splash after reel1Stopped.
     */
    private boolean reel0Stopped;
    private boolean reelsStarted;
    public boolean reel1Stopped;


    // 各章节的反派台词
    String[] chapterTexts = {"\u51b0\u6fc0\u51cc\u914d\u65b9\u662f\u6211\u4eec\u7684\uff0c\u4f60\u4eec\u6c38\u8fdc\u4e5f\u522b\u60f3\u518d\u5403\u5230\u51b0\u6fc0\u51cc\u4e86\u3002",
            "\u60f3\u8981\u5403\u5230\u597d\u5403\u7684\u51b0\u6fc0\u51cc\u5c31\u5148\u8981\u6253\u8d25\u6211\uff0c\u6211\u53ef\u662f\u6700\u5389\u5bb3\u7684\u54e6\uff01",
            "\u6211\u4eec\u90fd\u6709\u51b0\u6fc0\u51cc\uff0c\u51b0\u6fc0\u51cc\uff0c\u51b0\u6fc0\u51cc\uff01\u6211\u4eec\u5c31\u4e0d\u7ed9\u4f60\u5403\uff0c\u7ed9\u4f60\u5403\uff0c\u7ed9\u4f60\u5403\u3002",
            "\u62a2\u51b0\u6fc0\u51cc\u914d\u65b9\u4ec0\u4e48\u7684\uff0c\u6700\u8ba8\u538c\u4e86\uff01",
            "\u4ece\u524d\u6765\u4e86\u4e00\u7fa4\u62c6\u8fc1\u529e\uff0c\u6211\u4eec\u90fd\u628a\u4ed6\u4eec\u8d76\u8d70\u4e86\uff0c\u4f55\u51b5\u4f60\u4eec\u6765\u62a2\u51b0\u6fc0\u51cc\u914d\u65b9\uff1f",
            "\u4f60\u4eec\u5c45\u7136\u80fd\u6765\u5230\u8fd9\u91cc\uff0c\u51b0\u6fc0\u51cc\u914d\u65b9\u6211\u662f\u4e0d\u4f1a\u4ea4\u7ed9\u4f60\u4eec\u7684\uff0c\u53d8\u8eab\u8d85\u7ea7\u6492\u4e9a\u4eba\uff01 "};
    /**
     * Counts 0..5 and wraps, so the jitter pattern repeats every six drawn frames.
     */
    public int selectShake = 0;    // 选中方块的抖动偏移
    /**
     * Pixels moved per drawBoard call: the full value vertically and slideSpeed / 4 * 3
     * horizontally, so 45 gives 45 and 33.
     */
    int slideSpeed = 50;    // 方块归位的移动速度

    /**
     * Current drawn position [row][col][x, y] of each tile. initLevel and the shift methods set
     * start points away from the cell, and drawBoard moves each one toward its cell every frame.
     */
    public int[][][] animFrame = new int[10][6][2];
    /**
     * Current frame 0..4 of the elimination effect.
     */
    private byte effectIndex = 0;
    public boolean effectActive;

    /**
     * Set when both matched cells were in the same column (sameCol) or the same row (sameRow). The
     * shift methods then run their shifting pass a second time.
     */
    private boolean sameCol;
    private boolean sameRow;

    private final int STEP_0 = 0;
    private final int STEP_1 = 1;
    private final int STEP_2 = 2;
    private final int STEP_3 = 3;

    /**
     * menuIndex is the highlighted row in vertical menus. selIndex is the secondary choice: the
     * in-game menu item, the theme or volume step, the help page, or the 0-based chapter in the
     * carousel.
     */
    public byte menuIndex, selIndex;
    byte nextMode;      // 记录要去哪一页
    /**
     * Filled in loadMenuStep, unloadGameStep and softRight. Even rows start 240 px to the right,
     * odd rows five tile widths to the left, and drawMainMenu slides them to 0.
     */
    int[] menuOffsets = new int[6]; // 决定每个菜项的错位偏移量
    /**
     * Index 0..2 of the tutorial tip shown. keyFire advances it and sets storyDone after the third
     * tip.
     */
    public byte storyIndex = 0;
    /**
     * A tutorial tip is on screen. While it is set, fire and taps only dismiss the tip.
     */
    public boolean storyPending;

    /**
     * Three tutorial tips, shown in order by keyFire and drawTutorial.
     */
    public String[] storyLines = {"\u5c062\u4e2a\u56fe\u6848\u76f8\u540c\u7684\u65b9\u5757\u7528\u8fde\u7ebf\u8fde\u63a5\u8d77\u6765\uff0c\u8fde\u63a5\u7ebf\u4e0d\u591a\u4e8e3\u6839\u76f4\u7ebf\uff0c\u8fde\u63a5\u540e\u56fe\u6807\u6d88\u9664\u3002\u5728\u5de6\u65b9\u6e38\u620f\u65f6\u95f4\u8d70\u5b8c\u524d\u6d88\u9664\u6240\u6709\u56fe\u6807\u6e38\u620f\u80dc\u5229\u3002",
            "\u5728\u53f3\u4e0a\u65b9\u8fde\u51fb\u6761\u65f6\u95f4\u8d70\u5b8c\u4e4b\u524d\u518d\u6b21\u6d88\u9664\u8bb0\u4e3a\u8fde\u51fb\uff0c\u8fde\u51fb\u6570\u8d8a\u9ad8\u5f97\u5206\u8d8a\u9ad8\u3002",
            "\u627e\u4e0d\u5230\u76f8\u540c\u7684\u56fe\u6807\u65f6\u53ef\u6309*\u952e\uff0c\u4f7f\u7528\u653e\u5927\u955c\u529f\u80fd\uff0c\u7cfb\u7edf\u5c06\u5e2e\u52a9\u4f60\u627e\u5230\u4e00\u5bf9\u53ef\u6d88\u9664\u7684\u56fe\u6807\u3002\u6e38\u620f\u51fa\u73b0\u6b7b\u5c40\u65f6\u53ef\u6309#\u952e\uff0c\u4f7f\u7528\u91cd\u6392\u529f\u80fd\uff0c\u7cfb\u7edf\u5c06\u6253\u4e71\u4ece\u6392\u5f53\u524d\u56fe\u6807\u3002\u63090\u952e\u53ef\u589e\u52a0\u6e38\u620f\u65f6\u95f4\u3002"};
    /**
     * Field initializers run in declaration order, so storyLines must be declared above this line;
     * otherwise the lookup would see null.
     */
    public ScrollText tipBox = new ScrollText(storyLines[storyIndex], 220, 120, 19, 1, GameFonts.smallFont);
    /**
     * Entries 0..2 describe the modes on the mode screen. Entry 3 is shown when classic mode
     * starts and entry 4 after the final chapter.
     */
    String[] modeTexts = {"\u52a0\u5165\u5173\u5361\u7684\u7ecf\u5178\u8fde\u8fde\u770b\u6a21\u5f0f\uff0c\u6e38\u620f\u96be\u5ea6\u9010\u6e10\u589e\u52a0\u3002",
            "\u6e38\u620f\u65e0\u7ed3\u675f\uff0c\u53ef\u4e00\u76f4\u8fdb\u884c\u6e38\u620f\u3002",
            "\u6e38\u620f\u5f00\u59cb\u65f6\uff0c\u6e38\u620f\u56fe\u6807\u7ec4\u6210\u7279\u5b9a\u7684\u56fe\u6848\uff0c\u589e\u52a0\u6e38\u620f\u7684\u4e50\u8da3\u3002",
            "\u5916\u661f\u4eba\u8fdb\u653b\u4e86\u5730\u7403\uff0c\u4ed6\u4eec\u628a\u5927\u5bb6\u6700\u559c\u6b22\u5403\u7684\u51b0\u6fc0\u51cc\u914d\u65b9\u5077\u8d70\u4e86\u3002\u5c0f\u725b\u840c\u840c\u60f3\u5230\u4ee5\u540e\u5927\u5bb6\u518d\u4e5f\u5403\u4e0d\u5230\u51b0\u6fc0\u51cc\u4e86\u5c31\u5f88\u96be\u8fc7\uff0c\u4ed6\u51b3\u5b9a\u5e26\u9886\u5927\u5bb6\u628a\u51b0\u6fc0\u51cc\u914d\u65b9\u62a2\u56de\u6765\uff0c\u6218\u6597\u5373\u5c06\u5f00\u59cb\u3002",
            "\u7ecf\u8fc7\u8270\u82e6\u7684\u52aa\u529b\uff0c\u5c0f\u725b\u840c\u840c\u7ec8\u4e8e\u6253\u8d25\u4e86\u5b87\u5b99\u5927\u9b54\u738b\u5e76\u4e14\u593a\u56de\u4e86\u51b0\u6fc0\u51cc\u7684\u914d\u65b9\uff0c\u4ece\u6b64\u4ee5\u540e\u5927\u5bb6\u53c8\u53ef\u4ee5\u5403\u5230\u597d\u5403\u7684\u51b0\u6fc0\u51cc\u4e86\u3002\n\u5927\u5bb6\u7ed9\u4e86\u5c0f\u725b\u840c\u840c\u4e00\u4e2a\u65b0\u7684\u79f0\u53f7\u2014\u51b0\u6fc0\u51cc\u5b88\u62a4\u8005\uff01"};
    /**
     * menuIndex is still 0 here, so the box starts with modeTexts[0]; like tipBox, it depends on
     * modeTexts being declared first.
     */
    ScrollText modeTextBox = new ScrollText(modeTexts[menuIndex], 150, 60, 19, 1, GameCanvas.font);
    /**
     * Five help pages selected by helpPage. drawHelp adds page-specific pictures for pages 2, 3
     * and 4.
     */
    String[] helpTexts = {" \u6e38\u620f\u64cd\u4f5c:\n\u65b9\u5411\u952e\u62162,4,6,8\u952e\u63a7\u5236\u65b9\u5411\n5\u952e\u786e\u5b9a",
            "\u5de6\u8f6f\u4ef6\u83dc\u5355\n\u53f3\u8f6f\u4ef6\u8fd4\u56de\n \u6e38\u620f\u89c4\u5219:\n\u5c062\u4e2a\u56fe\u6848\u76f8\u540c\u7684\u65b9\u5757\u7528\u8fde\u7ebf\u8fde\u63a5\u8d77\u6765\uff0c\u8fde\u63a5\u7ebf\u4e0d\u591a\u4e8e3\u6839\u76f4\u7ebf\uff0c\u8fde\u7ebf\u4e2d\u95f4\u4e0d\u80fd\u6709\u56fe\u6807\u3002",
            " \u5982:",
            " \u6e38\u620f\u9053\u5177\uff1a\n\n      \u4f7f\u7528\u540e\u7cfb\u7edf\u5e2e\u52a9\u627e\u5230\u4e00\u5bf9\u53ef\u6d88\u9664\u56fe\u6807,\u5feb\u6377\u952e\uff0a\n\n      \u91cd\u6392\u529f\u80fd\uff0c\u7cfb\u7edf\u5c06\u6253\u4e71\u4ece\u6392\u5f53\u524d\u56fe\u6807,\u5bf9\u5e94\u5feb\u6377\u952e#\u3002\n",
            "\n      \u589e\u52a0\u6e38\u620f\u65f6\u95f4\uff0c\u5bf9\u5e94\u5feb\u6377\u952e0\u3002\n\n \u4e3b\u9898\u6a21\u5f0f\uff1a\n\u5728\u6e38\u620f\u8bbe\u7f6e\u4e2d\u53ef\u9009\u62e9\u4e0d\u540c\u7684\u4e3b\u9898\u56fe\u5757\u3002"};
    /**
     * Shared by the help pages and by the chapter story text that menuSelect puts in it in chapter
     * select.
     */
    ScrollText helpTextBox = new ScrollText(helpTexts[0], 150, 180, 18, 0, GameFonts.smallFont);
    /**
     * Last help page viewed; help screens reopen on it.
     */
    byte helpPage = 0;
    int tickCount = 0;
    /**
     * Scroll offset clamped to 0..2, changed by menuUp and menuDown in level select.
     */
    int pageOffset;
    /**
     * Time in milliseconds when the intro began; updateIntro divides the time since then into 930
     * ms stages.
     */
    double introStartTime;
    /**
     * Intro stage 0..3, selecting calliImages[34 + stage]. updateIntro advances it every 930 ms.
     */
    byte introStage;
    /**
     * True while the pre-game intro runs. The in-game menu toggle ignores taps during that time.
     */
    public boolean introPlaying = false;
    /**
     * X position of the sliding intro caption, reset to 240 at each stage.
     */
    int introX;
    /**
     * Popup frame half-size 0..3. drawPopup grows it by one per call and only draws the message at
     * 3; setting it to 0 replays the opening.
     */
    int popupSize = 0;
    boolean popupShown;
    /**
     * Animation reused by the splash, the chapter carousel and the game intro. Each loader
     * replaces it, and the release methods drop it together with its images.
     */
    ActionFile animation;
    /**
     * Step counter shared by loadMenuStep and unloadGameStep, also read by drawLoading for the
     * progress bar. Both loaders reset it to 0 when they finish.
     */
    byte loadingStep;
    /**
     * Banner bounce state: x position, a right-side limit that shrinks with each bounce, speed per
     * call, and phase (BOUNCE_DOWN while heading left, BOUNCE_UP after bouncing right). drawBanner
     * restores these start values when a banner ends.
     */
    private int bannerX = 240;
    private int bounceLimit = 125;
    private int bannerSpeed = -16;
    private final byte BOUNCE_UP = 1;
    private final byte BOUNCE_DOWN = 2;
    private byte bouncePhase = 2;
    /**
     * Linkable pair found by findHint, used for the blinking hint and rewritten on each findHint
     * success.
     */
    int hintRow1;
    int hintCol1;
    int hintRow2;
    int hintCol2;
    /**
     * Cleared when a pair is tested and set when that pair's elimination effect ends.
     */
    boolean matchDone;
    /**
     * Up to 35 particles, each stored as x, y, wobble direction (0 or 1) and wobble offset. They
     * are drawn only for theme 0.
     */
    private short[][] particles = new short[35][4];
    /**
     * Controls of the current player, refreshed by setVolume on each call.
     */
    public Control[] controls;
    public VolumeControl volumeControl;
    public Player player;
    /**
     * Music level 0..100 in steps of 20; volume / 20 is the settings slider position.
     */
    public int volume = 100;
    ScrollText aboutBox = new ScrollText("Example Games\n\u660e\u65e5\u5728\u7ebf \u4eca\u65e5\u518d\u73b0\n\u5317\u4eac\u5ba2\u670d\uff1a000-00000000\nservice@mail.example\n\u7248\u672c\u53f7:1.0.0",
            160, 186, 25, 1, GameFonts.smallFont);
    /**
     * Image for the final logo screen, loaded when exit is confirmed from the main menu.
     */
    Image lastLogo;
    /**
     * The exit confirmation is open inside a game. The next keyFire leaves the game, and a tap in
     * the bottom-right corner cancels.
     */
    public boolean confirmExit;
    /**
     * Set just before the platform request in openMoreGames.
     */
    public boolean exiting;

    public GameScreen() {
        // Only the first level of chapter 1 starts unlocked. loadRecords replaces the whole table
        // when saved data exists.
        unlocked[0][0] = true;
        effectValues = new int[16];
        effectStep = 0;
        // Text art loads here because the menus and loaders draw calliImages without loading it
        // themselves.
        loadCalligraphy();
    }

    public void loadCalligraphy() {
        // Files are numbered from 1, so slot i1 takes file i1 + 1.
        for (int i1 = 0; i1 < calliImages.length; i1++) {
            calliImages[i1] = ImageUtil.loadImage("/Calligraphy/" + (i1 + 1) + ".png");
        }
        // uiImages[15] holds the corner art that most screens draw at the bottom. loadMenuStep and
        // unloadGameStep load it again later.
        uiImages[15] = ImageUtil.loadImage("/UI/15.png");
    }

    public void loadSplash() {
        // Records load first, so the unlock flags and the stored flags are in place before any
        // menu is drawn.
        loadRecords();
        // Four frames for the splash animation file. loadingImage and loadingImage2 stay loaded
        // for drawLoading and the rotate hints.
        Image[] images = new Image[4];
        images[0] = ImageUtil.loadImage("/UI/xx.png");
        images[1] = ImageUtil.loadImage("/UI/zi03.png");
        images[2] = ImageUtil.loadImage("/UI/guoguang.png");
        images[3] = ImageUtil.loadImage("/UI/cw.png");
        loadingImage = ImageUtil.loadImage("/UI/loading.png");
        loadingImage2 = ImageUtil.loadImage("/UI/loading2.png");
        splashImage = ImageUtil.loadImage("/UI/nk.png");
        anyKeyImage = ImageUtil.loadImage("/UI/Anykey.png");
        animation = ActionFile.load("/UI/1.act", images);
        GameCanvas.subMode = GameCanvas.SPLASH_MODE;
    }

    public void releaseSplash() {
        // Drops the splash frames and background. loadingImage and anyKeyImage remain loaded.
        animation.images = null;
        animation = null;
        splashImage = null;
    }

    public void loadChapterSelect() {
        // Seven frames for the carousel animation; sequence 6 is the turning sequence used by
        // menuLeft and menuRight.
        Image[] images = new Image[7];
        images[0] = ImageUtil.loadImage("/UI/x1.png");
        images[1] = ImageUtil.loadImage("/UI/x2.png");
        images[2] = ImageUtil.loadImage("/UI/x3.png");
        images[3] = ImageUtil.loadImage("/UI/x4.png");
        images[4] = ImageUtil.loadImage("/UI/x5.png");
        images[5] = ImageUtil.loadImage("/UI/x6.png");
        images[6] = ImageUtil.loadImage("/UI/qiu.png");
        animation = ActionFile.load("/UI/2.act", images);
        // Type 1 opens with a full grid of black squares that shrink away, revealing the carousel.
        startTransition(1, (byte) 0);
        GameCanvas.subMode = GameCanvas.CHAPTER_SELECT_MODE;
    }

    public void releaseChapterSelect() {
        animation.images = null;
        animation = null;
    }

    public void drawChapterSelect(Graphics graphics) {
        graphics.drawImage(uiImages[0], 0, 0, 0);
        // Draws the carousel centered at (120, 160); while the carousel is turning, menuAnimSel is
        // 6.
        animation.drawSequence(graphics, menuAnimSel, menuAnimFrame, 120, 160);
        ImageUtil.resetClip(graphics);
        // selIndex is 0-based here, unlike chapter, so the text art for chapter selIndex + 1 is
        // calliImages[selIndex + 8].
        if (unlocked[selIndex][0]) {
            graphics.drawImage(calliImages[selIndex + 8], 0, 320 - calliImages[selIndex + 8].getHeight(), 0);
        } else {
            graphics.drawImage(darkImages[selIndex], 0, 320 - calliImages[selIndex].getHeight(), 0);
        }
        int i1 = uiImages[15].getWidth() / 2;
        int height = uiImages[15].getHeight();
        // Right half of uiImages[15] goes in the bottom-right corner, where a tap acts as
        // softRight.
        RenderUtil.drawRotatedRegion(graphics, uiImages[15], i1, 0, i1, height, 0, 240 - i1, 320 - height + 2);
        ImageUtil.resetClip(graphics);
        if (popupShown) {
            drawPopup(graphics, 180);
        }
        // Draws the transition last, so it covers everything else on this screen.
        if (transitioning) {
            graphics.setColor(0);
            drawTransition(graphics);
        }
    }

    public void updateChapterSelect() {
        if (menuAnimMode == 1) {
            // Turning right plays frames up to selIndex * 3, or up to 18 after a wrap to index 0.
            // Going from index 1 to 2, menuRight sets frame 3, this counts up to 6, and then the
            // idle sequence 2 is shown.
            if (menuAnimFrame < (selIndex == 0 ? 6 : selIndex) * 3) {
                menuAnimFrame++;
            } else {
                menuAnimFrame = 0;
                menuAnimMode = 0;
                menuAnimSel = selIndex;
            }
        } else if (menuAnimMode == 2) {
            // Turning left counts down to selIndex * 3. Going from index 2 to 1, menuLeft starts
            // at frame 6 and this stops at 3.
            if (menuAnimFrame > selIndex * 3) {
                menuAnimFrame--;
            } else {
                menuAnimFrame = 0;
                menuAnimMode = 0;
                menuAnimSel = selIndex;
            }
        } else if (frameCount % 3 == 0) {
            menuAnimFrame++;
            menuAnimFrame %= 2;
        }
    }

    public void loadMenuStep() {
        // Loads one batch per call and moves the step on. subMode stays at MENU_LOADING_MODE until
        // the call after step 7, which resets the counter and shows the main menu (subMode -1).
        switch (loadingStep) {
            case 0:
                uiImages[0] = ImageUtil.loadImage("/UI/0.png");
                uiImages[1] = ImageUtil.loadImage("/UI/1.png");
                uiImages[4] = ImageUtil.loadImage("/UI/4.png");
                uiImages[6] = ImageUtil.loadImage("/UI/6.png");
                loadingStep = 1;
                break;
            case 1:
                uiImages[5] = ImageUtil.loadImage("/UI/5.png");
                uiImages[7] = ImageUtil.loadImage("/UI/7.png");
                uiImages[8] = ImageUtil.loadImage("/UI/8.png");
                loadingStep = 2;
                break;
            case 2:
                uiImages[9] = ImageUtil.loadImage("/UI/9.png");
                uiImages[10] = ImageUtil.loadImage("/UI/10.png");
                uiImages[11] = ImageUtil.loadImage("/UI/11.png");
                uiImages[12] = ImageUtil.loadImage("/UI/12.png");
                uiImages[13] = ImageUtil.loadImage("/UI/13.png");
                loadingStep = 3;
                break;
            case 3:
                uiImages[14] = ImageUtil.loadImage("/UI/14.png");
                uiImages[15] = ImageUtil.loadImage("/UI/15.png");
                uiImages[16] = ImageUtil.loadImage("/UI/16.png");
                uiImages[17] = ImageUtil.loadImage("/UI/17.png");
                uiImages[18] = ImageUtil.loadImage("/UI/18.png");
                // Needs uiImages[10], loaded in step 2, to place the odd rows off-screen, so this
                // step cannot run earlier.
                for (int i1 = 0; i1 < menuOffsets.length; i1++) {
                    if (i1 % 2 == 0) {
                        menuOffsets[i1] = 240;
                    } else {
                        menuOffsets[i1] = -(uiImages[10].getWidth() * 5);
                    }
                }
                loadingStep = 4;
                break;
            case 4:
                uiImages[19] = ImageUtil.loadImage("/UI/19.png");
                uiImages[20] = ImageUtil.loadImage("/UI/20.png");
                uiImages[21] = ImageUtil.loadImage("/UI/21.png");
                uiImages[22] = ImageUtil.loadImage("/UI/22.png");
                uiImages[23] = ImageUtil.loadImage("/UI/23.png");
                for (int i1 = 0; i1 < darkImages.length; i1++) {
                    darkImages[i1] = ImageUtil.loadImage("/Calligraphy/dark" + i1 + ".png");
                }
                loadingStep = 5;
                break;
            case 5:
                uiImages[29] = ImageUtil.loadImage("/UI/29.png");
                uiImages[30] = ImageUtil.loadImage("/UI/30.png");
                uiImages[31] = ImageUtil.loadImage("/UI/31.png");
                uiImages[39] = ImageUtil.loadImage("/UI/39.png");
                // Cuts the popup frame from uiImages[14], loaded in step 3, so the order of steps
                // matters.
                frameParts[0] = Image.createImage(uiImages[14], 0, 0, tileSize, tileSize, 0);
                frameParts[1] = Image.createImage(uiImages[14], tileSize, 0, tileSize, tileSize, 0);
                frameParts[2] = Image.createImage(uiImages[14], tileSize * 2, 0, tileSize, tileSize, 0);
                frameParts[3] = Image.createImage(uiImages[14], 0, tileSize, tileSize, tileSize, 0);
                frameParts[4] = Image.createImage(uiImages[14], tileSize, tileSize, tileSize, tileSize, 0);
                frameParts[5] = Image.createImage(uiImages[14], tileSize * 2, tileSize, tileSize, tileSize, 0);
                frameParts[6] = Image.createImage(uiImages[14], 0, tileSize * 2, tileSize, tileSize, 0);
                frameParts[7] = Image.createImage(uiImages[14], tileSize, tileSize * 2, tileSize, tileSize, 0);
                frameParts[8] = Image.createImage(uiImages[14], tileSize * 2, tileSize * 2, tileSize, tileSize, 0);
                try {
                    // digitImage is the digit strip turned with transform 6, which is
                    // Sprite.TRANS_ROT270. If this throws, the catch leaves digitImage unchanged.
                    digitImage = Image.createImage(uiImages[1], 0, 0, uiImages[1].getWidth(), uiImages[1].getHeight(), 6);
                } catch (Exception e1) {}
                loadingStep = 6;
                break;
            case 6:
                uiImages[40] = ImageUtil.loadImage("/UI/40.png");
                uiImages[41] = ImageUtil.loadImage("/UI/41.png");
                uiImages[42] = ImageUtil.loadImage("/UI/42.png");
                uiImages[43] = ImageUtil.loadImage("/UI/43.png");
                loadingStep = 7;
                break;
            case 7:
                uiImages[44] = ImageUtil.loadImage("/UI/44.png");
                uiImages[50] = ImageUtil.loadImage("/UI/50.png");
                uiImages[51] = ImageUtil.loadImage("/UI/51.png");
                uiImages[52] = ImageUtil.loadImage("/UI/52.png");
                uiImages[53] = ImageUtil.loadImage("/UI/53.png");
                loadingStep = 8;
                break;
            // Reached on the call after step 7. It returns without setting MENU_LOADING_MODE
            // again.
            default:
                loadingStep = 0;
                GameCanvas.subMode = -1;
                return;
        }
        GameCanvas.subMode = GameCanvas.MENU_LOADING_MODE;
    }

    public void loadGameStep() {
        // Prepares a game one batch per call, moved on by loadStep; callers reset loadStep to 0
        // first. After step 9, the next call builds the board and enters BOARD_STATE.
        switch (loadStep) {
            case 0:
                // While loading, sound is forced off: activeState is saved and set to 1, then
                // restored in the final step. The stop is wrapped in try because player may
                // already be null.
                GameCanvas.pausedState = GameCanvas.activeState;
                if (GameCanvas.activeState == 0) {
                    try {
                        player.stop();
                        player = null;
                    } catch (Exception e1) {}
                    GameCanvas.activeState = 1;
                }
                // Cursor, straight link segments and corner pieces for drawCursor and drawLink.
                cursorImage = ImageUtil.loadImage("/SelectOkBox/0.png");
                lineHImage = ImageUtil.loadImage("/Connection/0.png");
                lineVImage = ImageUtil.loadImage("/Connection/1.png");
                arrowImageB = ImageUtil.loadImage("/Connection/2.png");
                arrowImageA = ImageUtil.loadImage("/Connection/3.png");
                loadStep = 1;
                break;
            case 1:
                // One tile sheet per theme, from files 0..2.
                for (int i1 = 0; i1 < tileImages.length; i1++) {
                    tileImages[i1] = ImageUtil.loadImage("/AnimalIcons/" + i1 + ".png");
                }
                loadStep = 2;
                break;
            case 2:
                for (int i1 = 0; i1 < 5; i1++) {
                    // Five effect frames for drawEliminateEffect, from files a_01 to a_05.
                    effectImages[i1] = ImageUtil.loadImage("/EliminateEffects/a_0" + (i1 + 1) + ".png");
                }
                loadStep = 3;
                break;
            case 3:
                {
                    Image[] images = new Image[5];
                    images[0] = ImageUtil.loadImage("/UI/sd1.png");
                    images[1] = ImageUtil.loadImage("/UI/sd2.png");
                    images[2] = ImageUtil.loadImage("/UI/sd3.png");
                    images[3] = ImageUtil.loadImage("/UI/sdbk1.png");
                    images[4] = ImageUtil.loadImage("/UI/sdbk2.png");
                    // Intro animation for drawIntro. It replaces any carousel animation that is
                    // still held.
                    animation = ActionFile.load("/UI/3.act", images);
                    loadStep = 4;
                    break;
                }
            case 4:
                // pausedState is checked because activeState was forced off in step 0. The effect
                // player is created once and kept across levels.
                if (GameCanvas.pausedState == 0 && matchSound == null) {
                    matchSound = new SoundPlayer("/Music/2.wav", "wav", 1);
                    matchSound.setVolume(volume);
                }
                loadStep = 5;
                break;
            case 5:
                uiImages[2] = ImageUtil.loadImage("/UI/2.png");
                uiImages[3] = ImageUtil.loadImage("/UI/3.png");
                uiImages[24] = ImageUtil.loadImage("/UI/24.png");
                // Marks the game track, so the next player that playMusic creates after step 0
                // dropped the old one uses it.
                useAltMusic = true;
                loadStep = 6;
                break;
            case 6:
                uiImages[25] = ImageUtil.loadImage("/UI/25.png");
                uiImages[26] = ImageUtil.loadImage("/UI/26.png");
                uiImages[27] = ImageUtil.loadImage("/UI/27.png");
                uiImages[28] = ImageUtil.loadImage("/UI/28.png");
                loadStep = 7;
                break;
            case 7:
                uiImages[32] = ImageUtil.loadImage("/UI/32.png");
                uiImages[33] = ImageUtil.loadImage("/UI/33.png");
                uiImages[34] = ImageUtil.loadImage("/UI/34.png");
                uiImages[35] = ImageUtil.loadImage("/UI/35.png");
                loadStep = 8;
                break;
            case 8:
                uiImages[36] = ImageUtil.loadImage("/UI/36.png");
                uiImages[37] = ImageUtil.loadImage("/UI/37.png");
                uiImages[49] = ImageUtil.loadImage("/UI/49.png");
                uiImages[59] = ImageUtil.loadImage("/UI/59.png");
                uiImages[61] = ImageUtil.loadImage("/UI/61.png");
                loadStep = 9;
                break;
            case 9:
                // Only the backdrop for the current theme loads here. menuSelect swaps backdrops
                // if the theme changes during a game.
                switch (theme) {
                    case 0:
                        uiImages[57] = ImageUtil.loadImage("/UI/57.png");
                        uiImages[58] = ImageUtil.loadImage("/UI/58.png");
                        break;
                    case 1:
                        uiImages[46] = ImageUtil.loadImage("/UI/46.png");
                        break;
                    case 2:
                        uiImages[45] = ImageUtil.loadImage("/UI/45.png");
                        break;
                    default:
                        break;
                }
                // Frees menu art that the game does not draw; unloadGameStep reloads it on the way
                // out.
                uiImages[0] = null;
                uiImages[4] = null;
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
                uiImages[20] = null;
                uiImages[21] = null;
                uiImages[22] = null;
                uiImages[23] = null;
                for (int i1 = 0; i1 < darkImages.length; i1++) {
                    darkImages[i1] = null;
                }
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
                uiImages[53] = null;
                loadStep = 10;
                break;
            default:
                // Pattern boards come from a map file; the other modes generate a board and
                // shuffle it.
                if (gameType == PATTERN_GAME) {
                    loadMap();
                } else {
                    initLevel();
                    shuffle();
                }
                GameCanvas.mode = GameCanvas.BOARD_STATE;
                // Restores the sound state saved in step 0.
                GameCanvas.activeState = GameCanvas.pausedState;
                return;
        }
        GameCanvas.subMode = GameCanvas.GAME_LOADING_MODE;
    }

    public void unloadGameStep() {
        // Callers set GameCanvas.subMode to GAME_UNLOADING_MODE first; this method keeps that
        // value and moves loadingStep on with each call. Steps 0-2 free game art, steps 3-11
        // reload menu art, and the call after step 11 picks the next screen.
        switch (loadingStep) {
            case 0:
                // Same sound shutdown as loadGameStep step 0; the saved state is restored in the
                // last step.
                GameCanvas.pausedState = GameCanvas.activeState;
                if (GameCanvas.activeState == 0) {
                    try {
                        player.stop();
                        player = null;
                    } catch (Exception e1) {}
                    GameCanvas.activeState = 1;
                }
                cursorImage = null;
                for (int i1 = 0; i1 < tileImages.length; i1++) {
                    tileImages[i1] = null;
                }
                for (int i1 = 0; i1 < 5; i1++) {
                    effectImages[i1] = null;
                }
                loadingStep = 1;
                break;
            case 1:
                lineHImage = null;
                lineVImage = null;
                arrowImageB = null;
                arrowImageA = null;
                // Dropped so that the next loadGameStep builds a new match sound if sound is on.
                matchSound = null;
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
                useAltMusic = false;
                loadingStep = 2;
                break;
            case 2:
                uiImages[35] = null;
                uiImages[36] = null;
                uiImages[37] = null;
                uiImages[49] = null;
                uiImages[59] = null;
                uiImages[57] = null;
                uiImages[58] = null;
                uiImages[46] = null;
                uiImages[45] = null;
                uiImages[61] = null;
                loadingStep = 3;
                break;
            case 3:
                uiImages[0] = ImageUtil.loadImage("/UI/0.png");
                uiImages[1] = ImageUtil.loadImage("/UI/1.png");
                uiImages[4] = ImageUtil.loadImage("/UI/4.png");
                uiImages[6] = ImageUtil.loadImage("/UI/6.png");
                loadingStep = 4;
                break;
            case 4:
                uiImages[5] = ImageUtil.loadImage("/UI/5.png");
                uiImages[7] = ImageUtil.loadImage("/UI/7.png");
                uiImages[8] = ImageUtil.loadImage("/UI/8.png");
                uiImages[9] = ImageUtil.loadImage("/UI/9.png");
                loadingStep = 5;
                break;
            case 5:
                uiImages[10] = ImageUtil.loadImage("/UI/10.png");
                uiImages[11] = ImageUtil.loadImage("/UI/11.png");
                uiImages[12] = ImageUtil.loadImage("/UI/12.png");
                uiImages[13] = ImageUtil.loadImage("/UI/13.png");
                // Needs uiImages[10], loaded in step 5 just above.
                for (int i1 = 0; i1 < menuOffsets.length; i1++) {
                    if (i1 % 2 == 0) {
                        menuOffsets[i1] = 240;
                    } else {
                        menuOffsets[i1] = -(uiImages[10].getWidth() * 5);
                    }
                }
                loadingStep = 6;
                break;
            case 6:
                uiImages[14] = ImageUtil.loadImage("/UI/14.png");
                uiImages[15] = ImageUtil.loadImage("/UI/15.png");
                uiImages[16] = ImageUtil.loadImage("/UI/16.png");
                uiImages[17] = ImageUtil.loadImage("/UI/17.png");
                uiImages[18] = ImageUtil.loadImage("/UI/18.png");
                loadingStep = 7;
                break;
            case 7:
                uiImages[19] = ImageUtil.loadImage("/UI/19.png");
                uiImages[20] = ImageUtil.loadImage("/UI/20.png");
                uiImages[21] = ImageUtil.loadImage("/UI/21.png");
                uiImages[22] = ImageUtil.loadImage("/UI/22.png");
                uiImages[23] = ImageUtil.loadImage("/UI/23.png");
                loadingStep = 8;
                break;
            case 8:
                for (int i1 = 0; i1 < darkImages.length; i1++) {
                    darkImages[i1] = ImageUtil.loadImage("/Calligraphy/dark" + i1 + ".png");
                }
                uiImages[29] = ImageUtil.loadImage("/UI/29.png");
                uiImages[30] = ImageUtil.loadImage("/UI/30.png");
                uiImages[31] = ImageUtil.loadImage("/UI/31.png");
                uiImages[39] = ImageUtil.loadImage("/UI/39.png");
                loadingStep = 9;
                break;
            case 9:
                // Needs uiImages[14], loaded in step 6.
                frameParts[0] = Image.createImage(uiImages[14], 0, 0, tileSize, tileSize, 0);
                frameParts[1] = Image.createImage(uiImages[14], tileSize, 0, tileSize, tileSize, 0);
                frameParts[2] = Image.createImage(uiImages[14], tileSize * 2, 0, tileSize, tileSize, 0);
                frameParts[3] = Image.createImage(uiImages[14], 0, tileSize, tileSize, tileSize, 0);
                frameParts[4] = Image.createImage(uiImages[14], tileSize, tileSize, tileSize, tileSize, 0);
                frameParts[5] = Image.createImage(uiImages[14], tileSize * 2, tileSize, tileSize, tileSize, 0);
                frameParts[6] = Image.createImage(uiImages[14], 0, tileSize * 2, tileSize, tileSize, 0);
                frameParts[7] = Image.createImage(uiImages[14], tileSize, tileSize * 2, tileSize, tileSize, 0);
                frameParts[8] = Image.createImage(uiImages[14], tileSize * 2, tileSize * 2, tileSize, tileSize, 0);
                try {
                    digitImage = Image.createImage(uiImages[1], 0, 0, uiImages[1].getWidth(), uiImages[1].getHeight(), 6);
                } catch (Exception e1) {}
                loadingStep = 10;
                break;
            case 10:
                uiImages[40] = ImageUtil.loadImage("/UI/40.png");
                uiImages[41] = ImageUtil.loadImage("/UI/41.png");
                uiImages[42] = ImageUtil.loadImage("/UI/42.png");
                uiImages[43] = ImageUtil.loadImage("/UI/43.png");
                loadingStep = 11;
                break;
            case 11:
                uiImages[44] = ImageUtil.loadImage("/UI/44.png");
                uiImages[50] = ImageUtil.loadImage("/UI/50.png");
                uiImages[51] = ImageUtil.loadImage("/UI/51.png");
                uiImages[52] = ImageUtil.loadImage("/UI/52.png");
                uiImages[53] = ImageUtil.loadImage("/UI/53.png");
                loadingStep = 12;
                break;
            default:
                // A finished level goes back to BOARD_STATE with subMode -1 while showResult is
                // still set. Otherwise the screen the caller stored in nextMode opens, where -1 is
                // the main menu.
                if (showResult) {
                    GameCanvas.mode = GameCanvas.BOARD_STATE;
                    GameCanvas.subMode = -1;
                } else {
                    GameCanvas.subMode = nextMode;
                }
                GameCanvas.activeState = GameCanvas.pausedState;
                loadingStep = 0;
                return;
        }
    }

    public void drawRotateHint(Graphics graphics) {
        // Blinks two regions of loadingImage2 every 6 frames: a 54x26 block at y 140, then a 26x54
        // block at y 140 - 28 = 112, so both end at y 166.
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        int i1 = 54;
        int i2 = 26;
        int i3 = (240 - i1) / 2;
        int i4 = 140;
        if (frameCount % 12 < 6) {
            RenderUtil.drawRotatedRegion(graphics, loadingImage2, 0, 0, i1, i2, 0, i3, i4);
        } else {
            RenderUtil.drawRotatedRegion(graphics, loadingImage2, 0, 27, i2, i1, 0, i3, i4 - (i1 - i2));
        }
        ImageUtil.drawWrappedText(graphics, "\u8bf7\u7ffb\u8f6c\u624b\u673a", 10, i4 + 45, 16777215, GameFonts.smallFont, 240, 320);
    }

    public void drawRotateBackHint(Graphics graphics) {
        // Same picture and text as drawRotateHint.
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        int i1 = 54;
        int i2 = 26;
        int i3 = (240 - i1) / 2;
        int i4 = 140;
        if (frameCount % 12 < 6) {
            RenderUtil.drawRotatedRegion(graphics, loadingImage2, 0, 0, i1, i2, 0, i3, i4);
        } else {
            RenderUtil.drawRotatedRegion(graphics, loadingImage2, 0, 27, i2, i1, 0, i3, i4 - (i1 - i2));
        }
        ImageUtil.drawWrappedText(graphics, "\u8bf7\u7ffb\u8f6c\u624b\u673a", 10, i4 + 45, 16777215, GameFonts.smallFont, 240, 320);
    }

    public void drawSplash(Graphics graphics) {
        graphics.setColor(0);
        // Before the reels start, only sequence 3 plays on black. Afterwards the background,
        // sequence 3 held at frame 29, and sequences 0, 1 and 2 are drawn, each one appearing once
        // the one before it has finished.
        if (!reelsStarted) {
            graphics.fillRect(0, 0, 240, 320);
            animation.drawSequence(graphics, 3, reelPos[3], 120, 160);
        } else {
            graphics.drawImage(splashImage, 0, 0, 0);
            animation.drawSequence(graphics, 3, 29, 120, 160);
            animation.drawSequence(graphics, 0, reelPos[0], 120, 160);
            if (reel0Stopped) {
                animation.drawSequence(graphics, 1, reelPos[1], 120, 160);
            }
            if (reel1Stopped) {
                animation.drawSequence(graphics, 2, reelPos[2], 120, 160);
                // The any-key prompt shows for two frames and hides for two.
                if (frameCount / 2 % 2 == 0) {
                    ImageUtil.resetClip(graphics);
                    graphics.drawImage(anyKeyImage, (240 - anyKeyImage.getWidth()) / 2, 260, 0);
                }
            }
        }
    }

    public void updateSplash() {
        // Sequence 3 advances one frame per call and stops two frames short of its count; nothing
        // else moves until then.
        if (reelPos[3] < animation.sequences[3].count - 2) {
            reelPos[3]++;
            return;
        }
        reelsStarted = true;
        if (!reel0Stopped) {
            // Sequences 0 and 1 advance on even frames only, so they run at half speed.
            if (reelPos[0] < animation.sequences[0].count - 1) {
                if (frameCount % 2 == 0) {
                    reelPos[0]++;
                }
            } else {
                reel0Stopped = true;
            }
        } else if (reelPos[1] < animation.sequences[1].count - 1) {
            if (frameCount % 2 == 0) {
                reelPos[1]++;
            }
        } else {
            // reelPos[1] goes back to 0. Because this branch runs again on later calls, sequence 1
            // keeps replaying.
            reel1Stopped = true;
            reelPos[1] = 0;
        }
        if (reel1Stopped) {
            // Sequence 2 loops at full speed once sequence 1 has finished the first time.
            if (reelPos[2] < animation.sequences[2].count - 1) {
                reelPos[2]++;
            } else {
                reelPos[2] = 0;
            }
        }
    }

    public void drawChapterStory(Graphics graphics) {
        graphics.drawImage(uiImages[0], 0, 0, 0);
        // Chapter art from uiImages[18..23] and text art from calliImages[8..13] for chapters
        // 1..6.
        graphics.drawImage(uiImages[17 + chapter], 0, 0, 0);
        graphics.drawImage(calliImages[7 + chapter], 120 - calliImages[7 + chapter].getWidth() / 5, 26, 0);
        int width = uiImages[41].getWidth();
        int height = uiImages[41].getHeight();
        // Text frame seven tiles wide and seven high, centered at x (240 - 7w) / 2. uiImages[41]
        // is the corner, 42 the top edge, 43 the sides and 44 the fill; the right and bottom
        // pieces are the same images drawn through drawRotatedRegion with other transforms.
        int i1 = (240 - width * 7) / 2;
        int i2 = 90;
        graphics.drawImage(uiImages[41], i1, i2, 0);
        for (int i3 = 1; i3 < 6; i3++) {
            graphics.drawImage(uiImages[42], i1 + width * i3, i2, 0);
        }
        RenderUtil.drawRotatedRegion(graphics, uiImages[41], 0, 0, width, height, 2, i1 + width * 6, i2);
        for (int i3 = 1; i3 < 6; i3++) {
            graphics.drawImage(uiImages[43], i1, i2 + height * i3, 0);
            for (int i4 = 1; i4 < 6; i4++) {
                graphics.drawImage(uiImages[44], i1 + width * i4, i2 + height * i3, 0);
            }
            RenderUtil.drawRotatedRegion(graphics, uiImages[43], 0, 0, width, height, 2, i1 + width * 6, i2 + height * i3);
        }
        RenderUtil.drawRotatedRegion(graphics, uiImages[41], 0, 0, width, height, 1, i1, i2 + height * 6);
        RenderUtil.drawRotatedRegion(graphics, uiImages[41], 0, 0, width, height, 3, i1 + width * 6, i2 + height * 6);
        for (int i3 = 1; i3 < 6; i3++) {
            RenderUtil.drawRotatedRegion(graphics, uiImages[42], 0, 0, width, height, 1, i1 + width * i3, i2 + height * 6);
        }
        // helpTextBox holds chapterTexts[chapter - 1], which menuSelect sets in chapter select.
        helpTextBox.draw(graphics, 45, 130, 6091519, 1407231);
        ImageUtil.resetClip(graphics);
        int i3 = uiImages[15].getWidth() / 2;
        int height1 = uiImages[15].getHeight();
        // Both halves of uiImages[15] sit in the bottom corners, where taps act as softLeft and
        // softRight.
        RenderUtil.drawRotatedRegion(graphics, uiImages[15], 0, 0, i3, height1, 0, -2, 320 - height1 + 3);
        RenderUtil.drawRotatedRegion(graphics, uiImages[15], i3, 0, i3, height1, 0, 240 - i3 + 2, 320 - height1 + 3);
    }

    public void initLevel() {
        introPlaying = true;
        introTick = 0;
        // The number of kinds in play grows with the chapter: chapter 1 uses 4 and chapter 6 uses
        // 14, which fills the 2x7 tile sheet.
        byte kinds = (byte) (chapter * 2 + 2);
        for (int i1 = 0; i1 < toolCounts.length; i1++) {
            toolCounts[i1] = 3;
        }
        score = 0;
        byte kind = 1;
        gameStart = System.currentTimeMillis();
        for (int i1 = 0; i1 < toolCounts.length; i1++) {
            toolCounts[i1] = 3;
        }
        hintMarked = false;
        introStartTime = System.currentTimeMillis();
        tickStart = 0L;
        introX = 240;
        clearLeftHalf();
        // 左右两半填入相同的图案，保证每种图案成对出现
        for (int i1 = 0; i1 < 10; i1++) {
            // Fills columns 0..2 row by row with kinds 1..kinds in a cycle and copies each value
            // to columns 3..5, so each kind appears an even number of times. In chapter 1 the 30
            // cells of a half give kinds 1 and 2 eight times and kinds 3 and 4 seven times,
            // doubled to 16 and 14.
            for (int i2 = 0; i2 < 3; i2++) {
                board[i1][i2] = kind;
                board[i1][i2 + 3] = kind;
                kind++;
                if (kind > kinds) {
                    kind = 1;
                }
            }
        }
        // 随机选择方块入场的起始位置
        switch (Math.abs(random.nextInt() % 6)) {
            // Start layouts for the slide-in. Here rows 0-4 start left of their cells and rows 5-9
            // start to the right, each row a further 20 px out, so the rows arrive one after
            // another.
            case 0:
                for (int i1 = 0; i1 < 10; i1++) {
                    for (int i2 = 0; i2 < 6; i2++) {
                        animFrame[i1][i2][1] = 30 + i1 * 25 + 4;
                        if (i1 < 5) {
                            animFrame[i1][i2][0] = 30 + i2 * 30 - 120 - i1 * 20;
                        } else {
                            animFrame[i1][i2][0] = 30 + i2 * 30 + 120 + i1 * 20;
                        }
                    }
                }
                break;
            case 1:
                for (int i1 = 0; i1 < 10; i1++) {
                    // Each row starts off to the right with tiles 45 px apart plus a random 0..40
                    // px per row, so the rows arrive at different times.
                    int i2 = Math.abs(random.nextInt() % 5) * 10;
                    for (int i3 = 0; i3 < 6; i3++) {
                        animFrame[i1][i3][0] = 30 + i3 * 45 + 120 + i2;
                        animFrame[i1][i3][1] = 30 + i1 * 25 + 4;
                    }
                }
                break;
            case 2:
                for (int i1 = 0; i1 < 10; i1++) {
                    for (int i2 = 0; i2 < 6; i2++) {
                        animFrame[i1][i2][0] = 30 + i2 * 30 + 1;
                        if (i1 < 5) {
                            // The top half starts 160 px above its cells and the bottom half 185
                            // px below.
                            animFrame[i1][i2][1] = 30 + 25 * i1 - 160;
                        } else {
                            animFrame[i1][i2][1] = 30 + 25 * i1 + 160 + 25;
                        }
                    }
                }
                break;
            case 3:
                for (int i1 = 0; i1 < 6; i1++) {
                    for (int i2 = 0; i2 < 10; i2++) {
                        // Odd columns come from above and even columns from below. The y spacing
                        // here is 30 px per row, not the board's 25.
                        animFrame[i2][i1][0] = 30 + i1 * 30 + 1;
                        if (i1 % 2 == 1) {
                            animFrame[i2][i1][1] = 30 + 30 * i2 - 160;
                        } else {
                            animFrame[i2][i1][1] = 30 + 30 * i2 + 160 + 25;
                        }
                    }
                }
                break;
            case 4:
                for (int i1 = 0; i1 < 6; i1++) {
                    for (int i2 = 0; i2 < 10; i2++) {
                        animFrame[i2][i1][0] = 30 + i1 * 30 + 1;
                        // Every tile of a column starts at the same y, 130 px lower for each
                        // column: -130 for column 0 up to 520 for column 5.
                        animFrame[i2][i1][1] = 30 + 130 * i1 - 160;
                    }
                }
                break;
            case 5:
                for (int i1 = 0; i1 < 6; i1++) {
                    for (int i2 = 0; i2 < 10; i2++) {
                        // Tiles start anywhere on the 240x320 screen.
                        animFrame[i2][i1][0] = Math.abs(random.nextInt() % 240);
                        animFrame[i2][i1][1] = Math.abs(random.nextInt() % 320);
                    }
                }
                break;
            default:
                break;
        }
        // Restores the normal slide speed after a selection slowed it to 15.
        slideSpeed = 45;
    }

    private void clearLeftHalf() {
        for (int i1 = 0; i1 < 10; i1++) {
            for (int i2 = 0; i2 < 3; i2++) {
                board[i1][i2] = 0;
            }
        }
    }

    private void loadMap() {
        // The map file holds 60 bytes in row order, and a byte of 1 marks a cell that gets a tile.
        // Maps are numbered from 0, so mapIndex 1 reads 0.map.
        InputStream resourceAsStream = getClass()
                .getResourceAsStream("/Map/" + (mapIndex - 1) + ".map");
        DataInputStream stream = new DataInputStream(resourceAsStream);
        // A byte counter is enough because at most 60 cells can be marked.
        byte count = 0;
        try {
            for (int i1 = 0; i1 < 10; i1++) {
                for (int i2 = 0; i2 < 6; i2++) {
                    board[i1][i2] = 0;
                    if (stream.readByte() == 1) {
                        board[i1][i2] = -1;
                        count++;
                    }
                }
            }
            stream.close();
            resourceAsStream.close();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        int[][] cells = new int[count][2];
        byte index = 0;
        for (int i1 = 0; i1 < 10; i1++) {
            for (int i2 = 0; i2 < 6; i2++) {
                if (board[i1][i2] == -1) {
                    cells[index][0] = i1;
                    cells[index][1] = i2;
                    index++;
                }
            }
        }
        // Gives each consecutive pair of marked cells one random kind 1..13. The pairing reads
        // cells[i1 + 1], so a map needs an even number of marked cells.
        for (int i1 = 0; i1 < cells.length; i1 += 2) {
            board[cells[i1][0]][cells[i1][1]] = Math.abs(random.nextInt() % 13) + 1;
            board[cells[i1 + 1][0]][cells[i1 + 1][1]] = board[cells[i1][0]][cells[i1][1]];
        }
        // Swaps each marked cell with a random marked cell, which scatters the pairs across the
        // pattern while the pattern's shape stays the same.
        for (int i1 = 0; i1 < cells.length; i1++) {
            int other = Math.abs(random.nextInt() % cells.length);
            int i2 = board[cells[other][0]][cells[other][1]];
            board[cells[other][0]][cells[other][1]] = board[cells[i1][0]][cells[i1][1]];
            board[cells[i1][0]][cells[i1][1]] = i2;
        }
        introPlaying = true;
        introStartTime = System.currentTimeMillis();
        for (int i1 = 0; i1 < toolCounts.length; i1++) {
            toolCounts[i1] = 3;
        }
        gameStart = System.currentTimeMillis();
    }

    public void shuffle() {
        // Swaps each cell with a random cell anywhere on the board, so empty cells move as well.
        // Kind counts, and so the pairing of kinds, are unchanged.
        for (int i1 = 0; i1 < board.length; i1++) {
            for (int i2 = 0; i2 < board[i1].length; i2++) {
                int row = Math.abs(random.nextInt() % 10);
                int col = Math.abs(random.nextInt() % 6);
                if (row != i1 || col != i2) {
                    int i3 = board[i1][i2];
                    board[i1][i2] = board[row][col];
                    board[row][col] = i3;
                }
            }
        }
    }

    public void loadRecords() {
        // Opens without creating the store. On a first run this throws, a message is printed and
        // the default values stay.
        try {
            recordStore = RecordStore.openRecordStore("lianliank", false);
            ByteArrayInputStream stream = new ByteArrayInputStream(recordStore.getRecord(1));
            DataInputStream stream1 = new DataInputStream(stream);
            // Record 1 layout: 30 unlock booleans by chapter then level, 30 best-score ints in the
            // same order, then allCleared, storyDone and introEnabled. saveRecords writes the same
            // order, so the two methods must change together.
            for (int i1 = 0; i1 < unlocked.length; i1++) {
                for (int i2 = 0; i2 < unlocked[i1].length; i2++) {
                    unlocked[i1][i2] = stream1.readBoolean();
                }
            }
            for (int i1 = 0; i1 < bestScores.length; i1++) {
                for (int i2 = 0; i2 < bestScores[i1].length; i2++) {
                    bestScores[i1][i2] = stream1.readInt();
                }
            }
            allCleared = stream1.readBoolean();
            storyDone = stream1.readBoolean();
            introEnabled = stream1.readBoolean();
            recordStore.closeRecordStore();
        } catch (Exception e1) {
            System.out.println("\u6570\u636e\u8bfb\u53d6\u5931\u8d25");
        }
    }

    public void saveRecords() {
        try {
            // Creates the store if needed and writes the layout that loadRecords reads.
            recordStore = RecordStore.openRecordStore("lianliank", true);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            DataOutputStream stream1 = new DataOutputStream(stream);
            for (int i1 = 0; i1 < unlocked.length; i1++) {
                for (int i2 = 0; i2 < unlocked[i1].length; i2++) {
                    stream1.writeBoolean(unlocked[i1][i2]);
                }
            }
            for (int i1 = 0; i1 < bestScores.length; i1++) {
                for (int i2 = 0; i2 < bestScores[i1].length; i2++) {
                    stream1.writeInt(bestScores[i1][i2]);
                }
            }
            stream1.writeBoolean(allCleared);
            stream1.writeBoolean(storyDone);
            stream1.writeBoolean(introEnabled);
            byte[] data = stream.toByteArray();
            // The first save adds the record, which gets ID 1 in a new store; later saves
            // overwrite record 1.
            if (recordStore.getNumRecords() == 0) {
                recordStore.addRecord(data, 0, data.length);
            } else {
                recordStore.setRecord(1, data, 0, data.length);
            }
            recordStore.closeRecordStore();
        } catch (Exception e1) {
            System.out.println("\u6570\u636e\u5199\u5165\u5931\u8d25");
        }
    }

    public void drawBoard(Graphics graphics) {
        int i1 = 1;
        int i2 = 4;
        // Cell size inside the tile sheet: half of its width and one seventh of its height.
        int i3 = tileImages[0].getWidth() / 2;
        int i4 = tileImages[0].getHeight() / 7;
        // Backdrop for the current theme. The matching slot must already be loaded by loadGameStep
        // step 9 or by menuSelect.
        switch (theme) {
            case 0:
                RenderUtil.drawRotatedRegion(graphics, uiImages[57], 0, 0, uiImages[57].getWidth(), uiImages[57].getHeight(), 5, 0, 0);
                break;
            case 1:
                RenderUtil.drawRotatedRegion(graphics, uiImages[46], 0, 0, uiImages[46].getWidth(), uiImages[46].getHeight(), 5, 0, 0);
                break;
            case 2:
                RenderUtil.drawRotatedRegion(graphics, uiImages[45], 0, 0, uiImages[45].getWidth(), uiImages[45].getHeight(), 5, 0, 0);
                break;
            default:
                break;
        }
        // Walks from the bottom-right cell to the top-left one, so tiles in upper rows and left
        // columns are drawn last.
        for (int i5 = board.length - 1; i5 >= 0; i5--) {
            for (int i6 = board[i5].length - 1; i6 >= 0; i6--) {
                if (board[i5][i6] != 0) {
                    // Target pixel for this cell: 1 px in from the cell's left edge and 4 px down
                    // from its top.
                    int i7 = 30 + i6 * 30 + i1;
                    int i8 = 35 + i5 * 25 + i2;
                    // 方块从当前位置向目标格移动
                    if (animFrame[i5][i6][1] < i8) {
                        // Moves toward the target and snaps onto it when a step would pass it, so
                        // a tile settles exactly and never oscillates.
                        animFrame[i5][i6][1] += slideSpeed;
                        if (animFrame[i5][i6][1] > i8) {
                            animFrame[i5][i6][1] = i8;
                        }
                    } else if (animFrame[i5][i6][1] > i8) {
                        animFrame[i5][i6][1] -= slideSpeed;
                        if (animFrame[i5][i6][1] < i8) {
                            animFrame[i5][i6][1] = i8;
                        }
                    }
                    if (animFrame[i5][i6][0] < i7) {
                        // The horizontal step is slideSpeed / 4 * 3 with integer division: 45
                        // gives 33 and 15 gives 9.
                        animFrame[i5][i6][0] += slideSpeed / 4 * 3;
                        if (animFrame[i5][i6][0] > i7) {
                            animFrame[i5][i6][0] = i7;
                        }
                    } else if (animFrame[i5][i6][0] > i7) {
                        animFrame[i5][i6][0] -= slideSpeed / 4 * 3;
                        if (animFrame[i5][i6][0] < i7) {
                            animFrame[i5][i6][0] = i7;
                        }
                    }
                    // The selected tile jitters right by 0..5 px as selectShake cycles. It
                    // also slows all sliding to 15 until the next initLevel.
                    if (selRow == i5 && selCol == i6 && selectStep != 0) {
                        selectShake++;
                        slideSpeed = 15;
                        if (selectShake > 5) {
                            selectShake = 0;
                        }
                        // Clips to one 30x25 cell and shifts the sheet so that only this kind's
                        // picture shows: kind k is column (k - 1) % 2, row (k - 1) / 2 of the
                        // sheet.
                        graphics.setClip(selectShake + animFrame[i5][i6][0], animFrame[i5][i6][1], 30, 25);
                        graphics.drawImage(tileImages[theme], selectShake + animFrame[i5][i6][0] - i3 * ((board[i5][i6] - 1) % 2),
                                animFrame[i5][i6][1] - i4 * ((board[i5][i6] - 1) / 2), 0);
                    } else if (hintMarked && frameCount % 5 == 0 && (i5 == hintRow1 && i6 == hintCol1 || i5 == hintRow2 && i6 == hintCol2)) {
                        // On every fifth frame a hint cell is not drawn at all, which makes it
                        // blink.
                        ImageUtil.resetClip(graphics);
                    } else {
                        graphics.setClip(animFrame[i5][i6][0], animFrame[i5][i6][1], 30, 25);
                        graphics.drawImage(tileImages[theme], animFrame[i5][i6][0] - i3 * ((board[i5][i6] - 1) % 2),
                                animFrame[i5][i6][1] - i4 * ((board[i5][i6] - 1) / 2), 0);
                    }
                }
            }
            ImageUtil.resetClip(graphics);
        }
    }

    public void drawTools(Graphics graphics) {
        // Tool icons stack upward from y 260, one icon width plus 10 px apart. Shuffle
        // (uiImages[34], toolCounts[2]) is at the bottom, extra time (35, toolCounts[1]) in the
        // middle and hint (36, toolCounts[0]) at the top; pointerPressed uses the same positions.
        int i1 = uiImages[34].getWidth() + 10;
        int i2 = 5;
        int i3 = 260;
        RenderUtil.drawRotatedRegion(graphics, uiImages[34], 0, 0, uiImages[34].getWidth(), uiImages[34].getHeight(), 5, i2, i3);
        RenderUtil.drawRotatedRegion(graphics, uiImages[35], 0, 0, uiImages[35].getWidth(), uiImages[35].getHeight(), 5, i2, i3 - i1);
        RenderUtil.drawRotatedRegion(graphics, uiImages[36], 0, 0, uiImages[36].getWidth(), uiImages[36].getHeight(), 5, i2, i3 - i1 * 2);
        // Three 10-pixel pieces of uiImages[61] label the three slots.
        RenderUtil.drawRotatedRegion(graphics, uiImages[61], 0, 0, 10, 10, 5, i2 + 2, i3 - i1 * 2);
        RenderUtil.drawRotatedRegion(graphics, uiImages[61], 10, 0, 10, 10, 5, i2 + 2, i3);
        RenderUtil.drawRotatedRegion(graphics, uiImages[61], 20, 0, 10, 10, 5, i2 + 2, i3 - i1);
        ImageUtil.drawNumber(graphics, uiImages[3], 10, toolCounts[2], i2 + 2, i3 + 25, 0);
        ImageUtil.drawNumber(graphics, uiImages[3], 10, toolCounts[1], i2 + 2, i3 - i1 + 25, 0);
        ImageUtil.drawNumber(graphics, uiImages[3], 10, toolCounts[0], i2 + 2, i3 - i1 * 2 + 25, 0);
        ImageUtil.resetClip(graphics);
    }

    public void drawEliminateEffect(Graphics graphics) {
        if (effectActive) {
            // Plays one effect frame per call, centered on both matched cells; selRow/selCol and
            // dstRow/dstCol still hold them after updateGame resets selectStep.
            int width = effectImages[effectIndex].getWidth();
            int height = effectImages[effectIndex].getHeight();
            graphics.drawImage(effectImages[effectIndex], 30 + selCol * 30 + 15 - width / 2, 35 + selRow * 25 + 12 - height / 2, 0);
            graphics.drawImage(effectImages[effectIndex], 30 + dstCol * 30 + 15 - width / 2, 35 + dstRow * 25 + 12 - height / 2, 0);
            effectIndex++;
            // After frame 4 the effect ends. findHint then checks that a move remains and stores
            // it; if none remains, the board is shuffled once.
            if (effectIndex == 5) {
                effectIndex = 0;
                effectActive = false;
                matchDone = true;
                if (!findHint()) {
                    shuffle();
                }
                // Queues the next tutorial tip after a match until all three have been seen.
                if (!storyDone && storyIndex < 3) {
                    storyPending = true;
                }
                return;
            }
        }
    }

    public void drawCursor(Graphics graphics) {
        // The cursor is hidden after a touch; any movement key sets pointerEvents back to false.
        if (GameCanvas.pointerEvents) {
            return;
        }
        graphics.drawImage(cursorImage, 30 + cursorCol * 30, 35 + cursorRow * 25, 0);
        ImageUtil.resetClip(graphics);
    }

    public void drawLink(Graphics graphics) {
        if (pendingLink == LINK_NONE) {
            return;
        }
        // drawLine takes (row, col) pairs, while drawCorner takes (col, row) pairs for the start,
        // the corner and the end.
        switch (pendingLink) {
            case LINK_ROW:
            case LINK_COLUMN:
                drawLine(graphics, selRow, selCol, dstRow, dstCol);
                break;
            case LINK_ROW_CORNER:
                drawLine(graphics, selRow, selCol, selRow, dstCol);
                drawLine(graphics, selRow, dstCol, dstRow, dstCol);
                drawCorner(graphics, selCol, selRow, dstCol, selRow, dstCol, dstRow);
                break;
            case LINK_COLUMN_CORNER:
                drawLine(graphics, selRow, selCol, dstRow, selCol);
                drawLine(graphics, dstRow, selCol, dstRow, dstCol);
                drawCorner(graphics, selCol, selRow, selCol, dstRow, dstCol, dstRow);
                break;
            case LINK_TWO_CORNERS:
                // Two corners: start to first turn, turn to turn, then second turn to end, with a
                // corner piece at each turn. The turns may lie just outside the board.
                drawLine(graphics, selRow, selCol, hintCells[0], hintCells[1]);
                drawCorner(graphics, selCol, selRow, hintCells[1], hintCells[0], hintCells[3], hintCells[2]);
                drawLine(graphics, hintCells[0], hintCells[1], hintCells[2], hintCells[3]);
                drawLine(graphics, hintCells[2], hintCells[3], dstRow, dstCol);
                drawCorner(graphics, hintCells[1], hintCells[0], hintCells[3], hintCells[2], dstCol, dstRow);
                break;
            default:
                break;
        }
        // Each link is drawn for one call only.
        pendingLink = LINK_NONE;
        ImageUtil.resetClip(graphics);
    }

    private void drawLine(Graphics graphics, int row1, int col1, int row2, int col2) {
        // Draws segments between two cells on one row or one column; for any other pair it draws
        // nothing.
        int i5 = 0;
        int i6 = 0;
        int width = lineHImage.getWidth();
        int height = lineVImage.getHeight();
        if (row1 == row2) {
            // The segment count is the pixel gap divided by the segment width. Columns 1 to 4 with
            // a 30 px segment give 3 images at x 79, 109 and 139, starting 19 px right of the
            // first cell's left edge.
            int i7 = Math.abs(col1 - col2) * 30 / width;
            if (col1 < col2) {
                for (int i8 = 0; i8 < i7; i8++) {
                    graphics.drawImage(lineHImage, 30 + col1 * 30 + 18 + 1 + i8 * 30, 35 + row1 * 25 + 1, 0);
                }
            } else {
                for (int i8 = 0; i8 < i7; i8++) {
                    // Going left, the first piece starts 11 px left of the cell's x and each
                    // further piece steps back 30 px.
                    graphics.drawImage(lineHImage, 30 + col1 * 30 - 12 + 1 - i8 * 30, 35 + row1 * 25 + 1, 0);
                }
            }
        } else if (col1 == col2) {
            // Vertical version with 25 px rows. Going down, it starts 13 px below the first cell's
            // top edge.
            int i7 = Math.abs(row1 - row2) * 25 / height;
            if (row1 < row2) {
                for (int i8 = 0; i8 < i7; i8++) {
                    graphics.drawImage(lineVImage, 30 + col1 * 30 + 1, 35 + row1 * 25 + 12 + 1 + i8 * 25, 0);
                }
            } else {
                for (int i8 = 0; i8 < i7; i8++) {
                    graphics.drawImage(lineVImage, 30 + col1 * 30 + 1, 35 + row1 * 25 - 12 + 1 - i8 * 25, 0);
                }
            }
        }
    }

    public void drawCorner(Graphics graphics, int col1, int row1, int cornerCol, int cornerRow, int col2, int row2) {
        int i7 = 1;
        int i8;
        // Picks corner piece 1..4 from the direction of the leg into the corner and the leg out of
        // it. Example: a start above the corner in the same column (col1 == cornerCol, cornerRow >
        // row1) and an end to its right (cornerCol < col2) give piece 4, arrowImageB drawn as is.
        if (col1 == cornerCol) {
            if (cornerRow > row1) {
                if (cornerCol < col2) {
                    i8 = 4;
                } else {
                    i8 = 3;
                }
            } else if (cornerCol < col2) {
                i8 = 1;
            } else {
                i8 = 2;
            }
        } else if (cornerCol > col1) {
            if (cornerRow > row2) {
                i8 = 3;
            } else {
                i8 = 2;
            }
        } else if (cornerRow > row2) {
            i8 = 4;
        } else {
            i8 = 1;
        }
        // Pieces 1 and 3 go through ImageUtil.drawImageRegion with transform 2; pieces 2 and 4 are
        // drawn plain.
        switch (i8) {
            case 1:
                ImageUtil.drawImageRegion(graphics, arrowImageA, 0, 0, arrowImageA.getWidth(), arrowImageA.getHeight(), 2, 30 + cornerCol * 30 + 1, 35 + cornerRow * 25 + 1, 0);
                break;
            case 2:
                graphics.drawImage(arrowImageA, 30 + cornerCol * 30 + 1, 35 + cornerRow * 25 + 1, 0);
                break;
            case 3:
                ImageUtil.drawImageRegion(graphics, arrowImageB, 0, 0, arrowImageA.getWidth(), arrowImageA.getHeight(), 2, 30 + cornerCol * 30 + 1, 35 + cornerRow * 25 + 1, 0);
                break;
            case 4:
                graphics.drawImage(arrowImageB, 30 + cornerCol * 30 + 1, 35 + cornerRow * 25 + 1, 0);
                break;
            default:
                break;
        }
    }

    public void keyLeft() {
        if (bannerShown) {
            return;
        }
        // In the in-game menu, left moves to the next item, wrapping from 4 to 0; keyRight moves
        // back.
        if (menuOpen) {
            selIndex++;
            selIndex %= 5;
            return;
        }
        // A key press returns to cursor mode, so drawCursor shows the cursor again.
        GameCanvas.pointerEvents = false;
        if (cursorCol > 0) {
            cursorCol--;
        } else {
            // Wraps from column 0 to column 5.
            cursorCol = 5;
        }
    }

    public void keyRight() {
        if (bannerShown) {
            return;
        }
        if (menuOpen) {
            if (selIndex > 0) {
                selIndex--;
            } else {
                selIndex = 4;
            }
            return;
        }
        GameCanvas.pointerEvents = false;
        if (cursorCol < 5) {
            cursorCol++;
        } else {
            cursorCol = 0;
        }
    }

    public void keyUp() {
        // Up and down only move the cursor. They do nothing while the menu or a banner is open.
        if (!menuOpen && !bannerShown) {
            GameCanvas.pointerEvents = false;
            if (cursorRow > 0) {
                cursorRow--;
            } else {
                cursorRow = 9;
            }
            return;
        }
    }

    public void keyDown() {
        if (!menuOpen && !bannerShown) {
            GameCanvas.pointerEvents = false;
            if (cursorRow < 9) {
                cursorRow++;
            } else {
                cursorRow = 0;
            }
            return;
        }
    }

    public void keyFire() {
        // Checks run in priority order: banner, exit confirmation, tutorial tip, in-game menu,
        // result, then board selection. Each handled case returns.
        if (bannerShown) {
            return;
        }
        if (confirmExit) {
            // Leaves the game for the main menu (nextMode -1) by starting the stepped unload.
            GameCanvas.mode = GameCanvas.MENU_STATE;
            GameCanvas.subMode = GameCanvas.GAME_UNLOADING_MODE;
            nextMode = -1;
            selIndex = 0;
            menuIndex = 0;
            useAltMusic = false;
            menuOpen = false;
            confirmExit = false;
            unloadGameStep();
            return;
        }
        if (storyPending) {
            // After the third tip storyDone is set; the next saveRecords stores it.
            storyIndex++;
            if (storyIndex < 3) {
                tipBox.setText(storyLines[storyIndex]);
            } else {
                storyDone = true;
            }
            storyPending = false;
            return;
        }
        if (menuOpen) {
            switch (selIndex) {
                // In-game menu items: 0 resumes, 1 opens settings, 2 opens help, 3 quits to level
                // or mode select, and 4 asks to exit.
                case 0:
                    menuOpen = false;
                    break;
                case 1:
                    if (transitioning) {
                        return;
                    }
                    // Type 5 covers the screen from the bottom up and then opens settings. The
                    // slots loaded here are settings art that loadGameStep had freed.
                    startTransition(5, GameCanvas.SETTINGS_MODE);
                    uiImages[4] = ImageUtil.loadImage("/UI/4.png");
                    uiImages[16] = ImageUtil.loadImage("/UI/16.png");
                    uiImages[17] = ImageUtil.loadImage("/UI/17.png");
                    uiImages[47] = ImageUtil.loadImage("/UI/47.png");
                    uiImages[48] = ImageUtil.loadImage("/UI/48.png");
                    uiImages[54] = ImageUtil.loadImage("/UI/54.png");
                    uiImages[55] = ImageUtil.loadImage("/UI/55.png");
                    uiImages[56] = ImageUtil.loadImage("/UI/56.png");
                    break;
                case 2:
                    if (transitioning) {
                        return;
                    }
                    startTransition(5, GameCanvas.HELP_MODE);
                    uiImages[4] = ImageUtil.loadImage("/UI/4.png");
                    uiImages[16] = ImageUtil.loadImage("/UI/16.png");
                    uiImages[41] = ImageUtil.loadImage("/UI/41.png");
                    uiImages[42] = ImageUtil.loadImage("/UI/42.png");
                    uiImages[43] = ImageUtil.loadImage("/UI/43.png");
                    uiImages[44] = ImageUtil.loadImage("/UI/44.png");
                    uiImages[60] = ImageUtil.loadImage("/UI/60.png");
                    // The help screen uses selIndex as its page number.
                    selIndex = helpPage;
                    helpTextBox.setText(helpTexts[helpPage]);
                    break;
                case 3:
                    GameCanvas.mode = GameCanvas.MENU_STATE;
                    GameCanvas.subMode = GameCanvas.GAME_UNLOADING_MODE;
                    if (gameType == CLASSIC_GAME) {
                        nextMode = GameCanvas.LEVEL_SELECT_MODE;
                    } else {
                        nextMode = GameCanvas.MODE_SELECT_MODE;
                    }
                    selIndex = 0;
                    useAltMusic = false;
                    menuOpen = false;
                    unloadGameStep();
                    break;
                case 4:
                    confirmExit = true;
                    break;
                default:
                    break;
            }
            return;
        }
        if (showResult) {
            // Result: classic mode moves on to the next level or chapter and unlocks it; the other
            // modes return to mode select.
            switch (gameType) {
                case CLASSIC_GAME:
                    // Levels 1..4 move on within the chapter; level 5 moves to the next chapter.
                    if (level < 5) {
                        level++;
                    } else {
                        // chapter is 1-based, so this is the last level of chapter 6. The game is
                        // complete and the ending story opens.
                        if (chapter >= 6) {
                            allCleared = true;
                            if (introEnabled) {
                                popupShown = true;
                            }
                            gameCompleted = true;
                            popupSize = 0;
                            GameCanvas.mode = GameCanvas.MENU_STATE;
                            GameCanvas.subMode = GameCanvas.STORY_MODE;
                            modeTextBox.setText(modeTexts[4]);
                            return;
                        }
                        chapter++;
                        level = 1;
                    }
                    popupSize = 0;
                    GameCanvas.mode = GameCanvas.MENU_STATE;
                    menuIndex = (byte) (level - 1);
                    // A new chapter opens the chapter carousel on that chapter; other levels go to
                    // level select with the new level highlighted.
                    if (level == 1) {
                        popupShown = true;
                        menuAnimSel = chapter - 1;
                        selIndex = (byte) menuAnimSel;
                        loadChapterSelect();
                    } else {
                        GameCanvas.subMode = GameCanvas.LEVEL_SELECT_MODE;
                    }
                    // If the level is already unlocked, there is no popup and the result is done.
                    // If it is newly unlocked, the popup shows and showResult stays set for its
                    // message until the popup is dismissed.
                    if (unlocked[chapter - 1][level - 1]) {
                        popupShown = false;
                        showResult = false;
                        break;
                    }
                    popupShown = true;
                    unlocked[chapter - 1][level - 1] = true;
                    break;
                case ENDLESS_GAME:
                case PATTERN_GAME:
                    GameCanvas.mode = GameCanvas.MENU_STATE;
                    GameCanvas.subMode = GameCanvas.MODE_SELECT_MODE;
                    showResult = false;
                    break;
                default:
                    break;
            }
            // Progress and the best score set by drawResult are saved on every result.
            saveRecords();
            tickStart = 0L;
            return;
        }
        // Empty cells cannot be picked.
        if (board[cursorRow][cursorCol] == 0) {
            return;
        }
        selectStep++;
        switch (selectStep) {
            case 1:
                selRow = cursorRow;
                selCol = cursorCol;
                break;
            case 2:
                // Picking the first cell again cancels the selection.
                if (selRow == cursorRow && selCol == cursorCol) {
                    selectStep = 0;
                    return;
                }
                dstRow = cursorRow;
                dstCol = cursorCol;
                break;
            default:
                break;
        }
    }

    // 同一行两格之间是否没有方块
    private boolean rowClear(int row1, int col1, int row2, int col2) {
        // Only the cells strictly between the two columns are checked, not the end cells, so
        // adjacent cells always pass. Passing -1 or 6 as col2 checks everything left or right of
        // col1, which twoCornerPath uses for links around the board.
        if (row1 != row2) {
            return false;
        }
        if (col1 > col2) {
            for (int i5 = col1 - 1; i5 > col2; i5--) {
                if (board[row1][i5] != 0) {
                    return false;
                }
            }
        } else {
            for (int i5 = col2 - 1; i5 > col1; i5--) {
                if (board[row1][i5] != 0) {
                    return false;
                }
            }
        }
        return true;
    }

    // 同一列两格之间是否没有方块
    private boolean colClear(int row1, int col1, int row2, int col2) {
        // Same rule down a column: passing -1 or 10 as row2 checks everything above or below row1.
        if (col1 != col2) {
            return false;
        }
        if (row2 > row1) {
            for (int i5 = row1 + 1; i5 < row2; i5++) {
                if (board[i5][col1] != 0) {
                    return false;
                }
            }
        } else {
            for (int i5 = row2 + 1; i5 < row1; i5++) {
                if (board[i5][col1] != 0) {
                    return false;
                }
            }
        }
        return true;
    }

    private boolean isEmpty(int row, int col) {
        return board[row][col] == 0;
    }

    // 一个拐角的连线：3 经过 (row1, col2)，4 经过 (row2, col1)，0 不可连
    private int oneCornerType(int row1, int col1, int row2, int col2) {
        // The corner cell must be empty, and each leg is checked between its two ends. The single
        // & makes both checks run, with the same result as &&. Example: (2, 1) to (5, 4) tries
        // corner (2, 4) first, then (5, 1).
        if (isEmpty(row1, col2) && rowClear(row1, col1, row1, col2) & colClear(row1, col2, row2, col2)) {
            return LINK_ROW_CORNER;
        }
        if (isEmpty(row2, col1) && colClear(row1, col1, row2, col1) & rowClear(row2, col1, row2, col2)) {
            return LINK_COLUMN_CORNER;
        }
        return LINK_NONE;
    }

    // 两个拐角的连线，拐点记入 hintCells
    private boolean twoCornerPath(int row1, int col1, int row2, int col2) {
        // Walks up from the first cell over empty cells and, at each one, tries a one-corner link
        // to the target. The walk cell becomes the first turn and the corner found becomes the
        // second.
        for (int i5 = row1 - 1; i5 >= 0 && board[i5][col1] == 0; i5--) {
            hintCells[0] = i5;
            hintCells[1] = col1;
            int type = oneCornerType(i5, col1, row2, col2);
            if (type != LINK_NONE) {
                switch (type) {
                    case LINK_ROW_CORNER:
                        hintCells[2] = i5;
                        hintCells[3] = col2;
                        break;
                    case LINK_COLUMN_CORNER:
                        hintCells[2] = row2;
                        hintCells[3] = col1;
                        break;
                    default:
                        break;
                }
                return true;
            }
        }
        // Same walk downward; the left and right walks follow.
        for (int i5 = row1 + 1; i5 < 10 && board[i5][col1] == 0; i5++) {
            hintCells[0] = i5;
            hintCells[1] = col1;
            int type = oneCornerType(i5, col1, row2, col2);
            if (type != LINK_NONE) {
                switch (type) {
                    case LINK_ROW_CORNER:
                        hintCells[2] = i5;
                        hintCells[3] = col2;
                        break;
                    case LINK_COLUMN_CORNER:
                        hintCells[2] = row2;
                        hintCells[3] = col1;
                        break;
                    default:
                        break;
                }
                return true;
            }
        }
        // Horizontal walks keep the start's row and store the moving column as the first turn.
        for (int i5 = col1 - 1; i5 >= 0 && board[row1][i5] == 0; i5--) {
            hintCells[0] = row1;
            hintCells[1] = i5;
            int type = oneCornerType(row1, i5, row2, col2);
            if (type != LINK_NONE) {
                switch (type) {
                    case LINK_ROW_CORNER:
                        hintCells[2] = row1;
                        hintCells[3] = col2;
                        break;
                    case LINK_COLUMN_CORNER:
                        hintCells[2] = row2;
                        hintCells[3] = i5;
                        break;
                    default:
                        break;
                }
                return true;
            }
        }
        for (int i5 = col1 + 1; i5 < 6 && board[row1][i5] == 0; i5++) {
            hintCells[0] = row1;
            hintCells[1] = i5;
            int type = oneCornerType(row1, i5, row2, col2);
            if (type != LINK_NONE) {
                switch (type) {
                    case LINK_ROW_CORNER:
                        hintCells[2] = row1;
                        hintCells[3] = col2;
                        break;
                    case LINK_COLUMN_CORNER:
                        hintCells[2] = row2;
                        hintCells[3] = i5;
                        break;
                    default:
                        break;
                }
                return true;
            }
        }
        // 绕过棋盘外沿
        if (colClear(row1, col1, -1, col1) & colClear(row2, col2, -1, col2)) {
            // Around the top edge: both cells need a clear line to the edge. The stretch between
            // them lies outside the board, so nothing can block it. The next checks do the same
            // for the left, bottom and right edges.
            hintCells[0] = -1;
            hintCells[1] = col1;
            hintCells[2] = -1;
            hintCells[3] = col2;
            return true;
        }
        if (rowClear(row1, col1, row1, -1) & rowClear(row2, col2, row2, -1)) {
            hintCells[0] = row1;
            hintCells[1] = -1;
            hintCells[2] = row2;
            hintCells[3] = -1;
            return true;
        }
        if (colClear(row1, col1, 10, col1) & colClear(row2, col2, 10, col2)) {
            hintCells[0] = 10;
            hintCells[1] = col1;
            hintCells[2] = 10;
            hintCells[3] = col2;
            return true;
        }
        if (rowClear(row1, col1, row1, 6) & rowClear(row2, col2, row2, 6)) {
            hintCells[0] = row1;
            hintCells[1] = 6;
            hintCells[2] = row2;
            hintCells[3] = 6;
            return true;
        }
        return false;
    }

    private int linkType() {
        // Different kinds never link. The shortest shape is tried first: straight row, straight
        // column, one corner, then two corners. The two-corner search also fills hintCells for
        // drawLink.
        if (board[selRow][selCol] != board[dstRow][dstCol]) {
            return LINK_NONE;
        }
        if (rowClear(selRow, selCol, dstRow, dstCol)) {
            return LINK_ROW;
        }
        if (colClear(selRow, selCol, dstRow, dstCol)) {
            return LINK_COLUMN;
        }
        int type = oneCornerType(selRow, selCol, dstRow, dstCol);
        if (type != LINK_NONE) {
            return type;
        }
        if (twoCornerPath(selRow, selCol, dstRow, dstCol)) {
            return LINK_TWO_CORNERS;
        }
        return LINK_NONE;
    }

    public boolean updateGame() {
        // Game logic only runs while nothing pauses it; the code after this block keeps the clocks
        // frozen.
        if (!menuOpen && !showResult && !bannerShown) {
            elapsedSecs = (int) ((System.currentTimeMillis() - gameStart) / 1000L);
            // Past the time limit the time-out banner is armed. bannerShown then blocks input until
            // drawBanner ends the game.
            if (elapsedSecs > timeLimit) {
                uiImages[37] = ImageUtil.loadImage("/UI/37.png");
                timeOut = true;
                bannerShown = true;
                hintMarked = false;
            }
            // There is nothing to test until two cells are picked.
            if (selectStep != 2) {
                return false;
            }
            matchDone = false;
            boolean shifted = false;
            pendingLink = linkType();
            if (pendingLink != LINK_NONE) {
                // activeState 0 means sound is on.
                if (GameCanvas.activeState == 0) {
                    matchSound.play();
                }
                combo++;
                lastMatchTime = System.currentTimeMillis();
                effectActive = true;
                // tickStart marks the last match for the combo timer in drawHud.
                tickStart = System.currentTimeMillis();
                score += 10 * combo;
                // Clears the hint marker when a matched cell was one of the stored hint cells.
                if (hintRow1 == selRow && hintCol1 == selCol || hintRow2 == dstRow && hintCol2 == dstCol || hintRow2 == selRow && hintCol2 == selCol || hintRow1 == dstRow && hintCol1 == dstCol) {
                    hintMarked = false;
                }
                // The pair is cleared before shifting so the shift methods see the holes.
                board[selRow][selCol] = 0;
                board[dstRow][dstCol] = 0;
                selectStep = 0;
                // Pattern boards never shift. Other modes shift by level: 1 pulls tiles down the
                // column, 2 opens a gap at rows 4 and 5, 3 closes tiles toward rows 4 and 5, 4
                // moves the top half left and the bottom half right, and 5 combines level 2 with
                // side packing.
                if (gameType != PATTERN_GAME) {
                    switch (level) {
                        case 1:
                            // sameCol and sameRow are worked out before shifting because the shift
                            // methods read them.
                            sameCol = selCol == dstCol;
                            shifted = true;
                            fallDown(selRow, selCol);
                            fallDown(dstRow, dstCol);
                            break;
                        case 2:
                            sameCol = selCol == dstCol;
                            shifted = true;
                            collapseToCenter(selRow, selCol);
                            collapseToCenter(dstRow, dstCol);
                            break;
                        case 3:
                            sameCol = selCol == dstCol;
                            shifted = true;
                            collapseToEdges(selRow, selCol);
                            collapseToEdges(dstRow, dstCol);
                            break;
                        case 4:
                            sameRow = selRow == dstRow;
                            shifted = true;
                            collapseSideways(selRow, selCol);
                            collapseSideways(dstRow, dstCol);
                            break;
                        case 5:
                            sameRow = selRow == dstRow;
                            sameCol = selCol == dstCol;
                            shifted = true;
                            collapseToCenter(selRow, selCol);
                            collapseToCenter(dstRow, dstCol);
                            collapseToSides(selRow, selCol);
                            collapseToSides(dstRow, dstCol);
                            break;
                        default:
                            break;
                    }
                }
                // Any tile left means play goes on; the return value tells the caller whether
                // tiles moved.
                for (int i1 = 0; i1 < 10; i1++) {
                    for (int i2 = 0; i2 < 6; i2++) {
                        if (board[i1][i2] != 0) {
                            return shifted;
                        }
                    }
                }
                // The board is empty: this loads the clear banner and records the time left for
                // the result.
                uiImages[38] = ImageUtil.loadImage("/UI/38.png");
                remainingTime = timeLimit - (int) ((System.currentTimeMillis() - gameStart) / 1000L);
                bannerShown = true;
                menuOpen = false;
            } else {
                // Failed link: the second pick becomes the first so the player can try a new
                // partner.
                selCol = dstCol;
                selRow = dstRow;
                selectStep = 1;
            }
            return shifted;
        }
        // Paused: shifts both start times so elapsedSecs and idleSecs stay where they were.
        // Example: paused at 40 s, each call sets gameStart to now minus 40000 ms, so the clock
        // resumes from 40.
        gameStart = System.currentTimeMillis() - elapsedSecs * 1000;
        tickStart = System.currentTimeMillis() - idleSecs * 1000L;
        return false;
    }

    private void fallDown(int row, int col) {
        // Walks up from row. Each empty cell takes the tile above it, and that cell becomes empty
        // in turn, so the whole stretch above drops one row and row 0 ends up empty.
        for (int i3 = row; i3 >= 1; i3--) {
            if (board[i3][col] == 0) {
                // Start y for the slide is one row above the target minus an offset that grows
                // toward the top; for example row 5 starts at 110 against a target of 164. A dst
                // cell below a different sel row starts one more row higher.
                if (dstRow == row && selRow != dstRow) {
                    animFrame[i3][col][1] = 35 + (i3 - 2) * 25 - (10 - i3) * 3 - 10;
                } else {
                    animFrame[i3][col][1] = 35 + (i3 - 1) * 25 - (10 - i3) * 3 - 10;
                }
                board[i3][col] = board[i3 - 1][col];
                board[i3 - 1][col] = 0;
            }
        }
        // When both cleared cells were in this column, the pass runs again.
        if (sameCol) {
            for (int i3 = row; i3 >= 1; i3--) {
                if (board[i3][col] == 0) {
                    animFrame[i3][col][1] = 35 + (i3 - 2) * 25 - (10 - i3 + 1) * 3 - 10;
                    board[i3][col] = board[i3 - 1][col];
                    board[i3 - 1][col] = 0;
                }
            }
        }
    }

    private void collapseToCenter(int row, int col) {
        // Top half: each hole takes the tile below it, so tiles under the hole move up and row 4
        // empties; a hole in row 4 itself stays. Bottom half: tiles above the hole move down and
        // row 5 empties.
        if (row < 5) {
            for (int i3 = row; i3 < 4; i3++) {
                if (board[i3][col] == 0) {
                    if (dstRow == row && selRow != dstRow) {
                        // The start y lies below the target, so the tile slides up into place.
                        animFrame[i3][col][1] = 35 + (i3 + 2) * 25 + i3 * 5 + 20;
                    } else {
                        animFrame[i3][col][1] = 35 + (i3 + 1) * 25 + i3 * 5 + 20;
                    }
                    board[i3][col] = board[i3 + 1][col];
                    board[i3 + 1][col] = 0;
                }
            }
            if (sameCol) {
                for (int i3 = row; i3 < 4; i3++) {
                    if (board[i3][col] == 0) {
                        animFrame[i3][col][1] = 35 + (i3 + 2) * 25 + i3 * 5 + 20;
                        board[i3][col] = board[i3 + 1][col];
                        board[i3 + 1][col] = 0;
                    }
                }
            }
        } else {
            for (int i3 = row; i3 > 5; i3--) {
                if (board[i3][col] == 0) {
                    if (dstRow == row && selRow != dstRow) {
                        animFrame[i3][col][1] = 35 + (i3 - 2) * 25 - (10 - i3) * 4 - 10;
                    } else {
                        animFrame[i3][col][1] = 35 + (i3 - 1) * 25 - (10 - i3) * 4 - 10;
                    }
                    board[i3][col] = board[i3 - 1][col];
                    board[i3 - 1][col] = 0;
                }
            }
            if (sameCol) {
                for (int i3 = row; i3 > 5; i3--) {
                    if (board[i3][col] == 0) {
                        animFrame[i3][col][1] = 35 + (i3 - 2) * 25 - (10 - i3) * 4 - 10;
                        board[i3][col] = board[i3 - 1][col];
                        board[i3 - 1][col] = 0;
                    }
                }
            }
        }
    }

    private void collapseToEdges(int row, int col) {
        // Bottom half: tiles below the hole move up and row 9 empties. Top half: tiles above the
        // hole move down and row 0 empties. Tiles gather toward rows 4 and 5.
        if (row >= 5) {
            for (int i3 = row; i3 < 9; i3++) {
                if (board[i3][col] == 0) {
                    if (dstRow == row && selRow != dstRow) {
                        animFrame[i3][col][1] = 35 + (i3 + 2) * 25 + i3 * 3 + 10;
                    } else {
                        animFrame[i3][col][1] = 35 + (i3 + 1) * 25 + i3 * 3 + 10;
                    }
                    board[i3][col] = board[i3 + 1][col];
                    board[i3 + 1][col] = 0;
                }
            }
            if (sameCol) {
                for (int i3 = row; i3 < 9; i3++) {
                    if (board[i3][col] == 0) {
                        animFrame[i3][col][1] = 35 + (i3 + 2) * 25 + i3 * 3 + 10;
                        board[i3][col] = board[i3 + 1][col];
                        board[i3 + 1][col] = 0;
                    }
                }
            }
        } else {
            for (int i3 = row; i3 >= 1; i3--) {
                if (board[i3][col] == 0) {
                    if (dstRow == row && selRow != dstRow) {
                        animFrame[i3][col][1] = 35 + (i3 - 2) * 25 - (10 - i3) * 3 - 10;
                    } else {
                        animFrame[i3][col][1] = 35 + (i3 - 1) * 25 - (10 - i3) * 3 - 10;
                    }
                    board[i3][col] = board[i3 - 1][col];
                    board[i3 - 1][col] = 0;
                }
            }
            if (sameCol) {
                for (int i3 = row; i3 >= 1; i3--) {
                    if (board[i3][col] == 0) {
                        animFrame[i3][col][1] = 35 + (i3 - 2) * 25 - (10 - i3) * 3 - 10;
                        board[i3][col] = board[i3 - 1][col];
                        board[i3 - 1][col] = 0;
                    }
                }
            }
        }
    }

    private void collapseSideways(int row, int col) {
        // Rows in the top half: tiles right of the hole move left and column 5 empties. Rows in
        // the bottom half: tiles left of it move right and column 0 empties.
        if (row < 5) {
            for (int i3 = col; i3 < 5; i3++) {
                if (board[row][i3] == 0) {
                    // The start x lies one cell further right plus 4 px per column, so the tile
                    // slides left into place.
                    if (dstCol == col && selCol != dstCol) {
                        animFrame[row][i3][0] = 30 + (i3 + 2) * 30 + i3 * 4 + 10;
                    } else {
                        animFrame[row][i3][0] = 30 + (i3 + 1) * 30 + i3 * 4 + 10;
                    }
                    board[row][i3] = board[row][i3 + 1];
                    board[row][i3 + 1] = 0;
                }
            }
            if (sameRow) {
                for (int i3 = col; i3 < 5; i3++) {
                    if (board[row][i3] == 0) {
                        animFrame[row][i3][0] = 30 + (i3 + 2) * 30 + i3 * 4 + 10;
                        board[row][i3] = board[row][i3 + 1];
                        board[row][i3 + 1] = 0;
                    }
                }
            }
        } else {
            for (int i3 = col; i3 >= 1; i3--) {
                if (board[row][i3] == 0) {
                    if (dstCol == col && selCol != dstCol) {
                        animFrame[row][i3][0] = 30 + (i3 - 2) * 30 - (6 - i3) * 4 - 10;
                    } else {
                        animFrame[row][i3][0] = 30 + (i3 - 1) * 30 - (6 - i3) * 4 - 10;
                    }
                    board[row][i3] = board[row][i3 - 1];
                    board[row][i3 - 1] = 0;
                }
            }
            if (sameRow) {
                for (int i3 = col; i3 >= 1; i3--) {
                    if (board[row][i3] == 0) {
                        animFrame[row][i3][0] = 30 + (i3 - 2) * 30 - (6 - i3) * 4 - 10;
                        board[row][i3] = board[row][i3 - 1];
                        board[row][i3 - 1] = 0;
                    }
                }
            }
        }
    }

    public void collapseToSides(int row, int col) {
        // Quadrant of the cleared cell: 0 is top-left, 1 bottom-left, 2 top-right and 3
        // bottom-right.
        int i3 = -1;
        int i4;
        if (row < 5) {
            if (col < 3) {
                i4 = 0;
            } else {
                i4 = 2;
            }
        } else if (col < 3) {
            i4 = 1;
        } else {
            i4 = 3;
        }
        switch (i4) {
            case 0:
                // For rows from 4 up to row, a tile in column 1 or 2 with an empty cell to its
                // left moves left, and the call repeats from the cell it left so tiles behind it
                // follow. Left-half tiles pack toward column 0 and right-half tiles toward column
                // 5.
                for (int i5 = 4; i5 >= row; i5--) {
                    for (int i6 = 2; i6 > 0; i6--) {
                        if (board[i5][i6] != 0 && board[i5][i6 - 1] == 0) {
                            board[i5][i6 - 1] = board[i5][i6];
                            board[i5][i6] = 0;
                            collapseToSides(i5, i6);
                        }
                    }
                }
                break;
            case 1:
                // Bottom-left quadrant: rows from 5 down to row.
                for (int i5 = 5; i5 <= row; i5++) {
                    for (int i6 = 2; i6 > 0; i6--) {
                        if (board[i5][i6] != 0 && board[i5][i6 - 1] == 0) {
                            board[i5][i6 - 1] = board[i5][i6];
                            board[i5][i6] = 0;
                            collapseToSides(i5, i6);
                        }
                    }
                }
                break;
            case 2:
                for (int i5 = row; i5 < 5; i5++) {
                    // Right half: tiles in columns 3 and 4 move right into empty cells.
                    for (int i6 = 3; i6 < 5; i6++) {
                        if (board[i5][i6] != 0 && board[i5][i6 + 1] == 0) {
                            board[i5][i6 + 1] = board[i5][i6];
                            board[i5][i6] = 0;
                            collapseToSides(i5, i6);
                        }
                    }
                }
                break;
            case 3:
                for (int i5 = 5; i5 <= row; i5++) {
                    for (int i6 = 3; i6 < 5; i6++) {
                        if (board[i5][i6] != 0 && board[i5][i6 + 1] == 0) {
                            board[i5][i6 + 1] = board[i5][i6];
                            board[i5][i6] = 0;
                            collapseToSides(i5, i6);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    public void drawTimeBar(Graphics graphics) {
        ImageUtil.resetClip(graphics);
        int i1 = 45;
        int i2 = 15;
        graphics.drawImage(uiImages[26], i1, i2, 0);
        int width = uiImages[25].getWidth();
        int height = uiImages[25].getHeight();
        // The full bar is clipped to the time left: width - width * elapsed / limit. With a 150 px
        // bar at 40 of 100 s, 90 px show.
        graphics.setClip(i1, i2, width - width * elapsedSecs / timeLimit, height);
        graphics.drawImage(uiImages[25], i1, i2, 0);
        // In the last 10 seconds an overlay flashes on every third frame.
        if (timeLimit - elapsedSecs <= 10 && frameCount % 3 == 0) {
            graphics.drawImage(uiImages[49], i1, i2, 0);
        }
        ImageUtil.resetClip(graphics);
    }

    public void drawHud(Graphics graphics) {
        int i1 = 30;
        int i2 = 5;
        int height = calliImages[23].getHeight();
        graphics.drawImage(calliImages[23], 240 - i1, i2, 0);
        // Score digits go under the score label at the top right.
        ImageUtil.drawNumber(graphics, uiImages[1], 10, score, 240 - i1 + 1, i2 + height, 0);
        int i3 = 23;
        int i4 = 200;
        int width = uiImages[32].getWidth();
        int height1 = uiImages[32].getHeight();
        idleSecs = (int) ((System.currentTimeMillis() - tickStart) / 1000L);
        // With no match for more than 12 seconds, the combo ends.
        if (idleSecs > 12) {
            combo = 0;
        }
        ImageUtil.resetClip(graphics);
        graphics.drawImage(uiImages[27], 240 - i3, i4, 0);
        for (int i5 = 0; i5 < 4; i5++) {
            graphics.drawImage(uiImages[32], 240 - i3, i4 + (i5 + 1) * height1, 0);
        }
        RenderUtil.drawRotatedRegion(graphics, uiImages[27], 0, 0, width, height1, 1, 240 - i3, i4 + 5 * height1);
        // Meter height is 5h - h/2 * (idleSecs - 2) for a piece height h. With h = 10 it is 60
        // right after a match (clipped to the meter), 40 at 4 s and 0 at 12 s, when combo resets.
        graphics.setClip(240 - i3, i4, width, height1 * 5 - height1 / 2 * (idleSecs - 2));
        graphics.drawImage(uiImages[28], 240 - i3, i4, 0);
        for (int i5 = 0; i5 < 4; i5++) {
            graphics.drawImage(uiImages[33], 240 - i3, i4 + (i5 + 1) * height1, 0);
        }
        graphics.drawImage(uiImages[24], 240 - i3, i4 + 5 * height1, 0);
        // The combo count is drawn on the meter while a combo runs.
        if (combo > 0) {
            ImageUtil.drawNumber(graphics, uiImages[2], 10, combo, 240 - i3, i4 + height1 * 4, 0);
        }
        ImageUtil.resetClip(graphics);
        // For one second after a match, the combo number and a label appear above the meter. The
        // label drops by one digit height per digit range: combo 1..9 gives 1, 10..109 gives 2,
        // and 110 up gives 3.
        if (System.currentTimeMillis() - lastMatchTime <= 1000.0) {
            int i5 = 0;
            int i6;
            if (combo / 10 > 10) {
                i6 = 3;
            } else if (combo / 10 > 0) {
                i6 = 2;
            } else {
                i6 = 1;
            }
            ImageUtil.drawNumber(graphics, uiImages[1], 10, combo, 240 - i3 - 4, i4, 0);
            ImageUtil.resetClip(graphics);
            graphics.drawImage(calliImages[29], 240 - i3 - 5, i4 + uiImages[1].getHeight() / 10 * i6, 0);
        }
        int i5 = 5;
        int i6 = 50;
        int height2 = uiImages[31].getHeight();
        // uiImages[31] holds 11 glyphs side by side. Pattern mode shows glyph mapIndex; other
        // modes show the chapter glyph, glyph 10 and the level glyph.
        int i7 = uiImages[31].getWidth() / 11;
        if (gameType == PATTERN_GAME) {
            RenderUtil.drawRotatedRegion(graphics, uiImages[31], mapIndex * i7, 0, i7, height2, 5, i5, i6);
        } else {
            RenderUtil.drawRotatedRegion(graphics, uiImages[31], chapter * i7, 0, i7, height2, 5, i5, i6);
            RenderUtil.drawRotatedRegion(graphics, uiImages[31], 10 * i7, 0, i7, height2, 5, i5, i6 + i7);
            RenderUtil.drawRotatedRegion(graphics, uiImages[31], level * i7, 0, i7, height2, 5, i5, i6 + i7 * 2);
        }
        int i8 = uiImages[15].getWidth() / 2;
        int height3 = uiImages[15].getHeight();
        RenderUtil.drawRotatedRegion(graphics, uiImages[15], 0, 0, i8, height3, 5, 0, 0);
    }

    public void menuUp() {
        if (popupShown) {
            return;
        }
        // Decrements first, then each screen wraps or clamps. Screens not listed keep the
        // decremented value.
        menuIndex--;
        if (pageOffset > 0) {
            pageOffset--;
        }
        switch (GameCanvas.subMode) {
            case -1:
                if (menuIndex < 0) {
                    menuIndex = 5;
                }
                break;
            case GameCanvas.MODE_SELECT_MODE:
                if (menuIndex < 0) {
                    menuIndex = 2;
                }
                modeTextBox.setText(modeTexts[menuIndex]);
                break;
            case GameCanvas.SETTINGS_MODE:
                // Settings has two rows. Moving up to the theme row loads selIndex from theme.
                if (menuIndex < 0) {
                    menuIndex = 0;
                }
                selIndex = theme;
                break;
            case GameCanvas.HELP_MODE:
                // Help undoes the decrement, because its pages change with left and right instead.
                menuIndex++;
                break;
            case GameCanvas.LEVEL_SELECT_MODE:
                if (menuIndex < 0) {
                    menuIndex = 4;
                }
                break;
            default:
                break;
        }
    }

    public void menuDown() {
        if (popupShown) {
            return;
        }
        switch (GameCanvas.subMode) {
            case -1:
                menuIndex++;
                if (menuIndex == 6) {
                    menuIndex = 0;
                }
                break;
            case GameCanvas.MODE_SELECT_MODE:
                menuIndex++;
                if (menuIndex == 3) {
                    menuIndex = 0;
                }
                modeTextBox.setText(modeTexts[menuIndex]);
                break;
            case GameCanvas.SETTINGS_MODE:
                menuIndex++;
                // Settings alternates between row 0 (theme) and row 1 (volume) and loads selIndex
                // for that row: theme, or volume / 20.
                if (menuIndex == 2) {
                    menuIndex = 0;
                    selIndex = theme;
                    break;
                }
                if (menuIndex == 1) {
                    selIndex = (byte) (volume / 20);
                }
                break;
            case GameCanvas.LEVEL_SELECT_MODE:
                menuIndex++;
                if (menuIndex == 5) {
                    menuIndex = 0;
                }
                // pageOffset rises to at most 2.
                if (pageOffset < 2) {
                    pageOffset++;
                }
                break;
            default:
                break;
        }
    }

    public void menuLeft() {
        if (popupShown) {
            return;
        }
        switch (GameCanvas.subMode) {
            case GameCanvas.SETTINGS_MODE:
                // Clamped at 0, and the clamp skips the update, so at the lowest step nothing
                // changes. Row 1 sets volume = selIndex * 20; row 0 sets theme.
                selIndex--;
                if (selIndex < 0) {
                    selIndex = 0;
                    break;
                }
                if (menuIndex == 1) {
                    volume = selIndex * 20;
                    setVolume(volume);
                    break;
                }
                theme = selIndex;
                break;
            case GameCanvas.HELP_MODE:
                // Help pages wrap from 0 to 4.
                selIndex--;
                if (selIndex < 0) {
                    selIndex = 4;
                    helpPage = selIndex;
                    helpTextBox.setText(helpTexts[selIndex]);
                    break;
                }
                helpPage = selIndex;
                helpTextBox.setText(helpTexts[selIndex]);
                break;
            case GameCanvas.LEVEL_SELECT_MODE:
                selIndex--;
                if (selIndex < 0) {
                    selIndex = 0;
                }
                break;
            case GameCanvas.CHAPTER_SELECT_MODE:
                // Starts the left turn: sequence 6 runs from frame (selIndex + 1) * 3 down to
                // selIndex * 3, or from 18 when wrapping to index 5.
                selIndex--;
                if (selIndex < 0) {
                    selIndex = 5;
                    menuAnimSel = 6;
                    menuAnimMode = 2;
                    menuAnimFrame = 18;
                    break;
                }
                menuAnimSel = 6;
                menuAnimMode = 2;
                menuAnimFrame = (selIndex + 1) * 3;
                break;
            default:
                break;
        }
    }

    public void menuRight() {
        if (popupShown) {
            return;
        }
        switch (GameCanvas.subMode) {
            case GameCanvas.SETTINGS_MODE:
                selIndex++;
                // The theme row caps at 2.
                if (menuIndex == 0) {
                    if (selIndex == 3) {
                        selIndex = 2;
                        break;
                    }
                    theme = selIndex;
                    break;
                }
                // The volume row caps at 5, which is 100. Moving up from 0 to 1 turns sound on by
                // setting activeState to 0.
                if (selIndex == 6) {
                    selIndex = 5;
                } else if (selIndex == 1) {
                    GameCanvas.activeState = 0;
                }
                volume = selIndex * 20;
                setVolume(volume);
                break;
            case GameCanvas.HELP_MODE:
                selIndex++;
                if (selIndex == 5) {
                    selIndex = 0;
                }
                helpPage = selIndex;
                helpTextBox.setText(helpTexts[selIndex]);
                break;
            case GameCanvas.CHAPTER_SELECT_MODE:
                selIndex++;
                // Starts the right turn from frame (selIndex - 1) * 3. A wrap past 5 gives frame
                // 15 and selIndex 0, and updateChapterSelect then counts up to 18.
                menuAnimSel = 6;
                menuAnimMode = 1;
                menuAnimFrame = (selIndex - 1) * 3;
                if (selIndex == 6) {
                    selIndex = 0;
                }
                break;
            default:
                break;
        }
    }

    public void menuSelect() {
        switch (GameCanvas.subMode) {
            case -1:
                if (transitioning) {
                    return;
                }
                switch (menuIndex) {
                    // Main menu rows: 0 mode select, 1 more games, 2 settings, 3 help, 4 about, 5
                    // exit. Settings and help load their art and use transition 6.
                    case 0:
                        GameCanvas.subMode = GameCanvas.MODE_SELECT_MODE;
                        modeTextBox.setText(modeTexts[menuIndex]);
                        break;
                    case 1:
                        openMoreGames();
                        break;
                    case 2:
                        if (transitioning) {
                            return;
                        }
                        uiImages[47] = ImageUtil.loadImage("/UI/47.png");
                        uiImages[48] = ImageUtil.loadImage("/UI/48.png");
                        uiImages[54] = ImageUtil.loadImage("/UI/54.png");
                        uiImages[55] = ImageUtil.loadImage("/UI/55.png");
                        uiImages[56] = ImageUtil.loadImage("/UI/56.png");
                        startTransition(6, GameCanvas.SETTINGS_MODE);
                        break;
                    case 3:
                        if (transitioning) {
                            return;
                        }
                        startTransition(6, GameCanvas.HELP_MODE);
                        selIndex = helpPage;
                        helpTextBox.setText(helpTexts[helpPage]);
                        uiImages[34] = ImageUtil.loadImage("/UI/34.png");
                        uiImages[35] = ImageUtil.loadImage("/UI/35.png");
                        uiImages[36] = ImageUtil.loadImage("/UI/36.png");
                        uiImages[60] = ImageUtil.loadImage("/UI/60.png");
                        break;
                    case 4:
                        GameCanvas.subMode = GameCanvas.ABOUT_MODE;
                        break;
                    case 5:
                        GameCanvas.subMode = GameCanvas.EXIT_CONFIRM_MODE;
                        break;
                    default:
                        break;
                }
                break;
            case GameCanvas.MODE_SELECT_MODE:
                // An open popup is closed first and progress is saved. After the ending this also
                // clears introEnabled, so the ending popup does not return.
                if (popupShown) {
                    popupShown = false;
                    selIndex = 0;
                    menuIndex = 0;
                    showResult = false;
                    if (gameCompleted) {
                        introEnabled = false;
                        gameCompleted = false;
                    }
                    saveRecords();
                    modeTextBox.setText(modeTexts[menuIndex]);
                    return;
                }
                switch (menuIndex) {
                    case 0:
                        GameCanvas.subMode = GameCanvas.STORY_MODE;
                        modeTextBox.setText(modeTexts[3]);
                        gameType = CLASSIC_GAME;
                        selIndex = 0;
                        menuIndex = 0;
                        break;
                    case 1:
                        // Endless and pattern modes only start once allCleared is set; otherwise
                        // the locked popup toggles.
                        if (allCleared) {
                            gameType = ENDLESS_GAME;
                            startTick = frameCount;
                            gameStart = System.currentTimeMillis();
                            // Endless mode always starts from chapter 1, level 1.
                            level = 1;
                            chapter = 1;
                            for (int i1 = 0; i1 < toolCounts.length; i1++) {
                                toolCounts[i1] = 3;
                            }
                            loadStep = 0;
                            loadGameStep();
                            menuIndex = 0;
                            break;
                        }
                        popupShown = !popupShown;
                        popupSize = 0;
                        break;
                    case 2:
                        if (allCleared) {
                            gameType = PATTERN_GAME;
                            startTick = frameCount;
                            gameStart = System.currentTimeMillis();
                            for (int i1 = 0; i1 < toolCounts.length; i1++) {
                                toolCounts[i1] = 3;
                            }
                            score = 0;
                            loadStep = 0;
                            introPlaying = true;
                            introX = 240;
                            loadGameStep();
                            menuIndex = 0;
                            break;
                        }
                        popupShown = !popupShown;
                        popupSize = 0;
                        break;
                    default:
                        break;
                }
                break;
            case GameCanvas.SETTINGS_MODE:
                if (transitioning) {
                    return;
                }
                // Settings opened from a game return to the board with transition 2 and rebuild or
                // drop the match sound for the new volume. Settings opened from the main menu
                // return there with row 2 highlighted.
                if (menuOpen) {
                    GameCanvas.mode = GameCanvas.BOARD_STATE;
                    selIndex = 1;
                    if (volume == 0) {
                        matchSound = null;
                    } else {
                        matchSound = new SoundPlayer("/Music/2.wav", "wav", 1);
                        matchSound.setVolume(volume);
                    }
                    startTransition(2, (byte) 0);
                    uiImages[16] = null;
                    uiImages[17] = null;
                    uiImages[47] = null;
                    uiImages[48] = null;
                    uiImages[54] = null;
                    uiImages[55] = null;
                    uiImages[56] = null;
                } else {
                    selIndex = 0;
                    menuIndex = 2;
                    GameCanvas.subMode = -1;
                    startTransition(1, (byte) 0);
                }
                // Loads the backdrop for the chosen theme and frees the others, since drawBoard
                // and drawParticles read the current theme's slot.
                switch (theme) {
                    case 0:
                        uiImages[57] = ImageUtil.loadImage("/UI/57.png");
                        uiImages[58] = ImageUtil.loadImage("/UI/58.png");
                        uiImages[46] = null;
                        uiImages[45] = null;
                        break;
                    case 1:
                        uiImages[46] = ImageUtil.loadImage("/UI/46.png");
                        uiImages[57] = null;
                        uiImages[58] = null;
                        break;
                    case 2:
                        uiImages[45] = ImageUtil.loadImage("/UI/45.png");
                        uiImages[57] = null;
                        uiImages[58] = null;
                        break;
                    default:
                        break;
                }
                // Volume 0 also turns sound off.
                if (volume == 0) {
                    GameCanvas.activeState = 1;
                }
                break;
            case GameCanvas.HELP_MODE:
                if (transitioning) {
                    return;
                }
                if (menuOpen) {
                    GameCanvas.mode = GameCanvas.BOARD_STATE;
                    selIndex = 2;
                    uiImages[60] = null;
                    startTransition(2, (byte) 0);
                    break;
                }
                GameCanvas.subMode = -1;
                uiImages[34] = null;
                uiImages[35] = null;
                uiImages[36] = null;
                uiImages[60] = null;
                startTransition(1, (byte) 0);
                break;
            case GameCanvas.ABOUT_MODE:
                if (transitioning) {
                    return;
                }
                GameCanvas.subMode = -1;
                startTransition(1, (byte) 0);
                break;
            case GameCanvas.EXIT_CONFIRM_MODE:
                // Exit confirmed: loads the logo image for the final screen, where fire opens more
                // games and back ends the MIDlet.
                lastLogo = ImageUtil.loadImage("/logo/last.png");
                GameCanvas.subMode = GameCanvas.LAST_LOGO_MODE;
                break;
            case GameCanvas.STORY_MODE:
                selIndex = 0;
                menuIndex = 0;
                // After the ending, the story screen leads back to mode select; before it, the
                // story leads to the chapter carousel.
                if (gameCompleted) {
                    GameCanvas.subMode = GameCanvas.MODE_SELECT_MODE;
                    modeTextBox.setText(modeTexts[menuIndex]);
                } else {
                    loadChapterSelect();
                }
                menuAnimSel = 0;
                break;
            case GameCanvas.LEVEL_SELECT_MODE:
                if (popupShown) {
                    popupShown = false;
                    popupSize = 0;
                    menuIndex = (byte) (level - 1);
                    showResult = false;
                    break;
                }
                // Starts loading an unlocked level. level is set after the first load step, which
                // only loads art.
                if (unlocked[chapter - 1][menuIndex]) {
                    loadStep = 0;
                    loadGameStep();
                    startTick = frameCount;
                    level = menuIndex + 1;
                    break;
                }
                popupShown = true;
                break;
            case GameCanvas.LAST_LOGO_MODE:
                openMoreGames();
                break;
            case GameCanvas.CHAPTER_SELECT_MODE:
                if (transitioning) {
                    return;
                }
                if (popupShown) {
                    popupShown = false;
                    popupSize = 0;
                    showResult = false;
                    return;
                }
                // selIndex is 0-based; chapter becomes selIndex + 1 and its text goes into
                // helpTextBox.
                if (unlocked[selIndex][0]) {
                    GameCanvas.subMode = GameCanvas.CHAPTER_STORY_MODE;
                    chapter = selIndex + 1;
                    helpTextBox.setText(chapterTexts[chapter - 1]);
                    helpTextBox.resetScroll();
                    break;
                }
                popupShown = true;
                break;
            case GameCanvas.CHAPTER_STORY_MODE:
                // Leaving the story frees the carousel animation before level select opens.
                releaseChapterSelect();
                startTransition(2, (byte) 0);
                GameCanvas.subMode = GameCanvas.LEVEL_SELECT_MODE;
                break;
            default:
                break;
        }
    }

    public void softLeft() {
        // The left soft key does the same as select.
        menuSelect();
    }

    public void softRight() {
        // Back action for each screen; on screens that have popups, an open popup is closed first.
        switch (GameCanvas.subMode) {
            case GameCanvas.MODE_SELECT_MODE:
                if (popupShown) {
                    popupShown = false;
                    selIndex = 0;
                    menuIndex = 0;
                    showResult = false;
                    if (gameCompleted) {
                        introEnabled = false;
                        gameCompleted = false;
                    }
                    saveRecords();
                    modeTextBox.setText(modeTexts[menuIndex]);
                    return;
                }
                GameCanvas.subMode = -1;
                menuIndex = 0;
                // Back to the main menu, replaying its slide-in.
                for (int i1 = 0; i1 < menuOffsets.length; i1++) {
                    if (i1 % 2 == 0) {
                        menuOffsets[i1] = 240;
                    } else {
                        menuOffsets[i1] = -(uiImages[10].getWidth() * 5);
                    }
                }
                break;
            case GameCanvas.HELP_MODE:
                menuSelect();
                break;
            case GameCanvas.EXIT_CONFIRM_MODE:
                GameCanvas.subMode = -1;
                break;
            case GameCanvas.STORY_MODE:
                GameCanvas.subMode = GameCanvas.MODE_SELECT_MODE;
                modeTextBox.setText(modeTexts[menuIndex]);
                break;
            case GameCanvas.LEVEL_SELECT_MODE:
                if (popupShown) {
                    popupShown = false;
                    popupSize = 0;
                    menuIndex = (byte) (level - 1);
                    showResult = false;
                    break;
                }
                loadChapterSelect();
                break;
            case GameCanvas.LAST_LOGO_MODE:
                // Exit: stops the music, ignoring errors, then ends the MIDlet.
                try {
                    if (player != null) {
                        player.stop();
                    }
                } catch (Exception e1) {}
                GameMain.instance.notifyDestroyed();
                break;
            case GameCanvas.CHAPTER_SELECT_MODE:
                if (transitioning) {
                    return;
                }
                if (popupShown) {
                    popupShown = false;
                    popupSize = 0;
                    showResult = false;
                    return;
                }
                // Frees the carousel animation before returning to mode select.
                releaseChapterSelect();
                GameCanvas.subMode = GameCanvas.MODE_SELECT_MODE;
                menuIndex = 0;
                break;
            case GameCanvas.CHAPTER_STORY_MODE:
                loadChapterSelect();
                break;
            default:
                break;
        }
    }

    public void drawMainMenu(Graphics graphics) {
        // Six rows from y 54, 40 px apart (i1 is -40, so y = 54 + 40 * row). Each row is four
        // tiles wide: a cap, two middles, and the cap again through drawRotatedRegion with
        // transform 2. The highlighted row uses slots 10 and 11, the others 12 and 13.
        int i1 = -40;
        int width = uiImages[10].getWidth();
        int height = uiImages[10].getHeight();
        int i2 = (240 - width * 4) / 2;
        int i3 = 54;
        graphics.drawImage(uiImages[5], 0, 0, 0);
        for (int i4 = 0; i4 < 6; i4++) {
            if (menuIndex == i4) {
                graphics.drawImage(uiImages[10], i2 + menuOffsets[i4], i3 - i1 * i4, 0);
                RenderUtil.drawRotatedRegion(graphics, uiImages[10], 0, 0, width, height, 2, i2 + width * 3 + menuOffsets[i4], i3 - i1 * i4);
                for (int i5 = 0; i5 < 2; i5++) {
                    graphics.drawImage(uiImages[11], i2 + width + width * i5 + menuOffsets[i4], i3 - i1 * i4, 0);
                }
            } else {
                graphics.drawImage(uiImages[12], i2 + menuOffsets[i4], i3 - i1 * i4, 0);
                RenderUtil.drawRotatedRegion(graphics, uiImages[12], 0, 0, width, height, 2, i2 + width * 3 + menuOffsets[i4], i3 - i1 * i4);
                for (int i5 = 0; i5 < 2; i5++) {
                    graphics.drawImage(uiImages[13], i2 + width + width * i5 + menuOffsets[i4], i3 - i1 * i4, 0);
                }
            }
        }
        int width1 = calliImages[0].getWidth();
        // Row labels are calliImages 0, 38, then 1..4, and they slide with their rows.
        graphics.drawImage(calliImages[0], (240 - width1) / 2 + menuOffsets[0], i3 + 8 - 3, 0);
        graphics.drawImage(calliImages[38], (240 - width1) / 2 + menuOffsets[1], i3 + 8 - i1 - 3, 0);
        for (int i4 = 1; i4 < 5; i4++) {
            graphics.drawImage(calliImages[i4], (240 - width1) / 2 + menuOffsets[i4 + 1], i3 + 8 - i1 * (i4 + 1) - 3, 0);
        }
        if (transitioning) {
            drawTransition(graphics);
        }
        // The slide-in ends once row 0 reaches 0, which takes seven calls from 240 at 35 px per
        // call; a value that would overshoot 0 is snapped to it.
        if (menuOffsets[0] == 0) {
            return;
        }
        for (int i4 = 0; i4 < menuOffsets.length; i4++) {
            if (menuOffsets[i4] > 0) {
                menuOffsets[i4] -= 35;
                if (menuOffsets[i4] < 0) {
                    menuOffsets[i4] = 0;
                }
            } else {
                menuOffsets[i4] += 35;
                if (menuOffsets[i4] > 0) {
                    menuOffsets[i4] = 0;
                }
            }
        }
    }

    public void drawResult(Graphics graphics) {
        graphics.drawImage(uiImages[4], 0, 0, 0);
        int width = calliImages[24].getWidth();
        int i1 = 120 - width;
        int i2 = 135;
        int i3 = 36;
        // Total = time left + level * 100 + tools left * 100 + score. Example: 30 s left, level 3,
        // tools 2 + 1 + 3 and score 250 give 30 + 300 + 600 + 250 = 1180.
        int i4 = level * 100;
        int i5 = (toolCounts[0] + toolCounts[1] + toolCounts[2]) * 100;
        int i6 = remainingTime + i5 + i4 + score;
        graphics.drawImage(calliImages[24], i1, i2 + i3 * 0, 0);
        graphics.drawImage(calliImages[25], i1, i2 + i3 * 1, 0);
        graphics.drawImage(calliImages[26], i1, i2 + i3 * 2, 0);
        graphics.drawImage(calliImages[27], i1, i2 + i3 * 3 + 10, 0);
        ImageUtil.drawNumber(graphics, digitImage, 10, remainingTime, i1 + width, i2 + 3, 1);
        ImageUtil.drawNumber(graphics, digitImage, 10, i4, i1 + width, i2 + i3 * 1 + 3, 1);
        ImageUtil.drawNumber(graphics, digitImage, 10, i5, i1 + width, i2 + i3 * 2 + 3, 1);
        ImageUtil.drawNumber(graphics, digitImage, 10, i6, i1 + width, i2 + i3 * 3 + 13, 1);
        if (gameType == CLASSIC_GAME) {
            // The best score is kept as a running maximum, so repeat draws of the same result do
            // not change it further; keyFire saves it.
            bestScores[chapter - 1][level - 1] = Math.max(bestScores[chapter - 1][level - 1], i6);
        }
        ImageUtil.resetClip(graphics);
        graphics.drawImage(uiImages[38], (240 - uiImages[38].getWidth()) / 2, -3, 0);
        int i7 = uiImages[15].getWidth() / 2;
        int height = uiImages[15].getHeight();
        RenderUtil.drawRotatedRegion(graphics, uiImages[15], 0, 0, i7, height, 0, -2, 320 - height + 3);
    }

    public void drawTutorial(Graphics graphics) {
        // Only the third tip scrolls; the others are shown from their start.
        if (storyIndex == 2) {
            tipBox.startScroll();
            tipBox.update();
        } else {
            tipBox.resetScroll();
        }
        // Draws the tip into a 250x156 off-screen image, then draws that image with transform 5,
        // centered with width and height swapped: x = (240 - 156) / 2 = 42 and y = (320 - 250) / 2
        // = 35.
        Image image = Image.createImage(250, 156);
        Graphics graphics1 = image.getGraphics();
        graphics1.drawImage(uiImages[59], 0, 0, 0);
        int i1 = uiImages[15].getWidth() / 2;
        int height = uiImages[15].getHeight();
        tipBox.draw(graphics1, image.getWidth() / 2 - 110 + 2, 23, 16777215, 0);
        graphics1.setClip(0, 0, 250, 156);
        RenderUtil.drawRotatedRegion(graphics1, uiImages[15], 0, 0, i1, height, 0, image.getWidth() - i1, image.getHeight() - height + 3);
        RenderUtil.drawRotatedRegion(graphics, image, 0, 0, image.getWidth(), image.getHeight(), 5, (240 - image.getHeight()) / 2,
                (320 - image.getWidth()) / 2);
    }

    public void drawModeMenu(Graphics graphics) {
        graphics.drawImage(uiImages[5], 0, 0, 0);
        int i1 = -40;
        int width = uiImages[10].getWidth();
        int height = uiImages[10].getHeight();
        int i2 = (240 - width * 4) / 2;
        int i3 = 30;
        graphics.drawImage(uiImages[5], 0, 0, 0);
        // Three rows from y 30, 40 px apart, built like the main menu rows; their labels are
        // calliImages 6, 18 and 19.
        for (int i4 = 0; i4 < 3; i4++) {
            if (menuIndex == i4) {
                graphics.drawImage(uiImages[10], i2, i3 - i1 * i4, 0);
                RenderUtil.drawRotatedRegion(graphics, uiImages[10], 0, 0, width, height, 2, i2 + width * 3, i3 - i1 * i4);
                for (int i5 = 0; i5 < 2; i5++) {
                    graphics.drawImage(uiImages[11], i2 + width + width * i5, i3 - i1 * i4, 0);
                }
            } else {
                graphics.drawImage(uiImages[12], i2, i3 - i1 * i4, 0);
                RenderUtil.drawRotatedRegion(graphics, uiImages[12], 0, 0, width, height, 2, i2 + width * 3, i3 - i1 * i4);
                for (int i5 = 0; i5 < 2; i5++) {
                    graphics.drawImage(uiImages[13], i2 + width + width * i5, i3 - i1 * i4, 0);
                }
            }
        }
        int width1 = calliImages[6].getWidth();
        graphics.drawImage(calliImages[6], (240 - width1) / 2, i3 + 5, 0);
        graphics.drawImage(calliImages[18], (240 - width1) / 2, i3 + 5 - i1 * 1, 0);
        graphics.drawImage(calliImages[19], (240 - width1) / 2, i3 + 5 - i1 * 2, 0);
        int width2 = uiImages[41].getWidth();
        int height1 = uiImages[41].getHeight();
        // Description frame from y 185, three tile rows high, holding modeTextBox.
        int i4 = (240 - width2 * 7) / 2;
        int i5 = 185;
        graphics.drawImage(uiImages[41], i4, i5, 0);
        for (int i6 = 1; i6 < 6; i6++) {
            graphics.drawImage(uiImages[42], i4 + width2 * i6, i5, 0);
        }
        RenderUtil.drawRotatedRegion(graphics, uiImages[41], 0, 0, width2, height1, 2, i4 + width2 * 6, i5);
        for (int i6 = 1; i6 < 3; i6++) {
            graphics.drawImage(uiImages[43], i4, i5 + height1 * i6, 0);
            for (int i7 = 1; i7 < 6; i7++) {
                graphics.drawImage(uiImages[44], i4 + width2 * i7, i5 + height1 * i6, 0);
            }
            RenderUtil.drawRotatedRegion(graphics, uiImages[43], 0, 0, width2, height1, 2, i4 + width2 * 6, i5 + height1 * i6);
        }
        RenderUtil.drawRotatedRegion(graphics, uiImages[41], 0, 0, width2, height1, 1, i4, i5 + height1 * 3);
        RenderUtil.drawRotatedRegion(graphics, uiImages[41], 0, 0, width2, height1, 3, i4 + width2 * 6, i5 + height1 * 3);
        for (int i6 = 1; i6 < 6; i6++) {
            RenderUtil.drawRotatedRegion(graphics, uiImages[42], 0, 0, width2, height1, 1, i4 + width2 * i6, i5 + height1 * 3);
        }
        int i6 = uiImages[15].getWidth() / 2;
        int height2 = uiImages[15].getHeight();
        RenderUtil.drawRotatedRegion(graphics, uiImages[15], 0, 0, i6, height2, 0, -2, 320 - height2 + 3);
        RenderUtil.drawRotatedRegion(graphics, uiImages[15], i6, 0, i6, height2, 0, 240 - i6 + 2, 320 - height2 + 3);
        modeTextBox.update();
        modeTextBox.startScroll();
        modeTextBox.draw(graphics, 45, 220, 6091519, 1407231);
        // The locked-mode popup is centered at y 150.
        if (popupShown) {
            drawPopup(graphics, 150);
        }
    }

    public void drawSettings(Graphics graphics) {
        graphics.drawImage(uiImages[4], 0, 0, 0);
        int width = calliImages[33].getWidth();
        calliImages[33].getHeight();
        int i1 = 70;
        // Three theme swatches 70 px apart from x 15 (120 - 105), drawn from slots 56, 55 and 54
        // for themes 0, 1 and 2. uiImages[17] frames the current theme.
        int i2 = 120 - 3 * i1 / 2;
        int i3 = 70;
        for (int i4 = 0; i4 < 3; i4++) {
            graphics.drawImage(uiImages[56 - i4], i2 + i4 * i1, i3, 0);
        }
        graphics.drawImage(uiImages[17], i2 + theme * i1 - 2, i3 - 1, 0);
        // Keeps selIndex in step with volume while the volume row is active.
        if (menuIndex == 1) {
            selIndex = (byte) (volume / 20);
        }
        graphics.setColor(0);
        graphics.drawImage(calliImages[30], (240 - calliImages[30].getWidth()) / 2, 170, 0);
        graphics.drawImage(calliImages[31], 15, 223, 0);
        graphics.drawImage(calliImages[32], 185, 223, 0);
        // Five volume slots 25 px apart from x 60. The first volume / 20 slots are filled, so 60
        // fills three.
        for (int i4 = 0; i4 < 5; i4++) {
            graphics.drawImage(uiImages[48], 60 + i4 * 25, 220, 0);
        }
        graphics.setColor(16217088);
        for (int i4 = 0; i4 < volume / 20; i4++) {
            graphics.drawImage(uiImages[47], 60 + i4 * 25, 220, 0);
        }
        // The arrow pair surrounds the title for row 0 and the volume label for row 1.
        if (menuIndex == 0) {
            graphics.drawImage(uiImages[16], 120 - width / 3 - uiImages[16].getWidth(), 18, 0);
            RenderUtil.drawRotatedRegion(graphics, uiImages[16], 0, 0, uiImages[16].getWidth(), uiImages[16].getHeight(), 2, 120 + width / 3, 18);
        } else {
            graphics.drawImage(uiImages[16], 120 - calliImages[30].getWidth() / 2 - uiImages[16].getWidth(), 170, 0);
            RenderUtil.drawRotatedRegion(graphics, uiImages[16], 0, 0, uiImages[16].getWidth(), uiImages[16].getHeight(), 2, 120 + calliImages[30].getWidth() / 2, 170);
        }
        graphics.drawImage(calliImages[33], (240 - width) / 2, 25, 0);
        int i4 = uiImages[15].getWidth() / 2;
        int height1 = uiImages[15].getHeight();
        RenderUtil.drawRotatedRegion(graphics, uiImages[15], 0, 0, i4, height1, 0, -2, 320 - height1 + 3);
        if (transitioning) {
            graphics.setColor(0);
            drawTransition(graphics);
        }
    }

    public void drawHelp(Graphics graphics) {
        // The help text is not scrolled; its scroll position is reset every frame.
        helpTextBox.resetScroll();
        graphics.drawImage(uiImages[4], 0, 0, 0);
        int width = calliImages[2].getWidth();
        int i1 = 15;
        graphics.drawImage(uiImages[16], 120 - calliImages[2].getWidth() / 2 - uiImages[16].getWidth(), 12, 0);
        RenderUtil.drawRotatedRegion(graphics, uiImages[16], 0, 0, uiImages[16].getWidth(), uiImages[16].getHeight(), 2, 120 + calliImages[2].getWidth() / 2, 12);
        int width1 = uiImages[41].getWidth();
        int height = uiImages[41].getHeight();
        int i2 = (240 - width1 * 7) / 2;
        int i3 = 55;
        // Frame from y 55, eight tile rows high.
        graphics.drawImage(uiImages[41], i2, i3, 0);
        for (int i4 = 1; i4 < 6; i4++) {
            graphics.drawImage(uiImages[42], i2 + width1 * i4, i3, 0);
        }
        RenderUtil.drawRotatedRegion(graphics, uiImages[41], 0, 0, width1, height, 2, i2 + width1 * 6, i3);
        for (int i4 = 1; i4 < 7; i4++) {
            graphics.drawImage(uiImages[43], i2, i3 + height * i4, 0);
            for (int i5 = 1; i5 < 6; i5++) {
                graphics.drawImage(uiImages[44], i2 + width1 * i5, i3 + height * i4, 0);
            }
            RenderUtil.drawRotatedRegion(graphics, uiImages[43], 0, 0, width1, height, 2, i2 + width1 * 6, i3 + height * i4);
        }
        RenderUtil.drawRotatedRegion(graphics, uiImages[41], 0, 0, width1, height, 1, i2, i3 + height * 7);
        RenderUtil.drawRotatedRegion(graphics, uiImages[41], 0, 0, width1, height, 3, i2 + width1 * 6, i3 + height * 7);
        for (int i4 = 1; i4 < 6; i4++) {
            RenderUtil.drawRotatedRegion(graphics, uiImages[42], 0, 0, width1, height, 1, i2 + width1 * i4, i3 + height * 7);
        }
        graphics.drawImage(calliImages[2], (240 - width) / 2, i1, 0);
        int i4 = uiImages[15].getWidth() / 2;
        int height1 = uiImages[15].getHeight();
        RenderUtil.drawRotatedRegion(graphics, uiImages[15], 0, 0, i4, height1, 0, -2, 320 - height1 + 3);
        // Page pictures: page 2 shows uiImages[60], page 3 the hint and shuffle icons (36 and 34,
        // as placed in drawTools), and page 4 the time icon (35).
        if (helpPage == 2) {
            graphics.drawImage(uiImages[60], (240 - uiImages[60].getWidth()) / 2, 160 - uiImages[60].getHeight() / 3, 0);
        } else if (helpPage == 3) {
            graphics.drawImage(uiImages[36], 44, 120, 0);
            graphics.drawImage(uiImages[34], 44, 192, 0);
        } else if (helpPage == 4) {
            graphics.drawImage(uiImages[35], 44, 100, 0);
        }
        helpTextBox.draw(graphics, 45, 95, 6091519, 1407231);
        if (transitioning) {
            drawTransition(graphics);
        }
    }

    public void drawAbout(Graphics graphics) {
        graphics.drawImage(uiImages[4], 0, 0, 0);
        int width = calliImages[3].getWidth();
        int i1 = 6;
        int width1 = uiImages[41].getWidth();
        int height = uiImages[41].getHeight();
        int i2 = (240 - width1 * 7) / 2;
        int i3 = 32;
        graphics.drawImage(uiImages[41], i2, i3, 0);
        for (int i4 = 1; i4 < 6; i4++) {
            graphics.drawImage(uiImages[42], i2 + width1 * i4, i3, 0);
        }
        RenderUtil.drawRotatedRegion(graphics, uiImages[41], 0, 0, width1, height, 2, i2 + width1 * 6, i3);
        for (int i4 = 1; i4 < 7; i4++) {
            graphics.drawImage(uiImages[43], i2, i3 + height * i4, 0);
            for (int i5 = 1; i5 < 6; i5++) {
                graphics.drawImage(uiImages[44], i2 + width1 * i5, i3 + height * i4, 0);
            }
            RenderUtil.drawRotatedRegion(graphics, uiImages[43], 0, 0, width1, height, 2, i2 + width1 * 6, i3 + height * i4);
        }
        RenderUtil.drawRotatedRegion(graphics, uiImages[41], 0, 0, width1, height, 1, i2, i3 + height * 7);
        RenderUtil.drawRotatedRegion(graphics, uiImages[41], 0, 0, width1, height, 3, i2 + width1 * 6, i3 + height * 7);
        for (int i4 = 1; i4 < 6; i4++) {
            RenderUtil.drawRotatedRegion(graphics, uiImages[42], 0, 0, width1, height, 1, i2 + width1 * i4, i3 + height * 7);
        }
        // The about text scrolls inside a frame from y 32.
        aboutBox.startScroll();
        aboutBox.update();
        aboutBox.draw(graphics, 40, 66, 6091519, 1407231);
        ImageUtil.resetClip(graphics);
        graphics.drawImage(calliImages[3], (240 - width) / 2, i1, 0);
        int i4 = uiImages[15].getWidth() / 2;
        int height1 = uiImages[15].getHeight();
        RenderUtil.drawRotatedRegion(graphics, uiImages[15], 0, 0, i4, height1, 0, -2, 320 - height1 + 3);
    }

    public void drawExitConfirm(Graphics graphics) {
        graphics.drawImage(uiImages[5], 0, 0, 0);
        int width = calliImages[4].getWidth();
        int height = calliImages[4].getHeight();
        int i1 = 75;
        int i2 = 260;
        // Question text at y 150 with its label image. Both corner halves mark the tap areas,
        // which the default pointer case maps to softLeft (confirm) and softRight (back).
        ImageUtil.drawWrappedText(graphics, "\u786e\u5b9a\u8981\u9000\u51fa\u6e38\u620f\u5417?", 12, 150, 0, GameFonts.smallFont, 240, 320);
        graphics.drawImage(calliImages[4], 240 - width - i1, 320 - height - i2, 0);
        int i3 = uiImages[15].getWidth() / 2;
        int height1 = uiImages[15].getHeight();
        RenderUtil.drawRotatedRegion(graphics, uiImages[15], 0, 0, i3, height1, 0, -2, 320 - height1 + 3);
        RenderUtil.drawRotatedRegion(graphics, uiImages[15], i3, 0, i3, height1, 0, 240 - i3 + 2, 320 - height1 + 3);
    }

    public void drawStory(Graphics graphics) {
        graphics.drawImage(uiImages[5], 0, 0, 0);
        int width = uiImages[6].getWidth();
        int height = uiImages[6].getHeight();
        // A top frame built from uiImages[6..9] with a lower edge from 39 and 40, then a text
        // frame from y 163 for modeTextBox.
        int i1 = (240 - width * 8) / 2 + 8;
        int i2 = 0;
        int i3 = 15;
        graphics.drawImage(uiImages[6], i1, i2, 0);
        for (int i4 = 1; i4 < 7; i4++) {
            graphics.drawImage(uiImages[7], i1 + width * i4, i2, 0);
        }
        RenderUtil.drawRotatedRegion(graphics, uiImages[6], 0, 0, width, height, 2, i1 + width * 6 + i3, i2);
        for (int i4 = 1; i4 < 5; i4++) {
            graphics.drawImage(uiImages[8], i1, i2 + height * i4, 0);
            for (int i5 = 1; i5 < 7; i5++) {
                graphics.drawImage(uiImages[9], i1 + width * i5, i2 + height * i4, 0);
            }
            RenderUtil.drawRotatedRegion(graphics, uiImages[8], 0, 0, width, height, 2, i1 + width * 6 + i3, i2 + height * i4);
        }
        for (int i4 = 1; i4 < 7; i4++) {
            graphics.drawImage(uiImages[40], i1 + width * i4, i2 + height * 5 - 14, 0);
        }
        RenderUtil.drawRotatedRegion(graphics, uiImages[39], 0, 0, width, height, 0, i1, i2 + height * 5 - 14);
        RenderUtil.drawRotatedRegion(graphics, uiImages[39], 0, 0, width, height, 2, i1 + width * 6 + i3, i2 + height * 5 - 14);
        int width1 = uiImages[41].getWidth();
        int height1 = uiImages[41].getHeight();
        int i4 = (240 - width1 * 7) / 2;
        int i5 = 163;
        graphics.drawImage(uiImages[41], i4, i5, 0);
        for (int i6 = 1; i6 < 6; i6++) {
            graphics.drawImage(uiImages[42], i4 + width1 * i6, i5, 0);
        }
        RenderUtil.drawRotatedRegion(graphics, uiImages[41], 0, 0, width1, height1, 2, i4 + width1 * 6, i5);
        for (int i6 = 1; i6 < 4; i6++) {
            graphics.drawImage(uiImages[43], i4, i5 + height1 * i6, 0);
            for (int i7 = 1; i7 < 6; i7++) {
                graphics.drawImage(uiImages[44], i4 + width1 * i7, i5 + height1 * i6, 0);
            }
            RenderUtil.drawRotatedRegion(graphics, uiImages[43], 0, 0, width1, height1, 2, i4 + width1 * 6, i5 + height1 * i6);
        }
        RenderUtil.drawRotatedRegion(graphics, uiImages[41], 0, 0, width1, height1, 1, i4, i5 + height1 * 4);
        RenderUtil.drawRotatedRegion(graphics, uiImages[41], 0, 0, width1, height1, 3, i4 + width1 * 6, i5 + height1 * 4);
        for (int i6 = 1; i6 < 6; i6++) {
            RenderUtil.drawRotatedRegion(graphics, uiImages[42], 0, 0, width1, height1, 1, i4 + width1 * i6, i5 + height1 * 4);
        }
        int i6 = uiImages[15].getWidth() / 2;
        int height2 = uiImages[15].getHeight();
        // After the ending the title image changes and only the left corner half is drawn;
        // otherwise both halves are drawn.
        if (gameCompleted) {
            graphics.drawImage(uiImages[30], (240 - uiImages[30].getWidth()) / 2, i2 + 10, 0);
        } else {
            graphics.drawImage(uiImages[29], (240 - uiImages[29].getWidth()) / 2, i2 + 10, 0);
            RenderUtil.drawRotatedRegion(graphics, uiImages[15], i6, 0, i6, height2, 0, 240 - i6 + 2, 320 - height2 + 3);
        }
        RenderUtil.drawRotatedRegion(graphics, uiImages[15], 0, 0, i6, height2, 0, -2, 320 - height2 + 3);
        ImageUtil.resetClip(graphics);
        modeTextBox.update();
        modeTextBox.startScroll();
        modeTextBox.draw(graphics, 45, 200, 6091519, 1407231);
    }

    public void drawPause(Graphics graphics) {
        // Black screen with one text line and the left corner half.
        ImageUtil.resetClip(graphics);
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        ImageUtil.drawWrappedText(graphics, "\u6e38\u620f\u6682\u505c\u4e2d", 8, 160, 16777215, GameFonts.smallFont, 240, 320);
        int i1 = uiImages[15].getWidth() / 2;
        int height = uiImages[15].getHeight();
        RenderUtil.drawRotatedRegion(graphics, uiImages[15], 0, 0, i1, height, 0, -2, 320 - height + 3);
    }

    public void drawGameMenu(Graphics graphics) {
        // Five items laid out along x, 38 px apart from x = 120 + button height, each drawn
        // through drawRotatedRegion; pointerPressed uses the same 38 px strips.
        int i1 = -38;
        int width = uiImages[12].getWidth();
        int height = uiImages[12].getHeight();
        int i2 = (240 + height * 2) / 2;
        int i3 = 160 - width * 2;
        for (int i4 = 0; i4 < 5; i4++) {
            if (selIndex == i4) {
                RenderUtil.drawRotatedRegion(graphics, uiImages[10], 0, 0, width, height, 5, i2 + i1 * i4, i3);
                for (int i5 = 0; i5 < 2; i5++) {
                    RenderUtil.drawRotatedRegion(graphics, uiImages[11], 0, 0, width, height, 5, i2 + i1 * i4, i3 + width * (i5 + 1));
                }
                RenderUtil.drawRotatedRegion(graphics, uiImages[10], 0, 0, width, height, 7, i2 + i1 * i4, i3 + width * 3);
            } else {
                RenderUtil.drawRotatedRegion(graphics, uiImages[12], 0, 0, width, height, 5, i2 + i1 * i4, i3);
                for (int i5 = 0; i5 < 2; i5++) {
                    RenderUtil.drawRotatedRegion(graphics, uiImages[13], 0, 0, width, height, 5, i2 + i1 * i4, i3 + width * (i5 + 1));
                }
                RenderUtil.drawRotatedRegion(graphics, uiImages[12], 0, 0, width, height, 7, i2 + i1 * i4, i3 + width * 3);
            }
        }
        int width1 = calliImages[5].getWidth();
        int height1 = calliImages[5].getHeight();
        // Item labels are calliImages 5, 1, 2, 21 and 22, offset 8 or 9 px into each strip.
        RenderUtil.drawRotatedRegion(graphics, calliImages[5], 0, 0, width1, height1, 5, i2 + 8, i3 + width);
        RenderUtil.drawRotatedRegion(graphics, calliImages[1], 0, 0, width1, height1, 5, i2 + i1 * 1 + 9, i3 + width);
        RenderUtil.drawRotatedRegion(graphics, calliImages[2], 0, 0, width1, height1, 5, i2 + i1 * 2 + 9, i3 + width);
        RenderUtil.drawRotatedRegion(graphics, calliImages[21], 0, 0, width1, height1, 5, i2 + i1 * 3 + 9, i3 + width);
        RenderUtil.drawRotatedRegion(graphics, calliImages[22], 0, 0, width1, height1, 5, i2 + i1 * 4 + 9, i3 + width);
    }

    public void drawLevelSelect(Graphics graphics) {
        graphics.drawImage(uiImages[5], 0, 0, 0);
        int width = uiImages[6].getWidth();
        int height = uiImages[6].getHeight();
        // Top panel five tiles wide holding the chapter art and its frame image.
        int i1 = (240 - width * 5) / 2;
        int i2 = 0;
        graphics.drawImage(uiImages[6], i1, i2, 0);
        for (int i3 = 1; i3 < 4; i3++) {
            graphics.drawImage(uiImages[7], i1 + width * i3, i2, 0);
        }
        RenderUtil.drawRotatedRegion(graphics, uiImages[6], 0, 0, width, height, 2, i1 + width * 4, i2);
        for (int i3 = 1; i3 < 3; i3++) {
            graphics.drawImage(uiImages[8], i1, i2 + height * i3, 0);
            for (int i4 = 1; i4 < 4; i4++) {
                graphics.drawImage(uiImages[9], i1 + width * i4, i2 + height * i3, 0);
            }
            RenderUtil.drawRotatedRegion(graphics, uiImages[8], 0, 0, width, height, 2, i1 + width * 4, i2 + height * i3);
        }
        for (int i3 = 1; i3 < 4; i3++) {
            graphics.drawImage(uiImages[40], i1 + width * i3, i2 + height * 3 - 14, 0);
        }
        RenderUtil.drawRotatedRegion(graphics, uiImages[39], 0, 0, width, height, 0, i1, i2 + height * 3 - 14);
        RenderUtil.drawRotatedRegion(graphics, uiImages[39], 0, 0, width, height, 2, i1 + width * 4, i2 + height * 3 - 14);
        graphics.drawImage(uiImages[17 + chapter], (240 - uiImages[17 + chapter].getWidth()) / 2, 30, 0);
        graphics.drawImage(uiImages[17], (240 - uiImages[17].getWidth()) / 2, 30, 0);
        int i3 = -37;
        int width1 = uiImages[10].getWidth();
        int height1 = uiImages[10].getHeight();
        int i4 = (240 - width1 * 4) / 2;
        int i5 = 110;
        ImageUtil.resetClip(graphics);
        // Five level rows from y 107, 37 px apart, drawn with highlighted, unlocked or locked art
        // (slots 50 and 51 for locked rows).
        for (int i6 = 0; i6 < 5; i6++) {
            if (menuIndex == i6) {
                graphics.drawImage(uiImages[10], i4, i5 - i3 * i6 - 3, 0);
                RenderUtil.drawRotatedRegion(graphics, uiImages[10], 0, 0, width1, height1, 2, i4 + width1 * 3, i5 - i3 * i6 - 3);
                for (int i7 = 0; i7 < 2; i7++) {
                    graphics.drawImage(uiImages[11], i4 + width1 + width1 * i7, i5 - i3 * i6 - 3, 0);
                }
            } else if (unlocked[chapter - 1][i6]) {
                graphics.drawImage(uiImages[12], i4, i5 - i3 * i6 - 3, 0);
                RenderUtil.drawRotatedRegion(graphics, uiImages[12], 0, 0, width1, height1, 2, i4 + width1 * 3, i5 - i3 * i6 - 3);
                for (int i7 = 0; i7 < 2; i7++) {
                    graphics.drawImage(uiImages[13], i4 + width1 + width1 * i7, i5 - i3 * i6 - 3, 0);
                }
            } else {
                graphics.drawImage(uiImages[50], i4, i5 - i3 * i6 - 3, 0);
                RenderUtil.drawRotatedRegion(graphics, uiImages[50], 0, 0, width1, height1, 2, i4 + width1 * 3, i5 - i3 * i6 - 3);
                for (int i7 = 0; i7 < 2; i7++) {
                    graphics.drawImage(uiImages[51], i4 + width1 + width1 * i7, i5 - i3 * i6 - 3, 0);
                }
            }
        }
        int i6 = uiImages[31].getWidth() / 11;
        int height2 = uiImages[31].getHeight();
        // Unlocked rows show the chapter glyph, glyph 10 and the level glyph; locked rows show
        // uiImages[53].
        for (int i7 = 0; i7 < 5; i7++) {
            if (unlocked[chapter - 1][i7]) {
                RenderUtil.drawRotatedRegion(graphics, uiImages[31], chapter * i6, 0, i6, height2, 0, (240 - i6 * 3) / 2, i5 - i3 * i7 + 5);
                RenderUtil.drawRotatedRegion(graphics, uiImages[31], 10 * i6, 0, i6, height2, 0, (240 - i6 * 3) / 2 + i6, i5 - i3 * i7 + 5);
                RenderUtil.drawRotatedRegion(graphics, uiImages[31], (i7 + 1) * i6, 0, i6, height2, 0, (240 - i6 * 3) / 2 + i6 * 2, i5 - i3 * i7 + 5);
            } else {
                graphics.drawImage(uiImages[53], (240 - uiImages[53].getWidth()) / 2, i5 - i3 * i7 + 5, 0);
            }
        }
        ImageUtil.resetClip(graphics);
        graphics.drawImage(calliImages[28], 38, 320 - calliImages[28].getHeight(), 0);
        // Best score for the highlighted level.
        ImageUtil.drawNumber(graphics, digitImage, 10, bestScores[chapter - 1][menuIndex], 38 + calliImages[28].getWidth() + 2, 320 - calliImages[28].getHeight() + 3, 1);
        ImageUtil.resetClip(graphics);
        if (unlocked[chapter - 1][0]) {
            graphics.drawImage(calliImages[7 + chapter], (240 - calliImages[7 + chapter].getWidth()) / 2, 2, 0);
        } else {
            graphics.drawImage(darkImages[chapter], (240 - darkImages[chapter].getWidth()) / 2, 2, 0);
        }
        int i7 = uiImages[15].getWidth() / 2;
        int height3 = uiImages[15].getHeight();
        RenderUtil.drawRotatedRegion(graphics, uiImages[15], 0, 0, i7, height3, 0, -2, 320 - height3 + 3);
        RenderUtil.drawRotatedRegion(graphics, uiImages[15], i7, 0, i7, height3, 0, 240 - i7 + 2, 320 - height3 + 3);
        if (popupShown) {
            drawPopup(graphics, 180);
        }
        if (transitioning) {
            ImageUtil.resetClip(graphics);
            graphics.setColor(0);
            drawTransition(graphics);
        }
    }

    public void drawIntro(Graphics graphics) {
        // Intro frame from the loaded animation, with the current stage's caption at introX,
        // vertically centered.
        animation.drawSequence(graphics, 0, introTick, 120, 160);
        ImageUtil.resetClip(graphics);
        graphics.drawImage(calliImages[34 + introStage], introX, (320 - calliImages[34 + introStage].getHeight()) / 2, 0);
    }

    public void updateIntro() {
        // The stage follows elapsed time in 930 ms slices; a new stage restarts its caption at x
        // 240.
        switch ((int) ((System.currentTimeMillis() - introStartTime) / 930.0)) {
            case 0:
                if (introStage == 0) {
                    break;
                }
                introStage = 0;
                introX = 240;
                break;
            case 1:
                if (introStage == 1) {
                    break;
                }
                introStage = 1;
                introX = 240;
                break;
            case 2:
                if (introStage == 2) {
                    break;
                }
                introStage = 2;
                introX = 240;
                break;
            case 3:
                if (introStage == 3) {
                    break;
                }
                introStage = 3;
                introX = 240;
                break;
            default:
                // From 3720 ms on, the intro ends, the first tip is queued if tips are not done,
                // and gameStart is reset so the time limit counts from this moment.
                if (!storyDone) {
                    storyPending = true;
                }
                introPlaying = false;
                introTick = 0;
                gameStart = System.currentTimeMillis();
                break;
        }
        // elapsedSecs stays 0 during the intro.
        elapsedSecs = 0;
        // The caption moves 30 px per call and stops at 90 after five calls (240, 210, ..., 90).
        if (introX > 96) {
            introX -= 30;
        }
        introTick++;
    }

    public void drawPopup(Graphics graphics, int top) {
        ImageUtil.resetClip(graphics);
        // Nine-slice frame centered on x 120 at y top. The inner area is (6 * popupSize + 1) by (2
        // * popupSize + 1) pieces of tileSize px, with one border piece on each side; at size 3
        // that makes 21 by 9 pieces, or 189 by 81 px.
        int i2 = 120 - tileSize / 2;
        int i3 = top;
        int i4 = 3;
        int i5 = 1;
        for (int i6 = -popupSize * i5; i6 <= popupSize * i5; i6++) {
            for (int i7 = -popupSize * i4; i7 <= popupSize * i4; i7++) {
                graphics.drawImage(frameParts[4], i2 + i7 * tileSize, i3 + i6 * tileSize, 0);
            }
            graphics.drawImage(frameParts[3], i2 + (-popupSize * i4 - 1) * tileSize, i3 + i6 * tileSize, 0);
            graphics.drawImage(frameParts[5], i2 + (popupSize * i4 + 1) * tileSize, i3 + i6 * tileSize, 0);
        }
        for (int i6 = -popupSize * i4; i6 <= popupSize * i4; i6++) {
            graphics.drawImage(frameParts[1], i2 + i6 * tileSize, i3 + (-popupSize * i5 - 1) * tileSize, 0);
            graphics.drawImage(frameParts[7], i2 + i6 * tileSize, i3 + (popupSize * i5 + 1) * tileSize, 0);
        }
        graphics.drawImage(frameParts[0], i2 + (-i4 * popupSize - 1) * tileSize, i3 + (-popupSize * i5 - 1) * tileSize, 0);
        graphics.drawImage(frameParts[2], i2 + (i4 * popupSize + 1) * tileSize, i3 + (-popupSize * i5 - 1) * tileSize, 0);
        graphics.drawImage(frameParts[6], i2 + (-i4 * popupSize - 1) * tileSize, i3 + (popupSize * i5 + 1) * tileSize, 0);
        graphics.drawImage(frameParts[8], i2 + (i4 * popupSize + 1) * tileSize, i3 + (popupSize * i5 + 1) * tileSize, 0);
        // The frame grows one step per call, and the message only appears once it is full.
        if (popupSize < 3) {
            popupSize++;
        } else if (showResult) {
            // Result popups show the ending text, a new chapter's title for level 1, or the
            // chapter and level glyphs otherwise.
            if (gameCompleted && introEnabled) {
                int i6 = 120;
                graphics.drawImage(calliImages[16], i6 - calliImages[16].getWidth() - 15, i3 - 12, 0);
                graphics.drawImage(calliImages[18], i6 - 15, i3 - 22, 0);
                graphics.drawImage(calliImages[19], i6 - 15, i3 + 4, 0);
            } else {
                int i6 = uiImages[31].getWidth() / 11;
                int height = uiImages[31].getHeight();
                if (level == 1) {
                    graphics.drawImage(calliImages[16], 120 - calliImages[8].getWidth() / 2 - 22, i3 - 12, 0);
                    graphics.drawImage(calliImages[7 + chapter], 112, i3 - 11, 0);
                } else {
                    graphics.drawImage(calliImages[14], 120 - calliImages[8].getWidth() + 14, i3 - 12, 0);
                    RenderUtil.drawRotatedRegion(graphics, uiImages[31], chapter * i6, 0, i6, height, 0, 140, i3 - 8);
                    RenderUtil.drawRotatedRegion(graphics, uiImages[31], 10 * i6, 0, i6, height, 0, 140 + i6, i3 - 8);
                    RenderUtil.drawRotatedRegion(graphics, uiImages[31], level * i6, 0, i6, height, 0, 140 + i6 * 2, i3 - 8);
                }
            }
        } else {
            // Not a result: the locked message.
            graphics.drawImage(calliImages[15], (240 - calliImages[15].getWidth()) / 2, i3 - calliImages[15].getHeight() / 2, 0);
        }
    }

    public void drawLoading(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        graphics.setColor(16777215);
        int i1 = 250;
        int i2 = 184;
        int i3 = 24;
        int i4 = 52;
        int i5 = 20;
        // The blinking label alternates between two 52x20 regions of loadingImage on each frame.
        if (frameCount % 2 == 0) {
            RenderUtil.drawRotatedRegion(graphics, loadingImage, 190, 2, i4, i5 - 1, 0, (240 - i4) / 2, i1 - 35);
        } else {
            RenderUtil.drawRotatedRegion(graphics, loadingImage, 190, 26, i4, i5, 0, (240 - i4) / 2, i1 - 35);
        }
        RenderUtil.drawRotatedRegion(graphics, loadingImage, 0, 0, i2, i3, 0, (240 - i2) / 2, i1);
        // The progress bar fills loadingStep eighths of 184 px; step 4, for example, shows 92 px.
        RenderUtil.drawRotatedRegion(graphics, loadingImage, 0, 25, i2 * loadingStep / 8, 22, 0, (240 - i2) / 2, i1);
    }

    public void drawBanner(Graphics graphics) {
        if (timeOut) {
            // The banner slides in from x 240 and bounces against x 80. Phase 2 speeds it left by
            // 2 per call; below 80 its speed flips, and phase 1 slows it by 8 per call until it
            // passes bounceLimit, which then drops by 20. After limits 125, 105 and 85, the next
            // turn finds 65, below 80, and the banner ends.
            RenderUtil.drawRotatedRegion(graphics, uiImages[37], 0, 0, uiImages[37].getWidth(), uiImages[37].getHeight(), 5, bannerX, (320 - uiImages[37].getWidth()) / 2);
            bannerX += bannerSpeed;
            switch (bouncePhase) {
                case 1:
                    bannerSpeed -= 8;
                    if (bannerX > bounceLimit) {
                        if (bounceLimit < 80) {
                            break;
                        }
                        bouncePhase = 2;
                        bounceLimit -= 20;
                    }
                    return;
                case 2:
                    bannerSpeed -= 2;
                    if (bannerX < 80) {
                        bouncePhase = 1;
                        bannerSpeed = -bannerSpeed;
                    }
                    return;
                default:
                    break;
            }
            // Time-out: unloads to level select in classic mode and to mode select otherwise.
            if (gameType == CLASSIC_GAME) {
                nextMode = GameCanvas.LEVEL_SELECT_MODE;
            } else {
                nextMode = GameCanvas.MODE_SELECT_MODE;
            }
            timeOut = false;
            bannerShown = false;
            GameCanvas.mode = GameCanvas.MENU_STATE;
            GameCanvas.subMode = GameCanvas.GAME_UNLOADING_MODE;
            unloadGameStep();
        } else {
            RenderUtil.drawRotatedRegion(graphics, uiImages[38], 0, 0, uiImages[38].getWidth(), uiImages[38].getHeight(), 5, bannerX, (320 - uiImages[38].getWidth()) / 2);
            bannerX += bannerSpeed;
            switch (bouncePhase) {
                case 1:
                    bannerSpeed -= 8;
                    if (bannerX > bounceLimit) {
                        if (bounceLimit < 80) {
                            break;
                        }
                        bouncePhase = 2;
                        // The clear banner lowers the limit by 22: 125, 103, 81, and then 59 ends
                        // it.
                        bounceLimit -= 22;
                    }
                    return;
                case 2:
                    bannerSpeed -= 2;
                    if (bannerX < 80) {
                        bouncePhase = 1;
                        bannerSpeed = -bannerSpeed;
                    }
                    return;
                default:
                    break;
            }
            // Endless mode moves to the next level in place with a new board until chapter 6 level
            // 5, then shows the result.
            if (gameType == ENDLESS_GAME) {
                if (chapter == 6 && level == 5) {
                    showResult = true;
                    GameCanvas.mode = GameCanvas.MENU_STATE;
                    GameCanvas.subMode = GameCanvas.GAME_UNLOADING_MODE;
                    bannerShown = false;
                    unloadGameStep();
                } else {
                    if (level < 5) {
                        level++;
                    } else {
                        chapter++;
                        level = 1;
                    }
                    initLevel();
                    shuffle();
                    bannerShown = false;
                }
            } else if (gameType == PATTERN_GAME) {
                // Pattern mode plays maps 1..10 in turn, then shows the result and starts over at
                // map 1.
                mapIndex++;
                if (mapIndex < 11) {
                    loadMap();
                    bannerShown = false;
                } else {
                    mapIndex = 1;
                    showResult = true;
                    GameCanvas.mode = GameCanvas.MENU_STATE;
                    GameCanvas.subMode = GameCanvas.GAME_UNLOADING_MODE;
                    bannerShown = false;
                    unloadGameStep();
                }
            } else {
                showResult = true;
                GameCanvas.mode = GameCanvas.MENU_STATE;
                GameCanvas.subMode = GameCanvas.GAME_UNLOADING_MODE;
                bannerShown = false;
                unloadGameStep();
            }
        }
        // Resets the bounce state for the next banner; this is only reached on the call that ended
        // the banner.
        bannerShown = false;
        bannerX = 240;
        bounceLimit = 125;
        bannerSpeed = -16;
        bouncePhase = 2;
    }

    // 寻找一对可消除的方块，找到时记入 hintRow1/hintCol1/hintRow2/hintCol2
    public boolean findHint() {
        // Tests every tile against every tile in the same or a later row and stores the first
        // linkable pair. Each test may run twoCornerPath, which overwrites hintCells. Returns
        // false when no pair links.
        for (int i1 = 0; i1 < 10; i1++) {
            for (int i2 = 0; i2 < 6; i2++) {
                if (board[i1][i2] != 0) {
                    for (int i3 = i1; i3 < 10; i3++) {
                        int i4 = 0;
                        while (i4 < 6) {
                            // Skips empty cells, the tile itself and pairs that do not link.
                            if (board[i3][i4] == 0 || i1 == i3 && i2 == i4 || linkTypeOf(i1, i2, i3, i4) == LINK_NONE) {
                                i4++;
                                continue;
                            }
                            hintRow1 = i1;
                            hintCol1 = i2;
                            hintRow2 = i3;
                            hintCol2 = i4;
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    public void drawParticles(Graphics graphics) {
        // Particles drift only over the theme 0 board.
        if (theme != 0) {
            return;
        }
        for (int i1 = 0; i1 < particles.length; i1++) {
            // When a particle leaves the left edge, it respawns to the right at x 240..499 with a
            // random y, direction and wobble of -7..7. The array starts zeroed, so every particle
            // first drifts from x 0 off the left edge.
            if (particles[i1][0] < -20) {
                particles[i1][0] = (short) (Math.abs(random.nextInt() % 260) + 240);
                particles[i1][1] = (short) Math.abs(random.nextInt() % 320);
                particles[i1][2] = (short) Math.abs(random.nextInt() % 2);
                particles[i1][3] = (short) (random.nextInt() % 8);
            }
            // The wobble swings between about -9 and 10, reversing at each end.
            if (particles[i1][2] == 1) {
                particles[i1][3]--;
                if (particles[i1][3] < -8) {
                    particles[i1][2] = 0;
                }
            } else {
                if (particles[i1][3] > 8) {
                    particles[i1][2] = 1;
                }
                particles[i1][3]++;
            }
            particles[i1][0]--;
            // One of three sprite frames is chosen at random on each call and drawn at the wobbled
            // y.
            RenderUtil.drawRotatedRegion(graphics, uiImages[58], Math.abs(random.nextInt() % 3) * uiImages[58].getWidth() / 3, 0, uiImages[58].getWidth() / 3,
                    uiImages[58].getHeight(), 0, particles[i1][0], particles[i1][1] + particles[i1][3]);
        }
    }

    private int linkTypeOf(int row1, int col1, int row2, int col2) {
        // Same tests as linkType for any two cells; findHint uses it.
        if (board[row1][col1] != board[row2][col2]) {
            return LINK_NONE;
        }
        if (rowClear(row1, col1, row2, col2)) {
            return LINK_ROW;
        }
        if (colClear(row1, col1, row2, col2)) {
            return LINK_COLUMN;
        }
        int type = oneCornerType(row1, col1, row2, col2);
        if (type != LINK_NONE) {
            return type;
        }
        if (twoCornerPath(row1, col1, row2, col2)) {
            return LINK_TWO_CORNERS;
        }
        return LINK_NONE;
    }

    public void setVolume(int value) {
        // Looks up the player's VolumeControl on each call and sets its level, which runs 0..100.
        // With no player the call does nothing.
        if (player != null) {
            controls = player.getControls();
            for (int i2 = 0; i2 < controls.length; i2++) {
                if (controls[i2] instanceof VolumeControl) {
                    volumeControl = (VolumeControl) controls[i2];
                }
            }
            volumeControl.setLevel(value);
        }
    }

    public void playMusic() {
        // Creates the track only when no player exists: the game track while useAltMusic is set,
        // the menu track otherwise. Stopping the player and setting it to null is how callers
        // switch tracks.
        if (this.player == null) {
            if (useAltMusic) {
                createPlayer("/Music/6.mid", "midi");
            } else {
                createPlayer("/Music/5.mid", "midi");
            }
            try {
                // Loops forever and applies the stored volume before starting. Failures are
                // printed and the player is left in place.
                this.player.setLoopCount(-1);
                this.player.realize();
                this.player.prefetch();
                setVolume(volume);
                this.player.start();
            } catch (Exception e1) {
                System.out.println("\u64ad\u653e\u97f3\u4e50\u5931\u8d25");
            }
        } else {
            this.player.getState();
            Player current = this.player;
        }
    }

    public void createPlayer(String path, String type) {
        // Only builds a player when none exists. "wav" and "midi" pick the MIME type; any other
        // type leaves player null.
        if (player == null) {
            try {
                InputStream resourceAsStream = getClass().getResourceAsStream(path);
                if (type.compareTo("wav") == 0) {
                    player = Manager.createPlayer(resourceAsStream, "audio/x-wav");
                } else if (type.compareTo("midi") == 0) {
                    player = Manager.createPlayer(resourceAsStream, "audio/midi");
                }
            } catch (Exception e1) {
                System.out.println("\u52a0\u8f7d\u97f3\u4e50\u5931\u8d25!");
            }
        }
    }

    public void stopMusic() {
        // Drops the player so that the next playMusic creates a new one.
        if (player != null) {
            try {
                player.stop();
                player = null;
            } catch (Exception e1) {
                System.out.println("\u97f3\u4e50\u505c\u6b62\u5931\u8d25!");
            }
        }
    }

    public void startTransition(int type, byte target) {
        // Stores the type and target screen. Types 1 and 2 start with full 20 px squares that
        // shrink; types 5 and 6 start at 0 and grow, and type 5's wave starts at row 15.
        effectType = type;
        this.nextMode = target;
        transitioning = true;
        switch (type) {
            case 1:
            case 2:
                for (int i2 = 0; i2 < effectValues.length; i2++) {
                    effectValues[i2] = 20;
                }
                effectStep = 0;
                break;
            case 3:
                // Type 3: eight arcs of 46 degrees each.
                for (int i2 = 0; i2 < 8; i2++) {
                    effectValues[i2] = 46;
                }
                break;
            case 4:
                for (int i2 = 0; i2 < effectValues.length; i2++) {
                    // Type 4: bar widths 200..269.
                    effectValues[i2] = Math.abs(random.nextInt() % 70) + 200;
                }
                break;
            case 5:
            case 6:
                for (int i2 = 0; i2 < effectValues.length; i2++) {
                    effectValues[i2] = 0;
                }
                effectStep = 15;
                break;
            default:
                break;
        }
    }

    public void drawTransition(Graphics graphics) {
        graphics.setColor(0);
        ImageUtil.resetClip(graphics);
        switch (effectType) {
            case 1:
                // Type 1: a 12 by 16 grid of squares 20 px apart, all of size effectValues[15],
                // shrinking 2 px per call, so it takes 10 calls to go from 20 to 0.
                for (int i1 = 0; i1 < 16; i1++) {
                    for (int i2 = 0; i2 < 12; i2++) {
                        graphics.fillRect(10 + i2 * 20 - effectValues[15] / 2, 10 + i1 * 20 - effectValues[15] / 2, effectValues[15], effectValues[15]);
                    }
                }
                effectValues[15] -= 2;
                if (effectValues[15] <= 0) {
                    transitioning = false;
                }
                break;
            case 2:
                // Type 2: row i1 uses its own size, and rows start shrinking one per call from the
                // top, so a wave runs down. Row 15 starts on call 16 and ends on call 25.
                for (int i1 = 0; i1 < 16; i1++) {
                    for (int i2 = 0; i2 < 12; i2++) {
                        if (effectValues[i1] > 0) {
                            graphics.fillRect(10 + i2 * 20 - effectValues[i1] / 2, 10 + i1 * 20 - effectValues[i1] / 2, effectValues[i1], effectValues[i1]);
                        }
                    }
                }
                for (int i1 = 0; i1 <= effectStep; i1++) {
                    effectValues[i1] -= 2;
                }
                if (effectStep < 15) {
                    effectStep++;
                }
                if (effectValues[15] <= 0) {
                    transitioning = false;
                }
                break;
            case 3:
                // Eight arcs of the same circle, each shrinking 4 degrees per call; the effect
                // ends when the first goes below 0, after 12 calls.
                for (int i1 = 0; i1 < 8; i1++) {
                    graphics.fillArc(-80, -40, 400, 400, i1 * 45, effectValues[i1]);
                    effectValues[i1] -= 4;
                }
                if (effectValues[0] < 0) {
                    transitioning = false;
                }
                break;
            case 4:
                for (int i1 = 0; i1 < 16; i1++) {
                    for (int i2 = 0; i2 < 16; i2++) {
                        // Sixteen bands of 16 three-pixel bars, 48 px apart, shortened by 20 per
                        // call until bar 0 passes -30.
                        graphics.fillRect(-2, i2 * 3 + i1 * 48, effectValues[i2], 3);
                    }
                }
                for (int i1 = 0; i1 < 16; i1++) {
                    effectValues[i1] -= 20;
                }
                if (effectValues[0] < -30) {
                    transitioning = false;
                }
                break;
            case 5:
                // Type 5: rows grow from the bottom up in a wave. When row 0 reaches 20 the screen
                // is covered, the target screen opens, and type 2 uncovers it.
                for (int i1 = 15; i1 >= 0; i1--) {
                    for (int i2 = 0; i2 < 12; i2++) {
                        if (effectValues[i1] > 0) {
                            graphics.fillRect(10 + i2 * 20 - effectValues[i1] / 2, 10 + i1 * 20 - effectValues[i1] / 2, effectValues[i1], effectValues[i1]);
                        }
                    }
                }
                for (int i1 = 15; i1 >= effectStep; i1--) {
                    effectValues[i1] += 2;
                }
                if (effectStep > 0) {
                    effectStep--;
                }
                if (effectValues[0] >= 20) {
                    if (nextMode == GameCanvas.SETTINGS_MODE) {
                        selIndex = theme;
                        menuIndex = 0;
                    }
                    GameCanvas.mode = GameCanvas.MENU_STATE;
                    GameCanvas.subMode = nextMode;
                    startTransition(2, (byte) 0);
                }
                break;
            case 6:
                // Type 6: all squares grow together to 20 in 10 calls, then the target screen
                // opens and type 1 uncovers it.
                for (int i1 = 0; i1 < 16; i1++) {
                    for (int i2 = 0; i2 < 12; i2++) {
                        graphics.fillRect(10 + i2 * 20 - effectValues[15] / 2, 10 + i1 * 20 - effectValues[15] / 2, effectValues[15], effectValues[15]);
                    }
                }
                effectValues[15] += 2;
                if (effectValues[15] >= 20) {
                    GameCanvas.mode = GameCanvas.MENU_STATE;
                    if (nextMode == GameCanvas.SETTINGS_MODE) {
                        selIndex = theme;
                        menuIndex = 0;
                    }
                    GameCanvas.subMode = nextMode;
                    startTransition(1, (byte) 0);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Touch input. BOARD_STATE is the board and MENU_STATE the menu screens. Hit areas follow the
     * rotated layouts drawn elsewhere, so some compare x against image heights.
     */
    public void pointerPressed(int x, int y) {
        switch (GameCanvas.mode) {
            case GameCanvas.BOARD_STATE:
                {
                    // Result: only the bottom-left corner continues.
                    if (showResult) {
                        if (x < 30 && y > 290) {
                            keyFire();
                        }
                        return;
                    }
                    if (storyPending) {
                        // The tip box area, with the image's width and height swapped as
                        // drawTutorial draws it.
                        if (x >= (240 - uiImages[59].getHeight()) / 2 && x < (240 + uiImages[59].getHeight()) / 2
                                && y >= (320 - uiImages[59].getWidth()) / 2 && y < (320 + uiImages[59].getWidth()) / 2) {
                            keyFire();
                        }
                        return;
                    }
                    if (confirmExit) {
                        // Bottom-left confirms the exit and bottom-right cancels; inRect includes
                        // its edges.
                        if (inRect(x, y, 0, 270, 50, 320)) {
                            keyFire();
                        } else if (inRect(x, y, 190, 270, 240, 320)) {
                            confirmExit = false;
                        }
                        return;
                    } else if (menuOpen) {
                        int i3 = -38;
                        int width = uiImages[12].getWidth();
                        int i4 = uiImages[12].getHeight() - 3;
                        int i5 = (240 + i4 * 2) / 2 + 8;
                        int i6 = 160 - width * 2;
                        // Five strips 38 px apart matching drawGameMenu. Strip 0 starts at x (240
                        // + 2h) / 2 + 8, where h is the button height minus 3.
                        if (x >= i5 && x < i5 + i4 && y >= i6 && y < i6 + width * 4) {
                            selIndex = 0;
                            keyFire();
                        } else if (x >= i5 + i3 && x < i5 + i3 + i4 && y >= i6 && y < i6 + width * 4) {
                            selIndex = 1;
                            keyFire();
                        } else if (x >= i5 + i3 * 2 && x < i5 + i3 * 2 + i4 && y >= i6 && y < i6 + width * 4) {
                            selIndex = 2;
                            keyFire();
                        } else if (x >= i5 + i3 * 3 && x < i5 + i3 * 3 + i4 && y >= i6 && y < i6 + width * 4) {
                            selIndex = 3;
                            keyFire();
                        } else if (x >= i5 + i3 * 4 && x < i5 + i3 * 4 + i4 && y >= i6 && y < i6 + width * 4) {
                            selIndex = 4;
                            keyFire();
                        }
                        // A tap in the top-left 30 px square toggles the menu, except during a
                        // banner or the intro.
                        if (x < 30 && y < 30) {
                            if (bannerShown || introPlaying) {
                                return;
                            }
                            selIndex = 0;
                            menuOpen = !menuOpen;
                        }
                        return;
                    }
                    if (x < 30 && y < 30) {
                        if (bannerShown || introPlaying) {
                            return;
                        }
                        selIndex = 0;
                        menuOpen = !menuOpen;
                    }
                    int height = uiImages[34].getHeight();
                    int width = uiImages[34].getWidth();
                    int i3 = width + 10;
                    int i4 = 260;
                    // Tool areas: x below the icon height plus 4, and y slots as drawTools places
                    // them, going upward from y 260.
                    if (x < height + 4 && y >= i4 && y < i4 + width) {
                        if (toolCounts[2] > 0) {
                            shuffle();
                            toolCounts[2]--;
                            hintMarked = false;
                        }
                        break;
                    }
                    if (x < height + 4 && y >= i4 - i3 && y < i4 - i3 + width) {
                        if (toolCounts[1] > 0) {
                            // Adding 5000 ms to the start time gives the player 5 more seconds.
                            gameStart += 5000L;
                            toolCounts[1]--;
                        }
                        break;
                    }
                    if (x < height + 4 && y >= i4 - i3 * 2 && y < i4 - i3 * 2 + width) {
                        // A hint use is only charged when no hint is showing yet, and nothing is
                        // charged when no pair is found.
                        if (toolCounts[0] > 0 && findHint()) {
                            if (!hintMarked) {
                                toolCounts[0]--;
                            }
                            hintMarked = true;
                        }
                        break;
                    }
                    // Board area of 180 by 250 px. The tap is turned into a cell and handled as a
                    // fire press; for example (100, 110) gives column 2, row 3.
                    if (x >= 30 && x < 210 && y >= 35 && y < 285) {
                        GameCanvas.pointerEvents = true;
                        cursorCol = (x - 30) / 30;
                        cursorRow = (y - 35) / 25;
                        keyFire();
                    }
                    break;
                }
            case GameCanvas.MENU_STATE:
                switch (GameCanvas.subMode) {
                    case -1:
                        {
                            int i3 = -40;
                            int width = uiImages[10].getWidth();
                            int height = uiImages[10].getHeight();
                            int i4 = (240 - width * 4) / 2;
                            int i5 = 50;
                            // Main menu rows from y 50, 40 px apart, each one button tall.
                            if (x >= i4 && x < i4 + width * 4 && y >= i5 && y < i5 + height) {
                                menuIndex = 0;
                                menuSelect();
                                break;
                            }
                            if (x >= i4 && x < i4 + width * 4 && y >= i5 - i3 && y < i5 - i3 + height) {
                                menuIndex = 1;
                                menuSelect();
                                break;
                            }
                            if (x >= i4 && x < i4 + width * 4 && y >= i5 - i3 * 2 && y < i5 - i3 * 2 + height) {
                                menuIndex = 2;
                                menuSelect();
                                break;
                            }
                            if (x >= i4 && x < i4 + width * 4 && y >= i5 - i3 * 3 && y < i5 - i3 * 3 + height) {
                                menuIndex = 3;
                                menuSelect();
                                break;
                            }
                            if (x >= i4 && x < i4 + width * 4 && y >= i5 - i3 * 4 && y < i5 - i3 * 4 + height) {
                                menuIndex = 4;
                                menuSelect();
                                break;
                            }
                            if (x >= i4 && x < i4 + width * 4 && y >= i5 - i3 * 5 && y < i5 - i3 * 5 + height) {
                                menuIndex = 5;
                                menuSelect();
                            }
                            break;
                        }
                    case GameCanvas.MODE_SELECT_MODE:
                        {
                            int i3 = -40;
                            int width = uiImages[10].getWidth();
                            int height = uiImages[10].getHeight();
                            int i4 = (240 - width * 4) / 2;
                            int i5 = 30;
                            // Mode rows from y 30, 40 px apart.
                            if (x >= i4 && x < i4 + width * 4 && y >= i5 && y < i5 + height) {
                                menuIndex = 0;
                                menuSelect();
                            } else if (x >= i4 && x < i4 + width * 4 && y >= i5 - i3 && y < i5 - i3 + height) {
                                menuIndex = 1;
                                menuSelect();
                            } else if (x >= i4 && x < i4 + width * 4 && y >= i5 - i3 * 2 && y < i5 - i3 * 2 + height) {
                                menuIndex = 2;
                                menuSelect();
                            }
                            if (x < 30 && y > 290) {
                                softLeft();
                                break;
                            }
                            if (x > 210 && y > 290) {
                                softRight();
                            }
                            break;
                        }
                    case GameCanvas.SETTINGS_MODE:
                        {
                            int i3 = 70;
                            int i4 = 120 - 3 * i3 / 2;
                            int i5 = 70;
                            int width = uiImages[56].getWidth();
                            int i6 = uiImages[56].getHeight() - 5;
                            // Upper half: the theme row. A tap on a swatch picks that theme; any
                            // other tap steps left or right depending on which half was tapped.
                            if (y < 160) {
                                menuIndex = 0;
                                selIndex = theme;
                                if (x >= i4 && x < i4 + width && y >= i5 && y < i5 + i6) {
                                    theme = 0;
                                    break;
                                }
                                if (x >= i4 + i3 && x < i4 + i3 + width && y >= i5 && y < i5 + i6) {
                                    theme = 1;
                                    break;
                                }
                                if (x >= i4 + i3 * 2 && x < i4 + i3 * 2 + width && y >= i5 && y < i5 + i6) {
                                    theme = 2;
                                    break;
                                }
                                if (x < 120) {
                                    menuLeft();
                                    break;
                                }
                                if (x >= 120) {
                                    menuRight();
                                }
                                break;
                            }
                            // Lower half: the volume row. Bottom-left confirms, and the left and
                            // right halves step the volume.
                            menuIndex = 1;
                            selIndex = (byte) (volume / 20);
                            if (x < 32 && y > 280) {
                                menuSelect();
                                break;
                            }
                            if (y > 210 && y < 300 && x < 120) {
                                menuLeft();
                                break;
                            }
                            if (y > 210 && y < 285 && x >= 120) {
                                menuRight();
                                break;
                            }
                            if (x < 120) {
                                menuLeft();
                                break;
                            }
                            if (x >= 120) {
                                menuRight();
                            }
                            break;
                        }
                    case GameCanvas.HELP_MODE:
                        // Help: the corners act as soft keys and other taps change the page.
                        if (x < 30 && y > 290) {
                            softLeft();
                            break;
                        }
                        if (x > 210 && y > 290) {
                            softRight();
                            break;
                        }
                        if (x < 120) {
                            menuLeft();
                            break;
                        }
                        menuRight();
                        break;
                    case GameCanvas.STORY_MODE:
                        // Story: a tap above y 280 continues.
                        if (y < 280) {
                            menuSelect();
                            break;
                        }
                        if (x < 30 && y > 290) {
                            menuSelect();
                            break;
                        }
                        if (x > 210 && y > 290) {
                            softRight();
                        }
                        break;
                    case GameCanvas.LEVEL_SELECT_MODE:
                        {
                            int i3 = -37;
                            int width = uiImages[10].getWidth();
                            int i4 = uiImages[10].getHeight() - 5;
                            int i5 = (240 - width * 4) / 2;
                            int i6 = 105;
                            // Level rows from y 105, 37 px apart.
                            if (x >= i5 && x < i5 + width * 4 && y >= i6 && y < i6 + i4) {
                                menuIndex = 0;
                                menuSelect();
                            } else if (x >= i5 && x < i5 + width * 4 && y >= i6 - i3 && y < i6 - i3 + i4) {
                                menuIndex = 1;
                                menuSelect();
                            } else if (x >= i5 && x < i5 + width * 4 && y >= i6 - i3 * 2 && y < i6 - i3 * 2 + i4) {
                                menuIndex = 2;
                                menuSelect();
                            } else if (x >= i5 && x < i5 + width * 4 && y >= i6 - i3 * 3 && y < i6 - i3 * 3 + i4) {
                                menuIndex = 3;
                                menuSelect();
                            } else if (x >= i5 && x < i5 + width * 4 && y >= i6 - i3 * 4 && y < i6 - i3 * 4 + i4) {
                                menuIndex = 4;
                                menuSelect();
                            }
                            if (x < 30 && y > 290) {
                                softLeft();
                                break;
                            }
                            if (x > 210 && y > 290) {
                                softRight();
                            }
                            break;
                        }
                    case GameCanvas.SPLASH_MODE:
                        // Splash: a tap starts menu loading only after the reels finish, then
                        // frees the splash art.
                        if (reel1Stopped) {
                            loadMenuStep();
                            releaseSplash();
                        }
                        break;
                    case GameCanvas.CHAPTER_SELECT_MODE:
                        // Carousel: a tap only closes a popup or goes back; choosing a chapter
                        // uses gestureKey.
                        if (popupShown) {
                            popupShown = false;
                            popupSize = 0;
                            showResult = false;
                            return;
                        }
                        if (x > 210 && y > 290) {
                            softRight();
                        }
                        break;
                    case GameCanvas.CHAPTER_STORY_MODE:
                        if (y < 280) {
                            menuSelect();
                            break;
                        }
                        if (x < 30 && y > 290) {
                            softLeft();
                            break;
                        }
                        if (x > 210 && y > 290) {
                            softRight();
                        }
                        break;
                    default:
                        if (x < 30 && y > 290) {
                            softLeft();
                            break;
                        }
                        if (x > 210 && y > 290) {
                            softRight();
                        }
                        break;
                }
                break;
            default:
                break;
        }
    }

    private boolean inRect(int px, int py, int left, int top, int right, int bottom) {
        // Inclusive on all four edges.
        return px >= left && px <= right && py >= top && py <= bottom;
    }

    public void gestureKey(int direction) {
        // Ignored on the board. In the carousel, direction 1 turns left, 2 turns right and any
        // other value selects.
        if (GameCanvas.mode == GameCanvas.BOARD_STATE) {
            return;
        }
        if (GameCanvas.subMode == GameCanvas.CHAPTER_SELECT_MODE) {
            if (direction == 1) {
                menuLeft();
            } else if (direction == 2) {
                menuRight();
            } else {
                menuSelect();
            }
        }
    }

    public void drawLastLogo(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        // Centered logo, both corner halves and two lines of text.
        graphics.drawImage(lastLogo, (240 - lastLogo.getWidth()) / 2, (320 - lastLogo.getHeight()) / 2, 0);
        int i1 = uiImages[15].getWidth() / 2;
        int height = uiImages[15].getHeight();
        RenderUtil.drawRotatedRegion(graphics, uiImages[15], 0, 0, i1, height, 0, -2, 320 - height + 3);
        RenderUtil.drawRotatedRegion(graphics, uiImages[15], i1, 0, i1, height, 0, 240 - i1 + 2, 320 - height + 3);
        ImageUtil.drawWrappedText(graphics, "\u66f4\u591a\u7cbe\u5f69\u6e38\u620f\u5c3d\u5728\u6e38\u620f\u9891\u9053", 6, 120, 16777215,
                GameFonts.smallFont, 240, 320);
        graphics.drawString("wap.portal.example", 72, 162, 0);
    }

    public void drawReturnConfirm(Graphics graphics) {
        // Lays out the screen on a 320x240 image, then draws it with transform 5 over the 240x320
        // screen. Anchors 40 and 24 are Graphics.BOTTOM|RIGHT and TOP|RIGHT, placing the two
        // labels in the image's right corners.
        Image image = Image.createImage(320, 240);
        Graphics graphics1 = image.getGraphics();
        graphics1.setColor(0);
        graphics1.fillRect(0, 0, 320, 240);
        ImageUtil.drawWrappedText(graphics1, "\u786e\u8ba4\u8fd4\u56de\u4e3b\u83dc\u5355?", 9, 120, 16777215, GameFonts.smallFont, 320, 240);
        graphics1.drawString("\u786e\u8ba4", 320, 240, 40);
        graphics1.drawString("\u8fd4\u56de", 320, 0, 24);
        RenderUtil.drawRotatedRegion(graphics, image, 0, 0, 320, 240, 5, 0, 0);
    }

    private void openMoreGames() {
        // Stops the music, asks the platform to open a fixed address, then ends the MIDlet; errors
        // are printed.
        try {
            exiting = true;
            if (player != null) {
                player.stop();
            }
            GameMain.instance.platformRequest("http://games.portal.example/gamecms/go/jpgd");
            GameMain.instance.notifyDestroyed();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }
}
