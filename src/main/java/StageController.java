import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Runs one stage. Fixed pools of 40 Enemy, 50 FrameAnimator and 10 Monster objects are reused
 * round-robin, and script rows spawn sprites once the tick reaches their time.
 */
public final class StageController
{
    public int[][][] spawnTable;
    public int[][][] enemyTable;
    public int[][][] formationTable;
    public int[][][] bossTable;
    public int[][][] waveTable;
    public int[][][] shopTable;
    public int[][][] levelTable;
    public int[][][] pickupTable;

    public Enemy[] sprites;
    public FrameAnimator[] bullets;
    public Monster[] particles;
    /**
     * Each row holds the tick in column 0 and the event code in column 1; columns 2 to 5 go to
     * configure.
     */
    public int[][] script;

    /**
     * Index of the next script row for runScript, set by resetStage.
     */
    private int stageIndex;
    public int spriteCursor;
    private int bulletCursor;
    private int particleCursor;

    private Player2 playerOne;
    private Player2 playerTwo;

    public boolean stageCleared;
    private int[] currentEvent;
    public VersusScreen game;
    /**
     * Sum of hitWidth and hitHeight credited since the last drop; it resets once it passes 300.
     */
    private int scoreCounter;
    /**
     * The last group leader killed, of modes 171 to 176. It is cleared by resetStage and
     * releaseStage.
     */
    public Enemy targetSprite;
    private int tickCount;
    /**
     * resetStage sets this to 0. It selects where spawnFourRowLevel takes its value from and, in
     * game.stageNumber 4, whether a leader kill changes player states.
     */
    public int stageMode;
    /**
     * Kills since the last reset at 30; it drives the drops at 10, 20 and 30.
     */
    private int killCount;

    public Image backgroundImage;
    public Image overlayImage;
    public Image bossImage;
    public Image auxImage;
    public Image pauseImage;
    public Image hudImage;
    public Image lifeImage;
    public Image menuImage;
    public Image titleImage;
    public Image shieldImage;
    public Image warningImage;
    public Image alertImage;
    public Image gameOverImage;
    public Image endingImage;
    public Image powerImage;
    public Image spawnImage;
    public Image iconImage;
    public Image comboImage;
    public Image dropImage;
    public Image bonusImage;
    public Image fontImage;
    public Image counterImage;
    public Image digitImage;
    public Image scrollImage;
    public Image cursorImage;
    public Image rankImage;

    private boolean bossFlag;
    private boolean clearFlag;
    private boolean rapidFlag;
    private boolean spreadFlag;
    private boolean laserFlag;
    private boolean homingFlag;
    private boolean shieldFlag;
    private boolean multiFlag;
    private boolean doubleFlag;
    private boolean waveFlag;
    private boolean chainFlag;
    private boolean pierceFlag;
    private boolean slowFlag;
    private boolean dropFlag;
    private boolean pursuitFlag;
    private boolean trapFlag;
    private boolean wallFlag;
    private boolean active;
    private boolean timedFlag;
    private boolean pointFlag;
    private boolean hintFlag;
    private boolean finaleFlag;
    private boolean sideFlag;
    /**
     * Opened by slot 2 of loadStageResources and closed and cleared by slot 22.
     */
    public InputStream resourceStream;

