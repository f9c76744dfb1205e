import static org.junit.Assert.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** An online table against the stand-in server and its stand-in opponent. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OnlineTableTest {
    private static StandInServer server;
    private static Phone phone;
    private static GameScreen game;

    @BeforeClass
    public static void start() throws Exception {
        server = StandInServer.start(8642);
        phone = Phone.start();
        game = phone.game;
        phone.key(Phone.FIRE);
        // an offline table first: the online table must still start its own poll
        phone.keys(Phone.FIRE, Phone.FIRE, Phone.KEY1, Phone.KEY0, Phone.KEY0, Phone.LEFT_SOFT);
        assertEquals(90, GameScreen.screenState);
        phone.keys(Phone.LEFT_SOFT, Phone.FIRE);
        assertEquals(12, GameScreen.screenState);
        OnlineAccountTest.login(phone, "5550002", "pw");
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    private static int opponentSeat() {
        for (int seat = 0; seat < 8; seat++) {
            // The opponent is the first other seat holding chips.
            if (seat != game.mySeat && game.seatChips[seat] > 0) return seat;
        }
        throw new AssertionError("no opponent");
    }

    /** Opens the table menu (Resume closes one left open by an earlier screen). */
    private static void openTableMenu() {
        // An open table menu is closed with Resume first, so LEFT_SOFT always opens it afresh.
        if ((Boolean) phone.field("menuPending")) phone.key(Phone.RIGHT_SOFT);
        phone.key(Phone.LEFT_SOFT);
        assertTrue((Boolean) phone.field("menuPending"));
    }

    @Test
    public void a_joinAndPlayAHand() {
        // Find(Table): the 2/4 limit, a buy-in of 100 checked against the bank roll, the table list
        phone.key(Phone.FIRE);
        assertEquals(80, GameScreen.screenState);
        phone.keys(Phone.FIRE, Phone.KEY1, Phone.KEY0, Phone.KEY0, Phone.LEFT_SOFT);
        assertEquals(81, GameScreen.screenState);
        // The first listed table is 101, the number typed below.
        assertEquals(101, ((int[]) phone.field("tableIds"))[0]);
        // Select opens the search form; OK joins the typed table
        phone.key(Phone.FIRE);
        assertEquals(87, GameScreen.screenState);
        Phone.waitFor(() -> phone.midlet.display.getCurrent() == phone.midlet.form && phone.midlet.tableNumberField != null, 5000);
        // an empty table number leaves the form open
        phone.command(phone.midlet.okCmd);
        assertSame(phone.midlet.form, phone.midlet.display.getCurrent());
        phone.midlet.tableNumberField.setString("101");
        phone.command(phone.midlet.okCmd);
        assertEquals(91, GameScreen.screenState);
        assertEquals(100, game.seatChips[game.mySeat]);
        int opponent = opponentSeat();
        // Only these two seats play, so their combined stacks must be the same after the hand.
        int total = game.seatChips[game.mySeat] + game.seatChips[opponent];
        // key 1 sits in; the hand is dealt from the pushed events and played with the keys
        phone.key(Phone.KEY1);
        // The hand moves only as fast as the polled events arrive, hence the long limit.
        long end = System.currentTimeMillis() + 120000;
        while (game.resultCode == 0) {
            assertTrue("no result", System.currentTimeMillis() < end);
            // Online, a key counts only while turnActive is also set.
            if (game.activeSeat == game.mySeat && game.phase == 0 && game.choiceCount > 0 && GameScreen.turnActive) {
                phone.key(game.actionSet[0] == 1 ? Phone.KEY2 : Phone.KEY1);
            }
            Phone.sleep(50);
        }
        assertEquals(total, game.seatChips[game.mySeat] + game.seatChips[opponent]);
        // Two hole cards that are the same would mean the pushed deal was read wrongly.
        assertNotEquals(game.holeCards[game.mySeat][0], game.holeCards[game.mySeat][1]);
    }

    @Test
    public void b_messagesReachTheMessageBox() {
        // the first key after a result resets the table; then the table menu: Messages, Reply, Send
        phone.key(Phone.KEY0);
        assertEquals("1.Sit In", game.actionChoices[0]);
        openTableMenu();
        phone.choose(2);
        assertEquals(92, GameScreen.screenState);
        phone.command(phone.midlet.replyCmd);
        phone.midlet.messageBox.setString("good game c:\\new");
        phone.command(phone.midlet.sendCmd);
        // The sent message comes back only through the poll and is stored with a trailing line
        // break.
        Phone.waitFor(() -> "good game c:\\new\n".equals(firstLine(0)), 20000);
        // the stand-in names a new account "Guest"
        assertEquals("Guest", ((String[]) phone.field("messageSenders"))[0]);
        phone.command(phone.midlet.cancelCmd);
        assertEquals(91, GameScreen.screenState);
    }

    private static String firstLine(int slot) {
        java.util.Vector[] lists = (java.util.Vector[]) phone.field("messageLists");
        // A missing or empty list gives null, so waitFor keeps waiting.
        return lists[slot] == null || lists[slot].isEmpty() ? null : (String) lists[slot].elementAt(0);
    }

    @Test
    public void c_opponentDetailsAndAddBuddy() {
        int opponent = opponentSeat();
        openTableMenu();
        phone.choose(1);
        assertEquals(93, GameScreen.screenState);
        while (game.seatCursor != opponent) phone.key(game.seatCursor < opponent ? -4 : -3);
        phone.key(Phone.LEFT_SOFT);
        assertEquals(94, GameScreen.screenState);
        assertEquals(game.playerName, ((String[]) phone.field("seatNames"))[opponent]);
        phone.command(phone.midlet.addBuddyCmd);
        // Adding the buddy returns to seat selection without an error.
        assertFalse(GameScreen.errorShown);
        assertEquals(93, GameScreen.screenState);
        Phone.waitFor(() -> phone.midlet.display.getCurrent() == game, 5000);
        phone.key(Phone.RIGHT_SOFT);
        assertEquals(91, GameScreen.screenState);
    }

    @Test
    public void d_leaveThenListAndDeleteTheBuddy() throws Exception {
        // table menu: Main Menu leaves the table (102), which stops the table's poll
        openTableMenu();
        phone.key(Phone.FIRE);
        assertEquals(12, GameScreen.screenState);
        assertEquals(0, GameScreen.subState);
        java.lang.reflect.Field poller = HttpRequestWorker.class.getDeclaredField("mPoller");
        poller.setAccessible(true);
        // A null worker thread means leaving the table stopped its poll.
        assertNull(((CommandWorker) poller.get(GameScreen.serverLink)).mWorkerThread);
        OnlineAccountTest.login(phone, "5550002", "pw");
        phone.choose(1);
        assertEquals(82, GameScreen.screenState);
        // The buddy added earlier is the only entry; FIRE then deletes it.
        assertEquals(1, phone.field("tableCount"));
        phone.key(Phone.FIRE);
        assertEquals(82, GameScreen.screenState);
        assertEquals(0, phone.field("tableCount"));
        // an empty buddy list is drawn
        phone.key(Phone.RIGHT_SOFT);
        phone.choose(1);
        assertEquals(82, GameScreen.screenState);
        // Painting with an empty list must not throw; the buffer has the game's 240x320 size.
        game.paint(javax.microedition.lcdui.Image.createImage(240, 320).getGraphics());
    }
}
