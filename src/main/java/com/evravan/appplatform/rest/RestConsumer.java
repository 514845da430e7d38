package com.evravan.appplatform.rest;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.http.HttpEntity;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

/**
 * Synchronous HTTP client for REST endpoints; returns the response body and throws an IOException for an HTTP error status.
 */
public class RestConsumer {

	private static final int TIMEOUT_MILLIS = 60000;

	private final RestService method;

	public RestConsumer(RestService method) {
		this.method = method;
	}

	/**
	 * Sends a request without body to the url (GET, or an empty POST when built with POST) and returns the body.
	 */
	public String consume(String url) throws IOException {
		return execute(method == RestService.POST ? new HttpPost(url) : new HttpGet(url));
	}

	/**
	 * POSTs the entity to the url and returns the response body. The Content-Type is application/json unless the
	 * entity carries one.
	 */
	public String consume(String url, ByteArrayEntity body) throws IOException {
		HttpPost post = new HttpPost(url);
		post.setEntity(body);
		if (body == null || body.getContentType() == null) {
			post.setHeader("Content-Type", "application/json");
		}
		return execute(post);
	}

	private String execute(HttpRequestBase request) throws IOException {
		request.setConfig(RequestConfig.custom().setConnectTimeout(TIMEOUT_MILLIS).setSocketTimeout(TIMEOUT_MILLIS)
				.setConnectionRequestTimeout(TIMEOUT_MILLIS).build());
		try (CloseableHttpClient client = HttpClients.createSystem();
				CloseableHttpResponse response = client.execute(request)) {
			HttpEntity entity = response.getEntity();
			String text = entity == null ? "" : EntityUtils.toString(entity, StandardCharsets.UTF_8);
			int status = response.getStatusLine().getStatusCode();
			if (status >= 400) {
				throw new IOException(request.getMethod() + " " + request.getURI() + " returned HTTP " + status + ": " + text);
			}
			return text;
		}
	}
}
