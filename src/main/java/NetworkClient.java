import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.midlet.MIDlet;

/**
 * Talks to the hall-of-fame service at the JAD's "score" address on its own thread: it posts the
 * player's name and best total and reads back the status row and the top ten.
 * response[0] = {"true" or "false", message}, then {name, score} a row, highest first.
 */
public final class NetworkClient implements Runnable {
    public HttpConnection connection;
    public boolean done;
    public boolean busy;
    public String[][] response;
    private final String url;
    private String body;

    public NetworkClient(MIDlet midlet) {
        url = midlet.getAppProperty("score");
    }

    /** Starts the request; busy stays true until the answer or a cancel (keyPressed) ends it. */
    public void send(String name, int score) {
        // Form-encoded body; the name is sent as given.
        body = "score=" + score + "&name=" + name;
        // Cleared before the thread starts so an earlier answer is never read as this one.
        response = null;
        done = false;
        busy = true;
        new Thread(this).start();
    }

    public void run() {
        String[][] result;
        HttpConnection c = null;
        try {
            c = (HttpConnection) Connector.open(url);
            connection = c;
            c.setRequestMethod(HttpConnection.POST);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = c.openOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            // Any status but 200 ends in the same failure row as a network error.
            if (c.getResponseCode() != HttpConnection.HTTP_OK) throw new Exception();
            InputStream in = c.openInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1) bytes.write(b);
            in.close();
            result = parse(new String(bytes.toByteArray(), "UTF-8"));
        } catch (Exception e) {
            result = new String[][] {{"false", "Cannot reach the Hall of Fame. Please try again later."}};
        } finally {
            try {
                if (c != null) c.close();
            } catch (Exception e) {}
        }
        // a cancel has already answered
        if (done) return;
        // The response is stored before busy drops, because hallOfFame reads it as soon as busy is
        // false.
        response = result;
        connection = null;
        done = true;
        busy = false;
    }

    /** One row a line, fields ending in '|'. */
    private static String[][] parse(String text) {
        // At most 11 rows: the status row and the top ten.
        String[][] rows = new String[11][];
        int count = 0;
        int start = 0;
        while (start < text.length() && count < 11) {
            int end = text.indexOf('\n', start);
            if (end < 0) end = text.length();
            String line = text.substring(start, end);
            int bar = line.indexOf('|');
            // Lines with no '|' or an empty first field are skipped and do not count toward the
            // 11.
            if (bar > 0) {
                int last = line.indexOf('|', bar + 1);
                // "Ann|1200|" gives {"Ann", "1200"}; with no second bar the field runs to the
                // line's end, and anything after it is ignored.
                rows[count++] = new String[] {line.substring(0, bar), line.substring(bar + 1, last < 0 ? line.length() : last)};
            }
            start = end + 1;
        }
        // This keeps response[0] present even when nothing could be read.
        if (count == 0) return new String[][] {{"false", "Bad answer from the Hall of Fame."}};
        String[][] result = new String[count][];
        System.arraycopy(rows, 0, result, 0, count);
        return result;
    }
}
