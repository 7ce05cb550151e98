/*
 * Dialog fragment base whose view models live in the host activity's ViewModelProvider, not the
 * fragment's own. A model registered under a given key is therefore the same instance the
 * activity, or another fragment, gets with that key. Every registration path ends in the key-based
 * registerViewModel.
 */
package com.biz.base;

import android.content.Context;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProviders;

public class BaseLiveDataDialogFragment<T extends BaseViewModel> extends DialogFragment {
    protected BaseActivity baseActivity;
    protected T mViewModel;

    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException unless the host activity is a BaseActivity.
        this.baseActivity = (BaseActivity) context;
    }

    /**
     * Like every registerViewModel path, this needs baseActivity, so call it no earlier than
     * onAttach.
     */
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
        return registerViewModel(cls, perInstance, false);
    }

    /**
     * With perInstance, the key is prefixed with this fragment's toString(). Two dialogs in the
     * same activity then keep separate models, even though both use the activity's store.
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
        return ViewModelProviders.of(this.baseActivity).get(key, cls);
    }

    public <Q extends BaseViewModel> Q registerViewModel(Class<Q> cls) {
        return registerViewModel(cls, true);
    }
}
