/*
 * Plays the game end to end under JUnit, in MicroEmulator's headless mode. launch starts EMidlet
 * and currentScreen polls the display until a GameScreen is current. Each test then presses keys
 * through the emulator's DisplayAccess and checks the screen's fields. Private fields are read and
 * written by reflection through find, so every field name given as a string must match a field
 * declared in the screen's class chain. All waits poll with a BOUND limit, and handled queues a
 * callSerially marker to learn when the event thread has caught up with sent keys. The screen
 * field is shared by every helper, and tearDown uses it to stop what a test left running.
 */
import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

// Each test starts the game in MicroEmulator's headless mode and plays it with the phone's keys.
public class GameTest
{
    /**
     * Limit in milliseconds, 30 seconds, for every polling wait and for handled, so a game that
     * never reaches the expected state fails the test instead of hanging it.
     */
    private static final long BOUND = 30000L;
    /**
     * Set by currentScreen and null until then; tearDown skips cleanup while it is null.
     */
    private GameScreen screen;
    
    // --- the jobs
    
    @Test
    public void startShowsLanguagesLogoSplashThenMenu() throws Exception {
        this.launch();
        // The asserted states run 11, 7, 9, 8 after launch; 8 is the menu state that toMenu also
        // waits for.
        assertEquals(11, this.screen.state);
        // field returns a boxed Integer, so 2 is boxed too and the two are compared with equals.
        assertEquals(2, this.field("langCount"));
        this.action(Canvas.FIRE);
        assertEquals(7, this.screen.state);
        // Logo and splash move on by the game's own timing, not on a key, so these steps wait
        // instead of asserting at once.
        this.waitFor("state", new Integer(9));
        this.waitFor("state", new Integer(8));
        // The menu must be built before menu keys are sent; toMenu waits the same way.
        this.waitFor("totalMenus", new Integer(5));
        assertEquals(0, this.screen.score);
    }
    
    @Test
    public void languageChoiceLoadsTheChosenStrings() throws Exception {
        this.launch();
        // LEFT moves the language cursor off the first of the two languages; FIRE then loads the
        // strings of the second into the static words array.
        this.action(Canvas.LEFT);
        this.action(Canvas.FIRE);
        assertEquals("Spielen", GameScreen2.words[1]);
        assertEquals("Weiter f\u00fcr 10 M\u00fcnzen?", GameScreen2.words[17]);
    }
    
    @Test
    public void mainMenuMovesAndOpensItems() throws Exception {
        this.toMenu();
        // The menu cursor starts at 1, and KEY_NUM4 steps it forward to 2.
        this.key(Canvas.KEY_NUM4);
        assertEquals(2, this.screen.menuCursorY);
        this.action(Canvas.FIRE);
        assertEquals(2, this.screen.state);
        this.key(Canvas.KEY_POUND);
        // After KEY_POUND returns to the menu the cursor is still 2, so RIGHT steps it back to 1;
        // KEY_NUM5 then opens item 1 like FIRE.
        this.action(Canvas.RIGHT);
        assertEquals(1, this.screen.menuCursorY);
        this.key(Canvas.KEY_NUM5);
        assertEquals(1, this.screen.state);
    }
    
    @Test
    public void playCountsDistanceSpawnsJumpsAndCollectsCoins() throws Exception {
        this.play();
        // Waits for the spawns before steering, so the KEY_NUM2 jump can reach a lane where a coin
        // is moving.
        this.waitFor("bigEnemyBActive", Boolean.TRUE);
        this.waitFor("coinLeftActive", Boolean.TRUE);
        this.key(Canvas.KEY_NUM2);
        this.waitFor("playerLane", "left");
        this.waitAbove("coins", 0);
        this.restart();
        // DOWN, like KEY_NUM8, jumps toward the right lane.
        this.action(Canvas.DOWN);
        this.waitFor("playerLane", "right");
    }
    
    @Test
    public void wingGivesFlightWithoutCollisionsThenBlinks() throws Exception {
        this.play();
        // Field.set unboxes the Integer into the field's value; the spawn counter jumps ahead
        // instead of counting up in play.
        this.set("spawnTick", new Integer(237));
        this.waitFor("flying", Boolean.TRUE);
        this.waitFor("respawnBlink", Boolean.TRUE);
        // By the time the blink starts, flight has already ended.
        assertFalse(((Boolean) this.field("flying")).booleanValue());
        assertTrue(this.screen.distance >= 120);
    }
    
