// Stand-in for RxPermissions 0.10 (not served here): only the members this app calls.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class RxPermissions {
    private static final String TAG = "RxPermissions";
    private final FragmentManager fm;

    public RxPermissions(FragmentActivity activity) {
        fm = activity.getSupportFragmentManager();
    }

    public RxPermissions(Fragment fragment) {
        fm = fragment.getChildFragmentManager();
    }

    /**
     * Emits one Permission per name, then completes. Granted ones are emitted at once; the others
     * are asked for when subscribed and emitted as the answer comes back.
     */
    public Observable<Permission> requestEach(final String... permissions) {
        return Observable.defer(() -> {
            RxPermissionsFragment f = (RxPermissionsFragment) fm.findFragmentByTag(TAG);
            if (f == null) {
                f = new RxPermissionsFragment();
                fm.beginTransaction().add(f, TAG).commitNow();
            }
            List<Observable<Permission>> list = new ArrayList<>();
            List<String> ask = new ArrayList<>();
            for (String p : permissions) {
                if (ContextCompat.checkSelfPermission(f.requireContext(), p) == PackageManager.PERMISSION_GRANTED) {
                    list.add(Observable.just(new Permission(p, true, false)));
                    continue;
                }
                // Unlike RxPermissions, which emits a denied Permission without asking for any
                // permission that device policy has revoked, this stub asks for every permission
                // that is not yet granted.
                PublishSubject<Permission> subject = f.pending.get(p);
                if (subject == null) {
                    f.pending.put(p, subject = PublishSubject.create());
                    ask.add(p);
                }
                list.add(subject);
            }
            if (!ask.isEmpty()) f.requestPermissions(ask.toArray(new String[0]), 42);
            return Observable.concatEager(list);
        });
    }
}
