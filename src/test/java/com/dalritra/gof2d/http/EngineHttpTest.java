/*
 * Issues HTTP requests through GofHttpService and Myst2HttpService once the app has reached the
 * engine's start, against the game server's echo and file routes on port 10020. Results meant for
 * the engine appear as lines in the engine log: httpDidFinishString, httpDidFinishArray with hex
 * bytes and a length, httpDidFailWithError, and OnError. call() waits for these lines and returns
 * them. Requests given a Java listener report to a Recorder instead. Failures come from port
 * 10021, where connections are refused, and from sockets served by rawServer.
 */
package com.dalritra.gof2d.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.GameServer;
import standin.StandInServer;
import standin.StartApp;

/** The engine's HTTP requests through GofHttpService and Myst2HttpService, on the started app. */
@RunWith(RobolectricTestRunner.class)
public class EngineHttpTest {
	/**
	 * The echo route answers with the method, the request headers in braces, and the body.
	 */
	static final String ECHO = "http://game.example:10020/echo";
	/**
	 * file?size=n answers n bytes counting up from 00, logged as 00010203 for n = 4.
	 */
	static final String FILE = "http://game.example:10020/file?size=";
	static final String REFUSED = "http://game.example:10021/";
	StartApp app;

	@Before
	public void startApp() throws Exception {
		GameServer.start();
		app = StartApp.launch().runSplash().showGame();
		app.awaitEngine("StartFramework(");
		// The game view is hidden once the engine has started. The requests need only the started
		// app.
		app.hideGame();
	}

	@After
	public void stopServers() {
		StandInServer.stopAll();
	}

	/** The engine stand-in's first line that starts with start, after waiting for it. */
	private String call(String start) throws Exception {
		// Waiting for a newline before the prefix matches only a line that begins with it. The
		// scan then returns the first such line, so repeated calls need a prefix that tells them
		// apart.
		app.awaitEngine("\n" + start);
		for (String line : app.engine().split("\n")) {
			if (line.startsWith(start)) return line;
		}
		return null;
	}

	@Test
	public void instanceSendsGetAndPostAndEngineGetsTextBytesAndFailure() throws Exception {
		// The third argument selects text results (false) or byte results (true), as the callbacks
		// the two instances produce show.
		GofHttpService text = GofHttpService.CreateInstance(1, true, false);
		text.AddCommonHeader("Session", "abc");
		// Prepare has to come before Request, and the headers from both AddCommonHeader and
		// SetHeader reach the server.
		assertTrue(text.Prepare(ECHO));
		text.SetHeader("Extra", "x");
		assertTrue(text.Request());
		String get = call("httpDidFinishString(1, GET");
		assertTrue(get, get.contains("Extra=[x]") && get.contains("Session=[abc]"));
		// After SetHttpMethod(true) the instance posts, and the body goes out with a form-encoded
		// content type.
		text.SetHttpMethod(true);
		assertTrue(text.Prepare(ECHO));
		text.SetBody("a=1".getBytes());
		assertTrue(text.Request());
		String post = call("httpDidFinishString(1, POST");
		assertTrue(post, post.contains("Content-type=[application/x-www-form-urlencoded]") && post.contains("Session=[abc]") && post.endsWith("} a=1)"));
		assertTrue(call("httpDidReceiveResponse(1, ").startsWith("httpDidReceiveResponse(1, 200, "));

		GofHttpService bytes = GofHttpService.CreateInstance(2, true, true);
		// The 4 bytes reach the engine as hex, followed by their count.
		assertTrue(bytes.RequestWithUri(FILE + 4, false, null, true));
		assertEquals("httpDidFinishArray(2, 00010203, 4)", call("httpDidFinishArray(2, "));
		assertTrue(bytes.RequestWithUri(FILE + 3, true, "b".getBytes(), true));
		// The prefix waited for includes the expected bytes and count, so the wait ends only on
		// the 3-byte answer.
		call("httpDidFinishArray(2, 000102, 3)");

		assertTrue(GofHttpService.CreateInstance(3, true, false).RequestWithUri(REFUSED, false));
		// RequestWithUri still returns true for a refused connection. The failure reaches the
		// engine later through httpDidFailWithError.
		assertTrue(call("httpDidFailWithError(3, ").contains("refused"));
	}

