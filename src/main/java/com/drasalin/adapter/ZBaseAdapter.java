/*
 * Base list adapter that builds each row once through createFirstItemView and createViewHolder and
 * keeps the holder in the row's tag. On every getView it fills the row through showItemView and
 * rebinds its click handlers. A click goes to the registered listener when one is set, otherwise
 * to the overridable onItemClick hook. Long clicks follow the same rule. Subclasses supply the
 * rows through getCount, getItem, setData and addData.
 */
package com.drasalin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.drasalin.util.FindViewUtil;

import org.json.JSONArray;

public abstract class ZBaseAdapter<T> extends BaseAdapter
{
    private Context mContext;
    /**
     * While null, clicks fall through to onItemClick.
     */
    private OnItemClickListener<T> onItemClickListener;
    private OnItemLongClickListener<T> onItemLongClickListener;
    
    public OnItemClickListener<T> getOnItemClickListener()
    {
        return onItemClickListener;
    }

    /**
     * Sets the same field as setOnItemLongClickListener.
     */
    public void setOnItemLongClicListener(OnItemLongClickListener<T> listener)
    {
        this.onItemLongClickListener = listener;
    }
    
    public Context getContext()
    {
        return mContext;
    }
    
    @Override
    public long getItemId(int position)
    {
        // Ids equal positions.
        return position;
    }
    
    public ZBaseAdapter(Context context)
    {
        this.mContext = context;
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        // Only a new row is built and bound to a holder. A recycled convertView already carries
        // its holder as the tag.
        if(convertView == null)
        {
            convertView = createFirstItemView();
            Object holder = createViewHolder();
            FindViewUtil.FVBI(holder, convertView);
            convertView.setTag(holder);
        }
        Object holder = convertView.getTag();
        // Unchecked cast: getItem must return a T for this position.
        final T t = (T) getItem(position);
        showItemView(convertView, convertView.getTag(), t,position);
        final Object viewHolder = holder;
        // Handlers are replaced on every call so a recycled row reports its current position and
        // item, not those of the row it showed before.
        convertView.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                // The listener and the hook never both run for one click.
                if(onItemClickListener != null)
                {
                    onItemClickListener.onItemClick(position,t);
                    return;
                }
                onItemClick(position, viewHolder,t);
            }
        });
        convertView.setOnLongClickListener(new View.OnLongClickListener()
        {
            
            @Override
            public boolean onLongClick(View arg0)
            {
                if(onItemLongClickListener != null)
                {
                    onItemLongClickListener.onItemLongClickListener(position,t);
                }
                else
                {
                    onItemLongClick(position, viewHolder,t);
                }
                // Returning true consumes the long click, so no click follows on release.
                return true;
            }
        });
        return convertView;
    }
    
    /**
     * With no parent given, layout parameters declared on the layout's root are not read.
     */
    public View inflaterView(int layoutId)
    {
        return LayoutInflater.from(getContext()).inflate(layoutId, null);
    }
    
    public abstract View createFirstItemView();
    
    public abstract Object createViewHolder();
    
    public abstract void setData(JSONArray data);
    
    public abstract void addData(JSONArray data);
    
    public abstract void showItemView(View view, Object holder, T object);
    
    /**
     * By default forwards to the three-argument form and drops position. getView calls this
     * overload, so override it when a row needs its position.
     */
    public void showItemView(View view, Object holder, T object , int position)
    {
    	this.showItemView(view, holder, object);
    }
    
    /**
     * Runs only while no OnItemClickListener is set. Empty by default.
     */
    public void onItemClick(int position, Object holder, T object)
    {
    }
    
    /**
     * Runs only while no OnItemLongClickListener is set. Empty by default.
     */
    public void onItemLongClick(int position, Object holder, T object)
    {
    }
    
    public interface OnItemClickListener<T>
    {
        void onItemClick(int position, T item);
    }
    
    public void setOnItemClickListener(OnItemClickListener<T> onItemClickListener)
    {
        this.onItemClickListener = onItemClickListener;
    }
    
    public interface OnItemLongClickListener<T>
    {
        void onItemLongClickListener(int position, T item);
    }
    
    public OnItemLongClickListener<T> getOnItemLongClickListener()
    {
        return onItemLongClickListener;
    }
    
    public void setOnItemLongClickListener(OnItemLongClickListener<T> onItemLongClickListener)
    {
        this.onItemLongClickListener = onItemLongClickListener;
    }
}
