package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Stand-in of the game's servers, not the real ones: answers on this machine (stubs/hosts) what
 * the app asks of them. A run or a test sets the answers in its fields before or between
 * requests.
 * - udw.example:10030/1/updatechecker.aspx: the update check, JSON {"Code","Msg","Url"}.
 * - endingpopup.example:10005/Service/Game.aspx: the quit dialog's banner, JSON {"ImageURL","PageURL"};
 *   /img/: that banner, a solid PNG of bannerW x bannerH drawn here.
 */
public final class GameServer {
	/** The update check's answer. */
	public static volatile int udcCode = 0;
	public static volatile String udcMsg = "";
	public static volatile String serverUrl = "http://game.example:10020/";
	/** The ending popup's answer and the size of the banner it names. */
	public static volatile String bannerUrl = "http://endingpopup.example:10005/img/quit01.png";
	public static volatile String pageUrl = "http://endingpopup.example:10005/landing.html";
	public static volatile int bannerW = 94, bannerH = 50;

	private GameServer() {
	}

	public static void start() throws IOException {
		StandInServer.route(10030, "/1/updatechecker.aspx", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				String json = String.format("{\"Code\":%d,\"Msg\":\"%s\",\"Url\":\"%s\"}", udcCode, udcMsg, serverUrl);
				StandInServer.reply(ex, 200, "application/json; charset=utf-8", json);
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
				BufferedImage img = new BufferedImage(bannerW, bannerH, BufferedImage.TYPE_INT_RGB);
				java.awt.Graphics g = img.getGraphics();
				g.setColor(Color.ORANGE);
				g.fillRect(0, 0, bannerW, bannerH);
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				ImageIO.write(img, "png", png);
				StandInServer.reply(ex, 200, "image/png", png.toByteArray());
			}
		});
	}
}