	@Test
	public void staticRequestsReachEngineOrJavaListener() throws Exception {
		HashMap<String, String> header = new HashMap<String, String>();
		header.put("Session", "abc");
		// This is a static switch, so it sets the result form of the static requests that follow
		// it.
		GofHttpService.setResultAsByteArray(false);
		GofHttpService.doJniRequest(11, URI.create(ECHO), true, header, "a=1".getBytes());
		assertTrue(call("httpDidFinishString(11, ").matches(".*POST \\{.*Session=\\[abc\\].*\\} a=1\\)"));
		// Even with null headers and a null body, the request is a POST.
		GofHttpService.doJniRequest(12, URI.create(ECHO), true, null, null);
		assertTrue(call("httpDidFinishString(12, ").startsWith("httpDidFinishString(12, POST {"));
		GofHttpService.setResultAsByteArray(true);
		GofHttpService.asyncRequestWithGetJNI(13, FILE + 2);
		assertEquals("httpDidFinishArray(13, 0001, 2)", call("httpDidFinishArray(13, "));

		Recorder rec = new Recorder();
		GofHttpService.setResultAsByteArray(false);
		// Requests given a listener report to it and not to the engine log.
		GofHttpService.asyncRequestWithGet(14, ECHO, rec);
		GofHttpService.doRequest(15, URI.create(REFUSED), false, null, null, rec);
		StartApp.idleUntil(() -> rec.calls.toString().contains("text 14") && rec.calls.toString().contains("fail 15"));
		assertTrue(rec.calls.toString(), rec.calls.indexOf("response 14 200\n") >= 0 && rec.calls.indexOf("text 14 GET {") >= 0);

		// Sync results start with a digit: 1, then the status line or body, on success; 2, then
		// the error, on failure.
		assertTrue(GofHttpService.syncRequestWithGet(ECHO, true).startsWith("1HTTP/1.1 200 OK"));
		assertTrue(GofHttpService.syncRequestEntityWithGet(ECHO, true).startsWith("1GET {"));
		assertTrue(GofHttpService.syncRequestEntityWithGet(REFUSED, true).matches("2.*refused"));
	}

	@Test
	public void myst2InstanceSendsGetAndPostAndEngineGetsTextBytesAndFailure() throws Exception {
		Myst2HttpService text = Myst2HttpService.CreateInstance(21, true, false);
		text.AddCommonHeader("Session", "abc");
		assertTrue(text.Prepare(ECHO));
		text.SetHeader("Extra", "x");
		assertTrue(text.Request());
		String get = call("httpDidFinishString(21, GET");
		assertTrue(get, get.contains("Extra=[x]") && get.contains("Session=[abc]"));
		assertTrue(call("httpDidReceiveResponse(21, ").startsWith("httpDidReceiveResponse(21, 200, "));

		Myst2HttpService bytes = Myst2HttpService.CreateInstance(22, true, true);
		assertTrue(bytes.RequestWithUri(ECHO, true, "a=1".getBytes(), true));
		assertTrue(call("httpDidFinishArray(22, ").matches("httpDidFinishArray\\(22, 504f5354.*20613d31, \\d+\\)"));
		assertTrue(bytes.RequestWithUri(FILE + 3, false, null, true));
		call("httpDidFinishArray(22, 000102, 3)");

		Myst2HttpService.doJniRequest(23, URI.create(REFUSED), true, null, null);
		assertTrue(call("httpDidFailWithError(23, ").contains("refused"));
	}

	@Test
	public void misuseGoesToGofError() throws Exception {
		GofHttpService svc = GofHttpService.CreateInstance(31, true, false);
		// Each misuse logs OnError(7, ...) in this order instead of throwing: Request before
		// Prepare, a second Prepare while one is pending, Prepare after Release, and a URI
		// containing a space.
		assertFalse(svc.Request());
		assertTrue(svc.Prepare(ECHO));
		assertFalse(svc.Prepare(ECHO));
		svc.Release();
		assertFalse(svc.Prepare(ECHO));
		assertFalse(GofHttpService.asyncRequestWithGetJNI(32, "http://bad host/"));
		assertTrue(app.engine().contains("OnError(7, GofHttpService:Must Prepare)\nOnError(7, GofHttpService:ReqPend)\n"
				+ "OnError(7, GofHttpService:AlreadyDestroyed)\nOnError(7, Illegal character in authority at index 7: http://bad host/)\n"));
	}

	@Test
	public void cancelEndsRequestWithFailureAndFreesInstance() throws Exception {
		AtomicInteger accepted = new AtomicInteger();
		ServerSocket silent = rawServer(false, accepted);
		GofHttpService svc = GofHttpService.CreateInstance(41, true, false);
		// The silent server accepts and reads but never answers, so the request stays open until
		// Cancel.
		assertTrue(svc.RequestWithUri("http://127.0.0.1:" + silent.getLocalPort() + "/", true));
		StartApp.idleUntil(() -> accepted.get() == 1);
		svc.Cancel();
		call("httpDidFailWithError(41, ");
		// After the cancel, the same instance and key can send again.
		assertTrue(svc.RequestWithUri(ECHO, true));
		call("httpDidFinishString(41, GET");
		silent.close();
	}

