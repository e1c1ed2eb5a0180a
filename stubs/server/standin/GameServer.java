package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

/**
 * Stand-in of the game's servers, not the real ones: answers on this machine (stubs/hosts) what
 * the app asks of them. A run or a test sets the answers in its fields before or between
 * requests.
 * - udw.example:10030/1/updatechecker.aspx: the update check, JSON {"Code","Msg","Url"}.
 * - game.example:10020/img/<w>x<h>.png: a plain PNG of that size (images the game hands on).
 */
public final class GameServer {
	/** The update check's answer. */
	public static volatile int udcCode = 0;
	public static volatile String udcMsg = "";
	public static volatile String serverUrl = "http://game.example:10020/";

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
	}
}
