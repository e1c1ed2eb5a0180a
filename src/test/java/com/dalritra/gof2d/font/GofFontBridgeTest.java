/*
 * Checks the font bridge's metrics and its drawing onto a canvas with one alpha byte per pixel,
 * which is why a 64 by 32 canvas has 2048 bytes. inked counts the non-zero bytes and is the only
 * measure of drawing used here. The second test copies a monospaced font from the test resources
 * into the documents dir to tell a loaded font from the default one.
 */
package com.dalritra.gof2d.font;

import static org.junit.Assert.*;

import android.graphics.Typeface;

import com.dalritra.gof2d.EngineSide;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GofFontBridgeTest extends EngineSide {
	private static int inked(byte[] alpha) {
		int n = 0;
		for (byte b : alpha) if (b != 0) n++;
		return n;
	}

	@Test
	public void measuresAndDrawsText() {
		GofFontBridge fonts = gm.GetFontBridge();
		fonts.createFontFace("sans-serif", 20, Typeface.BOLD);
		assertEquals(20, fonts.getFontSize());
		assertEquals(fonts.getFontAsceder() + fonts.getFontDescender(), fonts.getFontHeight());
		assertTrue(fonts.getStringWidth("WWW") > fonts.getStringWidth("iii"));
		// The char-array form measures only the first 3 chars, so the trailing '!' adds nothing.
		assertEquals(fonts.getStringWidth("WWW"), fonts.getStringWidth("WWW!".toCharArray(), 3));

		GofFontCanvas canvas = fonts.createWorkingCanvas(64, 32);
		assertEquals(0, inked(canvas.getBitmapBuffer()));
		canvas.drawString(0, 0, "W");
		int w = inked(canvas.getBitmapBuffer());
		// A bold W at size 20 covers far more than 20 pixels, so this shows a glyph was drawn.
		assertTrue(w > 20);
		canvas.drawChar(32, 0, 'g');
		byte[] alpha = canvas.getBitmapBuffer();
		assertEquals(64 * 32, alpha.length);
		assertTrue(inked(alpha) > w);
		// a canvas made from the engine's bytes starts with them
		assertArrayEquals(alpha, fonts.createWorkingCanvas(alpha, 64, 32).getBitmapBuffer());
		// drawing with a clear leaves only the new glyph
		canvas.drawCharWithClear(32, 0, 'g');
		GofFontCanvas fresh = fonts.createWorkingCanvas(64, 32);
		fresh.drawChar(32, 0, 'g');
		assertArrayEquals(fresh.getBitmapBuffer(), canvas.getBitmapBuffer());
	}

	@Test
	public void fontFileByNameElseDefault() throws Exception {
		GofFontBridge fonts = gm.GetFontBridge();
		try (InputStream mono = ClassLoader.getSystemResourceAsStream("fonts/CutiveMono.ttf")) {
			Files.copy(mono, doc("mono.ttf").toPath());
		}
		fonts.createFontFaceWithFile("mono.ttf", 20);
		// In a monospaced font, W and i have the same advance, so equal widths show the file was
		// used. A missing file falls back to a proportional face.
		assertEquals(fonts.getStringWidth("WWW"), fonts.getStringWidth("iii"));
		fonts.createFontFaceWithFile("none.ttf", 20);
		assertNotEquals(fonts.getStringWidth("WWW"), fonts.getStringWidth("iii"));
	}
}
