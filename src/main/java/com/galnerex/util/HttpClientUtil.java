/*
 * Sends a parameter map as a JSON POST and returns the response body as a string. sendHttpRequest
 * calls send without a charset. send builds the request through getPostMethod, applies fixed
 * timeouts, runs it on a single-use client, and closes both the request and the client before it
 * returns. Only a 200 status yields a body; any other status gives null, and transport errors
 * reach the caller.
 */
package com.galnerex.util;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

import lombok.SneakyThrows;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;

/** URL请求工具类. */
public class HttpClientUtil {

	public static String sendHttpRequest(String sendType, String url,
			Map<String, Object> paramMap) throws Exception {
		// charsetname is null here, so the body is decoded with the charset the response declares,
		// or with the library default.
		return send(sendType, url, paramMap, null);
	}

	private static String send(String type, String url,
			Map<String, Object> param, String charsetname) throws Exception {
		String responseStr = null;

		// 请求总是以 POST + JSON 发送，type 不参与选择
		HttpRequestBase method = getPostMethod(url, param == null ? new HashMap<String, Object>() : param);

		// Waits up to 8 s for a connection from the manager, 6 s to connect, and 5 s between
		// packets of response data.
		RequestConfig config = RequestConfig.custom()
				.setConnectionRequestTimeout(8000).setConnectTimeout(6000)
				.setSocketTimeout(5000).build();
		method.setConfig(config);

		// A new client is built for every call, so no connections are reused between requests.
		// Its connections are plain HTTP: Android's own older org.apache.http.conn.ssl classes
		// hide HttpClient's, so HttpClient's SSL socket factory can't be loaded there.
		CloseableHttpClient client = HttpClientBuilder.create().setConnectionManager(new BasicHttpClientConnectionManager(
				RegistryBuilder.<ConnectionSocketFactory>create().register("http", PlainConnectionSocketFactory.getSocketFactory()).build())).build();

		try {
			HttpResponse httpResponse = client.execute(method);

			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = httpResponse.getEntity();
				if (charsetname != null) {
					responseStr = EntityUtils.toString(entity, charsetname);
				} else {
					responseStr = EntityUtils.toString(entity);
				}
				// Consuming after toString makes sure the entity stream is fully read and closed
				// before the connection is released.
				if (entity != null) {
					EntityUtils.consume(entity);
				}
			}
		} finally {
			// This runs even when execute or decoding throws, so the client is closed on every
			// path.
			method.releaseConnection();
			client.close();
		}
		return responseStr;
	}

	/**
	 * StringEntity's charset-name constructor declares an encoding exception; SneakyThrows
	 * rethrows it unchecked instead of declaring it.
	 */
	@SneakyThrows
	private static HttpPost getPostMethod(String methodUrl,
			Map<String, Object> paramMap) {
		HttpPost post = new HttpPost(methodUrl);
		StringEntity entity = new StringEntity(JSON.toJSONString(paramMap),
				"UTF-8");
		entity.setContentType("application/json;charset=UTF-8");
		post.setEntity(entity);
		return post;
	}
}
