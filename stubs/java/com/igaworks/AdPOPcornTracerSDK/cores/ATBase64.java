package com.igaworks.AdPOPcornTracerSDK.cores;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in of the AdPOPcorn tracer SDK's Base64 helper: one line, no wrapping, so it fits in a URL.
 */
public class ATBase64 {
	public static String encodeString(String s) {
		return Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}
}
