/*
 * Saves and restores the game's progress, held in GameScreen's static fields, as one record named
 * "RMS" written through SpriteSheet's store helpers. save writes every field in a fixed order with
 * DataOutputStream and load reads the same sequence with DataInputStream, so any field added,
 * removed or reordered in one method must be changed the same way in the other, or every later
 * value is read misaligned. For each of the 3 worlds the layout is its name and flags, then 5
 * levels with flags, target and item lists and score and time pairs, then 3 stages with flags and
 * bonus lists, then its routes.
 */
package com.game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class SaveManager
{
  private static final String[] STORE_NAMES = {"GAME_YATS", "GAME_DADA", "GAME_BAG"};

  public static void save()
  {
    // Everything is built in memory first, so the store is written in one call and only if
    // serialization finished.
    ByteArrayOutputStream memoryStream = new ByteArrayOutputStream();
    DataOutputStream output = new DataOutputStream(memoryStream);
    try
    {
      output.writeUTF(GameScreen.playerName);
      output.writeBoolean(GameScreen.musicOn);
      output.writeBoolean(GameScreen.sfxOn);
      output.writeInt(GameScreen.worldIndex);
      for (int i = 0; i < 3; i++)
      {
        output.writeUTF(GameScreen.worldNames[i]);
        // Every iteration of `i` writes the flags for world `i`. `load()` mirrors this, so both
        // sides stay aligned.
        output.writeBoolean(GameScreen.worldUnlocked[i]);
        output.writeBoolean(GameScreen.worldCompleted[i]);
        for (int j = 0; j < 5; j++)
        {
          output.writeBoolean(GameScreen.levelUnlocked[i][j]);
          output.writeBoolean(GameScreen.levelCleared[i][j]);
          output.writeBoolean(GameScreen.levelVisited[i][j]);
          output.writeBoolean(GameScreen.levelFavorite[i][j]);
          output.writeBoolean(GameScreen.levelHintUsed[i][j]);
          output.writeBoolean(GameScreen.levelPerfect[i][j]);
          output.writeBoolean(GameScreen.levelSkipped[i][j]);
          output.writeBoolean(GameScreen.levelLocked[i][j]);

          // The full count is written but at most 10 pairs follow, and load caps the same way. For
          // example, a count of 12 writes 12 and then 10 id/flag pairs; load reads 12 back, stores
          // it, and reads exactly 10 pairs, keeping the stream aligned.
          output.writeInt(GameScreen.levelTargetCount[i][j]);
          int count = GameScreen.levelTargetCount[i][j];
          if (count >= 10)
          {
            count = 10;
          }
          // The id and flag arrays need at least min(count, 10) entries; a shorter array throws,
          // and the catch below drops the whole save.
          for (int k = 0; k < count; k++)
          {
            output.writeInt(GameScreen.levelTargetIds[i][j][k]);
            output.writeBoolean(GameScreen.levelTargetDone[i][j][k]);
          }

          output.writeInt(GameScreen.levelItemCount[i][j]);
          count = GameScreen.levelItemCount[i][j];
          if (count >= 10)
          {
            count = 10;
          }
          for (int k = 0; k < count; k++)
          {
            output.writeInt(GameScreen.levelItemIds[i][j][k]);
            output.writeBoolean(GameScreen.levelItemTaken[i][j][k]);
          }

          output.writeInt(GameScreen.levelScoreBest[i][j][0]);
          output.writeInt(GameScreen.levelScoreBest[i][j][1]);
          output.writeInt(GameScreen.levelScoreLast[i][j][0]);
          output.writeInt(GameScreen.levelScoreLast[i][j][1]);
          output.writeInt(GameScreen.levelTimeBest[i][j][0]);
          output.writeInt(GameScreen.levelTimeBest[i][j][1]);
          output.writeInt(GameScreen.levelTimeLast[i][j][0]);
          output.writeInt(GameScreen.levelTimeLast[i][j][1]);
        }
        for (int j = 0; j < 3; j++)
        {
          output.writeBoolean(GameScreen.stageUnlocked[i][j]);
          output.writeBoolean(GameScreen.stageCleared[i][j]);
          output.writeBoolean(GameScreen.stageVisited[i][j]);
          output.writeBoolean(GameScreen.stageFavorite[i][j]);

          output.writeInt(GameScreen.stageBonusCount[i][j]);
          int count = GameScreen.stageBonusCount[i][j];
          if (count >= 10)
          {
            count = 10;
          }
          for (int k = 0; k < count; k++)
          {
            output.writeInt(GameScreen.stageBonusIds[i][j][k]);
            output.writeBoolean(GameScreen.stageBonusTaken[i][j][k]);
          }
        }

        // Route data is also taken from world `i` on every pass.
        output.writeInt(GameScreen.routeCount[i]);
        int count = GameScreen.routeCount[i];
        if (count >= 10)
        {
          count = 10;
        }
        for (int j = 0; j < count; j++)
        {
          output.writeInt(GameScreen.routeIds[i][j]);
          output.writeInt(GameScreen.routeStepCount[i][j]);
          int stepCount = GameScreen.routeStepCount[i][j];
          // Steps are capped at 5 per route, not 10.
          if (stepCount >= 5)
          {
            stepCount = 5;
          }
          for (int k = 0; k < stepCount; k++)
          {
            output.writeInt(GameScreen.routeStepIds[i][j][k]);
            output.writeInt(GameScreen.routeStepValues[i][j][k]);
          }
        }
      }
      output.flush();
      // The store is created at the current data size only when it does not exist yet; saveStore
      // then writes the bytes.
      if (!SpriteSheet.storeExists("RMS"))
      {
        SpriteSheet.createStore("RMS", memoryStream.size());
      }
      SpriteSheet.saveStore("RMS", memoryStream.toByteArray());

      memoryStream.close();
      output.close();
      return;
    }
    catch (Exception e)
    {
      // On failure nothing is stored, and the caller is not told.
      StringBuffer errorText;
      (errorText = new StringBuffer().append("SavePref").append("\n")).append(e.toString());
    }
  }

  public static boolean load()
  {
    try
    {
      byte[] saveData;
      // No stored record means no save exists; load returns false without touching any field.
      if ((saveData = SpriteSheet.loadStore("RMS")) != null)
      {
        ByteArrayInputStream memoryStream = new ByteArrayInputStream(saveData);
        DataInputStream input = new DataInputStream(memoryStream);
        // A short or corrupt record throws partway, for example with EOFException, and load
        // returns false, but fields read before that point keep their new values.
        try
        {
          GameScreen.playerName = input.readUTF();
          GameScreen.musicOn = input.readBoolean();
          GameScreen.sfxOn = input.readBoolean();
          GameScreen.worldIndex = input.readInt();
          for (int i = 0; i < 3; i++)
          {
            GameScreen.worldNames[i] = input.readUTF();
            GameScreen.worldUnlocked[i] = input.readBoolean();
            GameScreen.worldCompleted[i] = input.readBoolean();
            for (int j = 0; j < 5; j++)
            {
              GameScreen.levelUnlocked[i][j] = input.readBoolean();
              GameScreen.levelCleared[i][j] = input.readBoolean();
              GameScreen.levelVisited[i][j] = input.readBoolean();
              GameScreen.levelFavorite[i][j] = input.readBoolean();
              GameScreen.levelHintUsed[i][j] = input.readBoolean();
              GameScreen.levelPerfect[i][j] = input.readBoolean();
              GameScreen.levelSkipped[i][j] = input.readBoolean();
              GameScreen.levelLocked[i][j] = input.readBoolean();

              // The stored count is restored as written, even above 10, while only its first 10
              // entries are read.
              GameScreen.levelTargetCount[i][j] = input.readInt();
              int count = GameScreen.levelTargetCount[i][j];
              if (count >= 10)
              {
                count = 10;
              }
              for (int k = 0; k < count; k++)
              {
                GameScreen.levelTargetIds[i][j][k] = input.readInt();
                GameScreen.levelTargetDone[i][j][k] = input.readBoolean();
              }

              GameScreen.levelItemCount[i][j] = input.readInt();
              count = GameScreen.levelItemCount[i][j];
              if (count >= 10)
              {
                count = 10;
              }
              for (int k = 0; k < count; k++)
              {
                GameScreen.levelItemIds[i][j][k] = input.readInt();
                GameScreen.levelItemTaken[i][j][k] = input.readBoolean();
              }

              GameScreen.levelScoreBest[i][j][0] = input.readInt();
              GameScreen.levelScoreBest[i][j][1] = input.readInt();
              GameScreen.levelScoreLast[i][j][0] = input.readInt();
              GameScreen.levelScoreLast[i][j][1] = input.readInt();
              GameScreen.levelTimeBest[i][j][0] = input.readInt();
              GameScreen.levelTimeBest[i][j][1] = input.readInt();
              GameScreen.levelTimeLast[i][j][0] = input.readInt();
              GameScreen.levelTimeLast[i][j][1] = input.readInt();
            }
            for (int j = 0; j < 3; j++)
            {
              GameScreen.stageUnlocked[i][j] = input.readBoolean();
              GameScreen.stageCleared[i][j] = input.readBoolean();
              GameScreen.stageVisited[i][j] = input.readBoolean();
              GameScreen.stageFavorite[i][j] = input.readBoolean();

              GameScreen.stageBonusCount[i][j] = input.readInt();
              int count = GameScreen.stageBonusCount[i][j];
              if (count >= 10)
              {
                count = 10;
              }
              for (int k = 0; k < count; k++)
              {
                GameScreen.stageBonusIds[i][j][k] = input.readInt();
                GameScreen.stageBonusTaken[i][j][k] = input.readBoolean();
              }
            }

            // Route and step counts are capped at 10 and 5, as `save()` writes them.
            GameScreen.routeCount[i] = input.readInt();
            int count = GameScreen.routeCount[i];
            if (count >= 10)
            {
              count = 10;
            }
            for (int j = 0; j < count; j++)
            {
              GameScreen.routeIds[i][j] = input.readInt();
              GameScreen.routeStepCount[i][j] = input.readInt();
              int stepCount = GameScreen.routeStepCount[i][j];
              if (stepCount >= 5)
              {
                stepCount = 5;
              }
              for (int k = 0; k < stepCount; k++)
              {
                GameScreen.routeStepIds[i][j][k] = input.readInt();
                GameScreen.routeStepValues[i][j][k] = input.readInt();
              }
            }
          }
        }
        catch (Exception e)
        {
          return false;
        }

        memoryStream.close();
        input.close();

        // Returns true only after the full layout has been read; any trailing bytes are ignored.
        return true;
      }
      return false;
    } catch (Exception e) {
    }
    return false;
  }
}
