// Stand-in for BaseRecyclerViewAdapterHelper 2.x (not served here): only the members this app calls.
package com.chad.library.adapter.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Constructor;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Adapter over a list of T with optional header/footer rows and an empty view shown while the list is empty. */
public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {
    static final int HEADER = 0x111, FOOTER = 0x333, EMPTY = 0x555;

    protected Context mContext;
    private final int layoutResId;
    private List<T> data;
    private LinearLayout header, footer;
    private FrameLayout empty;
    private RecyclerView recyclerView;
    private Constructor<?> holderCtor;
    private OnItemClickListener click;
    OnItemChildClickListener childClick;

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        this.layoutResId = layoutResId;
        this.data = data == null ? new ArrayList<T>() : data;
    }

    public BaseQuickAdapter(int layoutResId) {
        this(layoutResId, null);
    }

    public BaseQuickAdapter(List<T> data) {
        this(0, data);
    }

    protected abstract void convert(K helper, T item);

    int getDefItemViewType(int position) {
        return 0;
    }

    int getLayoutId(int viewType) {
        return layoutResId;
    }

    public void setNewData(List<T> data) {
        this.data = data == null ? new ArrayList<T>() : data;
        notifyDataSetChanged();
    }

    public void addData(Collection<? extends T> newData) {
        boolean wasEmpty = showEmpty();
        int start = data.size() + getHeaderLayoutCount();
        data.addAll(newData);
        if (wasEmpty) notifyDataSetChanged();
        else notifyItemRangeInserted(start, newData.size());
    }

    public List<T> getData() {
        return data;
    }

    public T getItem(int position) {
        return position >= 0 && position < data.size() ? data.get(position) : null;
    }

    public void setEmptyView(View emptyView) {
        if (empty == null) {
            empty = new FrameLayout(emptyView.getContext());
            empty.setLayoutParams(new RecyclerView.LayoutParams(-1, -1));
        }
        empty.removeAllViews();
        detach(emptyView);
        ViewGroup.LayoutParams lp = emptyView.getLayoutParams();
        empty.addView(emptyView, lp == null ? new FrameLayout.LayoutParams(-1, -1) : new FrameLayout.LayoutParams(lp.width, lp.height));
        if (data.isEmpty()) notifyDataSetChanged();
    }

    public void setEmptyView(int layoutResId, ViewGroup parent) {
        setEmptyView(LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false));
    }

    public View getEmptyView() {
        return empty;
    }

    public void addHeaderView(View view) {
        header = addTo(header, view);
    }

    public void removeAllHeaderView() {
        if (header != null) header.removeAllViews();
        notifyDataSetChanged();
    }

    public void addFooterView(View view) {
        footer = addTo(footer, view);
    }

    private LinearLayout addTo(LinearLayout box, View view) {
        if (box == null) {
            box = new LinearLayout(view.getContext());
            box.setOrientation(LinearLayout.VERTICAL);
            box.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
        }
        detach(view);
        box.addView(view);
        notifyDataSetChanged();
        return box;
    }

    public int getHeaderLayoutCount() {
        return header == null || header.getChildCount() == 0 ? 0 : 1;
    }

    private int getFooterLayoutCount() {
        return footer == null || footer.getChildCount() == 0 ? 0 : 1;
    }

    private boolean showEmpty() {
        return empty != null && empty.getChildCount() > 0 && data.isEmpty();
    }

    public void bindToRecyclerView(RecyclerView recyclerView) {
        // Binding a second time just replaces the stored view. The library's adapter throws a
        // RuntimeException when it is bound twice.
        this.recyclerView = recyclerView;
        recyclerView.setAdapter(this);
    }

    protected RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        click = listener;
    }

    public OnItemClickListener getOnItemClickListener() {
        return click;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        childClick = listener;
    }

    @Override
    public int getItemCount() {
        return showEmpty() ? 1 : getHeaderLayoutCount() + data.size() + getFooterLayoutCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (showEmpty()) return EMPTY;
        int p = position - getHeaderLayoutCount();
        return p < 0 ? HEADER : p < data.size() ? getDefItemViewType(p) : FOOTER;
    }

    private static boolean special(int type) {
        return type == HEADER || type == FOOTER || type == EMPTY;
    }

    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        View view = viewType == HEADER ? header : viewType == FOOTER ? footer : viewType == EMPTY ? empty : null;
        if (view == null) view = LayoutInflater.from(mContext).inflate(getLayoutId(viewType), parent, false);
        else detach(view);
        K holder = createHolder(view);
        holder.adapter = this;
        return holder;
    }

    @Override
    public void onBindViewHolder(final K holder, int position) {
        if (special(holder.getItemViewType())) return;
        if (click != null) holder.itemView.setOnClickListener(v -> {
            int p = holder.getAdapterPosition();
            if (click != null && p != RecyclerView.NO_POSITION) click.onItemClick(this, v, p - getHeaderLayoutCount());
        });
        convert(holder, data.get(position - getHeaderLayoutCount()));
    }

    /**
     * This stub makes header, footer and empty rows span the full width only under a
     * GridLayoutManager. The library also marks them full-span in a StaggeredGridLayoutManager.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView rv) {
        super.onAttachedToRecyclerView(rv);
        if (rv.getLayoutManager() instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) rv.getLayoutManager();
            final GridLayoutManager.SpanSizeLookup old = grid.getSpanSizeLookup();
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return special(getItemViewType(position)) ? grid.getSpanCount() : old.getSpanSize(position);
                }
            });
        }
    }

    private static void detach(View view) {
        if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
    }

    /** Creates a holder of the adapter's K class (found from the generic superclass) through its (View) constructor. */
    @SuppressWarnings("unchecked")
    private K createHolder(View view) {
        try {
            if (holderCtor == null) {
                Class<?> k = BaseViewHolder.class;
                search:
                for (Class<?> c = getClass(); c != null; c = c.getSuperclass()) {
                    Type t = c.getGenericSuperclass();
                    if (!(t instanceof ParameterizedType)) continue;
                    for (Type a : ((ParameterizedType) t).getActualTypeArguments()) {
                        if (a instanceof ParameterizedType) a = ((ParameterizedType) a).getRawType();
                        if (a instanceof Class && BaseViewHolder.class.isAssignableFrom((Class<?>) a)) {
                            k = (Class<?>) a;
                            break search;
                        }
                    }
                }
                // A non-static inner holder class has no (View) constructor, so this lookup fails
                // and the adapter throws IllegalStateException. The library also tries a
                // constructor that takes the enclosing adapter, and otherwise falls back to a
                // plain BaseViewHolder.
                holderCtor = k.getDeclaredConstructor(View.class);
                holderCtor.setAccessible(true);
            }
            return (K) holderCtor.newInstance(view);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create view holder", e);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface OnItemChildClickListener {
        void onItemChildClick(BaseQuickAdapter adapter, View view, int position);
    }
}
