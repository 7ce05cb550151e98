/*
 * Keeps a list for a RecyclerView adapter, with add, remove and clear helpers that redraw the
 * whole list through notifyDataSetChanged; subclasses supply view holders and binding.
 */
package com.biz.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.ColorRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerViewAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {
    protected List<T> mList = new ArrayList<>();
    protected Context context;

    public BaseRecyclerViewAdapter() {
    }

    public BaseRecyclerViewAdapter(Context context) {
        this.context = context;
    }

    /**
     * Takes the RecyclerView's context when none was given.
     */
    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // A context given to the constructor is kept. With the no-argument constructor, getColor
        // needs this attach to have run first.
        if (context == null) {
            context = recyclerView.getContext();
        }
    }

    public Context getContext() {
        return context;
    }

    public List<T> getList() {
        return mList;
    }

    /**
     * Uses the given list itself (null means empty) and redraws.
     */
    public void setList(List<T> list) {
        mList = list == null ? new ArrayList<>() : list;
        notifyDataSetChanged();
    }

    public void addList(List<T> list) {
        if (list != null && !list.isEmpty()) {
            // Appends to the list object itself, so a list passed to setList must allow additions.
            mList.addAll(list);
            notifyDataSetChanged();
        }
    }

    public T getItem(int position) {
        return mList.get(position);
    }

    public void clearAll() {
        mList.clear();
        notifyDataSetChanged();
    }

    public void removeItem(int position) {
        // With T as Integer, removeItem(5) picks this index overload, not removal of the value 5;
        // an index out of range throws IndexOutOfBoundsException.
        mList.remove(position);
        notifyDataSetChanged();
    }

    public void removeItem(T item) {
        // Redraws only when an equal item was found and removed.
        if (mList.remove(item)) {
            notifyDataSetChanged();
        }
    }

    /**
     * Number of items in the list, without rows a subclass adds in getItemCount.
     */
    public int getAdapterItemCount() {
        return mList.size();
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public View inflater(@LayoutRes int layoutId, ViewGroup parent) {
        // Inflating against the parent with attachToRoot false applies its layout params and
        // leaves attachment to the RecyclerView.
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
    }

    public int getColor(@ColorRes int colorId) {
        return ContextCompat.getColor(context, colorId);
    }
}
