/*
 * Fetches posters from the BS_POSTER endpoint, opens ShowADActivity with them and remembers
 * through SPUtil the id of the last poster received. showNoViewPoster sends that saved id as
 * queryId. showAllViewPoster sends 0, which leaves queryId out of the request.
 */
package com.torretro.boss.utils;

import android.app.Activity;

import com.torretro.boss.config.BsHttpUrls;
import com.torretro.boss.core.http.BasicResponseListenner;
import com.torretro.boss.core.http.HttpRequestUtil;
import com.torretro.boss.ui.activity.ShowADActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PosterUtil {
    
    /**
     * A queryId of 0 yields an empty JSON object, so a never-saved last id, which reads as 0,
     * behaves like showAllViewPoster.
     */
    public static JSONObject requestJson(long queryId){
        JSONObject json = new JSONObject();
        if (queryId!=0) {
            try {
                json.put("queryId", queryId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json;
    }
    
    public static void showNoViewPoster(final Activity activity){
        showPoster(activity, SPUtil.getPosterLastId());
    }
    
    public static void showAllViewPoster(final Activity activity){
        showPoster(activity, 0);
    }
    
    
    public static void showPoster(final Activity activity,long id) {
        JSONObject json = requestJson(id);
        HttpRequestUtil hru = HttpRequestUtil.getInstance(activity);
        hru.post(BsHttpUrls.BS_POSTER, json, new BasicResponseListenner(activity) {
            
            @Override
            public void onStart() {
                
            }
            
            @Override
            public void onFinish() {
                
            }
            
            @Override
            public void onResultOk(JSONObject result) {
                super.onResultOk(result);
                
                try {
                    // An empty or missing PosterList shows nothing and keeps the saved id; for a
                    // list of three posters whose last entry has id 42, 42 is saved before the
                    // activity starts.
                    JSONArray posters =result.getJSONArray("PosterList");
                    int l = posters.length();
                    if (l>0) {
                        SPUtil.savePosterLastId(posters.getJSONObject(l-1).getLong("id"));
                        ShowADActivity.toShowAd(activity, posters);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
    }

}
