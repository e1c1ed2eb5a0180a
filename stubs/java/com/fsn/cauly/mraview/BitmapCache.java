package com.fsn.cauly.mraview;

import android.graphics.Bitmap;

import java.util.HashMap;

/**
 * Stand-in of the Cauly SDK's bitmap memory cache (not the real SDK), keyed by URL.
 */
public class BitmapCache extends HashMap<String, Bitmap> {
}
