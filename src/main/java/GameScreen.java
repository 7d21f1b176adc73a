/*
 * Runs an endless lane-jumping game on a MIDP canvas. The constructor loads every image and the
 * saved best distance, startLevel resets a run, and startTimer schedules a CounterTask every 100
 * ms. drawGame first calls updateFrame, which moves the player through jumps or a flight, spawns
 * enemies, coins, a bomb and a wing from a fixed 497-tick schedule, tests pixel collisions and
 * moves or grows each active object. drawGame then picks speeds from the distance covered, paints
 * every sprite into the inherited off-screen buffer and copies it to the screen rotated 90
 * degrees, so screenHeight acts as the buffer's horizontal extent and screenWidth as its vertical
 * one. The Active flags decide what moves, sprite visibility decides what is drawn and can
 * collide, and gameOver or continueOffered stop the update and make drawGame show an overlay after
 * five frames.
 */
import java.util.Random;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

/**
 * Reads and writes many GameScreen2 fields directly (score, coins, distance, gameOver,
 * continueOffered, the buffer and its Graphics), so the flags set here also steer code in the
 * superclass.
 */
public final class GameScreen extends GameScreen2
{
    /**
     * Used only by onExit, which asks it to destroy the application.
     */
    private EMidlet midlet;
    /**
     * Picks a new image index each time an enemy passes the player and resets.
     */
    private Random random;
    /**
     * Index into bigEnemyImages, so it stays in 0..2; each reset draws it again from
     * Math.abs(random.nextInt() % 3).
     */
    private int bigEnemyAType;
    private int bigEnemyBType;
    /**
     * Index into smallEnemyImages, so it stays in 0..3; each reset draws it again from
     * Math.abs(random.nextInt() % 4).
     */
    private int smallEnemyAType;
    private int smallEnemyBType;
    /**
     * Filled from the "BestScore" record store; only element 0 is ever parsed as the best
     * distance.
     */
    private Vector scoreRecords;
    private ScoreStore scoreStore;
    private Image backgroundImage;
    private Image pathUpperImage;
    private Image pathLowerImage;
    private Image machineImage;
    private Image robotFlyImage;
    private Image uiImage;
    private Image bigEnemyAImage;
    private Image bigEnemyBImage;
    private Image smallEnemyAImage;
    private Image smallEnemyBImage;
    private Image coinImage;
    private Image coinFramesImage;
    private Image coinAnimImage;
    private Image crashImage;
    private Image shadowImage;
    private Image wingImage;
    private Image bombImage;
    /**
     * Unscaled source images. Each tick's resized enemy image is made from one of these, never
     * from the previous resized copy, so the loss from nearest-neighbour scaling does not build
     * up.
     */
    private Image[] bigEnemyImages;
    private Image[] smallEnemyImages;
    private Sprite backgroundSprite;
    private Sprite pathUpperSprite;
    private Sprite pathLowerSprite;
    private Sprite playerSprite;
    private Sprite bigEnemyASprite;
    private Sprite bigEnemyBSprite;
    private Sprite smallEnemyASprite;
    private Sprite smallEnemyBSprite;
    private Sprite uiSprite;
    /**
     * The three coin sprites share one 9-frame strip; frame 8 is the spawn frame and lower frames
     * are chosen as the coin falls.
     */
    private Sprite coinMidSprite;
    private Sprite coinLeftSprite;
    private Sprite coinRightSprite;
    private Sprite coinPickupSprite;
    private Sprite crashSprite;
    private Sprite shadowSprite;
    private Sprite wingSprite;
    private Sprite bombSprite;
    /**
     * Current scaled width of each enemy in pixels. It grows every tick while the enemy is active
     * and goes back to 12 (height 13) when the enemy passes the player.
     */
    private int bigEnemyAWidth;
    private int bigEnemyBWidth;
    private int smallEnemyAWidth;
    private int smallEnemyBWidth;
    /**
     * Counts frames of the blink that runs while continueBlink is set, from 0 up to 20.
     */
    private int blinkCount;
    private int bigEnemyAHeight;
    private int bigEnemyBHeight;
    private int smallEnemyAHeight;
    private int smallEnemyBHeight;
    /**
     * Position in the repeating spawn schedule; updateFrame raises it by one per tick and case 497
     * sets it back to 0.
     */
    private int spawnTick;
    /**
     * Counts flight ticks from 0 to 40; at 40 the player lands and the flight ends.
     */
    private int flightTicks;
    /**
     * Counts the 20 frames of the blink that follows a flight; collisions are skipped until it
     * ends.
     */
    private int respawnBlinkCount;
    /**
     * Reset only by startLevel, not when the best-score message finishes, so that message blinks
     * at most once per run.
     */
    private int messageBlinkCount;
    /**
     * Vertical pixels per tick for every falling object while not flying (flying uses 25).
     * drawGame overwrites it with 5, 6 or 8 according to the distance; the 13 set here is used
     * only if something moves before the first drawGame.
     */
    private int fallSpeed;
    /**
     * Horizontal pixels per tick for small enemies in the left and right lanes.
     */
    private int leftDrift;
    private int rightDrift;
    /**
     * Horizontal pixels per tick for the two big enemies; A drifts further left than B in every
     * tier.
     */
    private int bigEnemyBDrift;
    private int bigEnemyADrift;
    /**
     * Pixels added to a small enemy's width and height each tick while not flying.
     */
    private int smallEnemyGrowX;
    private int smallEnemyGrowY;
    /**
     * Pixels added to a big enemy's width and height each tick while not flying.
     */
    private int bigEnemyGrowX;
    private int bigEnemyGrowY;
    /**
     * Horizontal drift of the side coins, also used by the bomb when it falls in a side lane.
     */
    private int coinRightDrift;
    private int coinLeftDrift;
    /**
     * A rising jump turns into a fall in the first tick the player's top edge goes above this y.
     */
    private int jumpPeakY;
    /**
     * Y of the player's top edge on the road. With screenWidth 240 it is 240 - (48 + 12) = 180,
     * which a falling jump must reach or pass to land.
     */
    private int groundY;
    /**
     * The jumping flags give the direction and rising and falling give the phase. A jump is live
     * only while a direction flag and one phase flag are both set, and landing or snapToLane
     * clears them.
     */
    private boolean jumpingRight;
    private boolean jumpingLeft;
    private boolean rising;
    private boolean falling;
    /**
     * Active means the object is moved each tick. Visibility is separate: a collected coin is
     * hidden but stays active and keeps falling until it passes the bottom, where it is reset.
     */
    private boolean bigEnemyAActive;
    private boolean bigEnemyBActive;
    private boolean smallEnemyAActive;
    private boolean smallEnemyBActive;
    private boolean wingActive;
    private boolean coinMidActive;
    private boolean coinLeftActive;
    private boolean coinRightActive;
    private boolean bombActive;
    /**
     * Set when the player touches the wing. Everything falls at 25 px per tick, the distance gains
     * 3 per tick instead of 1, and collisions are not tested until the flight and the blink after
     * it end.
     */
    private boolean flying;
    /**
     * Set when a flight ends; while set, the player blinks and no collision is tested.
     */
    private boolean respawnBlink;
    /**
     * Set by updateFrame while the distance beats a non-zero saved best. drawGame clears it after
     * the message has blinked, and on continue screens.
     */
    private boolean newBestScore;
    private Font largeFont;
    private Font mediumFont;
    private Font smallFont;
    /**
     * Fixed lane positions worked out in startLevel; snapToLane puts the player on them.
     */
    private int rightLaneX;
    private int leftLaneX;
    private int midLaneX;
    private int laneY;
    /**
     * One of "left", "mid" or "right", compared with equals throughout; the enemy and bomb lane
     * strings use the same three values.
     */
    private String playerLane;
    private String smallEnemyBLane;
    private String smallEnemyALane;
    private String bombLane;
    /**
     * Loaded from the same file as the background and drawn centred behind the text of both end
     * screens.
     */
    private Image overlayImage;
    /**
     * Per-tick jump steps: jumpStepX sideways and jumpStepY upward while rising, landStepX
     * sideways and jumpStepY downward while falling.
     */
    private int jumpStepX;
    private int landStepX;
    private int jumpStepY;
    
