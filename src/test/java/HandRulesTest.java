import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** Hand ranking and pot splitting on set cards, through distributePot and the ranking it uses. */
public class HandRulesTest {
    private static Phone phone;
    private static GameScreen game;

    @BeforeClass
    public static void start() {
        phone = Phone.start();
        game = phone.game;
    }

    /** A card as the game codes it: suit * 13 + face, face 0 the ace, 1 the deuce ... 12 the king. */
    private static short card(String name) {
        // For example "Ah" is 2 * 13 + 0 = 26 and "Ks" is 3 * 13 + 12 = 51.
        return (short) ("cdhs".indexOf(name.charAt(1)) * 13 + "A23456789TJQK".indexOf(name.charAt(0)));
    }

    /** Sets the board, the hands of seats 0.. (null = not in the hand) and the pot; returns the awards. */
    private static int[] showdown(String board, int pot, int[] caps, String... hands) {
        short[] community = new short[5];
        // Board cards are two characters each, a space apart, at offsets 0, 3, 6, 9 and 12.
        for (int i = 0; i < 5; i++) community[i] = card(board.substring(i * 3, i * 3 + 2));
        phone.set("communityCards", community);
        phone.set("potTotal", pot);
        phone.set("potShare", caps);
        boolean[] allIn = new boolean[8];
        for (int seat = 0; seat < 8; seat++) {
            String hand = seat < hands.length ? hands[seat] : null;
            // Seats beyond the given hands, and null hands, are out of the hand.
            game.seatActive[seat] = hand != null;
            // A non-zero cap in potShare marks the seat as all in.
            allIn[seat] = caps[seat] != 0;
            if (hand != null) game.holeCards[seat] = new short[] {card(hand.substring(0, 2)), card(hand.substring(3, 5))};
        }
        return game.distributePot(allIn);
    }

    @Test
    public void bestHandTakesThePot() {
        // four of a kind beats a full house, which beats a flush
        int[] awards = showdown("Ah Kh 7h 2c 2d", 300, new int[8], "Qh Jh", "2h 2s", "Ac Ad");
        // Seat 1 has four twos, seat 0 an ace-high heart flush, seat 2 aces full of twos.
        assertArrayEquals(new int[] {0, 300, 0, 0, 0, 0, 0, 0}, awards);
        // two pairs with the better second pair beat two pairs and a kicker
        awards = showdown("9c 9d 5h 4s 2c", 120, new int[8], "Ah 7d", "5c Kd", "4c Qd");
        // Seat 1 has nines and fives, seat 2 nines and fours, seat 0 only nines with an ace.
        assertArrayEquals(new int[] {0, 120, 0, 0, 0, 0, 0, 0}, awards);
    }

    @Test
    public void equalHandsSplitThePot() {
        // both play the straight on the board
        int[] awards = showdown("As Kd Qc Jh Ts", 200, new int[8], "2c 3d", null, "4c 5d");
        // Seat 1 sits out; the 200 is split 100 and 100.
        assertArrayEquals(new int[] {100, 0, 100, 0, 0, 0, 0, 0}, awards);
    }

    @Test
    public void allInWinnerTakesOnlyWhatItCovered() {
        int[] caps = new int[8];
        caps[0] = 60;
        int[] awards = showdown("2c 7d 9h Js 3c", 200, caps, "Ac Ad", "Kc Kd", "4h 5h");
        // Seat 0's aces win only its cap of 60; the other 200 - 60 = 140 goes to seat 1's kings.
        assertArrayEquals(new int[] {60, 140, 0, 0, 0, 0, 0, 0}, awards);
        // two all-in seats keep their own caps
        caps = new int[8];
        caps[3] = 30;
        caps[0] = 90;
        awards = showdown("2c 7d 9h Js 3c", 200, caps, "Kc Kd", null, null, "Ac Ad", null, "4h 5h");
        // Seat 3 takes its 30, seat 0 its 90, and seat 5 the remaining 200 - 30 - 90 = 80.
        assertArrayEquals(new int[] {90, 0, 0, 30, 0, 80, 0, 0}, awards);
    }
}
