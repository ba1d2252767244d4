/*
 * Runs one playable scene of a side-scrolling shooter. It owns a fixed pool of 200 Enemy objects,
 * with slot 0 as the player, and four spawn tables, one per scene. paint advances the frame
 * counter, draws the scene's scrolling background, every active sprite and the HUD, and requests
 * other screens once life runs out. update spawns every table row whose frame matches the counter,
 * updates all sprites and runs box collisions. Because only paint advances frame, spawn timing
 * depends on paint running. The scene, score, bombs, life and special bar are static fields and
 * stay shared across scene changes.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Core gameplay scene: spawns enemy waves, handles player input,
 * draws the scrolling background and the HUD.
 */
public final class GameScene {

    // Spawn tables, one per scene; column 6 is the frame on which the row spawns
    private int[][] spawnTableA;

    /**
     * Same seven-column layout as spawnTableA, read by update only while scene is 1.
     */
    private int[][] spawnTableB;

    /**
     * Same layout, read by update only while scene is 2.
     */
    private int[][] spawnTableC;

    /**
     * Same layout, read by update only while scene is 3.
     */
    private int[][] spawnTableD;

    /**
     * Owning screen, used in paint and onKeyPressed to reach its screenManager for screen
     * requests.
     */
    GameScreen screen;
    Enemy player;                               // always sprites[0]
    /**
     * Counts paints only after life has dropped to 0 or below, and paces the request for screen 19
     * to every 30th such paint.
     */
    private int tickCounter;
    /**
     * Static, and never reset by this class, so it keeps counting across hits. Since a blink ends
     * exactly on a multiple of 15, each new blink again lasts 15 paints.
     */
    private static int flashTicks;
    Enemy[] sprites;                            // sprite pool
    private int scrollX;                        // foreground scroll X
    /**
     * Cloud layer offset, moved 1 px per paint and wrapped back to 0.
     */
    private int cloudX;
    private int bushX;
    /**
     * bushY, hillY and treeY are set only in the constructor. Only the X offsets scroll.
     */
    private int bushY;
    private int hillX;
    private int hillY;
    private int treeX;
    private int treeY;
    private static int coinFrame;
    /**
     * Cycles 0, 1, 2, 3, 0 on successive paints.
     */
    private int animTick;
    /**
     * Static, so it survives reset when scene is not 0 and carries into the next scene.
     */
    static int score;
    static int weaponLevel;
    static int scene;                           // current scene index
    /**
     * Static position where the player's shadow is drawn on the next paint. It lags the player by
     * one paint.
     */
    private static int shadowX;
    private static int shadowY;
    static int fighter;                         // the chosen fighter (0-2)
    /**
     * Each bomb key press spends one. paint clamps the value to at most 9, and reset restores 3
     * only in scene 0.
     */
    static int bombs = 3;
    /**
     * Drawn as a bar as wide as its value. paint caps it at 60, and the homing key requires at
     * least 20.
     */
    static int specialBar;
    /**
     * Also sets the HUD life bar's pixel width. paint's game-over handling starts once it reaches
     * 0 or less.
     */
    static int life = 84;
    static boolean pickupFlash;
    static boolean satelliteRequest;
    static boolean helperRequest;
    static int satelliteLatch;
    static int helperLatch;
    static byte orbitA;
    static byte orbitB;
    private int frame;                          // frame counter, drives the spawn tables

    /**
     * None of the three sheets is assigned in this class. paint dereferences them, so they must be
     * set before the first paint.
     */
    SpriteSheet panelSprites;
    SpriteSheet uiSprites;
    SpriteSheet bgSprites;

