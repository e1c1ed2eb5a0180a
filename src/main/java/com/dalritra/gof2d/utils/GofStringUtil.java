/*
 * Converts between strings and UTF-8 bytes, mapping null to an empty string or an empty array.
 */
package com.dalritra.gof2d.utils;

import java.nio.charset.StandardCharsets;

public class GofStringUtil {
	public static String utf8string(byte[] b) {
		return b == null ? "" : new String(b, StandardCharsets.UTF_8);
	}

	public static byte[] utf8bytes(String s) {
		return s == null ? new byte[0] : s.getBytes(StandardCharsets.UTF_8);
	}
}