    /**
     * Sets the same defaults that startLevel resets, loads all images and reads the best distance
     * from the record store into score, so score holds the saved best before any run starts.
     */
    public GameScreen(final EMidlet em) {
        this.bigEnemyAType = 0;
        this.bigEnemyBType = 1;
        this.smallEnemyAType = 2;
        this.smallEnemyBType = 0;
        this.bigEnemyAWidth = 12;
        this.bigEnemyBWidth = 12;
        this.smallEnemyAWidth = 12;
        this.smallEnemyBWidth = 12;
        this.blinkCount = 0;
        this.bigEnemyAHeight = 13;
        this.bigEnemyBHeight = 13;
        this.smallEnemyAHeight = 13;
        this.smallEnemyBHeight = 13;
        this.spawnTick = 0;
        this.flightTicks = 0;
        this.respawnBlinkCount = 0;
        this.messageBlinkCount = 0;
        this.fallSpeed = 13;
        this.leftDrift = -7;
        this.rightDrift = 4;
        this.bigEnemyBDrift = -2;
        this.bigEnemyADrift = -8;
        this.smallEnemyGrowX = 3;
        this.smallEnemyGrowY = 4;
        this.bigEnemyGrowX = 10;
        this.bigEnemyGrowY = 6;
        this.coinRightDrift = 5;
        this.coinLeftDrift = -5;
        this.jumpPeakY = 150;
        // Here screenWidth is already set, because the GameScreen2 constructor runs before this
        // body.
        this.groundY = super.screenWidth - (super.screenWidth / 5 + super.screenWidth / 20);
        this.jumpingRight = false;
        this.jumpingLeft = false;
        this.rising = false;
        this.falling = false;
        this.bigEnemyAActive = false;
        this.bigEnemyBActive = false;
        this.smallEnemyAActive = false;
        this.smallEnemyBActive = false;
        this.wingActive = false;
        this.coinMidActive = false;
        this.coinLeftActive = false;
        this.coinRightActive = false;
        this.bombActive = false;
        this.flying = false;
        this.respawnBlink = false;
        this.newBestScore = false;
        this.rightLaneX = 0;
        this.leftLaneX = 0;
        this.midLaneX = 0;
        this.laneY = 0;
        this.playerLane = "mid";
        this.smallEnemyBLane = "mid";
        this.smallEnemyALane = "mid";
        this.bombLane = "mid";
        this.overlayImage = null;
        this.jumpStepX = 17;
        this.landStepX = 12;
        this.jumpStepY = 14;
        this.midlet = em;
        // Sets two inherited fields that this class never reads again.
        super.levelSelected = 1;
        super.menuCursorY = 1;
        this.random = new Random();
        this.scoreRecords = new Vector();
        this.scoreStore = new ScoreStore();
        // All loads share one try block. If any image fails, the message below is printed and
        // every load after it is skipped, leaving those fields null.
        try {
            this.overlayImage = Image.createImage("/bg.png");
            this.backgroundImage = Image.createImage("/bg.png");
            this.pathUpperImage = Image.createImage("/path44.png");
            this.pathLowerImage = Image.createImage("/path45.png");
            this.machineImage = Image.createImage("/machine2.png");
            this.robotFlyImage = Image.createImage("/robotfly.png");
            this.crashImage = Image.createImage("/enemyanim.png");
            this.bigEnemyImages = new Image[3];
            this.smallEnemyImages = new Image[4];
            this.bigEnemyImages[0] = Image.createImage("/newenemy.png");
            this.bigEnemyImages[1] = Image.createImage("/newenemy2.png");
            this.bigEnemyImages[2] = Image.createImage("/newenemy3.png");
            this.smallEnemyImages[0] = Image.createImage("/enemy1.png");
            this.smallEnemyImages[1] = Image.createImage("/enemy2.png");
            this.smallEnemyImages[2] = Image.createImage("/enemy3.png");
            this.smallEnemyImages[3] = Image.createImage("/enemy4.png");
            this.shadowImage = Image.createImage("/shadow.png");
            this.wingImage = Image.createImage("/wing.png");
            this.bombImage = Image.createImage("/bomb.png");
            this.coinImage = Image.createImage("/coin.png");
            this.coinFramesImage = Image.createImage("/coin2.png");
            this.coinAnimImage = Image.createImage("/coinanim.png");
            this.uiImage = Image.createImage("/ui.png");
            // Enemies start as 12 by 13 pixel copies of their source images; updateFrame enlarges
            // them as they fall.
            this.bigEnemyAImage = scaleImage(this.bigEnemyImages[0], this.bigEnemyAWidth, this.bigEnemyAHeight);
            this.bigEnemyBImage = scaleImage(this.bigEnemyImages[1], this.bigEnemyBWidth, this.bigEnemyBHeight);
            this.smallEnemyAImage = scaleImage(this.smallEnemyImages[2], this.smallEnemyAWidth, this.smallEnemyAHeight);
            this.smallEnemyBImage = scaleImage(this.smallEnemyImages[2], this.smallEnemyBWidth, this.smallEnemyBHeight);
            // Wing and bomb strips hold 9 frames side by side; frame 8 is the one shown at the top
            // of the screen.
            this.wingSprite = new Sprite(this.wingImage, this.wingImage.getWidth() / 9, this.wingImage.getHeight());
            this.wingSprite.setFrame(8);
            this.bombSprite = new Sprite(this.bombImage, this.bombImage.getWidth() / 9, this.bombImage.getHeight());
            this.bombSprite.setFrame(8);
            this.uiSprite = new Sprite(this.uiImage);
            this.backgroundSprite = new Sprite(this.backgroundImage);
            // The road pieces have 3 frames each, advanced once per tick at the end of updateFrame
            // to animate the road.
            this.pathUpperSprite = new Sprite(this.pathUpperImage, this.pathUpperImage.getWidth() / 3, this.pathUpperImage.getHeight());
            this.pathLowerSprite = new Sprite(this.pathLowerImage, this.pathLowerImage.getWidth() / 3, this.pathLowerImage.getHeight());
            this.playerSprite = new Sprite(this.machineImage, this.machineImage.getWidth() / 3, this.machineImage.getHeight());
            // Only this 31 by 40 area, offset 3 across and 11 down, of each player frame takes
            // part in collision tests.
            this.playerSprite.defineCollisionRectangle(3, 11, 31, 40);
            this.bigEnemyASprite = new Sprite(this.bigEnemyAImage);
            this.bigEnemyBSprite = new Sprite(this.bigEnemyBImage);
            this.smallEnemyASprite = new Sprite(this.smallEnemyAImage);
            this.smallEnemyBSprite = new Sprite(this.smallEnemyBImage);
            this.coinMidSprite = new Sprite(this.coinFramesImage, this.coinFramesImage.getWidth() / 9, this.coinFramesImage.getHeight());
            this.coinLeftSprite = new Sprite(this.coinFramesImage, this.coinFramesImage.getWidth() / 9, this.coinFramesImage.getHeight());
            this.coinRightSprite = new Sprite(this.coinFramesImage, this.coinFramesImage.getWidth() / 9, this.coinFramesImage.getHeight());
            this.coinMidSprite.setFrame(8);
            this.coinLeftSprite.setFrame(8);
            this.coinRightSprite.setFrame(8);
            // The pickup flash has 2 frames and the crash has 3; updateFrame hides each after its
            // last frame.
            this.coinPickupSprite = new Sprite(this.coinAnimImage, this.coinAnimImage.getWidth() / 2, this.coinAnimImage.getHeight());
            this.crashSprite = new Sprite(this.crashImage, this.crashImage.getWidth() / 3, this.crashImage.getHeight());
            this.shadowSprite = new Sprite(this.shadowImage);
            this.largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
            this.mediumFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
            this.smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        }
        catch (Exception e) {
            System.out.println("Exception image not found");
        }
        if (this.scoreRecords.size() > 0) {
            this.scoreRecords.removeAllElements();
        }
        // Reads the saved best. If the store holds no record, score keeps whatever value the
        // superclass gave it.
        this.scoreStore.open("BestScore");
        this.scoreRecords = this.scoreStore.readRecords();
        this.scoreStore.close();
        if (this.scoreRecords.size() > 0) {
            // The record holds the distance as decimal text, the form saveBestScore writes.
            super.score = Integer.parseInt(this.scoreRecords.elementAt(0).toString());
        }
    }
    
    /**
     * Loads the background music and the game-over sound before play starts.
     */
    public final void initGame() {
        this.loadMusic("bg.mid");
        this.loadEffect("GameOver.mid");
    }
    
    /**
     * Resets every counter, flag, size and sprite for a new run. Reset values that drawGame later
     * overrides, such as fallSpeed, still matter for anything moved before the first drawGame.
     */
    public final void startLevel() {
        this.jumpPeakY = 150;
        this.groundY = super.screenWidth - (super.screenWidth / 5 + super.screenWidth / 20);
        this.bigEnemyAWidth = 12;
        this.bigEnemyBWidth = 12;
        this.smallEnemyAWidth = 12;
        this.smallEnemyBWidth = 12;
        super.overlayFrames = 0;
        this.bigEnemyAType = 0;
        this.bigEnemyBType = 1;
        this.smallEnemyAType = 2;
        this.smallEnemyBType = 0;
        this.bigEnemyAHeight = 13;
        this.bigEnemyBHeight = 13;
        this.smallEnemyAHeight = 13;
        this.smallEnemyBHeight = 13;
        this.spawnTick = 0;
        super.coins = 0;
        super.continuesUsed = 0;
        super.distance = 0;
        this.flightTicks = 0;
        this.respawnBlinkCount = 0;
        this.messageBlinkCount = 0;
        this.blinkCount = 0;
        this.fallSpeed = 13;
        this.leftDrift = -7;
        this.rightDrift = 4;
        this.bigEnemyBDrift = -2;
        this.bigEnemyADrift = -8;
        this.smallEnemyGrowX = 3;
        this.smallEnemyGrowY = 4;
        this.bigEnemyGrowX = 10;
        this.bigEnemyGrowY = 6;
        this.coinRightDrift = 5;
        this.coinLeftDrift = -5;
        this.jumpingRight = false;
        this.jumpingLeft = false;
        this.falling = false;
        this.rising = false;
        this.bigEnemyAActive = false;
        this.bigEnemyBActive = false;
        this.smallEnemyAActive = false;
        this.smallEnemyBActive = false;
        super.continueOffered = false;
        this.coinMidActive = false;
        this.coinLeftActive = false;
        this.coinRightActive = false;
        this.bombActive = false;
        this.flying = false;
        this.respawnBlink = false;
        this.newBestScore = false;
        super.continueBlink = false;
        // Centres the player across the buffer and stands it on the road, the same y as groundY.
        this.playerSprite.setPosition(super.screenHeight / 2 - this.playerSprite.getWidth() / 2, super.screenWidth - (super.screenWidth / 5 + super.screenWidth / 20));
        this.playerSprite.setVisible(true);
        // New enemy sprites replace the old ones, so their collision rectangles return to the
        // whole frame until updateFrame sets fixed ones each tick.
        this.bigEnemyAImage = scaleImage(this.bigEnemyImages[0], this.bigEnemyAWidth, this.bigEnemyAHeight);
        this.bigEnemyBImage = scaleImage(this.bigEnemyImages[1], this.bigEnemyBWidth, this.bigEnemyBHeight);
        this.smallEnemyAImage = scaleImage(this.smallEnemyImages[2], this.smallEnemyAWidth, this.smallEnemyAHeight);
        this.smallEnemyBImage = scaleImage(this.smallEnemyImages[2], this.smallEnemyBWidth, this.smallEnemyBHeight);
        this.bigEnemyASprite = new Sprite(this.bigEnemyAImage);
        this.bigEnemyBSprite = new Sprite(this.bigEnemyBImage);
        this.smallEnemyASprite = new Sprite(this.smallEnemyAImage);
        this.smallEnemyBSprite = new Sprite(this.smallEnemyBImage);
        // The lower road piece sits at the bottom of the buffer and the upper one directly on top
        // of it.
        this.pathLowerSprite.setPosition(0, super.screenWidth - this.pathLowerSprite.getHeight());
        this.pathUpperSprite.setPosition(0, this.pathLowerSprite.getY() - this.pathUpperSprite.getHeight());
        this.playerSprite.setPosition(super.screenHeight / 2 - this.playerSprite.getWidth() / 2, super.screenWidth - (super.screenWidth / 5 + super.screenWidth / 20));
        this.laneY = super.screenWidth - (super.screenWidth / 5 + super.screenWidth / 20);
        this.midLaneX = super.screenHeight / 2 - this.playerSprite.getWidth() / 2;
        // Shift binds looser than plus, so the offset is (17 + 12) << 1 = 58. With a midLaneX of
        // 100 the lanes are at x 42, 100 and 158.
        this.leftLaneX = this.midLaneX - (this.jumpStepX + this.landStepX << 1);
        this.rightLaneX = this.midLaneX + (this.jumpStepX + this.landStepX << 1);
        this.playerLane = "mid";
        // Spawn points: big enemy A starts 7 px left of centre and the others centred, all at a
        // sixth of the way down; coins, bomb and wing start at an eighth.
        this.bigEnemyASprite.setPosition(super.screenHeight / 2 - this.bigEnemyASprite.getWidth() / 2 - 7, super.screenWidth / 6);
        this.bigEnemyBSprite.setPosition(super.screenHeight / 2 - this.bigEnemyBSprite.getWidth() / 2, super.screenWidth / 6);
        this.smallEnemyASprite.setPosition(super.screenHeight / 2 - this.smallEnemyASprite.getWidth() / 2, super.screenWidth / 6);
        this.smallEnemyBSprite.setPosition(super.screenHeight / 2 - this.smallEnemyBSprite.getWidth() / 2, super.screenWidth / 6);
        this.coinMidSprite.setPosition(super.screenHeight / 2 - this.coinMidSprite.getWidth() / 2, super.screenWidth / 8);
        this.coinLeftSprite.setPosition(super.screenHeight / 2 - this.coinLeftSprite.getWidth() / 2 - 7, super.screenWidth / 8);
        this.coinRightSprite.setPosition(super.screenHeight / 2 - this.coinRightSprite.getWidth() / 2 + 7, super.screenWidth / 8);
        this.bombSprite.setPosition(super.screenHeight / 2 - this.bombSprite.getWidth() / 2, super.screenWidth / 8);
        // Everything but the player and shadow starts hidden, and hidden sprites are never
        // reported by collidesWith, so nothing can be hit before the spawn schedule shows it.
        this.bombSprite.setVisible(false);
        this.bombSprite.setFrame(8);
        this.wingSprite.setPosition(super.screenHeight / 2 - this.wingSprite.getWidth() / 2, super.screenWidth / 8);
        this.wingSprite.setVisible(false);
        this.wingSprite.setFrame(8);
        this.bigEnemyASprite.setVisible(false);
        this.bigEnemyBSprite.setVisible(false);
        this.smallEnemyASprite.setVisible(false);
        this.smallEnemyBSprite.setVisible(false);
        this.coinMidSprite.setVisible(false);
        this.coinLeftSprite.setVisible(false);
        this.coinRightSprite.setVisible(false);
        this.coinMidSprite.setFrame(8);
        this.coinLeftSprite.setFrame(8);
        this.coinRightSprite.setFrame(8);
        this.coinPickupSprite.setVisible(false);
        this.crashSprite.setVisible(false);
        this.shadowSprite.setVisible(true);
    }
    