    /**
     * Sets the starting parallax offsets, builds the four spawn tables and allocates the 200-slot
     * sprite pool, with slot 0 kept as the player.
     */
    public GameScene(GameScreen screen) {
        this.screen = screen;
        tickCounter = 0;
        scrollX = 0;
        cloudX = 0;
        // Starting offsets spread the hill, tree and bush layers apart, so the layers do not wrap
        // on the same paint.
        hillX = 21;
        treeX = 64;
        bushX = 16;
        hillY = 53;
        treeY = 20;
        bushY = 8;
        animTick = 0;

        // Columns 0 to 5 of each row are passed, in order, as spawnSprite's state, x, y, facing,
        // life and firstFrame, and column 6 is the frame on which the row fires. Rows need not be
        // sorted, because update scans the whole table on every call. Rows with the same frame,
        // such as the pair at 270, spawn in the same update. The final row, at frame 1100, passes
        // a life of 15000, far above the 100 of the other rows.
        this.spawnTableA = new int[][] {
            { 69632, 128, 23, 1, 100, 40, 40 },
            { 69632, 128, 53, 1, 100, 40, 30 },
            { 69632, 128, 53, 1, 100, 40, 40 },
            { 69632, 128, 53, 1, 100, 40, 50 },
            { 69632, 128, 83, 1, 100, 40, 40 },
            { 69633, 128, 20, 1, 100, 48, 70 },
            { 69633, 128, 20, 1, 100, 48, 80 },
            { 69633, 128, 20, 1, 100, 48, 90 },
            { 69633, 128, 20, 1, 100, 48, 100 },
            { 69633, 128, 20, 1, 100, 48, 110 },
            { 69637, 128, 26, 1, 100, 57, 120 },
            { 69637, 128, 26, 1, 100, 57, 130 },
            { 69637, 128, 26, 1, 100, 57, 140 },
            { 69637, 128, 26, 1, 100, 57, 150 },
            { 69637, 128, 26, 1, 100, 57, 160 },
            { 69643, 128, 140, 1, 100, 57, 180 },
            { 69643, 128, 140, 1, 100, 57, 190 },
            { 69643, 128, 140, 1, 100, 57, 200 },
            { 69643, 128, 140, 1, 100, 57, 210 },
            { 69643, 128, 140, 1, 100, 57, 220 },
            { 69637, 128, 26, 1, 100, 57, 230 },
            { 69637, 128, 26, 1, 100, 57, 240 },
            { 69637, 128, 26, 1, 100, 57, 250 },
            { 69637, 128, 26, 1, 100, 57, 260 },
            { 69637, 128, 26, 1, 100, 57, 270 },
            { 69636, 128, 40, 1, 100, 57, 270 },
            { 69636, 128, 40, 1, 100, 57, 280 },
            { 69636, 128, 40, 1, 100, 57, 290 },
            { 69636, 128, 40, 1, 100, 57, 300 },
            { 69636, 128, 40, 1, 100, 57, 310 },
            { 69651, 128, 140, 1, 100, 48, 320 },
            { 69651, 128, 140, 1, 100, 48, 330 },
            { 69651, 128, 140, 1, 100, 48, 340 },
            { 69651, 128, 140, 1, 100, 48, 350 },
            { 69651, 128, 140, 1, 100, 48, 360 },
            { 69637, 128, 26, 1, 100, 57, 360 },
            { 69637, 128, 26, 1, 100, 57, 370 },
            { 69637, 128, 26, 1, 100, 57, 380 },
            { 69637, 128, 26, 1, 100, 57, 390 },
            { 69637, 128, 26, 1, 100, 57, 400 },
            { 69632, 128, 23, 1, 100, 40, 420 },
            { 69632, 128, 53, 1, 100, 40, 410 },
            { 69632, 128, 53, 1, 100, 40, 420 },
            { 69632, 128, 53, 1, 100, 40, 410 },
            { 69632, 128, 83, 1, 100, 40, 420 },
            { 69637, 128, 40, 1, 100, 57, 430 },
            { 69637, 128, 40, 1, 100, 57, 440 },
            { 69637, 128, 40, 1, 100, 57, 450 },
            { 69637, 128, 40, 1, 100, 57, 460 },
            { 69637, 128, 40, 1, 100, 57, 470 },
            { 69636, 128, 20, 1, 100, 57, 480 },
            { 69636, 128, 20, 1, 100, 57, 490 },
            { 69636, 128, 20, 1, 100, 57, 500 },
            { 69636, 128, 20, 1, 100, 57, 510 },
            { 69636, 128, 20, 1, 100, 57, 520 },
            { 69632, 128, 77, 1, 100, 40, 540 },
            { 69632, 128, 107, 1, 100, 40, 530 },
            { 69632, 128, 107, 1, 100, 40, 540 },
            { 69632, 128, 107, 1, 100, 40, 530 },
            { 69632, 128, 137, 1, 100, 40, 540 },
            { 69636, 128, 40, 1, 100, 57, 560 },
            { 69636, 128, 40, 1, 100, 57, 570 },
            { 69636, 128, 40, 1, 100, 57, 580 },
            { 69636, 128, 40, 1, 100, 57, 590 },
            { 69636, 128, 40, 1, 100, 57, 600 },
            { 69643, 128, 140, 1, 100, 57, 610 },
            { 69643, 128, 140, 1, 100, 57, 620 },
            { 69643, 128, 140, 1, 100, 57, 630 },
            { 69643, 128, 140, 1, 100, 57, 640 },
            { 69643, 128, 140, 1, 100, 57, 650 },
            { 69652, 128, 120, 1, 100, 57, 660 },
            { 69652, 128, 120, 1, 100, 57, 670 },
            { 69652, 128, 120, 1, 100, 57, 680 },
            { 69652, 128, 120, 1, 100, 57, 690 },
            { 69652, 128, 120, 1, 100, 57, 700 },
            { 69643, 128, 140, 1, 100, 57, 710 },
            { 69643, 128, 140, 1, 100, 57, 720 },
            { 69643, 128, 140, 1, 100, 57, 730 },
            { 69643, 128, 140, 1, 100, 57, 740 },
            { 69643, 128, 140, 1, 100, 57, 750 },
            { 69636, 128, 20, 1, 100, 57, 710 },
            { 69636, 128, 20, 1, 100, 57, 720 },
            { 69636, 128, 20, 1, 100, 57, 730 },
            { 69636, 128, 20, 1, 100, 57, 740 },
            { 69636, 128, 20, 1, 100, 57, 750 },
            { 69652, 128, 130, 1, 100, 57, 780 },
            { 69652, 128, 130, 1, 100, 57, 790 },
            { 69652, 128, 130, 1, 100, 57, 800 },
            { 69652, 128, 130, 1, 100, 57, 810 },
            { 69652, 128, 130, 1, 100, 57, 820 },
            { 69632, 128, 23, 1, 100, 40, 850 },
            { 69632, 128, 53, 1, 100, 40, 830 },
            { 69632, 128, 53, 1, 100, 40, 840 },
            { 69632, 128, 53, 1, 100, 40, 830 },
            { 69632, 128, 83, 1, 100, 40, 850 },
            { 69633, 128, 20, 1, 100, 48, 870 },
            { 69633, 128, 20, 1, 100, 48, 880 },
            { 69633, 128, 20, 1, 100, 48, 890 },
            { 69633, 128, 20, 1, 100, 48, 900 },
            { 69633, 128, 20, 1, 100, 48, 910 },
            { 69651, 128, 140, 1, 100, 48, 900 },
            { 69651, 128, 140, 1, 100, 48, 910 },
            { 69651, 128, 140, 1, 100, 48, 920 },
            { 69651, 128, 140, 1, 100, 48, 930 },
            { 69651, 128, 140, 1, 100, 48, 940 },
            { 69637, 128, 40, 1, 100, 57, 950 },
            { 69637, 128, 40, 1, 100, 57, 960 },
            { 69637, 128, 40, 1, 100, 57, 970 },
            { 69637, 128, 40, 1, 100, 57, 980 },
            { 69637, 128, 40, 1, 100, 57, 990 },
            { 69636, 128, 40, 1, 100, 57, 1000 },
            { 69636, 128, 40, 1, 100, 57, 1010 },
            { 69636, 128, 40, 1, 100, 57, 1020 },
            { 69636, 128, 40, 1, 100, 57, 1030 },
            { 69636, 128, 40, 1, 100, 57, 1040 },
            { 69643, 128, 140, 1, 100, 57, 1020 },
            { 69643, 128, 140, 1, 100, 57, 1030 },
            { 69643, 128, 140, 1, 100, 57, 1040 },
            { 69643, 128, 140, 1, 100, 57, 1050 },
            { 69643, 128, 140, 1, 100, 57, 1060 },
            { 69635, 128, 80, 1, 15000, 0, 1100 },
        };

        // Scene 1 rows use lives of 100 or 150. The last row, at frame 1100, starts at x 118 and
        // has life 15000.
        this.spawnTableB = new int[][] {
            { 69649, 128, 53, 1, 150, 53, 40 },
            { 69649, 128, 80, 1, 150, 53, 50 },
            { 69649, 128, 130, 1, 150, 53, 60 },
            { 69644, 128, 120, 1, 100, 63, 30 },
            { 69644, 128, 120, 1, 100, 63, 40 },
            { 69644, 128, 120, 1, 100, 63, 50 },
            { 69644, 128, 120, 1, 100, 63, 60 },
            { 69644, 128, 120, 1, 100, 63, 70 },
            { 69638, 128, 40, 1, 100, 63, 90 },
            { 69638, 128, 40, 1, 100, 63, 100 },
            { 69638, 128, 40, 1, 100, 63, 110 },
            { 69638, 128, 40, 1, 100, 63, 120 },
            { 69638, 128, 40, 1, 100, 63, 130 },
            { 69639, 128, 80, 1, 100, 63, 140 },
            { 69639, 128, 80, 1, 100, 63, 150 },
            { 69639, 128, 80, 1, 100, 63, 160 },
            { 69639, 128, 80, 1, 100, 63, 170 },
            { 69639, 128, 80, 1, 100, 63, 180 },
            { 69650, 128, 32, 1, 100, 55, 210 },
            { 69650, 128, 128, 1, 150, 55, 220 },
            { 69650, 128, 96, 1, 150, 55, 230 },
            { 69650, 128, 64, 1, 150, 55, 240 },
            { 69650, 128, 32, 1, 150, 55, 250 },
            { 69638, 128, 40, 1, 100, 63, 250 },
            { 69638, 128, 40, 1, 100, 63, 260 },
            { 69638, 128, 40, 1, 100, 63, 270 },
            { 69638, 128, 40, 1, 100, 63, 280 },
            { 69638, 128, 40, 1, 100, 63, 290 },
            { 69644, 128, 140, 1, 100, 63, 320 },
            { 69644, 128, 140, 1, 100, 63, 330 },
            { 69644, 128, 140, 1, 100, 63, 340 },
            { 69644, 128, 140, 1, 100, 63, 350 },
            { 69644, 128, 140, 1, 100, 63, 360 },
            { 69644, 128, 120, 1, 100, 63, 360 },
            { 69644, 128, 120, 1, 100, 63, 370 },
            { 69644, 128, 120, 1, 100, 63, 380 },
            { 69644, 128, 120, 1, 100, 63, 390 },
            { 69644, 128, 120, 1, 100, 63, 400 },
            { 69638, 128, 40, 1, 100, 63, 390 },
            { 69638, 128, 40, 1, 100, 63, 400 },
            { 69638, 128, 40, 1, 100, 63, 410 },
            { 69638, 128, 40, 1, 100, 63, 420 },
            { 69644, 128, 160, 1, 100, 63, 430 },
            { 69644, 128, 140, 1, 100, 63, 460 },
            { 69644, 128, 140, 1, 100, 63, 470 },
            { 69644, 128, 140, 1, 100, 63, 480 },
            { 69644, 128, 140, 1, 100, 63, 490 },
            { 69649, 128, 53, 1, 150, 53, 500 },
            { 69649, 128, 80, 1, 150, 53, 510 },
            { 69649, 128, 130, 1, 150, 53, 520 },
            { 69650, 128, 32, 1, 100, 55, 530 },
            { 69650, 128, 128, 1, 150, 55, 540 },
            { 69650, 128, 96, 1, 150, 55, 550 },
            { 69650, 128, 64, 1, 150, 55, 560 },
            { 69650, 128, 32, 1, 150, 55, 570 },
            { 69639, 128, 80, 1, 100, 63, 580 },
            { 69639, 128, 80, 1, 100, 63, 590 },
            { 69639, 128, 80, 1, 100, 63, 600 },
            { 69639, 128, 80, 1, 100, 63, 610 },
            { 69639, 128, 80, 1, 100, 63, 620 },
            { 69639, 128, 107, 1, 100, 63, 630 },
            { 69639, 128, 107, 1, 100, 63, 640 },
            { 69639, 128, 107, 1, 100, 63, 650 },
            { 69639, 128, 107, 1, 100, 63, 660 },
            { 69639, 128, 107, 1, 100, 63, 670 },
            { 69638, 128, 40, 1, 100, 63, 680 },
            { 69638, 128, 40, 1, 100, 63, 690 },
            { 69638, 128, 40, 1, 100, 63, 700 },
            { 69638, 128, 40, 1, 100, 63, 710 },
            { 69638, 128, 40, 1, 100, 63, 720 },
            { 69644, 128, 140, 1, 100, 63, 720 },
            { 69644, 128, 140, 1, 100, 63, 730 },
            { 69644, 128, 140, 1, 100, 63, 740 },
            { 69644, 128, 140, 1, 100, 63, 750 },
            { 69644, 128, 140, 1, 100, 63, 760 },
            { 69638, 128, 40, 1, 100, 63, 750 },
            { 69638, 128, 40, 1, 100, 63, 760 },
            { 69638, 128, 40, 1, 100, 63, 770 },
            { 69638, 128, 40, 1, 100, 63, 780 },
            { 69638, 128, 40, 1, 100, 63, 790 },
            { 69639, 128, 80, 1, 100, 63, 800 },
            { 69639, 128, 80, 1, 100, 63, 810 },
            { 69639, 128, 80, 1, 100, 63, 820 },
            { 69639, 128, 80, 1, 100, 63, 830 },
            { 69639, 128, 80, 1, 100, 63, 840 },
            { 69649, 128, 53, 1, 150, 53, 860 },
            { 69649, 128, 80, 1, 150, 53, 870 },
            { 69649, 128, 130, 1, 150, 53, 880 },
            { 69650, 128, 32, 1, 100, 55, 900 },
            { 69650, 128, 128, 1, 150, 55, 910 },
            { 69650, 128, 96, 1, 150, 55, 920 },
            { 69650, 128, 64, 1, 150, 55, 930 },
            { 69650, 128, 32, 1, 150, 55, 940 },
            { 69637, 128, 120, 1, 100, 57, 950 },
            { 69637, 128, 120, 1, 100, 57, 960 },
            { 69637, 128, 120, 1, 100, 57, 970 },
            { 69637, 128, 120, 1, 100, 57, 980 },
            { 69637, 128, 120, 1, 100, 57, 990 },
            { 69643, 128, 140, 1, 100, 57, 1000 },
            { 69643, 128, 140, 1, 100, 57, 1010 },
            { 69643, 128, 140, 1, 100, 57, 1020 },
            { 69643, 128, 140, 1, 100, 57, 1030 },
            { 69643, 128, 140, 1, 100, 57, 1040 },
            { 69640, 118, 100, 1, 15000, 6, 1100 },
        };

        // Rows with facing -1 pass a negative facing to spawnSprite. Rows listed out of frame
        // order, such as the life-300 row at frame 130 placed after frame-220 rows, still fire at
        // their own frame. The closing row, at frame 1100, starts at x 96 with life 18000.
        this.spawnTableC = new int[][] {
            { 69647, 128, 53, 1, 100, 42, 40 },
            { 69647, 128, 53, 1, 100, 42, 50 },
            { 69647, 128, 53, 1, 100, 42, 60 },
            { 69647, 128, 53, 1, 100, 42, 70 },
            { 69647, 128, 53, 1, 100, 42, 80 },
            { 69648, 128, 80, -1, 100, 45, 90 },
            { 69648, 128, 80, -1, 100, 45, 100 },
            { 69648, 128, 80, -1, 100, 45, 110 },
            { 69648, 128, 80, -1, 100, 45, 120 },
            { 69648, 128, 80, -1, 100, 45, 130 },
            { 69639, 128, 80, 1, 100, 63, 140 },
            { 69639, 128, 80, 1, 100, 63, 150 },
            { 69639, 128, 80, 1, 100, 63, 160 },
            { 69639, 128, 80, 1, 100, 63, 170 },
            { 69639, 128, 80, 1, 100, 63, 180 },
            { 69639, 128, 120, 1, 100, 63, 180 },
            { 69639, 128, 120, 1, 100, 63, 190 },
            { 69639, 128, 120, 1, 100, 63, 200 },
            { 69639, 128, 120, 1, 100, 63, 210 },
            { 69639, 128, 120, 1, 100, 63, 220 },
            { 69634, 128, 84, 1, 300, 50, 130 },
            { 69638, 128, 40, 1, 100, 63, 220 },
            { 69638, 128, 40, 1, 100, 63, 230 },
            { 69638, 128, 40, 1, 100, 63, 240 },
            { 69638, 128, 40, 1, 100, 63, 250 },
            { 69638, 128, 40, 1, 100, 63, 260 },
            { 69644, 128, 140, 1, 100, 63, 270 },
            { 69644, 128, 140, 1, 100, 63, 280 },
            { 69644, 128, 140, 1, 100, 63, 290 },
            { 69644, 128, 140, 1, 100, 63, 300 },
            { 69644, 128, 140, 1, 100, 63, 310 },
            { 69634, 128, 84, 1, 300, 50, 310 },
            { 69648, 128, 80, -1, 100, 42, 320 },
            { 69648, 128, 80, -1, 100, 42, 330 },
            { 69648, 128, 80, -1, 100, 42, 340 },
            { 69648, 128, 80, -1, 100, 42, 350 },
            { 69648, 128, 80, -1, 100, 42, 360 },
            { 69639, 128, 80, 1, 100, 63, 370 },
            { 69639, 128, 80, 1, 100, 63, 380 },
            { 69639, 128, 80, 1, 100, 63, 390 },
            { 69639, 128, 80, 1, 100, 63, 400 },
            { 69639, 128, 80, 1, 100, 63, 410 },
            { 69639, 128, 120, 1, 100, 63, 400 },
            { 69639, 128, 120, 1, 100, 63, 410 },
            { 69639, 128, 120, 1, 100, 63, 420 },
            { 69639, 128, 120, 1, 100, 63, 430 },
            { 69639, 128, 120, 1, 100, 63, 440 },
            { 69638, 128, 40, 1, 100, 63, 440 },
            { 69638, 128, 40, 1, 100, 63, 450 },
            { 69638, 128, 40, 1, 100, 63, 460 },
            { 69638, 128, 40, 1, 100, 63, 470 },
            { 69638, 128, 40, 1, 100, 63, 480 },
            { 69638, 128, 40, 1, 100, 63, 460 },
            { 69634, 128, 84, 1, 300, 50, 470 },
            { 69644, 128, 140, 1, 100, 63, 470 },
            { 69644, 128, 140, 1, 100, 63, 480 },
            { 69644, 128, 140, 1, 100, 63, 490 },
            { 69644, 128, 140, 1, 100, 63, 500 },
            { 69644, 128, 140, 1, 100, 63, 510 },
            { 69643, 128, 140, 1, 100, 57, 520 },
            { 69643, 128, 140, 1, 100, 57, 530 },
            { 69643, 128, 140, 1, 100, 57, 540 },
            { 69643, 128, 140, 1, 100, 57, 550 },
            { 69643, 128, 140, 1, 100, 57, 560 },
            { 69647, 128, 53, 1, 100, 40, 570 },
            { 69647, 128, 53, 1, 100, 40, 580 },
            { 69647, 128, 53, 1, 100, 40, 590 },
            { 69647, 128, 53, 1, 100, 40, 600 },
            { 69647, 128, 53, 1, 100, 40, 610 },
            { 69634, 128, 84, 1, 300, 50, 550 },
            { 69643, 128, 140, 1, 100, 57, 620 },
            { 69643, 128, 140, 1, 100, 57, 630 },
            { 69643, 128, 140, 1, 100, 57, 640 },
            { 69643, 128, 140, 1, 100, 57, 650 },
            { 69643, 128, 140, 1, 100, 57, 660 },
            { 69637, 128, 120, 1, 100, 57, 660 },
            { 69637, 128, 120, 1, 100, 57, 670 },
            { 69637, 128, 120, 1, 100, 57, 680 },
            { 69637, 128, 120, 1, 100, 57, 690 },
            { 69637, 128, 120, 1, 100, 57, 700 },
            { 69643, 128, 160, 1, 100, 57, 710 },
            { 69643, 128, 160, 1, 100, 57, 720 },
            { 69643, 128, 160, 1, 100, 57, 730 },
            { 69643, 128, 160, 1, 100, 57, 740 },
            { 69643, 128, 160, 1, 100, 57, 750 },
            { 69634, 128, 84, 1, 300, 50, 750 },
            { 69647, 128, 53, 1, 100, 42, 760 },
            { 69647, 128, 53, 1, 100, 42, 770 },
            { 69647, 128, 53, 1, 100, 42, 780 },
            { 69647, 128, 53, 1, 100, 42, 790 },
            { 69647, 128, 53, 1, 100, 42, 800 },
            { 69648, 128, 80, -1, 100, 45, 800 },
            { 69648, 128, 80, -1, 100, 45, 810 },
            { 69648, 128, 80, -1, 100, 45, 820 },
            { 69648, 128, 80, -1, 100, 45, 830 },
            { 69648, 128, 80, -1, 100, 45, 840 },
            { 69639, 128, 80, 1, 100, 63, 850 },
            { 69639, 128, 80, 1, 100, 63, 860 },
            { 69639, 128, 80, 1, 100, 63, 890 },
            { 69639, 128, 80, 1, 100, 63, 900 },
            { 69639, 128, 120, 1, 100, 63, 910 },
            { 69639, 128, 120, 1, 100, 63, 920 },
            { 69639, 128, 120, 1, 100, 63, 930 },
            { 69639, 128, 120, 1, 100, 63, 940 },
            { 69639, 128, 120, 1, 100, 63, 950 },
            { 69638, 128, 40, 1, 100, 63, 950 },
            { 69638, 128, 40, 1, 100, 63, 960 },
            { 69638, 128, 40, 1, 100, 63, 970 },
            { 69638, 128, 40, 1, 100, 63, 980 },
            { 69638, 128, 40, 1, 100, 63, 990 },
            { 69644, 128, 140, 1, 100, 63, 1000 },
            { 69644, 128, 140, 1, 100, 63, 1010 },
            { 69644, 128, 140, 1, 100, 63, 1020 },
            { 69644, 128, 140, 1, 100, 63, 1030 },
            { 69644, 128, 140, 1, 100, 63, 1040 },
            { 69641, 96, 100, 1, 18000, 11, 1100 },
        };

        // Scene 3 mixes life-300 rows at frames 130, 170, 310 and 330 among the 100-life waves,
        // and it ends with a row at frame 1100 with life 20000.
        this.spawnTableD = new int[][] {
            { 69645, 128, 53, 1, 100, 46, 40 },
            { 69645, 128, 53, 1, 100, 46, 50 },
            { 69645, 128, 53, 1, 100, 46, 60 },
            { 69645, 128, 53, 1, 100, 46, 70 },
            { 69645, 128, 53, 1, 100, 46, 80 },
            { 69646, 128, 80, 1, 100, 46, 90 },
            { 69646, 128, 80, 1, 100, 46, 100 },
            { 69646, 128, 80, 1, 100, 46, 110 },
            { 69646, 128, 80, 1, 100, 46, 120 },
            { 69646, 128, 80, 1, 100, 46, 130 },
            { 69644, 128, 140, 1, 100, 63, 140 },
            { 69644, 128, 140, 1, 100, 63, 150 },
            { 69644, 128, 140, 1, 100, 63, 160 },
            { 69644, 128, 140, 1, 100, 63, 170 },
            { 69644, 128, 140, 1, 100, 63, 180 },
            { 69634, 128, 84, 1, 300, 50, 170 },
            { 69639, 128, 120, 1, 100, 63, 180 },
            { 69639, 128, 120, 1, 100, 63, 190 },
            { 69639, 128, 120, 1, 100, 63, 200 },
            { 69639, 128, 120, 1, 100, 63, 210 },
            { 69639, 128, 120, 1, 100, 63, 220 },
            { 69634, 128, 84, 1, 300, 50, 130 },
            { 69639, 128, 80, 1, 100, 63, 220 },
            { 69639, 128, 80, 1, 100, 63, 230 },
            { 69639, 128, 80, 1, 100, 63, 240 },
            { 69639, 128, 80, 1, 100, 63, 250 },
            { 69639, 128, 80, 1, 100, 63, 260 },
            { 69638, 128, 40, 1, 100, 63, 250 },
            { 69638, 128, 40, 1, 100, 63, 260 },
            { 69638, 128, 40, 1, 100, 63, 270 },
            { 69638, 128, 40, 1, 100, 63, 280 },
            { 69638, 128, 40, 1, 100, 63, 290 },
            { 69637, 128, 80, 1, 100, 57, 290 },
            { 69637, 128, 80, 1, 100, 57, 300 },
            { 69637, 128, 80, 1, 100, 57, 310 },
            { 69637, 128, 80, 1, 100, 57, 320 },
            { 69637, 128, 80, 1, 100, 57, 330 },
            { 69634, 128, 84, 1, 300, 50, 310 },
            { 69646, 128, 80, 1, 100, 46, 320 },
            { 69646, 128, 80, 1, 100, 46, 330 },
            { 69646, 128, 80, 1, 100, 46, 340 },
            { 69646, 128, 80, 1, 100, 46, 350 },
            { 69646, 128, 80, 1, 100, 46, 360 },
            { 69638, 128, 40, 1, 100, 63, 390 },
            { 69638, 128, 40, 1, 100, 63, 400 },
            { 69638, 128, 40, 1, 100, 63, 410 },
            { 69638, 128, 40, 1, 100, 63, 420 },
            { 69638, 128, 40, 1, 100, 63, 430 },
            { 69634, 128, 84, 1, 300, 50, 330 },
            { 69636, 128, 40, 1, 100, 57, 460 },
            { 69636, 128, 40, 1, 100, 57, 470 },
            { 69636, 128, 40, 1, 100, 57, 480 },
            { 69636, 128, 40, 1, 100, 57, 490 },
            { 69636, 128, 40, 1, 100, 57, 500 },
            { 69643, 128, 140, 1, 100, 57, 520 },
            { 69643, 128, 140, 1, 100, 57, 530 },
            { 69643, 128, 140, 1, 100, 57, 540 },
            { 69643, 128, 140, 1, 100, 57, 550 },
            { 69643, 128, 140, 1, 100, 57, 560 },
            { 69645, 128, 53, 1, 100, 40, 590 },
            { 69645, 128, 53, 1, 100, 40, 600 },
            { 69645, 128, 53, 1, 100, 40, 610 },
            { 69645, 128, 53, 1, 100, 40, 620 },
            { 69645, 128, 53, 1, 100, 40, 630 },
            { 69634, 128, 84, 1, 300, 50, 550 },
            { 69637, 128, 120, 1, 100, 57, 660 },
            { 69637, 128, 120, 1, 100, 57, 670 },
            { 69637, 128, 120, 1, 100, 57, 680 },
            { 69637, 128, 120, 1, 100, 57, 690 },
            { 69637, 128, 120, 1, 100, 57, 700 },
            { 69643, 128, 140, 1, 100, 57, 710 },
            { 69643, 128, 140, 1, 100, 57, 720 },
            { 69643, 128, 140, 1, 100, 57, 730 },
            { 69643, 128, 140, 1, 100, 57, 740 },
            { 69643, 128, 140, 1, 100, 57, 750 },
            { 69634, 128, 84, 1, 300, 50, 740 },
            { 69637, 128, 40, 1, 100, 57, 760 },
            { 69637, 128, 40, 1, 100, 57, 770 },
            { 69637, 128, 40, 1, 100, 57, 780 },
            { 69637, 128, 40, 1, 100, 57, 790 },
            { 69637, 128, 40, 1, 100, 57, 800 },
            { 69636, 128, 40, 1, 100, 57, 810 },
            { 69636, 128, 40, 1, 100, 57, 820 },
            { 69636, 128, 40, 1, 100, 57, 830 },
            { 69636, 128, 40, 1, 100, 57, 840 },
            { 69636, 128, 40, 1, 100, 57, 850 },
            { 69637, 128, 80, 1, 100, 57, 860 },
            { 69637, 128, 80, 1, 100, 57, 870 },
            { 69637, 128, 80, 1, 100, 57, 880 },
            { 69637, 128, 80, 1, 100, 57, 890 },
            { 69637, 128, 80, 1, 100, 57, 900 },
            { 69634, 128, 84, 1, 300, 50, 890 },
            { 69645, 128, 53, 1, 100, 46, 910 },
            { 69645, 128, 53, 1, 100, 46, 920 },
            { 69645, 128, 53, 1, 100, 46, 930 },
            { 69645, 128, 53, 1, 100, 46, 940 },
            { 69645, 128, 53, 1, 100, 46, 950 },
            { 69639, 128, 80, 1, 100, 63, 960 },
            { 69639, 128, 80, 1, 100, 63, 970 },
            { 69639, 128, 80, 1, 100, 63, 980 },
            { 69639, 128, 80, 1, 100, 63, 990 },
            { 69639, 128, 80, 1, 100, 63, 1000 },
            { 69642, 118, 80, 1, 20000, 17, 1100 },
        };

        // All 200 Enemy objects exist for the whole life of the scene. Spawning reuses inactive
        // slots and never allocates, so at most 200 sprites can be live at once.
        this.sprites = new Enemy[200];
        for (int i = 0; i < 200; ++i) {
            this.sprites[i] = new Enemy(this, i);
        }
        // Every later access to player uses the same object as sprites[0], so it is always slot 0
        // of the pool.
        this.player = this.sprites[0];
        // Matches the x 6 and y 80 passed to player.reset, so the first shadow sits under the
        // player's start point.
        shadowX = 6;
        shadowY = 80;
    }

