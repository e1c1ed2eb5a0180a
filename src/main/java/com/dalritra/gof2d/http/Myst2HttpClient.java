/*
 * Builds an Apache HttpClient whose https connections trust a BKS key store read from the app
 * assets and use a socket factory that is handed the request's listener. The connect and read
 * timeouts are both 60 seconds. createClient and the constructor pass the listener to makeCCM,
 * which assembles the scheme registry and a thread-safe connection manager. Both results go to
 * DefaultHttpClient together with the parameters from makeHttpParams.
 */
package com.dalritra.gof2d.http;

import com.dalritra.gof2d.main.GofManager;

import java.io.InputStream;
import java.security.KeyStore;

import org.apache.http.HttpVersion;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class Myst2HttpClient extends DefaultHttpClient {
	
	static public Myst2HttpClient createClient(Myst2AsyncHttp.IListener delegate_) {
		return new Myst2HttpClient(delegate_);
	}
	
	/**
	 * If opening or loading the key store, or building the factory, throws, the catch leaves
	 * manager null and null is what the superclass constructor receives.
	 */
	static final ClientConnectionManager makeCCM(Myst2AsyncHttp.IListener delegate_) {
		ThreadSafeClientConnManager manager = null;
		try{
			InputStream keyStoreInputStream = GofManager.getInstance().GetActivity().getAssets().open("myst2p.store");
			KeyStore trustStore = KeyStore.getInstance("BKS");
			trustStore.load(keyStoreInputStream, "KEYSTORE_PASSWORD".toCharArray());
			// The listener is passed to the socket factory so that certificate checks during the
			// handshake can be answered per request.
			SSLSocketFactory socketFactory = new Myst2SSLSocketFactory(trustStore, delegate_);
			socketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
			SchemeRegistry sr = new SchemeRegistry();
			sr.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			// Through the scheme's default port, an https URI that names no port connects to 12011
			// instead of 443; plain http keeps 80.
			sr.register(new Scheme("https", socketFactory, 12011));
			manager = new ThreadSafeClientConnManager(new BasicHttpParams(), sr);
		}catch(Exception e){
			
		}
		
		return manager;
	}
	
	static final HttpParams makeHttpParams() {
		HttpParams httpParameters = new BasicHttpParams();
		HttpProtocolParams.setVersion(httpParameters, HttpVersion.HTTP_1_1);//プロトコールバージョンの設定
		// Both values are milliseconds, so 60000 is one minute to connect and one minute of
		// silence allowed between reads.
		HttpConnectionParams.setConnectionTimeout(httpParameters, 60000);
		HttpConnectionParams.setSoTimeout(httpParameters, 60000);
		
		return httpParameters;
	}
	
	public Myst2HttpClient(Myst2AsyncHttp.IListener delegate_) {
		super(makeCCM(delegate_), makeHttpParams());
	}
}
