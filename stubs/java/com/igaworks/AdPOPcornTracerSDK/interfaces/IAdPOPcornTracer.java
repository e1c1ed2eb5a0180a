package com.igaworks.AdPOPcornTracerSDK.interfaces;

/**
 * Stand-in of the AdPOPcorn tracer SDK's tracer interface: the calls an app makes.
 */
public interface IAdPOPcornTracer {
	void connect();

	void setLog(boolean isLog);

	void setEventListener(IAdPOPcornTracerListener callback);

	void setActivity(int act);
}
