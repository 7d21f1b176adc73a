/*
 * Timer task that adds one to the screen's pending tick count on each run.
 */
import java.util.TimerTask;

final class CounterTask extends TimerTask {
    private final GameScreen2 screen;

    CounterTask(GameScreen2 screen) {
        this.screen = screen;
    }
    
    public final void run() {
    // Ticks firing while paused or outside state 1 are dropped.
    if (!this.screen.MIDPaused && this.screen.state == 1) {
      ++this.screen.pendingTicks;
    }
  }
}
