/*
 * The constructor wraps two trust managers in one. Client checks and accepted issuers always go to
 * the truststore's manager, while server checks are routed per handshake. Both createSocket
 * overrides take their sockets from the resulting SSLContext, not from the superclass's own
 * context.
 */
package com.dalritra.gof2d.http;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * The https sockets of Myst2HttpClient and GofHttpClient. When the listener needs no pinning, the
 * server's chain is checked against the truststore (null: the platform's); otherwise
 * EasyX509TrustManager checks its fingerprint with the listener.
 */
public class Myst2SSLSocketFactory extends SSLSocketFactory {
	private final SSLContext sslContext = SSLContext.getInstance("TLS");

	public Myst2SSLSocketFactory(KeyStore truststore, final GofAsyncHttp.IListener delegate_) throws Exception {
		super(truststore);
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// A null truststore makes the factory use the platform's default CA set, and only the
		// first trust manager it returns is used.
		tmf.init(truststore);
		final X509TrustManager store = (X509TrustManager) tmf.getTrustManagers()[0];
		final X509TrustManager pinning = new EasyX509TrustManager(delegate_);
		sslContext.init(null, new TrustManager[] { new X509TrustManager() {
			public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
				store.checkClientTrusted(chain, authType);
			}

			// The listener is asked at each handshake, so its answer can differ between
			// connections of one client.
			public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
				(delegate_.noNeedToVerifySSLCerts() ? store : pinning).checkServerTrusted(chain, authType);
			}

			public X509Certificate[] getAcceptedIssuers() {
				return store.getAcceptedIssuers();
			}
		} }, null);
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
		// This form layers TLS over a socket that is already connected, as a connection through a
		// proxy needs.
		return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
	}

	@Override
	public Socket createSocket() throws IOException {
		return sslContext.getSocketFactory().createSocket();
	}
}
