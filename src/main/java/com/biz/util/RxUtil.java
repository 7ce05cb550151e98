package com.biz.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;

/**
 * View events as Observables. Each one detaches its listener when disposed.
 */
public class RxUtil {
    private static final Object CLICK = new Object();

    /**
     * Emits the current text at once, then the text after every change.
     */
    public static Observable<String> textChanges(TextView view) {
        return Observable.create(emitter -> {
            TextWatcher watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    emitter.onNext(s.toString());
                }
            };
            view.addTextChangedListener(watcher);
            emitter.setCancellable(() -> view.removeTextChangedListener(watcher));
            emitter.onNext(view.getText().toString());
        });
    }

    /**
     * Emits the current state at once, then each change: 1 when checked, 0 when not.
     */
    public static Observable<Integer> checkBoxCheckedChanges(CompoundButton view) {
        return Observable.create(emitter -> {
            view.setOnCheckedChangeListener((buttonView, isChecked) -> emitter.onNext(isChecked ? 1 : 0));
            emitter.setCancellable(() -> view.setOnCheckedChangeListener(null));
            emitter.onNext(view.isChecked() ? 1 : 0);
        });
    }

    /**
     * Every click.
     */
    public static Observable<Object> click(View view) {
        return Observable.create(emitter -> {
            view.setOnClickListener(v -> emitter.onNext(CLICK));
            emitter.setCancellable(() -> view.setOnClickListener(null));
        });
    }

    /**
     * Guards against double taps without disabling the view: clicks within 1 s of an emitted one
     * are dropped.
     */
    public static Observable<Object> clickNoEnable(View view) {
        return click(view).throttleFirst(1, TimeUnit.SECONDS);
    }

    /**
     * As clickNoEnable, for slow actions: clicks within 2 s are dropped.
     */
    public static Observable<Object> clickSlowNoEnable(View view) {
        return click(view).throttleFirst(2, TimeUnit.SECONDS);
    }
}
