package com.galdetec.download.http;

import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;

import java.io.IOException;

/**
 * An HTTP client with the given user agent and 30 second timeouts, on Apache HttpClient 4.5. It
 * speaks plain http only: Android's own org.apache.http.conn.ssl classes, which come first on the
 * device, stop HttpClient's https socket factory from loading.
 */
public final class AndroidHttpClient {

	/**
	 * Milliseconds: 30 * 1000 = 30 s. It is used both for connecting and for each socket read.
	 */
	private static final int TIMEOUT = 30 * 1000;

	private final CloseableHttpClient delegate;

	private AndroidHttpClient(CloseableHttpClient delegate) {
		this.delegate = delegate;
	}

	public static AndroidHttpClient newInstance(String userAgent) {
		RequestConfig config = RequestConfig.custom().setConnectTimeout(TIMEOUT)
				.setSocketTimeout(TIMEOUT).build();
		// Only "http" is registered, so an https request finds no socket factory and fails. A
		// basic manager holds a single connection, so each response must be consumed before the
		// next execute.
		BasicHttpClientConnectionManager http = new BasicHttpClientConnectionManager(RegistryBuilder
				.<ConnectionSocketFactory> create()
				.register("http", PlainConnectionSocketFactory.getSocketFactory()).build());
		return new AndroidHttpClient(HttpClientBuilder.create().setUserAgent(userAgent)
				.setConnectionManager(http).setDefaultRequestConfig(config).build());
	}

	public HttpResponse execute(HttpUriRequest request) throws IOException {
		return delegate.execute(request);
	}

	/**
	 * Errors on close are printed and dropped, so callers need no try block.
	 */
	public void close() {
		try {
			delegate.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
