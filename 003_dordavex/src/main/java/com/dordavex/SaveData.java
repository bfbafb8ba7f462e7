/*
 * Stores the game's persistent state, all held in static fields of GameCanvasScreen, as record 1
 * of the record store named RMS, and restores it from there. save writes every field through a
 * DataOutputStream in a fixed order, and load reads the fields back in exactly that order. Any
 * field that is added, removed or moved must therefore change both methods in step, or every later
 * field is read from the wrong bytes.
 */
package com.dordavex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class SaveData {

  static {
    String[] fields = {"GAME_YATS", "GAME_DADA", "GAME_BAG"};
  }

  public static void save() {
    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
    DataOutputStream data = new DataOutputStream(byteArrayOutputStream);
    try {
      // Global settings come first (language code, two flags and the selected player index),
      // followed by the three per-player blocks.
      data.writeUTF(GameCanvasScreen.langCode);
      data.writeBoolean(GameCanvasScreen.soundOn);
      data.writeBoolean(GameCanvasScreen.flagB);
      data.writeInt(GameCanvasScreen.playerIndex);

      // Each of the three player blocks holds a name, two flags, five stage blocks, three board
      // blocks and the historyD list.
      for (int i = 0; i < 3; i++) {
        // A null name makes writeUTF throw, which ends the save before anything is stored.
        data.writeUTF(GameCanvasScreen.playerNames[i]);
        data.writeBoolean(GameCanvasScreen.sessionFlags[i]);
        data.writeBoolean(GameCanvasScreen.sessionDone[i]);

        // Each of the five stage blocks writes eight flags, two capped histories and eight ints
        // taken from the four two-element value arrays.
        for (int j = 0; j < 5; j++) {
          data.writeBoolean(GameCanvasScreen.cleared[i][j]);
          data.writeBoolean(GameCanvasScreen.bestFlags[i][j]);
          data.writeBoolean(GameCanvasScreen.wonFlags[i][j]);
          data.writeBoolean(GameCanvasScreen.seenFlags[i][j]);
          data.writeBoolean(GameCanvasScreen.stageFlags[i][j]);
          data.writeBoolean(GameCanvasScreen.clearedAll[i][j]);
          data.writeBoolean(GameCanvasScreen.rewardFlags[i][j]);
          data.writeBoolean(GameCanvasScreen.rewardTaken[i][j]);
          // The count is written as stored, but at most 10 entries follow it, each an int and a
          // flag (5 bytes). A count of 13 writes 13 and then 10 entries, and load mirrors this by
          // applying the same cap.
          data.writeInt(GameCanvasScreen.historyCountA[i][j]);

          int n1 = GameCanvasScreen.historyCountA[i][j];
          if (n1 >= 10) {
            n1 = 10;
          }

          for (int k = 0; k < n1; k++) {
            data.writeInt(GameCanvasScreen.historyA[i][j][k]);
            data.writeBoolean(GameCanvasScreen.historyBonusA[i][j][k]);
          }

          data.writeInt(GameCanvasScreen.historyCountB[i][j]);

          n1 = GameCanvasScreen.historyCountB[i][j];
          if (n1 >= 10) {
            n1 = 10;
          }

          for (int k = 0; k < n1; k++) {
            data.writeInt(GameCanvasScreen.historyB[i][j][k]);
            data.writeBoolean(GameCanvasScreen.historyBonusB[i][j][k]);
          }

          data.writeInt(GameCanvasScreen.valueA[i][j][0]);
          data.writeInt(GameCanvasScreen.valueA[i][j][1]);
          data.writeInt(GameCanvasScreen.valueB[i][j][0]);
          data.writeInt(GameCanvasScreen.valueB[i][j][1]);
          data.writeInt(GameCanvasScreen.valueC[i][j][0]);
          data.writeInt(GameCanvasScreen.valueC[i][j][1]);
          data.writeInt(GameCanvasScreen.valueD[i][j][0]);
          data.writeInt(GameCanvasScreen.valueD[i][j][1]);
        }

        // Three board blocks per player, each with four flags and a C history capped at 10 entries
        // like the A and B histories.
        for (int j = 0; j < 3; j++) {
          data.writeBoolean(GameCanvasScreen.boardDone[i][j]);
          data.writeBoolean(GameCanvasScreen.boardCleared[i][j]);
          data.writeBoolean(GameCanvasScreen.hintFlags[i][j]);
          data.writeBoolean(GameCanvasScreen.hintDone[i][j]);
          data.writeInt(GameCanvasScreen.historyCountC[i][j]);

          int n2 = GameCanvasScreen.historyCountC[i][j];
          if (n2 >= 10) {
            n2 = 10;
          }

          for (int k = 0; k < n2; k++) {
            data.writeInt(GameCanvasScreen.historyC[i][j][k]);
            data.writeBoolean(GameCanvasScreen.historyBonusC[i][j][k]);
          }
        }

        // Each player's data ends with the player's shop, capped at 10 items and 5 sub-entries
        // each.
        data.writeInt(GameCanvasScreen.historyCountD[i]);

        int n3 = GameCanvasScreen.historyCountD[i];
        if (n3 >= 10) {
          n3 = 10;
        }

        for (int j = 0; j < n3; j++) {
          data.writeInt(GameCanvasScreen.historyD[i][j]);
          // Each item is its historyD value, then a sub-count and at most 5 int pairs; a sub-count
          // of 7 writes 7 and then 5 pairs (40 bytes).
          data.writeInt(GameCanvasScreen.historyGameCountD[i][j]);

          int n4 = GameCanvasScreen.historyGameCountD[i][j];
          if (n4 >= 5) {
            n4 = 5;
          }

          for (int k = 0; k < n4; k++) {
            data.writeInt(GameCanvasScreen.historyGamesD[i][j][k]);
            data.writeInt(GameCanvasScreen.historyScoresD[i][j][k]);
          }
        }
      }
      data.flush();

      // The store is created only when it is missing or empty, with a zero-filled record of this
      // save's size; writeRecord then replaces record 1 with the real bytes.
      if (!Sprite.recordStoreExists("RMS")) {
        Sprite.createRecordStore("RMS", byteArrayOutputStream.size());
      }

      // save returns normally whether or not the record was written, since the result is not
      // checked and exceptions are caught.
      Sprite.writeRecord("RMS", byteArrayOutputStream.toByteArray());
      byteArrayOutputStream.close();
      data.close();
    } catch (Exception e) {
      new StringBuffer().append("SavePref\n").append(e.toString()).toString();
    }
  }

  /**
   * Returns true only when record 1 of RMS exists and every field is read without error; it
   * returns false when the store is missing or empty or the data runs short.
   */
  public static boolean load() {
    try {
      // readRecord returns null when the store has no records, which falls through to the final
      // false.
      byte[] data = Sprite.readRecord("RMS");
      if (data != null) {
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
        DataInputStream d = new DataInputStream(byteArrayInputStream);
        try {
          // Fields are assigned as they are read, so a failure part-way returns false with the
          // earlier fields already overwritten by saved values.
          GameCanvasScreen.langCode = d.readUTF();
          GameCanvasScreen.soundOn = d.readBoolean();
          GameCanvasScreen.flagB = d.readBoolean();
          GameCanvasScreen.playerIndex = d.readInt();

          for (int i = 0; i < 3; i++) {
            GameCanvasScreen.playerNames[i] = d.readUTF();
            GameCanvasScreen.sessionFlags[i] = d.readBoolean();
            GameCanvasScreen.sessionDone[i] = d.readBoolean();

            for (int j = 0; j < 5; j++) {
              GameCanvasScreen.cleared[i][j] = d.readBoolean();
              GameCanvasScreen.bestFlags[i][j] = d.readBoolean();
              GameCanvasScreen.wonFlags[i][j] = d.readBoolean();
              GameCanvasScreen.seenFlags[i][j] = d.readBoolean();
              GameCanvasScreen.stageFlags[i][j] = d.readBoolean();
              GameCanvasScreen.clearedAll[i][j] = d.readBoolean();
              GameCanvasScreen.rewardFlags[i][j] = d.readBoolean();
              GameCanvasScreen.rewardTaken[i][j] = d.readBoolean();
              // The stored count, not the capped one, goes into historyCountA, so a count above 10
              // survives the round trip while only 10 entries are restored.
              GameCanvasScreen.historyCountA[i][j] = d.readInt();

              int n1 = GameCanvasScreen.historyCountA[i][j];
              if (n1 >= 10) {
                n1 = 10;
              }

              for (int k = 0; k < n1; k++) {
                GameCanvasScreen.historyA[i][j][k] = d.readInt();
                GameCanvasScreen.historyBonusA[i][j][k] = d.readBoolean();
              }

              GameCanvasScreen.historyCountB[i][j] = d.readInt();

              n1 = GameCanvasScreen.historyCountB[i][j];
              if (n1 >= 10) {
                n1 = 10;
              }

              for (int k = 0; k < n1; k++) {
                GameCanvasScreen.historyB[i][j][k] = d.readInt();
                GameCanvasScreen.historyBonusB[i][j][k] = d.readBoolean();
              }

              GameCanvasScreen.valueA[i][j][0] = d.readInt();
              GameCanvasScreen.valueA[i][j][1] = d.readInt();
              GameCanvasScreen.valueB[i][j][0] = d.readInt();
              GameCanvasScreen.valueB[i][j][1] = d.readInt();
              GameCanvasScreen.valueC[i][j][0] = d.readInt();
              GameCanvasScreen.valueC[i][j][1] = d.readInt();
              GameCanvasScreen.valueD[i][j][0] = d.readInt();
              GameCanvasScreen.valueD[i][j][1] = d.readInt();
            }

            for (int j = 0; j < 3; j++) {
              GameCanvasScreen.boardDone[i][j] = d.readBoolean();
              GameCanvasScreen.boardCleared[i][j] = d.readBoolean();
              GameCanvasScreen.hintFlags[i][j] = d.readBoolean();
              GameCanvasScreen.hintDone[i][j] = d.readBoolean();
              GameCanvasScreen.historyCountC[i][j] = d.readInt();

              int n2 = GameCanvasScreen.historyCountC[i][j];
              if (n2 >= 10) {
                n2 = 10;
              }

              for (int k = 0; k < n2; k++) {
                GameCanvasScreen.historyC[i][j][k] = d.readInt();
                GameCanvasScreen.historyBonusC[i][j][k] = d.readBoolean();
              }
            }

            GameCanvasScreen.historyCountD[i] = d.readInt();

            // Same caps of 10 and 5 as save, so the shop entries read match the entries written.
            int n3 = GameCanvasScreen.historyCountD[i];
            if (n3 >= 10) {
              n3 = 10;
            }

            // Only the first capped-count items are assigned, so historyD entries beyond that keep
            // whatever values they held before load.
            for (int j = 0; j < n3; j++) {
              GameCanvasScreen.historyD[i][j] = d.readInt();
              GameCanvasScreen.historyGameCountD[i][j] = d.readInt();

              int n5 = GameCanvasScreen.historyGameCountD[i][j];
              if (n5 >= 5) {
                n5 = 5;
              }

              for (int k = 0; k < n5; k++) {
                GameCanvasScreen.historyGamesD[i][j][k] = d.readInt();
                GameCanvasScreen.historyScoresD[i][j][k] = d.readInt();
              }
            }
          }
        } catch (Exception e) {
          return false;
        }

        byteArrayInputStream.close();
        d.close();

        return true;
      }
    } catch (Exception e) {
      return false;
    }

    return false;
  }

  private SaveData() {
  }
}
