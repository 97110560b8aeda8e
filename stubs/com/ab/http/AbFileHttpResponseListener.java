/*
 * Stand-in for AndBase's com.ab.http.AbFileHttpResponseListener (outside code that no registry
 * serves). A GET answered with status 200 is written to the listener's file, then onSuccess gets
 * that file; any other status, or an error (status 600), goes to onFailure.
 */
package com.ab.http;

import java.io.File;

public abstract class AbFileHttpResponseListener extends AbHttpResponseListener {

	private File file;

	public AbFileHttpResponseListener(File file) {
		this.file = file;
	}

	public File getFile() {
		return file;
	}

	public abstract void onSuccess(int statusCode, File file);

	public abstract void onFailure(int statusCode, String content, Throwable error);
}
