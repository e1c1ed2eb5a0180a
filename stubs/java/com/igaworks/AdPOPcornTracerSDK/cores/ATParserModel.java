package com.igaworks.AdPOPcornTracerSDK.cores;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in of the AdPOPcorn tracer SDK's reply parser. The reply is the stand-in tracer server's
 * JSON object {"Result":bool,"ResultCode":int,"ResultMsg":string}; a missing key throws.
 */
public class ATParserModel {
	private final JSONObject json;
	private boolean result;
	private int resultCode;
	private String message;

	public ATParserModel(String response) throws JSONException {
		json = new JSONObject(response);
	}

	public void AnalyzeActivateResponse() throws JSONException {
		result = json.getBoolean("Result");
		resultCode = json.getInt("ResultCode");
		message = json.getString("ResultMsg");
	}

	public boolean GetActivateResponseResult() {
		return result;
	}

	public int GetActivateResponseResultCode() {
		return resultCode;
	}

	public String GetActivateResponseMessage() {
		return message;
	}
}
