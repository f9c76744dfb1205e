/*
 * Runs an AppCanvas before MainMidlet starts and again when it exits. The first startApp only
 * hands control to the canvas. initialize then builds the display, the commands and the start
 * screen, and enters the normal start. The static checking flag blocks MainMidlet.startApp while
 * the canvas is running.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class WRAPPER extends MainMidlet{
    
    private boolean started;
    private static boolean checking;

    /**
     * For a WRAPPER, exit goes through a new AppCanvas and notifyDestroyed is left to quit. Any
     * other MIDlet is destroyed at once.
     */
    public static void shutdown(MIDlet g){
        if (g instanceof WRAPPER) {
            checking = true;
            AppCanvas canvas;
            (canvas = new AppCanvas(g)).setAppId("APP_ID");
            canvas.setWrapper((WRAPPER)g);
            canvas.runOnExit();
            return;
        }
        g.notifyDestroyed();
    }

    public final void quit(){
        checking = false;
        notifyDestroyed();
    }

    /**
     * After the first call, MainMidlet.startApp runs only while checking is clear, and its
     * exceptions are dropped.
     */
    public void startApp(){
        if (started) {
            if (!checking) {
                try{
                    super.startApp();
                }catch(Exception e){}
            }
            return;
        }
        checking = true;
        started = true;
        AppCanvas canvas;
        (canvas = new AppCanvas(this)).setAppId("APP_ID");
        canvas.setWrapper(this);
        canvas.runOnStart();
    }

    /**
     * initialize clears checking and builds the commands before calling startApp, because startApp
     * needs startScreen and display to be set.
     */
    public final void initialize(){
        checking = false;
        try{
            super.messageMode = 0;
            super.display = Display.getDisplay(this);
            super.changeNameCmd = new Command("Change Name", Command.SCREEN, 1);
            super.changeAvatarCmd = new Command("Change Avatar", Command.SCREEN, 1);
            super.changePasswordCmd = new Command("Change Password", Command.SCREEN, 1);
            super.changeAboutCmd = new Command("Change About Me", Command.SCREEN, 1);
            super.loginCmd = new Command("Login", Command.SCREEN, 1);
            super.okCmd = new Command("OK", Command.SCREEN, 1);
            super.addBuddyCmd = new Command("Add Buddy", Command.SCREEN, 1);
            super.replyCmd = new Command("Reply", Command.SCREEN, 1);
            super.sendCmd = new Command("Send", Command.SCREEN, 1);
            super.saveCmd = new Command("Save", Command.SCREEN, 1);
            super.cancelCmd = new Command("Cancel", Command.CANCEL, 1);
            super.startScreen = new StartScreen(this);
        }catch(Exception e){
            throw new Error(e.toString());
        }
        try{
            // started is already true and checking was just cleared, so this call goes straight to
            // MainMidlet.startApp.
            startApp();
        }catch(Exception e){
            throw new Error(e.getMessage());
        }
    }
}
