/*
 * Unlocks the app with a gesture. Each completed drawing is turned into a digit path, stored as
 * the pad's tag and sent to mViewModel.verify after a 200 ms delay. The getGestureVerify observer
 * maps the result onto Status: success opens ReactActivity, and failure shows the returned
 * message. A failure carrying the gesture error code shows a blocking dialog and, three seconds
 * later, switches to the password login screen. The forget and login buttons also open that
 * screen.
 */
package cn.torrelin.partner.ui.gesture;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import cn.torrelin.partner.R;
import cn.torrelin.partner.http.ErrorCode;
import cn.torrelin.partner.ui.base.IBaseFragment;
import cn.torrelin.partner.ui.login.LoginFragment;
import cn.torrelin.partner.ui.react.ReactActivity;
import cn.torrelin.partner.ui.user.GestureViewModel;
import cn.torrelin.partner.util.UserCache;
import cn.torrelin.partner.widget.lockpattern.widget.LockPatternView;

import com.gyf.immersionbar.ImmersionBar;

import io.reactivex.Observable;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 登录手势密码
 */
public class GestureLoginFragment extends IBaseFragment<GestureViewModel> {

    private static final long DELAYTIME = 600L;

    private enum Status {
        DEFAULT(R.string.gesture_default_, R.color.base_color),
        ERROR(R.string.gesture_error, R.color.red_light),
        CORRECT(R.string.gesture_default_, R.color.green_light);
        private int strId;
        private int colorId;

        private Status(int strId, int colorId) {
            this.strId = strId;
            this.colorId = colorId;
        }
    }

    LockPatternView lockPatternView;
    Button forgetGestureBtn;
    TextView messageTv;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gesture_login, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        initViewModel(GestureViewModel.class);

        getBaseActivity().getWindow().setBackgroundDrawableResource(R.color.color_transparent);
        rootView.setBackgroundColor(Color.WHITE);

        TextView nameTv = rootView.findViewById(R.id.name);
        nameTv.setText(UserCache.Singleton.INSTANCE.getUserCache().getUserInfo().userName);

        lockPatternView = rootView.findViewById(R.id.lockPatternView);
        forgetGestureBtn = rootView.findViewById(R.id.forgetGestureBtn);
        messageTv = rootView.findViewById(R.id.messageTv);

        forgetGestureBtn.setOnClickListener(view -> {
            forgetGesturePasswrod();
        });

        rootView.findViewById(R.id.loginBtn).setOnClickListener(view -> {
            forgetGesturePasswrod();
        });

        init();

        // isLoading sees every result, but only the success and error branches change the pad, so
        // a loading result leaves it as drawn.
        mViewModel.getGestureVerify().observe(this, resource -> {
            isLoading(resource);
            if (isSuccess(resource)) {
                updateStatus(Status.CORRECT);
            } else if (isError(resource)) {
                updateStatus(Status.ERROR);
                messageTv.setText(resource.getMessage());
                // ErrorCode holds a number while the resource carries its code as text, so the
                // constant is converted before equals. Any other error code only shows the message
                // and lets the user draw again.
                if(String.valueOf(ErrorCode.Companion.getERROR_CODE_GESTURE()).equals(resource.getCode())){
                    AlertDialog.Builder builder = new AlertDialog.Builder(baseActivity);
                    builder.setMessage(resource.getMessage());
                    builder.setCancelable(false);
                    Dialog dialog = builder.show();

                    // A single item delayed by 3000 ms serves as a timer through submitRequest.
                    // When it fires, the non-cancelable dialog is closed and the login screen
                    // replaces this one.
                    mViewModel.submitRequest(Observable.just(0).delay(3000, TimeUnit.MILLISECONDS), aBoolean -> {
                        dialog.dismiss();
                        forgetGesturePasswrod();
                    });
                }
            }
        });
    }

    private void init() {
        lockPatternView.setOnPatternListener(patternListener);

        updateStatus(Status.DEFAULT);
    }

    private LockPatternView.OnPatternListener patternListener = new LockPatternView.OnPatternListener() {

        @Override
        public void onPatternStart() {
            lockPatternView.removePostClearPatternRunnable();
        }

        @Override
        public void onPatternComplete(List<LockPatternView.Cell> pattern) {

            // Any pending verify is removed before a new one is posted. Two drawings completed
            // within 200 ms therefore lead to one request, for the later path.
            if (pattern != null) {
                setProgressVisible(true);
                lockPatternView.removeCallbacks(runnable);
                // The path travels in the view's tag because the shared runnable takes no
                // arguments; run reads it back when it fires.
                lockPatternView.setTag(ResetGestureFragment.getPath(pattern));
                lockPatternView.postDelayed(runnable, 200);
            }
        }
    };
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            mViewModel.verify(lockPatternView.getTag().toString());
        }
    };

    /**
     * ERROR sets no text here, because the caller writes the server's message right after this
     * call. CORRECT reuses the default prompt in green and then leaves the screen.
     */
    private void updateStatus(Status status) {
        if (status != Status.ERROR)
            messageTv.setText(status.strId);
        messageTv.setTextColor(getResources().getColor(status.colorId));
        switch (status) {

            case DEFAULT:
                lockPatternView.setPattern(LockPatternView.DisplayMode.DEFAULT);
                break;
            case ERROR:
                lockPatternView.setPattern(LockPatternView.DisplayMode.ERROR);
                lockPatternView.postClearPatternRunnable(DELAYTIME);
                break;
            case CORRECT:
                lockPatternView.setPattern(LockPatternView.DisplayMode.DEFAULT);
                loginGestureSuccess();
                break;
        }
    }

    private void loginGestureSuccess() {
        startActivity(new Intent(baseActivity, ReactActivity.class));
        finish();
    }

    /**
     * Swaps this fragment for LoginFragment in the activity's content frame.
     * commitAllowingStateLoss lets the swap proceed even after the activity's state has been
     * saved, which can happen when the three-second timer fires while the app is in the
     * background.
     */
    void forgetGesturePasswrod() {
        getBaseActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(android.R.id.content, new LoginFragment())
                .commitAllowingStateLoss();
    }

    @Override
    public boolean isImmersionBarEnabled() {
        return true;
    }

    @Override
    public void initImmersionBar() {
        try {
            ImmersionBar.with(this)
                    .titleBar(getView().findViewById(com.biz.R.id.title))
                    .statusBarDarkFont(true)
                    .init();
        } catch (Exception e) {
        }
    }
}
