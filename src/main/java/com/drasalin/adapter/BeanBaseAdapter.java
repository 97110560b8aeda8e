/*
 * Keeps a typed list of rows for ZBaseAdapter, filled directly or by turning a JSONArray into
 * objects of the subclass's type argument through JsonUtil.convertToList. getT finds that argument
 * by reflection, so a subclass must extend BeanBaseAdapter with a concrete type. The JSON setters
 * and addData notify the list view, while setData(List) only swaps the reference.
 */
package com.drasalin.adapter;

import android.content.Context;

import com.drasalin.util.JsonUtil;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;

public abstract class BeanBaseAdapter<T> extends ZBaseAdapter<T>
{
    private List<T> data;
    
    public BeanBaseAdapter(Context context, List<T> data)
    {
        super(context);
        setData(data);
    }
    
    public List<T> getData()
    {
        return data;
    }
    
    /**
     * An exception during conversion is printed and the previous list stays. The view is notified
     * either way.
     */
    public void setData(JSONArray ja)
    {
        try
        {
            setData(JsonUtil.convertToList(getT(), ja));
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        notifyDataSetChanged();
    }
    
    /**
     * Stores the caller's list by reference and does not notify. The constructor calls it, and so
     * does the JSON overload before its own notify.
     */
    public void setData(List<T> list)
    {
        this.data = list;
    }
    
    /**
     * Appends to the held list in place, so the list must be non-null and modifiable. A failure is
     * printed and the view is still notified.
     */
    public void addData(JSONArray ja)
    {
        try
        {
            data.addAll(JsonUtil.convertToList(getT(), ja));
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        notifyDataSetChanged();
    }
    
    /**
     * Works only when the direct superclass of getClass() is a parameterized BeanBaseAdapter. For
     * example, class UserAdapter extends BeanBaseAdapter<User> yields User.class. Otherwise the
     * cast to ParameterizedType or to Class fails.
     */
    public Class<T> getT()
    {
        Type sType = getClass().getGenericSuperclass();
        return (Class<T>)(((ParameterizedType)sType).getActualTypeArguments()[0]);
    }
    
    @Override
    public int getCount()
    {
        // A null list counts as zero rows.
        return data == null ? 0 : data.size();
    }
    
    @Override
    public T getItem(int position)
    {
        return data.get(position);
    }
}