    public final void drawGame(final Graphics graphics) {
        // Game logic runs before painting, so each frame shows the state after this tick. The
        // speed tiers set below take effect on the next tick.
        this.updateFrame();
        // speeds grow with the distance covered
        if (super.distance <= 500) {
            // With distance 500 this first tier still applies; at 501 the second takes over, and
            // past 1000 the third.
            this.fallSpeed = 5;
            this.leftDrift = -2;
            this.rightDrift = 1;
            this.bigEnemyBDrift = 0;
            this.bigEnemyADrift = -3;
            this.smallEnemyGrowX = 1;
            this.smallEnemyGrowY = 1;
            this.bigEnemyGrowX = 3;
            this.bigEnemyGrowY = 1;
            this.coinRightDrift = 2;
            this.coinLeftDrift = -2;
        }
        else if (super.distance > 500 && super.distance <= 1000) {
            this.fallSpeed = 6;
            this.leftDrift = -3;
            this.rightDrift = 2;
            this.bigEnemyBDrift = -1;
            this.bigEnemyADrift = -3;
            this.smallEnemyGrowX = 1;
            this.smallEnemyGrowY = 2;
            this.bigEnemyGrowX = 4;
            this.bigEnemyGrowY = 2;
            this.coinRightDrift = 2;
            this.coinLeftDrift = -2;
        }
        else if (super.distance > 1000) {
            this.fallSpeed = 8;
            this.leftDrift = -4;
            this.rightDrift = 2;
            this.bigEnemyBDrift = -1;
            this.bigEnemyADrift = -5;
            this.smallEnemyGrowX = 2;
            this.smallEnemyGrowY = 3;
            this.bigEnemyGrowX = 6;
            this.bigEnemyGrowY = 3;
            this.coinRightDrift = 2;
            this.coinLeftDrift = -2;
        }
        // After a continue, the player blinks for 20 frames. The overlay counter is cleared so the
        // end screen needs five fresh frames, and no collision is tested while the flag is set.
        if (super.continueBlink) {
            super.overlayFrames = 0;
            this.newBestScore = false;
            if (this.blinkCount < 20) {
                ++this.blinkCount;
                System.out.println("saveBlinkInt" + this.blinkCount);
            }
            // Odd counts show the player and even counts hide it, so frames 1, 3, …, 19 show it.
            // At 20 it is forced visible and the counter goes back to 0.
            if (this.blinkCount % 2 == 0) {
                this.playerSprite.setVisible(false);
            }
            else {
                this.playerSprite.setVisible(true);
            }
            if (this.blinkCount == 20) {
                this.playerSprite.setVisible(true);
                super.continueBlink = false;
                this.blinkCount = 0;
            }
        }
        // Painted back to front: background, road, pickups, enemies, shadow, player, crash effect,
        // then the HUD image. A later sprite covers an earlier one where they overlap.
        this.backgroundSprite.paint(super.buffImageGraphics);
        this.pathLowerSprite.paint(super.buffImageGraphics);
        this.pathUpperSprite.paint(super.buffImageGraphics);
        this.coinMidSprite.paint(super.buffImageGraphics);
        this.coinLeftSprite.paint(super.buffImageGraphics);
        this.coinRightSprite.paint(super.buffImageGraphics);
        this.bombSprite.paint(super.buffImageGraphics);
        this.coinPickupSprite.paint(super.buffImageGraphics);
        this.wingSprite.paint(super.buffImageGraphics);
        this.bigEnemyASprite.paint(super.buffImageGraphics);
        this.bigEnemyBSprite.paint(super.buffImageGraphics);
        this.smallEnemyASprite.paint(super.buffImageGraphics);
        this.smallEnemyBSprite.paint(super.buffImageGraphics);
        this.shadowSprite.paint(super.buffImageGraphics);
        this.playerSprite.paint(super.buffImageGraphics);
        this.crashSprite.paint(super.buffImageGraphics);
        this.uiSprite.paint(super.buffImageGraphics);
        // The coin count is drawn left-aligned at x 35 and the distance right-aligned 30 px from
        // the buffer's right edge.
        super.buffImageGraphics.setFont(this.smallFont);
        super.buffImageGraphics.setColor(16776960);
        super.buffImageGraphics.drawString(String.valueOf(super.coins), 35, 2, Graphics.TOP | Graphics.LEFT);
        super.buffImageGraphics.setColor(65280);
        super.buffImageGraphics.drawString(String.valueOf(super.distance), super.screenHeight - 30, 2, Graphics.TOP | Graphics.RIGHT);
        // The best-score message is shown only during play. It blinks for 20 frames and is skipped
        // when messageBlinkCount is 4, 8, 12, 16 or 20.
        if (this.newBestScore && !super.continueOffered && !super.gameOver) {
            if (this.messageBlinkCount < 20) {
                ++this.messageBlinkCount;
                if (this.messageBlinkCount % 4 != 0) {
                    super.buffImageGraphics.setFont(this.mediumFont);
                    super.buffImageGraphics.drawString("" + GameScreen2.words[3], this.getHeight() / 2, this.getWidth() / 2, Graphics.BASELINE | Graphics.HCENTER);
                }
            }
            else if (this.messageBlinkCount == 20) {
                System.out.println("do ");
                this.newBestScore = false;
            }
        }
        // the buffer is drawn rotated onto the screen
        graphics.drawRegion(super.buffImage, 0, 0, this.getHeight(), this.getWidth(), Sprite.TRANS_ROT90, 0, 0, Graphics.LEFT | Graphics.TOP);
        // On game over or an offered continue the scene stays frozen, because updateFrame skips
        // its logic. The counter waits five frames, then draws the matching end screen over the
        // buffer on every later frame.
        if (super.gameOver || super.continueOffered) {
            if (super.overlayFrames < 5) {
                ++super.overlayFrames;
            }
            if (super.overlayFrames == 5) {
                // The continue screen wipes the buffer and shows words[17], a coin with "X 10"
                // (the same 10 coins the collision code requires for a continue) and two corner
                // labels, words[12] and words[13].
                if (super.continueOffered) {
                    try {
                        super.buffImageGraphics.setColor(255, 255, 255);
                        super.buffImageGraphics.fillRect(0, 0, this.getHeight(), this.getWidth());
                        super.buffImageGraphics.setColor(16777215);
                        super.buffImageGraphics.setFont(this.largeFont);
                        super.buffImageGraphics.drawImage(this.overlayImage, this.getHeight() / 2, this.getWidth() / 2, Graphics.HCENTER | Graphics.VCENTER);
                        super.buffImageGraphics.setColor(16776960);
                        super.buffImageGraphics.drawString("" + GameScreen2.words[17], this.getHeight() / 2, this.getWidth() / 2, Graphics.BASELINE | Graphics.HCENTER);
                        super.buffImageGraphics.drawImage(this.coinImage, this.getHeight() / 2 - this.coinImage.getWidth() / 2, this.getWidth() / 2 + this.coinImage.getHeight(), Graphics.HCENTER | Graphics.VCENTER);
                        super.buffImageGraphics.setFont(this.mediumFont);
                        super.buffImageGraphics.drawString("   X 10", this.getHeight() / 2 + 15, this.getWidth() / 2 + this.coinImage.getHeight() + 3, Graphics.BASELINE | Graphics.HCENTER);
                        super.buffImageGraphics.drawString("" + GameScreen2.words[12], this.getHeight() - 5, this.getWidth() - 10, Graphics.BOTTOM | Graphics.RIGHT);
                        super.buffImageGraphics.drawString("" + GameScreen2.words[13], 8, this.getWidth() - 10, Graphics.BOTTOM | Graphics.LEFT);
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // The buffer was already copied once above with the frozen scene; copying it
                    // again puts the end screen on top in the same call.
                    graphics.drawRegion(super.buffImage, 0, 0, this.getHeight(), this.getWidth(), Sprite.TRANS_ROT90, 0, 0, Graphics.LEFT | Graphics.TOP);
                    return;
                }
                // The game-over screen shows words[16], the coins, words[14] with the distance and
                // words[3] with the saved best, which saveBestScore has already raised to this
                // run's distance if it was higher.
                try {
                    super.buffImageGraphics.setColor(255, 255, 255);
                    super.buffImageGraphics.setFont(this.mediumFont);
                    super.buffImageGraphics.fillRect(0, 0, this.getHeight(), this.getWidth());
                    super.buffImageGraphics.setColor(16777215);
                    super.buffImageGraphics.drawImage(this.overlayImage, this.getHeight() / 2, this.getWidth() / 2, Graphics.HCENTER | Graphics.VCENTER);
                    super.buffImageGraphics.setColor(16776960);
                    super.buffImageGraphics.drawString("" + GameScreen2.words[16], this.getHeight() / 2, this.getWidth() / 2 - this.getWidth() / 5 + 5, Graphics.BASELINE | Graphics.HCENTER);
                    super.buffImageGraphics.drawImage(this.coinImage, this.getHeight() / 2 - 10, this.getWidth() / 2 - this.getWidth() / 7 + 7, Graphics.HCENTER | Graphics.VCENTER);
                    super.buffImageGraphics.drawString(" :  " + super.coins, this.getHeight() / 2 + 15, this.getWidth() / 2 - this.getWidth() / 7 + 13, Graphics.BASELINE | Graphics.HCENTER);
                    super.buffImageGraphics.drawString(GameScreen2.words[14] + ": " + super.distance, this.getHeight() / 2, this.getWidth() / 2 - this.getWidth() / 15 + 13, Graphics.BASELINE | Graphics.HCENTER);
                    super.buffImageGraphics.drawString(GameScreen2.words[3] + ": " + super.score, this.getHeight() / 2, this.getWidth() / 2 + this.getWidth() / 20 + 3, Graphics.BASELINE | Graphics.HCENTER);
                    // Draws words[15] below the centre through the inherited drawWrapped helper,
                    // with the medium font.
                    this.drawWrapped(super.buffImageGraphics, GameScreen2.words[15], this.mediumFont, this.getHeight() / 2, this.getWidth() / 2 + this.getWidth() / 5, 30, 8388564, 17);
                    graphics.drawRegion(super.buffImage, 0, 0, this.getHeight(), this.getWidth(), Sprite.TRANS_ROT90, 0, 0, Graphics.LEFT | Graphics.TOP);
                    return;
                }
                catch (Exception ex2) {
                    ex2.printStackTrace();
                    return;
                }
            }
        }
    }
    
    /**
     * Grows and moves big enemy A for one tick, then resets it once it passes the player. On the
     * first tier it gains 3 by 1 px and falls 5 px per tick, so after 10 ticks it is 42 by 23 and
     * 50 px lower.
     */
    private void updateBigEnemyA() {
        if (this.flying) {
            this.bigEnemyAWidth += 15;
            this.bigEnemyAHeight += 10;
        }
        else {
            this.bigEnemyAWidth += this.bigEnemyGrowX;
            this.bigEnemyAHeight += this.bigEnemyGrowY;
        }
        // The new image is scaled from the original source on every tick, and the field is cleared
        // right after because the sprite now holds the image.
        this.bigEnemyAImage = scaleImage(this.bigEnemyImages[this.bigEnemyAType], this.bigEnemyAWidth, this.bigEnemyAHeight);
        this.bigEnemyASprite.setImage(this.bigEnemyAImage, this.bigEnemyAImage.getWidth(), this.bigEnemyAImage.getHeight());
        this.bigEnemyAImage = null;
        this.bigEnemyASprite.setPosition(this.bigEnemyASprite.getX(), this.bigEnemyASprite.getY());
        if (this.flying) {
            // While flying, the enemy grows by 15 by 10 and moves 12 left and 25 down each tick,
            // so it clears the screen in a few ticks.
            this.bigEnemyASprite.move(-12, 25);
        }
        else {
            this.bigEnemyASprite.move(this.bigEnemyADrift, this.fallSpeed);
        }
        // The enemy resets once its top edge is below the player's vertical midpoint. It is hidden
        // and inactive until the schedule shows it again.
        if (this.bigEnemyASprite.getY() > this.playerSprite.getY() + this.playerSprite.getHeight() / 2) {
            this.bigEnemyASprite.setVisible(false);
            this.bigEnemyAWidth = 12;
            this.bigEnemyAHeight = 13;
            // The remainder of nextInt is in -2..2 and Math.abs maps it to 0..2, a valid index
            // into bigEnemyImages.
            this.bigEnemyAType = Math.abs(this.random.nextInt() % 3);
            this.bigEnemyAImage = scaleImage(this.bigEnemyImages[this.bigEnemyAType], this.bigEnemyAWidth, this.bigEnemyAHeight);
            this.bigEnemyASprite.setImage(this.bigEnemyAImage, this.bigEnemyAImage.getWidth(), this.bigEnemyAImage.getHeight());
            this.bigEnemyAImage = null;
            // Puts the reset enemy back at its spawn point. The schedule only shows it and sets it
            // active, so its start position always comes from here.
            this.bigEnemyASprite.setPosition(super.screenHeight / 2 - this.bigEnemyASprite.getWidth() / 2 - 7, super.screenWidth / 6);
            this.bigEnemyAActive = false;
        }
    }
    
    /**
     * Same cycle as updateBigEnemyA, but the enemy starts centred, drifts by bigEnemyBDrift (0 on
     * the first tier) and moves only 2 px left per tick while flying.
     */
    private void updateBigEnemyB() {
        if (this.flying) {
            this.bigEnemyBWidth += 15;
            this.bigEnemyBHeight += 10;
        }
        else {
            this.bigEnemyBWidth += this.bigEnemyGrowX;
            this.bigEnemyBHeight += this.bigEnemyGrowY;
        }
        this.bigEnemyBImage = scaleImage(this.bigEnemyImages[this.bigEnemyBType], this.bigEnemyBWidth, this.bigEnemyBHeight);
        this.bigEnemyBSprite.setImage(this.bigEnemyBImage, this.bigEnemyBImage.getWidth(), this.bigEnemyBImage.getHeight());
        this.bigEnemyBImage = null;
        this.bigEnemyBSprite.setPosition(this.bigEnemyBSprite.getX(), this.bigEnemyBSprite.getY());
        if (this.flying) {
            this.bigEnemyBSprite.move(-2, 25);
        }
        else {
            this.bigEnemyBSprite.move(this.bigEnemyBDrift, this.fallSpeed);
        }
        if (this.bigEnemyBSprite.getY() > this.playerSprite.getY() + this.playerSprite.getHeight() / 2) {
            this.bigEnemyBSprite.setVisible(false);
            this.bigEnemyBWidth = 12;
            this.bigEnemyBHeight = 13;
            this.bigEnemyBType = Math.abs(this.random.nextInt() % 3);
            this.bigEnemyBImage = scaleImage(this.bigEnemyImages[this.bigEnemyBType], this.bigEnemyBWidth, this.bigEnemyBHeight);
            this.bigEnemyBSprite.setImage(this.bigEnemyBImage, this.bigEnemyBImage.getWidth(), this.bigEnemyBImage.getHeight());
            this.bigEnemyBImage = null;
            this.bigEnemyBSprite.setPosition(super.screenHeight / 2 - this.bigEnemyBSprite.getWidth() / 2, super.screenWidth / 6);
            this.bigEnemyBActive = false;
        }
    }
    
    /**
     * Grows small enemy A and moves it along the lane the spawn schedule gave it, then resets its
     * size and picks a new image once it passes the player's midpoint.
     */
    private void updateSmallEnemyA() {
        if (this.flying) {
            this.smallEnemyAWidth += 6;
            this.smallEnemyAHeight += 7;
        }
        else {
            this.smallEnemyAWidth += this.smallEnemyGrowX;
            this.smallEnemyAHeight += this.smallEnemyGrowY;
        }
        this.smallEnemyAImage = scaleImage(this.smallEnemyImages[this.smallEnemyAType], this.smallEnemyAWidth, this.smallEnemyAHeight);
        this.smallEnemyASprite.setImage(this.smallEnemyAImage, this.smallEnemyAImage.getWidth(), this.smallEnemyAImage.getHeight());
        this.smallEnemyAImage = null;
        // In the middle lane the enemy is re-centred by its new width every tick, so it stays
        // centred while it grows and only falls.
        if (this.smallEnemyALane.equals("mid")) {
            this.smallEnemyASprite.setPosition(super.screenHeight / 2 - this.smallEnemyASprite.getWidth() / 2, this.smallEnemyASprite.getY());
            if (this.flying) {
                this.smallEnemyASprite.move(0, 25);
            }
            else {
                this.smallEnemyASprite.move(0, this.fallSpeed);
            }
        }
        else if (this.smallEnemyALane.equals("right")) {
            this.smallEnemyASprite.setPosition(this.smallEnemyASprite.getX(), this.smallEnemyASprite.getY());
            if (this.flying) {
                this.smallEnemyASprite.move(this.rightDrift, 25);
            }
            else {
                this.smallEnemyASprite.move(this.rightDrift, this.fallSpeed);
            }
        }
        else if (this.smallEnemyALane.equals("left")) {
            this.smallEnemyASprite.setPosition(this.smallEnemyASprite.getX(), this.smallEnemyASprite.getY());
            if (this.flying) {
                this.smallEnemyASprite.move(this.leftDrift, 25);
            }
            else {
                this.smallEnemyASprite.move(this.leftDrift, this.fallSpeed);
            }
        }
        // Unlike the big enemies, the position is not reset here; every schedule case that shows a
        // small enemy also sets its lane and start position.
        if (this.smallEnemyASprite.getY() > this.playerSprite.getY() + this.playerSprite.getHeight() / 2) {
            this.smallEnemyASprite.setVisible(false);
            this.smallEnemyAWidth = 12;
            this.smallEnemyAHeight = 13;
            // The remainder of nextInt is in -3..3 and Math.abs maps it to 0..3, a valid index
            // into smallEnemyImages.
            this.smallEnemyAType = Math.abs(this.random.nextInt() % 4);
            this.smallEnemyAImage = scaleImage(this.smallEnemyImages[this.smallEnemyAType], this.smallEnemyAWidth, this.smallEnemyAHeight);
            this.smallEnemyASprite.setImage(this.smallEnemyAImage, this.smallEnemyAImage.getWidth(), this.smallEnemyAImage.getHeight());
            this.smallEnemyAImage = null;
            this.smallEnemyAActive = false;
        }
    }
    
    /**
     * Same cycle as updateSmallEnemyA for the second small enemy, which has its own lane, size and
     * image index.
     */
    private void updateSmallEnemyB() {
        if (this.flying) {
            this.smallEnemyBWidth += 6;
            this.smallEnemyBHeight += 7;
        }
        else {
            this.smallEnemyBWidth += this.smallEnemyGrowX;
            this.smallEnemyBHeight += this.smallEnemyGrowY;
        }
        this.smallEnemyBImage = scaleImage(this.smallEnemyImages[this.smallEnemyBType], this.smallEnemyBWidth, this.smallEnemyBHeight);
        this.smallEnemyBSprite.setImage(this.smallEnemyBImage, this.smallEnemyBImage.getWidth(), this.smallEnemyBImage.getHeight());
        this.smallEnemyBImage = null;
        if (this.smallEnemyBLane.equals("mid")) {
            this.smallEnemyBSprite.setPosition(super.screenHeight / 2 - this.smallEnemyBSprite.getWidth() / 2, this.smallEnemyBSprite.getY());
            if (this.flying) {
                this.smallEnemyBSprite.move(0, 25);
            }
            else {
                this.smallEnemyBSprite.move(0, this.fallSpeed);
            }
        }
        else if (this.smallEnemyBLane.equals("right")) {
            this.smallEnemyBSprite.setPosition(this.smallEnemyBSprite.getX(), this.smallEnemyBSprite.getY());
            if (this.flying) {
                this.smallEnemyBSprite.move(this.rightDrift, 25);
            }
            else {
                this.smallEnemyBSprite.move(this.rightDrift, this.fallSpeed);
            }
        }
        else if (this.smallEnemyBLane.equals("left")) {
            this.smallEnemyBSprite.setPosition(this.smallEnemyBSprite.getX(), this.smallEnemyBSprite.getY());
            if (this.flying) {
                this.smallEnemyBSprite.move(this.leftDrift, 25);
            }
            else {
                this.smallEnemyBSprite.move(this.leftDrift, this.fallSpeed);
            }
        }
        if (this.smallEnemyBSprite.getY() > this.playerSprite.getY() + this.playerSprite.getHeight() / 2) {
            this.smallEnemyBSprite.setVisible(false);
            this.smallEnemyBWidth = 12;
            this.smallEnemyBHeight = 13;
            this.smallEnemyBType = Math.abs(this.random.nextInt() % 4);
            this.smallEnemyBImage = scaleImage(this.smallEnemyImages[this.smallEnemyBType], this.smallEnemyBWidth, this.smallEnemyBHeight);
            this.smallEnemyBSprite.setImage(this.smallEnemyBImage, this.smallEnemyBImage.getWidth(), this.smallEnemyBImage.getHeight());
            this.smallEnemyBImage = null;
            this.smallEnemyBActive = false;
        }
    }
    
    // nearest-neighbour resize to newWidth x newHeight pixels
    private static Image scaleImage(final Image image, final int newWidth, final int newHeight) {
        // Source pixels are read one row at a time into row, and only as many rows as the target
        // has lines are fetched.
        final int width = image.getWidth();
        final int height = image.getHeight();
        final int[] row = new int[width];
        final int[] pixels = new int[newWidth * newHeight];
        for (int i = 0; i < newHeight; ++i) {
            image.getRGB(row, 0, width, 0, i * height / newHeight, width, 1);
            for (int j = 0; j < newWidth; ++j) {
                // Target column j takes source column j * width / newWidth. A 48-wide source at
                // width 12 gives columns 0, 4, 8, … 44.
                pixels[newWidth * i + j] = row[j * width / newWidth];
            }
        }
        // Passing true keeps the alpha channel, so transparent pixels stay transparent in the
        // scaled copy.
        return Image.createRGBImage(pixels, newWidth, newHeight, true);
    }
    
    // the host's pixel-level test fails for a player frame other than the first: no collision this tick
    private boolean collides(final Sprite sprite) {
        try {
            // With true, MIDP compares opaque pixels inside both collision rectangles. A hidden
            // sprite never collides, which is why inactive or collected objects are hidden.
            return this.playerSprite.collidesWith(sprite, true);
        }
        catch (Exception ex) {
            return false;
        }
    }
    
    /**
     * Raises score to this run's distance when it is higher, then rewrites the "BestScore" store
     * so it ends up holding that value. It runs on every fatal hit, including hits that offer a
     * continue.
     */
    private void saveBestScore() {
        if (super.score < super.distance) {
            super.score = super.distance;
        }
        // Read first only to learn whether an old record exists; its contents are thrown away.
        this.scoreStore.open("BestScore");
        this.scoreRecords = this.scoreStore.readRecords();
        this.scoreStore.close();
        if (this.scoreRecords.size() > 0) {
            // listRecordStores returns null when the MIDlet has no stores, and the delete is
            // skipped then. After a delete, the store reopened below holds just the new record.
            if (RecordStore.listRecordStores() != null) {
                try {
                    RecordStore.deleteRecordStore("BestScore");
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            this.scoreRecords.removeAllElements();
        }
        this.scoreStore.open("BestScore");
        // Written as decimal text, the form the constructor parses with Integer.parseInt.
        final byte[] bytes = String.valueOf(super.score).getBytes();
        try {
            this.scoreStore.recordStore.addRecord(bytes, 0, bytes.length);
        }
        catch (Exception ex2) {
            ex2.printStackTrace();
        }
        this.scoreStore.close();
    }
    
    /**
     * One game tick. The crash effect keeps animating even after the run ends. Everything else
     * runs only during play: flight and blink timers, the jump arc, the distance, the spawn
     * schedule, collision tests, then moving the pickups and enemies.
     */
    public final void updateFrame() {
        // The crash effect shows frames until frame 2 is reached, then hides, so it lasts a few
        // ticks after a hit even while the end overlay is pending.
        if (this.crashSprite.isVisible()) {
            if (this.crashSprite.getFrame() == 2) {
                this.crashSprite.setVisible(false);
            }
            this.crashSprite.nextFrame();
        }
        if (!super.gameOver && !super.continueOffered) {
            // A saved best of 0 means none has been recorded, so a new best is only announced
            // after at least one earlier run has saved a score.
            if (super.distance > super.score && super.score != 0) {
                this.newBestScore = true;
            }
            // Each flying tick adds 2 to the distance on top of the usual 1 below. The flying
            // image, with frames a third of its width and height, is set and placed near the
            // bottom edge every tick.
            if (this.flying) {
                super.distance += 2;
                this.playerSprite.setImage(this.robotFlyImage, this.robotFlyImage.getWidth() / 3, this.robotFlyImage.getHeight() / 3);
                this.playerSprite.setPosition(super.screenHeight / 2 - this.playerSprite.getWidth() / 2, super.screenWidth - (this.playerSprite.getHeight() + 30));
                if (this.flightTicks < 40) {
                    ++this.flightTicks;
                }
                // After 40 ticks the walking image comes back and the player stands centred on the
                // road. The jump state is cleared and the lane set to mid so they match that
                // position, and the blink starts.
                if (this.flightTicks == 40) {
                    this.playerSprite.setImage(this.machineImage, this.machineImage.getWidth() / 3, this.machineImage.getHeight());
                    this.playerSprite.setPosition(super.screenHeight / 2 - this.playerSprite.getWidth() / 2, super.screenWidth - (super.screenWidth / 5 + super.screenWidth / 20));
                    this.respawnBlink = true;
                    this.flightTicks = 0;
                    this.flying = false;
                    this.jumpingRight = false;
                    this.jumpingLeft = false;
                    this.rising = false;
                    this.falling = false;
                    this.playerLane = "mid";
                }
            }
            // Counts to 20 and hides the player when the count is a multiple of 4 (4, 8, 12, 16),
            // then makes it visible and ends the blink.
            if (this.respawnBlink) {
                if (this.respawnBlinkCount < 20) {
                    ++this.respawnBlinkCount;
                }
                if (this.respawnBlinkCount % 4 == 0) {
                    this.playerSprite.setVisible(false);
                }
                else {
                    this.playerSprite.setVisible(true);
                }
                if (this.respawnBlinkCount == 20) {
                    this.playerSprite.setVisible(true);
                    this.respawnBlink = false;
                    this.respawnBlinkCount = 0;
                }
            }
            // The pickup flash shows its two frames and hides itself once frame 1 has been shown.
            if (this.coinPickupSprite.isVisible()) {
                if (this.coinPickupSprite.getFrame() == 1) {
                    this.coinPickupSprite.setVisible(false);
                }
                this.coinPickupSprite.nextFrame();
            }
            // jump arc between lanes: rise to the peak, then land
            if (!this.flying) {
                // Rising moves 17 right and 14 up per tick, falling 12 right and 14 down. With
                // groundY 180: 166, 152, then 138, which is above the peak of 150, so the fall
                // starts in that same tick back to 152; then 166 and 180 land it. The jump takes 5
                // ticks and moves 87 px across.
                if (this.jumpingRight) {
                    if (this.rising) {
                        this.shadowSprite.setVisible(false);
                        this.playerSprite.move(this.jumpStepX, -this.jumpStepY);
                        // The fall check below runs in the same call, so the tick that passes the
                        // peak also takes the first falling step.
                        if (this.playerSprite.getY() < this.jumpPeakY) {
                            this.rising = false;
                            this.falling = true;
                        }
                    }
                    if (this.falling) {
                        this.playerSprite.move(this.landStepX, this.jumpStepY);
                        // The jump lands once the top edge reaches groundY or goes below it; it is
                        // not snapped back to groundY here.
                        if (this.playerSprite.getY() >= this.groundY) {
                            this.falling = false;
                            this.jumpingRight = false;
                            this.shadowSprite.setVisible(true);
                            // Landing moves the lane one step right. A jump is never started from
                            // the right lane, so no other case is needed.
                            if (this.playerLane.equals("mid")) {
                                this.playerLane = "right";
                            }
                            else if (this.playerLane.equals("left")) {
                                this.playerLane = "mid";
                            }
                        }
                    }
                }
                else if (this.jumpingLeft) {
                    if (this.rising) {
                        this.shadowSprite.setVisible(false);
                        this.playerSprite.move(-this.jumpStepX, -this.jumpStepY);
                        if (this.playerSprite.getY() < this.jumpPeakY) {
                            this.rising = false;
                            this.falling = true;
                        }
                    }
                    if (this.falling) {
                        this.playerSprite.move(-this.landStepX, this.jumpStepY);
                        if (this.playerSprite.getY() >= this.groundY) {
                            this.falling = false;
                            this.jumpingLeft = false;
                            this.shadowSprite.setVisible(true);
                            // Landing moves the lane one step left. A jump is never started from
                            // the left lane, so no other case is needed.
                            if (this.playerLane.equals("mid")) {
                                this.playerLane = "left";
                            }
                            else if (this.playerLane.equals("right")) {
                                this.playerLane = "mid";
                            }
                        }
                    }
                }
            }
            // One distance point per tick of play, three while flying.
            ++super.distance;
            // The pickup flash, crash effect and shadow follow the player every tick; the shadow
            // is centred under the player's feet.
            this.coinPickupSprite.setPosition(this.playerSprite.getX(), this.playerSprite.getY() - 15);
            this.crashSprite.setPosition(this.playerSprite.getX() - this.crashSprite.getWidth() / 4 - 3, this.playerSprite.getY() - 13);
            this.shadowSprite.setPosition(this.playerSprite.getX() + this.playerSprite.getWidth() / 2 - this.shadowSprite.getWidth() / 2, this.playerSprite.getY() + this.playerSprite.getHeight() - this.shadowSprite.getHeight() / 2);
            // Fixed collision areas are set every tick, before the tests below, whatever the
            // enemy's current scaled size. Early in its fall a big enemy is only 12 by 13, so only
            // its opaque pixels inside the overlap can hit.
            this.bigEnemyASprite.defineCollisionRectangle(10, 20, 90, 55);
            this.bigEnemyBSprite.defineCollisionRectangle(10, 20, 90, 55);
            this.smallEnemyASprite.defineCollisionRectangle(5, 15, 30, 40);
            this.smallEnemyBSprite.defineCollisionRectangle(5, 15, 30, 40);
            System.out.println("width" + this.smallEnemyASprite.getWidth() + "height" + this.smallEnemyASprite.getHeight());
            // fixed spawn schedule, repeated every 497 ticks
            if (this.spawnTick < 497) {
                ++this.spawnTick;
            }
            // A case only sets an object active and visible. Coins and big enemies keep the
            // position of their last reset, and small enemies and the bomb get a lane and start
            // position here. Showing an object that is still active, for example a collected coin
            // still falling hidden, makes it visible where it is.
            switch (this.spawnTick) {
                case 10: {
                    this.bigEnemyBActive = true;
                    this.bigEnemyBSprite.setVisible(true);
                    break;
                }
                case 15: {
                    this.coinLeftActive = true;
                    this.coinLeftSprite.setVisible(true);
                    break;
                }
                case 32: {
                    this.bigEnemyAActive = true;
                    this.bigEnemyASprite.setVisible(true);
                    break;
                }
                case 40: {
                    this.coinRightActive = true;
                    this.coinRightSprite.setVisible(true);
                    break;
                }
                // Two small enemies start together, 7 px left and right of centre, and drift apart
                // along the side lanes.
                case 54: {
                    this.smallEnemyALane = "left";
                    this.smallEnemyBLane = "right";
                    this.smallEnemyAActive = true;
                    this.smallEnemyBActive = true;
                    this.smallEnemyASprite.setPosition(super.screenHeight / 2 - this.smallEnemyASprite.getWidth() / 2 - 7, super.screenWidth / 6);
                    this.smallEnemyBSprite.setPosition(super.screenHeight / 2 - this.smallEnemyBSprite.getWidth() / 2 + 7, super.screenWidth / 6);
                    this.smallEnemyBSprite.setVisible(true);
                    this.smallEnemyASprite.setVisible(true);
                    break;
                }
                case 62: {
                    this.coinMidActive = true;
                    this.coinMidSprite.setVisible(true);
                    break;
                }
                case 76: {
                    this.bigEnemyAActive = true;
                    this.bigEnemyASprite.setVisible(true);
                    break;
                }
                case 84: {
                    this.coinRightActive = true;
                    this.coinRightSprite.setVisible(true);
                    break;
                }
                case 98: {
                    // The bomb appears here only once the distance passes 300; the later bomb
                    // cases need 500 or 700.
                    if (super.distance > 300) {
                        this.bombLane = "left";
                        this.bombSprite.setPosition(super.screenHeight / 2 - this.bombSprite.getWidth() / 2 - 8, super.screenWidth / 8);
                        this.bombActive = true;
                        this.bombSprite.setVisible(true);
                    }
                    this.smallEnemyALane = "mid";
                    this.smallEnemyAActive = true;
                    this.smallEnemyASprite.setPosition(super.screenHeight / 2 - this.smallEnemyASprite.getWidth() / 2, super.screenWidth / 6);
                    this.smallEnemyASprite.setVisible(true);
                    break;
                }
                case 106: {
                    this.coinLeftActive = true;
                    this.coinMidActive = true;
                    this.coinMidSprite.setVisible(true);
                    this.coinLeftSprite.setVisible(true);
                    break;
                }
                case 120: {
                    this.smallEnemyBLane = "mid";
                    this.smallEnemyBActive = true;
                    this.smallEnemyBSprite.setPosition(super.screenHeight / 2 - this.smallEnemyBSprite.getWidth() / 2, super.screenWidth / 6);
                    this.smallEnemyBSprite.setVisible(true);
                    break;
                }
                case 128: {
                    this.coinRightActive = true;
                    this.coinRightSprite.setVisible(true);
                    break;
                }
                case 142: {
                    this.bigEnemyBActive = true;
                    this.bigEnemyBSprite.setVisible(true);
                    break;
                }
                case 150: {
                    this.coinMidActive = true;
                    this.coinMidSprite.setVisible(true);
                    break;
                }
                case 154: {
                    if (super.distance > 500) {
                        this.bombLane = "mid";
                        this.bombSprite.setPosition(super.screenHeight / 2 - this.bombSprite.getWidth() / 2, super.screenWidth / 8);
                        this.bombActive = true;
                        this.bombSprite.setVisible(true);
                    }
                    break;
                }
                case 164: {
                    this.smallEnemyALane = "mid";
                    this.smallEnemyBLane = "right";
                    this.smallEnemyAActive = true;
                    this.smallEnemyBActive = true;
                    this.smallEnemyASprite.setPosition(super.screenHeight / 2 - this.smallEnemyASprite.getWidth() / 2, super.screenWidth / 6);
                    this.smallEnemyBSprite.setPosition(super.screenHeight / 2 - this.smallEnemyBSprite.getWidth() / 2 + 7, super.screenWidth / 6);
                    this.smallEnemyBSprite.setVisible(true);
                    this.smallEnemyASprite.setVisible(true);
                    break;
                }
                case 172: {
                    this.coinRightActive = true;
                    this.coinMidActive = true;
                    this.coinMidSprite.setVisible(true);
                    this.coinRightSprite.setVisible(true);
                    break;
                }
                case 186: {
                    this.bigEnemyAActive = true;
                    this.bigEnemyASprite.setVisible(true);
                    break;
                }
                case 194: {
                    this.coinLeftActive = true;
                    this.coinLeftSprite.setVisible(true);
                    break;
                }
                case 198: {
                    if (super.distance > 500) {
                        this.bombLane = "mid";
                        this.bombSprite.setPosition(super.screenHeight / 2 - this.bombSprite.getWidth() / 2, super.screenWidth / 8);
                        this.bombActive = true;
                        this.bombSprite.setVisible(true);
                    }
                    break;
                }
                case 208: {
                    this.smallEnemyALane = "mid";
                    this.smallEnemyBLane = "left";
                    this.smallEnemyAActive = true;
                    this.smallEnemyBActive = true;
                    this.smallEnemyASprite.setPosition(super.screenHeight / 2 - this.smallEnemyASprite.getWidth() / 2, super.screenWidth / 6);
                    this.smallEnemyBSprite.setPosition(super.screenHeight / 2 - this.smallEnemyBSprite.getWidth() / 2 - 7, super.screenWidth / 6);
                    this.smallEnemyBSprite.setVisible(true);
                    this.smallEnemyASprite.setVisible(true);
                    break;
                }
                case 216: {
                    this.coinMidActive = true;
                    this.coinRightActive = true;
                    this.coinRightSprite.setVisible(true);
                    this.coinMidSprite.setVisible(true);
                    break;
                }
                case 230: {
                    this.bigEnemyBActive = true;
                    this.bigEnemyBSprite.setVisible(true);
                    break;
                }
                case 238: {
                    this.wingActive = true;
                    this.wingSprite.setVisible(true);
                    this.coinRightActive = true;
                    this.coinRightSprite.setVisible(true);
                    break;
                }
                case 252: {
                    if (super.distance > 700) {
                        this.bombLane = "mid";
                        this.bombSprite.setPosition(super.screenHeight / 2 - this.bombSprite.getWidth() / 2, super.screenWidth / 8);
                        this.bombActive = true;
                        this.bombSprite.setVisible(true);
                    }
                    this.smallEnemyBLane = "left";
                    this.smallEnemyBActive = true;
                    this.smallEnemyBSprite.setPosition(super.screenHeight / 2 - this.smallEnemyBSprite.getWidth() / 2 - 7, super.screenWidth / 6);
                    this.smallEnemyBSprite.setVisible(true);
                    break;
                }
                case 260: {
                    this.coinLeftActive = true;
                    this.coinMidActive = true;
                    this.coinMidSprite.setVisible(true);
                    this.coinLeftSprite.setVisible(true);
                    break;
                }
                case 274: {
                    this.bigEnemyAActive = true;
                    this.bigEnemyASprite.setVisible(true);
                    break;
                }
                case 282: {
                    this.coinRightActive = true;
                    this.coinRightSprite.setVisible(true);
                    break;
                }
                case 286: {
                    if (super.distance > 700) {
                        this.bombLane = "mid";
                        this.bombSprite.setPosition(super.screenHeight / 2 - this.bombSprite.getWidth() / 2, super.screenWidth / 8);
                        this.bombActive = true;
                        this.bombSprite.setVisible(true);
                    }
                    break;
                }
                case 296: {
                    this.smallEnemyALane = "right";
                    this.smallEnemyAActive = true;
                    this.smallEnemyASprite.setPosition(super.screenHeight / 2 - this.smallEnemyASprite.getWidth() / 2 + 7, super.screenWidth / 6);
                    this.smallEnemyASprite.setVisible(true);
                    break;
                }
                case 304: {
                    this.coinLeftActive = true;
                    this.coinLeftSprite.setVisible(true);
                    break;
                }
                case 318: {
                    this.smallEnemyBLane = "left";
                    this.smallEnemyBActive = true;
                    this.smallEnemyBSprite.setPosition(super.screenHeight / 2 - this.smallEnemyBSprite.getWidth() / 2 - 7, super.screenWidth / 6);
                    this.smallEnemyBSprite.setVisible(true);
                    break;
                }
                case 326: {
                    this.coinMidActive = true;
                    this.coinRightActive = true;
                    this.coinRightSprite.setVisible(true);
                    this.coinMidSprite.setVisible(true);
                    break;
                }
                case 340: {
                    this.smallEnemyALane = "mid";
                    this.smallEnemyAActive = true;
                    this.smallEnemyASprite.setPosition(super.screenHeight / 2 - this.smallEnemyASprite.getWidth() / 2, super.screenWidth / 6);
                    this.smallEnemyASprite.setVisible(true);
                    break;
                }
                case 348: {
                    this.coinLeftActive = true;
                    this.coinLeftSprite.setVisible(true);
                    break;
                }
                case 362: {
                    this.smallEnemyBLane = "right";
                    this.smallEnemyBActive = true;
                    this.smallEnemyBSprite.setPosition(super.screenHeight / 2 - this.smallEnemyBSprite.getWidth() / 2 + 7, super.screenWidth / 6);
                    this.smallEnemyBSprite.setVisible(true);
                    break;
                }
                case 370: {
                    this.coinMidActive = true;
                    this.coinRightActive = true;
                    this.coinRightSprite.setVisible(true);
                    this.coinMidSprite.setVisible(true);
                    break;
                }
                case 384: {
                    this.bigEnemyBActive = true;
                    this.bigEnemyBSprite.setVisible(true);
                    break;
                }
                case 392: {
                    this.coinLeftActive = true;
                    this.coinLeftSprite.setVisible(true);
                    break;
                }
                case 406: {
                    this.bigEnemyAActive = true;
                    this.bigEnemyASprite.setVisible(true);
                    break;
                }
                case 414: {
                    this.coinMidActive = true;
                    this.coinMidSprite.setVisible(true);
                    break;
                }
                case 428: {
                    this.smallEnemyALane = "left";
                    this.smallEnemyBLane = "right";
                    this.smallEnemyAActive = true;
                    this.smallEnemyBActive = true;
                    this.smallEnemyASprite.setPosition(super.screenHeight / 2 - this.smallEnemyASprite.getWidth() / 2 - 7, super.screenWidth / 6);
                    this.smallEnemyBSprite.setPosition(super.screenHeight / 2 - this.smallEnemyBSprite.getWidth() / 2 + 7, super.screenWidth / 6);
                    this.smallEnemyBSprite.setVisible(true);
                    this.smallEnemyASprite.setVisible(true);
                    break;
                }
                case 436: {
                    this.coinRightActive = true;
                    this.coinRightSprite.setVisible(true);
                    break;
                }
                case 450: {
                    this.bigEnemyBActive = true;
                    this.bigEnemyBSprite.setVisible(true);
                    break;
                }
                case 458: {
                    this.coinLeftActive = true;
                    this.coinMidActive = true;
                    this.coinMidSprite.setVisible(true);
                    this.coinLeftSprite.setVisible(true);
                    break;
                }
                case 472: {
                    this.bigEnemyAActive = true;
                    this.bigEnemyASprite.setVisible(true);
                    break;
                }
                // This bomb is not tied to the distance, so it comes once in every pass through
                // the schedule.
                case 480: {
                    this.bombLane = "left";
                    this.bombSprite.setPosition(super.screenHeight / 2 - this.bombSprite.getWidth() / 2 - 8, super.screenWidth / 8);
                    this.bombActive = true;
                    this.bombSprite.setVisible(true);
                    this.coinRightActive = true;
                    this.coinRightSprite.setVisible(true);
                    break;
                }
                case 494: {
                    this.smallEnemyALane = "left";
                    this.smallEnemyBLane = "right";
                    this.smallEnemyAActive = true;
                    this.smallEnemyBActive = true;
                    this.smallEnemyASprite.setPosition(super.screenHeight / 2 - this.smallEnemyASprite.getWidth() / 2 - 7, super.screenWidth / 6);
                    this.smallEnemyBSprite.setPosition(super.screenHeight / 2 - this.smallEnemyBSprite.getWidth() / 2 + 7, super.screenWidth / 6);
                    this.smallEnemyBSprite.setVisible(true);
                    this.smallEnemyASprite.setVisible(true);
                    break;
                }
                // Returns the counter to 0, so the next tick starts the cycle again at 1.
                case 497: {
                    this.spawnTick = 0;
                    this.coinRightActive = true;
                    this.coinMidActive = true;
                    this.coinMidSprite.setVisible(true);
                    this.coinRightSprite.setVisible(true);
                    break;
                }
                default: {
                    break;
                }
            }
            // No hits are tested while flying, after a flight or after a continue, so the player
            // cannot be hurt during those blinks.
            if (!this.flying && !this.respawnBlink && !super.continueBlink) {
                // Touching the wing starts a flight and lifts the player to the flying spot.
                // wingActive stays set, so the hidden wing keeps falling until its reset below.
                if (this.collides(this.wingSprite)) {
                    this.wingSprite.setVisible(false);
                    this.playerSprite.setPosition(super.screenHeight / 2 - this.playerSprite.getWidth() / 2, super.screenWidth - (this.playerSprite.getHeight() + 30));
                    this.flying = true;
                }
                else if (this.collides(this.coinMidSprite)) {
                    this.coinPickupSprite.setVisible(true);
                    this.coinMidSprite.setVisible(false);
                    ++super.coins;
                }
                else if (this.collides(this.coinLeftSprite)) {
                    this.coinPickupSprite.setVisible(true);
                    this.coinLeftSprite.setVisible(false);
                    ++super.coins;
                }
                else if (this.collides(this.coinRightSprite)) {
                    this.coinPickupSprite.setVisible(true);
                    this.coinRightSprite.setVisible(false);
                    ++super.coins;
                }
                // The bomb and each enemy are tested on their own, so one tick can register
                // several fatal hits, and each runs saveBestScore and the sound switch again.
                if (this.collides(this.bombSprite)) {
                    System.out.println("bombs collides");
                    this.crashSprite.setVisible(true);
                    this.bombSprite.setVisible(false);
                    // A continue is offered only with at least 10 coins and no continue used yet
                    // (startLevel sets that count to 0); otherwise the run ends.
                    if (super.coins >= 10 && super.continuesUsed == 0) {
                        super.continueOffered = true;
                    }
                    else {
                        super.gameOver = true;
                    }
                    this.saveBestScore();
                    this.stopMusic();
                    // soundFlag is set to 0 and then tested, so the game-over sound starts on
                    // every fatal hit, after the background music stops.
                    super.soundFlag = 0;
                    if (super.soundFlag == 0) {
                        this.startGameOverMusic();
                        super.soundFlag = 1;
                    }
                }
                if (this.collides(this.bigEnemyASprite)) {
                    if (super.coins >= 10 && super.continuesUsed == 0) {
                        super.continueOffered = true;
                    }
                    else {
                        super.gameOver = true;
                    }
                    this.saveBestScore();
                    this.crashSprite.setVisible(true);
                    this.stopMusic();
                    super.soundFlag = 0;
                    if (super.soundFlag == 0) {
                        this.startGameOverMusic();
                        super.soundFlag = 1;
                    }
                }
                if (this.collides(this.bigEnemyBSprite)) {
                    if (super.coins >= 10 && super.continuesUsed == 0) {
                        super.continueOffered = true;
                    }
                    else {
                        super.gameOver = true;
                    }
                    this.saveBestScore();
                    this.crashSprite.setVisible(true);
                    this.stopMusic();
                    super.soundFlag = 0;
                    if (super.soundFlag == 0) {
                        this.startGameOverMusic();
                        super.soundFlag = 1;
                    }
                }
                if (this.collides(this.smallEnemyASprite)) {
                    if (super.coins >= 10 && super.continuesUsed == 0) {
                        super.continueOffered = true;
                    }
                    else {
                        super.gameOver = true;
                    }
                    this.saveBestScore();
                    this.crashSprite.setVisible(true);
                    this.stopMusic();
                    super.soundFlag = 0;
                    if (super.soundFlag == 0) {
                        this.startGameOverMusic();
                        super.soundFlag = 1;
                    }
                }
                if (this.collides(this.smallEnemyBSprite)) {
                    if (super.coins >= 10 && super.continuesUsed == 0) {
                        super.continueOffered = true;
                    }
                    else {
                        super.gameOver = true;
                    }
                    this.saveBestScore();
                    this.crashSprite.setVisible(true);
                    this.stopMusic();
                    super.soundFlag = 0;
                    if (super.soundFlag == 0) {
                        this.startGameOverMusic();
                        super.soundFlag = 1;
                    }
                }
            }
            // falling pickups pick a frame by their height on screen
            if (this.wingActive) {
                // The wing falls straight down the middle, re-centred every tick.
                this.wingSprite.setPosition(super.screenHeight / 2 - this.wingSprite.getWidth() / 2, this.wingSprite.getY());
                this.wingSprite.move(0, this.fallSpeed);
                // The frame depends on the wing's y band. With screenWidth 240 the bounds are 30,
                // 48, 80, 120, 150, 180 and 210, giving frames 7, 6, 4, 2, 1, 0. A y exactly on a
                // bound matches no band and keeps the last frame.
                if (this.wingSprite.getY() > super.screenWidth / 8 && this.wingSprite.getY() < super.screenWidth / 5) {
                    this.wingSprite.setFrame(7);
                }
                else if (this.wingSprite.getY() > super.screenWidth / 5 && this.wingSprite.getY() < super.screenWidth / 3) {
                    this.wingSprite.setFrame(6);
                }
                else if (this.wingSprite.getY() > super.screenWidth / 3 && this.wingSprite.getY() < super.screenWidth / 2) {
                    this.wingSprite.setFrame(4);
                }
                else if (this.wingSprite.getY() > super.screenWidth / 2 && this.wingSprite.getY() < super.screenWidth / 2 + super.screenWidth / 8) {
                    this.wingSprite.setFrame(2);
                }
                else if (this.wingSprite.getY() > super.screenWidth / 2 + super.screenWidth / 8 && this.wingSprite.getY() < super.screenWidth / 2 + super.screenWidth / 4) {
                    this.wingSprite.setFrame(1);
                }
                else if (this.wingSprite.getY() > super.screenWidth / 2 + super.screenWidth / 4 && this.wingSprite.getY() < super.screenWidth - super.screenWidth / 8) {
                    this.wingSprite.setFrame(0);
                }
                else if (this.wingSprite.getY() > super.screenWidth) {
                    this.wingSprite.setPosition(super.screenHeight / 2 - this.wingSprite.getWidth() / 2, super.screenWidth / 8);
                    this.wingSprite.setFrame(8);
                    this.wingSprite.setVisible(false);
                    this.wingActive = false;
                }
            }
            if (this.bombActive) {
                // A middle-lane bomb falls straight down, re-centred every tick. Side lanes drift
                // with the coin drift values, or 9 left or 7 right while flying.
                if (this.bombLane.equals("mid")) {
                    this.bombSprite.setPosition(super.screenHeight / 2 - this.bombSprite.getWidth() / 2, this.bombSprite.getY());
                    if (this.flying) {
                        this.bombSprite.move(0, 25);
                    }
                    else {
                        this.bombSprite.move(0, this.fallSpeed);
                    }
                }
                else if (this.bombLane.equals("left")) {
                    this.bombSprite.setPosition(this.bombSprite.getX(), this.bombSprite.getY());
                    if (this.flying) {
                        this.bombSprite.move(-9, 25);
                    }
                    else {
                        this.bombSprite.move(this.coinLeftDrift, this.fallSpeed);
                    }
                }
                else if (this.bombLane.equals("right")) {
                    this.bombSprite.setPosition(this.bombSprite.getX(), this.bombSprite.getY());
                    if (this.flying) {
                        this.bombSprite.move(7, 25);
                    }
                    else {
                        this.bombSprite.move(this.coinRightDrift, this.fallSpeed);
                    }
                }
                // The bomb uses the same y bands as the wing, plus one more just above the bottom,
                // giving frames 7, 6, 5, 4, 2, 1, 0 as it falls.
                if (this.bombSprite.getY() > super.screenWidth / 8 && this.bombSprite.getY() < super.screenWidth / 5) {
                    this.bombSprite.setFrame(7);
                }
                else if (this.bombSprite.getY() > super.screenWidth / 5 && this.bombSprite.getY() < super.screenWidth / 3) {
                    this.bombSprite.setFrame(6);
                }
                else if (this.bombSprite.getY() > super.screenWidth / 3 && this.bombSprite.getY() < super.screenWidth / 2) {
                    this.bombSprite.setFrame(5);
                }
                else if (this.bombSprite.getY() > super.screenWidth / 2 && this.bombSprite.getY() < super.screenWidth / 2 + super.screenWidth / 8) {
                    this.bombSprite.setFrame(4);
                }
                else if (this.bombSprite.getY() > super.screenWidth / 2 + super.screenWidth / 8 && this.bombSprite.getY() < super.screenWidth / 2 + super.screenWidth / 4) {
                    this.bombSprite.setFrame(2);
                }
                else if (this.bombSprite.getY() > super.screenWidth / 2 + super.screenWidth / 4 && this.bombSprite.getY() < super.screenWidth - super.screenWidth / 8) {
                    this.bombSprite.setFrame(1);
                }
                else if (this.bombSprite.getY() > super.screenWidth - super.screenWidth / 8 && this.bombSprite.getY() < super.screenWidth) {
                    this.bombSprite.setFrame(0);
                }
                else if (this.bombSprite.getY() > super.screenWidth) {
                    this.bombSprite.setPosition(super.screenHeight / 2 - this.bombSprite.getWidth() / 2, super.screenWidth / 8);
                    this.bombSprite.setFrame(8);
                    this.bombSprite.setVisible(false);
                    this.bombActive = false;
                }
            }
            // Moves the middle coin like a middle-lane bomb and picks its frame from the same
            // seven bands.
            if (this.coinMidActive) {
                this.coinMidSprite.setPosition(super.screenHeight / 2 - this.coinMidSprite.getWidth() / 2, this.coinMidSprite.getY());
                if (this.flying) {
                    this.coinMidSprite.move(0, 25);
                }
                else {
                    this.coinMidSprite.move(0, this.fallSpeed);
                }
                if (this.coinMidSprite.getY() > super.screenWidth / 8 && this.coinMidSprite.getY() < super.screenWidth / 5) {
                    this.coinMidSprite.setFrame(7);
                }
                else if (this.coinMidSprite.getY() > super.screenWidth / 5 && this.coinMidSprite.getY() < super.screenWidth / 3) {
                    this.coinMidSprite.setFrame(6);
                }
                else if (this.coinMidSprite.getY() > super.screenWidth / 3 && this.coinMidSprite.getY() < super.screenWidth / 2) {
                    this.coinMidSprite.setFrame(5);
                }
                else if (this.coinMidSprite.getY() > super.screenWidth / 2 && this.coinMidSprite.getY() < super.screenWidth / 2 + super.screenWidth / 8) {
                    this.coinMidSprite.setFrame(4);
                }
                else if (this.coinMidSprite.getY() > super.screenWidth / 2 + super.screenWidth / 8 && this.coinMidSprite.getY() < super.screenWidth / 2 + super.screenWidth / 4) {
                    this.coinMidSprite.setFrame(2);
                }
                else if (this.coinMidSprite.getY() > super.screenWidth / 2 + super.screenWidth / 4 && this.coinMidSprite.getY() < super.screenWidth - super.screenWidth / 8) {
                    this.coinMidSprite.setFrame(1);
                }
                else if (this.coinMidSprite.getY() > super.screenWidth - super.screenWidth / 8 && this.coinMidSprite.getY() < super.screenWidth) {
                    this.coinMidSprite.setFrame(0);
                }
                else if (this.coinMidSprite.getY() > super.screenWidth) {
                    this.coinMidSprite.setPosition(super.screenHeight / 2 - this.coinMidSprite.getWidth() / 2, super.screenWidth / 8);
                    this.coinMidSprite.setFrame(8);
                    this.coinMidSprite.setVisible(false);
                    this.coinMidActive = false;
                }
            }
            // The left coin drifts by coinLeftDrift (9 px while flying) and resets to 7 px left of
            // centre.
            if (this.coinLeftActive) {
                this.coinLeftSprite.setPosition(this.coinLeftSprite.getX(), this.coinLeftSprite.getY());
                if (this.flying) {
                    this.coinLeftSprite.move(-9, 25);
                }
                else {
                    this.coinLeftSprite.move(this.coinLeftDrift, this.fallSpeed);
                }
                if (this.coinLeftSprite.getY() > super.screenWidth / 8 && this.coinLeftSprite.getY() < super.screenWidth / 5) {
                    this.coinLeftSprite.setFrame(7);
                }
                else if (this.coinLeftSprite.getY() > super.screenWidth / 5 && this.coinLeftSprite.getY() < super.screenWidth / 3) {
                    this.coinLeftSprite.setFrame(6);
                }
                else if (this.coinLeftSprite.getY() > super.screenWidth / 3 && this.coinLeftSprite.getY() < super.screenWidth / 2) {
                    this.coinLeftSprite.setFrame(5);
                }
                else if (this.coinLeftSprite.getY() > super.screenWidth / 2 && this.coinLeftSprite.getY() < super.screenWidth / 2 + super.screenWidth / 8) {
                    this.coinLeftSprite.setFrame(4);
                }
                else if (this.coinLeftSprite.getY() > super.screenWidth / 2 + super.screenWidth / 8 && this.coinLeftSprite.getY() < super.screenWidth / 2 + super.screenWidth / 4) {
                    this.coinLeftSprite.setFrame(2);
                }
                else if (this.coinLeftSprite.getY() > super.screenWidth / 2 + super.screenWidth / 4 && this.coinLeftSprite.getY() < super.screenWidth - super.screenWidth / 8) {
                    this.coinLeftSprite.setFrame(1);
                }
                else if (this.coinLeftSprite.getY() > super.screenWidth - super.screenWidth / 8 && this.coinLeftSprite.getY() < super.screenWidth) {
                    this.coinLeftSprite.setFrame(0);
                }
                else if (this.coinLeftSprite.getY() > super.screenWidth) {
                    this.coinLeftSprite.setPosition(super.screenHeight / 2 - this.coinLeftSprite.getWidth() / 2 - 7, super.screenWidth / 8);
                    this.coinLeftSprite.setFrame(8);
                    this.coinLeftSprite.setVisible(false);
                    this.coinLeftActive = false;
                }
            }
            // The right coin drifts by coinRightDrift (7 px while flying) and resets to 7 px right
            // of centre.
            if (this.coinRightActive) {
                this.coinRightSprite.setPosition(this.coinRightSprite.getX(), this.coinRightSprite.getY());
                if (this.flying) {
                    this.coinRightSprite.move(7, 25);
                }
                else {
                    this.coinRightSprite.move(this.coinRightDrift, this.fallSpeed);
                }
                if (this.coinRightSprite.getY() > super.screenWidth / 8 && this.coinRightSprite.getY() < super.screenWidth / 5) {
                    this.coinRightSprite.setFrame(7);
                }
                else if (this.coinRightSprite.getY() > super.screenWidth / 5 && this.coinRightSprite.getY() < super.screenWidth / 3) {
                    this.coinRightSprite.setFrame(6);
                }
                else if (this.coinRightSprite.getY() > super.screenWidth / 3 && this.coinRightSprite.getY() < super.screenWidth / 2) {
                    this.coinRightSprite.setFrame(5);
                }
                else if (this.coinRightSprite.getY() > super.screenWidth / 2 && this.coinRightSprite.getY() < super.screenWidth / 2 + super.screenWidth / 8) {
                    this.coinRightSprite.setFrame(4);
                }
                else if (this.coinRightSprite.getY() > super.screenWidth / 2 + super.screenWidth / 8 && this.coinRightSprite.getY() < super.screenWidth / 2 + super.screenWidth / 4) {
                    this.coinRightSprite.setFrame(2);
                }
                else if (this.coinRightSprite.getY() > super.screenWidth / 2 + super.screenWidth / 4 && this.coinRightSprite.getY() < super.screenWidth - super.screenWidth / 8) {
                    this.coinRightSprite.setFrame(1);
                }
                else if (this.coinRightSprite.getY() > super.screenWidth - super.screenWidth / 8 && this.coinRightSprite.getY() < super.screenWidth) {
                    this.coinRightSprite.setFrame(0);
                }
                else if (this.coinRightSprite.getY() > super.screenWidth) {
                    this.coinRightSprite.setPosition(super.screenHeight / 2 - this.coinRightSprite.getWidth() / 2 + 7, super.screenWidth / 8);
                    this.coinRightSprite.setFrame(8);
                    this.coinRightSprite.setVisible(false);
                    this.coinRightActive = false;
                }
            }
            // Enemies move after the collision tests, so each tick tests them at the size and
            // position they reached on the previous tick.
            if (this.bigEnemyAActive) {
                this.updateBigEnemyA();
            }
            if (this.bigEnemyBActive) {
                this.updateBigEnemyB();
            }
            if (this.smallEnemyAActive) {
                this.updateSmallEnemyA();
            }
            if (this.smallEnemyBActive) {
                this.updateSmallEnemyB();
            }
            // The player and both road pieces step to their next frame once per tick of play.
            this.playerSprite.nextFrame();
            this.pathLowerSprite.nextFrame();
            this.pathUpperSprite.nextFrame();
        }
    }
    
    /**
     * Starts the tick timer only if none is running. The first run is delayed by the inherited
     * pendingTicks and later runs come every 100 ms.
     */
    public final void startTimer() {
        if (super.timer == null) {
            super.timer = new Timer();
            // A fresh CounterTask is made each time, because a java.util.TimerTask can be
            // scheduled only once.
            super.timerTask = new CounterTask(this);
            super.timer.schedule(super.timerTask, super.pendingTicks, 100L);
        }
    }
    
    /**
     * Cancelling ends all scheduled runs. Clearing the field lets a later startTimer build a new
     * timer.
     */
    public final void stopTimer() {
        if (super.timer != null) {
            super.timer.cancel();
            super.timer = null;
        }
    }
    
    // ends a jump in progress by placing the player on its target lane at once
    private void snapToLane() {
        // A left jump from the right lane ends in the middle lane, and one from the middle lane
        // ends in the left lane. The player is placed on that lane at once, wherever the arc had
        // reached.
        if (this.jumpingLeft && (this.rising || this.falling)) {
            if (this.playerLane.equals("right")) {
                this.playerLane = "mid";
                this.playerSprite.setPosition(this.midLaneX, this.laneY);
            }
            else if (this.playerLane.equals("mid")) {
                this.playerLane = "left";
                this.playerSprite.setPosition(this.leftLaneX, this.laneY);
            }
            this.rising = false;
            this.falling = false;
            this.jumpingLeft = false;
            this.jumpingRight = false;
            this.shadowSprite.setVisible(true);
            return;
        }
        // The right-hand case mirrors the left. Only one of the two blocks runs, because the first
        // returns.
        if (this.jumpingRight && (this.rising || this.falling)) {
            if (this.playerLane.equals("left")) {
                this.playerLane = "mid";
                this.playerSprite.setPosition(this.midLaneX, this.laneY);
            }
            else if (this.playerLane.equals("mid")) {
                this.playerLane = "right";
                this.playerSprite.setPosition(this.rightLaneX, this.laneY);
            }
            this.rising = false;
            this.falling = false;
            this.jumpingLeft = false;
            this.jumpingRight = false;
            this.shadowSprite.setVisible(true);
        }
    }
    
    /**
     * DOWN or key 8 starts a jump that lands one lane further right. UP or key 2 starts one that
     * lands one lane further left. Neither works while flying or once the run has stopped.
     */
    public final void onKeyPressed(final int keyCode) {
        final int gameAction = this.getGameAction(keyCode);
        // The first branch covers every key except an allowed DOWN press; inside it, only an
        // allowed UP press does anything.
        if ((keyCode != Canvas.KEY_NUM8 && gameAction != Canvas.DOWN) || this.flying || super.gameOver || super.continueOffered) {
            if ((keyCode == Canvas.KEY_NUM2 || gameAction == Canvas.UP) && !this.flying && !super.gameOver && !super.continueOffered) {
                // A press during a jump first finishes that jump. For example, in mid-air from
                // middle to right, UP snaps to the right lane and then starts a jump back to the
                // middle, while DOWN snaps to the right lane and starts nothing.
                this.snapToLane();
                if (!this.rising && !this.falling && (this.playerLane.equals("right") || this.playerLane.equals("mid"))) {
                    this.jumpingLeft = true;
                    this.rising = true;
                }
            }
        }
        else {
            // After the snap, a right jump starts only from the left or middle lane. From the
            // right lane the press just ends any jump in progress.
            this.snapToLane();
            if (!this.rising && !this.falling && (this.playerLane.equals("left") || this.playerLane.equals("mid"))) {
                this.jumpingRight = true;
                this.rising = true;
                return;
            }
        }
    }
    
    public final void onKeyRepeated(final int keyCode) {
    }
    
    public final void onKeyReleased(final int keyCode) {
    }
    
    /**
     * Stops both music tracks, asks the MIDlet to destroy itself and then tells the platform it is
     * destroyed.
     */
    public final void onExit() {
        this.stopMusic();
        this.stopSecondaryMusic();
        try {
            this.midlet.destroyApp(false);
        }
        catch (Exception ex) {
            System.out.println("errrorrrrrr");
            ex.printStackTrace();
        }
        // Reached even when destroyApp throws, because the exception is caught above.
        this.midlet.notifyDestroyed();
    }
}
