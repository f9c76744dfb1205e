/*
 * Runs the hall of fame from end to end. Two totals are posted straight to the server on port
 * 8642, then the game sends its own 500 from the High Score screen, and that 500 must be ranked
 * between them. Once the server is stopped, the same key must show the connection error instead.
 */
import static org.junit.Assert.*;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** High Score's Update sends the best total to the hall of fame and shows its top ten. */
public class HallOfFameTest {
    /**
     * Posts one form body the way the game does and reads the whole answer, so each total is
     * stored before the game asks for the list.
     */
    private static void sendScore(String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8642/score").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        c.getInputStream().readAllBytes();
    }

    @Test
    public void updateRanksTheBestTotalAndAnUnreachableServiceShowsTheError() throws Exception {
        StandInServer server = StandInServer.start(8642);
        sendScore("score=900&name=Ann");
        sendScore("score=300&name=Bob");
        Phone phone = Phone.start();
        GameScreen game = phone.game;
        game.playerData.stats[0] = 500;
        game.playerName = "Cy";
        phone.key(Phone.FIRE).choose(2);
        assertEquals(50, GameScreen.screenState);
        phone.key(Phone.LEFT_SOFT);
        assertEquals(97, GameScreen.screenState);
        assertFalse(game.showingError);
        // Row 0 is the status row, so the ranks start at index 1, highest total first.
        assertArrayEquals(new String[] {"Ann", "900"}, game.hallOfFameRows[1]);
        assertArrayEquals(new String[] {"Cy", "500"}, game.hallOfFameRows[2]);
        assertArrayEquals(new String[] {"Bob", "300"}, game.hallOfFameRows[3]);
        phone.key(Phone.DOWN);
        assertEquals(2, phone.field("rankPage"));
        phone.key(Phone.RIGHT_SOFT);
        assertEquals(50, GameScreen.screenState);

        // With nothing listening, NetworkClient's catch supplies the Cannot reach message and
        // showingError is set.
        server.stop();
        phone.key(Phone.LEFT_SOFT);
        assertEquals(97, GameScreen.screenState);
        assertTrue(game.showingError);
        assertTrue(game.errorText.startsWith("Cannot reach"));
    }
}
