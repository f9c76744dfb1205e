/*
 * Runs form-encoded HTTP POST requests one at a time on a background thread. submit prefixes the
 * game id, queues the request in a static ten-slot queue and, when idle, opens a connection and
 * starts run. run writes the body as UTF-8, reads the whole reply, cuts out the text between the
 * HTML body markers and splits it into 30-field string arrays. Replies of a non-200 request type
 * go to mLastResponse, while type-200 batches are split into records that are kept only in
 * sequence order. Callers poll getStatus, then call takeResponse or takeError. The queue, response
 * buffers and sequence counter are static and shared by every instance.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

// Background HTTP worker: queues form-encoded requests, posts them one at a
// time and splits the '#'/'|' delimited reply into string fields.
public final class HttpRequestWorker implements Runnable {
    /**
     * Opened by openConnection and closed and nulled by run's finally or by disconnect, so
     * openConnection must run before each pass of run.
     */
    private HttpConnection mConnection = null;
    private OutputStream mOutputStream = null;
    public InputStream mInputStream = null;
    String mUrl = "";
    public String mRequestParams = "";
    public String mFullRequest = "";
    private boolean mFailed;
    /**
     * Set by submit until run finds the queue empty; while it is set, submit only enqueues and the
     * running thread picks the request up later.
     */
    public boolean mBusy = false;
    private boolean mHasError = false;
    private boolean mCancelled;
    /**
     * run compares its own thread with this field at each checkpoint, so nulling or replacing it
     * makes an older thread return early.
     */
    public Thread mWorkerThread;
    private String mStatusMessage = "";
    private String mResponseCode = "";
    /**
     * Sequence number the next pushed record must carry in its second field; storeResponse drops
     * records that differ and advances it on each stored one.
     */
    private static int mExpectedSequence = -99;
    private static int mQueueIndex = 0;
    private static int mQueueSize = 10;
    public static int mQueueCount = 0;

    /**
     * Set in the constructor: '#' ends a pushed record, and '|' separates fields and also ends the
     * request-type value in run.
     */
    private char mRecordSeparator;
    private char mFieldSeparator;

    /**
     * An empty string marks a free slot; every request starts with "gid=", so a queued item is
     * never empty.
     */
    private static String[] mQueue = {"", "", "", "", "", "", "", "", "", ""};
    /**
     * Replaced by a fresh array of 30 empty strings on every submit, and swapped out by
     * takeResponse.
     */
    private static String[] mLastResponse;
    // Pushed records (code 200) waiting for sendRequest(200): mQueueSize rows of 30 fields, oldest first.
    private static String[][] mResponses = new String[mQueueSize][30];
    static {
        // Rows start as empty strings because getStatus, storeResponse and takeResponse call
        // equals on field 0 and would fail on null.
        for (int i = 0; i < mQueueSize; i++) for (int j = 0; j < 30; j++) mResponses[i][j] = "";
    }
    /**
     * sendCommand starts this on a new thread; disconnect sets its mFailed and drops its thread
     * reference.
     */
    private final CommandWorker mPoller = new CommandWorker(this);
    public boolean mFinished;
    private String mLastError;
    private String mGameId;

    /**
     * url is given to Connector.open on every request, and gameId is sent as gid= at the front of
     * each request.
     */
    public HttpRequestWorker(String url, String gameId) {
        this.mUrl = url;
        this.mRecordSeparator = '#';
        this.mFieldSeparator = '|';
        this.mFinished = false;
        this.mLastError = "";
        this.mGameId = gameId;
    }

    /**
     * Blanks the arrays in place, so getStatus returns 0 afterwards unless an error is pending.
     */
    public static void clearBuffers() {
        for (int i = 0; i < mQueueSize; i++) {
            String[] slots = mResponses[i];
            for (int j = 0; j < 30; j++) {
                slots[j] = "";
                mLastResponse[j] = "";
            }
        }
    }

    /**
     * After this, the next stored record must carry sequence 0.
     */
    public static void resetSequence() { mExpectedSequence = 0; }
    public static void setSequence(int seq) { mExpectedSequence = seq; }
    public static int getSequence() { return mExpectedSequence; }

    /**
     * mCancelled makes a running pass return at its next checkpoint. A close that throws skips the
     * remaining closes, but the sequence reset and buffer clearing after the catch still run.
     */
    public final void disconnect() {
        try {
            this.mCancelled = true;
            this.mPoller.mFailed = true;
            if (this.mPoller.mWorkerThread != null) this.mPoller.mWorkerThread = null;
            // Clearing this keeps the old thread stopped even after mCancelled goes back to false
            // below, because its checkpoints compare thread identity.
            if (this.mWorkerThread != null) this.mWorkerThread = null;
            if (this.mInputStream != null) { this.mInputStream.close(); this.mInputStream = null; }
            if (this.mOutputStream != null) { this.mOutputStream.close(); this.mOutputStream = null; }
            if (this.mConnection != null) { this.mConnection.close(); this.mConnection = null; }
            this.mBusy = false;
        } catch (Exception e) { }
        // Until resetSequence or setSequence is called, only a record whose sequence field is -99
        // would be stored.
        mExpectedSequence = -99;
        this.mCancelled = false;
        clearBuffers();
    }

    /**
     * Builds mFullRequest and starts the poller on a fresh thread with a pause of 10; the previous
     * thread reference is replaced, not joined.
     */
    public final void sendCommand(String params, int length) {
        this.mFullRequest = "gid=" + this.mGameId + "&" + params;
        this.mPoller.mWorkerThread = null;
        this.mPoller.setPause(10);
        this.mPoller.mWorkerThread = new Thread(this.mPoller);
        this.mPoller.mFailed = false;
        this.mPoller.mWorkerThread.start();
    }

    // Opens the POST connection with fixed request headers.
    public final void openConnection() {
        // If Connector.open fails, mConnection stays null and run's openOutputStream throws, which
        // run reports as a connection error; run overwrites the message set here.
        try {
            this.mConnection = (HttpConnection) Connector.open(this.mUrl);
            this.mConnection.setRequestMethod(HttpConnection.POST);
            this.mConnection.setRequestProperty("IF-Modified-Since", "20 Nov 2001 16:33:19 GMT");
            this.mConnection.setRequestProperty("User-Agent", "Profile/MIDP-1.0 Configuration/CLDC-1.0");
            this.mConnection.setRequestProperty("Content-Language", "en-US");
            this.mConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        } catch (IOException e) {
            this.mStatusMessage = "Connection error.\nPlease try again";
            this.mFailed = true;
        } catch (Exception e) {
            this.mStatusMessage = "Connection error.\nPlease try again";
            this.mFailed = true;
        }
    }

    /**
     * Returns false when all ten slots are taken, and submit then drops the request without
     * notice.
     */
    private static boolean enqueue(String item) {
        for (int i = 0; i < mQueueSize; i++) {
            if (mQueue[i].equals("")) { mQueue[i] = item; return true; }
        }
        return false;
    }

    /**
     * Returns "" when the queue is empty; the shift keeps requests in first-in, first-out order.
     */
    private static String dequeue() {
        String item = "";
        if (!mQueue[0].equals("")) {
            item = mQueue[0];
            for (int i = 1; i < mQueueSize; i++) mQueue[i - 1] = mQueue[i];
            mQueue[mQueueSize - 1] = "";
        }
        return item;
    }

    // Submit a request: enqueue, open, and kick the worker thread only
    // when idle (the thread later chains via dequeue).
    public final synchronized void submit(String params) {
        // Example: gameId "g1" and params "t=5|" give "gid=g1&t=5|".
        String request = "gid=" + this.mGameId + "&" + params;
        // This happens before enqueue, even when the queue is full, so an unread non-200 reply is
        // discarded.
        mLastResponse = new String[30];
        for (int i = 0; i < 30; i++) mLastResponse[i] = "";
        if (!enqueue(request)) return;
        if (this.mBusy) return;
        this.mBusy = true;
        this.openConnection();
        // Takes the oldest request, which after disconnect may be one left in the queue rather
        // than the one just added.
        this.mRequestParams = dequeue();
        this.mWorkerThread = null;
        this.mInputStream = null;
        // Any earlier thread sees a different mWorkerThread at its next checkpoint and returns.
        this.mWorkerThread = new Thread(this);
        this.mWorkerThread.start();
    }

    // Batched response: skip the 4-char "200|" prefix, require a "200"
    // status before the first '|', then hand each '#'-terminated record,
    // prefixed with a 200 status, to handleRecord.
    void handleRecords(String responseText) {
        // Example: "200|200|7|a|#8|b|#" leaves payload "200|7|a|#8|b|#"; the first '|' confirms
        // "200", and the records become "200|7|a|" and "200|8|b|". Text after the last '#' is
        // dropped, and input shorter than four characters throws.
        String payload = responseText.substring(4, responseText.length());
        int payloadLen = payload.length();
        String record = "";
        boolean inRecords = false;
        for (int i = 0; i < payloadLen; i++) {
            if (payload.charAt(i) == this.mRecordSeparator && inRecords) {
                record = "200" + this.mFieldSeparator + record;
                this.handleRecord(record);
                record = "";
            } else if (payload.charAt(i) == this.mFieldSeparator && !inRecords) {
                // A batch whose status field is not "200" is ignored completely.
                if (!record.equals("200")) return;
                inRecords = true;
                record = "";
            } else {
                record = record + payload.charAt(i);
            }
        }
    }

    /**
     * A field is stored only when a '|' follows it, so "5|x|y" yields fields "5" and "x" but not
     * "y". A 31st separator throws.
     */
    private void handleRecord(String responseText) {
        int responseLength = responseText.length();
        String[] fields = new String[30];
        String field = "";
        int fieldIndex = 0;
        for (int i = 0; i < 30; i++) fields[i] = "";
        for (int i = 0; i < responseLength; i++) {
            if (responseText.charAt(i) == this.mFieldSeparator) {
                fields[fieldIndex] = field;
                field = "";
                fieldIndex++;
            } else {
                field = field + responseText.charAt(i);
            }
        }
        // A non-numeric first field throws NumberFormatException, which run catches.
        if (Integer.parseInt(fields[0]) != 200) {
            // Non-200 replies replace mLastResponse directly and skip the sequence check.
            mLastResponse = fields;
            return;
        }
        HttpRequestWorker.storeResponse(fields);
    }

    /**
     * Returns 1 when data is waiting for this kind of code, -1 when an error is pending, and 0
     * otherwise; waiting data takes priority over an error.
     */
    public final int getStatus(int code) {
        if (code != 200) {
            if (!mLastResponse[0].equals("")) return 1;
            if (this.mHasError) return -1;
            return 0;
        }
        if (!mResponses[0][0].equals("")) return 1;
        if (this.mHasError) return -1;
        return 0;
    }

    /**
     * Clearing mHasError stops getStatus from reporting the same error again.
     */
    public final String takeError() {
        String err = this.mLastError;
        this.mLastError = "";
        this.mHasError = false;
        return err;
    }

    /**
     * For a non-200 type it hands over mLastResponse and blanks it. For 200 it removes the oldest
     * stored row and shifts the rest up. It returns 30 empty strings when nothing is waiting.
     */
    public static synchronized String[] takeResponse(int type) {
        String[] ret = new String[30];
        for (int i = 0; i < 30; i++) ret[i] = "";
        if (type != 200) {
            ret = mLastResponse;
            mLastResponse = new String[30];
            for (int i = 0; i < 30; i++) mLastResponse[i] = "";
        } else {
            if (!mResponses[0][0].equals("")) {
                ret = mResponses[0];
                for (int i = 1; i < mQueueSize; i++) mResponses[i - 1] = mResponses[i];
                mResponses[mQueueSize - 1] = new String[30];
                for (int i = 0; i < 30; i++) mResponses[mQueueSize - 1][i] = "";
                if (mQueueCount++ > mQueueSize) mQueueCount = mQueueSize;
            } else {
                for (int i = 0; i < 30; i++) ret[i] = "";
            }
        }
        return ret;
    }

    /**
     * Rows fill from index 0 and takeResponse shifts them up, so the first empty slot follows the
     * newest record. Example: with expected 7, records 7 then 8 are stored and the counter reaches
     * 9, while a record 9 arriving before 8 is dropped, not held. When all rows are full, the
     * record is dropped and the counter does not move.
     */
    private static synchronized void storeResponse(String[] fields) {
        for (int i = 0; i < mQueueSize; i++) {
            if (mResponses[i][0].equals("") && HttpRequestWorker.mExpectedSequence == Integer.parseInt(fields[1])) {
                HttpRequestWorker.mExpectedSequence++;
                if (mQueueCount-- < 0) mQueueCount = 0;
                mResponses[i] = fields;
                return;
            }
        }
    }

    /**
     * Each char becomes one to three bytes by its value. Example: 'é' (233) gives 192|(233>>6)=195
     * and 128|(233&63)=169.
     */
    static byte[] toUtf8(String str) {
        byte[] bytes;
        if (str == null) throw new IllegalArgumentException("Cannot convert null string to UTF-8");
        int strLength = str.length();
        if (strLength == 0) return new byte[0];
        if (strLength == 1) {
            char ch = str.charAt(0);
            if (ch <= 127) return new byte[]{(byte) ch};
            if (ch <= 2047) return new byte[]{(byte) (192 | (ch >> 6)), (byte) (128 | (ch & 63))};
            return new byte[]{(byte) (224 | (ch >> 12)), (byte) (128 | ((ch >> 6) & 63)), (byte) (128 | (ch & 63))};
        }
        bytes = new byte[utf8Length(str)];
        int pos = 0;
        for (int i = 0; i < strLength; i++) {
            char ch = str.charAt(i);
            if (ch <= 127) { bytes[pos++] = (byte) ch; }
            else if (ch <= 2047) { bytes[pos++] = (byte) (192 | (ch >> 6)); bytes[pos++] = (byte) (128 | (ch & 63)); }
            else {
                bytes[pos++] = (byte) (224 | (ch >> 12));
                bytes[pos++] = (byte) (128 | ((ch >> 6) & 63));
                bytes[pos++] = (byte) (128 | (ch & 63));
            }
        }
        return bytes;
    }

    /**
     * Counts 1 byte for chars 1 to 127, 3 above 2047, and 2 for the rest, char 0 included.
     */
    private static int utf8Length(String str) {
        if (str == null) throw new IllegalArgumentException("Cannot calculate UTF-8 length of null string");
        int unicodeSum = 0;
        for (int i = 0; i < str.length(); i++) {
            char ch = str.charAt(i);
            if (ch >= 1 && ch <= 127) unicodeSum++;
            else if (ch > 2047) unicodeSum += 3;
            else unicodeSum += 2;
        }
        return unicodeSum;
    }

    // Pull the record out of the raw reply, delimited by the
    // <HTML><BODY> ... </BODY></HTML> markers.
    static String extractBody(String str) {
        // If no markers are found, from and to stay 0 and the result is "".
        int from = 0;
        int length = str.length();
        int to = 0;
        for (int i = 0; i < length; i++) {
            if (str.charAt(i) == '<') {
                // A '<' closer to the end than the marker length makes substring throw, which run
                // reports as a failure.
                if (str.substring(i, i + 12).equals("<HTML><BODY>")) {
                    // With the loop's own increment, i moves past the 12-character marker.
                    // Example: "<HTML><BODY>ok</BODY></HTML>" gives from 12 and to 14, so the
                    // result is "ok".
                    i += 10;
                    from = i + 2;
                } else if (str.substring(i, i + 14).equals("</BODY></HTML>")) {
                    to = i;
                    break;
                }
            }
        }
        return str.substring(from, to);
    }

    /**
     * Each loop pass sends one request and loops while mBusy stays true. The chaining block at the
     * end decides whether another pass follows.
     */
    public final void run() {
        Thread currentThread = Thread.currentThread();
        do {
            this.mFailed = false;
            this.mBusy = true;
            try {
                // Returning here and at the later checkpoints skips both error reporting and queue
                // chaining.
                if (currentThread != this.mWorkerThread || this.mCancelled) return;
                try {
                    this.mOutputStream = this.mConnection.openOutputStream();
                    if (currentThread != this.mWorkerThread || this.mCancelled) return;
                    if (this.mRequestParams != null) {
                        // The response type is the value after the last '=' before
                        // the first '|' (or before the last character).
                        String params = this.mRequestParams;
                        // Example: "gid=g1&t=200|" stops at '|' after the last '=' and gives
                        // "200". The scan also stops at the last character, which is never
                        // included.
                        int paramsLength = params.length();
                        int valueStart = 0;
                        int valueEnd = 0;
                        for (int i = 0; i < paramsLength; i++) {
                            if (params.charAt(i) == this.mFieldSeparator || i + 1 == paramsLength) {
                                valueEnd = i;
                                break;
                            }
                            if (params.charAt(i) == '=') valueStart = i + 1;
                        }
                        this.mResponseCode = params.substring(valueStart, valueEnd);
                        System.out.println("params: " + this.mRequestParams);
                        this.mOutputStream.write(toUtf8(this.mRequestParams));
                    }
                } catch (IOException e) {
                    // A write failure only sets the message, and the pass continues to
                    // getResponseCode.
                    this.mStatusMessage = "No connection available. Try again.";
                } finally {
                    try {
                        if (this.mOutputStream != null) this.mOutputStream.close();
                    } catch (IOException e) {
                    } finally {
                        this.mOutputStream = null;
                    }
                }
                if (currentThread != this.mWorkerThread || this.mCancelled) return;
                // This checks the HTTP status, which is separate from the request-type code taken
                // from the params.
                if (this.mConnection.getResponseCode() != 200) {
                    this.mStatusMessage = "Connection error. Please try again";
                    this.mFailed = true;
                } else {
                    this.mStatusMessage = "Downloading. Please wait";
                    this.mInputStream = this.mConnection.openInputStream();
                    if (currentThread != this.mWorkerThread || this.mCancelled) return;
                    if (this.mInputStream == null) {
                        this.mStatusMessage = "Server connection error. Please try again.";
                        this.mFailed = true;
                    } else {
                        try {
                            StringBuffer responseText = new StringBuffer();
                            int b;
                            // Each byte becomes one char, so multi-byte UTF-8 in the reply is not
                            // decoded.
                            while ((b = this.mInputStream.read()) != -1) {
                                responseText.append((char) b);
                            }
                            System.out.println("response:" + responseText + ":");
                            // Example: type "200" and body "200|7|a|#" give "200|200|7|a|#" for
                            // handleRecords, while a non-200 type puts the type in field 0 for
                            // handleRecord.
                            String framedText = this.mResponseCode + "|" + extractBody(responseText.toString());
                            int responseCode = Integer.parseInt(this.mResponseCode);
                            if (responseCode != 200) {
                                this.handleRecord(framedText);
                            } else {
                                this.handleRecords(framedText);
                            }
                            this.mStatusMessage = "Retrieving data. Please wait";
                            if (currentThread != this.mWorkerThread || this.mCancelled) return;
                        } catch (Exception oom) {
                            this.mStatusMessage = "Out of memory. Close the application and try again.";
                            this.mFailed = true;
                        }
                    }
                }
            } catch (IOException e) {
                this.mStatusMessage = "Connection error. Please try again";
                this.mFailed = true;
            } catch (Exception e) {
                this.mStatusMessage = "Connection error. Please try again";
                this.mFailed = true;
            } finally {
                try {
                    // Close failures are ignored, but one failure skips the remaining closes in
                    // this block.
                    if (this.mConnection != null) { this.mConnection.close(); this.mConnection = null; }
                    if (this.mInputStream != null) { this.mInputStream.close(); this.mInputStream = null; }
                    if (this.mOutputStream != null) { this.mOutputStream.close(); this.mOutputStream = null; }
                } catch (Exception e) { }
            }
            if (currentThread != this.mWorkerThread || this.mCancelled) return;
            // The failure is moved to mHasError and mLastError, where getStatus and takeError read
            // it.
            if (this.mFailed) {
                this.mHasError = this.mFailed;
                this.mLastError = this.mStatusMessage;
                this.mStatusMessage = "";
            }
            this.mFinished = true;
            System.gc();
            // Taken with submit's lock, so a request queued while the queue looks empty is not left behind.
            if (!this.mCancelled) synchronized (this) {
                if (!mQueue[0].equals("")) {
                    this.mRequestParams = dequeue();
                    try {
                        // The one-second pause holds this lock, so any submit call waits until it
                        // ends.
                        Thread.sleep(1000L);
                    } catch (Exception sleepEx) { }
                    // mBusy is still true here, so the loop runs again on the new connection.
                    this.openConnection();
                } else {
                    // Cleared under the lock, so the next submit sees the worker idle and starts a
                    // new thread.
                    this.mBusy = false;
                }
            }
        } while (this.mBusy);
    }
}
