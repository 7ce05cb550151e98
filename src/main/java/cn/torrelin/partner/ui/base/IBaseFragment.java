/*
 * Base fragment that combines LiveData Resource helpers, optional ImmersionBar styling and a
 * FragmentLifecycleObserver fed by visibility changes. The observer is registered on the fragment
 * lifecycle at construction. onHiddenChanged and setUserVisibleHint also send it ON_RESUME or
 * ON_PAUSE, so show/hide and pager visibility count as resume and pause. onViewCreated applies the
 * immersion bar unless isLazy is true, and subscribes to "message" bus events forwarded to
 * ErrorDelegate. The error helpers show messages only for ERROR resources, and only when
 * ErrorDelegate returns true.
 */
package cn.torrelin.partner.ui.base;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;

import cn.i9i9.man.FragmentLifecycleObserver;
import cn.torrelin.partner.http.LiveDataBus;
import cn.torrelin.partner.model.MessageType;
import cn.torrelin.partner.model.PageSizeVo;
import cn.torrelin.partner.model.PageVo;
import cn.torrelin.partner.ui.login.LoginFragment;
import cn.torrelin.partner.vo.Resource;
import cn.torrelin.partner.vo.Status;

import com.biz.base.BaseLiveDataFragment;
import com.biz.base.BaseViewModel;
import com.biz.util.Lists;
import com.biz.util.ToastUtils;
import com.gyf.immersionbar.ImmersionBar;

/**
 * Fragment 基类
 */
public class IBaseFragment<Q extends BaseViewModel> extends BaseLiveDataFragment<Q> {

    /**
     * Shared by the lifecycle registration and the manual visibility events below.
     */
    protected FragmentLifecycleObserver fragmentLifecycleObserver;
    {
        // Runs in an instance initializer, so the observer exists and is registered before any
        // subclass constructor body or lifecycle callback.
        fragmentLifecycleObserver=new FragmentLifecycleObserver();

        getLifecycle().addObserver(fragmentLifecycleObserver);
    }


    /**
     * Wildcard bound lets subclasses pass resources of PageSizeVo subtypes; the rule matches
     * IBaseDialogFragment: true unless a success has null data or zero rows.
     */
    protected boolean isLoadEnable(Resource<? extends PageSizeVo> resource) {
        return !isSuccess(resource) || (resource.getData() != null && Lists.getLength(resource.getData().getRows()) > 0);
    }

    /**
     * Example: a success with an empty content list gives false; an ERROR gives true whatever the
     * data.
     */
    public boolean isLoadEnable2(Resource<? extends PageVo> resource) {
        return !isSuccess(resource) || (resource.getData() != null && Lists.getLength(resource.getData().getContent()) > 0);
    }


    /**
     * Null-safe; needs SUCCESS status and isOk together.
     */
    public boolean isSuccess(Resource resource) {
        return resource != null && Status.SUCCESS == resource.getStatus() && resource.isOk();
    }

    /**
     * Unlike isSuccess, this dereferences resource without a null check.
     */
    protected boolean isNotLoading(Resource resource) {
        return Status.LOADING != resource.getStatus();
    }

    /**
     * Progress goes through the host activity; any non-LOADING status hides it.
     */
    protected boolean isLoading(Resource resource) {
        boolean isLoading = resource.getStatus() == Status.LOADING;
        setProgressVisible(isLoading);
        return isLoading;
    }

    /**
     * Null, ERROR, or not ok; a LOADING resource that is ok is neither success nor error.
     */
    public boolean isError(Resource resource) {
        return resource == null || resource.getStatus() == Status.ERROR || resource.isOk() == false;
    }

    /**
     * Syncs progress, then shows the dialog only for ERROR with a message and only when
     * ErrorDelegate returns true.
     */
    public void error(Resource resource) {
        isLoading(resource);
        if (resource!=null&&!TextUtils.isEmpty(resource.getMessage())&&resource.getStatus()==Status.ERROR)
            if( ErrorDelegate.Companion.error(baseActivity,resource.getCode(),resource.getMessage())){
                error((resource.getMessage()));
            }


    }

    /**
     * Same as error without touching the progress indicator.
     */
    public void errorNoLoading(Resource resource) {
        if (resource!=null&&!TextUtils.isEmpty(resource.getMessage())&&resource.getStatus()==Status.ERROR)
            if( ErrorDelegate.Companion.error(baseActivity,resource.getCode(),resource.getMessage())){
                error((resource.getMessage()));
            }
    }

    /**
     * Same filter as error but reports through toasts.
     */
    public void errorToast(Resource resource) {
        isLoading(resource);
        if (resource!=null&&!TextUtils.isEmpty(resource.getMessage())&&resource.getStatus()==Status.ERROR)
            if( ErrorDelegate.Companion.error(baseActivity,resource.getCode(),resource.getMessage())){
                if (!TextUtils.isEmpty(resource.getMessage())) {
                    ToastUtils.showLong(baseActivity, resource.getMessage());
                    Toast.makeText(baseActivity, resource.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Lazy fragments skip this call here, so they must call initImmersionBar themselves once
        // shown.
        if (isImmersionBarEnabled()) {
            if (!isLazy()){
                initImmersionBar();
            }
        }
        // Every fragment except LoginFragment reacts to "message" bus events. The observer is
        // bound to the view's lifecycle, so a recreated view replaces it rather than adding one.
        if (!(this instanceof LoginFragment)) {
            LiveDataBus.get().with("message", MessageType.class).observe(getViewLifecycleOwner() ,it->{
                // Bus events reuse the Resource error path, with the message type standing in for
                // the error code.
                ErrorDelegate.Companion.error(baseActivity,it.getType(),it.getContent());
            });
        }
    }

    /**
     * 初始化沉浸式
     * Init immersion bar.
     */
    public void initImmersionBar() {
        //设置共同沉浸式样式
        try {
            // Any exception from ImmersionBar is swallowed, so styling failures never crash view
            // creation.
            ImmersionBar.with(this).keyboardEnable(true).statusBarDarkFont(true).navigationBarWithKitkatEnable(false).init();
        } catch (Exception ignored) {
        }
    }


    /**
     * Off by default; subclasses such as BaseToolbarFragment return true.
     */
    public boolean isImmersionBarEnabled() {
        return false;
    }

    /**
     * Only consulted in onViewCreated to defer initImmersionBar.
     */
    public boolean isLazy() {
        return false;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding maps to ON_PAUSE and showing to ON_RESUME, since hide/show does not change the
        // fragment's own lifecycle state.
        fragmentLifecycleObserver.onStateChanged(this,!hidden? Lifecycle.Event.ON_RESUME: Lifecycle.Event.ON_PAUSE);
        if (!hidden && isImmersionBarEnabled()) {
            // Reapplied on show because another fragment may have changed the status bar
            // meanwhile; this uses the plain default style.
            ImmersionBar.with(this).init();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Pager visibility changes are reported as pause and resume in the same way.
        fragmentLifecycleObserver.onStateChanged(this,!isVisibleToUser? Lifecycle.Event.ON_PAUSE: Lifecycle.Event.ON_RESUME);
    }
}
