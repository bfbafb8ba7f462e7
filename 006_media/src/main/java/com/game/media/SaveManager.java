/*
 * Serializes the persistent GameState fields into a single record named RMS and reads them back.
 * saveSettings writes a global header, then for each of three slots five stage blocks, three boss
 * blocks and a list of extras; loadSettings reads the same values in the same order, so any field
 * added to or moved in one method must be matched in the other, or every later read is misaligned.
 * Each list is stored as its count followed by at most a capped number of entries.
 */
package com.game.media;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class SaveManager {
    /**
     * Fixed bounds of the record layout: slots, stages per slot, boss blocks per slot, entries per
     * list and sub-entries per extra; changing any of them changes the format, so records written
     * before no longer read back correctly.
     */
    private static final int MAX_SLOTS = 3;
    private static final int MAX_STAGES = 5;
    private static final int MAX_BOSS_WAVES = 3;
    private static final int MAX_HISTORY = 10;
    private static final int MAX_EXTRA_BATCH = 5;
    private static final String[] SAVE_RECORDS = new String[]{"GAME_YATS", "GAME_DADA", "GAME_BAG"};

    /**
     * Builds the whole record in a memory buffer first, so storage is touched only after every
     * value has been written.
     */
    public static void saveSettings() {
        ByteArrayOutputStream baosHeader = new ByteArrayOutputStream();
        DataOutputStream dosHeader = new DataOutputStream(baosHeader);

        try {
            dosHeader.writeUTF(GameState.playerName);
            dosHeader.writeBoolean(GameState.soundOn);
            dosHeader.writeBoolean(GameState.vibrationOn);
            dosHeader.writeInt(GameState.selectedIndex);

            // Per slot: a name and two flags, then the stage blocks, the boss blocks and the
            // extras.
            for(int i = 0; i < MAX_SLOTS; ++i) {
                dosHeader.writeUTF(GameState.slotNames[i]);
                dosHeader.writeBoolean(GameState.slotFlagA[i]);
                dosHeader.writeBoolean(GameState.slotFlagB[i]);

                int j;
                int k;
                // A stage block whose lists are both empty takes 48 bytes: eight one-byte
                // booleans, two four-byte counts and eight four-byte ints.
                for(j = 0; j < MAX_STAGES; ++j) {
                    dosHeader.writeBoolean(GameState.stageDone[i][j]);
                    dosHeader.writeBoolean(GameState.stageFlagB[i][j]);
                    dosHeader.writeBoolean(GameState.stageFlagC[i][j]);
                    dosHeader.writeBoolean(GameState.stageFlagD[i][j]);
                    dosHeader.writeBoolean(GameState.stageFlagE[i][j]);
                    dosHeader.writeBoolean(GameState.stageFlagF[i][j]);
                    dosHeader.writeBoolean(GameState.stageFlagG[i][j]);
                    dosHeader.writeBoolean(GameState.stageFlagH[i][j]);
                    dosHeader.writeInt(GameState.countA[i][j]);
                    // The full count is written, but at most 10 entries follow: a count of 12
                    // writes 12, then 10 int and boolean pairs of five bytes each, and a negative
                    // count writes no entries. The loader applies the same cap, which keeps the
                    // stream aligned.
                    k = GameState.countA[i][j];
                    if(k >= 10) {
                        k = MAX_HISTORY;
                    }

                    for(int stats = 0; stats < k; ++stats) {
                        dosHeader.writeInt(GameState.valuesA[i][j][stats]);
                        dosHeader.writeBoolean(GameState.flagsA[i][j][stats]);
                    }

                    dosHeader.writeInt(GameState.countB[i][j]);
                    k = GameState.countB[i][j];
                    if(k >= MAX_HISTORY) {
                        k = MAX_HISTORY;
                    }

                    for(int stats = 0; stats < k; ++stats) {
                        dosHeader.writeInt(GameState.valuesB[i][j][stats]);
                        dosHeader.writeBoolean(GameState.flagsB[i][j][stats]);
                    }

                    // Four pairs of ints written for every stage, whatever the counts above.
                    dosHeader.writeInt(GameState.pairsF[i][j][0]);
                    dosHeader.writeInt(GameState.pairsF[i][j][1]);
                    dosHeader.writeInt(GameState.pairsG[i][j][0]);
                    dosHeader.writeInt(GameState.pairsG[i][j][1]);
                    dosHeader.writeInt(GameState.pairsH[i][j][0]);
                    dosHeader.writeInt(GameState.pairsH[i][j][1]);
                    dosHeader.writeInt(GameState.pairsI[i][j][0]);
                    dosHeader.writeInt(GameState.pairsI[i][j][1]);
                }

                // Each boss block has four flags and one capped list, laid out like the stage
                // lists.
                for(j = 0; j < MAX_BOSS_WAVES; ++j) {
                    dosHeader.writeBoolean(GameState.bossFlagA[i][j]);
                    dosHeader.writeBoolean(GameState.bossFlagB[i][j]);
                    dosHeader.writeBoolean(GameState.bossFlagC[i][j]);
                    dosHeader.writeBoolean(GameState.bossFlagD[i][j]);
                    dosHeader.writeInt(GameState.bossCount[i][j]);
                    k = GameState.bossCount[i][j];
                    if(k >= MAX_HISTORY) {
                        k = MAX_HISTORY;
                    }

                    for(int stats = 0; stats < k; ++stats) {
                        dosHeader.writeInt(GameState.bossValues[i][j][stats]);
                        dosHeader.writeBoolean(GameState.bossFlags[i][j][stats]);
                    }
                }

                // Extras nest a second list: each entry writes a value and a sub-count, then at
                // most five int pairs, so one entry takes 8 to 48 bytes.
                dosHeader.writeInt(GameState.extraCount[i]);
                k = GameState.extraCount[i];
                if(k >= MAX_HISTORY) {
                    k = MAX_HISTORY;
                }

                int stats;
                for(stats = 0; stats < k; ++stats) {
                    dosHeader.writeInt(GameState.extraValues[i][stats]);
                    dosHeader.writeInt(GameState.extraSubCount[i][stats]);
                    int j2 = GameState.extraSubCount[i][stats];
                    if(j2 >= MAX_EXTRA_BATCH) {
                        j2 = MAX_EXTRA_BATCH;
                    }

                    for(int m = 0; m < j2; ++m) {
                        dosHeader.writeInt(GameState.extraSubValues[i][stats][m]);
                        dosHeader.writeInt(GameState.extraSubFlags[i][stats][m]);
                    }
                }
            }

            dosHeader.flush();
            // The record is created with the buffer's size when it does not exist, then the full
            // byte array is written to it.
            if(!RmsStorage.hasRecord("RMS")) {
                RmsStorage.createRecord("RMS", baosHeader.size());
            }

            byte[] aa = baosHeader.toByteArray();
            RmsStorage.writeRecord("RMS", aa);
            baosHeader.close();
            dosHeader.close();
        } catch (Exception e) {
        	// Failures end here; the caller gets no sign that the save did not happen.
        	new StringBuffer().append("SavePref\n").append(e.toString()).toString();
        }

        return;
    }

    /**
     * Returns true only when the record exists and every value reads back; false when the record
     * is missing or any read throws.
     */
    public static boolean loadSettings() {
        try {
            byte[] aa = RmsStorage.readRecord("RMS");
            if(aa != null) {
                ByteArrayInputStream bais = new ByteArrayInputStream(aa);
                DataInputStream dis = new DataInputStream(bais);

                // Values go into GameState as they are read, so a record that ends early returns
                // false yet leaves the fields read so far overwritten.
                try {
                    GameState.playerName = dis.readUTF();
                    GameState.soundOn = dis.readBoolean();
                    GameState.vibrationOn = dis.readBoolean();
                    GameState.selectedIndex = dis.readInt();

                    // Each read mirrors the matching write in saveSettings, step by step.
                    for(int i = 0; i < MAX_SLOTS; ++i) {
                        GameState.slotNames[i] = dis.readUTF();
                        GameState.slotFlagA[i] = dis.readBoolean();
                        GameState.slotFlagB[i] = dis.readBoolean();

                        int j;
                        int k;
                        for(j = 0; j < MAX_STAGES; ++j) {
                            GameState.stageDone[i][j] = dis.readBoolean();
                            GameState.stageFlagB[i][j] = dis.readBoolean();
                            GameState.stageFlagC[i][j] = dis.readBoolean();
                            GameState.stageFlagD[i][j] = dis.readBoolean();
                            GameState.stageFlagE[i][j] = dis.readBoolean();
                            GameState.stageFlagF[i][j] = dis.readBoolean();
                            GameState.stageFlagG[i][j] = dis.readBoolean();
                            GameState.stageFlagH[i][j] = dis.readBoolean();
                            GameState.countA[i][j] = dis.readInt();
                            // The stored count is kept whole, even above 10, while only the capped
                            // number of entries is read, matching what was written.
                            k = GameState.countA[i][j];
                            if(k >= 10) {
                                k = MAX_HISTORY;
                            }

                            for(int stats = 0; stats < k; ++stats) {
                                GameState.valuesA[i][j][stats] = dis.readInt();
                                GameState.flagsA[i][j][stats] = dis.readBoolean();
                            }

                            GameState.countB[i][j] = dis.readInt();
                            k = GameState.countB[i][j];
                            if(k >= MAX_HISTORY) {
                                k = MAX_HISTORY;
                            }

                            for(int stats = 0; stats < k; ++stats) {
                                GameState.valuesB[i][j][stats] = dis.readInt();
                                GameState.flagsB[i][j][stats] = dis.readBoolean();
                            }

                            GameState.pairsF[i][j][0] = dis.readInt();
                            GameState.pairsF[i][j][1] = dis.readInt();
                            GameState.pairsG[i][j][0] = dis.readInt();
                            GameState.pairsG[i][j][1] = dis.readInt();
                            GameState.pairsH[i][j][0] = dis.readInt();
                            GameState.pairsH[i][j][1] = dis.readInt();
                            GameState.pairsI[i][j][0] = dis.readInt();
                            GameState.pairsI[i][j][1] = dis.readInt();
                        }

                        for(j = 0; j < MAX_BOSS_WAVES; ++j) {
                            GameState.bossFlagA[i][j] = dis.readBoolean();
                            GameState.bossFlagB[i][j] = dis.readBoolean();
                            GameState.bossFlagC[i][j] = dis.readBoolean();
                            GameState.bossFlagD[i][j] = dis.readBoolean();
                            GameState.bossCount[i][j] = dis.readInt();
                            k = GameState.bossCount[i][j];
                            if(k >= MAX_HISTORY) {
                                k = MAX_HISTORY;
                            }

                            for(int stats = 0; stats < k; ++stats) {
                                GameState.bossValues[i][j][stats] = dis.readInt();
                                GameState.bossFlags[i][j][stats] = dis.readBoolean();
                            }
                        }

                        // The extras count is handled the same way: stored whole, entries capped
                        // at 10.
                        GameState.extraCount[i] = dis.readInt();
                        k = GameState.extraCount[i];
                        if(k >= MAX_HISTORY) {
                            k = MAX_HISTORY;
                        }

                        for(int stats = 0; stats < k; ++stats) {
                            GameState.extraValues[i][stats] = dis.readInt();
                            GameState.extraSubCount[i][stats] = dis.readInt();
                            // Sub-entries are capped at five on read, as on write.
                            int j2 = GameState.extraSubCount[i][stats];
                            if(j2 >= MAX_EXTRA_BATCH) {
                                j2 = MAX_EXTRA_BATCH;
                            }

                            for(int m = 0; m < j2; ++m) {
                                GameState.extraSubValues[i][stats][m] = dis.readInt();
                                GameState.extraSubFlags[i][stats][m] = dis.readInt();
                            }
                        }
                    }
                } catch (Exception e) {
                    return false;
                }

                // Streams are closed only on success; the early false return above skips this
                // step.
                bais.close();
                dis.close();
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }
}
