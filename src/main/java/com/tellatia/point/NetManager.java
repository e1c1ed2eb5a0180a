/*
 * Posts form parameters to a fixed base URL plus a path and returns the response body as one
 * string, or an empty string on failure.
 */
package com.tellatia.point;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

public class NetManager {

	public static final String BASE_URL = "http://m.pointsite.example/";

	/**
	 * search is appended directly to BASE_URL, and param is read as name, value, name, value. The
	 * replace works on escaped text: the literals are backslash-r-backslash-n and backslash-n, so
	 * the four characters \r\n in the body become the two characters \n.
	 */
	public static String execute(String search, String... param) {
		String res = "";
		try {
			res = httpPost(BASE_URL + search, param);
			res = res.replace("\\r\\n", "\\n");

			CoolsharpLog.writeLog("#####################" + res);
		} catch (Exception e) {

		}

		return res;
	}

	/**
	 * Blocks the calling thread until the request ends. The connect and the read each time out
	 * after 3000 ms. Any failure is logged and an empty string is returned.
	 */
	private static String httpPost(String URL, String... param) {
		String res = "";
		try {
			HttpClient clientPOST = new DefaultHttpClient();
			HttpParams hp = clientPOST.getParams();
			hp.setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
					HttpVersion.HTTP_1_1);
			HttpConnectionParams.setConnectionTimeout(hp, 3000);
			HttpConnectionParams.setSoTimeout(hp, 3000);
			HttpPost post = new HttpPost(URL);
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();

			// parameters are passed as alternating name/value pairs
			for (int i = 0; i < param.length / 2; i++) {
				// An odd count drops the last entry: three params give 3 / 2 = 1 pair.
				pairs.add(new BasicNameValuePair(param[i * 2],
						param[i * 2 + 1]));
			}
			UrlEncodedFormEntity ent = new UrlEncodedFormEntity(pairs,
					HTTP.UTF_8);
			post.setEntity(ent);

			HttpResponse responsePOST = clientPOST.execute(post);
			HttpEntity resEntity = responsePOST.getEntity();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					resEntity.getContent(), "UTF-8"));

			StringBuilder s = new StringBuilder();
			while (true) {
				// readLine strips line endings and the lines are joined with no separator, so a
				// body of "a", a newline and "b" comes back as "ab".
				String sResponse = reader.readLine();
				if (sResponse == null) {
					break;
				}
				s = s.append(sResponse);
			}
			res = s.toString();
		} catch (Exception e) {
			CoolsharpLog.writeLog(e.toString());
			e.printStackTrace();
		}

		return res;
	}
}