    /**
     * Only the tables and player links are set here. The pools come from initSprites, initBullets
     * and initParticles, and script must be assigned, before resetStage or any update runs.
     */
    public StageController(Player2 playerOne, Player2 playerTwo, VersusScreen game)
    {
        // Each table row is a list of three-value entries, and every row ends with an entry whose
        // first value is negative.
        spawnTable = new int[][][] {
                { { -1, 8, 0 } },
                { { -1, 4, 0 } },
                { { -1, 12, 0 } },
                { { -1, 0, 0 } },
                { { -1, 8, 2 } },
                { { -1, 4, 2 } },
                { { -1, 12, 2 } },
                { { -1, 0, 3 } },
                { { 45, 8, 2 }, { -1, 4, 2 } },
                { { 45, 8, 2 }, { -1, 12, 2 } },
                { { 60, 4, 2 }, { -1, 8, 2 } },
                { { 60, 4, 2 }, { -1, 0, 2 } },
                { { 60, 12, 2 }, { -1, 8, 2 } },
                { { 60, 12, 2 }, { -1, 0, 2 } },
                { { 40, 4, 2 }, { 50, 6, 2 }, { -1, 4, 2 } },
                { { 40, 4, 2 }, { 50, 2, 2 }, { -1, 4, 2 } },
                { { 40, 12, 2 }, { 50, 10, 2 }, { -1, 12, 2 } },
                { { 40, 12, 2 }, { 50, 14, 2 }, { -1, 12, 2 } },
                { { 20, 8, 2 }, { -1, 8, 0 } },
                { { 40, 8, 2 }, { -1, 8, 0 } },
                { { 40, 4, 2 }, { -1, 4, 0 } },
                { { 90, 4, 2 }, { -1, 4, 0 } },
                { { 40, 12, 2 }, { -1, 12, 0 } },
                { { 90, 12, 2 }, { -1, 12, 0 } },
                { { 20, 8, 0 }, { 20, 8, 2 }, { 20, 8, 0 }, { 20, 0, 2 }, { 20, 0, 0 }, { -2, 0, 0 } },
                { { 20, 4, 0 }, { 20, 4, 2 }, { 20, 12, 0 }, { 20, 12, 2 }, { -2, 0, 0 } },
                { { 60, 8, 0 }, { -1, 8, 2 } },
                { { 60, 4, 0 }, { -1, 4, 2 } },
                { { 60, 12, 0 }, { -1, 12, 2 } },
                { { 60, 0, 0 }, { -1, 0, 2 } },
                { { 60, 10, 0 }, { -1, 10, 2 } },
                { { 60, 6, 0 }, { -1, 6, 2 } },
                { { 60, 2, 0 }, { -1, 2, 2 } },
                { { 60, 14, 0 }, { -1, 14, 2 } },
                { { 20, 4, 0 }, { 20, 4, 2 }, { 20, 4, 0 }, { 20, 4, 2 }, { -1, 4, 0 } },
                { { 20, 12, 0 }, { 20, 12, 2 }, { 20, 12, 0 }, { 20, 12, 2 }, { -1, 12, 0 } },
                { { 20, 4, 0 }, { 20, 4, 2 }, { 20, 4, 0 }, { 20, 8, 2 }, { -1, 8, 0 } },
                { { 20, 12, 0 }, { 20, 12, 2 }, { 20, 12, 0 }, { 20, 8, 2 }, { -1, 8, 0 } },
                { { 20, 4, 0 }, { 20, 4, 2 }, { 20, 4, 0 }, { 20, 0, 2 }, { -1, 0, 0 } },
                { { 20, 12, 0 }, { 20, 12, 2 }, { 20, 12, 0 }, { 20, 0, 2 }, { -1, 0, 0 } },
                { { -1, 14, 0 } },
                { { -1, 10, 0 } },
                { { 40, 8, 2 }, { 20, 8, 0 }, { 30, 0, 2 }, { -1, 8, 0 } },
                { { 90, 12, 2 }, { 20, 12, 0 }, { 40, 4, 2 }, { -1, 4, 0 } },
                { { 90, 4, 2 }, { 20, 4, 0 }, { 40, 12, 2 }, { -1, 12, 0 } }
        };
        enemyTable = new int[][][] {
                { { -1, 8, 5 } },
                { { 10, 8, 5 }, { 1, 7, 4 }, { -1, 6, 5 } },
                { { 10, 8, 5 }, { -1, 10, 5 } },
                { { 10, 8, 5 }, { 10, 6, 5 }, { -1, 4, 5 } },
                { { 10, 8, 5 }, { 10, 10, 5 }, { -1, 12, 5 } },
                { { 15, 8, 5 }, { 10, 6, 5 }, { 10, 4, 5 }, { 10, 2, 5 }, { -1, 0, 5 } },
                { { 15, 8, 5 }, { 10, 10, 5 }, { 10, 12, 5 }, { 10, 14, 5 }, { -1, 0, 5 } },
                { { 30, 4, 5 }, { 10, 6, 5 }, { -1, 8, 5 } },
                { { 30, 12, 5 }, { 10, 10, 5 }, { -1, 8, 5 } },
                { { 30, 4, 5 }, { 10, 2, 6 }, { -1, 0, 6 } },
                { { 30, 12, 5 }, { 10, 14, 6 }, { -1, 0, 6 } },
                { { 20, 6, 5 }, { -1, 8, 5 } },
                { { 20, 10, 5 }, { -1, 8, 5 } },
                { { 20, 6, 5 }, { -1, 4, 5 } },
                { { 20, 10, 5 }, { -1, 12, 5 } },
                { { 45, 2, 6 }, { -1, 0, 6 } },
                { { 45, 14, 6 }, { -1, 0, 6 } },
                { { 45, 2, 6 }, { -1, 4, 6 } },
                { { 45, 14, 6 }, { -1, 12, 6 } },
                { { 30, 4, 5 }, { 10, 6, 5 }, { 5, 8, 5 }, { 10, 10, 5 }, { -1, 12, 5 } },
                { { 30, 12, 5 }, { 10, 10, 5 }, { 5, 8, 5 }, { 10, 6, 5 }, { -1, 4, 5 } }
        };
        formationTable = new int[][][] {
                { { -1, 8, 3 } },
                { { 15, 8, 3 }, { 60, 0, 1 }, { -1, 0, 7 } },
                { { 30, 8, 3 }, { 60, 0, 1 }, { -1, 0, 7 } },
                { { 15, 8, 3 }, { 60, 0, 1 }, { -1, 8, 7 } },
                { { 30, 8, 3 }, { 60, 0, 1 }, { -1, 8, 7 } },
                { { 15, 4, 4 }, { 60, 0, 1 }, { -1, 0, 7 } },
                { { 30, 4, 4 }, { 60, 0, 1 }, { -1, 0, 7 } },
                { { 45, 4, 4 }, { 60, 0, 1 }, { -1, 0, 7 } },
                { { 15, 4, 4 }, { 60, 0, 1 }, { -1, 8, 7 } },
                { { 30, 4, 4 }, { 60, 0, 1 }, { -1, 8, 7 } },
                { { 45, 4, 4 }, { 60, 0, 1 }, { -1, 8, 7 } },
                { { 15, 12, 4 }, { 60, 0, 1 }, { -1, 0, 7 } },
                { { 30, 12, 4 }, { 60, 0, 1 }, { -1, 0, 7 } },
                { { 45, 12, 4 }, { 60, 0, 1 }, { -1, 0, 7 } },
                { { 15, 12, 4 }, { 60, 0, 1 }, { -1, 8, 7 } },
                { { 30, 12, 4 }, { 60, 0, 1 }, { -1, 8, 7 } },
                { { 45, 12, 4 }, { 60, 0, 1 }, { -1, 8, 7 } },
                { { 15, 8, 3 }, { -1, 8, 0 } },
                { { 30, 8, 3 }, { -1, 8, 0 } }
        };
        bossTable = new int[][][] {
                { { -1, 8, 6 } },
                { { 10, 8, 6 }, { 5, -1, 6 }, { 5, -1, 6 }, { 5, -1, 6 }, { -1, -2, 6 } },
                { { 20, 8, 6 }, { 5, -1, 6 }, { 5, -1, 6 }, { 5, -1, 6 }, { -1, -2, 6 } },
                { { 10, 5, 6 }, { 5, -1, 6 }, { 5, -1, 6 }, { 5, -1, 6 }, { -1, -2, 6 } },
                { { 20, 5, 6 }, { 5, -1, 6 }, { 5, -1, 6 }, { 5, -1, 6 }, { -1, -2, 6 } },
                { { 10, 11, 6 }, { 5, -1, 6 }, { 5, -1, 6 }, { 5, -1, 6 }, { -1, -2, 6 } },
                { { 20, 11, 6 }, { 5, -1, 6 }, { 5, -1, 6 }, { 5, -1, 6 }, { -1, -2, 6 } },
                { { 10, 4, 6 }, { 5, -1, 6 }, { 5, -1, 6 }, { 5, -1, 6 }, { -1, -2, 6 } },
                { { 20, 4, 6 }, { 5, -1, 6 }, { 5, -1, 6 }, { 5, -1, 6 }, { -1, -2, 6 } },
                { { 30, 4, 6 }, { 5, -1, 6 }, { 5, -1, 6 }, { 5, -1, 6 }, { -1, -2, 6 } },
                { { 10, 12, 6 }, { 5, -1, 6 }, { 5, -1, 6 }, { 5, -1, 6 }, { -1, -2, 6 } },
                { { 20, 12, 6 }, { 5, -1, 6 }, { 5, -1, 6 }, { 5, -1, 6 }, { -1, -2, 6 } },
                { { 30, 12, 6 }, { 5, -1, 6 }, { 5, -1, 6 }, { 5, -1, 6 }, { -1, -2, 6 } }
        };
        waveTable = new int[][][] {
                { { -1, 8, 7 } },
                { { 5, 8, 7 }, { -1, -1, 10 } },
                { { 7, 8, 7 }, { -1, -1, 10 } },
                { { 9, 8, 7 }, { -1, -1, 10 } },
                { { -1, 8, 5 } },
                { { -1, 8, 6 } }
        };
        shopTable = new int[][][] {
                { { 20, 8, 1 }, { 80, 2, 2 }, { 50, 14, 2 }, { 70, 8, 1 }, { -1, 8, 2 } },
                { { 20, 8, 1 }, { 80, 2, 2 }, { 70, 8, 1 }, { -1, 8, 2 } },
                { { 20, 8, 1 }, { 40, 2, 2 }, { 80, 14, 2 }, { 70, 8, 1 }, { -1, 8, 2 } },
                { { 20, 8, 1 }, { 80, 14, 2 }, { 50, 2, 2 }, { 70, 8, 1 }, { -1, 8, 2 } },
                { { 20, 8, 1 }, { 80, 14, 2 }, { 70, 8, 1 }, { -1, 8, 2 } },
                { { 20, 8, 1 }, { 40, 14, 2 }, { 80, 2, 2 }, { 70, 8, 1 }, { -1, 8, 2 } },
                { { 20, 8, 1 }, { 100, 0, 1 }, { -1, 8, 1 } }
        };
        levelTable = new int[][][] {
                { { 60, 8, 0 }, { 100, 0, 1 }, { -1, 8, 0 } },
                { { 60, 0, 0 }, { 50, 0, 1 }, { -1, 0, 0 } },
                { { 20, 8, 1 }, { 70, 0, 1 }, { 20, 8, 1 }, { 20, 8, 2 }, { -1, 8, 4 } },
                { { 40, 4, 1 }, { 10, 8, 0 }, { 40, 12, 1 }, { 10, 8, 0 }, { 40, 12, 1 }, { 10, 8, 0 }, { 40, 4, 1 }, { -1, 8, 0 } },
                { { 40, 4, 2 }, { 20, 4, 0 }, { 40, 12, 2 }, { 20, 12, 0 }, { -2, 0, 0 } },
                { { 20, 8, 1 }, { 10, 8, 0 }, { 40, 0, 1 }, { 40, 8, 1 }, { 20, 0, 1 }, { -1, 8, 1 } },
                { { 30, 12, 1 }, { 10, 12, 0 }, { 40, 12, 1 }, { 10, 12, 0 }, { 60, 12, 1 }, { -1, 12, 0 } },
                { { 20, 8, 1 }, { 10, 0, 1 }, { 15, 8, 4 }, { 10, 0, 1 }, { 10, 0, 6 }, { 10, 0, 1 }, { 15, 6, 4 }, { 10, 0, 1 }, { 10, 14, 6 }, { 10, 0, 1 }, { 15, 10, 4 }, { 10, 0, 1 }, { 10, 2, 6 }, { 10, 0, 1 }, { -1, 8, 3 } },
                {
                        { 10, 8, 2 }, { 100, 0, 1 }, { 10, 8, 2 }, { 2, -1, 5 }, { 3, -1, 6 }, { -1, -1, 7 }
                },
                {
                        { 10, 8, 3 }, { 10, 8, 0 }, { 10, 8, 3 }, { 15, 13, 3 }, { 5, 0, 1 }, { 15, 0, 4 }, { 5, 0, 1 }, { 30, 3, 3 }, { 5, 0, 1 }, { 15, 8, 3 }, { 5, 0, 1 }, { 15, 13, 3 }, { 5, 0, 1 }, { -1, 8, 3 }
                },
                {
                        { -1, 8, 0 }
                }
        };
        pickupTable = new int[][][] {
                { { 80, 8, 0 }, { 50, 4, 1 }, { 100, 12, 1 }, { 50, 4, 1 }, { 50, 8, 1 }, { 50, 0, 1 }, { -2, 0, 0 } },
                { { 80, 8, 0 }, { 50, 6, 2 }, { 50, 10, 2 }, { 50, 14, 2 }, { 50, 2, 2 }, { 50, 0, 0 }, { -2, 0, 0 } },
                { { 80, 8, 0 }, { 50, 8, 1 }, { 50, 0, 1 }, { -2, 0, 0 } },
                { { 80, 8, 0 }, { 20, 10, 5 }, { 20, 0, 0 }, { 20, 2, 5 }, { 20, 0, 0 }, { 20, 6, 3 }, { 20, 0, 0 }, { 20, 14, 3 }, { 20, 0, 0 }, { 20, 10, 3 }, { 20, 0, 0 }, { 20, 2, 3 }, { 20, 0, 0 }, { 20, 6, 5 }, { 20, 0, 0 }, { 20, 14, 5 }, { -2, 0, 0 } },
                { { 80, 8, 0 }, { 50, 8, 1 }, { 25, 0, 1 }, { 20, 0, 0 }, { 20, 12, 1 }, { 20, 0, 0 }, { 20, 4, 1 }, { 20, 0, 0 }, { 20, 4, 1 }, { 20, 0, 0 }, { 20, 12, 1 }, { 20, 0, 0 }, { 25, 0, 1 }, { -2, 0, 0 } },
                { { -1, 0, 0 } },
                { { 92, 8, 1 }, { 80, 8, 0 }, { 50, 8, 1 }, { 25, 0, 1 }, { 20, 0, 0 }, { 20, 12, 1 }, { 20, 0, 0 }, { 20, 4, 1 }, { 20, 0, 0 }, { 20, 4, 1 }, { 20, 0, 0 }, { 20, 12, 1 }, { 20, 0, 0 }, { 25, 0, 1 }, { -3, 0, 0 } }
        };
        stageCleared = false;
        bossFlag = false;
        clearFlag = false;
        rapidFlag = false;
        spreadFlag = false;
        laserFlag = false;
        homingFlag = false;
        shieldFlag = false;
        multiFlag = false;
        doubleFlag = false;
        waveFlag = false;
        chainFlag = false;
        pierceFlag = false;
        slowFlag = false;
        dropFlag = false;
        pursuitFlag = false;
        trapFlag = false;
        wallFlag = false;
        active = false;
        timedFlag = false;
        pointFlag = false;
        hintFlag = false;
        finaleFlag = false;
        sideFlag = false;
        this.game = game;
        this.playerOne = playerOne;
        this.playerTwo = playerTwo;
    }

