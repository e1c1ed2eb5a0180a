package com.dalritra.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.dalritra.funtero.FunteroMain;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StartApp;

/** The image cache (the quit dialog's banner): what a close keeps for the next start. */
@RunWith(RobolectricTestRunner.class)
public class FttImageCacheManagerTest {
	static Bitmap image() {
		return Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
	}

	static SharedPreferences saved() {
		return FunteroMain.getMainActivity().getSharedPreferences("ImageCache", Context.MODE_PRIVATE);
	}

	@Test
	public void closeKeepsTheImagesUsedThisRunForTheNextStart() throws Exception {
		StartApp.launch();
		File dir = FunteroMain.getMainActivity().getFilesDir();
		FttImageCacheManager cache = FttImageCacheManager.getInstance();
		cache.PutBitmap("used", image());
		cache.PutBitmap("unused", image());
		cache.GetBitmap("used");
		cache.ShutDown();
		// Only names fetched with GetBitmap this run are kept, each followed by ';'.
		assertEquals("used;", saved().getString("ImageCacheUrls", ""));
		// Each kept image is written to the files directory as its name plus ".png".
		assertTrue(new File(dir, "used.png").exists());
		assertFalse(new File(dir, "unused.png").exists());
		// the cache serves again after its close
		FttImageCacheManager.getInstance().PutBitmap("late", image());
		assertNotNull(FttImageCacheManager.getInstance().GetBitmap("late"));

		// a listed name whose file is gone is left out at the next start, and the next close goes through
		saved().edit().putString("ImageCacheUrls", "used;gone;").commit();
		// This start reads the saved list back; "gone" has no file behind it.
		StartApp.launch();
		cache = FttImageCacheManager.getInstance();
		assertNotNull(cache.GetBitmap("used"));
		assertNull(cache.GetBitmap("gone"));
		cache.ShutDown();
		// The list is rewritten without the missing name.
		assertEquals("used;", saved().getString("ImageCacheUrls", ""));

		// an image taken out of the cache leaves no file behind
		StartApp.launch();
		// This file was written by the earlier close.
		FttImageCacheManager.getInstance().DeleteCache("used");
		assertFalse(new File(dir, "used.png").exists());
	}
}
