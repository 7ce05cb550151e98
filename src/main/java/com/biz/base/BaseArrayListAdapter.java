/*
 * Holds the rows' data and an inflater for subclasses, and answers the count, item and id queries
 * from the list.
 */
package com.biz.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A ListView adapter over a list; subclasses build the rows in getView.
 */
public abstract class BaseArrayListAdapter<T> extends BaseAdapter {
    protected final Context context;
    protected final LayoutInflater inflater;
    protected List<T> mList = new ArrayList<>();

    public BaseArrayListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void setList(List<T> list) {
        // Null becomes an empty list so getCount never fails; a given list is kept itself, not
        // copied.
        mList = list == null ? new ArrayList<>() : list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids follow rows and not items.
        return position;
    }
}