    public final void initSprites()
    {
        sprites = new Enemy[40];
        for (int index = 0; index < 40; index++)
        {
            sprites[index] = new Enemy(this);
            // bonus holds the slot's own pool index. Linked groups store these values in slotA to
            // slotJ, and applyHit and the flash branches find partners with sprites[slotA], so the
            // value must match the sprite's position in this array.
            sprites[index].bonus = index;
        }
    }

    public final void initBullets()
    {
        bullets = new FrameAnimator[50];
        for (int index = 0; index < 50; index++)
        {
            bullets[index] = new FrameAnimator(this);
        }
    }

    public final void initParticles()
    {
        particles = new Monster[10];
        for (int index = 0; index < 10; index++)
        {
            particles[index] = new Monster(game);
        }
    }

    // Slots 2..22 read the next image of the pack in order, or skip it when the stage does not use it.
    public final void loadStageResources(int slot)
    {
        // Callers must pass 0, then 1, then 2 and so on up to 22, in that order. Flags are only
        // ever set to true in case 1, so skipping case 0 carries the previous stage's flags over.
        // Slots above 22 do nothing.
        switch (slot)
        {
            case 0:
                bossFlag = false;
                clearFlag = false;
                rapidFlag = false;
                spreadFlag = false;
                laserFlag = false;
                homingFlag = false;
                shieldFlag = false;
                multiFlag = false;
                doubleFlag = false;
                waveFlag = false;
                chainFlag = false;
                pierceFlag = false;
                slowFlag = false;
                dropFlag = false;
                pursuitFlag = false;
                trapFlag = false;
                wallFlag = false;
                active = false;
                timedFlag = false;
                pointFlag = false;
                hintFlag = false;
                finaleFlag = false;
                sideFlag = false;
                break;
            case 1:
                {
                    // script must be assigned before this step. Some codes select two or three
                    // pack entries: 101 slots 21 and 22, 121 slots 17 and 18, 123 slots 15 and 16,
                    // 171 slots 4, 8 and 21, 173 slots 3, 7 and 21, 174 slots 2 and 6, 175 slots 2
                    // and 5, 176 slots 21 and 22.
                    int length = script.length;
                    for (int row = 0; row < length; row++)
                    {
                        switch (script[row][1])
                        {
                            // Codes 124, 125, 127 and 185 spawn sprites in runScript but set no
                            // flag here.
                            default:
                                break;
                            case 101:
                                bossFlag = true;
                                clearFlag = true;
                                break;
                            case 103:
                                rapidFlag = true;
                                break;
                            case 111:
                            case 112:
                            case 113:
                                spreadFlag = true;
                                break;
                            case 121:
                                laserFlag = (homingFlag = true);
                                break;
                            case 123:
                                multiFlag = (shieldFlag = true);
                                break;
                            case 131:
                            case 132:
                                doubleFlag = true;
                                break;
                            case 134:
                            case 135:
                            case 137:
                                waveFlag = true;
                                break;
                            case 136:
                            case 138:
                                chainFlag = true;
                                break;
                            case 151:
                            case 152:
                                pierceFlag = true;
                                break;
                            case 153:
                                slowFlag = true;
                                break;
                            case 161:
                            case 162:
                            case 163:
                            case 164:
                            case 165:
                            case 166:
                            case 167:
                                dropFlag = true;
                                break;
                            case 171:
                                timedFlag = (pursuitFlag = true);
                                finaleFlag = true;
                                break;
                            case 172:
                                finaleFlag = true;
                                break;
                            case 173:
                                finaleFlag = (pointFlag = (trapFlag = true));
                                break;
                            case 174:
                                sideFlag = (wallFlag = true);
                                break;
                            case 175:
                                sideFlag = (active = true);
                                break;
                            case 176:
                                finaleFlag = (hintFlag = true);
                                break;
                        }
                    }
                    break;
                }
            case 2:
                // The stream stays open across calls and is closed only in slot 22, so slots 3 to
                // 21 read on from the stream opened here.
                resourceStream = getClass().getResourceAsStream("/res5.pak");
                if (sideFlag)
                {
                    // An image already held from an earlier stage is kept and its entry is
                    // skipped, not read again. An image the stage does not need is set to null
                    // while the stream still moves past its entry.
                    if (rankImage == null)
                    {
                        rankImage = game.game.readImage(resourceStream);
                    }
                    else
                    {
                        game.game.skipHeader(resourceStream);
                    }
                }
                else
                {
                    game.game.skipHeader(resourceStream);
                    rankImage = null;
                }
                break;
            case 3:
                if (pointFlag)
                {
                    if (scrollImage == null)
                    {
                        scrollImage = game.game.readImage(resourceStream);
                    }
                    else
                    {
                        game.game.skipHeader(resourceStream);
                    }
                }
                else
                {
                    game.game.skipHeader(resourceStream);
                    scrollImage = null;
                }
                break;
            case 4:
                if (timedFlag)
                {
                    if (counterImage == null)
                    {
                        counterImage = game.game.readImage(resourceStream);
                    }
                    else
                    {
                        game.game.skipHeader(resourceStream);
                    }
                }
                else
                {
                    game.game.skipHeader(resourceStream);
                    counterImage = null;
                }
                break;
            case 5:
                if (active)
                {
                    if (bonusImage == null)
                    {
                        bonusImage = game.game.readImage(resourceStream);
                    }
                    else
                    {
                        game.game.skipHeader(resourceStream);
                    }
                }
                else
                {
                    game.game.skipHeader(resourceStream);
                    bonusImage = null;
                }
                break;
            case 6:
                if (wallFlag)
                {
                    if (dropImage == null)
                    {
                        dropImage = game.game.readImage(resourceStream);
                    }
                    else
                    {
                        game.game.skipHeader(resourceStream);
                    }
                }
                else
                {
                    game.game.skipHeader(resourceStream);
                    dropImage = null;
                }
                break;
            case 7:
                if (trapFlag)
                {
                    if (comboImage == null)
                    {
                        comboImage = game.game.readImage(resourceStream);
                    }
                    else
                    {
                        game.game.skipHeader(resourceStream);
                    }
                }
                else
                {
                    game.game.skipHeader(resourceStream);
                    comboImage = null;
                }
                break;
            case 8:
                if (pursuitFlag)
                {
                    if (spawnImage == null)
                    {
                        spawnImage = game.game.readImage(resourceStream);
                    }
                    else
                    {
                        game.game.skipHeader(resourceStream);
                    }
                }
                else
                {
                    game.game.skipHeader(resourceStream);
                    spawnImage = null;
                }
                break;
            case 9:
                if (dropFlag)
                {
                    if (powerImage == null)
                    {
                        powerImage = game.game.readImage(resourceStream);
                    }
                    else
                    {
                        game.game.skipHeader(resourceStream);
                    }
                }
                else
                {
                    game.game.skipHeader(resourceStream);
                    powerImage = null;
                }
                break;
            case 10:
                if (slowFlag)
                {
                    if (endingImage == null)
                    {
                        endingImage = game.game.readImage(resourceStream);
                    }
                    else
                    {
                        game.game.skipHeader(resourceStream);
                    }
                }
                else
                {
                    game.game.skipHeader(resourceStream);
                    endingImage = null;
                }
                break;
            case 11:
                if (pierceFlag)
                {
                    if (gameOverImage == null)
                    {
                        gameOverImage = game.game.readImage(resourceStream);
                    }
                    else
                    {
                        game.game.skipHeader(resourceStream);
                    }
                }
                else
                {
                    game.game.skipHeader(resourceStream);
                    gameOverImage = null;
                }
                break;
            case 12:
                if (chainFlag)
                {
                    if (alertImage == null)
                    {
                        alertImage = game.game.readImage(resourceStream);
                    }
                    else
                    {
                        game.game.skipHeader(resourceStream);
                    }
                }
                else
                {
                    game.game.skipHeader(resourceStream);
                    alertImage = null;
                }
                break;
            case 13:
                if (waveFlag)
                {
                    if (warningImage == null)
                    {
                        warningImage = game.game.readImage(resourceStream);
                    }
                    else
                    {
                        game.game.skipHeader(resourceStream);
                    }
                }
                else
                {
                    game.game.skipHeader(resourceStream);
                    warningImage = null;
                }
                break;
            case 14:
                if (doubleFlag)
                {
                    if (shieldImage == null)
                    {
                        shieldImage = game.game.readImage(resourceStream);
                    }
                    else
                    {
                        game.game.skipHeader(resourceStream);
                    }
                }
                else
                {
                    game.game.skipHeader(resourceStream);
                    shieldImage = null;
                }
                break;
            case 15:
                if (multiFlag)
                {
                    if (lifeImage == null)
                    {
                        lifeImage = game.game.readImage(resourceStream);
                    }
                    else
                    {
                        game.game.skipHeader(resourceStream);
                    }
                }
                else
                {
                    game.game.skipHeader(resourceStream);
                    lifeImage = null;
                }
                break;
            case 16:
                if (shieldFlag)
                {
                    if (menuImage == null)
                    {
                        menuImage = game.game.readImage(resourceStream);
                    }
                    else
                    {
                        game.game.skipHeader(resourceStream);
                    }
                }
                else
                {
                    game.game.skipHeader(resourceStream);
                    menuImage = null;
                }
                break;
            case 17:
                if (homingFlag)
                {
                    if (hudImage == null)
                    {
                        hudImage = game.game.readImage(resourceStream);
                    }
                    else
                    {
                        game.game.skipHeader(resourceStream);
                    }
                }
                else
                {
                    game.game.skipHeader(resourceStream);
                    hudImage = null;
                }
                break;
            case 18:
                if (laserFlag)
                {
                    if (pauseImage == null)
                    {
                        pauseImage = game.game.readImage(resourceStream);
                    }
                    else
                    {
                        game.game.skipHeader(resourceStream);
                    }
                }
                else
                {
                    game.game.skipHeader(resourceStream);
                    pauseImage = null;
                }
                break;
            case 19:
                if (spreadFlag)
                {
                    if (auxImage == null)
                    {
                        auxImage = game.game.readImage(resourceStream);
                    }
                    else
                    {
                        game.game.skipHeader(resourceStream);
                    }
                }
                else
                {
                    game.game.skipHeader(resourceStream);
                    auxImage = null;
                }
                break;
            case 20:
                if (rapidFlag)
                {
                    if (bossImage == null)
                    {
                        bossImage = game.game.readImage(resourceStream);
                    }
                    else
                    {
                        game.game.skipHeader(resourceStream);
                    }
                }
                else
                {
                    game.game.skipHeader(resourceStream);
                    bossImage = null;
                }
                break;
            case 21:
                // backgroundImage is shared by code 101 through clearFlag and by codes 171, 172,
                // 173 and 176 through finaleFlag.
                if (clearFlag || finaleFlag)
                {
                    if (backgroundImage == null)
                    {
                        backgroundImage = game.game.readImage(resourceStream);
                    }
                    else
                    {
                        game.game.skipHeader(resourceStream);
                    }
                }
                else
                {
                    game.game.skipHeader(resourceStream);
                    backgroundImage = null;
                }
                break;
            case 22:
                // overlayImage serves both code 101 and code 176.
                if (bossFlag || hintFlag)
                {
                    if (overlayImage == null)
                    {
                        overlayImage = game.game.readImage(resourceStream);
                    }
                    else
                    {
                        game.game.skipHeader(resourceStream);
                    }
                }
                else
                {
                    game.game.skipHeader(resourceStream);
                    overlayImage = null;
                }
                // A failed close is only printed. The field is cleared either way, so the next
                // slot 2 opens a new stream.
                try
                {
                    resourceStream.close();
                }
                catch (IOException iOException)
                {
                    iOException.printStackTrace();
                }
                resourceStream = null;
                break;
            default:
                break;
        }
    }

