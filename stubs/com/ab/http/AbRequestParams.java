/*
 * Stand-in for AndBase's com.ab.http.AbRequestParams (outside code that no registry serves).
 * Collects files; the body is a multipart form with one part per file, named by its key.
 */
package com.ab.http;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;

public class AbRequestParams {

	private LinkedHashMap<String, File> fileParams = new LinkedHashMap<String, File>();

	public void put(String key, File file) {
		fileParams.put(key, file);
	}

	/**
	 * The multipart body of the files put, or null (no body) when there are none.
	 */
	public HttpEntity getEntity(AbHttpResponseListener responseListener) throws IOException {
		if (fileParams.isEmpty()) {
			return null;
		}
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		for (Map.Entry<String, File> entry : fileParams.entrySet()) {
			builder.addBinaryBody(entry.getKey(), entry.getValue());
		}
		return builder.build();
	}
}
