/*
 * Checks what the device bridge reports to the engine, and the accelerometer readings of the gio
 * bridge. The device is set up in device() before the engine starts, with one accelerometer, a
 * phone number and a device id. Network state is changed between calls through the shadow
 * ConnectivityManager. Sensor events are delivered to every registered listener through the shadow
 * SensorManager.
 */
package com.dalritra.gof2d.device;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.Surface;

import com.dalritra.gof2d.EngineSide;
import com.dalritra.gof2d.gio.GofGioBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class GofDeviceBridgeTest extends EngineSide {
	private ShadowTelephonyManager phone;

	@Override
	protected void device(Activity activity) {
		// Added before the engine starts, so getDefaultSensor finds an accelerometer.
		shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		phone = shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE));
		phone.setLine1Number("+821098765432");
		phone.setDeviceId("356938035643809");
	}

	/**
	 * Sets Wi-Fi and mobile to connected or disconnected independently, then asks the bridge for
	 * its flag word.
	 */
	private int net(boolean wifi, boolean mobile) {
		ConnectivityManager cm = service(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI)).setConnectionStatus(wifi ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		shadowOf(cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)).setConnectionStatus(mobile ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		return gm.GetDeviceBridge().getNetEnv();
	}

	@Test
	@Config(qualifiers = "ko-rKR")
	public void tellsDeviceLocaleAndNetwork() {
		GofDeviceBridge device = gm.GetDeviceBridge();
		// The +82 prefix is replaced by a leading 0: +821098765432 becomes 01098765432.
		assertEquals("01098765432", device.getPhoneNumber());
		assertEquals("356938035643809", device.getEsnNumber());
		assertEquals(Build.MODEL, device.getModelName());
		assertEquals(String.valueOf(Build.VERSION.SDK_INT), device.getOSVersion());
		// The country is the region of the ko-rKR qualifier, lower-cased.
		assertEquals("kr", device.getCountry());
		assertEquals("ko", device.getLanguage());
		// When both networks are up, Wi-Fi is reported. When neither is, NET_ENV_NONE is returned
		// without READY.
		assertEquals(GofDeviceBridge.NET_ENV_READY | GofDeviceBridge.NET_ENV_AIR, net(false, true));
		assertEquals(GofDeviceBridge.NET_ENV_READY | GofDeviceBridge.NET_ENV_WIFI, net(true, true));
		assertEquals(GofDeviceBridge.NET_ENV_NONE, net(false, false));
	}

	@Test
	public void phoneNumberAndImeiFallbacks() {
		GofDeviceBridge device = gm.GetDeviceBridge();
		// A null number, an empty one and an absent SIM each give a different fixed number, and a
		// null device id gives a fixed text.
		phone.setLine1Number(null);
		assertEquals("01012345678", device.getPhoneNumber());
		phone.setLine1Number("");
		assertEquals("99876004330", device.getPhoneNumber());
		phone.setSimState(TelephonyManager.SIM_STATE_ABSENT);
		assertEquals("99976004330", device.getPhoneNumber());
		phone.setDeviceId(null);
		assertEquals("NotFoundEsnNumber", device.getEsnNumber());
	}

	@Test
	public void accelerometerOnAndOff() {
		GofGioBridge gio = gm.GetGioBridge();
		SensorManager manager = service(Context.SENSOR_SERVICE);
		ShadowSensorManager sensors = shadowOf(manager);
		Sensor accel = manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		gio.enableSensor(true);
		assertTrue(sensors.hasListener(gio, accel));
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accel, new float[] { 1f, 2f, 9.8f }).build());
		// at rotation 0 X and Y are kept; filtered values move a tenth of the way per event
		assertEquals(-100, gio.getSensorValueX(false));
		assertEquals(-200, gio.getSensorValueY(false));
		assertEquals(-980, gio.getSensorValueZ(false));
		assertEquals(-10, gio.getSensorValueX(true));
		assertEquals(-20, gio.getSensorValueY(true));
		assertEquals(-98, gio.getSensorValueZ(true));
		gio.enableSensor(false);
		// With no sensor given, the check covers all sensors, so disabling unregisters the bridge
		// entirely.
		assertFalse(sensors.hasListener(gio));
		// in landscape X and Y are swapped, and Y has one sign with or without the filter
		shadowOf(gm.GetActivity().getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_270);
		// A fresh bridge is built after the display is set to rotation 270, with its own listener
		// registration.
		GofGioBridge land = new GofGioBridge(gm.GetActivity());
		land.enableSensor(true);
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accel, new float[] { 1f, 2f, 9.8f }).build());
		// At 270 the raw Y of 2 becomes X as -200, and the raw X of 1 becomes Y as +100. The
		// filtered Y, +10, keeps that sign.
		assertEquals(-200, land.getSensorValueX(false));
		assertEquals(100, land.getSensorValueY(false));
		assertEquals(10, land.getSensorValueY(true));
		land.enableSensor(false);
	}
}
