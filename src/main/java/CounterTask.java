import java.util.TimerTask;

final class CounterTask extends TimerTask {
    private final BaseScreen counter;

    CounterTask(BaseScreen screen) {
        this.counter = screen;
    }
    
    public final void run() {
    if (!((GameScreen) counter).suspended && ((GameScreen) counter).state == 1) {
      ++((GameScreen) counter).tickRequest;
    }
  }
}
