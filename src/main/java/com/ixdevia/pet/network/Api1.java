/*
 * Static facade over the cloud server. Each public method names an endpoint and passes its request
 * bean to post, which serialises the bean with fastjson, logs it and sends it asynchronously as a
 * UTF-8 JSON body. The reply goes to the given MyJsonHttpResponseHandler. All calls share one
 * AsyncHttpClient, and the base URL is looked up on every call, so changing the system property
 * affects all later requests. commitShare is the only method that rewrites its bean first,
 * replacing a file path with the file's content.
 */
package com.ixdevia.pet.network;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.ixdevia.pet.network.callback.MyJsonHttpResponseHandler;
import com.ixdevia.pet.network.request.AddPet;
import com.ixdevia.pet.network.request.CommitMac;
import com.ixdevia.pet.network.request.CommitPetInfo;
import com.ixdevia.pet.network.request.CommitShare;
import com.ixdevia.pet.network.request.CommitSportData;
import com.ixdevia.pet.network.request.CommitUserInfo;
import com.ixdevia.pet.network.request.LoadRank;
import com.ixdevia.pet.network.request.LoadSportData;
import com.ixdevia.pet.network.request.LoadTips;
import com.ixdevia.pet.network.request.LoadVersion;
import com.ixdevia.pet.network.request.Login;
import com.ixdevia.pet.network.request.Register;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.ResponseHandlerInterface;

import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;
import cz.msebera.android.httpclient.protocol.HttpContext;

import dolphin.tools.util.LogUtil;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;

/**
 * Cloud interface: each method posts its request bean as JSON to the base URL plus the method name.
 * The base URL is the System property "petcloud.url" (read at each call), default {@link #DEFAULT_URL}.
 */
public class Api1 {

	/**
	 * Set this with System.setProperty to point requests at another server; the value must end
	 * with a slash, because the method name is appended to it directly.
	 */
	public static final String URL_PROPERTY = "petcloud.url";
	/**
	 * Used when the property is unset; login1 then posts to this base followed by login1.
	 */
	public static final String DEFAULT_URL = "http://localhost:8080/petcloud/";

	/** Each request gets its own HttpContext: the client's shared one breaks requests that run at once. */
	private static final AsyncHttpClient client = new AsyncHttpClient() {
		@Override
		protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient httpClient, HttpContext httpContext, HttpUriRequest uriRequest,
				String contentType, ResponseHandlerInterface responseHandler, Context context) {
			return super.newAsyncHttpRequest(httpClient, new BasicHttpContext(), uriRequest, contentType, responseHandler, context);
		}
	};

	/**
	 * Returns at once, and the handler is called later when the request ends. Under fastjson's
	 * default settings, fields whose value is null are left out of the body.
	 */
	private static void post(Context context, String method, Object bean, MyJsonHttpResponseHandler handler) {
		String url = System.getProperty(URL_PROPERTY, DEFAULT_URL) + method;
		String json = JSON.toJSONString(bean);
		LogUtil.i1("发送数据(http) url=" + url + " body=" + json);
		client.post(context, url, new StringEntity(json, "UTF-8"), "application/json", handler);
	}

	public static void login1(Context context, Login param, MyJsonHttpResponseHandler handler) {
		post(context, "login1", param, handler);
	}

	public static void register(Context context, Register param, MyJsonHttpResponseHandler handler) {
		post(context, "register", param, handler);
	}

	public static void commitUserInfo(Context context, CommitUserInfo param, MyJsonHttpResponseHandler handler) {
		post(context, "commitUserInfo", param, handler);
	}

	public static void CommitPet(Context context, AddPet param, MyJsonHttpResponseHandler handler) {
		post(context, "CommitPet", param, handler);
	}

	public static void modifyPet(Context context, CommitPetInfo param, MyJsonHttpResponseHandler handler) {
		post(context, "modifyPet", param, handler);
	}

	public static void commitMac(Context context, CommitMac param, MyJsonHttpResponseHandler handler) {
		post(context, "commitMac", param, handler);
	}

	public static void commitSportData(Context context, CommitSportData param, MyJsonHttpResponseHandler handler) {
		post(context, "commitSportData", param, handler);
	}

	public static void loadSportData(Context context, LoadSportData param, MyJsonHttpResponseHandler handler) {
		post(context, "loadSportData", param, handler);
	}

	public static void loadTips(Context context, LoadTips param, MyJsonHttpResponseHandler handler) {
		post(context, "loadTips", param, handler);
	}

	public static void loadVersion(Context context, LoadVersion param, MyJsonHttpResponseHandler handler) {
		post(context, "loadVersion", param, handler);
	}

	/** Sends the picture itself: picFile, the screenshot's path, goes up as the file's bytes in Base64. */
	public static void commitShare(Context context, CommitShare param, MyJsonHttpResponseHandler handler) {
		try {
			// This overwrites the caller's bean, so after the call getPicFile holds Base64 text
			// rather than a path; passing the same bean again would try to open that text as a
			// file name.
			param.setPicFile(Base64.encodeBase64String(FileUtils.readFileToByteArray(new File(param.getPicFile()))));
		} catch (IOException e) {
			// A read failure is sent down the handler's network-failure path with status 0 and no
			// headers, so the caller sees the generic network text as state "0", and no request is
			// sent.
			handler.onFailure(0, null, (String) null, e);
			return;
		}
		post(context, "commitShare", param, handler);
	}

	public static void loadRank(Context context, LoadRank param, MyJsonHttpResponseHandler handler) {
		post(context, "loadRank", param, handler);
	}

}
