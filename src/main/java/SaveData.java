import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Date;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Keeps the player's stats and ids in the "TEXAS" record store.
 */
public final class SaveData{

    public int[] stats;
    public String sessionId;
    public String subscriberId;
    public String playerName;

    /**
     * Loads the saved data. If it cannot be read, a new record holding
     * zeroed stats and a new time-based session id is written.
     */
    public SaveData(){
        // Thirteen ints: 0 is the best total, 1 the running total, 2 to 9 the scores, 10 chips, 11
        // last hands and 12 the multiplier.
        stats  = new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
        sessionId = "";
        subscriberId = "";
        playerName = "";
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("TEXAS", true);
            RecordEnumeration rs = store.enumerateRecords(null, null, true);
            // Only the first enumerated record is read; an empty store throws here, and the catch
            // block then writes a new record.
            byte[] record = store.getRecord(rs.nextRecordId());
            ByteArrayInputStream bytes = new ByteArrayInputStream(record);
            DataInputStream in = new DataInputStream(bytes);
            for (int i = 0; i < 13; i++) {
                stats[i] = in.readInt();
            }
            sessionId = in.readUTF();
            subscriberId = in.readUTF();
            playerName = in.readUTF();
            store.closeRecordStore();
        } catch (Exception e) {
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(bytes);
                for (int i = 0; i < 13; i++) {
                    out.writeInt(stats[i]);
                }
                // The session id is the current time in milliseconds, written as decimal text.
                sessionId = Long.toString(new Date().getTime());
                out.writeUTF(sessionId);
                out.writeUTF(subscriberId);
                out.writeUTF(playerName);
                out.flush();
                out.close();
                byte[] data = bytes.toByteArray();
                // If the store failed to open, store is null and this line throws; the empty catch
                // then leaves the defaults in memory without saving them.
                store.addRecord(data, 0, data.length);
            } catch (Exception er) {
            }
        } finally {
            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Updates the stats and writes them to record 1.
     * @param hands added to stats[1] and stored in stats[11]
     * @param scores copied into stats[2] to stats[9]
     * @param chips stored in stats[10]
     * @param multiplier stored in stats[12]
     */
    public final void updateStats(int hands, int[] scores, int chips, int multiplier){
        this.stats[12] = multiplier;
        this.stats[10] = chips;
        this.stats[11] = hands;
        // The running total adds hands, while stats[11] keeps only the last value; for example, 10
        // plus 5 gives 15 in stats[1] and 5 in stats[11].
        this.stats[1] = this.stats[1]+hands;
        for (int i = 2; i < 10; i++) {
            // scores must have at least 8 entries, or the loop throws
            // ArrayIndexOutOfBoundsException before anything is saved.
            this.stats[i] = scores[(i - 2)];
        }
        // stats[0] keeps the highest total reached
        if (this.stats[1] > this.stats[0]) {
            this.stats[0] = this.stats[1];
        }
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("TEXAS", true);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            for (int i = 0; i < 13; i++) {
                out.writeInt(this.stats[i]);
            }
            out.writeUTF(sessionId);
            out.writeUTF(subscriberId);
            out.writeUTF(playerName);
            out.flush();
            out.close();
            byte[] data = bytes.toByteArray();
            // setRecord(1) expects the record made by the constructor to have id 1; any write
            // failure is ignored silently.
            store.setRecord(1, data, 0, data.length);
        } catch (Exception e) {
        }finally {
            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (Exception e) {
                }
            }
        }
    }


/**
     * Get the authorization Id stored in the "hovrauth" record store.
     * @return the Authorization Id. Null if error.
     */
    public static String getAuthId() {
        String info_recstore_name = "hovrauth";
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(info_recstore_name, false);

            if (rs != null) {
                byte[] byte_data = rs.getRecord(1);
                // The bytes are decoded with the platform's default charset.
                String data = new String(byte_data);

                // Records stored as [auth_id], [auth_token].
                int offset = data.indexOf(',');
                if (offset >= 0)
                    return data.substring(0, offset);
            }

        } catch (RecordStoreException rse) {
            // No store or record: return null.

        } finally {
            try {
                if (rs != null)
                    rs.closeRecordStore();
            } catch (RecordStoreException rse_rs) {

            }
        }
        return null;
    } // end getAuthId().


/**
     * Get the authorization token stored in the "hovrauth" record store.
     * @return the Authorization Token. Null if error.
     */
    public static String getAuthToken() {
        String info_recstore_name = "hovrauth";
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(info_recstore_name, false);

            if (rs != null) {
                byte[] byte_data = rs.getRecord(1);
                String data = new String(byte_data);

                // Records stored as [auth_id], [auth_token]; the token starts
                // two characters after the comma.
                int offset = data.indexOf(',');
                if (offset >= 0)
                    return data.substring(offset + 2, data.length());

            }

        } catch (RecordStoreException rse) {
            // No store or record: return null.
        } finally {
            try {
                if (rs != null)
                    rs.closeRecordStore();
            } catch (RecordStoreException rse_rs) {

            }
        }
        return null;
    } // end getAuthToken().


/**
     * Get the username stored locally on the user's device.
     * @return the Username. Null if error.
     */
    public static String getSavedUsername() {
        String info_recstore_name = "hovruser";
        RecordStore rs = null;
        try {
            // Passing false means a missing store raises RecordStoreNotFoundException, and the
            // caller gets null.
            rs = RecordStore.openRecordStore(info_recstore_name, false);

            // check username.
            if (rs != null) {
                byte[] byte_data = rs.getRecord(1);
                String username = new String(byte_data);
                return username;
            }

        } catch (RecordStoreException rse) {
            // No store or record: return null.

        } finally {
            try {
                if (rs != null)
                    rs.closeRecordStore();
            } catch (RecordStoreException rse_rs) {

            }
        }
        return null;
    } // end getSavedUsername().



} // end class.