    public final void resetStage(int stage, boolean restart)
    {
        int length = script.length;
        for (int row = 0; row < length; row++)
        {
            // stageIndex becomes the first row whose column 0 is at least stage. If no row
            // qualifies, it keeps its previous value. With row times 0, 50 and 120, stage 60 gives
            // stageIndex 2.
            if (stage <= script[row][0])
            {
                stageIndex = row;
                break;
            }
        }
        spriteCursor = 0;
        bulletCursor = 0;
        particleCursor = 0;
        stageCleared = false;
        scoreCounter = 0;
        stageMode = 0;
        killCount = 0;
        // These bounds match the pool sizes of 40, 50 and 10. A size change must also be made here
        // and in updateStage, updateAttract and releaseStage.
        for (int row = 0; row < 40; row++)
        {
            sprites[row].reset();
        }
        for (int row = 0; row < 50; row++)
        {
            bullets[row].reset();
        }
        for (int row = 0; row < 10; row++)
        {
            particles[row].deactivate();
        }
        targetSprite = null;
    }

    public final void releaseStage()
    {
        for (int index = 0; index < 40; index++)
        {
            // Each sprite gets startCountdown before its slot is dropped, the same call applyHit
            // makes on a kill.
            sprites[index].startCountdown();
            sprites[index] = null;
        }
        sprites = null;
        for (int index = 0; index < 50; index++)
        {
            bullets[index] = null;
        }
        bullets = null;
        for (int index = 0; index < 5; index++)
        {
            particles[index] = null;
        }
        particles = null;
        // After this the pools are null, so initSprites, initBullets and initParticles must run
        // again before the next resetStage.
        backgroundImage = null;
        overlayImage = null;
        bossImage = null;
        rankImage = null;
        auxImage = null;
        pauseImage = null;
        hudImage = null;
        lifeImage = null;
        menuImage = null;
        titleImage = null;
        shieldImage = null;
        warningImage = null;
        alertImage = null;
        gameOverImage = null;
        endingImage = null;
        powerImage = null;
        spawnImage = null;
        iconImage = null;
        comboImage = null;
        dropImage = null;
        bonusImage = null;
        fontImage = null;
        counterImage = null;
        digitImage = null;
        scrollImage = null;
        cursorImage = null;
        targetSprite = null;
    }