    /**
     * Clears every sprite and restarts the spawn clock for the current scene. Score, bombs and
     * sub-stage are reset only when scene is 0, so they carry over from one scene to the next. Any
     * exception thrown here is swallowed and the reset stops where it failed.
     */
    final void reset() {
        try {
            // Restarts the spawn clock, so the current scene's table plays again from its first
            // row.
            frame = 0;
            // Deactivates every slot, including the player's, before the fighter switch below
            // reactivates slot 0 through player.reset.
            for (int i = 0; i < 200; ++i) {
                sprites[i].active = false;
            }
            // Only scene 0 wipes the weapon level, bombs and score. A reset reached through
            // advanceScene keeps them.
            if (scene == 0) {
                weaponLevel = 0;
                bombs = 3;
                score = 0;
                GameScreen.textY = 160;
            }
            // These values are reset on every scene, unlike the block above.
            satelliteLatch = 0;
            helperLatch = 0;
            // 84 fills the life bar to its full width.
            life = 84;
            GameScreen.stageScore = 0;
            GameScreen.introDone = false;
            GameScreen.scrollX = 128;
            // Starts the special bar full at its cap of 60, so homing is available at once.
            specialBar = 60;

            // A fighter outside 0-2 matches no case, so the player entity keeps its previous
            // state.
            switch (fighter) {
                case 0: {
                    // The fifth argument, 84, equals the initial value of life and the
                    // largest width of the bar drawn from it.
                    player.reset(4096, 6, 80, 1, 84, 69);
                    break;
                }
                case 1: {
                    player.reset(4097, 6, 80, 1, 84, 81);
                    break;
                }
                case 2: {
                    player.reset(4098, 6, 80, 1, 84, 87);
                    break;
                }
            }
        }
        catch (Exception ex) {}
    }

