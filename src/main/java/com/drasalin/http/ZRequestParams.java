/*
 * Lets a request body be a raw JSON string or a file instead of the form parameters of
 * AbRequestParams. Each constructor fills one entity, and getEntity(listener) picks JSON first,
 * then the file, and otherwise falls back to the superclass.
 */
package com.drasalin.http;

import com.ab.http.AbHttpResponseListener;
import com.ab.http.AbRequestParams;

import java.io.File;
import java.io.IOException;
import java.nio.charset.UnsupportedCharsetException;

import org.apache.http.HttpEntity;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 增加JSONObject、JSONArray及文件参数的ZRequestParams
 *
 */
public class ZRequestParams extends AbRequestParams {

    FileEntity fileEntity;
    HttpEntity jsonEntity;

    private String jsonStr;

    /**
     * The JSON text is taken now, so later changes to the object are not sent.
     */
    public ZRequestParams(JSONObject json) {
        jsonEntity = getEntity(json);
    }

    public ZRequestParams(JSONArray ja) {
        jsonEntity = getEntity(ja);
    }

    /**
     * The file is only wrapped here; its existence is not checked.
     */
    public ZRequestParams(String filePath) {
        fileEntity = getFileEntity(filePath);
    }

    private FileEntity getFileEntity(String filePath) {
        return new FileEntity(new File(filePath), "application/octet-stream");
    }

    @Override
    public HttpEntity getEntity(final AbHttpResponseListener responseListener) throws IOException {
        HttpEntity entity;
        if (jsonEntity != null) {
            entity = jsonEntity;
        } else if (fileEntity != null) {
            System.out.println("fileEntity");
            entity = fileEntity;
        } else {
            entity = super.getEntity(responseListener);
        }
        return entity;
    }

    /**
     * A null argument returns null and leaves jsonStr null, so the request falls back to the
     * superclass body and toString.
     */
    public HttpEntity getEntity(Object json) {
        StringEntity entity = null;
        if (json != null) {
            try {
                jsonStr = json.toString();
                // StringEntity with a charset argument sends the text as text/plain in UTF-8.
                entity = new StringEntity(jsonStr, "UTF-8");
            } catch (UnsupportedCharsetException e) {
                e.printStackTrace();
            }
        }
        return entity;
    }

    @Override
    public String toString() {
        // Shows the JSON text when one was given.
        return jsonStr != null ? jsonStr : super.toString();
    }
}
