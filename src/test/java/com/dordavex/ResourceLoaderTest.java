/*
 * Writes a pack file in the loader's layout into the test classpath's res folder and reads its
 * images back through ResourceLoader, both before and after initCache(0). A second test reads a
 * byte entry from the bundled first pack. Each test's pack is removed afterwards.
 */
package com.dordavex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Reads entries from packs in the loader's format: images from a pack the
 * test writes, bytes from the game's own first pack.
 */
public class ResourceLoaderTest {

    private static File resDir;

    @BeforeClass
    public static void startPhone() throws Exception {
        // Starts MicroEmulator headless with the system class loader, so that lcdui images can be
        // created.
        org.microemu.app.Headless.main(new String[] {"--appclassloader", "system"});
        resDir = new File(new File(ResourceLoaderTest.class.getResource("/").toURI()), "res");
        resDir.mkdirs();
    }

    @After
    public void removePack() {
        // Deletes the written pack after each test, so that no later test finds it.
        new File(resDir, "data49.res").delete();
    }

    /** A pack whose entries carry the ids firstId, firstId+1, ... */
    private static void writePack(String name, int firstId, byte[][] entries) throws Exception {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(body);
        out.writeInt(firstId);
        // The entry offsets are absolute file positions. 35 covers the 4-byte size header and 31
        // pad bytes, then come firstId and one 4-byte offset per entry. With two entries the first
        // starts at 35+4+8=47.
        int offset = 35 + 4 + 4 * entries.length;
        for (int i = 0; i < entries.length; i++) {
            out.writeInt(offset);
            // Each entry takes its 4-byte length plus its data.
            offset += 4 + entries[i].length;
        }
        for (int i = 0; i < entries.length; i++) {
            out.writeInt(entries[i].length);
            out.write(entries[i]);
        }
        DataOutputStream file = new DataOutputStream(new FileOutputStream(new File(resDir, name)));
        // The body follows the size and 31 zero bytes, so it begins at position 35, as the offsets
        // assume.
        file.writeInt(body.size());
        file.write(new byte[31]);
        file.write(body.toByteArray());
        file.close();
    }

    private static byte[] png(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(width, height,
                java.awt.image.BufferedImage.TYPE_INT_ARGB), "png", out);
        return out.toByteArray();
    }

    @Test
    public void readsImagesByIdInBothModes() throws Exception {
        writePack("data49.res", 30, new byte[][] {png(5, 3), png(24, 8)});

        // Id 31 in a pack whose first id is 30 is the second entry, the 24x8 image.
        Image second = ResourceLoader.loadImage(31, 49);
        assertEquals(24, second.getWidth());
        assertEquals(8, second.getHeight());

        ResourceLoader.initCache(0);
        assertEquals(5, ResourceLoader.loadImage(30, 49).getWidth());
        // File 48 has no pack written, so an id asked of it gives null.
        assertNull(ResourceLoader.loadImage(30, 48));
    }

    /** Byte entries always come from file 0, the game's own data.res: its sounds are MIDI files. */
    @Test
    public void readsTheSoundsOfTheGamesFirstPack() {
        byte[] sound = ResourceLoader.loadBytes(1);
        // Compares the first four bytes with the MIDI header tag.
        assertArrayEquals("MThd".getBytes(), new byte[] {sound[0], sound[1], sound[2], sound[3]});
    }
}
