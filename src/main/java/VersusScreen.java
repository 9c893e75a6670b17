/*
 * Runs one stage of a scrolling shooter on a 176 by 220 layout, for one player or for two players
 * in versus mode, and covers loading images and data, the per-frame updates, and drawing the
 * playfield and its counters. The constructor fixes the panel layout. loadImageSlot is then called
 * for slots 0 to 18 in order over one pack stream, and initObjects, createStage, initStageBullets,
 * initStagePowerUps and initScene build the players, pools, fragments and tile map once.
 * startRound resets everything for a stage and loads its map and script through loadTable and
 * readResource. During play, each frame updateFrame or updatePlayers counts tick, updates the
 * players and the stage and moves the camera, renderAll advances scrolling and animations, and a
 * draw method paints through drawBackground and the counter, lives and bombs helpers, all sharing
 * scrollX, scrollY, tick and bgOffset.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Layout numbers assume a 176 by 220 screen: 176 is the panel width, 220 the full height, 208 the
 * panel height below which vertical scrolling is enabled, and 24 the tile size in pixels.
 */
public final class VersusScreen {

    /**
     * Pixels the camera moves vertically per frame on a short panel; it is 8 until startRound
     * recomputes it for a short panel.
     */
    private int scrollSpeed;
    /**
     * Right limit for scrollX: the view width minus the 176-pixel panel. A 240-wide view gives 64,
     * while minScrollX is 0.
     */
    private int maxScrollX;
    /**
     * Pixels by which the space above the footer exceeds 208 on screens shorter than 220; every 24
     * of them adds one tile row below the map.
     */
    private int bottomPad;
    /**
     * Sprite list painted by drawBackground. Effects are inserted directly after the sprite that
     * spawned them rather than appended at the end.
     */
    public SpriteLayer sprites;
    public Player2 player1;
    public Player2 player2;
    public StageController stage;
    /**
     * Camera offset into the field, kept horizontally within minScrollX to maxScrollX and
     * vertically within 0 to viewHeight - panelHeight by the update methods.
     */
    public int scrollX;
    public int scrollY;
    /**
     * Frames since startRound, counted by updateFrame and updatePlayers. It times the stage title
     * (2 to 29), the blinking countdown image (2001 to 2074) and the end of background scrolling
     * at 2145.
     */
    public int tick;
    /**
     * Vertical map position before viewTop and scrollY are applied. loadStageData sets it 2400
     * pixels (100 rows of 24) above the panel or view bottom, and renderAll adds one on each
     * scrolling frame.
     */
    public int bgOffset;
    /**
     * Stage being played, 1 to 4; stage 4 changes what the stage-clear screens show.
     */
    public int stageNumber;
    /**
     * Set when the round stops; it halts tick counting and background scrolling.
     */
    public boolean finished;
    /**
     * Chooses the icon drawn beside the right counter and is passed on to stage.resetStage.
     */
    private boolean singlePlayer;
    /**
     * True when player1 is the player on this device. It picks whose lives, bombs, continues,
     * timer and camera input are used in versus play.
     */
    private boolean player1Local;
    public Image tileSheet;
    public Image countdownImage;
    public Image digitImage;
    public Image bombIconImage;
    public Image shipImage;
    public Image flameImage;
    public Image shieldImage;
    public Image flashImage;
    public Image bonusImage;
    public Image rocketImage;
    public Image smokeImage;
    public Image explosionImage;
    public Image coinImage;
    public Image beamImage;
    public Image wingImage;
    public Image starImage;
    public Image carImageA;
    public Image carImageB;
    public Image carImageC;
    public Image bulletImage;
    public Image markImage;
    /**
     * Whether renderAll advanced the background this frame; each fragment's advance receives it.
     */
    public boolean scrolling;
    /**
     * Loaded from game.bestScore() at round start and shown on the right counter while player1's
     * score is lower.
     */
    public int bestScore;
    /**
     * Cached image x offsets for the six digits of the left counter. They stay valid only while
     * leftCounterValue equals the value last drawn.
     */
    private int leftHundredThousands;
    private int leftTenThousands;
    private int leftThousands;
    private int leftHundreds;
    private int leftTens;
    private int leftOnes;
    /**
     * Cached image x offsets for the right counter's six digits, valid while rightCounterValue
     * equals the value last drawn; unlike the left ones they depend on panelWidth.
     */
    private int rightHundredThousands;
    private int rightTenThousands;
    private int rightThousands;
    private int rightHundreds;
    private int rightTens;
    private int rightOnes;
    /**
     * Values whose digit offsets are cached. startRound sets both to -1 so the first draw
     * recomputes the offsets.
     */
    private int leftCounterValue;
    private int rightCounterValue;
    /**
     * 23 background pieces created in initScene and scripted per stage in startRound; they are
     * drawn beneath the sprite list and shaken with the scene.
     */
    public Popup[] fragments;
    public int fragmentIndex;
    /**
     * Sprite count recorded in initScene just before the enemies were added, so the enemies occupy
     * the list from this index on.
     */
    public int baseSpriteCount;
    public GameCanvas game;
    /**
     * True on stages 1 and 2 and false on 3 and 4, as set by startRound.
     */
    public boolean autoMode;
    /**
     * Background grid of 10 columns by 100 + bottomPad / 24 + 2 rows of 24-pixel tiles, filled by
     * loadStageData.
     */
    public TileMap tileMap;
    /**
     * Set after slot 18 has been read once. Later passes through loadImageSlot then skip the
     * shared images instead of decoding them again.
     */
    private boolean loaded;
    /**
     * Set at the end of the first initScene. From then on the init methods do nothing except swap
     * the tile sheet.
     */
    private boolean initialized;
    public int viewWidth;
    public int viewHeight;
    /**
     * Screen origin of the play panel. viewTop is set to a nonzero value only for map index 2 on a
     * screen shorter than 220 with a non-negative pad.
     */
    public int viewX;
    public int viewTop;
    /**
     * Visible panel size: 176 wide, and 220 minus the footer tall, or the view height in the map
     * index 2 layout.
     */
    public int panelWidth;
    public int panelHeight;
    /**
     * Screen y of the panel's bottom edge; lives and bombs are drawn just above it.
     */
    private int panelBottom;
    /**
     * Top and height of the black band drawn below the view when viewTop is positive.
     */
    private int footerTop;
    private int footerHeight;
    /**
     * Screen y of both score counters, two pixels below the panel top.
     */
    private int statusY;
    private String statusText;
    /**
     * True when panelHeight is under 208. Only then can the camera scroll vertically, and only
     * then does startRound recompute scrollSpeed.
     */
    private boolean shortPanel;
    public int minScrollX;
    public int fieldWidth;
    /**
     * Ring of 20 reusable effects. effectIndex is the next slot to hand out and wraps to 0, so a
     * new effect can replace one that is still showing.
     */
    public Satellite[] effects;
    private int effectIndex;
    public int groundY;
    public static final int[] sinTable;
    public static final int[] cosTable;
    /**
     * Pack stream opened by slot 0 of loadImageSlot and closed and cleared by slot 18; the slots
     * in between read from it in sequence.
     */
    public InputStream resourceStream;

