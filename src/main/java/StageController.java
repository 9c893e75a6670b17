/*
 * Runs the enemy waves of a stage from a timed script, where each row holds a due time in column
 * 0, a spawn code in column 1 and four arguments in columns 2 to 5 that go to Enemy.configure.
 * Before play, loadStageResources is called with slots 0 to 22 in order: it clears the image
 * flags, scans the script for codes, then reads or skips each image block of /res5.pak through one
 * stream kept open between calls. resetStage puts the script cursor at a start tick and clears
 * fixed pools of 40 enemies, 50 bullets and 10 power-ups, which the spawn methods hand out
 * round-robin. Each frame, updateStage for two players or updateSinglePlayer for one moves enemies
 * and bullets, tests collisions, collects power-ups and then calls runScript to spawn the rows
 * that are due. applyHit settles every hit: damage, score, group counters, power-up drops and the
 * score-based drop.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Enemy and FrameAnimator get this controller in their constructors, while Monster gets the game
 * instead. The setup order is the constructor, then initEnemies, initBullets, initPowerUps and the
 * script assignment, then loadStageResources slots 0 to 22, then resetStage, then one update per
 * frame.
 */
public final class StageController
{
    /**
     * The constructor fills the eight path tables once, and nothing in this class changes them
     * afterwards. releaseStage leaves them alone, so the same tables serve every stage this
     * controller runs.
     */
    public int[][][] paths121;
    public int[][][] paths111;
    public int[][][] paths112;
    public int[][][] paths113;
    public int[][][] paths151;
    public int[][][] paths161;
    public int[][][] paths131;
    public int[][][] paths171;

    /**
     * Holds 40 slots from initEnemies, and the index of each slot equals its sprite's poolIndex.
     * The spawn methods reuse slots through nextEnemy, and the update loops walk all 40 every
     * frame.
     */
    public Enemy[] enemies;
    /**
     * Holds 50 slots from initBullets. spawnBullet overwrites them in turn whether or not the
     * bullet in a slot is still visible.
     */
    public FrameAnimator[] bullets;
    /**
     * Holds 10 slots, and both spawnPowerUp and spawnBomb draw from them through the single
     * powerUpCursor. Both methods drop the request when the next slot is still visible.
     */
    public Monster[] powerUps;
    /**
     * Each row needs at least six ints, because runScript and the spawn methods read columns 0 to
     * 5. runScript stops at the first row that is not yet due, so a row listed after a row with a
     * later time waits for that row even if its own time has passed.
     */
    public int[][] script;

    /**
     * Index of the next script row that runScript will test. resetStage sets it and runScript
     * advances it. Both loops in runScript start from it, so rows before it are never looked at
     * again until resetStage moves it back.
     */
    private int nextRow;
    /**
     * Slot that nextEnemy hands out next. It is 0 after resetStage, and nextEnemy wraps it from 40
     * to 0 before a read, so it can briefly hold 40 between calls.
     */
    public int enemyCursor;
    /**
     * Slot that spawnBullet uses next. It wraps to 0 right after slot 49 is taken, so it always
     * stays between 0 and 49.
     */
    private int bulletCursor;
    /**
     * Shared by spawnPowerUp and spawnBomb, so a drop of either kind moves the cursor for the
     * other as well.
     */
    private int powerUpCursor;

    private Player2 playerOne;
    private Player2 playerTwo;

    /**
     * Set to false in the constructor and in resetStage, and nothing else in this class writes it.
     */
    public boolean stageCleared;
    /**
     * The script row being dispatched, set by runScript just before it calls a spawn method. Every
     * spawn method except spawnBullet, spawnPowerUp, spawnEffect and spawnBomb reads columns 1 to
     * 5 from it, so those methods must only run from runScript, after this has been set.
     */
    private int[] currentEvent;
    public VersusScreen game;
    /**
     * Sum of hitScore and killScore credited since the last drop; it resets once it passes 300.
     */
    private int scoreCounter;
    /**
     * The last leader of modes 171 to 176 that applyHit killed. resetStage and releaseStage set it
     * back to null.
     */
    public Enemy killedLeader;
    /**
     * The last tick passed to updateStage or updateSinglePlayer. applyHit reads it to choose the
     * kind of the power-up dropped on the 20th kill.
     */
    private int tickCount;
    /**
     * Group leaders whose death countdown has run out, counted by Enemy; resetStage sets this to
     * 0. It selects where spawnGroup175 takes its value from and, in
     * game.stageNumber 4, whether a leader kill changes player states.
     */
    public int leadersKilled;
    /**
     * Kills counted by applyHit since resetStage or since the last wrap. Every kill increments it,
     * but only a kill whose mode falls in the default branch and is not isLeaderGroup can drop a
     * power-up at 10, 20 or 30 or reset the count.
     */
    private int killCount;

    /**
     * Each image below is set or cleared by one slot of loadStageResources, and releaseStage sets
     * all of them back to null.
     */
    public Image image102;
    public Image image101;
    public Image image103;
    public Image image111;
    public Image image121;
    public Image image122;
    public Image image128;
    public Image image123;
    public Image image184;
    public Image image131;
    public Image image134;
    public Image image136;
    public Image image151;
    public Image image153;
    public Image image161;
    public Image image171;
    public Image image172;
    public Image image173;
    public Image image174;
    public Image image175;
    public Image image176;
    public Image image177;
    public Image image178;
    public Image image179;
    public Image image180;
    public Image image183;

    /**
     * loadStageResources slot 0 clears these flags and slot 1 sets them from the script codes.
     * Slots 2 to 22 then read each flag to decide whether to read or skip its image block.
     * needs102 and leaderNeeds102 both control image102, and needs101 and leaderNeeds101 both
     * control image101.
     */
    private boolean needs101;
    private boolean needs102;
    private boolean needs103;
    private boolean needs111;
    private boolean needs121;
    private boolean needs122;
    private boolean needs123;
    private boolean needs128;
    private boolean needs131;
    private boolean needs134;
    private boolean needs136;
    private boolean needs151;
    private boolean needs153;
    private boolean needs161;
    private boolean needs171;
    private boolean needs173;
    private boolean needs174;
    private boolean needs175;
    private boolean needs177;
    private boolean needs179;
    private boolean leaderNeeds101;
    private boolean leaderNeeds102;
    private boolean needs183;
    /**
     * Opened by loadStageResources slot 2, and closed and set to null by slot 22. Slots 3 to 22
     * read from it in order, so it must stay open and untouched between those calls.
     */
    public InputStream resourceStream;

