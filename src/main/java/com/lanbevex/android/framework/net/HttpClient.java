/*
 * Sends HTTP requests through one shared asynchronous client and turns each JSON or error response
 * into an Android Message that it posts to a handler. Requests made with an IFrameContext carry
 * that context's key, so dispatch can find the context's own FrameHandler; without a key the
 * application-wide default handler is used. Every Message uses what=1 for success and what=0 for
 * failure, with arg1 holding the request code and obj holding the JSON payload. The shared
 * client's timeout is mutable state: instances() and postRequest set it to 10 s, and
 * postRequestLongTimeout raises it to 60 s for every later request.
 */
package com.lanbevex.android.framework.net;

import android.content.Context;
import android.os.Message;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.lanbevex.android.common.AppConfig;
import com.lanbevex.android.framework.context.IFrameContext;
import com.lanbevex.android.framework.context.application.FrameApplication;
import com.lanbevex.android.framework.handler.FrameHandler;
import com.lanbevex.android.utils.DES;
import com.lanbevex.android.utils.StringUtils;

import java.net.SocketTimeoutException;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class HttpClient {
	private static HttpClient client;
	/**
	 * The application's FrameHandler is read once, when the class loads, and receives every
	 * message that has no context key.
	 */
	private static FrameHandler defaultHandler = FrameApplication
			.getApplication().getFrameHandler();

	public enum JSON_TYPE {
		JSON_TYPE_OBJECT, JSON_TYPE_ARRAY, JSON_TYPE_ERROR
	}

	private static AsyncHttpClient mHttpClient = new AsyncHttpClient();
	private static SyncHttpClient syncHttpClient = new SyncHttpClient();

	public interface Callback {

		void afterSuccessAction(Context mContext, JSONObject jo);

		void afterErrorAction(Context mContext, JSONObject jo);

	}

	/**
	 * Classifies a string by its first character only. For example, "{..." gives OBJECT and "[1]"
	 * gives ARRAY, while " {" with a leading space gives ERROR. A string that StringUtils.isEmpty
	 * reports as empty also gives ERROR, which keeps substring(0, 1) from running on an empty
	 * string.
	 */
	public static JSON_TYPE getJSONType(String str) {
		if (StringUtils.isEmpty(str)) {
			return JSON_TYPE.JSON_TYPE_ERROR;
		}
		char[] strChar = str.substring(0, 1).toCharArray();
		char firstChar = strChar[0];
		if (firstChar == '{') {
			return JSON_TYPE.JSON_TYPE_OBJECT;
		} else if (firstChar == '[') {
			return JSON_TYPE.JSON_TYPE_ARRAY;
		} else {
			return JSON_TYPE.JSON_TYPE_ERROR;
		}
	}

	private Object uiMsgLock = new Object();

	/**
	 * The org.json optInt call returns 0 when "ret" is absent or not numeric, so a reply with no
	 * "ret" field is also routed to afterSuccessAction.
	 */
	public static void isSuccessResponse(Context context,
			JSONObject jo, Callback callback) {
		if (jo.optInt("ret") == 0) {
			callback.afterSuccessAction(context, jo);
		} else {
			callback.afterErrorAction(context, jo);
		}

	}

	/**
	 * Looks up the context registered under contextKey and posts a fresh Message copied from msg
	 * to that context's handler. If no context is found, or the context has no handler, the
	 * message is dropped without notice.
	 */
	private static final void dispatch(Message msg, String contextKey)
			throws InterruptedException {
		FrameApplication app = FrameApplication.getApplication();
		IFrameContext frameContext = app
				.getFrameContext(contextKey);
		if (frameContext == null) {
			return;
		}
		FrameHandler requestHandler = frameContext.getFrameHandler();
		if (requestHandler != null) {
			Message msg1 = new Message();
			msg1.copyFrom(msg);
			requestHandler.sendMessage(msg1);
		}
	}

	/**
	 * Shared handler for every request made through the IFrameContext overloads. Each callback
	 * builds its Message while holding uiMsgLock, so concurrent callbacks post one at a time.
	 */
	private JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler() {

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, org.json.JSONObject errorResponse,
				String contextKey, int requestCode) {
			try {
				synchronized (uiMsgLock) {
					Message msg1 = new Message();
					JSONObject jo = new JSONObject();
					msg1.what = 0;
					msg1.obj = jo;
					msg1.arg1 = requestCode;
					if (throwable instanceof SocketTimeoutException) {
						jo.put("msg", "网络请求超时");
					} else {
						jo.put("msg", "网络错误");
					}
					if (contextKey != null) {
						dispatch(msg1, contextKey);
					} else {
						defaultHandler.sendMessage(msg1);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable,
				String contextKey, int requestCode) {
			try {
				synchronized (uiMsgLock) {
					Message msg1 = new Message();
					JSONObject jo = new JSONObject();
					msg1.what = 0;
					msg1.obj = jo;
					msg1.arg1 = requestCode;
					// A body over 100 characters is replaced with a generic error text, so a long
					// error page never becomes the user-facing message. A body of 100 characters
					// or fewer is passed on as-is.
					if (responseString.length() > 100) {
						jo.put("msg", "网络错误");
					} else {
						jo.put("msg", responseString);
					}
					if (contextKey != null) {
						dispatch(msg1, contextKey);
					} else {
						defaultHandler.sendMessage(msg1);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				org.json.JSONObject response, String contextKey,
				int requestCode) {
			try {
				synchronized (uiMsgLock) {
					Message msg1 = new Message();
					msg1.obj = response;
					msg1.arg1 = requestCode;
					org.json.JSONObject responseData;
					JSONArray responseArray = null;
					JSON_TYPE jType = null;
					// A reply with an "encryped" field is decrypted with DES using
					// AppConfig.AppSecretKey and then re-classified. A decrypted array is
					// delivered as a JSONArray; anything else is parsed as a JSONObject, and a
					// parse failure lands in the catch block with nothing sent.
					if (response.has("encryped")) {
						String encrypedStr = response.getString("encryped");
						DES des = new DES(AppConfig.AppSecretKey);
						String strJson = des.decrypt(encrypedStr);
						jType = getJSONType(strJson);
						responseData = jType == JSON_TYPE.JSON_TYPE_ARRAY ? null
								: new org.json.JSONObject(strJson);
						responseArray = jType == JSON_TYPE.JSON_TYPE_ARRAY ? new JSONArray(
								strJson) : null;
					} else {
						jType = JSON_TYPE.JSON_TYPE_OBJECT;
						responseData = response;
					}
					switch (jType) {
					case JSON_TYPE_OBJECT:
						msg1.obj = responseData;
						if (responseData.has("ret")) {
							if (responseData.getInt("ret") == 0) {
								msg1.what = 1;
							} else {
								// When ret is non-zero, result.errorMsg is copied up to the
								// top-level "msg" key. For example,
								// {"ret":3,"result":{"errorMsg":"x"}} is posted with msg "x" and
								// what=0.
								if (responseData.has("result")
										&& responseData.optJSONObject("result") != null
										&& responseData.optJSONObject("result")
												.has("errorMsg")) {
									responseData.put(
											"msg",
											responseData
													.optJSONObject("result")
													.optString("errorMsg"));
								}
								msg1.what = 0;
							}
						} else {
							// A reply without "ret" is delivered as a success only for request
							// codes 10114 and 10115, and straight through dispatch. Every other
							// request code returns here without posting any message.
							if (requestCode == 10114) {
								msg1.what = 1;
								dispatch(msg1, contextKey);
								return;
							}
							if (requestCode == 10115) {
								msg1.what = 1;
								dispatch(msg1, contextKey);
								return;
							}
							return;
						}
						break;
					case JSON_TYPE_ARRAY:
						msg1.obj = responseArray;
						msg1.what = 1;
						break;
					case JSON_TYPE_ERROR:
						msg1.obj = responseData;
						msg1.what = 0;
						break;
					}
					if (contextKey != null) {
						dispatch(msg1, contextKey);
					} else {
						defaultHandler.sendMessage(msg1);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public boolean getUseSynchronousMode() {
			return false;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONArray response, String contextKey,
				int requestCode) {
			try {
				synchronized (uiMsgLock) {
					Message msg1 = new Message();
					msg1.obj = response;
					msg1.arg1 = requestCode;
					msg1.what = 1;
					if (contextKey != null) {
						dispatch(msg1, contextKey);
					} else {
						defaultHandler.sendMessage(msg1);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();

			}

		}

	};

	/**
	 * Recreates the shared client only if the static field has been set to null; normally it
	 * returns the instance built when the class loaded.
	 */
	private static final AsyncHttpClient getHttpClient() {
		if (mHttpClient == null) {
			mHttpClient = new AsyncHttpClient();
		}
		return mHttpClient;
	}

	public static final SyncHttpClient getSyncHttpClient() {
		if (syncHttpClient == null) {
			syncHttpClient = new SyncHttpClient();
		}
		return syncHttpClient;
	}
	
	/**
	 * The first call creates the singleton and sets the shared client's timeout to 10 s; later
	 * calls return the same object without touching the timeout.
	 */
	public static HttpClient instances() {
		if (client == null) {
			client = new HttpClient();
			mHttpClient.setTimeout(10000);
		}
		return client;
	}

	public void cancel(int requestCode, boolean mayInterruptIfRunning) {
		getHttpClient().cancelRequests(requestCode, mayInterruptIfRunning);
	}

	/**
	 * These overloads pass an empty string where the IFrameContext overloads pass the context key,
	 * and they report results to the caller's own handler instead of the shared one.
	 */
	public void delRequest(int requestCode, String engineAddr,
			AsyncHttpResponseHandler responseHandler) {
		String baseUrl = "";

		getHttpClient()
				.delete(baseUrl, requestCode, engineAddr, responseHandler);

	}

	public void getRequest(int requestCode, String engineAddr,
			RequestParams params, AsyncHttpResponseHandler responseHandler) {
		String baseUrl = "";
		getHttpClient().get(baseUrl, requestCode, engineAddr, params,
				responseHandler);
	}

	public void postRequest(int requestCode, String engineAddr,
			RequestParams params, AsyncHttpResponseHandler responseHandler) {
		String baseUrl = "";
		getHttpClient().post(baseUrl, requestCode, engineAddr, params,
				responseHandler);

	}
	
	/**
	 * Sets the timeout on the shared client, so the 60 s value stays in force for all later
	 * requests until postRequest sets it back to 10 s. It always returns 0.
	 */
	public int postRequestLongTimeout(int actionId,
			String engineAddr, RequestParams params, IFrameContext context) {
		AsyncHttpClient httpClient = getHttpClient();
		httpClient.setTimeout(1000 * 60);
		httpClient.post(context.getContextKey(), actionId, engineAddr,
				params, responseHandler);
		return 0;
	}
	
	public void putRequest(int requestCode, String engineAddr,
			RequestParams params, AsyncHttpResponseHandler responseHandler) {
		String baseUrl = "";
		getHttpClient().put(baseUrl, requestCode, engineAddr, params,
				responseHandler);

	}


	public void delRequest(int requestCode, String engineAddr,
			IFrameContext context) {
		getHttpClient().delete(context.getContextKey(), requestCode, engineAddr,
				responseHandler);
	}

	public void getRequest(int requestCode, String engineAddr,
			RequestParams params, IFrameContext context) {
		getHttpClient().get(context.getContextKey(), requestCode, engineAddr, params,
				responseHandler);

	}
	
	/**
	 * Resets the shared timeout to 10 s when a long-timeout call has changed it. Exceptions thrown
	 * while starting the request are printed and swallowed, and the method always returns 0.
	 */
	public int postRequest(int actionId, String engineAddr,
			RequestParams params, IFrameContext context) {
		AsyncHttpClient httpClient = getHttpClient();
		if(httpClient.getTimeout() != 1000 * 10){
			httpClient.setTimeout(1000 * 10);
		}
		try {
			httpClient.post(context.getContextKey(), actionId, engineAddr,
					params, responseHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	public void putRequest(int requstCode, String engineAddr,
			RequestParams params, IFrameContext context) {
		getHttpClient().put(context.getContextKey(), requstCode, engineAddr, params,
				responseHandler);

	}
	
}
