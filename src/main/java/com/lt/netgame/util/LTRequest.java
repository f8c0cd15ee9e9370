/*
 * Holds a request's address, method, parameters and sync flag, and execute() sends it with a fresh
 * client each time. Parameters stay null until addParam or setParams supplies them.
 */
package com.lt.netgame.util;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.SyncHttpClient;

import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;

public class LTRequest {
	private String url;
	private String type;
	private RequestParams params = null;
	private boolean async;
	public LTRequest(String url, String type, boolean async) {
		this.url = url;
		this.params = null;
		this.type = type;
		this.async = async;
	}

	public void addParam(String key, String value) {
		if (this.params == null) {
			this.params = new RequestParams();
		}
		this.params.put(key, value);
	}

	/**
	 * Uses SyncHttpClient when not async, so the call blocks until the handler runs. Only "GET"
	 * goes out as a get; any other type, including null, is posted. Timeout exceptions are
	 * registered as retryable on every call.
	 */
	public void execute(ResponseHandlerInterface rs) {
		AsyncHttpClient client = null;
		if (isAsync()) {
			client = new AsyncHttpClient();
		} else {
			client = new SyncHttpClient();
		}
		AsyncHttpClient.allowRetryExceptionClass(SocketTimeoutException.class);// 如果原始请求超时，请求重试
		AsyncHttpClient.allowRetryExceptionClass(ConnectTimeoutException.class);
		if (HttpUtil.HTTP_GET.equals(getType())) {
			client.get(getUrl(), getParams(), rs);
		} else {
			client.post(getUrl(), getParams(), rs);
		}
	}

	public RequestParams getParams() {
		return this.params;
	}

	public String getType() {
		return this.type;
	}

	public String getUrl() {
		return this.url;
	}

	public boolean isAsync() {
		return async;
	}

	public void setParams(RequestParams params) {
		this.params = params;
	}
}
