/*
 * Gives activities one typed view model in mViewModel, plus helpers that fetch other models from
 * this activity's ViewModelProvider by string key. Every path ends in the key-based
 * registerViewModel. When needErrorTip is true, it also passes the model to the
 * observeErrorLiveData hook, which does nothing here.
 */
package com.biz.base;

import androidx.lifecycle.ViewModelProviders;

public class BaseLiveDataActivity<T extends BaseViewModel> extends BaseActivity {
    public T mViewModel;

    public void initViewModel(Class<T> cls) {
        mViewModel = registerViewModel(cls, false, true);
    }

    public void initViewModel(Class<T> cls, boolean perInstance) {
        mViewModel = registerViewModel(cls, perInstance, true);
    }

    public void initViewModel(Class<T> cls, String key) {
        mViewModel = registerViewModel(cls, key, true);
    }

    public void initViewModel(Class<T> cls, String key, boolean needErrorTip) {
        mViewModel = registerViewModel(cls, key, needErrorTip);
    }

    public void initViewModel(Class<T> cls, boolean perInstance, boolean needErrorTip) {
        mViewModel = registerViewModel(cls, perInstance, needErrorTip);
    }

    public <Q extends BaseViewModel> Q registerViewModel(Class<Q> cls, boolean perInstance) {
        return registerViewModel(cls, perInstance, true);
    }

    /**
     * getCanonicalName returns null for anonymous and local classes, so the activity's own class
     * name is used as the key instead. With perInstance, the key becomes this object's toString()
     * followed by ":" and that name, so instances with different strings get separate models.
     */
    public <Q extends BaseViewModel> Q registerViewModel(Class<Q> cls, boolean perInstance, boolean needErrorTip) {
        String key = cls.getCanonicalName();
        if (key == null) {
            key = getClass().getCanonicalName();
        }
        if (perInstance) {
            key = toString() + ":" + key;
        }
        return registerViewModel(cls, key, needErrorTip);
    }

    public <Q extends BaseViewModel> Q registerViewModel(Class<Q> cls, String key, boolean needErrorTip) {
        // The provider returns the model already stored under this key, so repeated calls get the
        // same instance.
        Q dataModel = ViewModelProviders.of(this).get(key, cls);
        if (needErrorTip) {
            observeErrorLiveData(dataModel);
        }
        return dataModel;
    }

    /**
     * Defaults to a per-instance key with error tips, whereas initViewModel(cls) uses the shared
     * class-name key.
     */
    public <Q extends BaseViewModel> Q registerViewModel(Class<Q> cls) {
        return registerViewModel(cls, true);
    }

    public void onDestroy() {
        super.onDestroy();
    }

    protected void observeErrorLiveData(BaseViewModel baseViewModel) {
    }
}
