/*
 * Checks how the file bridge finds files in the documents dir and among the raw resources stored
 * in the APK. isExistFile takes a mask of places to search: with 3, a documents file answers 2 and
 * an APK resource answers 1. With 2, the APK resource is not searched and the call gives -1. An
 * APK resource's offset and length address its bytes directly inside the APK file.
 */
package com.dalritra.gof2d.file;

import static org.junit.Assert.*;

import com.dalritra.gof2d.EngineSide;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class GofFileBridgeTest extends EngineSide {
	@Test
	public void findsFilesInDocumentsAndApk() throws Exception {
		GofFileBridge files = gm.GetFileBridge();
		String docs = files.getDocumentsPath();
		assertEquals(app.activity().getFilesDir().getAbsolutePath(), docs);
		Files.write(new File(docs, "save.dat").toPath(), "12345".getBytes());
		assertEquals(2, files.isExistFile("save.dat", 3));
		assertEquals(5, files.getFileSize("save.dat", 3));
		// raw/s0, stored as is in the APK: its bytes are at that offset of the APK file
		assertEquals(1, files.isExistFile("s0.wav", 3));
		int offset = files.getApkFileOffseet("s0.wav");
		assertEquals(files.getApkFileLength("s0.wav"), files.getFileSize("s0.wav", 3));
		try (RandomAccessFile apk = new RandomAccessFile(files.getApkPath(), "r")) {
			byte[] head = new byte[4];
			apk.seek(offset);
			apk.readFully(head);
			assertEquals("RIFF", new String(head));
		}
		// Registers 100 total, 20 free and 10 available blocks for the documents path. The bridge
		// reports available blocks times BLOCK_SIZE.
		ShadowStatFs.registerStats(docs, 100, 20, 10);
		assertEquals(10L * ShadowStatFs.BLOCK_SIZE, files.getFreeSpace());

		assertTrue(files.createDir("maps/1"));
		// Creating a directory that already exists returns false.
		assertFalse(files.createDir("maps/1"));
		Files.write(new File(docs, "maps/1/a.map").toPath(), new byte[3]);
		// Removes a tree that still holds a file, and reports true.
		assertTrue(files.removeDir("maps"));
		assertFalse(new File(docs, "maps").exists());
	}

	@Test
	public void missingFileAndUnsetBits() {
		GofFileBridge files = gm.GetFileBridge();
		assertEquals(-1, files.isExistFile("none.dat", 3));
		assertEquals(-1, files.getFileSize("none.dat", 3));
		assertEquals(-1, files.getApkFileOffseet("none.dat"));
		assertEquals(-1, files.isExistFile("s0.wav", 2));
		// the raw name is the file name up to the first dot, lower-cased
		assertEquals(files.getResId("s0.wav"), files.getResId("S0.OGG"));
	}
}