    /**
     * Only the tables and player links are set here. The pools come from initEnemies, initBullets
     * and initPowerUps, and script must be assigned, before resetStage or any update runs.
     */
    public StageController(Player2 playerOne, Player2 playerTwo, VersusScreen game)
    {
        // Path sets for the enemy modes named by each table (Enemy.configure picks the table by
        // mode). Each table row is a list of three-value entries, and every row ends with an entry
        // whose first value is negative.
        paths121 = new int[][][] {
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
        // Has 21 rows, so a row index used with this table must be between 0 and 20.
        paths111 = new int[][][] {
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
        // Has 19 rows, so a row index used with this table must be between 0 and 18.
        paths112 = new int[][][] {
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
        // Has 13 rows. In every row except the first, the entries after the first use -1 or -2 in
        // the middle column instead of a fixed value.
        paths113 = new int[][][] {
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
        // Has 6 rows, so a row index used with this table must be between 0 and 5.
        paths151 = new int[][][] {
                { { -1, 8, 7 } },
                { { 5, 8, 7 }, { -1, -1, 10 } },
                { { 7, 8, 7 }, { -1, -1, 10 } },
                { { 9, 8, 7 }, { -1, -1, 10 } },
                { { -1, 8, 5 } },
                { { -1, 8, 6 } }
        };
        // Has 7 rows. Every row starts with the same entry, { 20, 8, 1 }.
        paths161 = new int[][][] {
                { { 20, 8, 1 }, { 80, 2, 2 }, { 50, 14, 2 }, { 70, 8, 1 }, { -1, 8, 2 } },
                { { 20, 8, 1 }, { 80, 2, 2 }, { 70, 8, 1 }, { -1, 8, 2 } },
                { { 20, 8, 1 }, { 40, 2, 2 }, { 80, 14, 2 }, { 70, 8, 1 }, { -1, 8, 2 } },
                { { 20, 8, 1 }, { 80, 14, 2 }, { 50, 2, 2 }, { 70, 8, 1 }, { -1, 8, 2 } },
                { { 20, 8, 1 }, { 80, 14, 2 }, { 70, 8, 1 }, { -1, 8, 2 } },
                { { 20, 8, 1 }, { 40, 14, 2 }, { 80, 2, 2 }, { 70, 8, 1 }, { -1, 8, 2 } },
                { { 20, 8, 1 }, { 100, 0, 1 }, { -1, 8, 1 } }
        };
        // Has 11 rows, and the last row is a single entry.
        paths131 = new int[][][] {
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
        // Has 7 rows. Their final entries have -2, -1 or -3 as the first value, and all three are
        // negative, as the rule above requires.
        paths171 = new int[][][] {
                { { 80, 8, 0 }, { 50, 4, 1 }, { 100, 12, 1 }, { 50, 4, 1 }, { 50, 8, 1 }, { 50, 0, 1 }, { -2, 0, 0 } },
                { { 80, 8, 0 }, { 50, 6, 2 }, { 50, 10, 2 }, { 50, 14, 2 }, { 50, 2, 2 }, { 50, 0, 0 }, { -2, 0, 0 } },
                { { 80, 8, 0 }, { 50, 8, 1 }, { 50, 0, 1 }, { -2, 0, 0 } },
                { { 80, 8, 0 }, { 20, 10, 5 }, { 20, 0, 0 }, { 20, 2, 5 }, { 20, 0, 0 }, { 20, 6, 3 }, { 20, 0, 0 }, { 20, 14, 3 }, { 20, 0, 0 }, { 20, 10, 3 }, { 20, 0, 0 }, { 20, 2, 3 }, { 20, 0, 0 }, { 20, 6, 5 }, { 20, 0, 0 }, { 20, 14, 5 }, { -2, 0, 0 } },
                { { 80, 8, 0 }, { 50, 8, 1 }, { 25, 0, 1 }, { 20, 0, 0 }, { 20, 12, 1 }, { 20, 0, 0 }, { 20, 4, 1 }, { 20, 0, 0 }, { 20, 4, 1 }, { 20, 0, 0 }, { 20, 12, 1 }, { 20, 0, 0 }, { 25, 0, 1 }, { -2, 0, 0 } },
                { { -1, 0, 0 } },
                { { 92, 8, 1 }, { 80, 8, 0 }, { 50, 8, 1 }, { 25, 0, 1 }, { 20, 0, 0 }, { 20, 12, 1 }, { 20, 0, 0 }, { 20, 4, 1 }, { 20, 0, 0 }, { 20, 4, 1 }, { 20, 0, 0 }, { 20, 12, 1 }, { 20, 0, 0 }, { 25, 0, 1 }, { -3, 0, 0 } }
        };
        // A new controller starts with no images requested. loadStageResources slot 0 repeats
        // these resets before each scan of the script.
        stageCleared = false;
        needs101 = false;
        needs102 = false;
        needs103 = false;
        needs111 = false;
        needs121 = false;
        needs122 = false;
        needs123 = false;
        needs128 = false;
        needs131 = false;
        needs134 = false;
        needs136 = false;
        needs151 = false;
        needs153 = false;
        needs161 = false;
        needs171 = false;
        needs173 = false;
        needs174 = false;
        needs175 = false;
        needs177 = false;
        needs179 = false;
        leaderNeeds101 = false;
        leaderNeeds102 = false;
        needs183 = false;
        // game is used here for its sprite list, its fragments, its stage number and its players.
        // initPowerUps also passes it to every Monster.
        this.game = game;
        this.playerOne = playerOne;
        this.playerTwo = playerTwo;
    }

    /**
     * Replaces any earlier pool with 40 new sprites. This must run before resetStage, nextEnemy or
     * any update, since all of them index enemies directly.
     */
    public final void initEnemies()
    {
        enemies = new Enemy[40];
        for (int index = 0; index < 40; index++)
        {
            enemies[index] = new Enemy(this);
            // poolIndex holds the slot's own index. Linked groups store these values in link0 to
            // link9, and applyHit and the flash branches find partners with enemies[link0], so the
            // value must match the sprite's position in this array.
            enemies[index].poolIndex = index;
        }
    }

    /**
     * Creates the 50 bullets and passes this controller to each one. resetStage and both update
     * methods assume all 50 exist.
     */
    public final void initBullets()
    {
        bullets = new FrameAnimator[50];
        for (int index = 0; index < 50; index++)
        {
            bullets[index] = new FrameAnimator(this);
        }
    }

    /**
     * Creates the 10 power-up sprites, each built with game rather than this controller.
     */
    public final void initPowerUps()
    {
        powerUps = new Monster[10];
        for (int index = 0; index < 10; index++)
        {
            powerUps[index] = new Monster(game);
        }
    }

    // Slots 2..22 read the next image of the pack in order, or skip it when the stage does not use it.
    public final void loadStageResources(int slot)
    {
        // The blocks in the pack are read one after another, so slots 2 to 22 must run once each,
        // in increasing order, after slots 0 and 1. Running one out of order or twice would read a
        // block into the wrong image. Slot 1 needs script to be assigned already.
        switch (slot)
        {
            // Clears every request so that slot 1 sees only the codes of the current script.
            case 0:
                needs101 = false;
                needs102 = false;
                needs103 = false;
                needs111 = false;
                needs121 = false;
                needs122 = false;
                needs123 = false;
                needs128 = false;
                needs131 = false;
                needs134 = false;
                needs136 = false;
                needs151 = false;
                needs153 = false;
                needs161 = false;
                needs171 = false;
                needs173 = false;
                needs174 = false;
                needs175 = false;
                needs177 = false;
                needs179 = false;
                leaderNeeds101 = false;
                leaderNeeds102 = false;
                needs183 = false;
                break;
            // Each script row turns on the flags for its code in column 1. For example, a script
            // whose only code is 171 sets needs171, needs177 and leaderNeeds102, so slots 8, 4 and
            // 21 read images and every other slot skips its block. Codes that have no case request
            // nothing.
            case 1:
                {
                    int length = script.length;
                    for (int row = 0; row < length; row++)
                    {
                        switch (script[row][1])
                        {
                            default:
                                break;
                            case 101:
                                needs101 = true;
                                needs102 = true;
                                break;
                            case 103:
                                needs103 = true;
                                break;
                            case 111:
                            case 112:
                            case 113:
                                needs111 = true;
                                break;
                            case 121:
                                // The chained assignment sets both flags to true.
                                needs121 = (needs122 = true);
                                break;
                            case 123:
                                needs128 = (needs123 = true);
                                break;
                            case 131:
                            case 132:
                                needs131 = true;
                                break;
                            case 134:
                            case 135:
                            case 137:
                                needs134 = true;
                                break;
                            case 136:
                            case 138:
                                needs136 = true;
                                break;
                            case 151:
                            case 152:
                                needs151 = true;
                                break;
                            case 153:
                                needs153 = true;
                                break;
                            case 161:
                            case 162:
                            case 163:
                            case 164:
                            case 165:
                            case 166:
                            case 167:
                                needs161 = true;
                                break;
                            case 171:
                                needs177 = (needs171 = true);
                                leaderNeeds102 = true;
                                break;
                            case 172:
                                leaderNeeds102 = true;
                                break;
                            case 173:
                                leaderNeeds102 = (needs179 = (needs173 = true));
                                break;
                            case 174:
                                needs183 = (needs174 = true);
                                break;
                            case 175:
                                needs183 = (needs175 = true);
                                break;
                            case 176:
                                leaderNeeds102 = (leaderNeeds101 = true);
                                break;
                        }
                    }
                    break;
                }
            case 2:
                // The pack is opened again on each pass through slot 2, and every later slot reads
                // from this one stream.
                resourceStream = getClass().getResourceAsStream("/res5.pak");
                if (needs183)
                {
                    // An image still held from an earlier pass is kept. Its block is skipped only
                    // so that the stream moves on to the next block.
                    if (image183 == null)
                    {
                        image183 = game.game.readImage(resourceStream);
                    }
                    else
                    {
                        game.game.skipBlock(resourceStream);
                    }
                }
                else
                {
                    // The block is skipped even when the image is not wanted, because the next
                    // slot expects the stream to be at the following block. Dropping the old image
                    // frees it for this stage.
                    game.game.skipBlock(resourceStream);
                    image183 = null;
                }
                break;
            case 3:
                // Same read-or-skip pattern as slot 2. Slots 2 to 22 meet the blocks in the order
                // image183, image179, image177, image175, image174, image173, image171, image161,
                // image153, image151, image136, image134, image131, image128, image123, image122,
                // image121, image111, image103, image102, image101.
                if (needs179)
                {
                    if (image179 == null)
                    {
                        image179 = game.game.readImage(resourceStream);
                    }
                    else
                    {
                        game.game.skipBlock(resourceStream);
                    }
                }
                else
                {
                    game.game.skipBlock(resourceStream);
                    image179 = null;
                }
                break;
            case 4:
                if (needs177)
                {
                    if (image177 == null)
                    {
                        image177 = game.game.readImage(resourceStream);
                    }
                    else
                    {
                        game.game.skipBlock(resourceStream);
                    }
                }
                else
                {
                    game.game.skipBlock(resourceStream);
                    image177 = null;
                }
                break;
            case 5:
                if (needs175)
                {
                    if (image175 == null)
                    {
                        image175 = game.game.readImage(resourceStream);
                    }
                    else
                    {
                        game.game.skipBlock(resourceStream);
                    }
                }
                else
                {
                    game.game.skipBlock(resourceStream);
                    image175 = null;
                }
                break;
            case 6:
                if (needs174)
                {
                    if (image174 == null)
                    {
                        image174 = game.game.readImage(resourceStream);
                    }
                    else
                    {
                        game.game.skipBlock(resourceStream);
                    }
                }
                else
                {
                    game.game.skipBlock(resourceStream);
                    image174 = null;
                }
                break;
            case 7:
                if (needs173)
                {
                    if (image173 == null)
                    {
                        image173 = game.game.readImage(resourceStream);
                    }
                    else
                    {
                        game.game.skipBlock(resourceStream);
                    }
                }
                else
                {
                    game.game.skipBlock(resourceStream);
                    image173 = null;
                }
                break;
            case 8:
                if (needs171)
                {
                    if (image171 == null)
                    {
                        image171 = game.game.readImage(resourceStream);
                    }
                    else
                    {
                        game.game.skipBlock(resourceStream);
                    }
                }
                else
                {
                    game.game.skipBlock(resourceStream);
                    image171 = null;
                }
                break;
            case 9:
                if (needs161)
                {
                    if (image161 == null)
                    {
                        image161 = game.game.readImage(resourceStream);
                    }
                    else
                    {
                        game.game.skipBlock(resourceStream);
                    }
                }
                else
                {
                    game.game.skipBlock(resourceStream);
                    image161 = null;
                }
                break;
            case 10:
                if (needs153)
                {
                    if (image153 == null)
                    {
                        image153 = game.game.readImage(resourceStream);
                    }
                    else
                    {
                        game.game.skipBlock(resourceStream);
                    }
                }
                else
                {
                    game.game.skipBlock(resourceStream);
                    image153 = null;
                }
                break;
            case 11:
                if (needs151)
                {
                    if (image151 == null)
                    {
                        image151 = game.game.readImage(resourceStream);
                    }
                    else
                    {
                        game.game.skipBlock(resourceStream);
                    }
                }
                else
                {
                    game.game.skipBlock(resourceStream);
                    image151 = null;
                }
                break;
            case 12:
                if (needs136)
                {
                    if (image136 == null)
                    {
                        image136 = game.game.readImage(resourceStream);
                    }
                    else
                    {
                        game.game.skipBlock(resourceStream);
                    }
                }
                else
                {
                    game.game.skipBlock(resourceStream);
                    image136 = null;
                }
                break;
            case 13:
                if (needs134)
                {
                    if (image134 == null)
                    {
                        image134 = game.game.readImage(resourceStream);
                    }
                    else
                    {
                        game.game.skipBlock(resourceStream);
                    }
                }
                else
                {
                    game.game.skipBlock(resourceStream);
                    image134 = null;
                }
                break;
            case 14:
                if (needs131)
                {
                    if (image131 == null)
                    {
                        image131 = game.game.readImage(resourceStream);
                    }
                    else
                    {
                        game.game.skipBlock(resourceStream);
                    }
                }
                else
                {
                    game.game.skipBlock(resourceStream);
                    image131 = null;
                }
                break;
            case 15:
                if (needs128)
                {
                    if (image128 == null)
                    {
                        image128 = game.game.readImage(resourceStream);
                    }
                    else
                    {
                        game.game.skipBlock(resourceStream);
                    }
                }
                else
                {
                    game.game.skipBlock(resourceStream);
                    image128 = null;
                }
                break;
            case 16:
                if (needs123)
                {
                    if (image123 == null)
                    {
                        image123 = game.game.readImage(resourceStream);
                    }
                    else
                    {
                        game.game.skipBlock(resourceStream);
                    }
                }
                else
                {
                    game.game.skipBlock(resourceStream);
                    image123 = null;
                }
                break;
            case 17:
                if (needs122)
                {
                    if (image122 == null)
                    {
                        image122 = game.game.readImage(resourceStream);
                    }
                    else
                    {
                        game.game.skipBlock(resourceStream);
                    }
                }
                else
                {
                    game.game.skipBlock(resourceStream);
                    image122 = null;
                }
                break;
            case 18:
                if (needs121)
                {
                    if (image121 == null)
                    {
                        image121 = game.game.readImage(resourceStream);
                    }
                    else
                    {
                        game.game.skipBlock(resourceStream);
                    }
                }
                else
                {
                    game.game.skipBlock(resourceStream);
                    image121 = null;
                }
                break;
            case 19:
                if (needs111)
                {
                    if (image111 == null)
                    {
                        image111 = game.game.readImage(resourceStream);
                    }
                    else
                    {
                        game.game.skipBlock(resourceStream);
                    }
                }
                else
                {
                    game.game.skipBlock(resourceStream);
                    image111 = null;
                }
                break;
            case 20:
                if (needs103)
                {
                    if (image103 == null)
                    {
                        image103 = game.game.readImage(resourceStream);
                    }
                    else
                    {
                        game.game.skipBlock(resourceStream);
                    }
                }
                else
                {
                    game.game.skipBlock(resourceStream);
                    image103 = null;
                }
                break;
            case 21:
                // image102 is shared by code 101 through needs102 and by codes 171, 172,
                // 173 and 176 through leaderNeeds102.
                if (needs102 || leaderNeeds102)
                {
                    if (image102 == null)
                    {
                        image102 = game.game.readImage(resourceStream);
                    }
                    else
                    {
                        game.game.skipBlock(resourceStream);
                    }
                }
                else
                {
                    game.game.skipBlock(resourceStream);
                    image102 = null;
                }
                break;
            case 22:
                // image101 serves both code 101 and code 176.
                if (needs101 || leaderNeeds101)
                {
                    if (image101 == null)
                    {
                        image101 = game.game.readImage(resourceStream);
                    }
                    else
                    {
                        game.game.skipBlock(resourceStream);
                    }
                }
                else
                {
                    game.game.skipBlock(resourceStream);
                    image101 = null;
                }
                // After the last block the stream is closed. An IOException is printed and
                // ignored, and the field is set to null either way, so the next pass has to start
                // again at slot 2.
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

    /**
     * Rewinds the stage to tick: it moves nextRow, zeroes the three cursors and the score, leader
     * and kill counters, resets every pooled object and forgets the last killed leader. The pools
     * from the three init methods and script must all exist, or the loops below would fail on a
     * null.
     */
    public final void resetStage(int tick, boolean restart)
    {
        int length = script.length;
        for (int row = 0; row < length; row++)
        {
            // nextRow becomes the first row whose column 0 is at least tick. If no row
            // qualifies, it keeps its previous value. With row times 0, 50 and 120, tick 60 gives
            // nextRow 2.
            if (tick <= script[row][0])
            {
                nextRow = row;
                break;
            }
        }
        // After a reset, spawning starts again from slot 0 of each pool, whatever sprites were
        // using those slots before.
        enemyCursor = 0;
        bulletCursor = 0;
        powerUpCursor = 0;
        stageCleared = false;
        // Zeroing these counters restarts the score-based drop, the kill-count drops and the
        // leader count that spawnGroup175 and applyHit depend on.
        scoreCounter = 0;
        leadersKilled = 0;
        killCount = 0;
        // These bounds match the pool sizes of 40, 50 and 10. A size change must also be made here
        // and in updateStage, updateSinglePlayer and releaseStage.
        for (int row = 0; row < 40; row++)
        {
            enemies[row].reset();
        }
        for (int row = 0; row < 50; row++)
        {
            bullets[row].reset();
        }
        for (int row = 0; row < 10; row++)
        {
            powerUps[row].deactivate();
        }
        killedLeader = null;
    }

    /**
     * Calls startCountdown on each enemy before dropping it, then lets go of all three pools and
     * every image. A later use of the pools without the init methods would fail, because enemies,
     * bullets and powerUps are left null.
     */
    public final void releaseStage()
    {
        for (int index = 0; index < 40; index++)
        {
            enemies[index].startCountdown();
            enemies[index] = null;
        }
        enemies = null;
        for (int index = 0; index < 50; index++)
        {
            bullets[index] = null;
        }
        bullets = null;
        for (int index = 0; index < 5; index++)
        {
            powerUps[index] = null;
        }
        powerUps = null;
        // After this the pools are null, so initEnemies, initBullets and initPowerUps must run
        // again before the next resetStage.
        image102 = null;
        image101 = null;
        image103 = null;
        image183 = null;
        image111 = null;
        image121 = null;
        image122 = null;
        image128 = null;
        image123 = null;
        image184 = null;
        image131 = null;
        image134 = null;
        image136 = null;
        image151 = null;
        image153 = null;
        image161 = null;
        image171 = null;
        image172 = null;
        image173 = null;
        image174 = null;
        image175 = null;
        image176 = null;
        image177 = null;
        image178 = null;
        image179 = null;
        image180 = null;
        killedLeader = null;
    }

    /**
     * Gives the next pool sprite the mode from column 1 and the arguments from columns 2 to 5,
     * then inserts it into game.sprites at index game.baseSpriteCount rather than adding it at the
     * end as spawnEnemy does.
     */
    public final void spawnEnemyOnTop()
    {
        Enemy enemy;
        (enemy = nextEnemy()).configure(currentEvent[1], currentEvent[2], currentEvent[3], currentEvent[4], currentEvent[5]);
        game.sprites.insert(enemy, game.baseSpriteCount);
    }

    /**
     * Same as spawnEnemyOnTop, except that the sprite is added to the end of game.sprites.
     */
    public final void spawnEnemy()
    {
        Enemy enemy;
        (enemy = nextEnemy()).configure(currentEvent[1], currentEvent[2], currentEvent[3], currentEvent[4], currentEvent[5]);
        game.sprites.add(enemy);
    }

    // The sprite pool is reused round-robin.
    private Enemy nextEnemy()
    {
        // The wrap is checked before the read, so a cursor left at 40 by the previous call gives
        // slot 0 here.
        if (enemyCursor > 39)
        {
            enemyCursor = 0;
        }
        // A slot is handed out whether or not its sprite is still in play. Group spawns take
        // consecutive slots and wrap past 39, so the eleven sprites of spawnGroup173 starting at
        // cursor 35 use slots 35 to 39 and 0 to 5.
        return enemies[enemyCursor++];
    }

    /**
     * Ignores the code in column 1: the first slot always becomes mode 122 and the second mode
     * 121, and both get columns 2 to 5. placeMembers is called on the 121 sprite only after both
     * links are in place.
     */
    public final void spawnPair121()
    {
        Enemy enemy = nextEnemy();
        enemy.configure(122, currentEvent[2], currentEvent[3], currentEvent[4], currentEvent[5]);
        Enemy enemy1 = nextEnemy();
        enemy1.configure(121, currentEvent[2], currentEvent[3], currentEvent[4], currentEvent[5]);
        game.sprites.add(enemy);
        game.sprites.add(enemy1);
        // Each sprite of the pair stores the other's pool index in link0. On a flash hit, modes
        // 102, 122 and 128 pass their remaining health to the partner. On a kill, modes 102, 122,
        // 126 and 128 decrement the partner's membersLeft.
        enemy1.link0 = (enemy.poolIndex);
        enemy.link0 = (enemy1.poolIndex);
        enemy1.placeMembers();
    }

    /**
     * Takes two slots and sets the first to mode 128 and the second to mode 123, whatever code was
     * scripted. runScript sends codes 123, 124, 125 and 127 here, so all four codes produce the
     * same pair.
     */
    public final void spawnPair123()
    {
        Enemy enemy = nextEnemy();
        Enemy enemy1 = nextEnemy();
        enemy.configure(128, currentEvent[2], currentEvent[3], currentEvent[4], currentEvent[5]);
        enemy1.configure(123, currentEvent[2], currentEvent[3], currentEvent[4], currentEvent[5]);
        game.sprites.add(enemy);
        game.sprites.add(enemy1);
        enemy1.link0 = (enemy.poolIndex);
        enemy.link0 = (enemy1.poolIndex);
        enemy1.placeMembers();
    }

    /**
     * Builds a 102 and 101 pair. Unlike the other pair methods, it sets the links and calls
     * placeMembers before either sprite is added to game.sprites.
     */
    public final void spawnPair101()
    {
        Enemy enemy = nextEnemy();
        Enemy enemy1 = nextEnemy();
        enemy.configure(102, currentEvent[2], currentEvent[3], currentEvent[4], currentEvent[5]);
        enemy1.configure(101, currentEvent[2], currentEvent[3], currentEvent[4], currentEvent[5]);
        enemy1.link0 = (enemy.poolIndex);
        enemy.link0 = (enemy1.poolIndex);
        enemy1.placeMembers();
        game.sprites.add(enemy);
        game.sprites.add(enemy1);
    }

    /**
     * Takes six consecutive slots: four mode 182 members, one mode 177 member and the mode 171
     * leader last. The leader keeps all five member indices in link0 to link4, and each member
     * keeps the leader's index in its own link0.
     */
    public final void spawnGroup171()
    {
        Enemy enemy = nextEnemy();
        Enemy enemy1 = nextEnemy();
        Enemy enemy2 = nextEnemy();
        Enemy enemy3 = nextEnemy();
        Enemy enemy4 = nextEnemy();
        Enemy enemy5 = nextEnemy();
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
        enemy5.link0 = (enemy.poolIndex);
        enemy5.link1 = (enemy1.poolIndex);
        enemy5.link2 = (enemy2.poolIndex);
        enemy5.link3 = (enemy3.poolIndex);
        enemy5.link4 = (enemy4.poolIndex);
        enemy.link0 = (enemy5.poolIndex);
        enemy1.link0 = (enemy5.poolIndex);
        enemy2.link0 = (enemy5.poolIndex);
        enemy3.link0 = (enemy5.poolIndex);
        enemy4.link0 = (enemy5.poolIndex);
        enemy5.placeMembers();
        // membersLeft counts the members still alive. When a member of mode 177 to 185 dies,
        // applyHit decrements the leader's membersLeft and sets hittable once it reaches 0. The
        // leader therefore becomes hittable only after all five members are gone.
        enemy5.membersLeft = 5;
    }

    /**
     * Takes eleven consecutive slots: nine mode 182 members, one mode 179 member, and the mode 173
     * leader. The leader stores the ten member indices in link0 to link9, the full set of link
     * fields used here.
     */
    public final void spawnGroup173()
    {
        Enemy enemy = nextEnemy();
        Enemy enemy1 = nextEnemy();
        Enemy enemy2 = nextEnemy();
        Enemy enemy3 = nextEnemy();
        Enemy enemy4 = nextEnemy();
        Enemy enemy5 = nextEnemy();
        Enemy enemy6 = nextEnemy();
        Enemy enemy7 = nextEnemy();
        Enemy enemy8 = nextEnemy();
        Enemy enemy9 = nextEnemy();
        Enemy enemy10 = nextEnemy();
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
        enemy10.link0 = (enemy.poolIndex);
        enemy10.link1 = (enemy1.poolIndex);
        enemy10.link2 = (enemy2.poolIndex);
        enemy10.link3 = (enemy3.poolIndex);
        enemy10.link4 = (enemy4.poolIndex);
        enemy10.link5 = (enemy5.poolIndex);
        enemy10.link6 = (enemy6.poolIndex);
        enemy10.link7 = (enemy7.poolIndex);
        enemy10.link8 = (enemy8.poolIndex);
        enemy10.link9 = (enemy9.poolIndex);
        enemy.link0 = (enemy10.poolIndex);
        enemy1.link0 = (enemy10.poolIndex);
        enemy2.link0 = (enemy10.poolIndex);
        enemy3.link0 = (enemy10.poolIndex);
        enemy4.link0 = (enemy10.poolIndex);
        enemy5.link0 = (enemy10.poolIndex);
        enemy6.link0 = (enemy10.poolIndex);
        enemy7.link0 = (enemy10.poolIndex);
        enemy8.link0 = (enemy10.poolIndex);
        enemy9.link0 = (enemy10.poolIndex);
        enemy10.placeMembers();
        enemy10.membersLeft = 10;
    }

    /**
     * Takes five slots, four mode 183 members and the mode 174 leader, each configured from
     * columns 2 to 5 of the current row.
     */
    public final void spawnGroup174()
    {
        Enemy enemy = nextEnemy();
        Enemy enemy1 = nextEnemy();
        Enemy enemy2 = nextEnemy();
        Enemy enemy3 = nextEnemy();
        Enemy enemy4 = nextEnemy();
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
        enemy4.link0 = (enemy.poolIndex);
        enemy4.link1 = (enemy1.poolIndex);
        enemy4.link2 = (enemy2.poolIndex);
        enemy4.link3 = (enemy3.poolIndex);
        enemy.link0 = (enemy4.poolIndex);
        enemy1.link0 = (enemy4.poolIndex);
        enemy2.link0 = (enemy4.poolIndex);
        enemy3.link0 = (enemy4.poolIndex);
        enemy4.placeMembers();
        // All four members, of mode 183, must die before membersLeft reaches 0 and the leader
        // becomes hittable.
        enemy4.membersLeft = 4;
    }

    /**
     * Builds the same five-sprite layout as spawnGroup174 with leader mode 175. The difference is
     * that argument 4 depends on leadersKilled.
     */
    public final void spawnGroup175()
    {
        int speed;
        if (leadersKilled == 0)
        {
            // Only while leadersKilled is 0 is this value taken from column 4 of the row. After
            // that a fixed 6 is used for all five sprites.
            speed = currentEvent[4];
        }
        else
        {
            speed = 6;
        }
        Enemy enemy = nextEnemy();
        Enemy enemy1 = nextEnemy();
        Enemy enemy2 = nextEnemy();
        Enemy enemy3 = nextEnemy();
        Enemy enemy4 = nextEnemy();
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
        enemy4.link0 = (enemy.poolIndex);
        enemy4.link1 = (enemy1.poolIndex);
        enemy4.link2 = (enemy2.poolIndex);
        enemy4.link3 = (enemy3.poolIndex);
        enemy.link0 = (enemy4.poolIndex);
        enemy1.link0 = (enemy4.poolIndex);
        enemy2.link0 = (enemy4.poolIndex);
        enemy3.link0 = (enemy4.poolIndex);
        enemy4.placeMembers();
        enemy4.membersLeft = 4;
    }

    /**
     * The slot is taken whether or not its bullet is still visible, so the 51st bullet in a row
     * replaces whatever is in slot 0. The cursor moves from 49 to 50 and is reset to 0 before the
     * next call.
     */
    public final void spawnBullet(int type, int speed, int x, int y, int angle)
    {
        FrameAnimator recycledSprite = bullets[bulletCursor++];
        if (bulletCursor >= 50)
        {
            bulletCursor = 0;
        }
        recycledSprite.launch(type, speed, x, y, angle);
    }

    /**
     * The cursor moves on even when the chosen slot is busy. In that case the request is dropped
     * rather than tried in another slot.
     */
    public final void spawnPowerUp(int kind, int x, int y)
    {
        Monster recycledSprite = powerUps[powerUpCursor++];
        if (powerUpCursor >= 10)
        {
            powerUpCursor = 0;
        }
        if (!recycledSprite.visible)
        {
            recycledSprite.spawn(kind, x, y);
        }
    }

    /**
     * Fragments are launched with the fixed first argument 3 and a final argument of 0. Only
     * variant and position come from the caller.
     */
    public final void spawnEffect(int variant, int x, int y)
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
            recycledSprite.spawn(3, variant, x, y, 0);
        }
    }

    /**
     * Shares the slot rotation and busy-slot rule of spawnPowerUp, but always spawns kind 8 at (x,
     * y).
     */
    public final void spawnBomb(int mode, int x, int y)
    {
        Monster recycledSprite = powerUps[powerUpCursor++];
        if (powerUpCursor >= 10)
        {
            powerUpCursor = 0;
        }
        if (!recycledSprite.visible)
        {
            recycledSprite.spawn(8, x, y);
        }
    }

    /**
     * Runs one two-player frame: it picks the target passed to every enemy's advance, handles
     * either normal movement and collisions or the bomb effect, updates power-ups, and finally
     * calls runScript. Because the script runs last, an enemy spawned on this tick first moves on
     * the next call.
     */
    public final void updateStage(int tick)
    {
        Player2 target;
        target = null;
        // tickCount is stored for applyHit, which uses it to pick the kind of the 20th-kill
        // power-up. playerOne becomes the target only on ticks divisible by 50 while in state 3.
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
        // While either has it, the else branch damages every on-screen hittable enemy and clears
        // all bullets, and nothing advances.
        if (playerOne.bombTimer != 3 && playerTwo.bombTimer != 3)
        {
            for (int index = 0; index < 40; index++)
            {
                Enemy enemy;
                // Only placed enemies can hurt a player. Enemies that are not placed but still
                // visible keep advancing without any contact test.
                if ((enemy = enemies[index]).placed)
                {
                    if (enemy.harmsOnContact && enemy.hittable)
                    {
                        // A contact costs the enemy 30 damage, credited to the player it touched,
                        // before that player dies. The break then ends the enemy loop, so this
                        // enemy and every later slot skip their advance for this frame.
                        if (playerOne.canBeHit() && playerOne.collidesWith(enemy))
                        {
                            applyHit(playerOne, enemy, playerOne.anchorX, playerOne.anchorY, 30);
                            playerOne.die();
                            break;
                        }
                        // playerTwo is tested only when playerOne did not collide with this enemy,
                        // so only one player can die from a single enemy in a frame.
                        if (playerTwo.canBeHit() && playerTwo.collidesWith(enemy))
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
                    // A bullet that hits a player is reset and does not advance. The first player
                    // in order takes the hit, so both players cannot die from the same bullet.
                    if (playerOne.canBeHit() && playerOne.collidesWith(bullet))
                    {
                        playerOne.die();
                        bullet.reset();
                    }
                    else if (playerTwo.canBeHit() && playerTwo.collidesWith(bullet))
                    {
                        playerTwo.die();
                        bullet.reset();
                    }
                    else
                    {
                        if (bullet.shootable)
                        {
                            // Only bullets with shootable set can be cancelled by player shots. The
                            // first overlapping shot of either player cancels the bullet and ends
                            // the search.
                            for (int sub = 49; sub >= 0; sub--)
                            {
                                AnimatedSprite shot;
                                if ((shot = playerOne.bullets[sub]).visible && bullet.collidesWith(shot))
                                {
                                    bullet.reset();
                                    shot.setVisible(false);
                                    break;
                                }
                                AnimatedSprite shot1;
                                if ((shot1 = playerTwo.bullets[sub]).visible && bullet.collidesWith(shot1))
                                {
                                    bullet.reset();
                                    shot1.setVisible(false);
                                    break;
                                }
                            }
                        }
                        // The move and the off-screen reset run for every visible bullet that
                        // reached this branch, including one reset by the loop just above.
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
            // Every hittable, placed, visible, on-screen enemy takes 50 damage from each player
            // whose bombTimer is 3. With both players bombing, each such enemy takes 100 in total,
            // scored to both.
            for (int index = 0; index < 40; index++)
            {
                Enemy enemy;
                if ((enemy = enemies[index]).hittable && enemy.placed && game.isOnScreen(enemy) && enemy.visible)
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
                                // The partner's damage is the negation of this enemy's health
                                // after the 50. At health 80 the bomb leaves 30, so the partner
                                // gets damage -30, which raises its health by 30. At health 20 the
                                // bomb leaves -30, so the partner loses 30.
                                if ((enemy1 = enemies[enemy.link0]) != null)
                                {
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
                                if ((enemy1 = enemies[enemy.link0]) != null)
                                {
                                    applyHit(playerTwo, enemy1, enemy1.getCenterX(), enemy1.getCenterY(), -enemy.health);
                                }
                                break;
                        }
                    }
                }
            }
            // Every bullet is cleared on each frame while the bomb lasts, without any collision or
            // movement.
            for (int index = 0; index < 50; index++)
            {
                bullets[index].reset();
            }
        }
        // A power-up a player touches is collected and skips its update. playerOne is checked
        // first, so when both players touch it only playerOne gets the power-up.
        for (int index = 9; index >= 0; index--)
        {
            Monster powerUp;
            if ((powerUp = powerUps[index]).visible)
            {
                // A power-up for which isDead is true cannot be collected, but it still updates
                // and can still be dropped when it leaves the screen.
                if (!powerUp.isDead())
                {
                    if (playerOne.collidesWith(powerUp))
                    {
                        playerOne.applyPowerUp(powerUp.kind);
                        powerUp.die();
                        continue;
                    }
                    if (playerTwo.collidesWith(powerUp))
                    {
                        playerTwo.applyPowerUp(powerUp.kind);
                        powerUp.die();
                        continue;
                    }
                }
                powerUp.update();
                if (!game.isOnScreen(powerUp))
                {
                    powerUp.deactivate();
                }
            }
        }
        // Spawning comes after all movement and collision work for this tick.
        runScript(tick);
    }

    /**
     * Runs one single-player frame. It follows updateStage with playerTwo left out, and the target
     * is playerOne whenever it is not dead, with no tick-based rule.
     */
    public final void updateSinglePlayer(int tick)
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
            // The do-while visits index 0 to 39. Its condition index++ != -1 is true for every
            // index reached, so the loop ends only through the break at 40.
            do
            {
                if (index >= 40)
                {
                    break;
                }
                Enemy enemy;
                if ((enemy = enemies[index]).hittable && enemy.placed && game.isOnScreen(enemy) && enemy.visible)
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
                            if ((enemy1 = enemies[enemy.link0]) != null)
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
                if ((enemy = enemies[index]).placed)
                {
                    // Here the player dies before applyHit credits the 30 damage, which is the
                    // reverse of the order in updateStage. The break again ends the enemy loop for
                    // this frame.
                    if (enemy.harmsOnContact && enemy.hittable && playerOne.canBeHit() && playerOne.collidesWith(enemy))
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
                    if (playerOne.canBeHit() && playerOne.collidesWith(bullet))
                    {
                        bullet.reset();
                        playerOne.die();
                    }
                    else
                    {
                        if (bullet.shootable)
                        {
                            // This search goes on through all 50 shot slots after a match instead
                            // of stopping at the first one.
                            for (int sub = 49; sub >= 0; sub--)
                            {
                                AnimatedSprite shot;
                                if ((shot = playerOne.bullets[sub]).visible && bullet.collidesWith(shot))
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
        // Uses the same 9-to-0 order as updateStage, with one player. The else branch makes a
        // collected power-up skip its update and off-screen test.
        for (int index = 9; index >= 0; index--)
        {
            Monster powerUp;
            if ((powerUp = powerUps[index]).visible)
            {
                // A collected power-up is not updated or tested against the screen in that pass.
                if (!powerUp.isDead() && playerOne.collidesWith(powerUp))
                {
                    playerOne.applyPowerUp(powerUp.kind);
                    powerUp.die();
                }
                else
                {
                    powerUp.update();
                    if (!game.isOnScreen(powerUp))
                    {
                        powerUp.deactivate();
                    }
                }
            }
        }
        runScript(tick);
    }

    /**
     * Fires every row from nextRow whose time in column 0 is at most elapsed, sending each one by
     * its code. Codes 103, 131, 132 and 185 are added at the end of the sprite list, codes 111 to
     * 113, 134 to 138, 151 to 153 and 161 to 167 are inserted at baseSpriteCount, and the pair and
     * group codes go to their own builders. If resetStage was never called, nextRow starts at its
     * default of 0.
     */
    public final void runScript(int elapsed)
    {
        int length = script.length;
        for (int row = nextRow; row < length; row++)
        {
            // Each pass reads script[nextRow] and then increments nextRow, so the loop
            // counter and nextRow advance together and every row already due fires in one call.
            // With row times 0, 0 and 30 and elapsed 10, the first two rows spawn and nextRow
            // ends at 2.
            currentEvent = script[nextRow];
            // When a row is not yet due, the loop stops without incrementing nextRow, so the next
            // call tests that same row first.
            if (elapsed < currentEvent[0])
            {
                break;
            }
            switch (currentEvent[1])
            {
                default:
                    break;
                case 101:
                    spawnPair101();
                    break;
                case 103:
                case 131:
                case 132:
                case 185:
                    spawnEnemy();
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
                    spawnEnemyOnTop();
                    break;
                case 121:
                    if (game.stageNumber != 2)
                    {
                        spawnPair121();
                    }
                    break;
                case 123:
                case 124:
                case 125:
                case 127:
                    spawnPair123();
                    break;
                case 171:
                    spawnGroup171();
                    break;
                case 173:
                    spawnGroup173();
                    break;
                case 174:
                    spawnGroup174();
                    break;
                case 175:
                    spawnGroup175();
                    break;
            }
            // The row is consumed whatever its code did. This includes unknown codes and code 121
            // while game.stageNumber is 2, so those rows never run later.
            nextRow++;
        }
    }

    /**
     * Subtracts damage, credits score, and on a kill updates group counters, drops power-ups and
     * starts the enemy's countdown. A hit that does not kill spawns hit effects instead. Negative
     * damage, as the partner share in the bomb branches can give, raises health. The score-based
     * drop check at the end runs on every call.
     */
    public final void applyHit(Player2 player, Enemy enemy, int x, int y, int damage)
    {
        enemy.health -= damage;
        // player may be null, and then only scoreCounter gains. hitScore is credited on every hit,
        // and killScore is added once more on the killing hit.
        if (player != null)
        {
            player.score += enemy.hitScore;
            player.stageScore += enemy.hitScore;
        }
        scoreCounter += enemy.hitScore;
        // Any health of 0 or below counts as a kill, so an enemy that is already at or below 0
        // goes through the kill path again on its next hit.
        if (enemy.health <= 0)
        {
            if (player != null)
            {
                player.score += enemy.killScore;
                player.stageScore += enemy.killScore;
            }
            killCount++;
            // Smoke is spawned and killScore is added to scoreCounter on every kill, whether or
            // not a player is credited.
            game.spawnSmoke(enemy);
            scoreCounter += enemy.killScore;
            switch (enemy.mode)
            {
                default:
                    break;
                case 102:
                case 122:
                case 126:
                case 128:
                    // A link0 below 0 means there is no leader or partner to notify.
                    if (enemy.link0 >= 0)
                    {
                        enemies[enemy.link0].membersLeft--;
                        if (enemies[enemy.link0].membersLeft == 0)
                        {
                            enemies[enemy.link0].hittable = true;
                        }
                    }
                    break;
                case 121:
                case 131:
                case 132:
                    // Modes 121, 131 and 132 are added to game.sprites again when they are killed.
                    game.sprites.add(enemy);
                    break;
                case 171:
                case 172:
                case 173:
                case 174:
                case 175:
                case 176:
                    // In game.stageNumber 4, a leader kill sets the players to state 9 only when
                    // leadersKilled is 2; in every other mode it always does. player2 is changed only
                    // while game.game.singleMode is false.
                    if (game.stageNumber == 4)
                    {
                        if (leadersKilled == 2)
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
                    // Set for each of the six leader modes, even in game.stageNumber 4 when
                    // leadersKilled is not 2 and no player state changes.
                    killedLeader = enemy;
                    break;
                case 177:
                case 178:
                case 179:
                case 182:
                case 183:
                case 184:
                case 185:
                    // For example, spawnGroup174 sets membersLeft to 4. The fourth mode 183 death
                    // brings it to 0, and the leader becomes hittable.
                    if (enemy.link0 >= 0)
                    {
                        enemies[enemy.link0].membersLeft--;
                        if (enemies[enemy.link0].membersLeft == 0)
                        {
                            enemies[enemy.link0].hittable = true;
                        }
                    }
                    break;
            }
            // Modes 161 to 167 always drop their own power-up, and they never reach the kill-count
            // drops or the reset below. Every other mode falls into default, where isLeaderGroup
            // decides whether the kill count is used.
            switch (enemy.mode)
            {
                default:
                    // Every 10th, 20th and 30th kill drops a power-up.
                    if (!enemy.isLeaderGroup())
                    {
                        // Kills that cannot drop still increment killCount, so it can pass 30
                        // without a drop. For example, if the 30th kill is mode 161, killCount
                        // reaches 30 there. The next kill that can drop makes it 31, which matches
                        // no case, and the reset then sets it back to 0.
                        switch (killCount)
                        {
                            default:
                                break;
                            case 10:
                                spawnPowerUp(0, enemy.getCenterX(), enemy.getCenterY());
                                break;
                            case 20:
                                // tickCount % 3 + 1 gives kind 1, 2 or 3. At tick 100 it gives
                                // kind 2, and at tick 102 kind 1.
                                spawnPowerUp(tickCount % 3 + 1, enemy.getCenterX(), enemy.getCenterY());
                                break;
                            case 30:
                                spawnPowerUp(4, enemy.getCenterX(), enemy.getCenterY());
                                break;
                        }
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
                    // Modes 161 to 167 always drop a power-up of kind 0 to 6; mode 165 gives kind
                    // 4.
                    spawnPowerUp(enemy.mode - 161, enemy.getCenterX(), enemy.getCenterY());
                    break;
            }
            // The countdown starts on every kill, after the drops have used the enemy's center.
            enemy.startCountdown();
        }
        else
        {
            switch (enemy.mode)
            {
                // A hit that does not kill leaves a trail. Group modes 171 to 179 also get two
                // bursts and do not set wasHit.
                default:
                    // The trail is placed at the given x and y: a bomb passes the enemy's center,
                    // while a contact hit passes the player's anchor.
                    game.spawnTrail(enemy, x, y);
                    enemy.wasHit = true;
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
        // a power-up. The counter resets even if the power-up slot was busy.
        if (scoreCounter > 300 && !enemy.isLeaderGroup())
        {
            spawnBomb(enemy.mode, enemy.getCenterX(), enemy.getCenterY());
            scoreCounter = 0;
        }
    }

}
