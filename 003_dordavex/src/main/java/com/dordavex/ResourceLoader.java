/*
 * Reads numbered entries from packed resource files /res/data.res, /res/data1.res and so on,
 * either straight from the jar or, after initCache, from whole file bodies cached in memory. The
 * private constructor leaves its stream at the start of the requested entry, where loadImage and
 * loadBytes read a length-prefixed block. Any failure makes them return null.
 */
package com.dordavex;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class ResourceLoader {

    private DataInputStream stream = null;
    /**
     * Starts at 1, which reads directly from the jar; initCache switches it to 0, and nothing here
     * sets it back.
     */
    private static int mode = 1;
    private static byte[][] cache = null;
    private static boolean cacheReady = false;

    private ResourceLoader(int index, int resourceNumber) {
        try {
            // On the first request for a file in cached mode, the loader reads the file's size,
            // skips 31 more header bytes and keeps the next totalSize bytes, so a cached body
            // begins at file offset 35.
            if ((mode == 0) && (cache != null) && (cache[resourceNumber] == null)) {
                DataInputStream loadStream = new DataInputStream(
                    openResource("/res/data" + (resourceNumber == 0 ? "" : resourceNumber + "") + ".res")
                );
                int totalSize = loadStream.readInt();
                cache[resourceNumber] = new byte[totalSize];
                loadStream.readByte();
                loadStream.skipBytes(30);
                byte[] body = cache[resourceNumber];
                int off = 0, n;
                while (off < body.length && (n = loadStream.read(body, off, body.length - off)) > 0) off += n;
                loadStream.close();
            }

            if (mode == 0) {
                if (this.stream != null) this.stream.close();
                this.stream = new DataInputStream(new ByteArrayInputStream(cache[resourceNumber]));
            } else if (mode == 1) {
                if (this.stream != null) this.stream.close();
                this.stream = new DataInputStream(
                    openResource("/res/data" + (resourceNumber == 0 ? "" : resourceNumber + "") + ".res")
                );
                // Skipping 4 + 31 bytes brings the file stream to offset 35, the same point where
                // a cached body starts, so the table reading below works in both modes.
                this.stream.readInt();
                this.stream.skipBytes(31);
            }

            int i;
            // The table begins with the first entry index it covers; a lower index returns early,
            // with the stream just past that int.
            if ((i = index - this.stream.readInt()) < 0) return;
            this.stream.skipBytes(i << 2);
            // entry offset from the table, made relative to the current read position
            int d = this.stream.readInt() - (i + 2 << 2) - 4 - 1 - 2 - 4 - 4 - 20;
            // For example, take index 3 with a first index of 0: the read position is 35 + 4 + 12
            // + 4 = 55. A stored offset of 200 gives d = 200 - 20 - 35 = 145, and skipping 145
            // bytes lands at file offset 200.
            this.stream.skipBytes(d);
        } catch (Exception e) {}
    }

    public static void initCache(int mode) {
        ResourceLoader.mode = 0;
        if (!cacheReady) {
            cache = new byte[50][];
            for (int i = 0; i < 50; i++) {
                cache[i] = null;
            }
            cacheReady = true;
        }
    }

    public static InputStream openResource(String filename) {
        return ResourceLoader.class.getResourceAsStream(filename);
    }

    public static Image loadImage(int index, int resourceNumber) {
        Image image = null;
        byte[] imageData = null;
        try {
            ResourceLoader resource = new ResourceLoader(index, resourceNumber);
            int length = 0;
            length = resource.stream.readInt();
            imageData = new byte[length];
            resource.stream.readFully(imageData);
            image = Image.createImage(imageData, 0, imageData.length);
        } catch (Exception e) {
            image = null;
        }

        return image;
    }

    public static byte[] loadBytes(int index) {
        return readBytes(index, 0);
    }
    private static byte[] readBytes(int index, int resourceNumber) {
        byte[] bytes = null;
        try {
            ResourceLoader resource = new ResourceLoader(index, 0);
            int length = 0;
            length = resource.stream.readInt();
            bytes = new byte[length];
            resource.stream.readFully(bytes);
            return bytes;
        } catch (Exception e) {
            return null;
        }
    }
}
