/*
 * Runs one HTTP request on its own thread, which the constructor starts. It retries some failures
 * and reports the response, body chunks, completion or error to an IListener, with each callback
 * posted to the main looper. After posting the response callback, the worker waits until that
 * callback has run, so calling cancel from inside it stops the body from being read.
 */
package com.dalritra.gof2d.http;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.dalritra.gof2d.sys.MyLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.SocketTimeoutException;

import javax.net.ssl.SSLException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;

/**
    The callback member of GofAsyncHttp will be executed in the main thread. You don't have to care about the thread issue.
*/
public class GofAsyncHttp
{
	public interface IListener
	{
		void connectionDidReceiveResponse(GofAsyncHttp connection, HttpResponse response);
		void connectionDidReceiveData(GofAsyncHttp connection, byte[] data, int len);
		void connectionDidFinishLoading(GofAsyncHttp connection);
		void connectionDidFailWithError(GofAsyncHttp connection, Exception e);

		boolean noNeedToVerifySSLCerts();
		boolean SSLCertFingerprintMatches(byte[] md);
	}

	HttpClient httpClient;
	HttpUriRequest request;
	IListener delegate;
	ByteArrayOutputStream recvData = new ByteArrayOutputStream();
	final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Both are guarded by this object's monitor. The first is the handshake between the worker and
	 * the main thread; the second is set by cancel.
	 */
	boolean didReceiveResponseProcessed;
	boolean canceled;

	public GofAsyncHttp(HttpUriRequest request_, IListener delegate_)
	{
		this(request_, delegate_, GofHttpClient.createClient(Build.VERSION.SDK_INT, delegate_));
	}

	/** With the client of a subclass, e.g. Myst2AsyncHttp. */
	GofAsyncHttp(HttpUriRequest request_, IListener delegate_, HttpClient client_)
	{
		this.httpClient = client_;
		// Turns off the Expect: 100-continue handshake, so request bodies are sent without waiting
		// for an interim reply.
		this.httpClient.getParams().setBooleanParameter("http.protocol.expect-continue", false);
		this.request = request_;
		this.delegate = delegate_;

		new Thread()
		{
			@Override public void run()
			{
				HttpResponse temp_response = null;
				boolean request_exe_done = false;
				Exception catch_e = null;

				int try_count;
				// Makes up to three attempts. Stop values 98 and 99 become 99 and 100 after the
				// increment and end the loop. Plain socket timeouts and other errors are not
				// retried; SSL errors, connect timeouts and socket timeouts whose message mentions
				// SSL are retried.
				for (try_count=0; try_count<3; ++try_count)
				{
					try
					{
						temp_response = httpClient.execute(request);
						request_exe_done = true;
					}
					catch (SSLException e)
					{
						catch_e = e;
					}
					catch (ConnectTimeoutException e)
					{
						catch_e = e;
					}
					catch (SocketTimeoutException e)
					{
						catch_e = e;
						// SocketTimeoutException 발생 시 SSL에러와 무관하다면 재시도 하지 않는다.
						if ( e.getMessage().indexOf("SSL") < 0 )
						{
							try_count = 98;
						}
						else
						{
							// go to retry
						}
					}
					catch (Exception e) {
						catch_e = e;
						try_count = 99;   // stop retry flag
					}
					MyLog.log("http", "GofAsyncHttp.run #1. try="+try_count);
					if (request_exe_done)
					{
						break;	// exit for loop
					}
				}

				// Reached only after three failures or a stop value, so catch_e holds the last
				// exception.
				if (!request_exe_done)
				{
					catch_e.printStackTrace();
					final Exception fe = catch_e;
					handler.post(new Runnable()
					{
						@Override public void run()
						{
							delegate.connectionDidFailWithError(GofAsyncHttp.this, fe);
						}
					});
				}
				else
				{
					// response received.
					final HttpResponse response = temp_response;

					try
					{
						// notify connectionDidReceiveResponse()
						didReceiveResponseProcessed = false;
						// The worker waits on the monitor until this runnable has run the response
						// callback, so data callbacks always follow it. A cancel made during that
						// callback is seen by the check below and ends the thread with no further
						// callbacks.
						handler.post(new Runnable() { @Override public void run() {
							delegate.connectionDidReceiveResponse(GofAsyncHttp.this, response);
							synchronized (GofAsyncHttp.this) {
								didReceiveResponseProcessed = true;
								GofAsyncHttp.this.notifyAll();
							}
						}});

						// wait until didReceiveResponseProcessed==true
						synchronized (GofAsyncHttp.this)
						{
							while (!didReceiveResponseProcessed)
								GofAsyncHttp.this.wait();
							// The flag is read only here. A cancel after this point is not checked
							// again; its abort is what ends the read below.
							if (canceled) return;
						}
					}
					catch (Exception e)
					{
						MyLog.log("http", "GofAsyncHttp.run #2");
						e.printStackTrace();
						final Exception fe = e;
						handler.post(new Runnable()
						{
							@Override public void run()
							{
								delegate.connectionDidFailWithError(GofAsyncHttp.this, fe);
							}
						});
						return;
					}

					try
					{

						HttpEntity entity = response.getEntity();
						if (entity != null)
						{
							InputStream is = entity.getContent();

							// read data
							while (true)
							{
								// A fresh 512-byte buffer is used for each read, because each
								// posted runnable keeps its own array until the main thread runs
								// it. cb may be less than 512.
								final byte[] data = new byte[512];
								final int cb = is.read(data);
								if (cb == -1) break;
								handler.post(new Runnable()
								{
									@Override public void run()
									{
										delegate.connectionDidReceiveData(GofAsyncHttp.this, data, cb);
									}
								});
							}
						}

						// notify connectionDidFinishLoading()
						handler.post(new Runnable()
						{
							@Override public void run()
							{
								delegate.connectionDidFinishLoading(GofAsyncHttp.this);
							}
						});
					}
					catch (Exception e)
					{
						MyLog.log("http", "GofAsyncHttp.run #3");
						e.printStackTrace();
						request.abort();	// releases the connection of the unfinished body
						final Exception fe = e;
						handler.post(new Runnable()
						{
							@Override public void run()
							{
								delegate.connectionDidFailWithError(GofAsyncHttp.this, fe);
							}
						});
					}
				}
			}
		}.start();
	}

	public void cancel()
	{
		// Aborts the in-flight request, then sets the flag under the monitor that the worker
		// checks after the response callback.
		request.abort();

		synchronized (GofAsyncHttp.this)
		{
			canceled = true;
		}
	}
}
