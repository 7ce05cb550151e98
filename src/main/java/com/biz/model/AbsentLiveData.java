package com.biz.model;

import androidx.lifecycle.LiveData;

/**
 * A LiveData that holds null, for switchMap branches that have nothing to load.
 */
public class AbsentLiveData<T> extends LiveData<T> {

    private AbsentLiveData() {
        postValue(null);
    }

    public static <T> LiveData<T> create() {
        return new AbsentLiveData<>();
    }
}
