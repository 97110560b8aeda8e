/*
 * Adapts a JSONArray of JSON objects to ZBaseAdapter, one row per element. The constructor and
 * setData replace a null array with an empty one, so the held array is never null. addData appends
 * in place, and setData and a non-null addData call notifyDataSetChanged.
 */
package com.drasalin.adapter;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JABaseAdapter extends ZBaseAdapter<JSONObject>
{
    
    private JSONArray mData;
    
    public JABaseAdapter(JSONArray data, Context context)
    {
        super(context);
        this.mData = data == null ? new JSONArray() : data;
    }
    
    public JSONArray getData()
    {
        return mData;
    }

    /**
     * Replaces the held array and redraws. An array returned earlier by getData no longer reflects
     * what is shown.
     */
    public void setData(JSONArray data)
    {
        this.mData = data == null ? new JSONArray() : data;
        notifyDataSetChanged();
    }

    @Override
    public void addData(JSONArray data)
    {
        // A null argument is ignored, and the list is not notified.
        if(data != null)
        {
            JSONObject json = null;
            int l = data.length();
            for(int i = 0; i < l; i++)
            {
                try
                {
                    json = data.getJSONObject(i);
                    // Appends into the held array in place, so the array from getData sees the new
                    // rows too. An element that is not an object is left out.
                    this.mData.put(json);
                }
                catch(JSONException e)
                {
                    e.printStackTrace();
                }
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount()
    {
        return mData == null ? 0 : mData.length();
    }

    /**
     * Returns null when the index is out of range or the element is not an object, because the
     * JSONException is printed instead of thrown.
     */
    @Override
    public JSONObject getItem(int position)
    {
        JSONObject jsonObject = null;
        try
        {
            jsonObject = mData.getJSONObject(position);
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }
        return jsonObject;
    }
    
    /**
     * Ids equal positions, so an id changes when rows shift.
     */
    @Override
    public long getItemId(int position)
    {
        return position;
    }
    
}
