/*
 * Serializes a language code, two flags, a current slot index and three slots of progress data
 * from GameView's static fields into one byte record, and restores them from it. save writes
 * everything through a DataOutputStream into memory and hands the bytes to TileSheet under the
 * store name "RMS". load reads the record back field by field in exactly the same order. The
 * record has no version marker or field tags, so a field added, removed or reordered in one method
 * must be mirrored in the other, or every later read lands on the wrong bytes.
 */
package com.PELLATRA;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class SaveData
{
    static {
        String gameNames[] = {
            "GAME_YATS", "GAME_DADA", "GAME_BAG"
        };
    }

    /**
     * Builds the whole record in memory first, so saveData is called only after every write has
     * succeeded. Any exception is caught here and save returns normally without reporting it.
     */
    public static void save()
    {
        ByteArrayOutputStream bas = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bas);

        try
        {
            dos.writeUTF(GameView.languageCode);

            dos.writeBoolean(GameView.soundOn);
            dos.writeBoolean(GameView.vibrateOn);
            // currentSlot is only written as a value; the loop below always writes all three slots
            // whatever it holds.
            dos.writeInt(GameView.currentSlot);
            // Each slot is laid out as its name, two flags, five cell groups, three row groups and
            // then the entry list; load walks the same nesting.
            for(int g=0; g<3; g++){
                dos.writeUTF(GameView.slotNames[g]);

                dos.writeBoolean(GameView.slotFlagA[g]);
                dos.writeBoolean(GameView.slotFlagB[g]);
                for (int i = 0; i < 5; i++) {
                    dos.writeBoolean(GameView.cellA[g][i]);
                    dos.writeBoolean(GameView.cellB[g][i]);
                    dos.writeBoolean(GameView.cellC[g][i]);
                    dos.writeBoolean(GameView.cellD[g][i]);
                    dos.writeBoolean(GameView.cellE[g][i]);
                    dos.writeBoolean(GameView.cellF[g][i]);
                    dos.writeBoolean(GameView.cellG[g][i]);
                    dos.writeBoolean(GameView.cellH[g][i]);

                    // The stored count is the real value, but only min(count, 10) items follow it.
                    // Example: a count of 12 writes 12 and then 10 int/boolean pairs; load reads
                    // 12 back and also stops after 10, so the stream stays aligned. A zero or
                    // negative count writes no items.
                    dos.writeInt(GameView.cellCounts[g][i]);
                    for (int j = 0, m = GameView.cellCounts[g][i]; j < (m < 10 ? m : 10); j++) {
                        dos.writeInt(GameView.cellValues[g][i][j]);
                        dos.writeBoolean(GameView.cellValueFlags[g][i][j]);
                    }

                    dos.writeInt(GameView.rowCounts[g][i]);
                    for (int j = 0, m = GameView.rowCounts[g][i]; j < (m < 10 ? m : 10); j++) {
                        dos.writeInt(GameView.rowValues[g][i][j]);
                        dos.writeBoolean(GameView.rowValueFlags[g][i][j]);
                    }
                    // Each cell group always ends with four fixed pairs, eight ints in all, with
                    // no count in front.
                    dos.writeInt(GameView.cellPairA[g][i][0]);
                    dos.writeInt(GameView.cellPairA[g][i][1]);
                    dos.writeInt(GameView.cellPairB[g][i][0]);
                    dos.writeInt(GameView.cellPairB[g][i][1]);
                    dos.writeInt(GameView.cellPairC[g][i][0]);
                    dos.writeInt(GameView.cellPairC[g][i][1]);
                    dos.writeInt(GameView.cellPairD[g][i][0]);
                    dos.writeInt(GameView.cellPairD[g][i][1]);
                }
                for (int i = 0; i < 3; i++) {
                    dos.writeBoolean(GameView.rowA[g][i]);
                    dos.writeBoolean(GameView.rowB[g][i]);
                    dos.writeBoolean(GameView.rowC[g][i]);
                    dos.writeBoolean(GameView.rowD[g][i]);

                    // Same capped pattern as the cell lists: the full count, then at most 10
                    // int/boolean pairs.
                    dos.writeInt(GameView.rowCountsC[g][i]);
                    for (int j = 0, m = GameView.rowCountsC[g][i]; j < (m < 10 ? m : 10); j++) {
                        dos.writeInt(GameView.rowValuesC[g][i][j]);
                        dos.writeBoolean(GameView.rowValueFlagsC[g][i][j]);
                    }
                }

                // Slot g's entry list. It writes at most 10 entries of at most 5 value/extra
                // pairs each, while the stored counts keep their full values.
                dos.writeInt(GameView.slotEntryCount[g]);
                for(int i=0, m=GameView.slotEntryCount[g]; i<(m<10?m:10); i++){
                    dos.writeInt(GameView.entryIds[g][i]);
                    dos.writeInt(GameView.entryCounts[g][i]);
                    for(int j=0, n=GameView.entryCounts[g][i]; j<(n<5?n:5); j++){
                        dos.writeInt(GameView.entryValues[g][i][j]);
                        dos.writeInt(GameView.entryExtras[g][i][j]);
                    }
                }
            }

            // Flushes so everything written through dos is in bas before its size and bytes are
            // taken.
            dos.flush();

            // The store is created only when absent, passing the current payload length; an
            // existing store is written to as it is.
            if (!TileSheet.storeExists("RMS")) {
                TileSheet.createStore("RMS", bas.size());
            }

            TileSheet.saveData("RMS", bas.toByteArray());
            bas.close();
            dos.close();
            
        }
        catch (Exception e)

        {
            StringBuffer message = new StringBuffer();

            message.append("SavePref\n");

            message.append(e.toString());
        }
    }

    /**
     * Returns true only when the whole record was read, and false when no record exists or any
     * read or store access throws. Fields are assigned as they are read, so a record cut short
     * leaves GameView with a mix of loaded values and values from before the call. Bytes after the
     * last slot are ignored.
     */
    public static boolean load()
    {
        byte data[];
        try {
            if( (data = TileSheet.loadData("RMS")) != null) {    

                ByteArrayInputStream bos = new ByteArrayInputStream(data);
                DataInputStream dis = new DataInputStream(bos);

                try {
                    GameView.languageCode = dis.readUTF();

                    GameView.soundOn = dis.readBoolean();
                    GameView.vibrateOn = dis.readBoolean();
                    // currentSlot is taken as stored, with no range check.
                    GameView.currentSlot = dis.readInt();
                    for(int g=0; g<3; g++){
                        GameView.slotNames[g]  = dis.readUTF();

                        GameView.slotFlagA[g] = dis.readBoolean();
                        GameView.slotFlagB[g] = dis.readBoolean();
                        for (int i = 0; i < 5; i++) {
                            GameView.cellA[g][i] = dis.readBoolean();
                            GameView.cellB[g][i] = dis.readBoolean();
                            GameView.cellC[g][i] = dis.readBoolean();
                            GameView.cellD[g][i] = dis.readBoolean();
                            GameView.cellE[g][i] = dis.readBoolean();
                            GameView.cellF[g][i] = dis.readBoolean();
                            GameView.cellG[g][i] = dis.readBoolean();
                            GameView.cellH[g][i] = dis.readBoolean();
                            GameView.cellCounts[g][i] = dis.readInt();
                            // Each cap here must equal the one save uses for the same list; a
                            // count above 10 is kept in the field while only 10 items are read.
                            for (int j = 0, m = GameView.cellCounts[g][i]; j < (m < 10 ? m : 10); j++) {
                                GameView.cellValues[g][i][j] = dis.readInt();
                                GameView.cellValueFlags[g][i][j] = dis.readBoolean();
                            }
                            GameView.rowCounts[g][i] = dis.readInt();
                            for (int j = 0, m = GameView.rowCounts[g][i]; j < (m < 10 ? m : 10); j++) {
                                GameView.rowValues[g][i][j] = dis.readInt();
                                GameView.rowValueFlags[g][i][j] = dis.readBoolean();
                            }
                            GameView.cellPairA[g][i][0] = dis.readInt();
                            GameView.cellPairA[g][i][1] = dis.readInt();
                            GameView.cellPairB[g][i][0] = dis.readInt();
                            GameView.cellPairB[g][i][1] = dis.readInt();
                            GameView.cellPairC[g][i][0] = dis.readInt();
                            GameView.cellPairC[g][i][1] = dis.readInt();
                            GameView.cellPairD[g][i][0] = dis.readInt();
                            GameView.cellPairD[g][i][1] = dis.readInt();
                        }
                        for (int i = 0; i < 3; i++) {
                            GameView.rowA[g][i] = dis.readBoolean();
                            GameView.rowB[g][i] = dis.readBoolean();
                            GameView.rowC[g][i] = dis.readBoolean();
                            GameView.rowD[g][i] = dis.readBoolean();
                            GameView.rowCountsC[g][i] = dis.readInt();
                            for (int j = 0, m = GameView.rowCountsC[g][i]; j < (m < 10 ? m : 10); j++) {
                                GameView.rowValuesC[g][i][j] = dis.readInt();
                                GameView.rowValueFlagsC[g][i][j] = dis.readBoolean();
                            }
                        }

                        GameView.slotEntryCount[g] = dis.readInt();
                        // Reads at most 10 entries of at most 5 pairs each, as save() writes, even
                        // when the stored counts are larger.
                        for(int i=0, m2=GameView.slotEntryCount[g]; i<(m2<10?m2:10); i++){
                            GameView.entryIds[g][i] = dis.readInt();
                            int n = GameView.entryCounts[g][i] = dis.readInt();
                            for(int j=0; j<(n<5?n:5); j++){
                                GameView.entryValues[g][i][j] = dis.readInt();
                                GameView.entryExtras[g][i][j] = dis.readInt();
                            }
                        }
                    }
                }

                catch (Exception e) {
                    // Returns without closing the streams; they wrap an in-memory array, so no
                    // outside resource is held.
                    return false;
                }

                bos.close();
                dis.close();
                return true;
            }
            else {
                return false;
            }
        } catch(Exception e){
            return false;
        }
    }
}
