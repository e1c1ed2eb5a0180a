/*
 * Adds an IListener whose typed callbacks take a Myst2AsyncHttp, and builds each connection's
 * client from the same listener.
 */
package com.dalritra.gof2d.http;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * GofAsyncHttp over Myst2HttpClient (its truststore and https port). The listener gets the
 * connection as a Myst2AsyncHttp, on the main thread.
 */
public class Myst2AsyncHttp extends GofAsyncHttp
{
	public interface IListener extends GofAsyncHttp.IListener
	{
		void connectionDidReceiveResponse(Myst2AsyncHttp connection, HttpResponse response);
		void connectionDidReceiveData(Myst2AsyncHttp connection, byte[] data, int len);
		void connectionDidFinishLoading(Myst2AsyncHttp connection);
		void connectionDidFailWithError(Myst2AsyncHttp connection, Exception e);

		/**
		 * Each default method bridges a GofAsyncHttp.IListener callback to its typed overload by
		 * casting. The cast throws ClassCastException if such a listener is used with a connection
		 * that is not a Myst2AsyncHttp.
		 */
		default void connectionDidReceiveResponse(GofAsyncHttp connection, HttpResponse response)
		{
			connectionDidReceiveResponse((Myst2AsyncHttp) connection, response);
		}
		default void connectionDidReceiveData(GofAsyncHttp connection, byte[] data, int len)
		{
			connectionDidReceiveData((Myst2AsyncHttp) connection, data, len);
		}
		default void connectionDidFinishLoading(GofAsyncHttp connection)
		{
			connectionDidFinishLoading((Myst2AsyncHttp) connection);
		}
		default void connectionDidFailWithError(GofAsyncHttp connection, Exception e)
		{
			connectionDidFailWithError((Myst2AsyncHttp) connection, e);
		}
	}

	public Myst2AsyncHttp(HttpUriRequest request_, IListener delegate_)
	{
		// The listener goes both to the base class and to Myst2HttpClient.createClient.
		super(request_, delegate_, Myst2HttpClient.createClient(delegate_));
	}
}