    @Test
    public void crashShowsGameOverThenPlaysAgainOrGoesToMenu() throws Exception {
        this.play();
        // No keys are sent, so the run goes on until a collision ends it.
        this.waitFor("gameOver", Boolean.TRUE);
        this.waitFor("overlayFrames", new Integer(5));
        final int distance = this.screen.distance;
        // KEY_NUM5 on the game-over screen starts a new run, so distance falls back below the
        // crash value.
        this.key(Canvas.KEY_NUM5);
        assertFalse(this.screen.gameOver);
        assertTrue(this.screen.distance < distance);
        this.waitFor("gameOver", Boolean.TRUE);
        this.key(Canvas.KEY_POUND);
        assertEquals(8, this.screen.state);
    }
    
    @Test
    public void continueSpendsTenCoinsAndGoesOnAfterABlink() throws Exception {
        this.play();
        // Coins are set before the crash, so the crash offers a continue instead of ending the
        // game.
        this.screen.coins = 12;
        this.waitFor("continueOffered", Boolean.TRUE);
        assertFalse(this.screen.gameOver);
        this.key(Canvas.KEY_POUND);
        // KEY_POUND accepts: 12 minus the price of 10 leaves 2.
        assertEquals(2, this.screen.coins);
        assertEquals(1, this.screen.continuesUsed);
        assertTrue(this.screen.continueBlink);
        final int distance = this.screen.distance;
        this.waitFor("continueBlink", Boolean.FALSE);
        // Distance keeps growing from its value at the crash, so the run goes on instead of
        // starting over.
        assertTrue(this.screen.distance > distance);
    }
    
    @Test
    public void bestScoreIsSavedReadAtStartAndBlinksWhenPassed() throws Exception {
        this.play();
        this.waitFor("overlayFrames", new Integer(5));
        final int distance = this.screen.distance;
        // After the first run's crash the best score is that run's distance, stored as decimal
        // text.
        assertEquals(distance, this.screen.score);
        assertEquals(String.valueOf(distance), this.storedBestScore());
        this.stopGame();
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        // Cleared so that currentScreen looks for the new MIDlet's screen instead of returning the
        // old one.
        this.screen = null;
        this.currentScreen();
        assertEquals(distance, this.screen.score);
        this.action(Canvas.FIRE);
        this.waitFor("state", new Integer(8));
        // A low best score makes the coming run pass it almost at once.
        this.screen.score = 5;
        this.key(Canvas.KEY_NUM5);
        this.waitFor("newBestScore", Boolean.TRUE);
    }
    
    @Test
    public void starPausesAndResumesAndPoundGoesToMenu() throws Exception {
        this.play();
        this.key(Canvas.KEY_STAR);
        // KEY_STAR during play pauses and drops the timer.
        assertTrue(this.screen.MIDPaused);
        assertNull(this.field("timer"));
        this.key(Canvas.KEY_STAR);
        assertFalse(this.screen.MIDPaused);
        // Distance growing again shows the game loop runs after the resume.
        this.waitAbove("distance", 3);
        this.key(Canvas.KEY_POUND);
        assertEquals(8, this.screen.state);
    }
    
    @Test
    public void phonePauseStopsPlayStarResumesPoundQuits() throws Exception {
        this.play();
        // hideNotify pauses the game just as KEY_STAR does.
        this.hide();
        assertTrue(this.screen.MIDPaused);
        assertNull(this.field("timer"));
        this.key(Canvas.KEY_STAR);
        assertFalse(this.screen.MIDPaused);
        this.waitAbove("distance", 3);
        this.hide();
        // KEY_POUND while paused by the phone quits the MIDlet; during play it goes to the menu.
        this.key(Canvas.KEY_POUND);
        assertFalse(((Boolean) this.field("run")).booleanValue());
        this.waitForDestroy();
    }
    
    @Test
    public void helpAndAboutScrollAndGoBack() throws Exception {
        this.toMenu();
        this.key(Canvas.KEY_NUM4);
        this.action(Canvas.FIRE);
        // lineNo grows once the text is laid out; it must exceed maxDisplayLines for scrolling to
        // be possible.
        this.waitAbove("lineNo", 0);
        assertTrue(((Integer) this.field("lineNo")).intValue() > ((Integer) this.field("maxDisplayLines")).intValue());
        this.action(Canvas.LEFT);
        assertEquals(1, this.field("topLine"));
        this.action(Canvas.RIGHT);
        assertEquals(0, this.field("topLine"));
        this.action(Canvas.FIRE);
        assertEquals(8, this.screen.state);
        // The cursor is still 2 after leaving help, so two KEY_NUM4 presses reach item 4.
        this.key(Canvas.KEY_NUM4);
        this.key(Canvas.KEY_NUM4);
        this.key(Canvas.KEY_NUM5);
        assertEquals(4, this.screen.state);
        this.key(Canvas.KEY_POUND);
        assertEquals(8, this.screen.state);
    }
    
