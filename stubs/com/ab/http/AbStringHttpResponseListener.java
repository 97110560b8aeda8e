/*
 * Stand-in for AndBase's com.ab.http.AbStringHttpResponseListener (outside code that no registry
 * serves). Gets the response body as text: onSuccess for status 200, onFailure for any other status
 * and, with status 600, for a connection or IO error.
 */
package com.ab.http;

public abstract class AbStringHttpResponseListener extends AbHttpResponseListener {

	public abstract void onSuccess(int statusCode, String content);

	public abstract void onFailure(int statusCode, String content, Throwable error);
}
