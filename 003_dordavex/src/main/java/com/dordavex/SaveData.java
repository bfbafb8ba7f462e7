package com.dordavex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Serializes settings and progress for three players into the single record of the "RMS" store.
 * load must read fields in exactly the order save writes them.
 */
public final class SaveData {

  static {
    String[] fields = {"GAME_YATS", "GAME_DADA", "GAME_BAG"};
  }

  public static void save() {
    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
    DataOutputStream data = new DataOutputStream(byteArrayOutputStream);
    try {
      data.writeUTF(GameCanvasScreen.langCode);
      data.writeBoolean(GameCanvasScreen.soundEnabled);
      data.writeBoolean(GameCanvasScreen.musicEnabled);
      data.writeInt(GameCanvasScreen.selectedPlayer);

      for (int i = 0; i < 3; i++) {
        data.writeUTF(GameCanvasScreen.playerNames[i]);
        // Indexed by selectedPlayer rather than i, so the same two flags are written three times;
        // load mirrors this.
        data.writeBoolean(GameCanvasScreen.playerUnlocked[GameCanvasScreen.selectedPlayer]);
        data.writeBoolean(GameCanvasScreen.playerFinished[GameCanvasScreen.selectedPlayer]);

        for (int j = 0; j < 5; j++) {
          data.writeBoolean(GameCanvasScreen.stageUnlocked[i][j]);
          data.writeBoolean(GameCanvasScreen.stageCleared[i][j]);
          data.writeBoolean(GameCanvasScreen.stageStarred[i][j]);
          data.writeBoolean(GameCanvasScreen.stageHidden[i][j]);
          data.writeBoolean(GameCanvasScreen.stageVisited[i][j]);
          data.writeBoolean(GameCanvasScreen.stageBonus[i][j]);
          data.writeBoolean(GameCanvasScreen.stageRewarded[i][j]);
          data.writeBoolean(GameCanvasScreen.stageSecret[i][j]);
          data.writeInt(GameCanvasScreen.itemCounts[i][j]);

          int n1 = GameCanvasScreen.itemCounts[i][j];
          // Each list stores its real count but at most 10 entries, which keeps writes within the
          // arrays' assumed capacity.
          if (n1 >= 10) {
            n1 = 10;
          }

          for (int k = 0; k < n1; k++) {
            data.writeInt(GameCanvasScreen.itemIds[i][j][k]);
            data.writeBoolean(GameCanvasScreen.itemFlags[i][j][k]);
          }

          data.writeInt(GameCanvasScreen.rewardCounts[i][j]);

          n1 = GameCanvasScreen.rewardCounts[i][j];
          if (n1 >= 10) {
            n1 = 10;
          }

          for (int k = 0; k < n1; k++) {
            data.writeInt(GameCanvasScreen.rewardIds[i][j][k]);
            data.writeBoolean(GameCanvasScreen.rewardFlags[i][j][k]);
          }

          data.writeInt(GameCanvasScreen.bestScores[i][j][0]);
          data.writeInt(GameCanvasScreen.bestScores[i][j][1]);
          data.writeInt(GameCanvasScreen.bestTimes[i][j][0]);
          data.writeInt(GameCanvasScreen.bestTimes[i][j][1]);
          data.writeInt(GameCanvasScreen.bestCombos[i][j][0]);
          data.writeInt(GameCanvasScreen.bestCombos[i][j][1]);
          data.writeInt(GameCanvasScreen.bestMisses[i][j][0]);
          data.writeInt(GameCanvasScreen.bestMisses[i][j][1]);
        }

        for (int j = 0; j < 3; j++) {
          data.writeBoolean(GameCanvasScreen.bossDefeated[i][j]);
          data.writeBoolean(GameCanvasScreen.bossUnlocked[i][j]);
          data.writeBoolean(GameCanvasScreen.bossSeen[i][j]);
          data.writeBoolean(GameCanvasScreen.bossRewarded[i][j]);
          data.writeInt(GameCanvasScreen.bossItemCounts[i][j]);

          int n2 = GameCanvasScreen.bossItemCounts[i][j];
          if (n2 >= 10) {
            n2 = 10;
          }

          for (int k = 0; k < n2; k++) {
            data.writeInt(GameCanvasScreen.bossItemIds[i][j][k]);
            data.writeBoolean(GameCanvasScreen.bossItemFlags[i][j][k]);
          }
        }

        // The shop block follows each player's data but always holds the selected player's shop,
        // capped at 10 items and 5 sub-entries each.
        data.writeInt(GameCanvasScreen.shopCounts[GameCanvasScreen.selectedPlayer]);

        int n3 = GameCanvasScreen.shopCounts[GameCanvasScreen.selectedPlayer];
        if (n3 >= 10) {
          n3 = 10;
        }

        for (int j = 0; j < n3; j++) {
          data.writeInt(GameCanvasScreen.shopItemIds[GameCanvasScreen.selectedPlayer][j]);
          data.writeInt(GameCanvasScreen.shopSubCounts[GameCanvasScreen.selectedPlayer][j]);

          int n4 = GameCanvasScreen.shopSubCounts[GameCanvasScreen.selectedPlayer][j];
          if (n4 >= 5) {
            n4 = 5;
          }

          for (int k = 0; k < n4; k++) {
            data.writeInt(GameCanvasScreen.shopSubIds[GameCanvasScreen.selectedPlayer][j][k]);
            data.writeInt(GameCanvasScreen.shopSubValues[GameCanvasScreen.selectedPlayer][j][k]);
          }
        }
      }
      data.flush();

      if (!Sprite.recordStoreExists("RMS")) {
        // The store is created sized to this first save; later saves rewrite record 1 with
        // whatever length they produce.
        Sprite.createRecordStore("RMS", byteArrayOutputStream.size());
      }

      Sprite.writeRecord("RMS", byteArrayOutputStream.toByteArray());
      byteArrayOutputStream.close();
      data.close();
    } catch (Exception e) {
      // Any failure is swallowed, so an unsaved game gives no signal to the caller.
      new StringBuffer().append("SavePref\n").append(e.toString()).toString();
    }
  }

