/*
 * Checks TLS certificates for the HTTP client. The GofAsyncHttp.IListener passed in chooses
 * between the platform's default checks and a match on the SHA-1 fingerprint of a single server
 * certificate. Client-chain checks always go to the platform trust manager.
 */
package com.dalritra.gof2d.http;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class EasyX509TrustManager implements X509TrustManager
{
	private GofAsyncHttp.IListener	delegate;

	public EasyX509TrustManager(GofAsyncHttp.IListener delegate_)
	{
		delegate = delegate_;
	}

	/**
	 * Builds the platform's default trust manager from the system key store on each call. A setup
	 * failure, or no X509 manager being found, surfaces as CertificateException.
	 */
	private static X509TrustManager platformTrustManager() throws CertificateException
	{
		try
		{
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init((KeyStore) null);
			for (TrustManager tm : tmf.getTrustManagers())
			{
				if (tm instanceof X509TrustManager) return (X509TrustManager) tm;
			}
		}
		catch (GeneralSecurityException e)
		{
			throw new CertificateException(e);
		}
		throw new CertificateException("no default trust manager");
	}

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException
	{
		platformTrustManager().checkClientTrusted(chain, authType);
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException
	{
		// When the listener returns true, the chain goes through the platform checks. Otherwise
		// exactly one certificate is required, and the listener must accept the SHA-1 digest of
		// its encoded form.
		if ( delegate.noNeedToVerifySSLCerts() )
		{
			platformTrustManager().checkServerTrusted(chain, authType);
		}
		else if (chain == null || chain.length != 1)
		{
			throw new IllegalArgumentException("invalid chain");
		}
		else
		{
			try
			{
				MessageDigest md = MessageDigest.getInstance("SHA-1");
				md.update(chain[0].getEncoded());

				if (delegate.SSLCertFingerprintMatches(md.digest()))
				{
					return;
				}
				else
				{
					throw new CertificateException("fingerprint mismatch");
				}
			}
			catch (NoSuchAlgorithmException e)
			{
				e.printStackTrace();
				throw new CertificateException(e);
			}
		}
	}

	@Override
	public X509Certificate[] getAcceptedIssuers()
	{
		return new X509Certificate[0];
	}
};
