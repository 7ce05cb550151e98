/*
 * Wraps a SmartRefreshLayout and the RecyclerView inside a given root view, so one object can
 * attach adapters and listeners and end the loading animations. The constructor finds both views
 * by id and gives the list a vertical LinearLayoutManager; every other method relies on those ids
 * being present. The first page goes through setAdapter with a list, which ends the refresh. Later
 * pages go through addData, which appends the rows or, on an empty page, switches load-more off,
 * and then ends the load-more animation.
 */
package cn.torrelin.partner.widget.refresh;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.biz.base.BaseRecyclerViewAdapter;
import com.biz.util.Lists;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import io.dcloud.H5F5B371D.R;

import java.util.List;

public class RefreshManager {

    private RecyclerView mRecyclerView;

    private SmartRefreshLayout mRefreshLayout;

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    public SmartRefreshLayout getRefreshLayout() {
        return mRefreshLayout;
    }

    public void setAdapter(BaseRecyclerViewAdapter adapter) {
        mRecyclerView.setAdapter(adapter);
    }

    public void setAdapter(BaseQuickAdapter adapter) {
        mRecyclerView.setAdapter(adapter);
    }

    public void setEnableRefresh(boolean enable) {
        mRefreshLayout.setEnableRefresh(enable);
    }

    public void setEnableLoadmore(boolean enable) {
        mRefreshLayout.setEnableLoadmore(enable);
    }

    /**
     * Ends the refresh and the load-more state together, whichever one was started.
     */
    public void finish() {
        mRefreshLayout.finishRefresh();
        mRefreshLayout.finishLoadmore();
    }

    public RefreshManager(View rootView) {
        // If android.R.id.list is missing from rootView, findViewById returns null and the next
        // statement throws a NullPointerException.
        mRefreshLayout = rootView.findViewById(R.id.refreshLayout);
        mRecyclerView = rootView.findViewById(android.R.id.list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(rootView.getContext()));
    }

    public void setOnLoadmoreListener(OnLoadmoreListener listener) {
        mRefreshLayout.setOnLoadmoreListener(listener);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mRefreshLayout.setOnRefreshListener(listener);
    }

    /**
     * Sets one listener for both pull-down refresh and pull-up load-more.
     */
    public void setOnRefreshAndMoreListener(OnRefreshLoadmoreListener listener) {
        mRefreshLayout.setOnRefreshLoadmoreListener(listener);
    }

    /**
     * The refresh ends before the adapter is attached. Data is pushed only when Lists.isNotEmpty
     * accepts it; otherwise the adapter keeps what it already holds.
     */
    public void setAdapter(BaseQuickAdapter adapter, List data) {
        mRefreshLayout.finishRefresh();
        mRecyclerView.setAdapter(adapter);
        if (Lists.isNotEmpty(data)) {
            adapter.setNewData(data);
        }
    }

    public void setAdapter(BaseRecyclerViewAdapter adapter, List data) {
        mRefreshLayout.finishRefresh();
        mRecyclerView.setAdapter(adapter);
        if (Lists.isNotEmpty(data)) {
            adapter.setList(data);
        }
    }

    /**
     * An empty page marks the end of the data: load-more is disabled and stays off until
     * setEnableLoadmore(true) is called. finishLoadmore runs in both branches, so the animation
     * always ends.
     */
    public void addData(BaseQuickAdapter adapter, List data) {
        if (Lists.isNotEmpty(data)) {
            adapter.addData(data);
        } else {
            mRefreshLayout.setEnableLoadmore(false);
        }
        mRefreshLayout.finishLoadmore();
    }

    /**
     * Same paging rule as the BaseQuickAdapter overload, using addList instead of addData.
     */
    public void addData(BaseRecyclerViewAdapter adapter, List data) {
        if (Lists.isNotEmpty(data)) {
            adapter.addList(data);
        } else {
            mRefreshLayout.setEnableLoadmore(false);
        }
        mRefreshLayout.finishLoadmore();
    }
}
