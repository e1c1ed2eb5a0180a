package com.igaworks.AdPOPcornTracerSDK.interfaces;

/**
 * Stand-in of the AdPOPcorn tracer SDK's listener interface: the app's callback for the server's verdict.
 */
public interface IAdPOPcornTracerListener {
	void ConnectResult(boolean isSuccess, String message, int resultCode);
}
