/*
 * Builds a device identifier string from the telephony device ID, falling back to the Wi-Fi MAC
 * address when no device ID is available. getPUID hashes the device ID with MD5, while getAESPuid
 * passes it through ATAESGetPuid.encrypt. Both fall back to getAnotherPUID, which encrypts the MAC
 * address. Both public entry points store the given Context in a field that getAnotherPUID and
 * ToastLog then read, so those two must be called only after one of them.
 */
package com.igaworks.AdPOPcornTracerSDK.cores;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * PUID (Phone Unique ID) 를 만들기 위한 클래스
 */
public class ATGetPUID {
	/**
	 * Set by getPUID and getAESPuid; getAnotherPUID uses it to reach the Wi-Fi service.
	 */
	private Context context = null;

	// Debug
	private void ToastLog(String str) {
		ATLogger.ToastLog(str, context);
	}
	
	public String getPUID(Context context) {
		String strPuid = null;
		this.context = context;

		TelephonyManager adv_telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// A null device ID selects the MAC-based fallback; the null check below only guards the
		// log call.
		if (adv_telephonyManager.getDeviceId() == null) {
			strPuid = getAnotherPUID();
			if (strPuid != null) {
				Log.d("[TRACER]", strPuid);
			}
			return strPuid;

		} else {		
			
			Log.d("[TRACER]", adv_telephonyManager.getDeviceId());
			return strPuid = getMd5Value(adv_telephonyManager.getDeviceId());
		}
	}

	public String getAESPuid(Context context) {
		String strPuid = "";
		this.context = context;

		TelephonyManager adv_telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		// The fallback result is used as it is; a null from getAnotherPUID becomes "" so callers
		// get an empty string rather than null.
		if (adv_telephonyManager.getDeviceId() == null) {
			String AES_Puid = getAnotherPUID();
			if (AES_Puid == null)	{
				strPuid = "";
			}
			else {
				// getAnotherPUID already gives the MAC encrypted.
				strPuid = AES_Puid;
			}
		} else {
			// Any encryption failure yields "" instead of propagating.
			try {
				strPuid = ATAESGetPuid.encrypt(adv_telephonyManager.getDeviceId());
			} catch (Exception e) {
				Log.d("[TRACER]", "get AES puid ERROR");
				e.printStackTrace();
				strPuid = "";
			}
		}
		return strPuid;
	}

	public String getAnotherPUID() {
		String strPuid = "";

		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifiManager.getConnectionInfo();
		// No MAC address gives "" rather than null.
		if (info.getMacAddress() == null) {
			return strPuid = "";
		} else {
			try {
				Log.d("[TRACER]", ATAESGetPuid.encrypt(info.getMacAddress()));
				return strPuid = ATAESGetPuid.encrypt(info.getMacAddress());
			} catch (Exception e) {
				Log.d("[TRACER]", "get AES puid ERROR");
				e.printStackTrace();
				return strPuid = ""; // Exception 이 나와도 PUID 를 "" 로 리턴함.
			}
		}
	}
	
	public String getMd5Value(String sValue) {
		String sEncryptValue = null;
		try {

			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			byte[] m_byteValue = sValue.getBytes();
			messageDigest.update(m_byteValue);
			byte[] m_byteDigest = messageDigest.digest();
			// Signum 1 makes the digest read as a positive number, so toString(16) emits no minus
			// sign.
			BigInteger m_bigInt = new BigInteger(1, m_byteDigest);
			sEncryptValue = m_bigInt.toString(16);

			// toString(16) drops leading zeros: a digest whose first byte is 0x0a yields 31 hex
			// digits, so zeros are prepended to restore the 32 digits of a 128-bit MD5.
			while (sEncryptValue.length() < 32) {
				sEncryptValue = "0" + sEncryptValue;
			}

		} catch (NoSuchAlgorithmException e) {
			// On this path the method returns null.
			ToastLog("Mac address md5 Error");
			e.printStackTrace();

		}
		return sEncryptValue;
	}

}
