/*
 * Runs one pooled enemy sprite. configure turns a mode code, entry side, offset and path set into
 * stats, an image, a fire pattern and a starting velocity. advance is then called once per tick to
 * follow the path rows, turn, move, fire volleys through the stage controller, animate and run the
 * death countdown. paint draws the sprite with an optional target cross, damage marks that grow as
 * health falls, and a hit flash, all chosen by mode and health. startCountdown begins the death
 * sequence, during which group leaders destroy other enemies and decide when the stage is cleared.
 * setActive(false) ends the enemy with a mode-specific effect, and placeMembers lets a leader pin
 * its linked members at fixed offsets.
 */
import javax.microedition.lcdui.Graphics;

/**
 * one pooled enemy: configure sets it up from a mode code, advance runs it once per tick, and
 * paint draws it with its markers. link0..link9 hold indices into game.sprites of linked
 * sprites: a leader holds its members until placeMembers, and a member holds its leader (a pair
 * its partner) in link0; -1 when empty
 */
public final class Enemy
    extends AnimatedSprite
{
    /**
     * Which of link0..link9 a mode fills matches what placeMembers reads for that mode: link0
     * alone for 101, 121, 123 and 181, link0..link4 for 171, link0..link9 for 173, and
     * link0..link3 for 174 and 175.
     */
    public int link0;
    public int link1;
    public int link2;
    public int link3;
    public int link4;
    public int link5;
    public int link6;
    public int link7;
    public int link8;
    public int link9;
    /**
     * Set to 1, 5 or 10 by configure only for 101, 121, 123 and 171..173; any other code leaves
     * the earlier value. For 171 and 173 the count equals the number of links placeMembers
     * positions (5 and 10).
     */
    public int membersLeft;
    public int poolIndex;
    /**
     * Holds 0 after reset, so the next configure with a nonzero code always differs from it and
     * runs the full per-mode setup block.
     */
    public int mode;
    /**
     * Hit points. advance treats health <= 0 with no countdown running (deathTimer < 0) as dead
     * and switches the enemy off at the start of the tick. paint uses health bands to choose
     * damage marks.
     */
    public int health;
    public int hitScore;
    public int killScore;
    /**
     * 0 turns the facing one step per tick toward the player, 1 turns it toward the travel angle,
     * and 2 keeps no facing (direction -1) and loops frames phase..maxPhase instead. It also
     * decides whether patterns 301, 302 and 321 shoot along the facing, and it limits player-aimed
     * path angles to 6..10.
     */
    private int moveMode;
    /**
     * 16-way facing index in the same scheme as directionTo (0 up, 4 right, 8 down, 12 left).
     * rotateTo changes it one step at a time. For moveMode 2 it is -1.
     */
    private int direction;
    /**
     * Cleared by configure for 101, 121, 123, 171..175, 180 and 181, and set for the other listed
     * codes. Modes 103/185 set and clear it as they appear and hide. The leader kill loop in
     * advance only hits enemies that have it set.
     */
    public boolean hittable;
    /**
     * Fire pattern code read by the firing switch in advance. 300 matches no case there, so it
     * fires nothing.
     */
    private int pattern;
    /**
     * Ticks between volleys or bursts, compared with tick. Patterns 301, 302, 321 and 328 use >=,
     * and the others need tick to be strictly greater.
     */
    private int interval;
    private int bulletType;
    private int bulletSpeed;
    /**
     * Ticks since the last volley. It starts at -1 so the first advance raises it to 0, and it
     * keeps counting while firing is blocked.
     */
    private int tick;
    /**
     * Ticks spent in the current path row, reset to 0 when a new row starts. It also times the
     * 103/185 hide/show cycle, the wobble and the blinking of damage marks.
     */
    private int moveTick;
    /**
     * Index of the path row in use. It can run past path.length, in which case currentStep stays
     * on the last row that was loaded.
     */
    private int pathIndex;
    /**
     * The tick value at the last burst step. Multi-step patterns require tick > lastTick + 2, so
     * their steps land at least three ticks apart.
     */
    private int lastTick;
    /**
     * Countdown through the current burst. It is refilled when it is 0 and lowered once per step,
     * and the volley or frame chosen depends on its value.
     */
    private int stepsLeft;
    /**
     * phase..maxPhase is the range of frames (moveMode 2) or frame rows (moveMode 0 and 1) that
     * advance loops over. Equal values mean one still frame or row.
     */
    private int phase;
    private int maxPhase;
    /**
     * Current frame row between phase and maxPhase for turning enemies; it wraps back to phase
     * after maxPhase.
     */
    private int cycle;
    /**
     * Half the frame width and height, taken after setImage. The anchor and getCenterX/getCenterY
     * use them, so shots and aiming start from the sprite centre.
     */
    private int centerX;
    private int centerY;
    /**
     * Turns on the target cross that paint draws while the game is in autoMode.
     */
    public boolean harmsOnContact;
    private StageController game;
    /**
     * Pixel step per tick, computed from speed and angle with the sine and cosine tables, and
     * recomputed when the angle or path row changes.
     */
    private int velX;
    private int velY;
    /**
     * Working direction for aiming shots and for the moveMode 0 facing target; it is overwritten
     * before each use.
     */
    private int targetDir;
    /**
     * Speed from column 2 of the current path row. At 0 or below, advance drops the heading-based
     * exit check and removes the enemy only once it is below the view.
     */
    private int speed;
    /**
     * Current travel direction 0..15 used to index the sine and cosine tables. targetAngle is the
     * direction that turning modes work toward one step per tick.
     */
    private int angle;
    private int targetAngle;
    /**
     * Shots are fired only while this is set. configure sets it from fireFlag, and modes 103/185
     * flip it as they hide and show.
     */
    private boolean firing = false;
    /**
     * Rows of {duration, angle, speed} taken from one of the stage's path tables. They are not
     * read while pathSet is negative.
     */
    private int[][] path;
    private int[] currentStep;
    /**
     * The path set index given to configure. When it is negative, advance skips the path logic and
     * the enemy moves only by drift and wobble.
     */
    private int pathSet;
    /**
     * Set from outside this class to request a hit flash. paint clears it on its next call,
     * whether or not a flash is drawn.
     */
    public boolean wasHit;
    /**
     * True from setActive(true) until setActive(false) or an off-screen exit in advance. Firing
     * and the target cross both need it.
     */
    public boolean placed;
    /**
     * Death countdown in ticks, -1 when none is running. startCountdown sets the start value, and
     * advance spawns bursts and lowers it once per tick.
     */
    public int deathTimer;
    /**
     * Records that the last hit request filled the panel, so the next request is skipped and
     * repeated hits blink.
     */
    private boolean flashed;
    /**
     * Stores the stage controller, which supplies the pools, images, path tables and spawners,
     * then resets so the first configure runs the full setup.
     */
    public Enemy(StageController stage) {
        game=stage;
        reset();
    }
    /**
     * Puts a pooled enemy back to idle: mode 0 forces the full setup on the next configure, and
     * health 0 with placed false and the sprite hidden keeps it out of firing and the cross
     * drawing.
     */
    public final void reset() {
        mode=0;
        health=0;
        placed=false;
        setVisible(false);
    }
    /**
     * (re)initialises a pooled enemy: code is the mode code, side the entry edge, offset the
     * offset along that edge, and pathSetIndex the path set (negative for no path and zero
     * velocity); fireFlag == 1 enables firing, and fireFlag == 0 also forces pattern 300
     */
    public final void configure(int code,int side,int offset,int pathSetIndex,int fireFlag) {
        // Both counters start at -1 because advance raises them before use. The first tick
        // therefore sees 0, and path row 0 runs its full length.
        this.moveTick=-1;
        this.tick=-1;
        this.pathIndex=0;
        this.cycle=0;
        this.stepsLeft=0;
        this.pathSet=pathSetIndex;
        // Any fireFlag other than 1 starts with firing off. A value of 0 also forces pattern 300
        // further down.
        this.firing=(fireFlag==1);
        // With lastTick at 0, the first burst of a multi-step pattern can start as soon as tick
        // passes interval.
        this.lastTick=0;
        // -1 means no attached sprite; placeMembers indexes game.sprites with these links
        this.link0=-1;
        // No countdown is running until startCountdown sets one.
        this.deathTimer=-1;
        // This stats switch runs on every configure. An unlisted code leaves health, scores and
        // hittable as they were.
        switch(code) {
            case 101:
                this.hitScore=10;
                this.killScore=20;
                this.health=4;
                this.hittable=false;
                this.membersLeft=1;
                break;
            case 102:
                this.hitScore=10;
                this.killScore=20;
                this.health=4;
                this.hittable=true;
                break;
            case 103:
                this.hitScore=10;
                this.killScore=20;
                this.health=6;
                this.hittable=true;
                break;
            // 111..113 share stats, but in the setup block they differ in move mode, and in the
            // path step they use different path tables.
            case 111:
            case 112:
            case 113:
                this.hitScore=10;
                this.killScore=20;
                this.health=4;
                this.hittable=true;
                break;
            case 121:
                this.hitScore=10;
                this.killScore=20;
                this.health=6;
                this.hittable=false;
                this.membersLeft=1;
                break;
            case 122:
                this.hitScore=10;
                this.killScore=20;
                this.health=4;
                this.hittable=true;
                break;
            case 123:
                this.hitScore=10;
                this.killScore=20;
                this.health=6;
                this.hittable=false;
                this.membersLeft=1;
                break;
            case 128:
                this.hitScore=10;
                this.killScore=20;
                this.health=4;
                this.hittable=true;
                break;
            case 131:
            case 132:
                this.hitScore=10;
                this.killScore=20;
                this.health=100;
                this.hittable=true;
                break;
            case 134:
            case 135:
            case 137:
                this.hitScore=10;
                this.killScore=20;
                this.health=100;
                this.hittable=true;
                break;
            case 136:
            case 138:
                this.hitScore=10;
                this.killScore=20;
                this.health=100;
                this.hittable=true;
                break;
            case 151:
            case 152:
                this.hitScore=10;
                this.killScore=20;
                this.health=6;
                this.hittable=true;
                break;
            case 153:
                this.hitScore=10;
                this.killScore=20;
                this.health=6;
                this.hittable=true;
                break;
            case 161:
            case 162:
            case 163:
            case 164:
            case 165:
            case 166:
            case 167:
                this.hitScore=10;
                this.killScore=20;
                this.health=30;
                this.hittable=true;
                break;
            // 171..176 are the leaders whose countdown in advance destroys other enemies and
            // decides stage clearing. 171 and 172 carry 5 members and 173 carries 10.
            case 171:
                this.hitScore=10;
                this.killScore=20;
                this.health=300;
                this.hittable=false;
                this.membersLeft=5;
                break;
            case 172:
                this.hitScore=10;
                this.killScore=20;
                this.health=300;
                this.hittable=false;
                this.membersLeft=5;
                break;
            case 173:
                this.hitScore=10;
                this.killScore=20;
                this.health=300;
                this.hittable=false;
                this.membersLeft=10;
                break;
            case 174:
                this.hitScore=10;
                this.killScore=20;
                this.health=300;
                this.hittable=false;
                break;
            case 175:
                this.hitScore=10;
                this.killScore=20;
                this.health=300;
                this.hittable=false;
                break;
            case 176:
                this.hitScore=10;
                this.killScore=20;
                this.health=800;
                this.hittable=true;
                break;
            case 177:
                this.hitScore=10;
                this.killScore=20;
                this.health=300;
                this.hittable=true;
                break;
            case 178:
                this.hitScore=10;
                this.killScore=20;
                this.health=300;
                this.hittable=true;
                break;
            case 179:
                this.hitScore=10;
                this.killScore=20;
                this.health=300;
                this.hittable=true;
                break;
            // 180 has 1 health, scores nothing and cannot be hit.
            case 180:
                this.hitScore=0;
                this.killScore=0;
                this.health=1;
                this.hittable=false;
                break;
            // 181..185 score 5 and 10 instead of 10 and 20, with 100 health.
            case 181:
                this.hitScore=5;
                this.killScore=10;
                this.health=100;
                this.hittable=false;
                break;
            case 182:
            case 183:
            case 184:
            case 185:
                this.hitScore=5;
                this.killScore=10;
                this.health=100;
                this.hittable=true;
                break;
            default:
                break;
        }
        // The setup block runs only when the code differs from the current mode. A pooled enemy
        // reused with the same code keeps its image, pattern, interval, bullet settings and move
        // mode from before, while its stats above are still refreshed.
        if(this.mode!=code) {
            this.mode=code;
            switch(this.mode) {
                case 101:
                    this.harmsOnContact=false;
                    // 101 and 181 use pattern 300 with no interval or bullet settings, and show
                    // one still frame.
                    this.pattern=300;
                    this.moveMode=2;
                    this.phase=0;
                    this.maxPhase=0;
                    this.setImage(this.game.image101,1,1);
                    // Width and height are read after setImage so the centre matches the new frame
                    // size. For example, a 24-pixel-wide frame gives centerX 12.
                    this.centerY=this.height>>1;
                    this.centerX=this.width>>1;
                    this.setAnchor(this.centerX,this.centerY);
                    this.setBounds(2,1,14,16);
                    break;
                case 102:
                    this.harmsOnContact=false;
                    // 102 faces the player (moveMode 0) through 16 facing frames and uses pattern
                    // 301 every 60 ticks along its facing.
                    this.interval=60;
                    this.pattern=301;
                    this.bulletType=1;
                    this.bulletSpeed=3;
                    this.moveMode=0;
                    this.phase=0;
                    this.maxPhase=0;
                    this.link0=-1;
                    this.setImage(this.game.image102,16,1);
                    this.centerY=this.height>>1;
                    this.centerX=this.width>>1;
                    this.setAnchor(this.centerX,this.centerY);
                    this.setBounds(2,1,8,10);
                    break;
                case 103:
                    this.harmsOnContact=false;
                    // 103 and 185 are the hide/show modes in advance. The first four frames of
                    // their image are the appear and hide steps, and they use pattern 301 every 15
                    // ticks.
                    this.interval=15;
                    this.pattern=301;
                    this.bulletType=1;
                    this.bulletSpeed=7;
                    this.moveMode=2;
                    this.phase=0;
                    this.maxPhase=0;
                    this.setImage(this.game.image103,4,1);
                    this.centerY=this.height>>1;
                    this.centerX=this.width>>1;
                    this.setAnchor(this.centerX,this.centerY);
                    this.setBounds(1,1,22,22);
                    break;
                case 111:
                case 113:
                    // 111 and 113 turn to face their travel angle (moveMode 1) and carry the
                    // target cross. 112 faces the player instead and also wobbles in advance.
                    this.harmsOnContact=true;
                    this.interval=20;
                    this.pattern=301;
                    this.bulletType=1;
                    this.bulletSpeed=5;
                    this.moveMode=1;
                    this.phase=0;
                    this.maxPhase=0;
                    this.setImage(this.game.image111,16,1);
                    this.centerY=this.height>>1;
                    this.centerX=this.width>>1;
                    this.setAnchor(this.centerX,this.centerY);
                    break;
                case 112:
                    this.harmsOnContact=true;
                    this.interval=20;
                    this.pattern=301;
                    this.bulletType=1;
                    this.bulletSpeed=5;
                    this.phase=0;
                    this.maxPhase=0;
                    this.moveMode=0;
                    this.setImage(this.game.image111,16,1);
                    this.centerY=this.height>>1;
                    this.centerX=this.width>>1;
                    this.setAnchor(this.centerX,this.centerY);
                    break;
                case 121:
                    this.harmsOnContact=false;
                    this.pattern=300;
                    this.moveMode=1;
                    this.phase=0;
                    // 121 has 8 columns and 2 rows of frames. facingColumn halves the facing for
                    // it, and advance swaps rows while it moves.
                    this.maxPhase=1;
                    this.setImage(this.game.image121,8,2);
                    this.centerY=this.height>>1;
                    this.centerX=this.width>>1;
                    this.setAnchor(this.centerX,this.centerY);
                    this.link0=-1;
                    this.setBounds(6,6,12,12);
                    break;
                case 122:
                    this.harmsOnContact=false;
                    this.interval=60;
                    this.pattern=301;
                    this.bulletType=1;
                    this.bulletSpeed=3;
                    this.moveMode=0;
                    this.phase=0;
                    this.maxPhase=0;
                    this.setImage(this.game.image122,16,1);
                    this.centerY=this.height>>1;
                    this.centerX=this.width>>1;
                    this.setAnchor(this.centerX,this.centerY);
                    this.link0=-1;
                    break;
                case 123:
                    this.harmsOnContact=false;
                    this.interval=40;
                    this.pattern=300;
                    this.bulletType=0;
                    this.bulletSpeed=3;
                    this.phase=0;
                    this.maxPhase=1;
                    this.moveMode=1;
                    this.setImage(this.game.image123,8,2);
                    this.setPosition(side,offset);
                    this.centerY=this.height>>1;
                    this.centerX=this.width>>1;
                    this.setAnchor(this.centerX,this.centerY);
                    this.link0=-1;
                    this.setBounds(9,9,13,13);
                    break;
                case 128:
                    this.harmsOnContact=false;
                    this.interval=25;
                    this.pattern=301;
                    this.bulletType=1;
                    this.bulletSpeed=5;
                    this.moveMode=0;
                    this.phase=0;
                    this.maxPhase=0;
                    this.setImage(this.game.image128,16,1);
                    this.centerY=this.height>>1;
                    this.centerX=this.width>>1;
                    this.setAnchor(this.centerX,this.centerY);
                    this.link0=-1;
                    break;
                case 131:
                case 132:
                    this.harmsOnContact=false;
                    this.interval=40;
                    // 131 and 132 use pattern 318, whose rings of four shots alternate between
                    // diagonal and axis directions. 131 also times its frame from the same
                    // counter.
                    this.pattern=318;
                    this.bulletType=1;
                    this.bulletSpeed=5;
                    this.moveMode=2;
                    this.phase=0;
                    this.maxPhase=1;
                    this.setImage(this.game.image131,2,1);
                    this.centerY=this.height>>1;
                    this.centerX=this.width>>1;
                    this.setAnchor(this.centerX,this.centerY);
                    this.setBounds(3,2,29,31);
                    break;
                case 134:
                case 135:
                case 137:
                    // 134, 135 and 137 also clear link1 and link2 here, besides the link0 reset
                    // done for every code.
                    this.harmsOnContact=true;
                    this.interval=40;
                    this.pattern=320;
                    this.bulletType=1;
                    this.bulletSpeed=5;
                    this.moveMode=2;
                    this.phase=0;
                    this.maxPhase=0;
                    this.setImage(this.game.image134,1,1);
                    this.centerY=this.height>>1;
                    this.centerX=this.width>>1;
                    this.setAnchor(this.centerX,this.centerY);
                    this.link0=-1;
                    this.link1=-1;
                    this.link2=-1;
                    this.setBounds(2,6,42,15);
                    break;
                case 136:
                case 138:
                    this.harmsOnContact=true;
                    this.interval=30;
                    // 136 and 138 fire five-shot aimed fans every 30 ticks. 138 also wobbles in
                    // advance.
                    this.pattern=328;
                    this.bulletType=1;
                    this.bulletSpeed=6;
                    this.moveMode=2;
                    this.phase=0;
                    this.maxPhase=1;
                    this.setImage(this.game.image136,2,1);
                    this.centerY=this.height>>1;
                    this.centerX=this.width>>1;
                    this.setAnchor(this.centerX,this.centerY);
                    this.setBounds(15,11,23,13);
                    break;
                case 151:
                case 152:
                    this.harmsOnContact=true;
                    // 151..153 set no interval or bullet type here; their pattern is 300, which
                    // fires nothing.
                    this.bulletSpeed=2;
                    this.pattern=300;
                    this.moveMode=2;
                    this.phase=0;
                    this.maxPhase=1;
                    this.setImage(this.game.image151,2,1);
                    this.setPosition(side,offset);
                    this.centerY=this.height>>1;
                    this.centerX=this.width>>1;
                    this.setAnchor(this.centerX,this.centerY);
                    break;
                case 153:
                    this.harmsOnContact=true;
                    this.bulletSpeed=2;
                    this.pattern=300;
                    this.moveMode=2;
                    this.phase=0;
                    this.maxPhase=1;
                    this.setImage(this.game.image153,2,1);
                    this.setPosition(side,offset);
                    this.centerY=this.height>>1;
                    this.centerX=this.width>>1;
                    this.setAnchor(this.centerX,this.centerY);
                    break;
                case 161:
                case 162:
                case 163:
                case 164:
                case 165:
                case 166:
                case 167:
                    this.harmsOnContact=true;
                    this.interval=80;
                    // 161..167 fire three-shot aimed spreads every 80 ticks, loop two frames and
                    // wobble in advance.
                    this.pattern=302;
                    this.bulletType=1;
                    this.bulletSpeed=4;
                    this.moveMode=2;
                    this.phase=0;
                    this.maxPhase=1;
                    this.setImage(this.game.image161,2,1);
                    this.centerY=this.height>>1;
                    this.centerX=this.width>>1;
                    this.setAnchor(this.centerX,this.centerY);
                    break;
                case 171:
                    this.harmsOnContact=false;
                    // 171..175 fire from fixed points around their large images, and some of their
                    // patterns use their own bullet types and speeds regardless of these fields.
                    this.bulletType=3;
                    this.bulletSpeed=6;
                    this.interval=30;
                    this.pattern=311;
                    this.moveMode=2;
                    this.phase=0;
                    this.maxPhase=0;
                    this.setImage(this.game.image171,1,1);
                    this.centerY=this.height>>1;
                    this.centerX=this.width>>1;
                    this.setAnchor(this.centerX,this.centerY);
                    this.setBounds(10,8,65,65);
                    this.link0=-1;
                    break;
                case 172:
                    this.harmsOnContact=false;
                    this.bulletType=3;
                    this.bulletSpeed=6;
                    this.interval=30;
                    this.pattern=312;
                    this.moveMode=2;
                    this.phase=0;
                    this.maxPhase=0;
                    this.setImage(this.game.image172,1,1);
                    this.centerY=this.height>>1;
                    this.centerX=this.width>>1;
                    this.setAnchor(this.centerX,this.centerY);
                    this.setBounds(28,8,46,55);
                    this.link0=-1;
                    break;
                case 173:
                    this.harmsOnContact=false;
                    this.bulletType=3;
                    this.bulletSpeed=6;
                    this.interval=25;
                    this.pattern=313;
                    this.moveMode=2;
                    this.phase=0;
                    this.maxPhase=0;
                    this.setImage(this.game.image173,1,1);
                    this.centerY=this.height>>1;
                    this.centerX=this.width>>1;
                    this.setAnchor(this.centerX,this.centerY);
                    this.setBounds(22,8,33,83);
                    this.link0=-1;
                    break;
                case 174:
                    this.harmsOnContact=true;
                    this.bulletType=3;
                    this.bulletSpeed=6;
                    this.interval=25;
                    this.pattern=314;
                    this.moveMode=2;
                    this.phase=0;
                    this.maxPhase=0;
                    this.setImage(this.game.image174,1,1);
                    this.centerY=this.height>>1;
                    this.centerX=this.width>>1;
                    this.setAnchor(this.centerX,this.centerY);
                    this.setBounds(23,22,83,34);
                    this.link0=-1;
                    break;
                case 175:
                    this.harmsOnContact=true;
                    this.bulletType=3;
                    this.bulletSpeed=6;
                    this.interval=30;
                    this.pattern=315;
                    this.moveMode=2;
                    this.phase=0;
                    this.maxPhase=0;
                    this.setImage(this.game.image175,1,1);
                    this.centerY=this.height>>1;
                    this.centerX=this.width>>1;
                    this.setAnchor(this.centerX,this.centerY);
                    this.setBounds(12,11,59,39);
                    this.link0=-1;
                    break;
                case 176:
                    this.harmsOnContact=false;
                    this.bulletType=3;
                    this.bulletSpeed=6;
                    this.interval=50;
                    this.pattern=329;
                    this.moveMode=2;
                    this.phase=0;
                    this.maxPhase=1;
                    this.setImage(this.game.image176,3,1);
                    this.centerY=this.height>>1;
                    this.centerX=this.width>>1;
                    this.setAnchor(this.centerX,this.centerY);
                    this.link0=-1;
                    break;
                case 177:
                    this.harmsOnContact=false;
                    this.bulletType=4;
                    this.bulletSpeed=6;
                    this.interval=40;
                    this.pattern=317;
                    this.moveMode=2;
                    this.phase=0;
                    // 177 has three frames, which advance picks from the pattern 317 counter
                    // rather than looping phase..maxPhase.
                    this.maxPhase=2;
                    this.setImage(this.game.image177,3,1);
                    this.centerY=this.height>>1;
                    this.centerX=this.width>>1;
                    this.setAnchor(this.centerX,this.centerY);
                    this.setBounds(8,4,25,21);
                    break;
                case 178:
                    this.harmsOnContact=false;
                    this.bulletType=4;
                    this.bulletSpeed=6;
                    this.interval=40;
                    this.pattern=324;
                    this.moveMode=2;
                    this.phase=0;
                    this.maxPhase=1;
                    this.setImage(this.game.image178,2,1);
                    this.centerY=this.height>>1;
                    this.centerX=this.width>>1;
                    this.setAnchor(this.centerX,this.centerY);
                    this.setBounds(4,4,26,20);
                    break;
                case 179:
                    this.harmsOnContact=false;
                    this.bulletType=4;
                    this.bulletSpeed=6;
                    this.interval=40;
                    this.pattern=325;
                    this.moveMode=2;
                    this.phase=0;
                    this.maxPhase=0;
                    this.setImage(this.game.image179,1,1);
                    this.centerY=this.height>>1;
                    this.centerX=this.width>>1;
                    this.setAnchor(this.centerX,this.centerY);
                    this.setBounds(2,4,25,16);
                    break;
                case 180:
                    this.harmsOnContact=false;
                    this.bulletType=3;
                    this.bulletSpeed=6;
                    this.interval=20;
                    this.pattern=300;
                    this.moveMode=2;
                    this.phase=0;
                    this.maxPhase=0;
                    this.setImage(this.game.image180,1,1);
                    this.centerY=this.height>>1;
                    this.centerX=this.width>>1;
                    this.setAnchor(this.centerX,this.centerY);
                    this.setBounds(3,6,69,30);
                    this.link0=-1;
                    break;
                case 181:
                    this.harmsOnContact=false;
                    this.pattern=300;
                    this.moveMode=2;
                    this.phase=0;
                    this.maxPhase=0;
                    // 181 reuses the 101 image and layout with lower scores and cannot be hit.
                    this.setImage(this.game.image101,1,1);
                    this.centerY=this.height>>1;
                    this.centerX=this.width>>1;
                    this.setAnchor(this.centerX,this.centerY);
                    this.setBounds(2,1,14,16);
                    break;
                case 182:
                    this.harmsOnContact=false;
                    this.interval=35;
                    this.pattern=301;
                    this.bulletType=1;
                    this.bulletSpeed=3;
                    this.moveMode=0;
                    this.phase=0;
                    this.maxPhase=0;
                    this.setImage(this.game.image102,16,1);
                    this.centerY=this.height>>1;
                    this.centerX=this.width>>1;
                    this.setAnchor(this.centerX,this.centerY);
                    this.setBounds(2,1,8,10);
                    break;
                case 183:
                    this.harmsOnContact=false;
                    this.interval=25;
                    this.pattern=331;
                    this.bulletType=1;
                    this.bulletSpeed=6;
                    this.moveMode=2;
                    this.phase=0;
                    this.maxPhase=1;
                    this.setImage(this.game.image183,2,1);
                    this.centerY=this.height>>1;
                    this.centerX=this.width>>1;
                    this.setAnchor(this.centerX,this.centerY);
                    this.setBounds(3,3,13,11);
                    break;
                case 184:
                    this.harmsOnContact=false;
                    this.interval=60;
                    this.pattern=301;
                    this.bulletType=1;
                    this.bulletSpeed=3;
                    this.moveMode=0;
                    this.phase=0;
                    this.maxPhase=0;
                    this.setImage(this.game.image184,16,1);
                    this.centerY=this.height>>1;
                    this.centerX=this.width>>1;
                    this.setAnchor(this.centerX,this.centerY);
                    this.setBounds(2,3,10,7);
                    break;
                case 185:
                    this.harmsOnContact=false;
                    this.interval=15;
                    this.pattern=301;
                    this.bulletType=1;
                    this.bulletSpeed=7;
                    this.moveMode=2;
                    this.phase=0;
                    this.maxPhase=0;
                    this.setImage(this.game.image103,4,1);
                    this.centerY=this.height>>1;
                    this.centerX=this.width>>1;
                    this.setAnchor(this.centerX,this.centerY);
                    this.setBounds(1,1,22,22);
                    break;
                default:
                    break;
            }
        }
        // setActive(true) shows the sprite and rewinds it to frame phase before the entry position
        // is chosen below.
        this.setActive(true);
        // entry side: 0 top, 4 right, 8 bottom, 12 left
        switch(side) {
            case 0:
                // placed one sprite size beyond the edge so it enters from outside, with direction
                // facing inward (from the top: 8, down); unknown side values behave like top
                this.setPosition(offset,-this.height);
                this.direction=8;
                break;
            case 4:
                // From the right, the sprite starts at x = viewWidth, just past the edge, facing
                // 12 (left).
                this.setPosition(this.game.game.viewWidth,offset);
                this.direction=12;
                break;
            case 8:
                // From the bottom, it starts at y = viewHeight facing 0 (up).
                this.setPosition(offset,this.game.game.viewHeight);
                this.direction=0;
                break;
            case 12:
                // From the left, it starts one sprite width outside the view, facing 4 (right).
                this.setPosition(-this.width,offset);
                this.direction=4;
                break;
            default:
                this.setPosition(offset,-this.height);
                this.direction=8;
                break;
        }
        // pattern 300 has no firing case, so fireFlag == 0 silences the enemy even when the mode
        // has a fire pattern
        if(fireFlag==0) {
            this.pattern=300;
        }
        // Turning modes take their first frame from the entry facing. moveMode 2 drops the facing
        // to -1, and advance does not call rotateTo for it.
        if(this.moveMode!=2) {
            this.setFrame(this.facingColumn(this.mode,this.direction));
        }
        else {
            this.direction=-1;
        }
        // path rows are {duration, angle, speed}. The table is chosen by mode group and indexed by
        // pathSetIndex, which must be in range for it, and row 0 gives the starting velocity
        if(pathSetIndex>=0) {
            // The path table is chosen by mode group. For example, 122 and 128 share paths121 with
            // 121 and 123, and 171..185 all use paths171.
            switch(this.mode) {
                case 111:
                case 124:
                case 125:
                    this.path=this.game.paths111[this.pathSet];
                    break;
                case 112:
                    this.path=this.game.paths112[this.pathSet];
                    break;
                case 113:
                    this.path=this.game.paths113[this.pathSet];
                    break;
                case 121:
                case 122:
                case 123:
                case 128:
                    this.path=this.game.paths121[this.pathSet];
                    break;
                case 131:
                case 132:
                case 133:
                case 134:
                case 135:
                case 136:
                case 137:
                case 138:
                    this.path=this.game.paths131[this.pathSet];
                    break;
                case 151:
                case 152:
                case 153:
                    this.path=this.game.paths151[this.pathSet];
                    break;
                case 161:
                case 162:
                case 163:
                case 164:
                case 165:
                case 166:
                case 167:
                    this.path=this.game.paths161[this.pathSet];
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
                case 180:
                case 181:
                case 182:
                case 183:
                case 184:
                case 185:
                    this.path=this.game.paths171[this.pathSet];
                    break;
                default:
                    break;
            }
            // Row 0 must carry a real angle 0..15, because it indexes the tables directly without
            // the -1/-2 handling that advance applies to later rows. Setting targetAngle equal to
            // angle means turning modes start without a turn.
            this.currentStep=this.path[0];
            this.angle=this.currentStep[1];
            this.targetAngle=this.angle;
            this.speed=this.currentStep[2];
            // Integer division truncates toward zero, so small speeds can lose a component
            // entirely. The y value is negated because screen y grows downward, so a positive sine
            // entry moves the enemy up.
            this.velX=this.speed*VersusScreen.cosTable[this.angle]/1000;
            this.velY=this.speed* -VersusScreen.sinTable[this.angle]/1000;
        }
        else {
            // Without a path the enemy moves only by the one-pixel scroll drift and, for some
            // modes, the wobble in advance.
            this.velX=0;
            this.velY=0;
        }
    }
    /**
     * Maps a 16-way facing to a frame column. 121 and 123 have 8 columns, so their facing is
     * halved (13 becomes 6); other modes use the facing as it is.
     */
    public final int facingColumn(int code,int facing) {
        switch(code) {
            case 121:
            case 123:
                return facing/2;
            default:
                return facing;
        }
    }
    /**
     * pins each attached sprite at its fixed offset on this enemy, then marks all links empty;
     * every link the mode uses must hold a valid sprite index, because -1 would fail the array
     * access
     */
    public final void placeMembers() {
        // Offsets are measured from this enemy's top-left posX/posY, not its centre, so each
        // member lands at a fixed spot on the leader's image.
        switch(this.mode) {
            case 101:
            case 181:
                this.game.enemies[this.link0].setPosition(this.posX+3,this.posY+3);
                break;
            case 121:
                this.game.enemies[this.link0].setPosition(this.posX+2,this.posY+2);
                break;
            case 123:
                this.game.enemies[this.link0].setPosition(this.posX+7,this.posY+7);
                break;
            case 171:
                this.game.enemies[this.link0].setPosition(this.posX+5,this.posY+11);
                this.game.enemies[this.link1].setPosition(this.posX+70,this.posY+11);
                this.game.enemies[this.link2].setPosition(this.posX+4,this.posY+47);
                this.game.enemies[this.link3].setPosition(this.posX+71,this.posY+47);
                this.game.enemies[this.link4].setPosition(this.posX+22,this.posY+17);
                break;
            case 173:
                this.game.enemies[this.link0].setPosition(this.posX+7,this.posY+23);
                this.game.enemies[this.link1].setPosition(this.posX+25,this.posY+29);
                this.game.enemies[this.link2].setPosition(this.posX+25,this.posY+44);
                this.game.enemies[this.link3].setPosition(this.posX+25,this.posY+59);
                this.game.enemies[this.link4].setPosition(this.posX+25,this.posY+74);
                this.game.enemies[this.link5].setPosition(this.posX+40,this.posY+29);
                this.game.enemies[this.link6].setPosition(this.posX+40,this.posY+44);
                this.game.enemies[this.link7].setPosition(this.posX+40,this.posY+59);
                this.game.enemies[this.link8].setPosition(this.posX+40,this.posY+74);
                this.game.enemies[this.link9].setPosition(this.posX+14,this.posY+7);
                break;
            case 174:
                this.game.enemies[this.link3].setPosition(this.posX+10,this.posY+12);
                this.game.enemies[this.link2].setPosition(this.posX+23,this.posY+28);
                this.game.enemies[this.link1].setPosition(this.posX+109,this.posY+12);
                this.game.enemies[this.link0].setPosition(this.posX+96,this.posY+28);
                break;
            case 175:
                this.game.enemies[this.link0].setPosition(this.posX+7,this.posY+14);
                this.game.enemies[this.link1].setPosition(this.posX+17,this.posY+32);
                this.game.enemies[this.link2].setPosition(this.posX+64,this.posY+14);
                this.game.enemies[this.link3].setPosition(this.posX+54,this.posY+32);
                break;
            default:
                break;
        }
        // The links are cleared afterwards, so calling this again for a mode that reads links
        // needs them filled again first; otherwise the -1 index fails.
        this.link0=-1;
        this.link1=-1;
        this.link2=-1;
        this.link3=-1;
        this.link4=-1;
        this.link5=-1;
        this.link6=-1;
        this.link7=-1;
        this.link8=-1;
        this.link9=-1;
    }
    /**
     * codes above 170: the group leaders 171..176 and the member modes 177..185; a dying
     * 171..176 destroys only enemies for which this is false
     */
    public final boolean isLeaderGroup() {
        if(this.mode>170) {
            return true;
        }
        return false;
    }
    public final void paint(Graphics g) {
        // Saves the incoming clip so each clipped drawing below can restore it with setClip.
        int x=g.getClipX();
        int y=g.getClipY();
        int w=g.getClipWidth();
        int h=g.getClipHeight();
        // target cross drawn over enemies that harm on contact
        if(this.harmsOnContact&&this.placed&&this.game.game.autoMode) {
            // Only these modes get a cross. 153, which also harms on contact, draws none.
            switch(this.mode) {
                case 111:
                case 112:
                case 113:
                case 151:
                case 152:
                    // clipRect intersects the current clip, limiting the cross to a 23 by 22 box
                    // at +20,+20. Each 6-pixel diagonal from +25,+25 is thickened by two parallel
                    // lines on either side, giving five lines per stroke.
                    g.clipRect(this.posX+20,this.posY+20,23,22);
                    // left, top, right and bottom are declared in this case. The later cases reuse
                    // them because a switch body is one scope in Java, and each case assigns them
                    // before reading.
                    int left=this.posX+25;
                    int top=this.posY+25;
                    int right=left+6;
                    int bottom=top+6;
                    g.drawLine(left,top,right,bottom);
                    for(int d=1;d<3;++d) {
                        g.drawLine(left+d,top-d,right+d,bottom-d);
                    }
                    for(int d=1;d<3;++d) {
                        g.drawLine(left-d,top+d,right-d,bottom+d);
                    }
                    g.drawLine(left,bottom,right,top);
                    for(int d=1;d<3;++d) {
                        g.drawLine(left-d,bottom-d,right-d,top-d);
                    }
                    for(int d=1;d<3;++d) {
                        g.drawLine(left+d,bottom+d,right+d,top+d);
                    }
                    // Restores the saved clip so the sprite and anything drawn after it are not
                    // limited to the cross box.
                    g.setClip(x,y,w,h);
                    break;
                case 134:
                case 135:
                case 136:
                case 137:
                case 138:
                case 174:
                case 175:
                    // Largest cross: 10-pixel diagonals with four extra lines on each side (nine
                    // per stroke), in a 23 by 22 box at +40,+40.
                    g.clipRect(this.posX+40,this.posY+40,23,22);
                    left=this.posX+45;
                    top=this.posY+45;
                    right=left+10;
                    bottom=top+10;
                    g.drawLine(left,top,right,bottom);
                    for(int d=1;d<5;++d) {
                        g.drawLine(left+d,top-d,right+d,bottom-d);
                    }
                    for(int d=1;d<5;++d) {
                        g.drawLine(left-d,top+d,right-d,bottom+d);
                    }
                    g.drawLine(left,bottom,right,top);
                    for(int d=1;d<5;++d) {
                        g.drawLine(left-d,bottom-d,right-d,top-d);
                    }
                    for(int d=1;d<5;++d) {
                        g.drawLine(left+d,bottom+d,right+d,top+d);
                    }
                    g.setClip(x,y,w,h);
                    break;
                case 161:
                case 162:
                case 163:
                case 164:
                case 165:
                case 166:
                case 167:
                    // Middle-size cross: 8-pixel diagonals with seven lines per stroke, in a box
                    // at +30,+30.
                    g.clipRect(this.posX+30,this.posY+30,23,22);
                    left=this.posX+35;
                    top=this.posY+35;
                    right=left+8;
                    bottom=top+8;
                    g.drawLine(left,top,right,bottom);
                    for(int d=1;d<4;++d) {
                        g.drawLine(left+d,top-d,right+d,bottom-d);
                    }
                    for(int d=1;d<4;++d) {
                        g.drawLine(left-d,top+d,right-d,bottom+d);
                    }
                    g.drawLine(left,bottom,right,top);
                    for(int d=1;d<4;++d) {
                        g.drawLine(left-d,bottom-d,right-d,top-d);
                    }
                    for(int d=1;d<4;++d) {
                        g.drawLine(left+d,bottom+d,right+d,top+d);
                    }
                    g.setClip(x,y,w,h);
                    break;
                default:
                    break;
            }
        }
        // The body is drawn after the cross and before the marks and flash, so the marks sit on
        // top of it.
        super.paint(g);
        // damage marks: the lower the health, the more are drawn
        if(this.health>0) {
            switch(this.mode) {
                case 131:
                    if(this.isAlive()) {
                        // The cases fall through, so a lower band draws its own mark plus every
                        // mark listed after it. For example, health 45 gives 45/20 = 2 and draws
                        // the marks at +5,+2 and +24,+5, while 80 or more reaches default and
                        // draws none.
                        switch(this.health/20) {
                            default:
                                break;
                            case 0:
                                this.drawMark(g,this.posX+3,this.posY+18,1);
                            case 1:
                                this.drawMark(g,this.posX+20,this.posY+15,2);
                            case 2:
                                this.drawMark(g,this.posX+5,this.posY+2,3);
                            case 3:
                                this.drawMark(g,this.posX+24,this.posY+5,4);
                                break;
                        }
                    }
                    break;
                case 132:
                    if(this.isAlive()) {
                        // Bands of 15 with five marks: full health of 100 gives 6 and no marks, 74
                        // gives 4 and one mark, and under 15 gives 0 and all five.
                        switch(this.health/15) {
                            default:
                                break;
                            case 0:
                                this.drawMark(g,this.posX+25,this.posY+25,1);
                            case 1:
                                this.drawMark(g,this.posX+23,this.posY+6,2);
                            case 2:
                                this.drawMark(g,this.posX+8,this.posY+11,3);
                            case 3:
                                this.drawMark(g,this.posX+6,this.posY+24,4);
                            case 4:
                                this.drawMark(g,this.posX+34,this.posY+19,4);
                                break;
                        }
                    }
                    break;
                case 134:
                case 135:
                case 136:
                case 137:
                case 138:
                    // Same 20-point bands as 131 with four marks. health > 0 is already checked
                    // above, so no isAlive test is needed here.
                    switch(this.health/20) {
                        default:
                            break;
                        case 0:
                            this.drawMark(g,this.posX+8,this.posY+12,1);
                        case 1:
                            this.drawMark(g,this.posX+27,this.posY+9,2);
                        case 2:
                            this.drawMark(g,this.posX+21,this.posY+15,3);
                        case 3:
                            this.drawMark(g,this.posX+16,this.posY+8,4);
                            break;
                    }
                    break;
                case 161:
                case 162:
                case 163:
                case 164:
                case 165:
                case 166:
                case 167:
                    // Both marks appear together once health falls below 15 of the starting 30.
                    if(this.health<15) {
                        this.drawMark(g,this.posX+11,this.posY+15,4);
                        this.drawMark(g,this.posX+19,this.posY+12,4);
                    }
                    break;
                case 171:
                    if(this.isAlive()) {
                        // Bands of 30 with two marks per band: 100 health gives 3 and two marks,
                        // under 30 gives all eight, and 120 or more draws none.
                        switch(this.health/30) {
                            default:
                                break;
                            case 0:
                                this.drawMark(g,this.posX+13,this.posY+31,1);
                                this.drawMark(g,this.posX+58,this.posY+60,1);
                            case 1:
                                this.drawMark(g,this.posX+55,this.posY+17,2);
                                this.drawMark(g,this.posX+26,this.posY+44,1);
                            case 2:
                                this.drawMark(g,this.posX+40,this.posY+11,3);
                                this.drawMark(g,this.posX+19,this.posY+55,1);
                            case 3:
                                this.drawMark(g,this.posX+23,this.posY+42,4);
                                this.drawMark(g,this.posX+34,this.posY+73,1);
                                break;
                        }
                    }
                    break;
                case 172:
                    if(this.isAlive()) {
                        switch(this.health/30) {
                            default:
                                break;
                            case 0:
                                this.drawMark(g,this.posX+63,this.posY+38,1);
                                this.drawMark(g,this.posX+43,this.posY+10,1);
                            case 1:
                                this.drawMark(g,this.posX+42,this.posY+37,2);
                                this.drawMark(g,this.posX+60,this.posY+35,1);
                            case 2:
                                this.drawMark(g,this.posX+35,this.posY+30,3);
                                this.drawMark(g,this.posX+48,this.posY+11,1);
                            case 3:
                                this.drawMark(g,this.posX+49,this.posY+55,4);
                                this.drawMark(g,this.posX+62,this.posY+23,1);
                                break;
                        }
                    }
                    break;
                case 173:
                    switch(this.health/30) {
                        default:
                            break;
                        case 0:
                            this.drawMark(g,this.posX+21,this.posY+24,1);
                            this.drawMark(g,this.posX+42,this.posY+56,1);
                        case 1:
                            this.drawMark(g,this.posX+24,this.posY+58,2);
                            this.drawMark(g,this.posX+45,this.posY+86,1);
                        case 2:
                            this.drawMark(g,this.posX+37,this.posY+72,3);
                            this.drawMark(g,this.posX+38,this.posY+44,1);
                        case 3:
                            this.drawMark(g,this.posX+38,this.posY+18,4);
                            this.drawMark(g,this.posX+36,this.posY+89,1);
                            break;
                    }
                    break;
                case 174:
                    switch(this.health/30) {
                        default:
                            break;
                        case 0:
                            this.drawMark(g,this.posX+12,this.posY+30,1);
                            this.drawMark(g,this.posX+106,this.posY+23,1);
                        case 1:
                            this.drawMark(g,this.posX+56,this.posY+45,2);
                            this.drawMark(g,this.posX+80,this.posY+28,1);
                        case 2:
                            this.drawMark(g,this.posX+48,this.posY+24,3);
                            this.drawMark(g,this.posX+77,this.posY+53,1);
                        case 3:
                            this.drawMark(g,this.posX+41,this.posY+27,4);
                            this.drawMark(g,this.posX+97,this.posY+22,1);
                            break;
                    }
                    break;
                case 175:
                    switch(this.health/30) {
                        default:
                            break;
                        case 0:
                            this.drawMark(g,this.posX+55,this.posY+30,1);
                            this.drawMark(g,this.posX+35,this.posY+45,1);
                        case 1:
                            this.drawMark(g,this.posX+30,this.posY+11,2);
                            this.drawMark(g,this.posX+53,this.posY+34,1);
                        case 2:
                            this.drawMark(g,this.posX+36,this.posY+67,3);
                            this.drawMark(g,this.posX+26,this.posY+15,1);
                        case 3:
                            this.drawMark(g,this.posX+39,this.posY+68,4);
                            this.drawMark(g,this.posX+56,this.posY+19,1);
                            break;
                    }
                    break;
                case 176:
                    // 176 starts at 800 health, so its marks appear only after health drops below
                    // 120.
                    switch(this.health/30) {
                        default:
                            break;
                        case 0:
                            this.drawMark(g,this.posX+7,this.posY+13,1);
                            this.drawMark(g,this.posX+37,this.posY+22,1);
                        case 1:
                            this.drawMark(g,this.posX+62,this.posY+18,2);
                            this.drawMark(g,this.posX+44,this.posY+8,1);
                        case 2:
                            this.drawMark(g,this.posX+29,this.posY+8,3);
                            this.drawMark(g,this.posX+44,this.posY+32,1);
                        case 3:
                            this.drawMark(g,this.posX+7,this.posY+9,4);
                            this.drawMark(g,this.posX+65,this.posY+28,1);
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
        // wasHit requests a hit flash. For these enemies under 50 health the panel is filled only
        // on every other request (flashed alternates), so repeated hits blink rather than stay
        // solid
        if(this.wasHit) {
            // The request is cleared before the mode check, so a request for a mode without a
            // flash is simply dropped.
            this.wasHit=false;
            switch(this.mode) {
                case 171:
                case 172:
                case 173:
                case 174:
                case 175:
                case 176:
                case 177:
                case 178:
                case 179:
                    // For example, at health 40 with hits on three paints in a row, the panel is
                    // filled, skipped, then filled again. At 50 or more nothing is filled and the
                    // alternation restarts.
                    if(this.health>=50||this.flashed) {
                        this.flashed=false;
                    }
                    else {
                        // The clip and the fill both cover the panel rectangle given by the game's
                        // scroll offset and panel size.
                        g.setClip(this.game.game.scrollX,this.game.game.scrollY,this.game.game.panelWidth,this.game.game.panelHeight);
                        g.setColor(255,85,111);
                        g.fillRect(this.game.game.scrollX,this.game.game.scrollY,this.game.game.panelWidth,this.game.game.panelHeight);
                        this.flashed=true;
                    }
                    break;
                default:
                    break;
            }
        }
    }
    /**
     * Draws one 12 by 13 cell of markImage at markX,markY. Drawing the image 12 pixels further
     * left shows its second cell through the same clip.
     */
    public final void drawMark(Graphics g,int markX,int markY,int col) {
        // cell alternates between 0 and 1 as moveTick advances, so marks with odd and even col
        // blink out of step. col is 1..4 in these calls and moveTick is at least -1, so the sum is
        // never negative.
        int cell=(col+this.moveTick)%2;
        int x=g.getClipX();
        int y=g.getClipY();
        int w=g.getClipWidth();
        int h=g.getClipHeight();
        g.clipRect(markX,markY,12,13);
        switch(cell) {
            case 0:
                // MIDP drawImage treats anchor 0 as TOP|LEFT.
                g.drawImage(this.game.game.markImage,markX,markY,0);
                break;
            case 1:
                g.drawImage(this.game.game.markImage,markX-12,markY,0);
                break;
            default:
                break;
        }
        g.setClip(x,y,w,h);
    }
    public final void advance(final Player2 p) {
        // A dead enemy with no countdown left is switched off here, which for some modes spawns an
        // end effect, and the rest of the tick is skipped.
        if(this.health<=0&&this.deathTimer<0) {
            this.setActive(false);
            return;
        }
        ++this.moveTick;
        if(this.pathSet>=0) {
            int n=this.currentStep[0];
            // A row lasts duration + 1 ticks, because moveTick counts 0..n before this test
            // passes; for example, a duration of 20 gives 21 ticks. A duration of -1 holds the row
            // indefinitely.
            if(this.moveTick>n&&n!=-1) {
                ++this.pathIndex;
                // Past the last row nothing new is loaded, and the row already in force stays.
                if(this.pathIndex<this.path.length) {
                    this.currentStep=this.path[this.pathIndex];
                    // Marker rows loop the path: -3 jumps back to row 1 and -2 to row 0, and the
                    // angle and speed then come from that row. For example, rows
                    // {20,8,2},{10,4,2},{10,12,2},{-3,0,0} run row 0 once and then alternate rows
                    // 1 and 2.
                    switch(this.currentStep[0]) {
                        case -3:
                            this.pathIndex=1;
                            this.currentStep=this.path[this.pathIndex];
                            break;
                        case -2:
                            this.pathIndex=0;
                            this.currentStep=this.path[this.pathIndex];
                            break;
                        default:
                            break;
                    }
                    // In the angle column, -2 keeps the current target, -1 aims at the player, and
                    // any other value is taken as a direction 0..15.
                    switch(this.currentStep[1]) {
                        case -2:
                            break;
                        case -1:
                            this.targetAngle=this.directionTo(p);
                            // For moveMode 2, a player-aimed angle is held to 6..10, the five
                            // directions around 8 (down). A player straight above (0) becomes 6.
                            // The break inside leaves the switch.
                            if(this.moveMode==2) {
                                if(this.targetAngle<=5) {
                                    this.targetAngle=6;
                                    break;
                                }
                                if(this.targetAngle>=11) {
                                    this.targetAngle=10;
                                }
                            }
                            break;
                        default:
                            this.targetAngle=this.currentStep[1];
                            break;
                    }
                    // The speed is taken even from a -2 row, and moveTick restarts so the new row
                    // gets its full length.
                    this.speed=this.currentStep[2];
                    this.moveTick=0;
                }
            }
            // These modes turn one step per tick toward targetAngle. All other modes snap to it in
            // the default branch.
            switch(this.mode) {
                case 111:
                case 112:
                case 113:
                case 121:
                case 122:
                case 123:
                case 128:
                case 151:
                case 152:
                case 153:
                    // turn one step per tick toward the target angle
                    int s=0;
                    // This takes the shorter way round the 16 directions. From 2 to 14 the gap is
                    // 12 > 8, so the angle steps -1 through 1, 0 and 15 to 14. A gap of exactly 8
                    // turns +1.
                    if(this.targetAngle==this.angle) {
                        s=0;
                    }
                    else if(this.targetAngle>this.angle) {
                        if(this.targetAngle-this.angle>8) {
                            s=-1;
                        }
                        else {
                            s=1;
                        }
                    }
                    else if(this.angle-this.targetAngle<8) {
                        s=-1;
                    }
                    else {
                        s=1;
                    }
                    // Velocity is recomputed when the angle changes or when a row has just begun
                    // (moveTick 0), since the new row may bring a different speed.
                    if(s!=0||this.moveTick==0) {
                        this.angle+=s;
                        if(this.angle<0) {
                            this.angle+=16;
                        }
                        else if(this.angle>15) {
                            // The angle can only reach 16 here, from 15 plus 1, so %16 gives 0.
                            this.angle%=16;
                        }
                        this.velX=this.speed*VersusScreen.cosTable[this.angle]/1000;
                        this.velY=this.speed* -VersusScreen.sinTable[this.angle]/1000;
                        break;
                    }
                    break;
                default:
                    // Snapping modes recompute velocity on an angle change or at the start of a
                    // row.
                    if(this.angle!=this.targetAngle||this.moveTick==0) {
                        this.angle=this.targetAngle;
                        this.velX=this.speed*VersusScreen.cosTable[this.angle]/1000;
                        this.velY=this.speed* -VersusScreen.sinTable[this.angle]/1000;
                        break;
                    }
                    break;
            }
            // The exit check is chosen by heading: 0..2 and 14..15 test the top, 3..5 the right,
            // 6..10 the bottom and 11..13 the left. isOnScreen must also be false. The sprite is
            // hidden without calling setActive, so no end effect is spawned, and the tick ends
            // there.
            if(this.speed>0) {
                switch(this.angle) {
                    case 0:
                    case 1:
                    case 2:
                    case 14:
                    case 15:
                        if(this.posY<0&&!this.game.game.isOnScreen(this)) {
                            this.placed=false;
                            this.setVisible(false);
                            return;
                        }
                        break;
                    case 3:
                    case 4:
                    case 5:
                        if(this.posX>this.game.game.viewWidth&&!this.game.game.isOnScreen(this)) {
                            this.placed=false;
                            this.setVisible(false);
                            return;
                        }
                        break;
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                        if(this.posY>=this.game.game.viewHeight&&!this.game.game.isOnScreen(this)) {
                            this.placed=false;
                            this.setVisible(false);
                            return;
                        }
                        break;
                    case 11:
                    case 12:
                    case 13:
                        if(this.posX<=0&&!this.game.game.isOnScreen(this)) {
                            this.placed=false;
                            this.setVisible(false);
                            return;
                        }
                        break;
                    default:
                        break;
                }
            }
            else if(this.posY>this.game.game.viewHeight) {
                this.placed=false;
                this.setVisible(false);
                return;
            }
        }
        else if(this.posY>this.game.game.viewHeight) {
            this.placed=false;
            this.setVisible(false);
            return;
        }
        switch(this.mode) {
            case 112:
            case 138:
            case 161:
            case 162:
            case 163:
            case 164:
            case 165:
            case 166:
            case 167:
                // small circular wobble
                switch(this.moveTick%4) {
                    default:
                        break;
                    case 0:
                        ++this.posY;
                        break;
                    case 1:
                        --this.posX;
                        break;
                    case 2:
                        --this.posY;
                        break;
                    case 3:
                        ++this.posX;
                        break;
                }
                break;
            default:
                break;
        }
        // While the game scrolls, the enemy moves one extra pixel down per tick on top of its
        // velocity.
        if(this.game.game.scrolling) {
            this.move(this.velX,this.velY+1);
        }
        else {
            this.move(this.velX,this.velY);
        }
        // The facing is updated after moving: mode 0 turns toward the player and mode 1 toward its
        // travel angle, one step per call through rotateTo.
        switch(this.moveMode) {
            case 0:
                this.targetDir=this.directionTo(p);
                if(this.targetDir!=this.direction) {
                    this.rotateTo(this.targetDir);
                    break;
                }
                break;
            case 1:
                if(this.angle!=this.direction) {
                    this.rotateTo(this.angle);
                    break;
                }
                break;
            default:
                break;
        }
        ++this.tick;
        // shots need the firing flag (fireFlag == 1 in configure, or flipped by modes 103/185), a
        // placed sprite and a player. tick keeps counting while any of these is missing, so the
        // first volley afterwards can come at once
        if(this.firing&&this.placed&&p!=null) {
            switch(this.pattern) {
                case 301:
                    // 301 fires one shot per interval. Mode 0 shoots along its facing, which can
                    // lag behind the player while it turns; the others aim straight at the player.
                    if(this.tick>=this.interval) {
                        if(this.moveMode==0) {
                            this.targetDir=this.direction;
                        }
                        else {
                            this.targetDir=this.directionTo(p);
                        }
                        this.game.spawnBullet(this.bulletType,this.bulletSpeed,this.getCenterX(),this.getCenterY(),this.targetDir);
                        this.tick=0;
                    }
                    break;
                case 302:
                    if(this.tick>=this.interval) {
                        if(this.moveMode==0) {
                            this.targetDir=this.direction;
                        }
                        else {
                            this.targetDir=this.directionTo(p);
                        }
                        // 302 fires three shots: one at the aim direction and one a step to either
                        // side.
                        for(int a=-1;a<=1;++a) {
                            this.game.spawnBullet(this.bulletType,this.bulletSpeed,this.getCenterX(),this.getCenterY(),this.targetDir+a);
                        }
                        this.tick=0;
                    }
                    break;
                case 311:
                    // 311 fires a burst of five steps, three ticks apart, once tick passes both
                    // interval and lastTick + 2. Steps 4 to 1 each fire one aimed shot from a
                    // different point along y+71, and step 0 fires nothing and restarts tick.
                    // After a fresh configure with interval 30, the steps fall on ticks 31, 34,
                    // 37, 40 and 43.
                    if(this.tick>this.interval) {
                        if(this.tick>this.lastTick+2) {
                            int a=this.directionTo(p);
                            if(this.stepsLeft==0) {
                                this.stepsLeft=5;
                            }
                            this.lastTick=this.tick;
                            --this.stepsLeft;
                            switch(this.stepsLeft) {
                                case 1:
                                    this.game.spawnBullet(1,6,this.posX+16,this.posY+71,a);
                                    break;
                                case 2:
                                    this.game.spawnBullet(1,6,this.posX+21,this.posY+71,a);
                                    break;
                                case 3:
                                    this.game.spawnBullet(1,6,this.posX+63,this.posY+71,a);
                                    break;
                                case 4:
                                    this.game.spawnBullet(1,6,this.posX+68,this.posY+71,a);
                                    break;
                                default:
                                    break;
                            }
                            if(this.stepsLeft==0) {
                                this.tick=0;
                            }
                            break;
                        }
                        break;
                    }
                    break;
                case 313:
                    // 313 fires three shots per volley: one aimed from the upper point and two
                    // from the lower points, angled one step either way.
                    if(this.tick>this.interval) {
                        int a=this.directionTo(p);
                        this.game.spawnBullet(this.bulletType,this.bulletSpeed,this.posX+45,this.posY+13,a);
                        this.game.spawnBullet(this.bulletType,this.bulletSpeed,this.posX+32,this.posY+86,a+1);
                        this.game.spawnBullet(this.bulletType,this.bulletSpeed,this.posX+41,this.posY+86,a-1);
                        this.tick=0;
                        break;
                    }
                    break;
                case 314:
                    // 314 runs six steps three ticks apart. Steps 5, 4 and 3 each drop two type-6
                    // shots straight down (8) from the outer points. Step 2 pauses, step 1 fires
                    // eight shots aimed at the player with a one-step spread, and step 0 restarts
                    // tick.
                    if(this.tick>this.interval) {
                        if(this.tick>this.lastTick+2) {
                            if(this.stepsLeft==0) {
                                this.stepsLeft=6;
                            }
                            this.lastTick=this.tick;
                            --this.stepsLeft;
                            switch(this.stepsLeft) {
                                case 1:
                                    int a=this.directionTo(p);
                                    this.game.spawnBullet(this.bulletType,this.bulletSpeed,this.posX+7,this.posY+34,a);
                                    this.game.spawnBullet(this.bulletType,this.bulletSpeed,this.posX+120,this.posY+34,a);
                                    this.game.spawnBullet(this.bulletType,this.bulletSpeed,this.posX+52,this.posY+58,a+1);
                                    this.game.spawnBullet(this.bulletType,this.bulletSpeed,this.posX+48,this.posY+62,a);
                                    this.game.spawnBullet(this.bulletType,this.bulletSpeed,this.posX+54,this.posY+66,a-1);
                                    this.game.spawnBullet(this.bulletType,this.bulletSpeed,this.posX+73,this.posY+66,a+1);
                                    this.game.spawnBullet(this.bulletType,this.bulletSpeed,this.posX+59,this.posY+62,a);
                                    this.game.spawnBullet(this.bulletType,this.bulletSpeed,this.posX+85,this.posY+58,a-1);
                                    break;
                                case 3:
                                case 4:
                                case 5:
                                    this.game.spawnBullet(6,this.bulletSpeed,this.posX+7,this.posY+34,8);
                                    this.game.spawnBullet(6,this.bulletSpeed,this.posX+120,this.posY+34,8);
                                    break;
                                default:
                                    break;
                            }
                            if(this.stepsLeft==0) {
                                this.tick=0;
                            }
                            break;
                        }
                        break;
                    }
                    break;
                case 315:
                    // 315 runs twenty steps three ticks apart. Steps 19 to 15 fire five aimed
                    // type-2 shots, 14 to 6 are quiet, 5 fires three shots in fixed directions, 4
                    // fires four shots fanned from 11 to 5, and 3 to 0 are quiet before tick
                    // restarts.
                    if(this.tick>this.interval) {
                        if(this.tick>this.lastTick+2) {
                            if(this.stepsLeft==0) {
                                this.stepsLeft=20;
                            }
                            this.lastTick=this.tick;
                            --this.stepsLeft;
                            switch(this.stepsLeft) {
                                case 4:
                                    this.game.spawnBullet(this.bulletType,this.bulletSpeed,this.posX+7,this.posY+33,11);
                                    this.game.spawnBullet(this.bulletType,this.bulletSpeed,this.posX+22,this.posY+60,9);
                                    this.game.spawnBullet(this.bulletType,this.bulletSpeed,this.posX+59,this.posY+60,7);
                                    this.game.spawnBullet(this.bulletType,this.bulletSpeed,this.posX+74,this.posY+33,5);
                                    break;
                                case 5:
                                    this.game.spawnBullet(2,this.bulletSpeed,this.posX+40,this.posY+85,8);
                                    this.game.spawnBullet(3,this.bulletSpeed,this.posX+15,this.posY+47,10);
                                    this.game.spawnBullet(3,this.bulletSpeed,this.posX+66,this.posY+47,6);
                                    break;
                                case 15:
                                case 16:
                                case 17:
                                case 18:
                                case 19:
                                    int a=this.directionTo(p);
                                    this.game.spawnBullet(2,this.bulletSpeed,this.posX+40,this.posY+85,a);
                                    break;
                                default:
                                    break;
                            }
                            if(this.stepsLeft==0) {
                                this.tick=0;
                            }
                            break;
                        }
                        break;
                    }
                    break;
                case 317:
                    // 317 runs eight steps three ticks apart. Step 7 is quiet, steps 6 to 3 each
                    // fire one aimed type-5 shot, and step 2 fires a five-shot fan two steps
                    // either way from around the centre. Steps 1 and 0 are quiet. Mode 177 picks
                    // its frame from this counter.
                    if(this.tick>this.interval) {
                        if(this.tick>this.lastTick+2) {
                            if(this.stepsLeft==0) {
                                this.stepsLeft=8;
                            }
                            this.lastTick=this.tick;
                            --this.stepsLeft;
                            switch(this.stepsLeft) {
                                case 2: {
                                    int a=this.directionTo(p);
                                    this.game.spawnBullet(4,6,this.posX+19,this.posY+29,a);
                                    this.game.spawnBullet(4,6,this.getCenterX(),this.getCenterY()-4,a+2);
                                    this.game.spawnBullet(4,6,this.getCenterX(),this.getCenterY()-2,a+1);
                                    this.game.spawnBullet(4,6,this.getCenterX(),this.getCenterY()+2,a-1);
                                    this.game.spawnBullet(4,6,this.getCenterX(),this.getCenterY()+4,a-2);
                                    break;
                                }
                                case 3:
                                case 4:
                                case 5:
                                case 6: {
                                    int a=this.directionTo(p);
                                    this.game.spawnBullet(5,6,this.posX+19,this.posY+29,a);
                                    break;
                                }
                                default:
                                    break;
                            }
                            if(this.stepsLeft==0) {
                                this.tick=0;
                            }
                            break;
                        }
                        break;
                    }
                    break;
                case 318:
                    // 318 advances one step per tick with no three-tick spacing, and the counter
                    // is tested before it is lowered. At 12 and 6 it fires four diagonal shots (2,
                    // 6, 10, 14), and at 9 and 3 four shots along the axes (0, 4, 8, 12). A cycle
                    // takes 20 ticks once tick passes interval.
                    if(this.tick>this.interval) {
                        if(this.stepsLeft==0) {
                            this.stepsLeft=20;
                        }
                        switch(this.stepsLeft) {
                            case 3:
                            case 9:
                                this.game.spawnBullet(1,this.bulletSpeed,this.posX+16,this.posY+8,0);
                                this.game.spawnBullet(1,this.bulletSpeed,this.posX+22,this.posY+13,4);
                                this.game.spawnBullet(1,this.bulletSpeed,this.posX+16,this.posY+19,8);
                                this.game.spawnBullet(1,this.bulletSpeed,this.posX+11,this.posY+13,12);
                                break;
                            case 6:
                            case 12:
                                this.game.spawnBullet(1,this.bulletSpeed,this.posX+20,this.posY+9,2);
                                this.game.spawnBullet(1,this.bulletSpeed,this.posX+20,this.posY+16,6);
                                this.game.spawnBullet(1,this.bulletSpeed,this.posX+12,this.posY+16,10);
                                this.game.spawnBullet(1,this.bulletSpeed,this.posX+12,this.posY+9,14);
                                break;
                            default:
                                break;
                        }
                        --this.stepsLeft;
                        if(this.stepsLeft==0) {
                            this.tick=0;
                            break;
                        }
                        break;
                    }
                    break;
                case 320:
                    // 320 fires one volley per interval from four points, alternating a one-step
                    // spread (counter 2) and a two-step spread (counter 1). The counter goes 2, 1,
                    // 0 and refills to 2, and tick restarts after each volley.
                    if(this.tick>this.interval) {
                        if(this.stepsLeft==0) {
                            this.stepsLeft=2;
                        }
                        this.targetDir=this.directionTo(p);
                        switch(this.stepsLeft) {
                            case 1:
                                this.game.spawnBullet(1,this.bulletSpeed,this.posX+2,this.posY+22,this.targetDir+2);
                                this.game.spawnBullet(1,this.bulletSpeed,this.posX+9,this.posY+24,this.targetDir);
                                this.game.spawnBullet(1,this.bulletSpeed,this.posX+33,this.posY+24,this.targetDir);
                                this.game.spawnBullet(1,this.bulletSpeed,this.posX+39,this.posY+22,this.targetDir-2);
                                break;
                            case 2:
                                this.game.spawnBullet(1,this.bulletSpeed,this.posX+2,this.posY+22,this.targetDir+1);
                                this.game.spawnBullet(1,this.bulletSpeed,this.posX+9,this.posY+24,this.targetDir);
                                this.game.spawnBullet(1,this.bulletSpeed,this.posX+33,this.posY+24,this.targetDir);
                                this.game.spawnBullet(1,this.bulletSpeed,this.posX+39,this.posY+22,this.targetDir-1);
                                break;
                            default:
                                break;
                        }
                        --this.stepsLeft;
                        this.tick=0;
                        break;
                    }
                    break;
                case 321:
                    if(this.tick>=this.interval) {
                        if(this.moveMode==0) {
                            this.targetDir=this.direction;
                        }
                        else {
                            this.targetDir=this.directionTo(p);
                        }
                        for(int a=-1;a<=1;++a) {
                            this.game.spawnBullet(this.bulletType,this.bulletSpeed,15,26,this.targetDir+a);
                        }
                        this.tick=0;
                        break;
                    }
                    break;
                case 325:
                    // 325 fires five shots fanned from a+2 to a-2, alternating bullet types 5 and
                    // 2.
                    if(this.tick>this.interval) {
                        int a=this.directionTo(p);
                        this.game.spawnBullet(5,this.bulletSpeed,this.posX+3,this.posY+7,a+2);
                        this.game.spawnBullet(2,this.bulletSpeed,this.posX+8,this.posY+16,a+1);
                        this.game.spawnBullet(5,this.bulletSpeed,this.posX+13,this.posY+16,a);
                        this.game.spawnBullet(2,this.bulletSpeed,this.posX+19,this.posY+16,a-1);
                        this.game.spawnBullet(5,this.bulletSpeed,this.posX+25,this.posY+7,a-2);
                        this.tick=0;
                        break;
                    }
                    break;
                case 328:
                    // 328 fires five shots from one point, fanned two steps to each side of the
                    // aim.
                    if(this.tick>=this.interval) {
                        this.targetDir=this.directionTo(p);
                        for(int a=-2;a<=2;++a) {
                            this.game.spawnBullet(this.bulletType,this.bulletSpeed,this.posX+25,this.posY+26,this.targetDir+a);
                        }
                        this.tick=0;
                        break;
                    }
                    break;
                case 331:
                    // 331 has two steps three ticks apart. The first fires three type-3 shots at
                    // 8, 14 and 2, and the second fires three type-4 shots at 0, 6 and 10 from the
                    // top-left corner. Mode 183 shows frame 1 between the two because its frame
                    // follows this counter.
                    if(this.tick>this.interval) {
                        if(this.tick>this.lastTick+2) {
                            if(this.stepsLeft==0) {
                                this.stepsLeft=2;
                            }
                            this.lastTick=this.tick;
                            --this.stepsLeft;
                            switch(this.stepsLeft) {
                                case 0:
                                    this.game.spawnBullet(4,this.bulletSpeed,this.posX,this.posY,0);
                                    this.game.spawnBullet(4,this.bulletSpeed,this.posX,this.posY,6);
                                    this.game.spawnBullet(4,this.bulletSpeed,this.posX,this.posY,10);
                                    break;
                                case 1:
                                    this.game.spawnBullet(3,this.bulletSpeed,this.posX,this.posY,8);
                                    this.game.spawnBullet(3,this.bulletSpeed,this.posX,this.posY,14);
                                    this.game.spawnBullet(3,this.bulletSpeed,this.posX,this.posY,2);
                                    break;
                                default:
                                    break;
                            }
                            if(this.stepsLeft==0) {
                                this.tick=0;
                            }
                            break;
                        }
                        break;
                    }
                    break;
                default:
                    break;
            }
        }
        // The per-mode frame work runs after firing, so it sees the counters as the firing code
        // left them on this tick.
        switch(this.mode) {
            case 103:
            case 185:
                // alternates between hidden and shown every 60 ticks
                if(this.moveTick==60) {
                    // Flipping also restarts tick, so the first shot comes a full interval after
                    // appearing. With fireFlag 0 the pattern is 300, so the flip drives only the
                    // animation.
                    this.firing=!this.firing;
                    this.tick=0;
                }
                if(this.firing) {
                    // appearing: frames run 3 down to 0, two ticks each, and the enemy becomes
                    // visible and hittable at the start
                    switch(this.moveTick) {
                        case 61:
                        case 62:
                            this.hittable=true;
                            this.setVisible(true);
                            this.setFrame(3);
                            break;
                        case 63:
                        case 64:
                            this.setFrame(2);
                            break;
                        case 65:
                        case 66:
                            this.setFrame(1);
                            break;
                        case 67:
                        case 68:
                            this.setFrame(0);
                            break;
                        case 69:
                            // Resetting moveTick at 69 makes the flips at moveTick 60 come 69
                            // ticks apart.
                            this.moveTick=0;
                            break;
                        default:
                            break;
                    }
                    break;
                }
                // hiding: frames run 0 up to 3, then at 69 the enemy turns invisible and is no
                // longer hittable
                switch(this.moveTick) {
                    case 61:
                    case 62:
                        this.setFrame(0);
                        break;
                    case 63:
                    case 64:
                        this.setFrame(1);
                        break;
                    case 65:
                    case 66:
                        this.setFrame(2);
                        break;
                    case 67:
                    case 68:
                        this.setFrame(3);
                        break;
                    case 69:
                        this.hittable=false;
                        this.setVisible(false);
                        this.moveTick=0;
                        break;
                    default:
                        break;
                }
                break;
            case 121:
            case 123:
                // 121 and 123 swap between frame row 0 and row 1 (frame ± 8) every tick while
                // moving, and keep the current frame when speed is 0.
                if(this.speed!=0) {
                    if(this.frameIndex>=8) {
                        this.setFrame(this.frameIndex-8);
                        break;
                    }
                    this.setFrame(this.frameIndex+8);
                    break;
                }
                else {
                    break;
                }
            case 131:
                // 131's frame follows the 318 counter after it has been lowered, so the frame
                // changes one tick before each volley. Frame 0 is set as the counter reaches 12
                // and 6, ahead of the diagonal rings, and frame 1 as it reaches 9 and 3, ahead of
                // the axis rings.
                switch(this.stepsLeft) {
                    case 3:
                    case 9:
                        this.setFrame(1);
                        break;
                    case 6:
                    case 12:
                        this.setFrame(0);
                        break;
                    default:
                        break;
                }
                break;
            case 177:
                // 177 shows frame 1 while the counter is 7..5, frame 2 for 4..1, and frame 0
                // otherwise, tracking pattern 317.
                switch(this.stepsLeft) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        this.setFrame(2);
                        break;
                    case 5:
                    case 6:
                    case 7:
                        this.setFrame(1);
                        break;
                    default:
                        this.setFrame(0);
                        break;
                }
                break;
            case 178:
                switch(this.stepsLeft) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        this.setFrame(1);
                        break;
                    default:
                        this.setFrame(0);
                        break;
                }
                break;
            case 179:
                this.setFrame(0);
                break;
            case 183:
                this.setFrame(this.stepsLeft);
                break;
            default:
                // Other moveMode 2 enemies step one frame per tick through phase..maxPhase and
                // wrap back to phase. For example, phase 0 and maxPhase 1 give 0, 1, 0, 1. Equal
                // values hold one frame.
                if(this.moveMode==2) {
                    if(this.phase!=this.maxPhase) {
                        if(this.frameIndex>this.maxPhase) {
                            this.setFrame(this.phase);
                            break;
                        }
                        if(this.frameIndex==this.maxPhase) {
                            this.setFrame(this.phase);
                            break;
                        }
                        this.nextFrame();
                        break;
                    }
                    this.setFrame(this.phase);
                    break;
                }
                // Turning enemies step cycle through phase..maxPhase and use it as a row offset
                // from the facing column. Rows are 16 frames wide, or 8 for 121, 123 and 127.
                if(this.phase!=this.maxPhase) {
                    ++this.cycle;
                    if(this.cycle>this.maxPhase) {
                        this.cycle=this.phase;
                    }
                    switch(this.mode) {
                        case 121:
                        case 123:
                        case 127:
                            this.setFrame(this.facingColumn(this.mode,this.direction)+this.cycle*8);
                            break;
                        default:
                            this.setFrame(this.facingColumn(this.mode,this.direction)+this.cycle*16);
                            break;
                    }
                    break;
                }
                this.setFrame(this.facingColumn(this.mode,this.direction));
                break;
        }
        // The countdown runs for deathTimer + 1 ticks, down to 0 and then to -1, with four bursts
        // each tick. A start value of 30 gives 31 ticks and 124 bursts.
        if(this.deathTimer>=0) {
            switch(this.mode) {
                case 171:
                case 172:
                case 173:
                case 174:
                case 175:
                case 176:
                    Enemy e;
                    // while one of these dies it destroys at most one other living, hittable
                    // enemy outside the leader groups per tick, scanning the first 40 pool slots;
                    // the pool must hold at least 40 sprites
                    for(int i=0;i<40;++i) {
                        if((e=this.game.enemies[i]).isAlive()&&e.hittable&&!e.isLeaderGroup()) {
                            // applyHit is called with no shooter (null) and a value of 1000 at the
                            // target's centre.
                            this.game.applyHit(null,e,e.getCenterX(),e.getCenterY(),1000);
                            break;
                        }
                    }
                    // on the last countdown tick, game mode 6 marks the stage cleared and leaves
                    // this enemy active on its last frame. Mode 4 clears only when leadersKilled has
                    // been counted up to 2, and any other mode clears at once
                    if(this.deathTimer==0) {
                        if(this.game.game.stageNumber==6) {
                            this.game.stageCleared=true;
                            this.setFrame(this.getFrameCount()-1);
                        }
                        else {
                            this.setActive(false);
                            ++this.game.leadersKilled;
                            if(this.game.game.stageNumber==4) {
                                if(this.game.leadersKilled==2) {
                                    this.game.stageCleared=true;
                                }
                            }
                            else {
                                this.game.stageCleared=true;
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
            this.game.game.spawnBurst(this);
            this.game.game.spawnBurst(this);
            this.game.game.spawnBurst(this);
            this.game.game.spawnBurst(this);
            --this.deathTimer;
        }
    }
    /**
     * Turns the facing one step toward t by the shorter way round the 16 directions, then sets the
     * frame from the new facing. From 15 toward 1 it steps +1 to 16, which %16 turns into 0, and
     * reaches 1 on the next call. A gap of exactly 8 turns +1.
     */
    public final void rotateTo(final int t) {
        if(t==this.direction) {
            return;
        }
        int s=0;
        if(t>this.direction) {
            if(t-this.direction>8) {
                s=-1;
            }
            else {
                s=1;
            }
        }
        else if(this.direction-t<8) {
            s=-1;
        }
        else {
            s=1;
        }
        this.direction+=s;
        if(this.direction<0) {
            this.direction+=16;
        }
        else if(this.direction>15) {
            this.direction%=16;
        }
        this.setFrame(this.facingColumn(this.mode,this.direction));
    }
    /**
     * Alive means health above 0. The death countdown is tracked separately by deathTimer, so an
     * enemy can be not alive while its countdown still runs.
     */
    public final boolean isAlive() {
        if(this.health>0) {
            return true;
        }
        return false;
    }
    /**
     * Starts the countdown that advance runs. Because it counts down to 0 inclusive, 131..138 run
     * 16 ticks, 171..175 run 31, 176 runs 61, and any other mode runs 6. A countdown already
     * running is overwritten.
     */
    public final void startCountdown() {
        switch(this.mode) {
            case 131:
            case 132:
            case 133:
            case 134:
            case 135:
            case 136:
            case 137:
            case 138:
                this.deathTimer=15;
                break;
            case 171:
            case 172:
            case 173:
            case 174:
            case 175:
                this.deathTimer=30;
                break;
            case 176:
                this.deathTimer=60;
                break;
            default:
                this.deathTimer=5;
                break;
        }
    }
    /**
     * Moves the enemy into or out of play. Turning it off spawns a mode-specific effect through
     * the stage, after shifting posX/posY by a per-mode offset that stays on the sprite. 101 moves
     * up-left by 3 and then falls through into the shared effect 0. Turning it on shows the sprite
     * and rewinds it to frame phase.
     */
    public final void setActive(final boolean a) {
        this.placed=a;
        if(!this.placed) {
            switch(this.mode) {
                case 101:
                    this.posX-=3;
                    this.posY-=3;
                case 103:
                case 121:
                case 181:
                case 185:
                    this.game.spawnEffect(0,this.posX,this.posY);
                    break;
                case 131:
                    ++this.posX;
                    ++this.posY;
                    this.game.spawnEffect(1,this.posX,this.posY);
                    break;
                case 171:
                    this.posX+=11;
                    this.posY+=11;
                    this.game.spawnEffect(3,this.posX,this.posY);
                    break;
                case 172:
                    this.posX+=26;
                    this.posY+=7;
                    this.game.spawnEffect(4,this.posX,this.posY);
                    break;
                default:
                    break;
            }
            this.setVisible(a);
        }
        else {
            this.setVisible(a);
            this.setFrame(this.phase);
        }
    }
    /**
     * The top-left position plus the half size from configure. It is the origin for aimed shots
     * and for directionTo.
     */
    public final int getCenterY() {
        return this.posY+this.centerY;
    }
    public final int getCenterX() {
        return this.posX+this.centerX;
    }
    // 16-way direction index (0 up, 4 right, 8 down, 12 left) toward the player
    private int directionTo(final Player2 p) {
        // With no player, aim straight down (8).
        if(p==null) {
            return 8;
        }
        int endX=p.centerScreenX;
        int endY=p.centerScreenY;
        int startX=this.getCenterX();
        int startY=this.getCenterY();
        int offsetX=Math.abs(endX-startX);
        int offsetY=Math.abs(endY-startY);
        // A horizontal result takes priority: being within 6 pixels of the same row counts as
        // level even if x is also close. A player exactly on the centre therefore gives 4.
        if(offsetY<=6) {
            if(endX<startX) {
                return 12;
            }
            return 4;
        }
        else if(offsetX<=6) {
            if(endY>startY) {
                return 8;
            }
            return 0;
        }
        else {
            // diff <= 6 means roughly equal offsets, so a 45° diagonal; otherwise the neighbouring
            // direction nearer the longer axis. E.g. a player 30 right and 10 below gives diff =
            // 20 and offsetX > offsetY, so 5
            int diff=Math.abs(offsetX-offsetY);
            // endX <= startX here means the player is to the left, since x offsets of 6 or less
            // were handled above. For example, a player 10 left and 40 up gives diff 30 with
            // offsetY larger, so 15.
            if(endX<=startX) {
                if(endY<=startY) {
                    if(diff<=6) {
                        return 14;
                    }
                    if(offsetX>offsetY) {
                        return 13;
                    }
                    return 15;
                }
                else {
                    if(diff<=6) {
                        return 10;
                    }
                    if(offsetX>offsetY) {
                        return 11;
                    }
                    return 9;
                }
            }
            else if(endY>=startY) {
                if(diff<=6) {
                    return 6;
                }
                if(offsetX>offsetY) {
                    return 5;
                }
                return 7;
            }
            else {
                if(diff<=6) {
                    return 2;
                }
                if(offsetX>offsetY) {
                    return 3;
                }
                return 1;
            }
        }
    }
}
