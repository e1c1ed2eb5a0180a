package standin;

import java.io.IOException;

/**
 * Stand-in of the point site (m.pointsite.example, port 80), not the real one: it answers every
 * POST with the path it was sent to and the form it got, as "<path>?<form>".
 */
public final class PointSiteServer {
	private PointSiteServer() {
	}

	public static void start() throws IOException {
		StandInServer.route(80, "/", ex -> StandInServer.reply(ex, 200, "text/plain; charset=UTF-8",
				ex.getRequestURI().getPath() + "?" + StandInServer.body(ex)));
	}
}
