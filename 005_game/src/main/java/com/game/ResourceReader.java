/*
 * Reads length-prefixed entries out of packed resource files named /res/data.res, /res/data1.res
 * and so on, either straight from the jar or, after enableCache, from per-file byte arrays kept in
 * memory. The private constructor opens a file, skips its 35-byte header and seeks to an entry
 * through an offset table; createImage and readBytes then read the entry's int length and that
 * many bytes. Exceptions are caught and turned into null results.
 */
package com.game;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class ResourceReader
{
  /**
   * 1 opens the jar resource on every lookup; 0 reads from the cache that enableCache sets up.
   */
  private static int mode = 1;
  private DataInputStream stream = null;
  private static byte[][] cache = null;
  private static boolean cacheReady = false;

  private ResourceReader(int id, int fileNo)
  {
    try
    {
      if (mode == 0)
      {
        if (cache == null)
        {
          return;
        }
        // On first use of a file, its header int gives the body size; the remaining header bytes
        // (1 + 30) are skipped and only the body is cached, so both modes leave the stream at the
        // same logical point.
        if (cache[fileNo] == null)
        {
          DataInputStream tempStream = new DataInputStream(
            openResource(new StringBuffer().append("/res/data").append(fileNo == 0 ? "" : new StringBuffer().append(fileNo).append("").toString()).append(".res").toString()));
          int cacheSize = tempStream.readInt();
          cache[fileNo] = new byte[cacheSize];
          tempStream.readByte();
          tempStream.skipBytes(30);
          byte[] body = cache[fileNo];
          int off = 0, n;
          while (off < body.length && (n = tempStream.read(body, off, body.length - off)) > 0) off += n;
          tempStream.close();
          tempStream = null;
        }
        if (stream != null)
        {
          stream.close();
        }
        stream = new DataInputStream(
          new ByteArrayInputStream(cache[fileNo]));
      }
      else if (mode == 1)
      {
        if (stream != null)
        {
          stream.close();
        }
        stream = new DataInputStream(
          openResource(new StringBuffer().append("/res/data").append(fileNo == 0 ? "" : new StringBuffer().append(fileNo).append("").toString()).append(".res").toString()));
        int dummy = stream.readInt();
        stream.skipBytes(31);
      }
      int count = stream.readInt();
      int offset = id - count;

      if (offset < 0)
      {
        return;
      }
      stream.skipBytes(offset << 2);

      int id2 = stream.readInt();
      // The slot holds an absolute file position; subtracting the bytes already consumed, 35 +
      // 4*(offset+2) for header, count, skipped slots and this slot, turns it into a relative
      // skip. Example: count 3 and id 5 give offset 2 and 51 bytes consumed, so a slot value of
      // 200 skips 149 and lands at byte 200.
      id2 -= (offset + 2 << 2);
      id2 -= 4;

      id2--;
      id2 -= 2;
      id2 -= 4;
      id2 -= 4;

      id2 -= 20;

      stream.skipBytes(id2);

      return;
    } catch (Exception e) {
    }
  }

  public static void enableCache(int fileNo)
  {
    mode = 0;
    if (cacheReady == false)
    {
      // Room for files 0 to 49; a higher fileNo throws inside the constructor, which swallows it.
      cache = new byte[50][];
      for (int i = 0; i < 50; i++)
      {
        cache[i] = null;
      }
      cacheReady = true;
    }
  }

  public static Image createImage(int id, int fileNo)
  {
    try
    {
      ResourceReader res = new ResourceReader(id, fileNo);
      int size = res.stream.readInt();
      byte[] buffer = new byte[size];
      res.stream.readFully(buffer);

      return Image.createImage(buffer, 0, buffer.length); } catch (Exception e) {
    }
    return null;
  }

  public static InputStream openResource(String name)
  {
    return new Object().getClass().getResourceAsStream(name);
  }

  public static byte[] readBytes(int id)
  {
    return readBytesOrNull(id, 0);
  }

  private static byte[] readBytesOrNull(int id, int fileNo)
  {
    try
    {
      ResourceReader res = new ResourceReader(id, 0);

      int size = res.stream.readInt();
      byte[] buffer = new byte[size];
      res.stream.readFully(buffer);
      return buffer; } catch (Exception e) {
    }
    return null;
  }
}
