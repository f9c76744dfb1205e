/*
 * Logs in against the server on port 8642 and checks the account screens. Login registers an
 * unknown number and refuses a wrong password; User Info saves a name, an about text and a new
 * password; Ranks shows three ranks. The tests run in name order and share one phone and one
 * session, so each one starts where the previous one left the menu.
 */
import static org.junit.Assert.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Login, the account screens and their refusals against the stand-in server. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OnlineAccountTest {
    private static StandInServer server;
    private static Phone phone;
    private static GameScreen game;

    @BeforeClass
    public static void start() throws Exception {
        // One server serves all three tests, and stop() ends it after the last one.
        server = StandInServer.start(8642);
        phone = Phone.start();
        game = phone.game;
        phone.key(Phone.FIRE);
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    /** The right soft key on the main menu opens the login form; Login sends 101. */
    static void login(Phone phone, String number, String password) {
        phone.key(Phone.RIGHT_SOFT);
        assertEquals(95, GameScreen.screenState);
        // The fields are set only once the form is current and its password field exists.
        Phone.waitFor(() -> phone.midlet.passwordField != null && phone.midlet.display.getCurrent() == phone.midlet.form, 5000);
        phone.midlet.nameField.setString(number);
        phone.midlet.passwordField.setString(password);
        phone.command(phone.midlet.loginCmd);
        // Login always lands on the menu (12), whatever the answer. subState then tells success
        // (2) from refusal (0), as ScreenLoader's code 101 sets it.
        assertEquals(12, GameScreen.screenState);
    }

    /** Change Password on the User Info form: the old password and the new one twice, then OK. */
    private static void changePassword(String old, String next) {
        phone.command(phone.midlet.changePasswordCmd);
        Phone.waitFor(() -> phone.midlet.display.getCurrent() == phone.midlet.form && phone.midlet.form.getTitle().equals("Change Password"), 5000);
        phone.midlet.passwordField.setString(old);
        phone.midlet.newPasswordField.setString(next);
        phone.midlet.confirmPasswordField.setString(next);
        phone.command(phone.midlet.okCmd);
    }

    private static void logout() {
        phone.key(Phone.RIGHT_SOFT);
        // Logout (code 102) sets subState to 0 whatever the server answers.
        assertEquals(0, GameScreen.subState);
    }

    @Test
    public void a_firstLoginRegistersAndAWrongPasswordIsRefused() {
        login(phone, "5550001", "secret");
        assertEquals(2, GameScreen.subState);
        assertFalse(GameScreen.errorShown);
        logout();
        login(phone, "5550001", "wrong");
        assertEquals(0, GameScreen.subState);
        assertTrue(GameScreen.errorShown);
        assertEquals("Wrong password", phone.field("serverMessage"));
    }

    @Test
    public void b_changedInfoIsSavedAndTheNewPasswordLogsIn() {
        // a_ ended on a refusal. KEY0 is pressed before the next login, as it is after each
        // refusal below.
        phone.key(Phone.KEY0);
        login(phone, "5550001", "secret");
        phone.choose(2);
        assertEquals(60, GameScreen.screenState);
        phone.command(phone.midlet.changeNameCmd);
        Phone.waitFor(() -> phone.midlet.display.getCurrent() == phone.midlet.form && phone.midlet.form.getTitle().equals("Change Name"), 5000);
        phone.midlet.nameField.setString("Ann");
        phone.command(phone.midlet.okCmd);
        phone.command(phone.midlet.changeAboutCmd);
        Phone.waitFor(() -> phone.midlet.display.getCurrent() == phone.midlet.messageBox, 5000);
        // The backslash checks that the text escaped by escapeField comes back unchanged from the
        // server.
        phone.midlet.messageBox.setString("c:\\new");
        phone.command(phone.midlet.okCmd);
        changePassword("secret", "better");
        assertEquals(60, GameScreen.screenState);
        phone.command(phone.midlet.saveCmd);
        assertFalse(GameScreen.errorShown);
        // Save shows the User Info form again with the saved values
        Phone.waitFor(() -> phone.midlet.display.getCurrent() == phone.midlet.form && phone.midlet.form.getTitle().equals("User Info"), 5000);
        assertEquals("Ann\n", phone.midlet.nameItem.getText());
        // a wrong old password is refused: the menu shows the server's message in the ERROR box
        changePassword("nope", "worse");
        // On a refusal, account() sends the player to the menu (12) with subState 2 instead of
        // User Info (60).
        phone.command(phone.midlet.saveCmd);
        assertEquals(12, GameScreen.screenState);
        assertTrue(GameScreen.errorShown);
        assertEquals("Wrong old password", phone.field("serverMessage"));
        // Keys are sent only once the game canvas is current again.
        Phone.waitFor(() -> phone.midlet.display.getCurrent() == game, 5000);
        phone.key(Phone.KEY0);
        logout();
        login(phone, "5550001", "secret");
        assertTrue(GameScreen.errorShown);
        phone.key(Phone.KEY0);
        login(phone, "5550001", "better");
        assertEquals(2, GameScreen.subState);
        // the saved name and about text come back with the info
        game.playerName = "";
        game.aboutMe = "";
        phone.choose(2);
        assertEquals("Ann", game.playerName);
        assertEquals("c:\\new", game.aboutMe);
        phone.command(phone.midlet.cancelCmd);
    }

    @Test
    public void c_ranksAreShown() {
        // Ranks runs code 1008 and opens screen 51 on success.
        phone.choose(3);
        assertEquals(51, GameScreen.screenState);
        assertArrayEquals(new int[] {1, 1, 1}, (int[]) phone.field("ranks"));
        // The right soft key returns to the logged-in menu.
        phone.key(Phone.RIGHT_SOFT);
        assertEquals(2, GameScreen.subState);
    }
}