    /**
     * Computes the panel layout from the view size and the footer height reported by game.
     * Example: vh 200 with a 10-pixel footer gives panelHeight 210 and bottomPad 2; unless mapIdx
     * is 2, viewHeight grows to 202, and footerHeight becomes 220 - 0 - 200 - 10 = 10.
     */
    public VersusScreen(GameCanvas game, int vw, int vh, int mapIdx) {
        scrollSpeed = 8;
        singlePlayer = false;
        player1Local = false;
        minScrollX = 0;
        fieldWidth = 240;
        this.game = game;
        viewWidth = vw;
        viewHeight = vh;
        sprites = new SpriteLayer();
        loaded = false;
        initialized = false;
        panelWidth = 176;
        viewX = 0;
        viewTop = 0;
        groundY = 200;

        // On screens at least 220 high the panel takes 220 minus the footer, and no pad is used.
        if (220 > vh) {
            if (game.getFooterHeight() > 220 - vh) {
                panelHeight = 220 - game.getFooterHeight();
            } else {
                panelHeight = 220 - game.getFooterHeight();
            }
            // A negative pad means the panel is shorter than 208. It is clamped to 0, so no extra
            // map rows are filled.
            bottomPad = 220 - game.getFooterHeight() - 208;
            if (bottomPad < 0) {
                bottomPad = 0;
            } else if (mapIdx == 2) {
                viewTop = (bottomPad + game.getFooterHeight()) / 2;
                panelHeight = vh;
            } else {
                // Otherwise the view itself grows by the pad, and the extra map rows below the map
                // fill it.
                viewHeight += bottomPad;
            }
        } else {
            panelHeight = 220 - game.getFooterHeight();
            bottomPad = 0;
        }

        if (panelHeight < 208) {
            shortPanel = true;
        } else {
            shortPanel = false;
        }

        minScrollX = 0;
        fieldWidth = 240;
        // A view exactly 176 wide gives a limit of 0, so the camera cannot move horizontally.
        maxScrollX = vw - 176;
        statusY = viewTop + 2;
        panelBottom = viewTop + panelHeight;
        footerTop = viewTop + vh;
        // Whatever is left of 220 below the view and above the footer; drawBackground fills it
        // with black when viewTop is positive.
        footerHeight = 220 - viewTop - vh - game.getFooterHeight();
    }

    /**
     * Reads the next image of the /res4.pak pack into the field for the given slot. Slots must be
     * requested in order 0 to 18, because every slot except 0 consumes the next block of the
     * shared resourceStream. Slot 0 opens the pack and reads the stage's tile sheet; number is
     * read only by slots 0 and 16.
     */
    public final void loadImageSlot(int slot, int number) {
        switch (slot) {
            case 0:
                // The previous sheet is unreferenced before the new one is decoded, so both need
                // not be held at once.
                tileSheet = null;
                resourceStream = getClass().getResourceAsStream("/res4.pak");
                // The first four entries are alternative tile sheets: stage 4 takes the first and
                // stage 1 the fourth. The other three are skipped so the stream always ends after
                // the fourth. number must be 1 to 4.
                switch (number) {
                    case 4:
                        tileSheet = game.readImage(resourceStream);
                        game.skipBlock(resourceStream);
                        game.skipBlock(resourceStream);
                        game.skipBlock(resourceStream);
                        return;

                    case 3:
                        game.skipBlock(resourceStream);
                        tileSheet = game.readImage(resourceStream);
                        game.skipBlock(resourceStream);
                        game.skipBlock(resourceStream);
                        return;

                    case 2:
                        game.skipBlock(resourceStream);
                        game.skipBlock(resourceStream);
                        tileSheet = game.readImage(resourceStream);
                        game.skipBlock(resourceStream);
                        return;

                    case 1:
                        game.skipBlock(resourceStream);
                        game.skipBlock(resourceStream);
                        game.skipBlock(resourceStream);
                        tileSheet = game.readImage(resourceStream);
                        return;
                }
                break;

            case 1:
                // On later passes the block is skipped rather than decoded. This keeps the stream
                // aligned for the next slot and keeps the image loaded earlier.
                if (!loaded) {
                    rocketImage = game.readImage(resourceStream);
                } else {
                    game.skipBlock(resourceStream);
                }
                break;

            case 2:
                if (!loaded) {
                    bonusImage = game.readImage(resourceStream);
                } else {
                    game.skipBlock(resourceStream);
                }
                break;

            case 3:
                if (!loaded) {
                    flashImage = game.readImage(resourceStream);
                } else {
                    game.skipBlock(resourceStream);
                }
                break;

            case 4:
                if (!loaded) {
                    shieldImage = game.readImage(resourceStream);
                } else {
                    game.skipBlock(resourceStream);
                }
                break;

            case 5:
                if (!loaded) {
                    flameImage = game.readImage(resourceStream);
                } else {
                    game.skipBlock(resourceStream);
                }
                break;

            case 6:
                if (!loaded) {
                    shipImage = game.readImage(resourceStream);
                } else {
                    game.skipBlock(resourceStream);
                }
                break;

            case 7:
                if (!loaded) {
                    wingImage = game.readImage(resourceStream);
                } else {
                    game.skipBlock(resourceStream);
                }
                break;

            case 8:
                if (!loaded) {
                    starImage = game.readImage(resourceStream);
                } else {
                    game.skipBlock(resourceStream);
                }
                break;

            case 9:
                if (!loaded) {
                    beamImage = game.readImage(resourceStream);
                } else {
                    game.skipBlock(resourceStream);
                }
                break;

            case 10:
                if (!loaded) {
                    coinImage = game.readImage(resourceStream);
                } else {
                    game.skipBlock(resourceStream);
                }
                break;

            case 11:
                if (!loaded) {
                    explosionImage = game.readImage(resourceStream);
                } else {
                    game.skipBlock(resourceStream);
                }
                break;

            case 12:
                if (!loaded) {
                    smokeImage = game.readImage(resourceStream);
                } else {
                    game.skipBlock(resourceStream);
                }
                break;

            case 13:
                if (!loaded) {
                    countdownImage = game.readImage(resourceStream);
                } else {
                    game.skipBlock(resourceStream);
                }
                break;

            case 14:
                if (!loaded) {
                    bombIconImage = game.readImage(resourceStream);
                } else {
                    game.skipBlock(resourceStream);
                }
                break;

            case 15:
                if (!loaded) {
                    digitImage = game.readImage(resourceStream);
                } else {
                    game.skipBlock(resourceStream);
                }
                break;

            // Slot 16 is acted on in every pass, even when loaded is set, because the car image
            // needed depends on the stage.
            case 16:
                // only the car image of the chosen variant is kept in memory
                if ((number == 1 || number == 2) && carImageC == null) {
                    // The car entries are stored in the order C, B, A. Each branch reads its own
                    // entry and skips the other two, so the stream ends past all three. Stages 1 and
                    // 2 share image C.
                    carImageC = game.readImage(resourceStream);
                    game.skipBlock(resourceStream);
                    game.skipBlock(resourceStream);
                    carImageA = null;
                    carImageB = null;
                    return;
                }
                // Stage 3 reads the third entry, A, and releases the other two.
                if (number == 3 && carImageA == null) {
                    game.skipBlock(resourceStream);
                    game.skipBlock(resourceStream);
                    carImageA = game.readImage(resourceStream);
                    carImageC = null;
                    carImageB = null;
                    return;
                }
                // Stage 4 reads the middle entry, B, and releases the other two.
                if (number == 4 && carImageB == null) {
                    game.skipBlock(resourceStream);
                    carImageB = game.readImage(resourceStream);
                    game.skipBlock(resourceStream);
                    carImageC = null;
                    carImageA = null;
                    return;
                }
                // When the requested image is already held, this slot reads and skips nothing.
                break;
            case 17:
                if (!loaded) {
                    markImage = game.readImage(resourceStream);
                } else {
                    game.skipBlock(resourceStream);
                }
                break;

            // The last slot sets loaded and closes the pack, so slot 0 must run again before any
            // other slot can read.
            case 18:
                if (!loaded) {
                    bulletImage = game.readImage(resourceStream);
                } else {
                    game.skipBlock(resourceStream);
                }
                loaded = true;
                try {
                    resourceStream.close();
                } catch (IOException ioexception) {
                    // A failure to close is only printed; the images already read stay in their
                    // fields.
                    ioexception.printStackTrace();
                }
                resourceStream = null;
                break;
        }
    }

