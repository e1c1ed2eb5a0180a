package standin;

import android.util.Base64;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in of the promotion ("PPI") server, not the real one: answers on promo.example:10040 the
 * addresses that the engine stand-in's adPromotion builders make (stubs/native/adPromotion.c),
 * in the plain text forms adPromotionAct reads. The reward list is encrypted with the stand-in's
 * own key, the one its getKey(7) gives.
 */
public final class PromoServer {
	static final String KEY = "standin7";

	/** The banner's HTML, or null when there is none. */
	public static volatile String bannerHtml = null;
	/** The reward list's JSON text. */
	public static volatile String rewardJson = "{\"list\":[]}";
	/** Added to the time key the reply carries; not 0 makes it differ from the request's. */
	public static volatile long timeKeyShift = 0;
	/** Apps that count as installed, by ssn. */
	public static final Set<String> installedApps = new HashSet<String>();
	/** Register requests seen. */
	public static volatile int registerRequests = 0;

	private static final Set<String> registered = new HashSet<String>();
	private static final Set<String> rewardsGiven = new HashSet<String>();
	private static final Set<String> rewardsRegistered = new HashSet<String>();

	private PromoServer() {
	}

	public static void start() throws IOException {
		registered.clear();
		rewardsGiven.clear();
		rewardsRegistered.clear();
		registerRequests = 0;
		StandInServer.route(10040, "/ppi/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				String path = ex.getRequestURI().getPath().substring("/ppi/".length());
				Map<String, String> q = StandInServer.query(ex);
				StandInServer.reply(ex, 200, "text/html; charset=utf-8", answer(path, q));
			}
		});
	}

	private static synchronized String answer(String path, Map<String, String> q) {
		String usn = q.get("usn");
		switch (path) {
		case "register":
			registerRequests++;
			return registered.add(usn) ? "1" : "0";
		case "banner":
			return bannerHtml == null ? "0" : bannerHtml;
		case "rewardlist":
			long timeKey = Long.parseLong(q.get("timekey")) + timeKeyShift;
			return "timekey=" + encrypt(Long.toString(timeKey))
					+ "&RJSON=" + encrypt(Base64.encodeToString(rewardJson.getBytes(), Base64.NO_WRAP));
		case "endreward":
			return rewardsGiven.add(usn + "/" + q.get("event")) ? "1" : "0";
		case "played":
			return installedApps.contains(q.get("ssn")) ? "100" : "101";
		case "registerreward":
			if (usn == null || usn.isEmpty()) return "-1";
			return rewardsRegistered.add(usn + "/" + q.get("event")) ? "1" : "0";
		default:
			return "-3";
		}
	}

	/** DES/ECB/PKCS5 with the stand-in's key, then Base64 and URL encoding. */
	private static String encrypt(String text) {
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes(), "DES"));
			return URLEncoder.encode(Base64.encodeToString(cipher.doFinal(text.getBytes()), Base64.NO_WRAP), "UTF-8");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