    public final void spawnDoubleShot()
    {
        // Columns 1 to 5 of the current row are passed on, so every script row needs at least six
        // values.
        Enemy enemy;
        (enemy = nextSprite()).configure(currentEvent[1], currentEvent[2], currentEvent[3], currentEvent[4], currentEvent[5]);
        // The sprite is inserted at game.baseSpriteCount rather than appended, so it sits ahead of
        // sprites added later with add.
        game.sprites.insert(enemy, game.baseSpriteCount);
    }

    public final void spawnSingleShot()
    {
        Enemy enemy;
        (enemy = nextSprite()).configure(currentEvent[1], currentEvent[2], currentEvent[3], currentEvent[4], currentEvent[5]);
        game.sprites.add(enemy);
    }

    // The sprite pool is reused round-robin.
    private Enemy nextSprite()
    {
        if (spriteCursor > 39)
        {
            spriteCursor = 0;
        }
        // A slot is handed out whether or not its sprite is still in play. Group spawns take
        // consecutive slots and wrap past 39, so the eleven sprites of spawnTenRow starting at
        // cursor 35 use slots 35 to 39 and 0 to 5.
        return sprites[spriteCursor++];
    }

    public final void spawnLinkedPair()
    {
        Enemy enemy = nextSprite();
        enemy.configure(122, currentEvent[2], currentEvent[3], currentEvent[4], currentEvent[5]);
        Enemy enemy1 = nextSprite();
        enemy1.configure(121, currentEvent[2], currentEvent[3], currentEvent[4], currentEvent[5]);
        game.sprites.add(enemy);
        game.sprites.add(enemy1);
        // Each sprite of the pair stores the other's pool index in slotA. On a flash hit, modes
        // 102, 122 and 128 pass their remaining health to the partner. On a kill, modes 102, 122,
        // 126 and 128 decrement the partner's step.
        enemy1.slotA = (enemy.bonus);
        enemy.slotA = (enemy1.bonus);
        enemy1.releaseSlots();
    }

    public final void spawnLinkedPairAlt()
    {
        Enemy enemy = nextSprite();
        Enemy enemy1 = nextSprite();
        enemy.configure(128, currentEvent[2], currentEvent[3], currentEvent[4], currentEvent[5]);
        enemy1.configure(123, currentEvent[2], currentEvent[3], currentEvent[4], currentEvent[5]);
        game.sprites.add(enemy);
        game.sprites.add(enemy1);
        enemy1.slotA = (enemy.bonus);
        enemy.slotA = (enemy1.bonus);
        enemy1.releaseSlots();
    }

    public final void spawnLinkedPairWide()
    {
        Enemy enemy = nextSprite();
        Enemy enemy1 = nextSprite();
        enemy.configure(102, currentEvent[2], currentEvent[3], currentEvent[4], currentEvent[5]);
        enemy1.configure(101, currentEvent[2], currentEvent[3], currentEvent[4], currentEvent[5]);
        enemy1.slotA = (enemy.bonus);
        enemy.slotA = (enemy1.bonus);
        enemy1.releaseSlots();
        game.sprites.add(enemy);
        game.sprites.add(enemy1);
    }

    public final void spawnFiveRow()
    {
        Enemy enemy = nextSprite();
        Enemy enemy1 = nextSprite();
        Enemy enemy2 = nextSprite();
        Enemy enemy3 = nextSprite();
        Enemy enemy4 = nextSprite();
        Enemy enemy5 = nextSprite();
        enemy.configure(182, currentEvent[2], currentEvent[3], currentEvent[4], currentEvent[5]);
        game.sprites.add(enemy);
        enemy1.configure(182, currentEvent[2], currentEvent[3], currentEvent[4], currentEvent[5]);
        game.sprites.add(enemy1);
        enemy2.configure(182, currentEvent[2], currentEvent[3], currentEvent[4], currentEvent[5]);
        game.sprites.add(enemy2);
        enemy3.configure(182, currentEvent[2], currentEvent[3], currentEvent[4], currentEvent[5]);
        game.sprites.add(enemy3);
        enemy4.configure(177, currentEvent[2], currentEvent[3], currentEvent[4], currentEvent[5]);
        game.sprites.add(enemy4);
        enemy5.configure(171, currentEvent[2], currentEvent[3], currentEvent[4], currentEvent[5]);
        game.sprites.add(enemy5);
        enemy5.slotA = (enemy.bonus);
        enemy5.slotB = (enemy1.bonus);
        enemy5.slotC = (enemy2.bonus);
        enemy5.slotD = (enemy3.bonus);
        enemy5.slotE = (enemy4.bonus);
        enemy.slotA = (enemy5.bonus);
        enemy1.slotA = (enemy5.bonus);
        enemy2.slotA = (enemy5.bonus);
        enemy3.slotA = (enemy5.bonus);
        enemy4.slotA = (enemy5.bonus);
        enemy5.releaseSlots();
        // step counts the members still alive. When a member of mode 177 to 185 dies, applyHit
        // decrements the leader's step and sets attacking once it reaches 0. The leader therefore
        // starts attacking only after all five members are gone.
        enemy5.step = 5;
    }