    /**
     * initObjects, createStage, initStageBullets, initStagePowerUps and initScene do nothing once
     * initScene has set initialized, so the scene is built only once. createStage needs both players
     * created here, initStageBullets and initStagePowerUps need stage, and initScene uses the
     * pools. The parameter, the stage number, is read only by initScene.
     */
    public final void initObjects(int number) {
        if (!initialized) {
            // Both players are created in every mode; in single rounds startRound later
            // deactivates player2.
            player1 = new Player2(game, this, 0);
            player2 = new Player2(game, this, 1);
            sprites.add(player1);
            sprites.add(player2);
            // Each player's bullet pool and missile pool go into the sprite list right after the
            // players, and game.progressValue advances once per pool.
            int count = player1.bullets.length;
            for (int k = 0; k < count; k++) {
                sprites.add(player1.bullets[k]);

            }

            game.progressValue++;
            count = player2.bullets.length;
            for (int k = 0; k < count; k++) {
                sprites.add(player2.bullets[k]);

            }

            game.progressValue++;
            count = player1.missiles.length;
            for (int k = 0; k < count; k++) {
                sprites.add(player1.missiles[k]);

            }

            game.progressValue++;
            count = player2.missiles.length;
            for (int k = 0; k < count; k++) {
                sprites.add(player2.missiles[k]);

            }

            game.progressValue++;
            // The effect pool is created here but is added to the sprite list only in initScene,
            // after the power-ups.
            effects = new Satellite[20];
            for (int k = 0; k < 20; k++) {
                effects[k] = new Satellite(this);
            }

        }
    }

    /**
     * Builds the stage controller, which takes both players, and creates its enemies.
     * initStageBullets and initStagePowerUps must follow before initScene reads those pools.
     */
    public final void createStage(int number) {
        if (!initialized) {
            stage = new StageController(player1, player2, this);
            stage.initEnemies();
        }
    }

    public final void initStageBullets(int number) {
        if (!initialized) {
            stage.initBullets();
        }
    }

    public final void initStagePowerUps(int number) {
        if (!initialized) {
            stage.initPowerUps();
        }
    }

    /**
     * Adds the stage's pools to the sprite list in the order power-ups, effects, stage bullets,
     * enemies, then creates the fragments and the tile map and sets initialized. On later calls
     * with a different stage number, it hands the tile map the sheet that slot 0 has just loaded
     * and does nothing more.
     */
    public final void initScene(int number) {
        if (!initialized) {
            // The players receive the stage here, once all of its pools exist.
            player1.stage = stage;
            player2.stage = stage;
            int count = stage.powerUps.length;
            for (int k = 0; k < count; k++) {
                sprites.add(stage.powerUps[k]);
            }

            game.progressValue++;
            count = effects.length;
            for (int k = 0; k < count; k++) {
                sprites.add(effects[k]);

            }

            game.progressValue++;
            count = stage.bullets.length;
            for (int k = 0; k < count; k++) {
                sprites.add(stage.bullets[k]);

            }

            game.progressValue++;
            baseSpriteCount = sprites.count;
            count = stage.enemies.length;
            for (int k = 0; k < count; k++) {
                sprites.add(stage.enemies[k]);

            }

            // These three steps bring progressValue's total advance, across initObjects and here,
            // to ten.
            game.progressValue++;
            game.progressValue++;
            game.progressValue++;
            fragments = new Popup[23];
            for (int k = 0; k <= 22; k++) {
                fragments[k] = new Popup(this, viewX, viewTop);
            }

            // Rows are 100 for the map, plus one per 24 pixels of bottomPad, plus two. Example:
            // bottomPad 2 gives 102 rows, and loadStageData fills rows 100 and 101 by copying row
            // 99.
            tileMap = new TileMap(10, 100 + bottomPad / 24 + 2, tileSheet, 24, 24);
            // Centres the 176-pixel map horizontally; loadStageData sets the real position at each
            // round start.
            tileMap.setPosition(viewWidth - 176 >> 1, viewHeight);
            initialized = true;
        } else if (stageNumber != number) {
            // Only the image changes here; the map cells are rewritten by loadStageData.
            tileMap.setImage(tileSheet, 24, 24);
        }
    }

    /**
     * Resets the screen for a new round of the given stage, in this order: camera, counters, map
     * and script, players, effects and fragments, and finally the stage itself. isHost says
     * whether player1 is the local player. forceStats chooses between fully resetting lives and
     * bombs and merely repositioning the players.
     */
    public final void startRound(int number, int playerAIdx, int playerBIdx, boolean single, boolean isHost,
            int difficulty, boolean forceStats) {
        stageNumber = number;
        singlePlayer = single;
        player1Local = isHost;
        // Passes the zero-based index of the stage.
        game.unlockStage(stageNumber - 1);
        switch (stageNumber) {
            case 1:
            case 2:
                autoMode = true;
                break;

            default:
                autoMode = false;
                break;
        }
        // -1 invalidates the cached digit offsets, so both counters are recomputed on the next
        // draw.
        leftCounterValue = -1;
        rightCounterValue = -1;
        player1.stageScore = 0;
        player2.stageScore = 0;
        // The camera starts centred; a 240-wide view gives scrollX 32.
        scrollX = viewWidth - 176 >> 1;
        // Screens shorter than 220 start at the top, taller ones bottom-aligned. Example:
        // viewHeight 240 with a 20-pixel footer gives scrollY 40.
        if (220 > viewHeight) {
            scrollY = 0;
        } else {
            scrollY = viewHeight - (220 - game.getFooterHeight());
        }
        tick = 0;
        finished = false;
        // Must come after tick, scrollX and scrollY are set, because loadStageData positions the
        // tile map from them.
        loadStageData(stageNumber);
        // Lives and bombs are reset only with forceStats; otherwise the players keep them and are
        // just repositioned. Difficulty 0 gives 5 lives and 5 bombs, 1 gives 4 and anything else 3,
        // and continues are always 3 outside cheat mode.
        if (forceStats) {
            int lives = 0;
            int bombs = 0;
            int continues = 0;
            if (game.cheatLives) {
                lives = 9999;
                bombs = 9999;
                continues = 9999;
            } else {
                switch (difficulty) {
                    case 0:
                        lives = 5;
                        bombs = 5;
                        continues = 3;
                        break;

                    case 1:
                        lives = 4;
                        bombs = 4;
                        continues = 3;
                        break;

                    case 2:
                        lives = 3;
                        bombs = 3;
                        continues = 3;
                        break;

                    default:
                        lives = 3;
                        bombs = 3;
                        continues = 3;
                        break;
                }
            }
            // In a single round only player1 plays and player2 is deactivated. Otherwise player1 is
            // always placed first and player2 second.
            if (single) {
                player1.reset(playerAIdx, lives, bombs, 10, continues, single, isHost, scrollX);
                player2.setActive(false);
            } else {
                player1.reset(playerAIdx, lives, bombs, 10, continues, single, true, scrollX);
                player2.reset(playerBIdx, lives, bombs, 10, continues, single, false, scrollX);
            }
        } else if (single) {
            player1.placeForStart(single, isHost, scrollX);
        } else {
            player1.placeForStart(single, true, scrollX);
            player2.placeForStart(single, false, scrollX);
        }
        // On a short panel the vertical step is sized so the hidden height is crossed in about the
        // frames the local player needs to cross the panel. Example: viewHeight 220, panelHeight
        // 200 and speed 4 give 20 / (200 / 4) + 1 = 1.
        if (shortPanel) {
            if (single || isHost) {
                scrollSpeed = (viewHeight - panelHeight) / (panelHeight / player1.speed) + 1;
            } else {
                scrollSpeed = (viewHeight - panelHeight) / (panelHeight / player2.speed) + 1;
            }
        }
        // All 20 effects are reset and handed out again from slot 0.
        for (int i = 0; i < 20; i++) {
            effects[i].reset();
        }

        effectIndex = 0;
        // Stages 1 and 2 clear every fragment; stage 3 starts the first seven and stage 4 all 23,
        // each with fixed arguments. Any other stage number leaves the fragments as the previous
        // round left them.
        switch (stageNumber) {
            case 1:
            case 2:
                for (int i = 0; i <= 22; i++) {
                    fragments[i].deactivate();
                }

                fragmentIndex = 0;
                break;

            case 3:
                for (int i = 0; i <= 22; i++) {
                    fragments[i].deactivate();
                }

                fragments[0].spawn(0, 0, 10, -50, 2);
                fragments[1].spawn(0, 1, 110, -100, 1);
                fragments[2].spawn(0, 1, 30, -150, 3);
                fragments[3].spawn(0, 0, 140, -200, 2);
                fragments[4].spawn(0, 1, 60, -250, 2);
                fragments[5].spawn(0, 0, 170, -300, 1);
                fragments[6].spawn(0, 1, 90, -350, 1);
                break;

            case 4:
                for (int i = 0; i <= 22; i++) {
                    fragments[i].deactivate();
                }

                fragments[0].spawn(1, 0, 10, -10, 2);
                fragments[1].spawn(1, 1, 100, -20, 1);
                fragments[2].spawn(1, 2, 120, -30, 2);
                fragments[3].spawn(1, 0, 30, -40, 1);
                fragments[4].spawn(1, 1, 50, -50, 2);
                fragments[5].spawn(1, 0, 160, -60, 3);
                fragments[6].spawn(1, 2, 90, -70, 1);
                fragments[7].spawn(1, 0, 170, -80, 1);
                fragments[8].spawn(1, 1, 180, -90, 1);
                fragments[9].spawn(1, 2, 70, -100, 3);
                fragments[10].spawn(2, 1, 20, -10, 10);
                fragments[11].spawn(2, 1, 40, -20, 5);
                fragments[12].spawn(2, 1, 60, -30, 7);
                fragments[13].spawn(2, 1, 80, -40, 9);
                fragments[14].spawn(2, 1, 100, -50, 7);
                fragments[15].spawn(2, 1, 120, -60, 5);
                fragments[16].spawn(2, 1, 140, -70, 8);
                fragments[17].spawn(2, 1, 160, -80, 7);
                fragments[18].spawn(2, 1, 180, -90, 5);
                fragments[19].spawn(2, 1, 200, -100, 6);
                fragments[20].spawn(2, 2, 45, -100, 30);
                fragments[21].spawn(2, 2, 110, -200, 25);
                fragments[22].spawn(2, 2, 195, -300, 35);
                break;
        }
        // Requests a collection once the stage map and script arrays have been replaced.
        System.gc();
        bestScore = game.bestScore();
        // The stage is reset last, with tick 0, after the players, effects and fragments are
        // ready.
        stage.resetStage(tick, singlePlayer);
    }

