package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in of the game's servers, not the real ones: answers on this machine (stubs/hosts) what
 * the app asks of them. A run or a test sets the answers in its fields before or between
 * requests.
 * - udw.example:10030/1/updatechecker.aspx: the update check, JSON {"Code","Msg","Url"}.
 * - game.example:10020/echo: the engine's HTTP requests; answers "METHOD {headers} body" as
 *   ?type= (default text/plain), or 204 with no body when type is empty.
 *   /file?size=n: a download of n bytes 00 01 02 ...; any other path: 404.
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
}
