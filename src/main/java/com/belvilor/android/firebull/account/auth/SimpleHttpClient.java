/*
 * Builds an Apache DefaultHttpClient with fixed timeouts, retries, and an https scheme whose
 * sockets come from a TLS context. prepare is the entry point: it calls getSSLSocketFactory, which
 * builds the inner MSSLSocketFactory. Each prepare call yields its own client and connection
 * manager.
 */
package com.belvilor.android.firebull.account.auth;

import com.belvilor.android.framework.utils.LogUtil;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

@SuppressWarnings("deprecation")
public class SimpleHttpClient {

	/**
	 * Connection setup gets 25 s (25,000 ms), and the read timeout below is 2 min (120,000 ms).
	 */
	public static final int CONNECTION_TIMEOUT = 25 * 1000;
	public static final int SO_SOCKET_TIMEOUT = 2 * 60 * 1000;
	public static final int RETRY_COUNT = 3;

	public SSLSocketFactory getSSLSocketFactory() {
		// The stock factory is kept so that, if building the custom one throws, the error is only
		// logged and this one is returned.
		SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
		try {
			KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
			// Loading with null creates an empty key store, which only serves the superclass
			// constructor; trust comes from the TLS context.
			trustStore.load(null, null);
			sf = new MSSLSocketFactory(trustStore);
			sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
		} catch (Exception e) {
			LogUtil.e(e);
		}
		return sf;
	}

	public DefaultHttpClient prepare() {
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParameters, SO_SOCKET_TIMEOUT);

		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", getSSLSocketFactory(), 443));

		// A thread-safe pooled manager, so one client can serve concurrent requests.
		ClientConnectionManager cm = new ThreadSafeClientConnManager(httpParameters, schemeRegistry);

		DefaultHttpClient client = new DefaultHttpClient(cm, httpParameters);
		// Allows up to 3 retries, and true permits retrying requests that were already sent.
		client.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(RETRY_COUNT, true));
		return client;
	}

	public class MSSLSocketFactory extends SSLSocketFactory {
		public SSLContext sslContext = SSLContext.getInstance("TLS");
		public TrustManager tm;

		public MSSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException,
				KeyStoreException, UnrecoverableKeyException {
			super(truststore);

			// 使用系统默认的证书校验
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init((KeyStore) null);
			// Only the first trust manager is used. An empty array would throw here and end in
			// getSSLSocketFactory's catch, which returns the stock factory.
			tm = tmf.getTrustManagers()[0];

			sslContext.init(null, new TrustManager[] { tm }, null);
		}

		@Override
		public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException,
				UnknownHostException {
			// Layered sockets come from the TLS context rather than the superclass, so they use
			// the trust manager set up above.
			return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
		}

		@Override
		public Socket createSocket() throws IOException {
			return sslContext.getSocketFactory().createSocket();
		}
	}
}
