import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: runs the real MIDlet (WRAPPER, with the built JAD's properties) in MicroEmulator
 * without a display, and presses its keys and commands as the host would.
 */
final class Phone {
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7;
    final WRAPPER midlet;
    final GameScreen game;

    private Phone(WRAPPER midlet) {
        this.midlet = midlet;
        this.game = midlet.game;
    }

    /** Starts WRAPPER and waits for the title screen. */
    static Phone start() {
        // The system property "jad" can point at another descriptor; the emulator runs without a
        // window.
        Headless.main(new String[] {"--usesystemclassloader", "--propertiesjad", System.getProperty("jad", "target/texas.jad"), "WRAPPER"});
        WRAPPER midlet = (WRAPPER) MIDletBridge.getCurrentMIDlet();
        long end = System.currentTimeMillis() + 20000;
        // Ready only when the game exists, the title screen is up and input is unlocked, within 20
        // seconds.
        while (midlet.game == null || GameScreen.screenState != 11 || midlet.game.inputLocked) {
            if (System.currentTimeMillis() > end) throw new AssertionError("no title screen");
            sleep(50);
        }
        return new Phone(midlet);
    }

    /** Presses a key and waits until the screen it leads to has loaded. */
    Phone key(int code) {
        // keyPressed is called directly; no release follows.
        game.keyPressed(code);
        settle();
        return this;
    }

    Phone keys(int... codes) {
        for (int code : codes) key(code);
        return this;
    }

    /** Moves the menu cursor down to the item and selects it. */
    Phone choose(int item) {
        while ((Byte) field("menuIndex") != item) key(DOWN);
        return key(FIRE);
    }

    Phone command(Command command) {
        // The command goes to whatever is current, as the host would send it.
        midlet.commandAction(command, midlet.display.getCurrent());
        settle();
        return this;
    }

    void settle() {
        // The pause lets the key's effect begin before waiting; loaded means input unlocked and
        // viewSize up to 320.
        sleep(100);
        waitFor(() -> !game.inputLocked && game.viewSize >= 320, 60000);
    }

    static void waitFor(java.util.function.BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            sleep(20);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // An interrupted wait fails the test rather than passing early.
            throw new AssertionError(e);
        }
    }

    /** Reads a private field of the game (the tests look, they do not steer through it). */
    Object field(String name) {
        try {
            Field f = GameScreen.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(game);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Lets a test place cards, pot and caps before calling the game's own logic.
     */
    void set(String name, Object value) {
        try {
            Field f = GameScreen.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(game, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static final int FIRE = -5, UP = -1, DOWN = -2;
    static final int KEY0 = Canvas.KEY_NUM0, KEY1 = Canvas.KEY_NUM1, KEY2 = Canvas.KEY_NUM2, KEY3 = Canvas.KEY_NUM3, KEY5 = Canvas.KEY_NUM5;
}
