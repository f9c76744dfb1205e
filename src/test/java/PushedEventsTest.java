/*
 * Runs the real game against a local HttpServer whose first poll answers records 2, 0, 1 and whose
 * later polls repeat record 2. The test then calls sendRequest(200) the way the table tick does,
 * until all three message records have reached messageSenders. It expects the senders in
 * event-number order, with the fourth slot still empty.
 */
import static org.junit.Assert.*;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/** The poll's records reach sendRequest(200) in event-number order, whatever order they arrive in. */
public class PushedEventsTest {
    @Test
    public void recordsArrivingOutOfOrderAreHandedOnInOrder() throws Exception {
        Phone phone = Phone.start();
        GameScreen game = phone.game;
        // a server whose first poll answers records 2, 0, 1 and every later poll record 2 again
        AtomicInteger polls = new AtomicInteger();
        // Port 0 lets the system pick a free port, which getAddress reads back to build the
        // worker's URL.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // A request without a poll, such as the login, gets a bare 200. A poll record is its
            // number, a 205 event with a sender and a text, and a closing #.
            String payload = !body.contains("q=200|") ? "200|"
                    : polls.getAndIncrement() == 0 ? "200|2|205|c|three|#0|205|a|one|#1|205|b|two|#" : "200|2|205|c|three|#";
            byte[] out = ("<HTML><BODY>" + payload + "</BODY></HTML>").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        http.start();
        try {
            HttpRequestWorker link = new HttpRequestWorker("http://127.0.0.1:" + http.getAddress().getPort() + "/", "1");
            GameScreen.serverLink = link;
            link.submit("q=101|5550003|1||pw|p|s|");
            game.sendRequest(101);
            HttpRequestWorker.setSequence(0);
            link.sendCommand("q=200|5550003|1||pw|p|s|T1|", 10);
            String[] senders = (String[]) phone.field("messageSenders");
            // what the tick does at the table: hand the next record on
            Phone.waitFor(() -> {
                game.sendRequest(200);
                return !senders[2].equals("");
            }, 20000);
            // Slot 3 stays empty, so the record 2 that later polls send again is not handed on a
            // second time.
            assertArrayEquals(new String[] {"a", "b", "c", ""}, java.util.Arrays.copyOf(senders, 4));
            // At least two polls show that the repeated record 2 did arrive after the first three.
            assertTrue(polls.get() >= 2);
            link.disconnect();
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            http.stop(0);
        }
    }
}