    @Test
    public void optionsSetTheVolume() throws Exception {
        this.toMenu();
        this.key(Canvas.KEY_NUM4);
        this.key(Canvas.KEY_NUM4);
        this.action(Canvas.FIRE);
        assertEquals(3, this.screen.state);
        // Six UP presses bring the volume to 0 and no lower.
        for (int i = 0; i < 6; ++i) {
            this.action(Canvas.UP);
        }
        assertEquals(0, this.field("volume"));
        // Volume 0 turns play off; one DOWN step to 1 turns it back on.
        assertFalse(((Boolean) this.field("play")).booleanValue());
        this.action(Canvas.DOWN);
        assertEquals(1, this.field("volume"));
        assertTrue(((Boolean) this.field("play")).booleanValue());
        this.key(Canvas.KEY_POUND);
        assertEquals(8, this.screen.state);
    }
    
    @Test
    public void musicLoopsInPlayAndGameOverPlaysOnACrash() throws Exception {
        this.play();
        // The looping music player's media time must move on during play.
        this.waitForMusic("player");
        this.waitFor("overlayFrames", new Integer(5));
        // The crash drops the looping player and plays the game-over effect on effectPlayer.
        assertNull(this.field("player"));
        this.waitForMusic("effectPlayer");
        this.restart();
        this.waitFor("overlayFrames", new Integer(5));
        this.waitForMusic("effectPlayer");
        this.key(Canvas.KEY_POUND);
        this.key(Canvas.KEY_NUM4);
        this.key(Canvas.KEY_NUM4);
        this.key(Canvas.KEY_NUM5);
        // Five UP presses in the options lower the volume; the new run's player below must then
        // not be in STARTED state.
        for (int i = 0; i < 5; ++i) {
            this.action(Canvas.UP);
        }
        this.key(Canvas.KEY_POUND);
        // The cursor is still 3 after options, so two RIGHT steps bring it back to 1, the item
        // that starts play.
        this.action(Canvas.RIGHT);
        this.action(Canvas.RIGHT);
        this.action(Canvas.FIRE);
        assertEquals(1, this.screen.state);
        assertTrue(Player.STARTED != ((Player) this.field("player")).getState());
    }
    
    @Test
    public void exitStopsMusicAndDestroysTheMidlet() throws Exception {
        this.toMenu();
        // RIGHT from item 1 wraps to the last item, 5.
        this.action(Canvas.RIGHT);
        assertEquals(5, this.screen.menuCursorY);
        this.action(Canvas.FIRE);
        this.waitForDestroy();
        assertFalse(((Boolean) this.field("run")).booleanValue());
        assertNull(this.field("player"));
    }
    
    // --- the rules the jobs rest on
    
    @Test
    public void aSecondJumpKeySnapsToTheNextLaneAndNoJumpPassesTheOuterLanes() throws Exception {
        this.play();
        this.key(Canvas.KEY_NUM2);
        // The second KEY_NUM2 during a jump ends it in the next lane, so two presses from the
        // middle lane land in the left one.
        this.key(Canvas.KEY_NUM2);
        assertEquals("left", this.field("playerLane"));
        this.key(Canvas.KEY_NUM2);
        // In the outermost lane a further jump the same way does not start.
        assertFalse(((Boolean) this.field("jumpingLeft")).booleanValue());
        this.key(Canvas.KEY_NUM8);
        this.key(Canvas.KEY_NUM8);
        assertEquals("mid", this.field("playerLane"));
        this.key(Canvas.KEY_NUM8);
        this.key(Canvas.KEY_NUM8);
        assertEquals("right", this.field("playerLane"));
        this.key(Canvas.KEY_NUM8);
        assertFalse(((Boolean) this.field("jumpingRight")).booleanValue());
    }
    
    @Test
    public void continueIsOfferedOnlyWithTenCoinsAndOnlyOnceARun() throws Exception {
        this.play();
        this.screen.coins = 9;
        this.waitFor("gameOver", Boolean.TRUE);
        // Nine coins, one short of the price, end the run with no offer.
        assertFalse(this.screen.continueOffered);
        this.restart();
        this.screen.coins = 10;
        this.waitFor("continueOffered", Boolean.TRUE);
        // KEY_STAR declines the offer: the game ends and the coins stay at 10.
        this.key(Canvas.KEY_STAR);
        assertTrue(this.screen.gameOver);
        assertEquals(10, this.screen.coins);
        this.restart();
        this.screen.coins = 20;
        this.waitFor("continueOffered", Boolean.TRUE);
        this.key(Canvas.KEY_POUND);
        // A second crash in the run where the continue was taken ends it without a new offer,
        // though 20 minus 10 still leaves the price.
        this.waitFor("gameOver", Boolean.TRUE);
        assertFalse(this.screen.continueOffered);
        assertTrue(this.screen.coins >= 10);
    }
    
