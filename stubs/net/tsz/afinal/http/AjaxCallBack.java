/*
 * Stand-in for afinal's net.tsz.afinal.http.AjaxCallBack (outside code that no registry serves).
 * The callback of an asynchronous request; each step is overridden as needed.
 */
package net.tsz.afinal.http;

/**
 * Every hook is empty; T sets onSuccess's argument.
 */
public abstract class AjaxCallBack<T> {

	public void onStart() {
	}

	public void onLoading(long count, long current) {
	}

	public void onSuccess(T t) {
	}

	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
