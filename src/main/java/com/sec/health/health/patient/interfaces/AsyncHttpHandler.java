/*
 * Callback contract for an asynchronous request, with one method for a server reply and one for a
 * failed transfer.
 */
package com.sec.health.health.patient.interfaces;

import org.json.JSONObject;

public interface AsyncHttpHandler {

	public void onSuccess(String code, String codeMsg, JSONObject jsonObject);

	public void onFailure(int statusCode, Throwable throwable);
}