    public final void spawnTenRow()
    {
        Enemy enemy = nextSprite();
        Enemy enemy1 = nextSprite();
        Enemy enemy2 = nextSprite();
        Enemy enemy3 = nextSprite();
        Enemy enemy4 = nextSprite();
        Enemy enemy5 = nextSprite();
        Enemy enemy6 = nextSprite();
        Enemy enemy7 = nextSprite();
        Enemy enemy8 = nextSprite();
        Enemy enemy9 = nextSprite();
        Enemy enemy10 = nextSprite();
        enemy.configure(182, currentEvent[2], currentEvent[3], currentEvent[4], currentEvent[5]);
        game.sprites.add(enemy);
        enemy1.configure(182, currentEvent[2], currentEvent[3], currentEvent[4], currentEvent[5]);
        game.sprites.add(enemy1);
        enemy2.configure(182, currentEvent[2], currentEvent[3], currentEvent[4], currentEvent[5]);
        game.sprites.add(enemy2);
        enemy3.configure(182, currentEvent[2], currentEvent[3], currentEvent[4], currentEvent[5]);
        game.sprites.add(enemy3);
        enemy4.configure(182, currentEvent[2], currentEvent[3], currentEvent[4], currentEvent[5]);
        game.sprites.add(enemy4);
        enemy5.configure(182, currentEvent[2], currentEvent[3], currentEvent[4], currentEvent[5]);
        game.sprites.add(enemy5);
        enemy6.configure(182, currentEvent[2], currentEvent[3], currentEvent[4], currentEvent[5]);
        game.sprites.add(enemy6);
        enemy7.configure(182, currentEvent[2], currentEvent[3], currentEvent[4], currentEvent[5]);
        game.sprites.add(enemy7);
        enemy8.configure(182, currentEvent[2], currentEvent[3], currentEvent[4], currentEvent[5]);
        game.sprites.add(enemy8);
        enemy9.configure(179, currentEvent[2], currentEvent[3], currentEvent[4], currentEvent[5]);
        game.sprites.add(enemy9);
        enemy10.configure(173, currentEvent[2], currentEvent[3], currentEvent[4], currentEvent[5]);
        game.sprites.add(enemy10);
        enemy10.slotA = (enemy.bonus);
        enemy10.slotB = (enemy1.bonus);
        enemy10.slotC = (enemy2.bonus);
        enemy10.slotD = (enemy3.bonus);
        enemy10.slotE = (enemy4.bonus);
        enemy10.slotF = (enemy5.bonus);
        enemy10.slotG = (enemy6.bonus);
        enemy10.slotH = (enemy7.bonus);
        enemy10.slotI = (enemy8.bonus);
        enemy10.slotJ = (enemy9.bonus);
        enemy.slotA = (enemy10.bonus);
        enemy1.slotA = (enemy10.bonus);
        enemy2.slotA = (enemy10.bonus);
        enemy3.slotA = (enemy10.bonus);
        enemy4.slotA = (enemy10.bonus);
        enemy5.slotA = (enemy10.bonus);
        enemy6.slotA = (enemy10.bonus);
        enemy7.slotA = (enemy10.bonus);
        enemy8.slotA = (enemy10.bonus);
        enemy9.slotA = (enemy10.bonus);
        enemy10.releaseSlots();
        // Nine members of mode 182 and one of mode 179 are all in applyHit's 177 to 185 list, so
        // the leader attacks only after the tenth member dies.
        enemy10.step = 10;
    }

    public final void spawnFourRow()
    {
        Enemy enemy = nextSprite();
        Enemy enemy1 = nextSprite();
        Enemy enemy2 = nextSprite();
        Enemy enemy3 = nextSprite();
        Enemy enemy4 = nextSprite();
        enemy.configure(183, currentEvent[2], currentEvent[3], currentEvent[4], currentEvent[5]);
        game.sprites.add(enemy);
        enemy1.configure(183, currentEvent[2], currentEvent[3], currentEvent[4], currentEvent[5]);
        game.sprites.add(enemy1);
        enemy2.configure(183, currentEvent[2], currentEvent[3], currentEvent[4], currentEvent[5]);
        game.sprites.add(enemy2);
        enemy3.configure(183, currentEvent[2], currentEvent[3], currentEvent[4], currentEvent[5]);
        game.sprites.add(enemy3);
        enemy4.configure(174, currentEvent[2], currentEvent[3], currentEvent[4], currentEvent[5]);
        game.sprites.add(enemy4);
        enemy4.slotA = (enemy.bonus);
        enemy4.slotB = (enemy1.bonus);
        enemy4.slotC = (enemy2.bonus);
        enemy4.slotD = (enemy3.bonus);
        enemy.slotA = (enemy4.bonus);
        enemy1.slotA = (enemy4.bonus);
        enemy2.slotA = (enemy4.bonus);
        enemy3.slotA = (enemy4.bonus);
        enemy4.releaseSlots();
        // All four members, of mode 183, must die before step reaches 0 and the leader starts
        // attacking.
        enemy4.step = 4;
    }

    public final void spawnFourRowLevel()
    {
        int speed;
        if (stageMode == 0)
        {
            // Only stageMode 0 takes this value from column 4 of the row. Any other mode uses a
            // fixed 6 for all five sprites.
            speed = currentEvent[4];
        }
        else
        {
            speed = 6;
        }
        Enemy enemy = nextSprite();
        Enemy enemy1 = nextSprite();
        Enemy enemy2 = nextSprite();
        Enemy enemy3 = nextSprite();
        Enemy enemy4 = nextSprite();
        enemy.configure(183, currentEvent[2], currentEvent[3], speed, currentEvent[5]);
        game.sprites.add(enemy);
        enemy1.configure(183, currentEvent[2], currentEvent[3], speed, currentEvent[5]);
        game.sprites.add(enemy1);
        enemy2.configure(183, currentEvent[2], currentEvent[3], speed, currentEvent[5]);
        game.sprites.add(enemy2);
        enemy3.configure(183, currentEvent[2], currentEvent[3], speed, currentEvent[5]);
        game.sprites.add(enemy3);
        enemy4.configure(175, currentEvent[2], currentEvent[3], speed, currentEvent[5]);
        game.sprites.add(enemy4);
        enemy4.slotA = (enemy.bonus);
        enemy4.slotB = (enemy1.bonus);
        enemy4.slotC = (enemy2.bonus);
        enemy4.slotD = (enemy3.bonus);
        enemy.slotA = (enemy4.bonus);
        enemy1.slotA = (enemy4.bonus);
        enemy2.slotA = (enemy4.bonus);
        enemy3.slotA = (enemy4.bonus);
        enemy4.releaseSlots();
        enemy4.step = 4;
    }

    public final void spawnBullet(int x, int y, int dx, int dy, int kind)
    {
        // Bullets take the next slot whether or not it is still visible, so a 51st bullet in
        // flight reuses the oldest slot.
        FrameAnimator recycledSprite = bullets[bulletCursor++];
        if (bulletCursor >= 50)
        {
            bulletCursor = 0;
        }
        recycledSprite.setFrame(x, y, dx, dy, kind);
    }

    public final void spawnParticle(int kind, int x, int y)
    {
        Monster recycledSprite = particles[particleCursor++];
        if (particleCursor >= 10)
        {
            particleCursor = 0;
        }
        // A busy slot drops the request, but the cursor has already moved, so the next call tries
        // the following slot.
        if (!recycledSprite.visible)
        {
            recycledSprite.spawn(kind, x, y);
        }
    }

    public final void spawnEffect(int x, int y, int z)
    {
        // game.fragments is cycled through its first 23 entries with game.fragmentIndex as the shared
        // cursor. An active entry is left alone and the request is dropped.
        Popup recycledSprite = game.fragments[game.fragmentIndex++];
        if (game.fragmentIndex >= 23)
        {
            game.fragmentIndex = 0;
        }
        if (!recycledSprite.active)
        {
            recycledSprite.spawn(3, x, y, z, 0);
        }
    }

