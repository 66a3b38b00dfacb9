package com.lanbelia.network;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * Plain HTTP calls of the app. Parameters and bodies are UTF-8; every call uses its own client,
 * shut down when the call ends.
 */
public class BaseRequest {
	/** 连接超时（毫秒） */
	private static final int CONNECT_TIMEOUT = 15 * 1000;
	/** 读取超时（毫秒） */
	private static final int READ_TIMEOUT = 30 * 1000;

	public BaseRequest() {
	}

	private DefaultHttpClient newClient() {
		DefaultHttpClient client = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(client.getParams(), CONNECT_TIMEOUT);
		HttpConnectionParams.setSoTimeout(client.getParams(), READ_TIMEOUT);
		return client;
	}

	/**
	 * POST 请求：参数以 application/x-www-form-urlencoded (UTF-8) 提交，返回响应内容。
	 * The status code is not looked at; the body is returned whatever it is.
	 * 
	 * @throws TimeoutException
	 *             连接或读取超时
	 * @throws IOException
	 *             其他网络错误
	 */
	public String postRequest(List<NameValuePair> params, String url) throws IOException, TimeoutException {
		HttpPost post = new HttpPost(url);
		post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		DefaultHttpClient client = newClient();
		try {
			HttpResponse response = client.execute(post);
			return EntityUtils.toString(response.getEntity(), "UTF-8");
		} catch (ConnectTimeoutException e) {
			throw timeout(url, e);
		} catch (SocketTimeoutException e) {
			throw timeout(url, e);
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	private static TimeoutException timeout(String url, IOException cause) {
		TimeoutException e = new TimeoutException("网络连接超时: " + url);
		e.initCause(cause);
		return e;
	}

	/**
	 * GET 请求，返回响应内容的字节（用于下载文件）。
	 * 
	 * @throws HttpException
	 *             服务器没有返回 200
	 */
	public byte[] getRequest(String url) throws HttpException, IOException {
		DefaultHttpClient client = newClient();
		try {
			HttpResponse response = client.execute(new HttpGet(url));
			int status = response.getStatusLine().getStatusCode();
			if (status != HttpStatus.SC_OK) {
				throw new HttpException("HTTP " + status + ": " + url);
			}
			return EntityUtils.toByteArray(response.getEntity());
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	/**
	 * GET 请求：参数 (UTF-8) 拼接到 url 的查询串上，返回响应内容。
	 */
	public String getRequest(List<NameValuePair> params, String url) throws IOException {
		String query = URLEncodedUtils.format(params, "UTF-8");
		if (query.length() > 0) {
			url = url + (url.indexOf('?') == -1 ? "?" : "&") + query;
		}
		DefaultHttpClient client = newClient();
		try {
			HttpResponse response = client.execute(new HttpGet(url));
			return EntityUtils.toString(response.getEntity(), "UTF-8");
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
}
