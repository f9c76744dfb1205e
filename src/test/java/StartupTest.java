import static org.junit.Assert.*;

import org.junit.Test;

public class StartupTest {
    @Test
    public void titleLeadsToMenuAndItsScreens() {
        Phone phone = Phone.start();
        GameScreen game = phone.game;
        phone.key(Phone.FIRE);
        // screenState is static, so it is read on GameScreen; 12 is the menu that the other
        // screens return to.
        assertEquals(12, GameScreen.screenState);
        // Instruction: the help text from /a.d, headings on lines 0, 1 and 73
        phone.choose(1);
        assertEquals(41, GameScreen.screenState);
        String[] help = (String[]) phone.field("helpLines");
        assertEquals("Texas Hold'em", help[0]);
        assertEquals("Keys", help[73]);
        phone.key(Phone.DOWN);
        assertEquals(-270, phone.field("scrollY"));
        phone.key(Phone.RIGHT_SOFT);
        assertEquals(12, GameScreen.screenState);
        // HighScore and back
        phone.choose(2);
        assertEquals(50, GameScreen.screenState);
        phone.key(Phone.RIGHT_SOFT);
        // the fourth item turns the sound on and off
        phone.choose(3);
        String[] items = (String[]) phone.field("menuItems");
        assertEquals("Sound On", items[3]);
        // items was read before FIRE, so the next check passes only if the label is rewritten in
        // that same array.
        phone.key(Phone.FIRE);
        assertEquals("Sound Off", items[3]);
        // About
        phone.choose(4);
        assertEquals(42, GameScreen.screenState);
        phone.key(Phone.RIGHT_SOFT);
        // Exit shows the closing screen, then the MIDlet is destroyed
        phone.choose(6);
        assertEquals(20, GameScreen.screenState);
        // The MIDlet ends after this call returns, so the test polls until it is no longer
        // current.
        Phone.waitFor(() -> org.microemu.MIDletBridge.getCurrentMIDlet() != phone.midlet, 10000);
    }
}