    /**
     * Moves to the next scene index and restarts it. A scene above 3 matches no case in paint or
     * update, so it draws no background and spawns nothing.
     */
    public final void advanceScene() {
        ++scene;
        this.reset();
    }

    /**
     * Finds a free pool slot, sets it up from the six values and returns it. When all 200 slots
     * are active it returns null and the spawn is silently dropped.
     */
    final Enemy spawnSprite(final int state, final int x, final int y, final int facing, final int life, final int firstFrame) {
        Enemy sprite = null;
        // The scan starts at 0 and takes the lowest inactive index, so freed slots are reused
        // before higher ones.
        for (int i = 0; i < 200; i++) {
            if (!sprites[i].active) {
                sprite = sprites[i];
                break;
            }
        }
        // On a full pool the row is simply lost. update ignores the return value, so nothing
        // retries it.
        if (sprite != null) {
            sprite.reset(state, x, y, facing, life, firstFrame);
        }
        return sprite;
    }

    /**
     * Renders one frame, and it also advances frame, scrolls every parallax layer and clamps bombs
     * and specialBar. Calling it has side effects beyond drawing.
     */
    public final void paint(final Graphics graphics) {
        // Incremented before update reads it, so the first paint after reset makes frame 1. A
        // table row therefore fires on the update that follows the paint that reaches its frame
        // value.
        ++frame;
        // Clears to colour 0 before layering, so a scene index with no case still shows a cleared
        // screen.
        GameCanvas.clearScreen(0);
        switch (scene) {
            case 0: {
                // Anchor 20 is Graphics.TOP | Graphics.LEFT, so x and y give the image's top-left
                // corner.
                graphics.drawImage(bgSprites.getImage(0), 0, 0, 20);
                // A second copy placed one image-width to the right covers the area the first copy
                // leaves.
                graphics.drawImage(bgSprites.getImage(0), bgSprites.getImage(0).getWidth(), 0, 20);
                graphics.drawImage(bgSprites.getImage(1), hillX, hillY, 20);
                graphics.drawImage(bgSprites.getImage(2), treeX, treeY, 20);
                graphics.drawImage(bgSprites.getImage(3), bushX, bushY, 20);
                // Each layer is drawn twice, 180, 200 or 150 px apart, so a second hill, tree and
                // bush follow the first across the screen.
                graphics.drawImage(bgSprites.getImage(1), hillX + 180, hillY, 20);
                graphics.drawImage(bgSprites.getImage(2), treeX + 200, treeY, 20);
                graphics.drawImage(bgSprites.getImage(3), bushX + 150, bushY, 20);
                // Both cloud copies sit at y 170, and the pair is 128 px apart, so they tile as
                // cloudX moves from 0 to -128.
                graphics.drawImage(bgSprites.getImage(23), cloudX, 170, 20);
                graphics.drawImage(bgSprites.getImage(23), cloudX + 128, 170, 20);
                // Subtracting the image height from 160 puts the strip's bottom edge at y 160. The
                // copies at scrollX and scrollX + 128 tile a 128-wide band.
                ImageUtil.drawTransformed(bgSprites.getImage(25), 2, scrollX, 160 - bgSprites.getImage(25).getHeight(), 85, 0, 20);
                ImageUtil.drawTransformed(bgSprites.getImage(25), 2, scrollX + 128, 160 - bgSprites.getImage(25).getHeight(), 85, 0, 20);
                break;
            }
            case 1: {
                graphics.drawImage(bgSprites.getImage(11), 0, 0, 20);
                graphics.drawImage(bgSprites.getImage(11), bgSprites.getImage(11).getWidth(), 0, 20);
                graphics.drawImage(bgSprites.getImage(6), hillX, hillY, 20);
                graphics.drawImage(bgSprites.getImage(7), treeX, treeY, 20);
                graphics.drawImage(bgSprites.getImage(8), bushX, bushY, 20);
                graphics.drawImage(bgSprites.getImage(6), hillX + 180, hillY, 20);
                graphics.drawImage(bgSprites.getImage(7), treeX + 200, treeY, 20);
                graphics.drawImage(bgSprites.getImage(8), bushX + 150, bushY, 20);
                // Two foreground strips, images 9 and 10, are each drawn at the same scrolled
                // positions and bottom-aligned at y 160, with the second argument differing
                // between the two copies.
                ImageUtil.drawTransformed(bgSprites.getImage(9), 1, scrollX, 160 - bgSprites.getImage(9).getHeight(), 85, 0, 20);
                ImageUtil.drawTransformed(bgSprites.getImage(9), 2, scrollX + 128, 160 - bgSprites.getImage(9).getHeight(), 85, 0, 20);
                ImageUtil.drawTransformed(bgSprites.getImage(10), 1, scrollX, 160 - bgSprites.getImage(10).getHeight(), 85, 0, 20);
                ImageUtil.drawTransformed(bgSprites.getImage(10), 2, scrollX + 128, 160 - bgSprites.getImage(10).getHeight(), 85, 0, 20);
                break;
            }
            case 2: {
                // In scene 2, image 15 is a fixed backdrop at 0,0. Only the top and bottom strips
                // scroll, and the tree layer reuses treeX.
                ImageUtil.drawTransformed(bgSprites.getImage(15), 2, 0, 0, 85, 0, 20);
                ImageUtil.drawTransformed(bgSprites.getImage(13), 2, scrollX, 0, 85, 0, 20);
                ImageUtil.drawTransformed(bgSprites.getImage(13), 2, scrollX + 128, 0, 85, 0, 20);
                ImageUtil.drawTransformed(bgSprites.getImage(12), 2, scrollX, 160 - bgSprites.getImage(12).getHeight(), 85, 0, 20);
                ImageUtil.drawTransformed(bgSprites.getImage(12), 2, scrollX + 128, 160 - bgSprites.getImage(12).getHeight(), 85, 0, 20);
                // Bottom-aligned at y 160 instead of using treeY, unlike the tree layer in the
                // other scenes.
                graphics.drawImage(bgSprites.getImage(14), treeX, 160 - bgSprites.getImage(14).getHeight(), 20);
                graphics.drawImage(bgSprites.getImage(14), treeX + 200, 160 - bgSprites.getImage(14).getHeight(), 20);
                break;
            }
            case 3: {
                // In scene 3, image 21 is a fixed backdrop at 0,0, drawn before the hill, tree and
                // bush layers.
                ImageUtil.drawTransformed(bgSprites.getImage(21), 2, 0, 0, 85, 0, 20);
                graphics.drawImage(bgSprites.getImage(16), hillX, hillY, 20);
                graphics.drawImage(bgSprites.getImage(17), treeX, treeY, 20);
                graphics.drawImage(bgSprites.getImage(18), bushX, bushY, 20);
                graphics.drawImage(bgSprites.getImage(16), hillX + 180, hillY, 20);
                graphics.drawImage(bgSprites.getImage(17), treeX + 200, treeY, 20);
                graphics.drawImage(bgSprites.getImage(18), bushX + 150, bushY, 20);
                ImageUtil.drawTransformed(bgSprites.getImage(20), 2, scrollX, 160 - bgSprites.getImage(20).getHeight(), 85, 0, 20);
                ImageUtil.drawTransformed(bgSprites.getImage(20), 2, scrollX + 128, 160 - bgSprites.getImage(20).getHeight(), 85, 0, 20);
                break;
            }
        }
        // Worked example: from 0, scrollX falls 0, -3, ... -126, then -129. Because -129 is not
        // above -128, the next paint sets it back to 0. The two copies 128 apart keep the band
        // covered throughout.
        if (scrollX > -128) {
            scrollX -= 3;
        } else {
            scrollX = 0;
        }
        // The cloud moves 1 px per paint and wraps to 0, for the same 128-wide tiling as the
        // foreground.
        if (cloudX > -128) {
            --cloudX;
        } else {
            cloudX = 0;
        }
        // The hill, tree and bush offsets wrap to 128 instead of 0, so each layer re-enters from
        // the right edge. The layers move at 2, 3 and 1 px per paint.
        if (hillX > -128) {
            hillX -= 2;
        } else {
            hillX = 128;
        }
        if (treeX > -128) {
            treeX -= 3;
        } else {
            treeX = 128;
        }
        if (bushX > -128) {
            --bushX;
        } else {
            bushX = 128;
        }
        // Redrawn on every paint, with the colour argument 16777215.
        GameScreen.drawLeftSoftKey("\u83dc\u5355", 16777215);
        // Starts at 1 so that every other sprite is drawn first and the player, drawn below, ends
        // up on top.
        for (int i = 1; i < 200; ++i) {
            if (sprites[i].active) {
                sprites[i].render(graphics, 0, 0);
            }
        }
        // The player blinks while hit, then is drawn normally again
        if (sprites[0].hitFlag) {
            // During a blink the player is drawn only on paints where frame is a multiple of 3,
            // which shows one paint in three.
            if (sprites[0].active && frame % 3 == 0) {
                sprites[0].render(graphics, 0, 0);
            }
            // The flag clears when flashTicks reaches the next multiple of 15, so a blink lasts 15
            // paints.
            if (++flashTicks % 15 == 0) {
                sprites[0].hitFlag = false;
            }
        } else if (sprites[0].active) {
            sprites[0].render(graphics, 0, 0);
        }
        // The shadow is drawn at the position saved on the previous paint before it is updated, so
        // it trails the player by one frame. When the player is destroyed, both the drawing and
        // the tracking stop.
        if (!player.destroyed) {
            // Anchor 17 is Graphics.TOP | Graphics.HCENTER, and the -3 and +3 offsets shift the
            // shadow left and down from the saved point.
            graphics.drawImage(panelSprites.getImage(18), shadowX - 3, shadowY + 3, 17);
            shadowX = player.posX;
            shadowY = player.posY;
            // The random -1 to +1 jitter on y makes the shadow wobble vertically from paint to
            // paint.
            shadowY += GameCanvas.random(-1, 1);
        }
        // The score is drawn from the uiSprites image 18 digit strip at x 65 on every paint.
        GameScreen.drawNumber(graphics, uiSprites.getImage(18), 65, 20, score, 6, true, 20, 7, 10);
        if (animTick < 3) {
            ++animTick;
        } else {
            animTick = 0;
        }

        // The panel starts one third of the way across uiSprites image 11. The life bar below is
        // offset 4 px further right and 4 px down from the same base.
        graphics.drawImage(panelSprites.getImage(17), uiSprites.getImage(11).getWidth() / 3, 0, 20);
        // The bar's width equals life, so it shrinks from 84 px toward 0.
        GameCanvas.drawRegion(panelSprites.getImage(20), 4 + uiSprites.getImage(11).getWidth() / 3, 4, 0, 0, life, 4);
        // Each fighter checks its own pair of record slots: 5 or 8 for fighter 0, 6 or 9 for
        // fighter 1 and 7 or 10 for fighter 2. If either slot is non-zero, panelSprites image 27
        // is drawn at 20,15 on the canvas graphics.
        switch (fighter) {
            case 0: {
                if (GameCanvas.readRecord(132, 5) != 0 || GameCanvas.readRecord(132, 8) != 0) {
                    GameCanvas.canvasGraphics.drawImage(panelSprites.getImage(27), 20, 15, 20);
                    break;
                }
                break;
            }
            case 1: {
                if (GameCanvas.readRecord(132, 6) != 0 || GameCanvas.readRecord(132, 9) != 0) {
                    GameCanvas.canvasGraphics.drawImage(panelSprites.getImage(27), 20, 15, 20);
                    break;
                }
                break;
            }
            case 2: {
                if (GameCanvas.readRecord(132, 7) != 0 || GameCanvas.readRecord(132, 10) != 0) {
                    GameCanvas.canvasGraphics.drawImage(panelSprites.getImage(27), 20, 15, 20);
                    break;
                }
                break;
            }
        }
        // The fighter index selects a 16x16 cell of uiSprites image 11 at source x 0, 16 or 32,
        // and a 20x5 band of panelSprites image 26 at source y 0, 5 or 10.
        switch (fighter) {
            case 0: {
                GameCanvas.drawRegion(uiSprites.getImage(11), 0, 0, 0, 0, 16, 16);
                GameCanvas.drawRegion(panelSprites.getImage(26), 20, 9, 0, 0, 20, 5);
                break;
            }
            case 1: {
                GameCanvas.drawRegion(uiSprites.getImage(11), 0, 0, 16, 0, 16, 16);
                GameCanvas.drawRegion(panelSprites.getImage(26), 20, 9, 0, 5, 20, 5);
                break;
            }
            case 2: {
                GameCanvas.drawRegion(uiSprites.getImage(11), 0, 0, 32, 0, 16, 16);
                GameCanvas.drawRegion(panelSprites.getImage(26), 20, 9, 0, 10, 20, 5);
                break;
            }
        }
        if (bombs > 0) {
            // The coin animation runs only once. coinFrame is static, climbs to 7 and then stays
            // there; nothing in this class sets it back. Frame 7 starts at x = 175 in the strip,
            // and x = 150 is the empty-bomb frame.
            GameCanvas.drawRegion(panelSprites.getImage(21), 103, 135, coinFrame * 25, 0, 25, 25);
            if (++coinFrame > 7) {
                coinFrame = 7;
            }
        } else if (bombs == 0) {
            GameCanvas.drawRegion(panelSprites.getImage(21), 103, 135, 150, 0, 25, 25);
        }
        // The clamp comes after the coin is drawn but before the digit, so the digit offset below
        // never exceeds (9 - 1) * 9 = 72.
        if (bombs > 9) {
            bombs = 9;
        }
        // Example: bombs 3 draws the cell at source x (3 - 1) * 9 = 18, while 0 or less draws the
        // zero cell at 81.
        if (bombs <= 0) {
            GameCanvas.drawRegion(uiSprites.getImage(15), 111, 142, 81, 0, 9, 11);
        } else {
            for (int j = 0; j < 8; ++j) {
                // The digit strip has 9-px cells. Bombs 1..9 map to offsets 0..72, and offset 81
                // is used for zero. The loop draws the same cell 8 times at the same spot.
                GameCanvas.drawRegion(uiSprites.getImage(15), 111, 142, (bombs - 1) * 9, 0, 9, 11);
            }
        }
        // The special bar is a 3-px-high filled rectangle at 40,10 whose width is specialBar.
        graphics.setColor(6808819);
        graphics.fillRect(40, 10, specialBar, 3);
        // The cap is applied after drawing, so a value above 60 is drawn once at full width before
        // it is clamped.
        if (specialBar >= 60) {
            specialBar = 60;
        }
        // The code below runs only once life has reached 0 or less. It then shows screen 1 if
        // record slot 1 is 0. Otherwise it requests screen 19 every 30 paints.
        if (life > 0) {
            return;
        }
        // With record slot 1 at 0, screen 1 is requested on every paint while life stays at or
        // below 0, and tickCounter never advances.
        if (GameCanvas.readRecord(132, 1) == 0) {
            screen.screenManager.request(1, false, false);
            return;
        }
        // Example: with life at 0 and slot 1 non-zero, tickCounter reaches 30 on the 30th such
        // paint, which prepares a transition and requests screen 19. The same happens again at 60.
        ++tickCounter;
        if (tickCounter % 30 == 0) {
            GameCanvas.prepareTransition();
            GameScreen.requestScreen(19);
        }
    }

