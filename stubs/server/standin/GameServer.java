package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

/**
 * Stand-in of the game's servers, not the real ones: answers on this machine (stubs/hosts) what
 * the app asks of them. A run or a test sets the answers in its fields before or between
 * requests.
 * - udw.example:10030/1/updatechecker.aspx: the update check, JSON {"Code","Msg","Url"}.
 * - notice.example:10015/Service/KR.aspx: the notice and event pages, JSON {"Event","Notice"}.
 */
public final class GameServer {
	/** The update check's answer. */
	public static volatile int udcCode = 0;
	public static volatile String udcMsg = "";
	public static volatile String serverUrl = "http://game.example:10020/";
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
		StandInServer.route(10015, "/Service/KR.aspx", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				StandInServer.reply(ex, 200, "application/json; charset=utf-8", noticeJson);
			}
		});
	}
}
