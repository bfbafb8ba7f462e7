/*
 * Reads numbered entries out of packed resource files, either straight from the file (mode 1, the
 * default) or from a per-file byte cache filled on first use (mode 0, set by enableCache). The
 * private constructor opens the right source, passes a 35-byte header and positions the stream at
 * the start of an entry. loadImage and readBytes then read a 4-byte length and that many bytes.
 */
package com.PELLATRA;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class ResourceLoader
{
    private static int cacheMode;
    private DataInputStream stream;
    private static byte[][] cache;
    private static boolean cacheReady;

    private ResourceLoader(final int resourceId, final int fileIndex) {
        this.stream = null;
        try {
            if (ResourceLoader.cacheMode == 0 && ResourceLoader.cache != null && ResourceLoader.cache[fileIndex] == null) {
                // File 0 is "/res/data.res" and file 3 is "/res/data3.res". The first int is the
                // body length, and only the bytes after the 35-byte header are cached.
                final DataInputStream stream = new DataInputStream(openResource("/res/data" + ((fileIndex == 0) ? "" : (fileIndex + "")) + ".res"));
                ResourceLoader.cache[fileIndex] = new byte[stream.readInt()];
                stream.readByte();
                stream.skipBytes(30);
                final byte[] body = ResourceLoader.cache[fileIndex];
                // read may return fewer bytes than asked, so the loop repeats until the body is
                // full or the stream ends.
                int off = 0, n;
                while (off < body.length && (n = stream.read(body, off, body.length - off)) > 0) off += n;
                stream.close();
            }
            if (ResourceLoader.cacheMode == 0) {
                if (this.stream != null) {
                    this.stream.close();
                }
                this.stream = new DataInputStream(new ByteArrayInputStream(ResourceLoader.cache[fileIndex]));
            }
            else if (ResourceLoader.cacheMode == 1) {
                if (this.stream != null) {
                    this.stream.close();
                }
                this.stream = new DataInputStream(openResource("/res/data" + ((fileIndex == 0) ? "" : (fileIndex + "")) + ".res"));
                this.stream.readInt();
                this.stream.skipBytes(31);
            }
            // The body begins with the id of the file's first entry; a negative relative index
            // leaves the stream right after that id.
            final int relativeIndex = resourceId - this.stream.readInt();
            if (relativeIndex >= 0) {
                // skip the offset table up to this entry, then jump to its data
                this.stream.skipBytes(relativeIndex << 2);
                // Entry offsets count from the start of the file, so the bytes already consumed
                // are taken off: 35 of header plus (relativeIndex + 2) * 4 of body. For
                // relativeIndex 3 and offset 200, 55 are consumed and 145 skipped, landing on byte
                // 200.
                this.stream.skipBytes(this.stream.readInt() - (relativeIndex + 2 << 2) - 4 - 1 - 2 - 4 - 4 - 20);
            }
        }
        catch (Exception ex) {}
    }

    /**
     * Switches to cached mode and allocates 50 empty slots once, so fileIndex must then stay below
     * 50.
     */
    public static void enableCache(final int cacheMode) {
        ResourceLoader.cacheMode = 0;
        if (!ResourceLoader.cacheReady) {
            ResourceLoader.cache = new byte[50][];
            for (int i = 0; i < 50; ++i) {
                ResourceLoader.cache[i] = null;
            }
            ResourceLoader.cacheReady = true;
        }
    }

    public static Image loadImage(final int resourceId, final int fileIndex) {
        try {
            final ResourceLoader resourceLoader = new ResourceLoader(resourceId, fileIndex);
            final byte[] array = new byte[resourceLoader.stream.readInt()];
            resourceLoader.stream.readFully(array);
            return Image.createImage(array, 0, array.length);
        }
        catch (Exception ex) {
            return null;
        }
    }

    public static InputStream openResource(final String s) {
        final Object o = new Object();
        return o.getClass().getResourceAsStream(s);
    }

    public static byte[] loadBytes(final int resourceId) {
        return readBytes(resourceId, 0);
    }

    private static byte[] readBytes(final int resourceId, final int fileIndex) {
        try {
            final ResourceLoader resourceLoader = new ResourceLoader(resourceId, 0);
            final byte[] array = new byte[resourceLoader.stream.readInt()];
            resourceLoader.stream.readFully(array);
            return array;
        }
        catch (Exception ex) {
            return null;
        }
    }

    static {
        ResourceLoader.cacheMode = 1;
        ResourceLoader.cache = null;
        ResourceLoader.cacheReady = false;
    }
}
