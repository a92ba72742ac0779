/*
 * Keeps ten scores and names in static arrays mirrored in the RMS store "HighScores", where record
 * i+1 holds slot i as a short followed by a UTF string. openStore opens the store on every call
 * but reads it into the arrays only once, guarded by loaded; an empty store is filled with ten
 * blank records and then seeded with the scores 10 down to 1. saveScore writes one record and the
 * cached slot, opening and closing the store itself when it is not open. The getters load lazily
 * and close the store, so later reads come from memory.
 */
package miderex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * This is a simple class to store and access high scores in RMS.
 */

public class HighScoreStore {

    private static int recordCount = 10;
    private static short scores[] = new short[recordCount];
    private static String names[] = new String[recordCount];
    private static RecordStore recordStore;
    private static boolean loaded = false;

    private HighScoreStore() {}

    /**
     * Placeholder records are added first because setRecord can only overwrite an existing ID;
     * this runs while openStore holds the store open, so each saveScore below writes straight into
     * it.
     */
    private static void createDefaultRecords() {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream dataOutput = new DataOutputStream(buffer);

            try {
                dataOutput.writeShort(0);
                dataOutput.writeUTF( "" );
                byte[] arr = buffer.toByteArray();
                dataOutput.close();
                for (int i = 0; i < recordCount; i++) {
                    recordStore.addRecord(arr, 0, arr.length);
                }
            } catch (IOException e) {
                // Turned into a RecordStoreException so a single catch closes the store.
                throw new RecordStoreException();
            }
        } catch (RecordStoreException e) {
            closeStore();
        }

        HighScoreStore.saveScore(0, 10, "OYUNCU");
        HighScoreStore.saveScore(1, 9, "OYUNCU");
        HighScoreStore.saveScore(2, 8, "OYUNCU");
        HighScoreStore.saveScore(3, 7, "OYUNCU");
        HighScoreStore.saveScore(4, 6, "OYUNCU");
        HighScoreStore.saveScore(5, 5, "OYUNCU");
        HighScoreStore.saveScore(6, 4, "OYUNCU");
        HighScoreStore.saveScore(7, 3, "OYUNCU");
        HighScoreStore.saveScore(8, 2, "OYUNCU");
        HighScoreStore.saveScore(9, 1, "OYUNCU");
    }

    public static void openStore() {
        try {
            recordStore = RecordStore.openRecordStore("HighScores", true);
            if (loaded) {
                return;
            }
            if (recordStore.getNumRecords() != 0) {
                for (int i = 0; i < recordCount; i++) {
                    byte[] raw = recordStore.getRecord(i + 1);

                    // An empty record is skipped, leaving that slot's cached value unchanged.
                    if (raw == null) {
                        continue;
                    }

                    try {
                        ByteArrayInputStream buffer =
                            new ByteArrayInputStream(raw);

                        DataInputStream dataInput =
                            new DataInputStream(buffer);

                        scores[i] = dataInput.readShort();
                        names[i] = dataInput.readUTF();
                        dataInput.close();
                    } catch (IOException e) {
                    }
                }
            } else {
                createDefaultRecords();
            }
            // Reached only when the whole load passes without a RecordStoreException, so a failed
            // open is retried by the next getter.
            loaded = true;
        } catch (RecordStoreException e) {
        }
    }

    /**
     * Nulling recordStore is how saveScore tells that the store is closed.
     */
    public static void closeStore() {
        if (recordStore != null) {
            try {
                recordStore.closeRecordStore();
            } catch (RecordStoreException e) {
            }
            recordStore = null;
        }
    }

    /**
     * index must be 0 to 9. The score is written with writeShort and cached as a short, so only
     * its low 16 bits survive, e.g. 70000 becomes 4464. The cache is updated even when the record
     * write fails.
     */
    public static void saveScore(int index,
        int newScore,
        String newName) {

        try {
            byte[] raw;

            try {
                // Create an in memory byte buffer so that we can use
                // DataOutputStream to write short and UTF data types.
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();

                // Wrap the byte buffer in an data stream
                DataOutputStream dataOutput = new DataOutputStream(buffer);

                // Save the data
                dataOutput.writeShort(newScore);
                dataOutput.writeUTF(newName);

                // Get the byte representation of the name and score data
                raw = buffer.toByteArray();

                // Close the data output stream
                dataOutput.close();
            } catch (IOException e) {
                throw new RecordStoreException();
            }

            // Opens and closes around the write so the store is left closed, as it was found.
            if (recordStore == null) {
                openStore();

                // Adjust for 1 based indexing in RecordStore.
                // Need to replace the current record with new high score.
                recordStore.setRecord(index + 1, raw, 0, raw.length);

                closeStore();
            } else {
                // Adjust for 1 based indexing in RecordStore.
                // Need to replace the current record with new high score.
                recordStore.setRecord(index + 1, raw, 0, raw.length);
            }
        } catch (RecordStoreException e) {
        }

        scores[index] = (short)newScore;
        names[index] = newName;
    }

    /**
     * After the first load each call reads only the array; the store is closed at once so no
     * handle stays open.
     */
    public static short getScore(int index) {
        if (!loaded) {
            openStore();
            closeStore();
        }

        return scores[index];
    }

    public static String getName(int index) {
        if (!loaded) {
            openStore();
            closeStore();
        }

        return names[index];
    }
}
