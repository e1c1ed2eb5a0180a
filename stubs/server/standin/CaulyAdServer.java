package standin;

import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

/**
 * Stand-in of the Cauly ad server (ad.cauly.example:10050), not the real server. For the SDK's
 * core (path /square, by msg): the offer list (11), the offer status (17), the new-offer flag
 * (22), the display or close ad (ad); it takes reports (14, 15) and tracking (/track), answers
 * clicks (/click) and serves ad images (/img/). Its data are the static fields, which start()
 * resets; null means none. Every request is kept in hits.
 */
public final class CaulyAdServer {
	public static final int PORT = 10050;
	static final String IMG = "http://ad.cauly.example:" + PORT + "/img/";

	/** JSON: the offers (an array), the display ad and the close ad. */
	public static String offers, displayAd, closeAd;
	public static final List<String> hits = new CopyOnWriteArrayList<String>();

	private CaulyAdServer() {
	}

	public static void start() throws IOException {
		offers = "[" + offer(1001, "Example Game", 3, false) + "," + offer(1002, "Example Shop", 5, true) + "]";
		displayAd = ad("D1", "Example Game");
		closeAd = ad("C1", "Example Shop");
		hits.clear();
		StandInServer.route(PORT, "/", CaulyAdServer::serve);
	}

	static String offer(int id, String title, int type, boolean premium) {
		return "{\"ad_type\":\"cpi\",\"ads_cd\":" + id + ",\"title\":\"" + title + "\",\"popover_desc\":\"Install and run "
				+ title + "\",\"img_url\":\"" + IMG + id + ".png\",\"premium_img_url\":\"" + IMG + "banner" + id
				+ ".png\",\"point_url\":\"\",\"link\":\"market://details?id=com.example." + id + "\",\"package\":\"com.example."
				+ id + "\",\"action_type\":" + type + ",\"is_premium\":" + premium + ",\"reward\":" + (id - 900)
				+ ",\"iserial\":\"S" + id + "\"}";
	}

	static String ad(String id, String title) {
		return "{\"retcode\":0,\"id\":\"" + id + "\",\"tracking\":\"T" + id + "\",\"title\":\"" + title
				+ "\",\"description\":\"Install and get 100 coins\",\"info\":\"Reward ad\",\"image\":\"" + IMG + id
				+ ".png\",\"reward\":100,\"link\":\"https://play.google.com/store/apps/details?id=com.example.game\","
				+ "\"package\":\"com.example.game\",\"item_type\":3,\"layout\":1,\"auto_hide\":5}";
	}

	static void serve(HttpExchange ex) throws IOException {
		hits.add(ex.getRequestURI().toString());
		Map<String, String> q = StandInServer.query(ex);
		String path = ex.getRequestURI().getPath(), msg = q.get("msg") + "", body = "{}";
		if (path.startsWith("/img/")) {
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
			StandInServer.reply(ex, 200, "image/png", png.toByteArray());
			return;
		} else if (path.equals("/click")) {
			body = "{\"status\":0,\"message\":\"OK\"}";
		} else if (msg.equals("11")) {
			body = "{\"retcode\":1,\"retmsg\":\"OK\"" + (offers == null ? "" : ",\"list\":" + offers) + "}";
		} else if (msg.equals("17")) {
			body = "{\"retcode\":1,\"retmsg\":\"OK\"}";
		} else if (msg.equals("22")) {
			body = "{\"new\":" + (offers != null && offers.contains("ads_cd")) + "}";
		} else if (msg.equals("ad")) {
			String ad = "Close".equals(q.get("type")) ? closeAd : displayAd;
			body = ad != null ? ad : "{\"retcode\":-100,\"retmsg\":\"No ad\"}";
		}
		StandInServer.reply(ex, 200, "application/json", body);
	}
}