    /**
     * Turns the current key into a game action: a bomb, a menu screen, homing, or moving the
     * player 8 px. It reads GameCanvas.keyCode and heldKey and writes the player and static state
     * directly.
     */
    public final void onKeyPressed() {
        // Starts from the last pressed key. The switch below replaces it when heldKey is one of
        // the listed repeatable keys.
        int key = GameCanvas.keyCode;
        // For direction, select and digit keys, the held key takes precedence over the last press,
        // so holding them repeats the action every call. Keys -7 and 48 are absent from that list,
        // so they act only through keyCode.
        switch (GameCanvas.heldKey) {
            case -5:
            case -4:
            case -3:
            case -2:
            case -1:
            case 50:
            case 52:
            case 53:
            case 54:
            case 56: {
                key = GameCanvas.heldKey;
                break;
            }
        }
        // Any key value not listed here does nothing. Keys 48, 50, 52, 53, 54 and 56 are the
        // standard MIDP key codes for the digits 0, 2, 4, 5, 6 and 8.
        switch (key) {
            default: {
                break;
            }
            case -7:
            case 48: {
                // Each press spends one bomb. With none left, screen 2 is shown only if record
                // slot 1 is non-zero.
                if (bombs > 0) {
                    // Arms the player's attack and spends a bomb. attackReady is left for the
                    // player entity to act on.
                    player.attackReady = true;
                    --bombs;
                    break;
                }
                if (GameCanvas.readRecord(132, 1) != 0) {
                    screen.screenManager.request(2, false, false);
                    break;
                }
                break;
            }
            // Key -6 always requests screen 20, whatever the bombs or life.
            case -6: {
                GameScreen.requestScreen(20);
                break;
            }
            case -5:
            case 53: {
                // The homing action needs a specialBar of at least 20.
                if (specialBar >= 20) {
                    player.homing = true;
                    break;
                }
                break;
            }
            case -4:
            case 54: {
                // Movement changes posX and posY by 8 px per call and never clamps them. Holding a
                // direction repeats the step on every call through heldKey.
                player.posX += 8;
                break;
            }
            case -3:
            case 52: {
                player.posX -= 8;
                break;
            }
            case -2:
            case 56: {
                player.posY += 8;
                break;
            }
            case -1:
            case 50: {
                player.posY -= 8;
                break;
            }
        }
    }

