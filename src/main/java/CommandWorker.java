import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * The background poll of HttpRequestWorker: while the player sits at an online table it posts the
 * table's q=200 request (the worker's mFullRequest) again and again on its own connection, and
 * hands the pushed records to the worker's store. It never touches the worker's direct request or
 * reply. disconnect() stops it through mFailed and mWorkerThread.
 */
public final class CommandWorker implements Runnable {
    public Thread mWorkerThread;
    public boolean mFailed;
    private final HttpRequestWorker mOwner;
    private int mPause = 10;

    public CommandWorker(HttpRequestWorker owner) {
        mOwner = owner;
    }

    /** The pause between two polls, in tenths of a second. */
    public final void setPause(int tenths) {
        mPause = tenths;
    }

    public final void run() {
        Thread current = Thread.currentThread();
        // The identity check on mWorkerThread means that replacing or clearing that field ends
        // this loop at its next pass, even if a newer thread is already running.
        while (current == mWorkerThread && !mFailed) {
            // records still waiting are handed on first, so a new batch always finds free slots
            if (mOwner.getStatus(200) != 1) poll(current);
            try {
                // mPause is in tenths of a second, so the default of 10 sleeps 10 * 100 = 1000 ms.
                Thread.sleep(mPause * 100L);
            } catch (InterruptedException e) {}
        }
    }

    private void poll(Thread current) {
        HttpConnection connection = null;
        InputStream in = null;
        try {
            connection = (HttpConnection) Connector.open(mOwner.mUrl);
            connection.setRequestMethod(HttpConnection.POST);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.openOutputStream();
            out.write(HttpRequestWorker.toUtf8(mOwner.mFullRequest));
            out.close();
            // A reply other than 200 is dropped, and the next pass retries.
            if (connection.getResponseCode() != HttpConnection.HTTP_OK) return;
            in = connection.openInputStream();
            StringBuffer text = new StringBuffer();
            // Each byte becomes one char, with no decoding here.
            int b;
            while ((b = in.read()) != -1) text.append((char) b);
            // Checked again after the blocking read, so a reply that arrives after disconnect() or
            // after a restart on a new thread is dropped instead of reaching the worker's store.
            if (current == mWorkerThread && !mFailed) {
                mOwner.handleRecords("200|" + HttpRequestWorker.extractBody(text.toString()));
            }
        } catch (Exception e) {
        } finally {
            try {
                if (in != null) in.close();
                if (connection != null) connection.close();
            } catch (Exception e) {}
        }
    }
}
