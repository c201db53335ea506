/*
 * Keeps a best score, a last score, an upload status and three strings in one record of a record
 * store, reading it once when built and rewriting it on each update. Fields are written and read
 * in the same order through DataOutputStream and DataInputStream.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

// The player's record, kept on the phone in a record store named after the game id
public final class ScoreSession {
    public int[] scores = new int[2];
    public int uploadStatus;
    public String uid = "";
    public String phone = "";
    public String password = "";
    // The game's version, as the descriptor's MIDlet-Version says
    public String versionCode = "1.0.0";
    private String storeName;

    public ScoreSession(String gid, String uid) {
        storeName = gid;
        try {
            RecordStore store = RecordStore.openRecordStore(storeName, true);
            try {
                // Record ids in a record store start at 1, so the first record ever added is the
                // one read back here.
                if (store.getNumRecords() > 0) {
                    DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                    scores[0] = in.readInt();
                    scores[1] = in.readInt();
                    uploadStatus = in.readInt();
                    this.uid = in.readUTF();
                    phone = in.readUTF();
                    password = in.readUTF();
                }
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception e) {
        }
        // The uid argument replaces the stored one only when it is non-empty; null or an empty
        // string keeps the record's uid.
        if (uid != null && !uid.equals("")) {
            this.uid = uid;
        }
    }

    // A score of -1 leaves the scores as they are
    public final void update(int score, int uploadStatus, String uid, String phone, String password) {
        // Example: with scores {50, 20}, a score of 40 gives {50, 40}, while a score of 70 gives
        // {70, 70}.
        if (score != -1) {
            scores[1] = score;
            if (score > scores[0]) {
                scores[0] = score;
            }
        }
        this.uploadStatus = uploadStatus;
        this.uid = uid;
        this.phone = phone;
        this.password = password;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(scores[0]);
            out.writeInt(scores[1]);
            out.writeInt(uploadStatus);
            out.writeUTF(uid);
            out.writeUTF(phone);
            out.writeUTF(password);
            byte[] record = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore(storeName, true);
            try {
                // Replaces record 1 once it exists, so repeated updates overwrite it rather than
                // add new records.
                if (store.getNumRecords() > 0) {
                    store.setRecord(1, record, 0, record.length);
                } else {
                    store.addRecord(record, 0, record.length);
                }
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception e) {
        }
    }
}
