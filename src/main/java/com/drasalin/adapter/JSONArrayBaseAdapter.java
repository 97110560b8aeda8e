/*
 * Deprecated stand-alone list adapter over a JSONArray of objects that does not use ZBaseAdapter.
 * getView fetches the row's JSONObject and hands it to the abstract four-argument getView. There,
 * subclasses can call autoHolder to inflate a layout once and reuse its holder through the view
 * tag. After construction or setData the array is never null, and setData and a non-null addData
 * notify the list.
 */
package com.drasalin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.drasalin.util.FindViewUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于显示JSONArray
 */
@Deprecated
public abstract class JSONArrayBaseAdapter extends BaseAdapter
{
    
    private JSONArray mData;
    private Context mContext;
    
    public JSONArrayBaseAdapter(JSONArray data, Context context)
    {
        // Kept for getContext, which autoHolder uses to inflate layouts.
        mContext = context;
        this.mData = data == null ? new JSONArray() : data;
    }
    
    public JSONArray getData()
    {
        return mData;
    }
    
    public void setData(JSONArray data)
    {
        this.mData = data == null ? new JSONArray() : data;
        notifyDataSetChanged();
    }
    
    public Context getContext()
    {
        return mContext;
    }
    
    /**
     * Appends into the held array in place, so an array earlier taken from getData grows too. A
     * null argument is ignored without notifying.
     */
    public void addData(JSONArray data)
    {
        if(data != null)
        {
            JSONObject json = null;
            int l = data.length();
            for(int i = 0; i < l; i++)
            {
                try
                {
                    json = data.getJSONObject(i);
                }
                catch(JSONException e)
                {
                    e.printStackTrace();
                }
                this.mData.put(json);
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
     * Returns null for an out-of-range index or a non-object element, since the JSONException is
     * only printed.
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
    
    @Override
    public long getItemId(int position)
    {
        return position;
    }
    
    /**
     * Looks up the row's object here so subclasses receive it as an argument. It can be null, as
     * getItem shows.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        JSONObject json = getItem(position);
        return getView(position, convertView, parent, json);
    }
    
    public abstract View getView(int position, View convertView, ViewGroup parent, JSONObject json);
    
    /**
     * For a fresh row (view null), inflates res with no parent and passes the caller's holder and
     * the view to FindViewUtil.FVBI. It then stores the holder as the view's tag. For a recycled
     * view, the passed holder is ignored and the one from the tag is returned. Use one holder
     * class per layout and cast getHolder back to it.
     */
    public ViewAndHolder autoHolder(View view, Object holder, int res)
    {
        if(view == null)
        {
            view = LayoutInflater.from(getContext()).inflate(res, null);
            FindViewUtil.FVBI(holder, view);
            view.setTag(holder);
        }
        else
        {
            holder = view.getTag();
        }
        ViewAndHolder vah = new ViewAndHolder();
        vah.holder = holder;
        vah.view = view;
        return vah;
    }
    
    /**
     * Pairs a row view with its holder so autoHolder can return both from one call.
     */
    public static class ViewAndHolder
    {
        View view;
        Object holder;
        
        public View getView()
        {
            return view;
        }
        
        public void setView(View view)
        {
            this.view = view;
        }
        
        public Object getHolder()
        {
            return holder;
        }
        
        public void setHolder(Object holder)
        {
            this.holder = holder;
        }
        
    }
}
