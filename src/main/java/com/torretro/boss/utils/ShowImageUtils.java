/*
 * Fills a GridView with the images in one JSON array of the given object, "imageList" by default.
 * An empty array hides the grid. Otherwise columns equal the image count, capped at three, and an
 * adapter reading each entry's "midUrl" is attached and given the grid.
 */
package com.torretro.boss.utils;

import android.content.Context;
import android.view.View;
import android.widget.GridView;

import com.torretro.boss.adapter.GridViewImgsAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowImageUtils {
    
    public static void showImgs(GridView gvImg,Context context,JSONObject jObj){
        showImgs(gvImg, context, jObj, "imageList");
    }
    
  
    public static void showImgs(GridView gvImg,Context context,JSONObject jObj,String key){
        try {
            JSONArray imageJson=jObj.getJSONArray(key);
            int length=imageJson.length();
            gvImg.setVisibility(imageJson.length()==0?View.GONE:View.VISIBLE);
            if(length>0){
                GridViewImgsAdapter gv=new GridViewImgsAdapter(imageJson, gvImg.getContext(),"midUrl");
                // Fewer than three images get one column each (two images give two columns), so
                // short rows don't leave empty cells.
                if(length<3){
                     gvImg.setNumColumns(length);
                }else{ 
                    gvImg.setNumColumns(3);
                }
                 gvImg.setAdapter(gv); 
                 gv.setGridView(gvImg);
            }
         } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
