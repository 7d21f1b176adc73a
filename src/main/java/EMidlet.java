/*
 * Creates a GameScreen on the first startApp and makes it current each time the MIDlet is started
 * or resumed.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class EMidlet extends MIDlet
{
    private GameScreen screen;
    
    public final void startApp() {
        // Keeps the same screen when startApp runs again after a pause.
        if (this.screen == null) {
            this.screen = new GameScreen(this);
        }
        Display.getDisplay(this).setCurrent(this.screen);
    }
    
    public final void pauseApp() {
    }
    
    public final void destroyApp(final boolean unconditional) {
    }
}