  /**
   * Returns true only when the whole record parsed; fields read before a failure keep their new
   * values, so a partial read can leave mixed state.
   */
  public static boolean load() {
    try {
      byte[] data = Sprite.readRecord("RMS");
      if (data != null) {
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
        DataInputStream d = new DataInputStream(byteArrayInputStream);
        try {
          GameCanvasScreen.langCode = d.readUTF();
          GameCanvasScreen.soundEnabled = d.readBoolean();
          GameCanvasScreen.musicEnabled = d.readBoolean();
          // Read before the player loop because the loop uses it as an index; a stored value
          // outside the arrays' range makes load fail.
          GameCanvasScreen.selectedPlayer = d.readInt();

          for (int i = 0; i < 3; i++) {
            GameCanvasScreen.playerNames[i] = d.readUTF();
            GameCanvasScreen.playerUnlocked[GameCanvasScreen.selectedPlayer] = d.readBoolean();
            GameCanvasScreen.playerFinished[GameCanvasScreen.selectedPlayer] = d.readBoolean();

            for (int j = 0; j < 5; j++) {
              GameCanvasScreen.stageUnlocked[i][j] = d.readBoolean();
              GameCanvasScreen.stageCleared[i][j] = d.readBoolean();
              GameCanvasScreen.stageStarred[i][j] = d.readBoolean();
              GameCanvasScreen.stageHidden[i][j] = d.readBoolean();
              GameCanvasScreen.stageVisited[i][j] = d.readBoolean();
              GameCanvasScreen.stageBonus[i][j] = d.readBoolean();
              GameCanvasScreen.stageRewarded[i][j] = d.readBoolean();
              GameCanvasScreen.stageSecret[i][j] = d.readBoolean();
              GameCanvasScreen.itemCounts[i][j] = d.readInt();

              // Same cap of 10 as save, so the entries read match the entries written.
              int n1 = GameCanvasScreen.itemCounts[i][j];
              if (n1 >= 10) {
                n1 = 10;
              }

              for (int k = 0; k < n1; k++) {
                GameCanvasScreen.itemIds[i][j][k] = d.readInt();
                GameCanvasScreen.itemFlags[i][j][k] = d.readBoolean();
              }

              GameCanvasScreen.rewardCounts[i][j] = d.readInt();

              n1 = GameCanvasScreen.rewardCounts[i][j];
              if (n1 >= 10) {
                n1 = 10;
              }

              for (int k = 0; k < n1; k++) {
                GameCanvasScreen.rewardIds[i][j][k] = d.readInt();
                GameCanvasScreen.rewardFlags[i][j][k] = d.readBoolean();
              }

              GameCanvasScreen.bestScores[i][j][0] = d.readInt();
              GameCanvasScreen.bestScores[i][j][1] = d.readInt();
              GameCanvasScreen.bestTimes[i][j][0] = d.readInt();
              GameCanvasScreen.bestTimes[i][j][1] = d.readInt();
              GameCanvasScreen.bestCombos[i][j][0] = d.readInt();
              GameCanvasScreen.bestCombos[i][j][1] = d.readInt();
              GameCanvasScreen.bestMisses[i][j][0] = d.readInt();
              GameCanvasScreen.bestMisses[i][j][1] = d.readInt();
            }

            for (int j = 0; j < 3; j++) {
              GameCanvasScreen.bossDefeated[i][j] = d.readBoolean();
              GameCanvasScreen.bossUnlocked[i][j] = d.readBoolean();
              GameCanvasScreen.bossSeen[i][j] = d.readBoolean();
              GameCanvasScreen.bossRewarded[i][j] = d.readBoolean();
              GameCanvasScreen.bossItemCounts[i][j] = d.readInt();

              int n2 = GameCanvasScreen.bossItemCounts[i][j];
              if (n2 >= 10) {
                n2 = 10;
              }

              for (int k = 0; k < n2; k++) {
                GameCanvasScreen.bossItemIds[i][j][k] = d.readInt();
                GameCanvasScreen.bossItemFlags[i][j][k] = d.readBoolean();
              }
            }

            GameCanvasScreen.shopCounts[GameCanvasScreen.selectedPlayer] = d.readInt();

            // Unlike save, the shop counts are used uncapped here; a stored count above 10 or 5
            // reads further than save wrote and ends with an exception and false.
            int n3 = GameCanvasScreen.shopCounts[GameCanvasScreen.selectedPlayer];

            for (int j = 0; j < n3; j++) {
              GameCanvasScreen.shopItemIds[GameCanvasScreen.selectedPlayer][j] = d.readInt();
              GameCanvasScreen.shopSubCounts[GameCanvasScreen.selectedPlayer][j] = d.readInt();

              int n5 = GameCanvasScreen.shopSubCounts[GameCanvasScreen.selectedPlayer][j];

              for (int k = 0; k < n5; k++) {
                GameCanvasScreen.shopSubIds[GameCanvasScreen.selectedPlayer][j][k] = d.readInt();
                GameCanvasScreen.shopSubValues[GameCanvasScreen.selectedPlayer][j][k] = d.readInt();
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

    // No record exists yet, as on a first run.
    return false;
  }

  private SaveData() {
  }
}
