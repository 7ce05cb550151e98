/*
 * Base fragment that wraps each subclass layout inside a shared toolbar layout. onCreateView
 * inflates that shell, fills its frame_holder with getLayoutResId(), and makes the toolbar's
 * navigation button act as the activity's back press. isImmersionBarEnabled returns true, so
 * IBaseFragment.onViewCreated calls initImmersionBar unless the subclass is lazy. That call adds
 * dark status bar text and uses the app bar as the title bar.
 */
package cn.torrelin.partner.ui.base;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import cn.torrelin.partner.R;

import com.biz.base.BaseViewModel;
import com.gyf.immersionbar.ImmersionBar;

/**
 * Fragment 基类
 */
public abstract class BaseToolbarFragment<Q extends BaseViewModel> extends IBaseFragment<Q> {
    /**
     * Content container from the shell; subclasses' layouts are inflated into it as children.
     */
    protected FrameLayout mFrameLayout;

    @Override
    public boolean isImmersionBarEnabled() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_with_toolbar_layout, container, false);
        mFrameLayout = rootView.findViewById(R.id.frame_holder);
        mFrameLayout.setBackgroundColor(Color.WHITE);
        if (this.getResources().getLayout(getLayoutResId()) != null) {
            // Passing mFrameLayout as root attaches the inflated layout to the container
            // immediately.
            inflater.inflate(getLayoutResId(), mFrameLayout);
        }
        Toolbar toolbar = rootView.findViewById(io.dcloud.H5F5B371D.R.id.toolbar);
        // Back in the toolbar goes through the host activity's back handling rather than just
        // popping this fragment.
        toolbar.setNavigationOnClickListener(v -> baseActivity.onBackPressed());
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void initImmersionBar() {
        super.initImmersionBar();
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .titleBar(mAppBarLayout);
    }

    /**
     * Layout placed inside mFrameLayout; called twice during onCreateView.
     */
    protected abstract int getLayoutResId();
}
