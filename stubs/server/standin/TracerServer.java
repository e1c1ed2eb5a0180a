package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in of the AdPOPcorn tracer server (ads.tracer.example, port 80), not the real one: it
 * knows one app, decodes the Base64 query of MobileTracerEncode, checks the app key and the
 * HmacMD5 signature, and answers {"Result":bool,"ResultCode":int,"ResultMsg":string}
 * (1 "OK", 101 unknown app key, 102 bad signature). lastQuery holds the last decoded query.
 */
public final class TracerServer {
	public static volatile Map<String, String> lastQuery;

	private TracerServer() {
	}

	public static void start(final String appKey, final String hashKey) throws IOException {
		StandInServer.route(80, "/AdPOPcorn/2/Api/Mobile/mobileservice.svc/MobileTracerEncode", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				String raw = ex.getRequestURI().getRawQuery();
				Map<String, String> q = new HashMap<String, String>();
				String decoded = new String(Base64.getDecoder().decode(raw.substring(raw.indexOf('=') + 1)), StandardCharsets.UTF_8);
				for (String pair : decoded.split("&")) {
					int eq = pair.indexOf('=');
					q.put(pair.substring(0, eq), pair.substring(eq + 1));
				}
				lastQuery = q;
				int code = 1;
				String msg = "OK";
				if (!appKey.equals(q.get("appKey"))) {
					code = 101;
					msg = "unknown app key";
				} else if (!hmacMd5(hashKey, q.get("puid") + q.get("appKey") + q.get("vendor") + q.get("pudid")).equals(q.get("signedValue"))) {
					code = 102;
					msg = "bad signature";
				}
				StandInServer.reply(ex, 200, "application/json", "{\"Result\":" + (code == 1) + ",\"ResultCode\":" + code + ",\"ResultMsg\":\"" + msg + "\"}");
			}
		});
	}

	private static String hmacMd5(String key, String data) {
		try {
			Mac mac = Mac.getInstance("HmacMD5");
			mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacMD5"));
			StringBuilder hex = new StringBuilder();
			for (byte b : mac.doFinal(data.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
