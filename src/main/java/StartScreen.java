import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The splash shown at start-up. Its thread creates the game canvas and opens the title screen (11),
 * whose onScreenEnter then shows the game and drops this screen.
 */
public final class StartScreen extends Canvas implements Runnable {
    public Thread thread;
    public Image bg;
    private final MainMidlet midlet;

    public StartScreen(MainMidlet midlet) {
        this.midlet = midlet;
        setFullScreenMode(true);
        try {
            bg = Image.createImage("/Ozura.i");
        } catch (Exception e) {}
    }

    public void run() {
        repaint();
        try {
            // Keeps the splash up for at least a second before the game screen is built.
            Thread.sleep(1000);
        } catch (InterruptedException e) {}
        // midlet.game is set before screen 11 opens; Phone.start waits for both.
        midlet.game = new GameScreen(midlet);
        midlet.game.setScreen(11);
    }

    protected void paint(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, getWidth(), getHeight());
        // bg stays null if the image failed to load; the splash is then plain black.
        if (bg != null) g.drawImage(bg, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
    }
}