    public final void spawnParticleAt(int kind, int x, int y)
    {
        Monster recycledSprite = particles[particleCursor++];
        if (particleCursor >= 10)
        {
            particleCursor = 0;
        }
        if (!recycledSprite.visible)
        {
            recycledSprite.spawn(8, x, y);
        }
    }

    public final void updateStage(int tick)
    {
        Player2 target;
        target = null;
        // tickCount is stored for applyHit, which uses it to pick the kind of the 20th-kill
        // particle. playerOne becomes the target only on ticks divisible by 50 while in state 3.
        // On any other tick playerTwo is taken if it is in state 3; otherwise target stays null.
        if ((tickCount = tick) % 50 == 0 && playerOne.state == 3)
        {
            target = playerOne;
        }
        else if (playerTwo.state == 3)
        {
            target = playerTwo;
        }
        // While neither player has bombTimer 3, enemies and bullets move and can hit players.
        // While either has it, the else branch damages every on-screen attacking enemy and clears
        // all bullets, and nothing advances.
        if (playerOne.bombTimer != 3 && playerTwo.bombTimer != 3)
        {
            for (int index = 0; index < 40; index++)
            {
                Enemy enemy;
                if ((enemy = sprites[index]).placed)
                {
                    if (enemy.armed && enemy.attacking)
                    {
                        if (playerOne.canBeHit() && playerOne.canTarget(enemy))
                        {
                            applyHit(playerOne, enemy, playerOne.anchorX, playerOne.anchorY, 30);
                            playerOne.die();
                            // After a contact hit the loop stops, so the remaining enemies are not
                            // advanced this tick.
                            break;
                        }
                        if (playerTwo.canBeHit() && playerTwo.canTarget(enemy))
                        {
                            applyHit(playerTwo, enemy, playerTwo.anchorX, playerTwo.anchorY, 30);
                            playerTwo.die();
                            break;
                        }
                    }
                    enemy.advance(target);
                }
                else if (enemy.visible)
                {
                    enemy.advance(target);
                }
            }
            for (int index = 0; index < 50; index++)
            {
                FrameAnimator bullet;
                if ((bullet = bullets[index]).visible)
                {
                    if (playerOne.canBeHit() && playerOne.canTarget(bullet))
                    {
                        playerOne.die();
                        bullet.reset();
                    }
                    else if (playerTwo.canBeHit() && playerTwo.canTarget(bullet))
                    {
                        playerTwo.die();
                        bullet.reset();
                    }
                    else
                    {
                        if (bullet.done)
                        {
                            // Only bullets with done set can be cancelled by player shots. The
                            // first overlapping shot of either player cancels the bullet and ends
                            // the search.
                            for (int sub = 49; sub >= 0; sub--)
                            {
                                AnimatedSprite shot;
                                if ((shot = playerOne.bullets[sub]).visible && bullet.canTarget(shot))
                                {
                                    bullet.reset();
                                    shot.setVisible(false);
                                    break;
                                }
                                AnimatedSprite shot1;
                                if ((shot1 = playerTwo.bullets[sub]).visible && bullet.canTarget(shot1))
                                {
                                    bullet.reset();
                                    shot1.setVisible(false);
                                    break;
                                }
                            }
                        }
                        // Advancing comes before the on-screen test, so a bullet that leaves the
                        // screen is freed in the same tick.
                        bullet.advance();
                        if (!game.isOnScreen(bullet))
                        {
                            bullet.reset();
                        }
                    }
                }
            }
        }
        else
        {
            for (int index = 0; index < 40; index++)
            {
                Enemy enemy;
                if ((enemy = sprites[index]).attacking && enemy.placed && game.isOnScreen(enemy) && enemy.visible)
                {
                    if (playerOne.bombTimer == 3)
                    {
                        applyHit(playerOne, enemy, enemy.getCenterX(), enemy.getCenterY(), 50);
                        Enemy enemy1;
                        switch (enemy.mode)
                        {
                            default:
                                break;
                            case 102:
                            case 122:
                            case 128:
                                if ((enemy1 = sprites[enemy.slotA]) != null)
                                {
                                    // damage is the negated health left after the 50-point hit. If
                                    // the sprite drops to -30, the partner loses 30. If it is left
                                    // at 40, damage is -40 and the partner gains 40.
                                    applyHit(playerOne, enemy1, enemy1.getCenterX(), enemy1.getCenterY(), -enemy.health);
                                }
                                break;
                        }
                    }
                    if (playerTwo.bombTimer == 3)
                    {
                        applyHit(playerTwo, enemy, enemy.getCenterX(), enemy.getCenterY(), 50);
                        Enemy enemy1;
                        switch (enemy.mode)
                        {
                            default:
                                break;
                            case 102:
                            case 122:
                            case 128:
                                if ((enemy1 = sprites[enemy.slotA]) != null)
                                {
                                    applyHit(playerTwo, enemy1, enemy1.getCenterX(), enemy1.getCenterY(), -enemy.health);
                                }
                                break;
                        }
                    }
                }
            }
            for (int index = 0; index < 50; index++)
            {
                bullets[index].reset();
            }
        }
        // A particle a player touches is collected and skips its update. playerOne is checked
        // first, so when both players touch it only playerOne gets the power-up.
        for (int index = 9; index >= 0; index--)
        {
            Monster particle;
            if ((particle = particles[index]).visible)
            {
                if (!particle.isDead())
                {
                    if (playerOne.canTarget(particle))
                    {
                        playerOne.applyPowerUp(particle.kind);
                        particle.die();
                        continue;
                    }
                    if (playerTwo.canTarget(particle))
                    {
                        playerTwo.applyPowerUp(particle.kind);
                        particle.die();
                        continue;
                    }
                }
                particle.update();
                if (!game.isOnScreen(particle))
                {
                    particle.deactivate();
                }
            }
        }
        // The script runs after the movement pass, so sprites spawned this tick are first advanced
        // on the next one.
        runScript(tick);
    }

    /**
     * This is the single-player counterpart of updateStage: only playerOne is hit, targeted or
     * given power-ups, and the target is playerOne whenever it is not dead.
     */
    public final void updateAttract(int tick)
    {
        Player2 target = null;
        tickCount = tick;
        if (!playerOne.dead)
        {
            target = playerOne;
        }
        if (playerOne.bombTimer == 3)
        {
            int index = 0;
            do
            {
                if (index >= 40)
                {
                    break;
                }
                Enemy enemy;
                if ((enemy = sprites[index]).attacking && enemy.placed && game.isOnScreen(enemy) && enemy.visible)
                {
                    applyHit(playerOne, enemy, enemy.getCenterX(), enemy.getCenterY(), 50);
                    Enemy enemy1;
                    switch (enemy.mode)
                    {
                        default:
                            break;
                        case 102:
                        case 122:
                        case 128:
                            if ((enemy1 = sprites[enemy.slotA]) != null)
                            {
                                applyHit(playerOne, enemy1, enemy1.getCenterX(), enemy1.getCenterY(), -enemy.health);
                            }
                            break;
                    }
                }
            } while (index++ != -1);
            for (int index1 = 0; index1 < 50; index1++)
            {
                bullets[index1].reset();
            }
        }
        else
        {
            for (int index = 0; index < 40; index++)
            {
                Enemy enemy;
                if ((enemy = sprites[index]).placed)
                {
                    if (enemy.armed && enemy.attacking && playerOne.canBeHit() && playerOne.canTarget(enemy))
                    {
                        playerOne.die();
                        applyHit(playerOne, enemy, playerOne.anchorX, playerOne.anchorY, 30);
                        break;
                    }
                    enemy.advance(target);
                }
                else if (enemy.visible)
                {
                    enemy.advance(target);
                }
            }
            for (int index = 0; index < 50; index++)
            {
                FrameAnimator bullet;
                if ((bullet = bullets[index]).visible)
                {
                    if (playerOne.canBeHit() && playerOne.canTarget(bullet))
                    {
                        bullet.reset();
                        playerOne.die();
                    }
                    else
                    {
                        if (bullet.done)
                        {
                            // Unlike updateStage, this loop does not stop at the first hit, so one
                            // bullet can cancel several overlapping shots.
                            for (int sub = 49; sub >= 0; sub--)
                            {
                                AnimatedSprite shot;
                                if ((shot = playerOne.bullets[sub]).visible && bullet.canTarget(shot))
                                {
                                    bullet.reset();
                                    shot.setVisible(false);
                                }
                            }
                        }
                        bullet.advance();
                        if (!game.isOnScreen(bullet))
                        {
                            bullet.reset();
                        }
                    }
                }
            }
        }
        for (int index = 9; index >= 0; index--)
        {
            Monster particle;
            if ((particle = particles[index]).visible)
            {
                // A collected particle is not updated or tested against the screen in that pass.
                if (!particle.isDead() && playerOne.canTarget(particle))
                {
                    playerOne.applyPowerUp(particle.kind);
                    particle.die();
                }
                else
                {
                    particle.update();
                    if (!game.isOnScreen(particle))
                    {
                        particle.deactivate();
                    }
                }
            }
        }
        runScript(tick);
    }

