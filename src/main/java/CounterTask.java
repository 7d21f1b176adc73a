import java.util.TimerTask;

final class CounterTask extends TimerTask {
    private final GameScreen2 counter;

    CounterTask(GameScreen2 screen) {
        this.counter = screen;
    }
    
    public final void run() {
    if (!((GameScreen) counter).MIDPaused && ((GameScreen) counter).state == 1) {
      ++((GameScreen) counter).pendingTicks;
    }
  }
}