    @Test
    public void speedTierFollowsDistance() throws Exception {
        this.play();
        this.waitFor("fallSpeed", new Integer(5));
        // Distance is written directly, and the speed tier follows it: 5 at the start, 6 from 600,
        // 8 from 1200.
        this.screen.distance = 600;
        this.waitFor("fallSpeed", new Integer(6));
        this.screen.distance = 1200;
        this.waitFor("fallSpeed", new Integer(8));
    }
    
    @Test
    public void bestScoreIsReplacedOnlyWhenBeaten() throws Exception {
        this.toMenu();
        // A best score far above any short run, set before play starts from the menu.
        this.screen.score = 100000;
        this.action(Canvas.FIRE);
        this.waitFor("overlayFrames", new Integer(5));
        assertEquals(100000, this.screen.score);
        // The stored text is the best score that was kept, not the run's shorter distance.
        assertEquals("100000", this.storedBestScore());
    }
    
    @Test
    public void cursorsWrap() throws Exception {
        this.launch();
        // RIGHT and LEFT step the language cursor between 0 and 1.
        this.action(Canvas.RIGHT);
        assertEquals(1, this.field("langCursorY"));
        this.action(Canvas.LEFT);
        assertEquals(0, this.field("langCursorY"));
        this.action(Canvas.FIRE);
        this.waitFor("state", new Integer(8));
        this.waitFor("totalMenus", new Integer(5));
        // KEY_NUM6 from item 1 wraps back to item 5, and KEY_NUM4 from 5 wraps forward to 1.
        this.key(Canvas.KEY_NUM6);
        assertEquals(5, this.screen.menuCursorY);
        this.key(Canvas.KEY_NUM4);
        assertEquals(1, this.screen.menuCursorY);
    }
    
    // --- playing the game
    
    private void launch() throws Exception {
        // The system class loader makes the MIDlet's classes the same ones this test casts to; the
        // device is 240 by 320, and the record store lives only in memory.
        Headless.main(new String[] { "--appclassloader", "system", "--rms", "memory", "--resizableDevice", "240", "320", "EMidlet" });
        this.currentScreen();
    }
    
    private void currentScreen() throws Exception {
        final long end = System.currentTimeMillis() + BOUND;
        // Checks the current displayable every 10 ms, skipping any that is not a GameScreen.
        while (this.screen == null && System.currentTimeMillis() < end) {
            final Object current = MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
            if (current instanceof GameScreen) {
                this.screen = (GameScreen) current;
            }
            Thread.sleep(10L);
        }
        assertTrue("the game screen is shown", this.screen != null);
    }
    
    private void toMenu() throws Exception {
        this.launch();
        this.action(Canvas.FIRE);
        this.waitFor("state", new Integer(8));
        this.waitFor("totalMenus", new Integer(5));
    }
    
    private void play() throws Exception {
        this.toMenu();
        // Item 1 is highlighted when the menu opens, so FIRE starts play.
        this.action(Canvas.FIRE);
        assertEquals(1, this.screen.state);
        // Distance rising above 0 shows the game loop is running.
        this.waitAbove("distance", 0);
    }
    
    // from a crash, once the game-over screen is up
    private void restart() throws Exception {
        this.waitFor("overlayFrames", new Integer(5));
        this.key(Canvas.KEY_NUM5);
        assertFalse(this.screen.gameOver);
    }
    
    // a key as the phone gives it, handled on the phone's event thread
    private void key(final int keyCode) throws Exception {
        final Display display = this.display();
        final DisplayAccess access = MIDletBridge.getMIDletAccess().getDisplayAccess();
        // Press and release are both sent, since the game may act on either.
        access.keyPressed(keyCode);
        access.keyReleased(keyCode);
        this.handled(display);
    }
    
    private void action(final int gameAction) throws Exception {
        // getKeyCode maps a game action to this device's key code.
        this.key(this.screen.getKeyCode(gameAction));
    }
    
