package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in of the game's servers, not the real ones: answers on this machine (stubs/hosts) what
 * the app asks of them. A run or a test sets the answers in its fields before or between
 * requests.
 * - udw.example:10030/1/updatechecker.aspx: the update check, JSON {"Code","Msg","Url"}.
 * - game.example:10020/img/<w>x<h>.png: a plain PNG of that size (images the game hands on).
 * - update.example:10030/AUW/SetAppInfo.aspx: the patch list, XML of the files in patchFiles,
 *   each with its size and the MD5 of its 8 bytes at PATCH_OFFSET (zero-padded), served at
 *   patchUrl + name (/AUW/files/ here).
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
				java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
				javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(Integer.parseInt(size[0]), Integer.parseInt(size[1]),
						java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
				StandInServer.reply(ex, 200, "image/png", png.toByteArray());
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
