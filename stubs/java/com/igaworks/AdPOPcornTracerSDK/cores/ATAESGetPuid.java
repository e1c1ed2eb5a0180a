package com.igaworks.AdPOPcornTracerSDK.cores;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in of the AdPOPcorn tracer SDK's device id cipher: AES of the id in hex, with the
 * stand-in's own key (the SDK's key is not here).
 */
public class ATAESGetPuid {
	private static final byte[] KEY = "stand-in tracer!".getBytes();

	public static String encrypt(String plain) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
		StringBuilder hex = new StringBuilder();
		for (byte b : cipher.doFinal(plain.getBytes("UTF-8"))) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}
}
