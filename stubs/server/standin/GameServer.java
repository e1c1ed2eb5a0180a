package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.imageio.ImageIO;

/**
 * Stand-in of the game's servers, not the real ones: answers on this machine (stubs/hosts) what
 * the app asks of them. A run or a test sets the answers in its fields before or between
 * requests.
 * - udw.example:10030/1/updatechecker.aspx: the update check, JSON {"Code","Msg","Url"}.
 * - game.example:10020/img/<w>x<h>.png: a plain PNG of that size (images the game hands on).
 * - update.example:10030/AUW/SetAppInfo.aspx: the patch list, XML of the files in patchFiles,
 *   each with its size and the MD5 of its 8 bytes at PATCH_OFFSET (zero-padded), served at
 *   patchUrl + name (/AUW/files/ here).
 * - endingpopup.example:10005/Service/Game.aspx: the quit dialog's banner, JSON {"ImageURL","PageURL"};
 *   /img/: that banner, a solid PNG of bannerW x bannerH.
 * - notice.example:10015/Service/KR.aspx: the notice and event pages, JSON {"Event","Notice"}.
 * - game.example:10020/echo: the engine's HTTP requests; answers "METHOD {headers} body" as
 *   ?type= (default text/plain), or 204 with no body when type is empty.
 *   /file?size=n: a download of n bytes 00 01 02 ...; any other path: 404.
 */
public final class GameServer {
	/** The update check's answer. */
	public static volatile int udcCode = 0;
	public static volatile String udcMsg = "";
	public static volatile String serverUrl = "http://game.example:10020/";
	/** The patch list: its FileSetNo and the files, name to content, and where they are served. */
	public static volatile int fileSetNo = 1;
	public static final Map<String, byte[]> patchFiles = new LinkedHashMap<String, byte[]>();
	public static volatile String patchUrl = "http://update.example:10030/AUW/files/";
	public static final int PATCH_OFFSET = 4;
	/** The ending popup's answer and the size of the banner it names. */
	public static volatile String bannerUrl = "http://endingpopup.example:10005/img/quit01.png";
	public static volatile String pageUrl = "http://endingpopup.example:10005/landing.html";
	public static volatile int bannerW = 94, bannerH = 50;
	/** The notice list's answer: pages of the "Event" and "Notice" lists. */
	public static volatile String noticeJson = "{\"Event\":{\"List\":["
			+ "{\"URL\":\"http://notice.example:10015/e1.html\",\"Link\":\"http://notice.example:10015/go1\"},"
			+ "{\"URL\":\"http://notice.example:10015/e2.html\",\"Link\":\"\"}]},"
			+ "\"Notice\":{\"List\":[{\"URL\":\"http://notice.example:10015/n1.html\",\"Link\":\"\"},"
			+ "{\"URL\":\"http://notice.example:10015/n2.html\",\"Link\":\"\"}]}}";

	private GameServer() {
	}

	public static void start() throws IOException {
		StandInServer.route(10030, "/1/updatechecker.aspx", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				String json = String.format("{\"Code\":%d,\"Msg\":\"%s\",\"Url\":\"%s\"}", udcCode, udcMsg, serverUrl);
				StandInServer.reply(ex, 200, "application/json; charset=utf-8", json);
			}
		});
		StandInServer.route(10020, "/img/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				String[] size = ex.getRequestURI().getPath().replaceAll("\\D+", " ").trim().split(" ");
				StandInServer.reply(ex, 200, "image/png", png(Integer.parseInt(size[0]), Integer.parseInt(size[1])));
			}
		});
		StandInServer.route(10030, "/AUW/SetAppInfo.aspx", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<FTT FileSetNo=\"" + fileSetNo
						+ "\"><ERRCODE>1</ERRCODE><ERRDESC>OK</ERRDESC>\n");
				for (Map.Entry<String, byte[]> f : patchFiles.entrySet()) {
					xml.append(String.format("<Update IsDLL=\"false\" FileVersion=\"%d\" FileName=\"%s\" Offset=\"%d\" FileSize=\"%d\" TargetFilePath=\"%s%s\" HashValue=\"%s\"/>\n",
							fileSetNo, f.getKey(), PATCH_OFFSET, f.getValue().length, patchUrl, f.getKey(), hash(f.getValue())));
				}
				StandInServer.reply(ex, 200, "application/xml; charset=utf-8", xml.append("</FTT>").toString());
			}
		});
		StandInServer.route(10030, "/AUW/files/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				byte[] file = patchFiles.get(ex.getRequestURI().getPath().substring("/AUW/files/".length()));
				StandInServer.reply(ex, file == null ? 404 : 200, "application/octet-stream", file == null ? new byte[0] : file);
			}
		});
		StandInServer.route(10005, "/Service/Game.aspx", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				String json = String.format("{\"ImageURL\":\"%s\",\"PageURL\":\"%s\"}", bannerUrl, pageUrl);
				StandInServer.reply(ex, 200, "application/json; charset=utf-8", json);
			}
		});
		StandInServer.route(10005, "/img/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				StandInServer.reply(ex, 200, "image/png", png(bannerW, bannerH));
			}
		});
		StandInServer.route(10015, "/Service/KR.aspx", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				StandInServer.reply(ex, 200, "application/json; charset=utf-8", noticeJson);
			}
		});
		StandInServer.route(10020, "/echo", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				Map<String, String> q = StandInServer.query(ex);
				String echo = ex.getRequestMethod() + " " + new TreeMap<>(ex.getRequestHeaders()) + " " + StandInServer.body(ex);
				String type = q.getOrDefault("type", "text/plain; charset=utf-8");
				if (type.isEmpty()) {
					ex.sendResponseHeaders(204, -1);
					ex.close();
				} else {
					StandInServer.reply(ex, 200, type, echo);
				}
			}
		});
		StandInServer.route(10020, "/file", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				byte[] file = new byte[Integer.parseInt(StandInServer.query(ex).get("size"))];
				for (int i = 0; i < file.length; i++) file[i] = (byte) i;
				StandInServer.reply(ex, 200, "application/octet-stream", file);
			}
		});
	}

	/** A solid PNG of w x h. */
	static byte[] png(int w, int h) throws IOException {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = img.getGraphics();
		g.setColor(Color.ORANGE);
		g.fillRect(0, 0, w, h);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(img, "png", png);
		return png.toByteArray();
	}

	/** The client's check value: lowercase hex MD5 of the 8 bytes at PATCH_OFFSET, zero-padded. */
	static String hash(byte[] file) {
		int from = Math.min(PATCH_OFFSET, file.length);
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(Arrays.copyOfRange(file, from, from + 8));
			return String.format("%032x", new BigInteger(1, md5));
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
