/*
 * Adapts the library's JSON callbacks, which carry status, headers and a tracker string, to two
 * abstract methods that receive only the request code and a JSONObject. Subclasses implement just
 * onSuccess and onFailure. A plain-text failure body is wrapped as {"msg": body}, so every failure
 * reaches the subclass as JSON.
 */
package com.lanbevex.android.framework.net;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class MyJsonHttpResponseHandler extends
		JsonHttpResponseHandler {
	private boolean IS_DEBUG_MODEL = true;
	
	private void printResonse(JSONObject response) {
		if (IS_DEBUG_MODEL && null != response) {
			String responseString = response.toString();
		}
	}


	public abstract void onSuccess(int requestCode,JSONObject response);

	public abstract void onFailure(int requestCode,JSONObject response);
	
	@Override
	public void onFailure(int statusCode, Header[] headers,
			String responseString, Throwable throwable,
			String htppRequestTracker, int requestId) {
		JSONObject response = new JSONObject();
		try {
			response.put("msg", responseString);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		onFailure(requestId,response);
		printResonse(response);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers,
			JSONObject response, String htppRequestTracker, int requestId) {
		onSuccess(requestId,response);
		printResonse(response);
		
	}

	/**
	 * The library's errorResponse is passed to the subclass unchanged, so onFailure(int,
	 * JSONObject) may receive null here.
	 */
	@Override
	public void onFailure(int statusCode, Header[] headers,
			Throwable throwable, org.json.JSONObject errorResponse,
			String httpRequestTracker, int requestCode) {
		onFailure(requestCode,errorResponse);
		printResonse(errorResponse);
	}
	
}
