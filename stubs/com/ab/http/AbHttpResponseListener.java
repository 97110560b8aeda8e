/*
 * Stand-in for AndBase's com.ab.http.AbHttpResponseListener (outside code that no registry serves).
 * Base of the response listeners: onStart() runs on the main thread before the request is sent,
 * onFinish() on the main thread after the result was delivered.
 */
package com.ab.http;

public abstract class AbHttpResponseListener {

	public void onStart() {
	}

	public void onFinish() {
	}
}