    /**
     * Runs one simulation step in a fixed order: spawn the rows due this frame, update all 200
     * sprites, then test collisions on their updated hitboxes. Spawned sprites are therefore
     * updated in the same step.
     */
    public final void update() {
        switch (scene) {
            case 0: {
                // Each row fires on every update call made while frame equals its column 6. A
                // scene index above 3 matches no case and spawns nothing.
                for (int i = 0; i < spawnTableA.length; ++i) {
                    if (frame == spawnTableA[i][6]) {
                        this.spawnSprite(spawnTableA[i][0], spawnTableA[i][1], spawnTableA[i][2], spawnTableA[i][3], spawnTableA[i][4], spawnTableA[i][5]);
                    }
                }
                break;
            }
            case 1: {
                for (int i = 0; i < spawnTableB.length; ++i) {
                    if (frame == spawnTableB[i][6]) {
                        this.spawnSprite(spawnTableB[i][0], spawnTableB[i][1], spawnTableB[i][2], spawnTableB[i][3], spawnTableB[i][4], spawnTableB[i][5]);
                    }
                }
                break;
            }
            case 2: {
                for (int i = 0; i < spawnTableC.length; ++i) {
                    if (frame == spawnTableC[i][6]) {
                        this.spawnSprite(spawnTableC[i][0], spawnTableC[i][1], spawnTableC[i][2], spawnTableC[i][3], spawnTableC[i][4], spawnTableC[i][5]);
                    }
                }
                break;
            }
            case 3: {
                for (int i = 0; i < spawnTableD.length; ++i) {
                    if (frame == spawnTableD[i][6]) {
                        this.spawnSprite(spawnTableD[i][0], spawnTableD[i][1], spawnTableD[i][2], spawnTableD[i][3], spawnTableD[i][4], spawnTableD[i][5]);
                    }
                }
                break;
            }
        }
        // Every slot is updated whether it is active or not, and Enemy.update handles its own
        // inactive state.
        for (int i = 0; i < 200; ++i) {
            sprites[i].update();
        }

        // Box overlap test between each aux hitbox and every other sprite's main hitbox
        for (int i = 0; i < 200; ++i) {
            // Only active sprites with an auxiliary hitbox can hit. Each is tested against every
            // other active sprite that has a main hitbox, which makes up to 200 x 199 checks.
            if (!sprites[i].active || !sprites[i].hasAux) continue;
            for (int j = 0; j < 200; ++j) {
                // Skipping i == j stops a sprite from hitting itself with its own aux box.
                if (i == j || !sprites[j].active || !sprites[j].hasMain) continue;
                boolean collision = false;
                Enemy source = sprites[i];
                Enemy target = sprites[j];
                // Each branch rules out overlap on one side. The comparisons are strict, so boxes
                // whose edges just touch count as colliding. Example: an aux box at x 10 with
                // width 5 has its right edge at 15, and a target main box at x 15 still collides.
                if (source.auxDrawX + source.auxWidth < target.mainDrawX) {
                } else if (source.auxDrawY + source.auxHeight < target.mainDrawY) {
                } else if (target.mainDrawX + target.mainWidth < source.auxDrawX) {
                } else if (target.mainDrawY + target.mainHeight < source.auxDrawY) {
                } else {
                    collision = true;
                }
                // The hit is resolved on the target, with the source passed in. If both sprites
                // have aux and main boxes, each pair can resolve twice in one update, once in each
                // direction.
                if (collision) {
                    sprites[j].resolveHit(sprites[i]);
                }
            }
        }
        // orbitB is derived from the newly advanced orbitA, not from its own previous value.
        orbitA = (byte) ImageUtil.advance(orbitA, 2, 11);
        orbitB = (byte) ImageUtil.advance(orbitA, 6, 11);
    }
}
