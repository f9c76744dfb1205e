import static org.junit.Assert.*;

import java.util.Random;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Tests run by name because b_ goes on from the table and phone that a_ leaves.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OfflineGameTest {
    // the buy-in and seven computer stacks of 250
    private static final int TABLE_TOTAL = 100 + 7 * 250;
    private static Phone phone;
    private static GameScreen game;

    @BeforeClass
    public static void buyIn() throws Exception {
        phone = Phone.start();
        game = phone.game;
        java.lang.reflect.Field random = GameScreen.class.getDeclaredField("random");
        random.setAccessible(true);
        // A fixed seed for the static random makes the deals repeat from run to run.
        random.set(null, new Random(7));
        // Start Game, the 2/4 table, a buy-in of 100
        phone.keys(Phone.FIRE, Phone.FIRE, Phone.FIRE, Phone.KEY1, Phone.KEY0, Phone.KEY0, Phone.LEFT_SOFT);
        assertEquals(90, GameScreen.screenState);
        assertEquals(100, game.seatChips[0]);
        // The buy-in of 100 is taken from the bank, leaving 1900.
        assertEquals(1900, game.playerData.stats[1]);
    }

    private static int chipsOnTable() {
        int sum = 0;
        for (int chips : game.seatChips) sum += chips;
        return sum;
    }

    /** Plays one hand with the keys, always checking or calling, until the result shows. */
    private static void playHand() {
        phone.key(Phone.KEY1);
        assertEquals(3, GameScreen.subState);
        long end = System.currentTimeMillis() + 60000;
        // Waits until the hand has ended and the table is back in phase 0.
        while (!(game.handStarted && game.phase == 0)) {
            assertTrue("hand did not end", System.currentTimeMillis() < end);
            // Keys are pressed only on the player's own turn with choices showing; other seats act
            // by themselves.
            if (game.activeSeat == game.mySeat && game.phase == 0 && game.choiceCount > 0) {
                // options are {check, bet, fold}, {check, fold}, {raise, call, fold} or {call, fold}
                phone.key(game.actionSet[0] == 1 ? Phone.KEY2 : Phone.KEY1);
            }
            Phone.sleep(20);
        }
    }

    @Test
    public void a_handsArePlayedToTheEndWithChipsConserved() {
        for (int hand = 0; hand < 3; hand++) {
            playHand();
            assertTrue(game.resultCode >= 1 && game.resultCode <= 3);
            // No chips may be created or lost across a hand: the table always holds 1850.
            assertEquals(TABLE_TOTAL, chipsOnTable());
            phone.key(Phone.KEY5);
            assertEquals(1, GameScreen.subState);
            assertEquals("1.Start Game", game.actionChoices[0]);
        }
    }

    @Test
    public void b_leavingSavesAndContinueRestores() {
        // the table menu's Main Menu leaves mid-hand: the pot goes to a seat still in the hand
        phone.key(Phone.KEY1);
        // Waits for the player's turn so that leaving happens in the middle of a hand.
        Phone.waitFor(() -> game.activeSeat == game.mySeat && game.phase == 0 && game.choiceCount > 0, 30000);
        phone.keys(Phone.LEFT_SOFT, Phone.FIRE);
        assertEquals(12, GameScreen.screenState);
        assertEquals(TABLE_TOTAL, chipsOnTable());
        int[] chips = game.seatChips.clone();
        int credit = game.playerData.stats[1];
        // The save holds the player's stack as it was at leaving.
        assertEquals(chips[0], new SaveData().stats[11]);
        // Start Game now offers Continue, which restores the seats
        phone.keys(Phone.FIRE);
        assertEquals(1, GameScreen.subState);
        phone.key(Phone.FIRE);
        assertEquals(90, GameScreen.screenState);
        // Continue takes the saved stack out of the bank again.
        assertEquals(credit - chips[0], game.playerData.stats[1]);
        for (int seat = 0; seat < 8; seat++) assertEquals(chips[seat], game.seatChips[seat]);
    }
}
