/*
 * Lazy-loading base fragment whose FragmentLifecycleObserver is not registered with the lifecycle.
 * It receives events only by hand: ON_RESUME or ON_PAUSE from setUserVisibleHint, and ON_DESTROY
 * after super.onDestroy.
 */
package cn.torrelin.partner.ui.base;

import android.content.Context;

import androidx.lifecycle.Lifecycle;

import cn.i9i9.man.FragmentLifecycleObserver;

import com.biz.base.BaseLazyFragment;

/**
 * Fragment 基类
 */
public abstract class IBaseLazeFragment extends BaseLazyFragment {
    /**
     * Created per instance and never added to getLifecycle(), so only the calls below reach it.
     */
    protected FragmentLifecycleObserver fragmentLifecycleObserver=new FragmentLifecycleObserver();


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        fragmentLifecycleObserver.onStateChanged(this,isVisibleToUser? Lifecycle.Event.ON_RESUME: Lifecycle.Event.ON_PAUSE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Sent after the base class finishes its own teardown.
        fragmentLifecycleObserver.onStateChanged(this, Lifecycle.Event.ON_DESTROY);
    }
}
