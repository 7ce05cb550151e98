/*
 * Fragment base whose view models come from the store of the activity returned by
 * getBaseActivity(). For example, two fragments calling initViewModel(X.class) both get the key
 * "X's canonical name", so they share one X. Passing perInstance true prefixes the fragment's
 * toString() and separates them.
 */
package com.biz.base;

import androidx.lifecycle.ViewModelProviders;

public class BaseLiveDataFragment<T extends BaseViewModel> extends BaseFragment {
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

    /**
     * Passes needErrorTip false here, so registerViewModel(cls) and this overload skip
     * observeErrorLiveData. The activity version passes true.
     */
    public <Q extends BaseViewModel> Q registerViewModel(Class<Q> cls, boolean perInstance) {
        return registerViewModel(cls, perInstance, false);
    }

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
        Q dataModel = ViewModelProviders.of(getBaseActivity()).get(key, cls);
        if (needErrorTip) {
            observeErrorLiveData(dataModel);
        }
        return dataModel;
    }

    public <Q extends BaseViewModel> Q registerViewModel(Class<Q> cls) {
        return registerViewModel(cls, true);
    }

    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Called with each model registered while needErrorTip is true; empty by default.
     */
    protected void observeErrorLiveData(BaseViewModel baseViewModel) {
    }
}