    // the phone hides the game, as for a call
    private void hide() throws Exception {
        // hideNotify runs on the event thread so it does not race the game's own key handling.
        this.display().callSerially(new Runnable() {
            public void run() {
                GameTest.this.screen.hideNotify();
            }
        });
        this.handled(this.display());
    }
    
    private Display display() {
        return Display.getDisplay(MIDletBridge.getCurrentMIDlet());
    }
    
    // waits until the event thread has handled all that was sent to it before, or the game has ended
    private void handled(final Display display) throws Exception {
        // One-element array, so the runnable can set the flag and the test thread can lock on it.
        final boolean[] done = new boolean[1];
        // The marker runnable is queued behind the events sent before it, so its run means they
        // were all handled.
        display.callSerially(new Runnable() {
            public void run() {
                synchronized (done) {
                    done[0] = true;
                    done.notifyAll();
                }
            }
        });
        final long end = System.currentTimeMillis() + BOUND;
        synchronized (done) {
            // A destroyed MIDlet may never run the marker, so the wait also ends once EMidlet is
            // no longer current.
            while (!done[0] && MIDletBridge.getCurrentMIDlet() instanceof EMidlet) {
                assertTrue("the key is handled", System.currentTimeMillis() < end);
                // wait with a timeout rechecks the time limit and the MIDlet every 10 ms.
                done.wait(10L);
            }
        }
    }
    
    private String storedBestScore() throws Exception {
        // Opened without creating it, so a missing store throws; exactly one record must hold the
        // best score.
        final RecordStore store = RecordStore.openRecordStore("BestScore", false);
        try {
            assertEquals(1, store.getNumRecords());
            // The record's bytes are read back as text in the platform's default charset.
            return new String(store.enumerateRecords(null, null, false).nextRecord());
        }
        finally {
            store.closeRecordStore();
        }
    }
    
    private Field find(final String name) throws Exception {
        // Walks up the superclasses, since a field may be declared above the screen's own class;
        // setAccessible opens private fields.
        for (Class c = this.screen.getClass(); c != null; c = c.getSuperclass()) {
            try {
                final Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            }
            catch (NoSuchFieldException e) {
            }
        }
        throw new NoSuchFieldException(name);
    }
    
    private Object field(final String name) throws Exception {
        return this.find(name).get(this.screen);
    }
    
    private void set(final String name, final Object value) throws Exception {
        this.find(name).set(this.screen, value);
    }
    
    private void waitFor(final String name, final Object value) throws Exception {
        final long end = System.currentTimeMillis() + BOUND;
        // equals needs the same boxed type as the field, so an Integer field never matches a Long
        // value.
        while (!value.equals(this.field(name))) {
            if (System.currentTimeMillis() > end) {
                fail(name + " stayed " + this.field(name) + ", expected " + value);
            }
            Thread.sleep(5L);
        }
    }
    
    // the player in that field plays: its media time moves on
    private void waitForMusic(final String name) throws Exception {
        final long end = System.currentTimeMillis() + BOUND;
        // A null field ends the test with a NullPointerException instead of waiting.
        while (((Player) this.field(name)).getMediaTime() <= 0L) {
            if (System.currentTimeMillis() > end) {
                fail(name + " plays nothing");
            }
            Thread.sleep(5L);
        }
    }
    
    private void waitAbove(final String name, final int min) throws Exception {
        final long end = System.currentTimeMillis() + BOUND;
        // The field must rise strictly above min; equal to min keeps the loop waiting.
        while (((Integer) this.field(name)).intValue() <= min) {
            if (System.currentTimeMillis() > end) {
                fail(name + " stayed " + this.field(name) + ", expected above " + min);
            }
            Thread.sleep(5L);
        }
    }
    
    private void waitForDestroy() throws Exception {
        final long end = System.currentTimeMillis() + BOUND;
        // The MIDlet counts as destroyed once EMidlet is no longer the current MIDlet.
        while (MIDletBridge.getCurrentMIDlet() instanceof EMidlet) {
            if (System.currentTimeMillis() > end) {
                fail("the MIDlet is not destroyed");
            }
            Thread.sleep(5L);
        }
    }
    
    // ends the screen loop, the timer and the music that this test left running
    private void stopGame() throws Exception {
        // Clearing run ends the screen loop before the timer and both music players are stopped.
        this.set("run", Boolean.FALSE);
        this.screen.stopTimer();
        this.screen.stopMusic();
        this.screen.stopSecondaryMusic();
    }
    
    @After
    public void tearDown() throws Exception {
        // Nothing to stop when no game screen was ever found, as when launch failed.
        if (this.screen != null) {
            this.stopGame();
        }
    }
}
