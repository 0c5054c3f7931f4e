/*
 * Turns loopj's text callbacks into two app-level hooks. The raw onSuccess parses the envelope and
 * routes to either onSuccess(Context, String) or onFailure(Context, String, String), and transport
 * failures also reach the failure hook. Subclasses override the two Context hooks. The base
 * versions only log, and the failure hook also shows a toast unless the handler was built quiet.
 */
package com.ixdevia.pet.network.callback;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixdevia.pet.network.response.Message;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import dolphin.tools.util.LogUtil;
import dolphin.tools.util.ToastUtil;

/**
 * Reads the cloud server's answer. Every answer is one JSON envelope:
 * <pre>
 * {"state":"0000","success":"true","message":{"CHmsg":"...","ENmsg":"..."},"data":&lt;any json&gt;}
 * </pre>
 * state "0000" is success (success is then "true", otherwise "false"); any other state is an error
 * whose text is message.CHmsg. On success {@link #onSuccess(Context, String)} gets data as JSON text
 * ("" when data is null); on an error state or an HTTP/network failure
 * {@link #onFailure(Context, String, String)} gets the state (or the HTTP status) and a Chinese text.
 */
public class MyJsonHttpResponseHandler extends TextHttpResponseHandler {

	public static final String STATE_OK = "0000";

	private Context context;
	private boolean quiet;

	public MyJsonHttpResponseHandler(Context context) {
		this(context, false);
	}

	/**
	 * @param quiet true: failures are not toasted (background jobs)
	 */
	public MyJsonHttpResponseHandler(Context context, boolean quiet) {
		this.context = context;
		this.quiet = quiet;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String responseString) {
		LogUtil.i1("接收数据(http) url=" + getRequestURI() + " body=" + responseString);
		JSONObject envelope = JSON.parseObject(responseString);
		String state = envelope.getString("state");
		if (STATE_OK.equals(state)) {
			Object data = envelope.get("data");
			// String data is passed through as it is, and anything else is serialised again; for
			// example, data {"petid":"7"} reaches onSuccess as that JSON text, ready for
			// JSON.parseObject into a response bean.
			String dataJson = data == null ? "" : (data instanceof String ? (String) data : JSON.toJSONString(data));
			onSuccess(context, dataJson);
		} else {
			Message message = envelope.getObject("message", Message.class);
			// When message is missing, msg is null, so overriding hooks must accept a null text.
			onFailure(context, state, message == null ? null : message.getCHmsg());
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		LogUtil.e("接收数据(http) url=" + getRequestURI() + " code=" + statusCode + " error=" + throwable);
		// The HTTP status becomes the state code; for example, a reply with status 500 reaches the
		// hook as "500", next to the fixed Chinese network text.
		onFailure(context, String.valueOf(statusCode), "网络请求失败，请检查网络连接");
	}

	public void onSuccess(Context context, String dataJson) {
		LogUtil.i("请求成功 url=" + getRequestURI() + " data=" + dataJson);
	}

	public void onFailure(Context context, String stateCode, String msg) {
		LogUtil.w("请求失败 url=" + getRequestURI() + " state=" + stateCode + " msg=" + msg);
		if (!quiet) {
			ToastUtil.shortShow(context, msg);
		}
	}

}
