/*
 * Reads the accelerometer and gives games its latest X, Y and Z readings, raw or smoothed, as
 * integers. The constructor gets the sensor service and records once whether the display is
 * rotated 90 or 270 degrees. enableSensor starts or stops delivery to onSensorChanged, which
 * updates the raw and low-pass fields that the getSensorValue getters read. In landscape, X and Y
 * are swapped when stored, so the getters see screen-oriented axes.
 */
package com.dalritra.gof2d.gio;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Display;
import android.view.Surface;

public class GofGioBridge implements android.hardware.SensorEventListener
{
	// Sensor
	private final boolean isAccelmeter = true;
	private SensorManager mSensorMgr;
	private Sensor mAccelSensor;
	private Sensor mOrientSensor;
	/**
	 * Smoothing weight of each new sample; the filtered value keeps 90% of its old value. Starting
	 * from 0 with a steady 9.8 reading, the first sample gives 0.98 and the second gives 1.862.
	 */
	private static final float kFilteringFactor = 0.1f;
	private boolean isLandscape = false;

	/**
	 * Low-pass state in device axes, before any landscape swap. x..z hold the latest raw sample
	 * and hx..hz the filtered one, both in screen axes.
	 */
	private float lx,ly,lz;
	private float x,y,z;
	private float hx,hy,hz;

	public GofGioBridge(Context context)
	{
		{
			this.mSensorMgr = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
			this.mAccelSensor = this.mSensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

			// The context must be an Activity, or this cast throws. Rotation is read only here, so
			// later rotation changes are not reflected.
			Activity activity = (Activity)context;
			Display cDisplay = activity.getWindowManager().getDefaultDisplay();
			int rot = cDisplay.getRotation();
			isLandscape = (rot == Surface.ROTATION_90 || rot == Surface.ROTATION_270);
		}
	}
	public void enableSensor(boolean inEnable)
	{
		if (inEnable)
		{
			this.mSensorMgr.registerListener(this, this.mAccelSensor, SensorManager.SENSOR_DELAY_FASTEST);
		}
		else
		{
			this.mSensorMgr.unregisterListener(this);
		}
	}
	public void getSensorValue(float inX, float inY, float inZ, boolean isUseFilter)
	{
		inX = 0.0f;
		inY = 0.0f;
		inZ = 0.0f;
		if(isUseFilter)
		{
			inX = this.hx;
			inY = this.hy;
			inZ = this.hz;
		}
		else
		{
			inX = this.x;
			inY = this.y;
			inZ = this.z;
		}
	}
	public int getSensorValueX(boolean isUseFilter)
	{
		float fX = (isUseFilter) ? this.hx : this.x;
		// The value is negated, scaled by 100, then truncated toward zero: a raw 0.987 returns
		// -98.
		return (int)(-fX * 100.0f);
	}
	public int getSensorValueY(boolean isUseFilter)
	{
		float fY = 0.0f;
		if(isUseFilter)
		{
			// Landscape negates the already swapped Y. In landscape the result is therefore plus
			// 100 times the device X; in portrait it is minus 100 times the device Y.
			fY = (isLandscape) ? -this.hy : this.hy;
		}
		else
		{
			fY = (isLandscape) ? -this.y : this.y;
		}
		return (int)(-fY * 100.0f);
	}
	public int getSensorValueZ(boolean isUseFilter)
	{
		float fZ = (isUseFilter) ? this.hz : this.z;
		return (int)(-fZ * 100.0f);
	}
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
	}
	@Override
	public void onSensorChanged(SensorEvent event)
	{
		if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
		{
			float x = event.values[0];
			float y = event.values[1];
			float z = event.values[2];

			// low-pass filter
			this.lx = kFilteringFactor * x + this.lx * (1.0f - kFilteringFactor);
			this.ly = kFilteringFactor * y + this.ly * (1.0f - kFilteringFactor);
			this.lz = kFilteringFactor * z + this.lz * (1.0f - kFilteringFactor);

			if (isLandscape)
			{
				//Landscape : Swap X, Y
				this.x = y;
				this.y = x;
				this.hx = this.ly;
				this.hy = this.lx;
			}
			else
			{
				//Portrait : Not swap
				this.x = x;
				this.y = y;
				this.hx = this.lx;
				this.hy = this.ly;
			}
			this.z = z;
			this.hz = this.lz;
		}
		else if(event.sensor.getType() == Sensor.TYPE_ORIENTATION)
		{
			float x = event.values[0];
			float y = event.values[1];
			float z = event.values[2];

			// low-pass filter
			this.lx = kFilteringFactor * x + this.lx * (1.0f - kFilteringFactor);
			this.ly = kFilteringFactor * y + this.ly * (1.0f - kFilteringFactor);
			this.lz = kFilteringFactor * z + this.lz * (1.0f - kFilteringFactor);

			if (isLandscape)
			{
				//Landscape : Swap X, Y
				this.x = y;
				this.y = x;
				this.hx = this.ly;
				this.hy = this.lx;
			}
			else
			{
				//Portrait : Not swap
				this.x = x;
				this.y = y;
				this.hx = this.lx;
				this.hy = this.ly;
			}
			this.z = z;
			this.hz = this.lz;
		}
	}
}
