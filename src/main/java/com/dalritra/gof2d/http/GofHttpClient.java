/*
 * Builds a DefaultHttpClient whose connection manager and parameters come from static helpers,
 * because both must exist before the super constructor runs. The same listener reaches the https
 * socket factory, so TLS handshakes through this client consult it.
 */
package com.dalritra.gof2d.http;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * The client of GofAsyncHttp: HTTP/1.1, 60 s timeouts, plain http on 80 and https on 443, where
 * Myst2SSLSocketFactory checks the server's certificate with the listener.
 */
public class GofHttpClient extends DefaultHttpClient {

	static public HttpClient createClient(int sdk_int, GofAsyncHttp.IListener delegate_) {
		return new GofHttpClient(delegate_);
	}

	static final ClientConnectionManager makeCCM(GofAsyncHttp.IListener delegate_) {
		SchemeRegistry sr = new SchemeRegistry();
		sr.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		try {
			// If the factory cannot be built, the https scheme stays unregistered, and https
			// requests through this client then fail when they connect rather than here.
			sr.register(new Scheme("https", new Myst2SSLSocketFactory(null, delegate_), 443));
		} catch (Exception e) {
			// no TLS on this platform: http only
		}
		// A thread-safe manager lets several requests share one client at once.
		return new ThreadSafeClientConnManager(new BasicHttpParams(), sr);
	}

	static final HttpParams makeHttpParams() {
		HttpParams httpParameters = new BasicHttpParams();
		HttpProtocolParams.setVersion(httpParameters, HttpVersion.HTTP_1_1);
		// Both values are in milliseconds: 60 s to connect, and 60 s of silence while reading.
		HttpConnectionParams.setConnectionTimeout(httpParameters, 60000);
		HttpConnectionParams.setSoTimeout(httpParameters, 60000);
		return httpParameters;
	}

	public GofHttpClient(GofAsyncHttp.IListener delegate_) {
		super(makeCCM(delegate_), makeHttpParams());
	}
}