    // Reads a block stored at the given offset: a big-endian length followed by that many bytes.
    public final byte[] readResource(String name, int start) {
        InputStream stream = null;
        int length = 0;
        int offset = 0;
        byte[] data = null;
        try {
            // A leading slash makes the name absolute, so it is looked up from the root of the
            // class path.
            stream = getClass().getResourceAsStream((new StringBuffer()).append("/").append(name).toString());
            stream.skip(start);
            // Big-endian length from four bytes: 0, 0, 1, 2 give 258.
            length = (stream.read() & 0xff) << 24 | (stream.read() & 0xff) << 16 | (stream.read() & 0xff) << 8 | stream.read() & 0xff;
            data = new byte[length];
            int read;
            // read may return fewer bytes than asked, so it repeats until the array is full or the
            // stream ends.
            do {
                read = stream.read(data, offset, data.length - offset);
                offset += read;
            } while (read != -1 && offset < data.length);
            stream.close();
            System.gc();
            return data;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        System.gc();
        return null;
    }

    // Parses a text table of (possibly negative) decimal numbers into rows x cols.
    public final int[][] loadTable(int number, boolean mapData, int rows, int cols) throws Exception {
        byte data[] = null;
        int negative = 0;
        int row = 0;
        int col = 0;
        try {
            int table[][] = new int[rows][cols];
            // mapData selects the tile map table, otherwise the stage script; both sit at fixed
            // offsets in res0.pak. A number outside 1 to 4 leaves data null, and the loop below
            // then throws.
            if (mapData) {
                switch (number) {
                    case 1:
                        data = readResource("res0.pak", 15315);
                        break;

                    case 2:
                        data = readResource("res0.pak", 12213);
                        break;

                    case 3:
                        data = readResource("res0.pak", 10111);
                        break;

                    case 4:
                        data = readResource("res0.pak", 8009);
                        break;
                }
            } else {
                switch (number) {
                    case 1:
                        data = readResource("res0.pak", 6643);
                        break;

                    case 2:
                        data = readResource("res0.pak", 4866);
                        break;

                    case 3:
                        data = readResource("res0.pak", 2786);
                        break;

                    case 4:
                        data = readResource("res0.pak", 0);
                        break;
                }
            }
            int inNumber = 0;
            // Single pass over ASCII text. Digits (bytes 48 to 57) build the current cell and a
            // minus (45) marks it negative. Any other byte ends a number in progress, applies the
            // sign and moves to the next column, wrapping to the next row after cols cells.
            // Example with cols 2: the text 12,-3 followed by a newline fills row 0 with 12 and
            // -3.
            for (int pos = 0; pos < data.length; pos++) {
                if (data[pos] >= 48 && data[pos] <= 57) {
                    if (inNumber != 0) {
                        table[row][col] = table[row][col] * 10 + Character.digit((char) data[pos], 10);
                    } else {
                        table[row][col] = Character.digit((char) data[pos], 10);
                    }
                    inNumber = 1;
                    continue;
                }
                if (data[pos] == 45) {
                    negative = 1;
                    continue;
                }
                // Runs of separators leave the position unchanged, because only a number in
                // progress moves it on.
                if (inNumber != 0) {
                    if (negative != 0) {
                        table[row][col] *= -1;
                    }
                    if (col >= cols - 1) {
                        col = 0;
                        row++;
                    } else {
                        col++;
                    }
                    inNumber = 0;
                    negative = 0;
                }
            }

            return table;
        } catch (Exception exception) {
            throw new Exception();
        }
    }

    /**
     * Loads the 100 by 10 tile map and the stage script (69, 92, 109 or 146 rows of 6 values for
     * stages 1 to 4), then positions the map from tick and the camera.
     */
    public final void loadStageData(int number) {
        int map[][] = null;
        try {
            map = loadTable(number, true, 100, 10);
            int scriptRows = 0;
            switch (number) {
                case 1:
                    scriptRows = 69;
                    break;

                case 2:
                    scriptRows = 92;
                    break;

                case 3:
                    scriptRows = 109;
                    break;

                case 4:
                    scriptRows = 146;
                    break;
            }
            // The old script is unreferenced before the new table is allocated.
            stage.script = null;
            stage.script = loadTable(number, false, scriptRows, 6);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        // The table is row-major, so map[l][k] becomes column k, row l of the tile map.
        for (int k = 9; k >= 0; k--) {
            for (int l = 99; l >= 0; l--) {
                tileMap.setCell(k, l, map[l][k]);
            }
        }

        if (bottomPad > 0) {
            // repeat the last map row into the extra rows below it
            int rowLimit = 99 + bottomPad / 24 + 2;
            // Example: bottomPad 30 gives rowLimit 102, so rows 100 and 101 copy row 99.
            for (int col = 9; col >= 0; col--) {
                for (int row = 100; row < rowLimit; row++) {
                    tileMap.setCell(col, row, tileMap.getCell(col, 99));
                }
            }

        }
        // The map is 2400 pixels tall, so at tick 0 its bottom lines up with the bottom of the
        // 208-pixel panel or, without padding, of the view. Example: viewHeight 208 gives bgOffset
        // -2192, which becomes -47 after 2145 scrolling frames.
        if (bottomPad > 0) {
            bgOffset = 208 - (2400 - tick);
            tileMap.setPosition(-scrollX, bgOffset - scrollY);
        } else {
            bgOffset = viewHeight - (2400 - tick);
            tileMap.setPosition(-scrollX, bgOffset - scrollY);
        }
    }

    /**
     * Asks the players' pools and the stage to release theirs, then drops every reference the
     * screen holds; any later update or draw call would find null fields.
     */
    public final void release() {
        sprites = null;
        player1.releasePools();
        player1 = null;
        if (player2 != null) {
            player2.releasePools();
            player2 = null;
        }
        for (int i = 0; i < 20; i++) {
            effects[i] = null;
        }

        effects = null;
        for (int j = 0; j < 23; j++) {
            fragments[j] = null;
        }

        fragments = null;
        stage.releaseStage();
        stage = null;
        tileSheet = null;
        countdownImage = null;
        digitImage = null;
        bombIconImage = null;
        shipImage = null;
        flameImage = null;
        shieldImage = null;
        flashImage = null;
        bonusImage = null;
        rocketImage = null;
        smokeImage = null;
        explosionImage = null;
        coinImage = null;
        beamImage = null;
        wingImage = null;
        starImage = null;
        carImageA = null;
        carImageB = null;
        carImageC = null;
        bulletImage = null;
        markImage = null;
    }

    /**
     * The stage-clear screens use the same test against stage 4.
     */
    public final boolean isLastStage() {
        if (stageNumber != 4) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Overlap test against the rectangle from 0 to viewWidth and 0 to viewHeight; touching an edge
     * counts as off-screen. Example: posX -10 with width 10 ends at 0 and returns false.
     */
    public final boolean isOnScreen(AnimatedSprite sprite) {
        if (sprite.posX >= viewWidth || sprite.posY >= viewHeight || sprite.posX + sprite.width <= 0 || sprite.posY + sprite.height <= 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Takes the next ring slot without checking whether it is still showing, and inserts it
     * directly after the enemy in the sprite list.
     */
    public final void spawnSmoke(Enemy enemy) {
        Satellite effect = effects[effectIndex++];
        if (effectIndex >= 20) {
            effectIndex = 0;
        }
        effect.setAnimation(1, enemy.posX, enemy.posY);
        sprites.insertAfter(effect, enemy);
    }

    /**
     * Uses the same ring as spawnSmoke, but placeNear positions the effect relative to the sprite.
     */
    public final void spawnBurst(AnimatedSprite sprite) {
        Satellite effect = effects[effectIndex++];
        if (effectIndex >= 20) {
            effectIndex = 0;
        }
        effect.placeNear(2, sprite);
        sprites.insertAfter(effect, sprite);
    }

    /**
     * Uses the same ring, with animation 2 at an explicit point instead of the enemy's position.
     */
    public final void spawnTrail(Enemy enemy, int x, int y) {
        Satellite effect = effects[effectIndex++];
        if (effectIndex >= 20) {
            effectIndex = 0;
        }
        effect.setAnimation(2, x, y);
        sprites.insertAfter(effect, enemy);
    }

    /**
     * Frame for the single-player stage-clear screen: input is ignored, and the stage and scene
     * keep advancing.
     */
    public final void updateStageClear(int buttons) {
        stage.updateSinglePlayer(tick);
        renderAll(tick);
    }

    /**
     * Advances the background and animations by one frame; nothing is drawn here. Scrolling stops
     * at tick 2145 or when the round is finished, after which bgOffset stays put.
     */
    public final void renderAll(int currentTick) {
        sprites.setClip(scrollX, scrollY, panelWidth, panelHeight);
        if (currentTick >= 2145 || finished) {
            scrolling = false;
        } else {
            scrolling = true;
            bgOffset++;
        }
        // The map follows both the background offset and the camera, shifted by the panel's screen
        // origin.
        tileMap.setPosition(viewX - scrollX, viewTop + bgOffset - scrollY);
        for (int j = 0; j < 23; j++) {
            if (fragments[j].active) {
                fragments[j].advance(scrolling);
            }
        }

        for (int k = 0; k < 20; k++) {
            Satellite effect;
            if ((effect = effects[k]).visible) {
                effect.step();
            }
        }

    }

    /**
     * Versus counterpart of updateStageClear, using the stage's two-player update.
     */
    public final void updateVersusStageClear(int buttonsA, int buttonsB) {
        stage.updateStage(tick);
        renderAll(tick);
    }

    /**
     * Single-player frame. It handles stage clear and player1 running out, counts tick, updates
     * player1 and the stage, and then moves the camera from player1's input.
     */
    public final void updateFrame(int buttons) {
        if (stage.stageCleared) {
            scrolling = false;
            // The clear screen opens only once player1 reaches state 7; until then player1 is held
            // in state 6.
            if (player1.state == 7) {
                game.showStageClear();
            } else {
                player1.state = 6;
            }
        } else if (!finished) {
            tick++;
            // State 5 is acted on once, because switching to 8 stops this branch from firing
            // again. The continue screen is offered only while continues remain.
            if (player1.state == 5) {
                System.out.println("ending");
                player1.state = 8;
                if (player1.continues > 0) {
                    game.showContinue();
                } else {
                    game.showGameOver();
                }
            }
        }
        // The player and the stage update on every frame, even after the round is finished or
        // cleared.
        player1.update(buttons, scrollX);
        stage.updateSinglePlayer(tick);
        // The camera moves only in states 2 and 3. frameIndex 0 scrolls left and 2 right by 8 pixels
        // within minScrollX to maxScrollX. frameIndex 1 scrolls vertically by scrollSpeed, only on a
        // short panel, within 0 to viewHeight - panelHeight.
        if (player1.state == 3 || player1.state == 2) {
            switch (player1.frameIndex) {
                case 0:
                    scrollX -= 8;
                    if (scrollX < minScrollX) {
                        scrollX = minScrollX;
                    }
                    break;

                case 1:
                    if (shortPanel) {
                        switch (player1.verticalDir) {
                            case 1:
                                scrollY -= scrollSpeed;
                                if (scrollY < 0) {
                                    scrollY = 0;
                                }
                                break;

                            case 2:
                                scrollY += scrollSpeed;
                                if (scrollY > viewHeight - panelHeight) {
                                    scrollY = viewHeight - panelHeight;
                                }
                                break;
                        }
                    }
                    break;

                case 2:
                    scrollX += 8;
                    if (scrollX > maxScrollX) {
                        scrollX = maxScrollX;
                    }
                    break;
            }
        }
        renderAll(tick);
    }

    /**
     * Gaps longer than one second, such as after a suspend, count as only 100 ms, so the clock is
     * not drained in one step. Once accumulated time passes 10 seconds the round is forfeited.
     * Example: continueTime 9950 plus a 60 ms frame reaches 10010 and forfeits.
     */
    public final void updateTimer(int buttons) {
        long now = System.currentTimeMillis();
        long elapsed = now - player1.lastUpdate;

        if (elapsed > 1000L) {
            elapsed = 100L;
        }
        player1.continueTime += elapsed;
        player1.lastUpdate = now;
        if (player1.continueTime > 10000L) {

            forfeit();
        }
    }

    /**
     * Ends the run at once: no continues are left, and player1 is marked dead before the game-over
     * screen is shown.
     */
    public final void forfeit() {
        player1.continues = 0;
        player1.dead = true;
        game.showGameOver();
    }

    /**
     * Freezes the background and marks the round finished, while effects, fragments and the stage
     * still advance by one step.
     */
    public final void stopRound(int buttons) {
        scrolling = false;
        finished = true;
        renderAll(tick);
        stage.updateSinglePlayer(tick);
    }

    /**
     * finished is set only when both players are dead; otherwise the round goes on.
     */
    public final void checkBothDone() {
        if (player1.dead && player2.dead) {
            finished = true;
        }
    }

    /**
     * The same 10-second clock, applied to the player on this phone. On expiry it raises a key
     * flag instead of forfeiting.
     */
    public final void updatePlayerTimer() {
        long now = System.currentTimeMillis();
        // In versus play only the local player's clock runs.
        Player2 active = player1Local ? player1 : player2;
        long elapsed = now - active.lastUpdate;
        if (elapsed > 1000L) {
            elapsed = 100L;
        }
        active.continueTime += elapsed;
        active.lastUpdate = now;
        if (active.continueTime > 10000L) {

            game.setKeyFlag(67108864, true);
        }
    }

    /**
     * Two-player frame in which only the player on this phone drives the camera and the
     * out-of-continues check. When the stage is cleared and both players reach state 7, the
     * result is 2 if player1 is dead, 1 if only player2 is dead, and 0 otherwise.
     */
    public final void updatePlayers(int buttonsA, int buttonsB) {
        if (stage.stageCleared) {
            scrolling = false;
            // Both players must reach state 7; until then both are held in state 6.
            if (player1.state == 7 && player2.state == 7) {
                if (player1.dead || player2.dead) {
                    if (player1.dead) {
                        game.showVersusResult(2);
                    } else {
                        game.showVersusResult(1);
                    }
                } else {
                    game.showVersusResult(0);
                }
            } else {
                player1.state = 6;
                player2.state = 6;
            }
        } else if (!finished) {
            tick++;
            // Only the local player's state 5 is acted on here.
            if (player1Local) {
                if (player1.state == 5) {
                    if (player1.continues > 0) {
                        player1.state = 8;
                        game.showVersusContinue();
                    } else if (player1Local) {
                        game.endVersusGame();
                    }
                }
            } else if (player2.state == 5) {
                if (player2.continues > 0) {
                    player2.state = 8;
                    game.showVersusContinue();
                } else if (!player1Local) {
                    game.endVersusGame();
                }
            }
        }
        // Both players are updated every frame with the same camera offset, whichever of them is
        // local.
        player1.update(buttonsA, scrollX);
        player2.update(buttonsB, scrollX);
        stage.updateStage(tick);
        // Only the local player's movement moves the camera; in other states the camera stays put
        // and the scene still advances.
        if (player1Local) {
            if (player1.state != 3 && player1.state != 2) {
                renderAll(tick);
                return;
            }
            switch (player1.frameIndex) {
                case 0:
                    scrollX -= 8;
                    if (scrollX < minScrollX) {
                        scrollX = minScrollX;
                    }
                    break;

                case 1:
                    if (shortPanel) {
                        switch (player1.verticalDir) {
                            case 1:
                                scrollY -= scrollSpeed;
                                if (scrollY < 0) {
                                    scrollY = 0;
                                }
                                break;

                            case 2:
                                scrollY += scrollSpeed;
                                if (scrollY > viewHeight - panelHeight) {
                                    scrollY = viewHeight - panelHeight;
                                }
                                break;
                        }
                    }
                    break;

                case 2:
                    scrollX += 8;
                    if (scrollX > maxScrollX) {
                        scrollX = maxScrollX;
                    }
                    break;
            }
        } else {
            if (player2.state != 3 && player2.state != 2) {
                renderAll(tick);
                return;
            }
            switch (player2.frameIndex) {
                case 0:
                    scrollX -= 8;
                    if (scrollX < minScrollX) {
                        scrollX = minScrollX;
                    }
                    break;

                case 1:
                    if (shortPanel) {
                        switch (player2.verticalDir) {
                            case 1:
                                scrollY -= scrollSpeed;
                                if (scrollY < 0) {
                                    scrollY = 0;
                                }
                                break;

                            case 2:
                                scrollY += scrollSpeed;
                                if (scrollY > viewHeight - panelHeight) {
                                    scrollY = viewHeight - panelHeight;
                                }
                                break;
                        }
                    }
                    break;

                case 2:
                    scrollX += 8;
                    if (scrollX > maxScrollX) {
                        scrollX = maxScrollX;
                    }
                    break;
            }
        }
        renderAll(tick);
    }

    /**
     * The right-hand counter shows the larger of player1's score and bestScore.
     */
    public final void drawPlayfield(Graphics g) {
        drawBackground(g);
        drawLeftCounter(g, player1.score);
        if (player1.score > bestScore) {
            drawRightCounter(g, player1.score);
        } else {
            drawRightCounter(g, bestScore);
        }
        drawLives(g, player1);
        drawBombs(g, player1);
    }

    /**
     * Draws a centred box holding the game-over title, the local player's remaining continues and
     * the seconds left for plyr. The box is as wide as the wider of the title and the continue
     * line plus four gaps, and as tall as one title line, two text lines and five gaps.
     */
    public final void drawContinuePanel(Graphics g, Player2 plyr) {
        g.setFont(GameCanvas.titleFont);
        Font f = g.getFont();
        int w1 = f.stringWidth(Texts.gameOverText);
        int w0 = w1 + game.gap * 4;
        g.setFont(GameCanvas.textFont);
        f = g.getFont();
        int w3 = f.stringWidth(new StringBuffer().append(Texts.continueText).append("..  ").append(player1.continues).toString());
        int w2;
        if ((w2 = w3 + game.gap * 4) > w0) {
            w0 = w2;
        }
        // Example: a box 120 wide in the 176-wide panel starts at x 28.
        int px = panelWidth - w0 >> 1;
        int ph = GameCanvas.titleFont.getHeight() + GameCanvas.textFont.getHeight() * 2 + game.gap + game.gap * 4;
        int py;
        int py0 = py = viewTop + (panelHeight - ph >> 1);
        // Text starts two gaps below the box top.
        py += game.gap * 2;
        game.drawBox(g, px, py0, w0, ph);
        g.setFont(GameCanvas.titleFont);
        g.setColor(0xfcfcfc);
        game.shadowColor = 0;
        // Anchor 17 is Graphics.HCENTER | Graphics.TOP, so the text is centred on x with its top
        // at y.
        game.drawText(g, Texts.gameOverText, panelWidth >> 1, py, 17);
        py += g.getFont().getHeight() + game.gap;
        g.setFont(GameCanvas.textFont);
        if (player1Local) {
            game.drawText(g, (new StringBuffer()).append(Texts.continueText).append("..  ").append(player1.continues).toString(), panelWidth >> 1, py, 17);
        } else {
            game.drawText(g, (new StringBuffer()).append(Texts.continueText).append(".. ").append(player2.continues).toString(), panelWidth >> 1, py, 17);
        }
        py += g.getFont().getHeight();
        // Seconds left on the 10-second continue clock: continueTime 3500 shows 7.
        game.drawText(g, (new StringBuffer()).append(10L - plyr.continueTime / 1000L).toString(), panelWidth >> 1, py, 17);
    }

    /**
     * Centres the game-over title vertically in the panel.
     */
    public final void drawGameOverText(Graphics g) {
        g.setFont(GameCanvas.titleFont);
        g.setColor(0xfcfcfc);
        game.shadowColor = 0;
        drawCenteredText(g, Texts.gameOverText, 0xfcfcfc);
    }

    public final void drawContinue(Graphics g) {
        drawPlayfield(g);
        drawContinuePanel(g, player1);
    }

    public final void drawGameOver(Graphics g) {
        drawPlayfield(g);
        drawGameOverText(g);
    }

    /**
     * The clip is one font line high, taken from the font set before the call, so callers set the
     * title font first. Example: panelHeight 208 with a 16-pixel font puts the line at viewTop +
     * 96.
     */
    private final void drawCenteredText(Graphics g, String text, int color) {
        g.setClip(0, viewTop + (panelHeight - g.getFont().getHeight() >> 1), panelWidth, g.getFont().getHeight());
        g.setFont(GameCanvas.titleFont);
        g.setColor(color);
        game.drawText(g, text, game.centerX, viewTop + (panelHeight - g.getFont().getHeight() >> 1), 17);
    }

    /**
     * Stage 4 shows the total score instead of the stage score.
     */
    public final void drawStageClear(Graphics g) {
        drawPlayfield(g);
        if (stageNumber != 4) {
            g.setFont(GameCanvas.titleFont);
            g.setColor(0xfcfcfc);
            game.shadowColor = 0;
            statusText = (new StringBuffer()).append(Texts.stageText).append(" ").append(stageNumber).append(" ").append(Texts.clearText).toString();
            // The box is the title width plus four gaps wide, and one title line, two text lines
            // and five gaps tall, centred in the panel.
            int w = g.getFont().stringWidth(statusText);
            w += game.gap * 4;
            int px = panelWidth - w >> 1;
            int ph = GameCanvas.titleFont.getHeight() + GameCanvas.textFont.getHeight() * 2 + game.gap + game.gap * 4;
            int py0 = viewTop + (panelHeight - ph >> 1);
            int py = py0 + game.gap * 2;
            game.drawBox(g, px, py0, w, ph);
            g.setColor(0xfcfcfc);
            game.drawText(g, statusText, panelWidth >> 1, py, 17);
            py += g.getFont().getHeight() + game.gap;
            g.setFont(GameCanvas.textFont);
            game.drawText(g, Texts.stageScoreText, panelWidth >> 1, py, 17);
            py += g.getFont().getHeight();
            game.drawText(g, (new StringBuffer()).append(player1.stageScore).toString(), panelWidth >> 1, py, 17);
        } else {
            g.setFont(GameCanvas.titleFont);
            g.setColor(0xfcfcfc);
            game.shadowColor = 0;
            Font f = g.getFont();
            int w = f.stringWidth(Texts.missionCompleteText) + game.gap * 4;
            int px = panelWidth - w >> 1;
            int ph = GameCanvas.titleFont.getHeight() + GameCanvas.textFont.getHeight() * 2 + game.gap + game.gap * 4;
            int py0 = viewTop + (panelHeight - ph >> 1);
            int py = py0 + game.gap * 2;
            game.drawBox(g, px, py0, w, ph);
            g.setColor(0xfcfcfc);
            game.drawText(g, Texts.missionCompleteText, panelWidth >> 1, py, 17);
            py += g.getFont().getHeight() + game.gap;
            g.setFont(GameCanvas.textFont);
            game.drawText(g, Texts.totalScoreText, panelWidth >> 1, py, 17);
            py += g.getFont().getHeight();
            game.drawText(g, (new StringBuffer()).append(player1.score).toString(), panelWidth >> 1, py, 17);
        }
    }

    /**
     * The counters show both scores, player1 on the left and player2 on the right; lives and bombs
     * are drawn only for the local player.
     */
    public final void drawVersusPlayfield(Graphics g) {
        drawBackground(g);
        drawLeftCounter(g, player1.score);
        drawRightCounter(g, player2.score);
        if (player1Local) {
            drawLives(g, player1);
            drawBombs(g, player1);
        } else {
            drawLives(g, player2);
            drawBombs(g, player2);
        }
    }

    /**
     * Like drawVersusPlayfield but without lives and bombs, with the game-over title on top.
     */
    public final void drawVersusGameOver(Graphics g) {
        drawBackground(g);
        drawLeftCounter(g, player1.score);
        drawRightCounter(g, player2.score);
        drawGameOverText(g);
    }

    /**
     * The continue panel and its countdown use the local player.
     */
    public final void drawVersusContinue(Graphics g) {
        drawVersusPlayfield(g);
        if (player1Local) {
            drawContinuePanel(g, player1);
        } else {
            drawContinuePanel(g, player2);
        }
    }

    public final void drawVersusStageClear(Graphics g) {
        drawVersusPlayfield(g);
        if (stageNumber != 4) {
            g.setFont(GameCanvas.titleFont);
            g.setColor(0xfcfcfc);
            game.shadowColor = 0;
            statusText = (new StringBuffer()).append(Texts.stageText).append(" ").append(stageNumber).append(" ").append(Texts.clearText).toString();
            int px = panelWidth;
            int w = g.getFont().stringWidth(statusText);
            w += game.gap * 4;
            // w0 is the box's left edge, which centres a box w wide in the panel.
            int w0 = px - w >> 1;
            // One more text line than in drawStageClear, to fit the two per-player rows.
            int ph = GameCanvas.titleFont.getHeight() + GameCanvas.textFont.getHeight() * 3 + game.gap + game.gap * 4;
            // py ends two gaps below the box top, and the box is drawn from py minus those gaps.
            int py = viewTop;
            py = py + (panelHeight - ph >> 1) + game.gap * 2;
            game.drawBox(g, w0, py - game.gap * 2, w, ph);
            g.setColor(0xfcfcfc);
            game.drawText(g, statusText, panelWidth >> 1, py, 17);
            py += g.getFont().getHeight() + game.gap;
            g.setFont(GameCanvas.textFont);
            game.drawText(g, Texts.stageScoreText, panelWidth >> 1, py, 17);
            py += g.getFont().getHeight();
            game.drawText(g, (new StringBuffer("1P : ")).append(player1.stageScore).toString(), panelWidth >> 1, py, 17);
            py += g.getFont().getHeight();
            game.drawText(g, (new StringBuffer("2P : ")).append(player2.stageScore).toString(), panelWidth >> 1, py, 17);
            return;
        }
        if (stageNumber == 4) {
            // drawBombs left the clip on the bomb strip
            g.setClip(0, 0, 176, 220);
            g.setFont(GameCanvas.titleFont);
            g.setColor(0xfcfcfc);
            // Stage 4 draws only the mission-complete title, with no box, near the centre point
            // that game provides.
            game.drawText(g, Texts.missionCompleteText, game.centerX, game.centerY - 5, 17);
        }
    }

    /**
     * Paints the tile map, the active fragments and the sprite list, then the black bands, the
     * stage title for the first frames and the blinking countdown image. While
     * stage.killedLeader's deathTimer is positive, the scene shakes sideways.
     */
    private final void drawBackground(Graphics g) {
        if (stage.killedLeader != null && stage.killedLeader.deathTimer > 0) {
            // shake the scene horizontally
            int shift = 0;
            // Offsets cycle 2, -4, 6, -8 with tick, so consecutive frames jump to alternating
            // sides.
            switch (tick % 4) {
                case 0:
                    shift = 2;
                    break;

                case 1:
                    shift = -4;
                    break;

                case 2:
                    shift = 6;
                    break;

                case 3:
                    shift = -8;
                    break;
            }
            // During the shake the map is pinned at y -48 instead of following bgOffset and the
            // camera.
            tileMap.setPosition(viewX - scrollX + shift, -48);
            tileMap.paint(g, panelWidth, panelBottom);
            g.setClip(viewX, viewTop, panelWidth, panelHeight);
            for (int j = 0; j < 23; j++) {
                if (fragments[j].active) {
                    // Fragments are shifted only while drawing and moved back at once, so their
                    // stored positions are unchanged.
                    fragments[j].drawX += shift;
                    fragments[j].render(g, scrollX, scrollY);
                    fragments[j].drawX -= shift;
                }
            }

            sprites.paint(g, shift, viewTop);
        } else {
            tileMap.paint(g, panelWidth, panelBottom);
            g.setClip(viewX, viewTop, panelWidth, panelHeight);
            for (int k = 0; k < 23; k++) {
                if (fragments[k].active) {
                    fragments[k].render(g, scrollX, scrollY);
                }
            }

            sprites.paint(g, 0, viewTop);
        }
        // The black bands above and below the panel are drawn only in the layout that moved the
        // panel down.
        if (viewTop > 0) {
            g.setColor(0);
            g.setClip(0, 0, 176, viewTop);
            g.fillRect(0, 0, 176, viewTop);
            g.setClip(0, footerTop, 176, footerHeight);
            g.fillRect(0, footerTop, 176, footerHeight);
        }
        // The stage title shows during ticks 2 to 29.
        if (tick > 1 && tick < 30) {
            g.setFont(GameCanvas.titleFont);
            g.setColor(0xfcfcfc);
            game.shadowColor = 0;
            drawCenteredText(g, (new StringBuffer()).append(Texts.stageText).append(" ").append(stageNumber).toString(), 0xfcfcfc);
        }
        // The countdown image blinks on the even ticks from 2002 to 2074, centred in the area
        // above the footer.
        if (tick > 2000 && tick < 2075 && tick % 2 == 0) {
            int w = 176 - countdownImage.getWidth() >> 1;
            int ch = 220 - countdownImage.getHeight() - game.getFooterHeight() >> 1;
            g.setClip(w, ch, countdownImage.getWidth(), countdownImage.getHeight());
            g.drawImage(countdownImage, w, ch, 0);
        }
    }

    /**
     * Draws one icon fewer than lives, at most five, 13 pixels apart. The clip is 12 wide, so
     * drawing 12 pixels further left when player1 is not local shows the second 12-pixel frame
     * of iconImage. The caller's clip is restored afterwards.
     */
    public final void drawLives(Graphics g, Player2 plyr) {
        int ox = g.getClipX();
        int oy = g.getClipY();
        int ow = g.getClipWidth();
        int oh = g.getClipHeight();
        int lx = 2;
        // Icons sit 2 pixels above the panel bottom. Example: lives 3 draws two icons, at x 2 and
        // x 15.
        int ly = panelBottom - (game.iconImage.getHeight()) - 2;
        int i = 0;
        while (i < plyr.lives - 1 && i <= 4) {
            g.setClip(lx, ly, 12, 11);
            if (player1Local) {
                g.drawImage(game.iconImage, lx, ly, 0);
            } else {
                g.drawImage(game.iconImage, lx - 12, ly, 0);
            }
            i++;
            lx += 13;
        }
        g.setClip(ox, oy, ow, oh);
    }

    /**
     * Icons run right to left from the panel's right edge and stop at five. The clip width,
     * however, follows the full bomb count.
     */
    public final void drawBombs(Graphics g, Player2 plyr) {
        int ix = panelWidth - 2;
        int iy = panelBottom - bombIconImage.getHeight() - 2;
        // Example: 3 bombs with 10-pixel icons on a 176-wide panel give a clip from 141 to 174 and
        // icons at 163, 152 and 141.
        int clipW = plyr.bombs
                * (bombIconImage.getWidth() + 1);
        g.setClip(ix - clipW, iy, clipW, bombIconImage.getHeight());
        for (int i = 0; i < plyr.bombs; i++) {
            if (i > 4) {
                break;
            }
            ix -= bombIconImage.getWidth() + 1;
            g.drawImage(bombIconImage, ix, iy, 0);
        }

    }

    /**
     * Draws a 12-pixel label and six digits from the strip in digitImage, each through its own
     * 6-pixel clip. Digit d lies at strip x 6d, so drawing the strip at cellX - 6d shows that
     * digit. The offsets are recomputed only when value changes, and the caller's clip is restored
     * at the end.
     */
    public final void drawLeftCounter(Graphics g, int value) {
        if (leftCounterValue != value) {
            leftCounterValue = value;
            leftHundredThousands = value / 100000;
            value %= 100000;
            leftTenThousands = value / 10000;
            value %= 10000;
            leftThousands = value / 1000;
            value %= 1000;
            leftHundreds = value / 100;
            value %= 100;
            leftTens = value / 10;
            leftOnes = value % 10;
            // Cells start at x 15 and step by 6. Example: 120345 stores 9 for the top digit, so
            // the strip drawn at 9 shows columns 6 to 11, the digit 1, through the clip at 15.
            leftHundredThousands = 15 - leftHundredThousands * 6;
            leftTenThousands = 21 - leftTenThousands * 6;
            leftThousands = 27 - leftThousands * 6;
            leftHundreds = 33 - leftHundreds * 6;
            leftTens = 39 - leftTens * 6;
            leftOnes = 45 - leftOnes * 6;
        }
        int ox = g.getClipX();
        int oy = g.getClipY();
        int ow = g.getClipWidth();
        int oh = g.getClipHeight();
        int cx = 2;
        int cy = statusY;
        int cw = 6;
        int ch = 8;
        g.setClip(cx, cy, 12, ch);
        // The label cell at x 2 shows strip columns 60 to 71.
        g.drawImage(digitImage, -58, statusY, 0);
        cx += 13;
        g.setClip(cx, cy, cw, ch);
        g.drawImage(digitImage, leftHundredThousands, statusY, 0);

        cx += 6;
        g.setClip(cx, cy, cw, ch);
        g.drawImage(digitImage, leftTenThousands, statusY, 0);

        cx += 6;
        g.setClip(cx, cy, cw, ch);
        g.drawImage(digitImage, leftThousands, statusY, 0);

        cx += 6;
        g.setClip(cx, cy, cw, ch);
        g.drawImage(digitImage, leftHundreds, statusY, 0);

        cx += 6;
        g.setClip(cx, cy, cw, ch);
        g.drawImage(digitImage, leftTens, statusY, 0);

        cx += 6;
        g.setClip(cx, cy, cw, ch);
        g.drawImage(digitImage, leftOnes, statusY, 0);
        g.setClip(ox, oy, ow, oh);
    }

    /**
     * Right-aligned counterpart of drawLeftCounter: the ones cell is at panelWidth - 7 and each
     * higher place sits 6 pixels further left. Example: panelWidth 176 puts the ones cell at 169.
     */
    public final void drawRightCounter(Graphics g, int value) {
        if (rightCounterValue != value) {
            rightCounterValue = value;
            rightHundredThousands = value / 100000;
            value %= 100000;
            rightTenThousands = value / 10000;
            value %= 10000;
            rightThousands = value / 1000;
            value %= 1000;
            rightHundreds = value / 100;
            value %= 100;
            rightTens = value / 10;
            rightOnes = value % 10;
            // Example: a ones digit of 7 with panelWidth 176 gives 169 - 42 = 127, so the clip at
            // 169 shows strip columns 42 to 47.
            rightOnes = (panelWidth - 7) - rightOnes * 6;
            rightTens = (panelWidth - 13) - rightTens * 6;
            rightHundreds = (panelWidth - 19) - rightHundreds * 6;
            rightThousands = (panelWidth - 25) - rightThousands * 6;
            rightTenThousands = (panelWidth - 31) - rightTenThousands * 6;
            rightHundredThousands = (panelWidth - 37) - rightHundredThousands * 6;
        }
        int ox = g.getClipX();
        int oy = g.getClipY();
        int ow = g.getClipWidth();
        int oh = g.getClipHeight();
        int ix = panelWidth - 7;
        int cw = 6;
        int ch = 8;
        g.setClip(ix, statusY, cw, ch);
        g.drawImage(digitImage, rightOnes, statusY, 0);
        ix -= 6;
        g.setClip(ix, statusY, cw, ch);
        g.drawImage(digitImage, rightTens, statusY, 0);
        ix -= 6;
        g.setClip(ix, statusY, cw, ch);
        g.drawImage(digitImage, rightHundreds, statusY, 0);
        ix -= 6;
        g.setClip(ix, statusY, cw, ch);
        g.drawImage(digitImage, rightThousands, statusY, 0);
        ix -= 6;
        g.setClip(ix, statusY, cw, ch);
        g.drawImage(digitImage, rightTenThousands, statusY, 0);
        ix -= 6;
        g.setClip(ix, statusY, cw, ch);
        g.drawImage(digitImage, rightHundredThousands, statusY, 0);
        // The icon cell is 13 pixels left of the top digit. singlePlayer selects strip columns
        // 84 to 95 instead of 72 to 83.
        ix -= 13;
        g.setClip(ix, viewTop + 2, 12, ch);
        if (singlePlayer) {
            g.drawImage(digitImage, ix - 84, statusY, 0);
        } else {
            g.drawImage(digitImage, ix - 72, statusY, 0);
        }
        g.setClip(ox, oy, ow, oh);
    }

    static {
        // sinTable[i] holds 1000 times the cosine of i times 22.5 degrees and cosTable[i] 1000
        // times the sine, so sinTable[i] equals cosTable[(i + 4) % 16].
        sinTable = new int[]{ 1000, 924, 707, 383, 0, -383, -707, -924, -1000, -924, -707, -383, 0, 383, 707, 924 };
        cosTable = new int[]{ 0, 383, 707, 924, 1000, 924, 707, 383, 0, -383, -707, -924, -1000, -924, -707, -383 };
    }
}