	@Test
	public void sslFailureIsTriedThreeTimesOtherFailuresOnce() throws Exception {
		AtomicInteger accepted = new AtomicInteger();
		ServerSocket noTls = rawServer(true, accepted);
		GofHttpService.asyncRequestWithGetJNI(51, "https://127.0.0.1:" + noTls.getLocalPort() + "/");
		call("httpDidFailWithError(51, ");
		// An SSL failure is retried, each attempt a new connection, so the server accepts 3
		// connections.
		assertEquals(3, accepted.get());
		GofHttpService.doJniRequest(52, URI.create("http://127.0.0.1:" + noTls.getLocalPort() + "/"), true, null, "a=1".getBytes());
		call("httpDidFailWithError(52, ");
		// A plain HTTP POST to the same server fails after one connection, bringing the count to
		// 4.
		assertEquals(4, accepted.get());
		noTls.close();
	}

	@Test
	public void mimeHelpersReadResponseHeaders() throws Exception {
		Recorder rec = new Recorder();
		GofHttpService svc = GofHttpService.CreateInstance(61, rec, false);
		GofHttpService.addMimeType("application/x-mine", GofHttpService.MIME_TYPE_XML);
		GofHttpService.addMimeType("application/json", GofHttpService.MIME_TYPE_BINARYJSON);
		// Each index is one case: the Content-Type the echo route is asked to send (with %20 for a
		// space), the type read back without parameters, whether it counts as text, and the
		// constant it should match, with -1 meaning none. An empty type reads back as null and as
		// an empty header value.
		String[] types = { "application/json;%20charset=utf-8", "application/x-chjson", "text/html", "application/x-mine", "" };
		String[] mime = { "application/json", "application/x-chjson", "text/html", "application/x-mine", null };
		boolean[] text = { true, false, true, true, false };
		int[] equal = { GofHttpService.MIME_TYPE_JSON, GofHttpService.MIME_TYPE_BINARYJSON, -1, GofHttpService.MIME_TYPE_XML, -1 };
		for (int i = 0; i < types.length; i++) {
			assertTrue(svc.RequestWithUri(ECHO + "?type=" + types[i], false));
			// Waits for this case's text result, then empties the record so the next case waits
			// afresh.
			StartApp.idleUntil(() -> rec.calls.indexOf("text 61") >= 0);
			rec.calls.setLength(0);
			assertEquals(mime[i], GofHttpService.getMIMEType(rec.response));
			assertEquals(mime[i], Myst2HttpService.getMIMEType(rec.response));
			assertEquals(mime[i] == null ? "" : mime[i], GofHttpService.getValueFromHeader(rec.response, "Content-Type"));
			assertEquals(types[i], text[i], GofHttpService.isTextMIME(rec.response));
			assertEquals(types[i], equal[i] != -1, GofHttpService.isEqualMIME(rec.response, equal[i]));
		}
		assertEquals("game.example", GofHttpService.getHostName(ECHO));
	}

	/**
	 * A server of the test's own: counts connections, reads the request's first bytes, then
	 * answers "no tls" and closes, or keeps silent.
	 */
	private static ServerSocket rawServer(boolean answer, AtomicInteger accepted) throws IOException {
		ServerSocket server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		// Accepts until the socket is closed, which makes accept throw and ends the thread.
		new Thread(() -> {
			try {
				while (true) {
					Socket s = server.accept();
					accepted.incrementAndGet();
					// A single read of up to 8192 bytes takes in the start of the request before
					// answering or keeping silent.
					s.getInputStream().read(new byte[8192]);
					if (answer) {
						// This text is not a TLS handshake, so an https client fails its handshake
						// on it.
						s.getOutputStream().write("no tls\r\n".getBytes());
						s.close();
					}
				}
			} catch (IOException closed) {
				// the test is over
			}
		}).start();
		return server;
	}

	/** A Java listener in the engine's place: notes each call, one a line. */
	static class Recorder implements IHttpListener {
		/**
		 * Holds one line per callback in arrival order. The mime test clears it between cases.
		 */
		final StringBuilder calls = new StringBuilder();
		/**
		 * The response object from the last httpDidReceiveResponse, read by the header helpers.
		 */
		Object response;

		public void httpDidReceiveResponse(int key, int status, Object r) {
			response = r;
			calls.append("response " + key + " " + status + "\n");
		}
		public void httpDidReceiveData(int key, int len) {
			calls.append("data " + key + " " + len + "\n");
		}
		public void httpDidFinishLoading(int key, String data) {
			calls.append("text " + key + " " + data + "\n");
		}
		public void httpDidFinishLoading(int key, byte[] data, int len) {
			calls.append("bytes " + key + " " + len + "\n");
		}
		public void httpDidFinishError(int key, String msg) {
			calls.append("error " + key + " " + msg + "\n");
		}
		public void httpDidFailWithError(int key, String msg) {
			calls.append("fail " + key + " " + msg + "\n");
		}
		public boolean httpNoNeedToVerifySSLCerts(int key) {
			// Certificates are still verified here, and any fingerprint is reported as a match.
			return false;
		}
		public boolean httpSSLCertFingerprintMatches(int key, byte[] fingerprint) {
			return true;
		}
	}
}
