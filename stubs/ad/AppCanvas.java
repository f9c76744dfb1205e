import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * STAND-IN for the ad SDK's canvas (outside code; ad services are not rebuilt here). It shows no
 * ad: runOnStart hands on to wrapper.initialize() and runOnExit to wrapper.quit().
 */
public class AppCanvas extends Canvas {
    private final MIDlet midlet;
    private String appId;
    private WRAPPER wrapper;

    public AppCanvas(MIDlet midlet) {
        this.midlet = midlet;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setWrapper(WRAPPER wrapper) {
        this.wrapper = wrapper;
    }

    public void runOnStart() {
        wrapper.initialize();
    }

    public void runOnExit() {
        wrapper.quit();
    }

    public void showError(Exception e) {
        System.out.println("AppCanvas " + appId + " (" + midlet + "): " + e);
    }

    protected void paint(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, getWidth(), getHeight());
    }
}