    public final void runScript(int elapsed)
    {
        int length = script.length;
        for (int row = stageIndex; row < length; row++)
        {
            // Each pass reads script[stageIndex] and then increments stageIndex, so the loop
            // counter and stageIndex advance together and every row already due fires in one call.
            // With row times 0, 0 and 30 and elapsed 10, the first two rows spawn and stageIndex
            // ends at 2.
            currentEvent = script[stageIndex];
            // Script rows must be in ascending order of column 0. The first row not yet due stops
            // the scan, and every row after it waits even if its own time has passed.
            if (elapsed < currentEvent[0])
            {
                break;
            }
            switch (currentEvent[1])
            {
                default:
                    break;
                case 101:
                    spawnLinkedPairWide();
                    break;
                case 103:
                case 131:
                case 132:
                case 185:
                    spawnSingleShot();
                    break;
                case 111:
                case 112:
                case 113:
                case 134:
                case 135:
                case 136:
                case 137:
                case 138:
                case 151:
                case 152:
                case 153:
                case 161:
                case 162:
                case 163:
                case 164:
                case 165:
                case 166:
                case 167:
                    spawnDoubleShot();
                    break;
                case 121:
                    if (game.stageNumber != 2)
                    {
                        spawnLinkedPair();
                    }
                    break;
                case 123:
                case 124:
                case 125:
                case 127:
                    spawnLinkedPairAlt();
                    break;
                case 171:
                    spawnFiveRow();
                    break;
                case 173:
                    spawnTenRow();
                    break;
                case 174:
                    spawnFourRow();
                    break;
                case 175:
                    spawnFourRowLevel();
                    break;
            }
            // The row is consumed whatever its code did. This includes unknown codes and code 121
            // while game.stageNumber is 2, so those rows never run later.
            stageIndex++;
        }
    }

    public final void applyHit(Player2 player, Enemy enemy, int x, int y, int damage)
    {
        // damage may be negative, which raises health.
        enemy.health -= damage;
        // player may be null, and then only scoreCounter gains. hitWidth is credited on every hit,
        // and hitHeight is added once more on the killing hit.
        if (player != null)
        {
            player.score += enemy.hitWidth;
            player.stageScore += enemy.hitWidth;
        }
        scoreCounter += enemy.hitWidth;
        if (enemy.health <= 0)
        {
            if (player != null)
            {
                player.score += enemy.hitHeight;
                player.stageScore += enemy.hitHeight;
            }
            killCount++;
            game.spawnSmoke(enemy);
            scoreCounter += enemy.hitHeight;
            switch (enemy.mode)
            {
                default:
                    break;
                case 102:
                case 122:
                case 126:
                case 128:
                    // A slotA below 0 means there is no leader or partner to notify.
                    if (enemy.slotA >= 0)
                    {
                        sprites[enemy.slotA].step--;
                        if (sprites[enemy.slotA].step == 0)
                        {
                            sprites[enemy.slotA].attacking = true;
                        }
                    }
                    break;
                case 121:
                case 131:
                case 132:
                    // These modes are added to game.sprites again when they die.
                    game.sprites.add(enemy);
                    break;
                case 171:
                case 172:
                case 173:
                case 174:
                case 175:
                case 176:
                    // In game.stageNumber 4, a leader kill sets the players to state 9 only when
                    // stageMode is 2; in every other mode it always does. player2 is changed only
                    // while game.game.singleMode is false.
                    if (game.stageNumber == 4)
                    {
                        if (stageMode == 2)
                        {
                            game.player1.state = 9;
                            if (!game.game.singleMode)
                            {
                                game.player2.state = 9;
                            }
                        }
                    }
                    else
                    {
                        game.player1.state = 9;
                        if (!game.game.singleMode)
                        {
                            game.player2.state = 9;
                        }
                    }
                    targetSprite = enemy;
                    break;
                case 177:
                case 178:
                case 179:
                case 182:
                case 183:
                case 184:
                case 185:
                    if (enemy.slotA >= 0)
                    {
                        sprites[enemy.slotA].step--;
                        if (sprites[enemy.slotA].step == 0)
                        {
                            sprites[enemy.slotA].attacking = true;
                        }
                    }
                    break;
            }
            switch (enemy.mode)
            {
                default:
                    // Every 10th, 20th and 30th kill drops a particle.
                    if (!enemy.isHighStage())
                    {
                        switch (killCount)
                        {
                            default:
                                break;
                            case 10:
                                spawnParticle(0, enemy.getCenterX(), enemy.getCenterY());
                                break;
                            case 20:
                                // tickCount % 3 + 1 gives kinds 1 to 3; at tick 53 it gives 3.
                                spawnParticle(tickCount % 3 + 1, enemy.getCenterX(), enemy.getCenterY());
                                break;
                            case 30:
                                spawnParticle(4, enemy.getCenterX(), enemy.getCenterY());
                                break;
                        }
                        // killCount is reset only here, so kills of modes 161 to 167, which take
                        // the other branch, still raise it without resetting it.
                        if (killCount >= 30)
                        {
                            killCount = 0;
                        }
                    }
                    break;
                case 161:
                case 162:
                case 163:
                case 164:
                case 165:
                case 166:
                case 167:
                    // Modes 161 to 167 always drop a particle of kind 0 to 6; mode 165 gives kind
                    // 4.
                    spawnParticle(enemy.mode - 161, enemy.getCenterX(), enemy.getCenterY());
                    break;
            }
            // startCountdown runs after both switches, so the link updates and drops above see the
            // sprite as it was before.
            enemy.startCountdown();
        }
        else
        {
            switch (enemy.mode)
            {
                // A hit that does not kill leaves a trail. Group modes 171 to 179 also get two
                // bursts and are not marked dirty.
                default:
                    game.spawnTrail(enemy, x, y);
                    enemy.dirty = true;
                    break;
                case 171:
                case 172:
                case 173:
                case 174:
                case 175:
                case 176:
                case 177:
                case 178:
                case 179:
                    game.spawnTrail(enemy, x, y);
                    game.spawnBurst(enemy);
                    game.spawnBurst(enemy);
                    break;
            }
        }
        // This is checked on every hit, killing or not. At 295, a hit worth 10 makes 305 and drops
        // a particle. The counter resets even if the particle slot was busy.
        if (scoreCounter > 300 && !enemy.isHighStage())
        {
            spawnParticleAt(enemy.mode, enemy.getCenterX(), enemy.getCenterY());
            scoreCounter = 0;
        }
    }

}
