/*
 * Checks the user's current gesture before letting them set a new one. It reuses the create
 * screen's layout, with the indicator hidden and the reset button shown; that button opens a
 * ForgetGestureFragment dialog. A first drawing of four or more cells is held, and its digit path
 * goes to mViewModel.update. The getGestureVerifyUpdate observer opens CreateGestureFragment on
 * success, or shows the returned message and frees the pad on failure. Success of the
 * activity-wide login view model's forget request clears the cached gesture flags and also moves
 * on to the create screen.
 */
package cn.torrelin.partner.ui.gesture;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProviders;

import cn.torrelin.partner.R;
import cn.torrelin.partner.http.ErrorCode;
import cn.torrelin.partner.ui.base.FragmentParentActivity;
import cn.torrelin.partner.ui.base.IBaseFragment;
import cn.torrelin.partner.ui.login.LoginViewModel;
import cn.torrelin.partner.ui.user.GestureViewModel;
import cn.torrelin.partner.util.UserCache;
import cn.torrelin.partner.widget.lockpattern.util.LockPatternUtil;
import cn.torrelin.partner.widget.lockpattern.widget.LockPatternIndicator;
import cn.torrelin.partner.widget.lockpattern.widget.LockPatternView;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ResetGestureFragment extends IBaseFragment<GestureViewModel> {
    private static final String TAG = "ResetGestureFragment";
    public static final String GESTURE_PASSWORD = "GesturePassword";
    private static final long DELAYTIME = 600L;
    /**
     * Non-null while a verify request for the held drawing is outstanding. Later drawings are
     * ignored until the success path or the delayed error reset clears it.
     */
    private List<LockPatternView.Cell> mChosenPattern = null;

    /**
     * Read from the launching intent's KEY_BOOLEAN extra; it is false when the extra is absent.
     */
    private boolean isUpdateGesture = false;

    /**
     * A single dialog instance serves both the reset button and the gesture-error path. The
     * isAdded checks keep it from being shown twice, which the FragmentManager would reject.
     */
    ForgetGestureFragment fragment;

    private enum Status {
        DEFAULT(R.string.create_gesture_default, R.color.color_999999),
        CORRECT(R.string.create_gesture_default_old, R.color.color_666666),
        LESSERROR(R.string.create_gesture_less_error, R.color.red_light),
        CONFIRMERROR(R.string.create_gesture_confirm_error, R.color.red_light),
        CONFIRMCORRECT(R.string.create_gesture_confirm_correct, R.color.green_light);
        private int strId;
        private int colorId;

        private Status(int strId, int colorId) {
            this.strId = strId;
            this.colorId = colorId;
        }
    }

    LockPatternIndicator lockPatternIndicator;
    LockPatternView lockPatternView;
    Button resetBtn;
    TextView messageTv;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_create_gesture, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        initViewModel(GestureViewModel.class);
        setTitle("验证手势密码");
        isUpdateGesture = baseActivity.getIntent().getBooleanExtra("KEY_BOOLEAN", false);
        lockPatternIndicator = rootView.findViewById(R.id.lockPatterIndicator);
        lockPatternView = rootView.findViewById(R.id.lockPatternView);
        resetBtn = rootView.findViewById(R.id.resetBtn);
        resetBtn.setVisibility(View.VISIBLE);
        lockPatternIndicator.setVisibility(View.GONE);
        messageTv = rootView.findViewById(R.id.messageTv);
        messageTv.setText("请绘制原手势密码");

        fragment = new ForgetGestureFragment();
        resetBtn.setOnClickListener(view -> {
            if (!fragment.isAdded()) {
                fragment.show(baseActivity.getSupportFragmentManager(), "dialog");
            }
        });

        // This view model is scoped to the activity under the key "login", so a forget request
        // made through that instance anywhere in the activity reports here.
        ViewModelProviders.of(baseActivity).get("login", LoginViewModel.class).getForget().observe(this, stringUserInfoResource -> {
            error(stringUserInfoResource);
            if (isSuccess(stringUserInfoResource)) {
                fragment.dismiss();
                // The cached user has no gesture or switcher set by the time CreateGestureFragment
                // opens.
                UserCache.Singleton.INSTANCE.getUserCache().getUserInfo().setGestureExistClose();
                UserCache.Singleton.INSTANCE.getUserCache().getUserInfo().setSwitcherClose();
                setLockPatternSuccess();
            }
        });

        init();

        mViewModel.getGestureVerifyUpdate().observe(this, resource -> {
            if (isSuccess(resource)) {
                // Drops the held drawing and resets the prompt. updateLockPatternIndicator then
                // returns at once because mChosenPattern is null, and setLockPatternSuccess moves
                // on.
                resetLockPattern();
                updateLockPatternIndicator();
                lockPatternView.setPattern(LockPatternView.DisplayMode.DEFAULT);
                setLockPatternSuccess();
            } else if (resource.getStatus() == cn.torrelin.partner.vo.Status.ERROR) {
                lockPatternView.setPattern(LockPatternView.DisplayMode.ERROR);
                messageTv.setText(resource.getMessage());
                messageTv.setTextColor(getResources().getColor(R.color.red_light));

                // After DELAYTIME (600 ms), the pad and the held drawing are cleared without
                // touching messageTv. The server's error text stays visible while the user can
                // draw again.
                lockPatternView.postDelayed(() -> {
                    resetLockPatternWithoutMessage();
                    updateLockPatternIndicator();
                }, DELAYTIME);

                // Same lockout handling as the login screen, except that after the three-second
                // dialog it offers the forget dialog instead of leaving.
                if(String.valueOf(ErrorCode.Companion.getERROR_CODE_GESTURE()).equals(resource.getCode())){
                    AlertDialog.Builder builder = new AlertDialog.Builder(baseActivity);
                    builder.setMessage(resource.getMessage());
                    builder.setCancelable(false);
                    Dialog dialog = builder.show();

                    mViewModel.submitRequest(Observable.just(0).delay(3000, TimeUnit.MILLISECONDS), aBoolean -> {
                        dialog.dismiss();

                        if (!fragment.isAdded()) {
                            fragment.show(baseActivity.getSupportFragmentManager(), "dialog");
                        }
                    });
                }
            }
            // Runs after the branches for every result, including loading results that match
            // neither branch.
            isLoading(resource);
        });
    }

    private void init() {
        lockPatternView.setOnPatternListener(patternListener);
    }

    private LockPatternView.OnPatternListener patternListener = new LockPatternView.OnPatternListener() {

        @Override
        public void onPatternStart() {
            lockPatternView.removePostClearPatternRunnable();
            lockPatternView.setPattern(LockPatternView.DisplayMode.DEFAULT);
        }

        @Override
        public void onPatternComplete(List<LockPatternView.Cell> pattern) {

            // Only the first step is handled here: four or more cells are verified, and fewer show
            // LESSERROR. A drawing made while a request is pending matches neither branch.
            if (mChosenPattern == null && pattern.size() >= 4) {
                mChosenPattern = new ArrayList<>(pattern);
                updateStatus(Status.CORRECT, pattern);
                return;
            } else if (mChosenPattern == null && pattern.size() < 4) {
                updateStatus(Status.LESSERROR, pattern);
            }
        }
    };

    /**
     * Public and static so that GestureLoginFragment builds its verify path the same way. For
     * example, indices 2, 5, 8, 7 give "2587".
     */
    public static String getPath(List<LockPatternView.Cell> pattern) {
        StringBuilder str = new StringBuilder();
        for (LockPatternView.Cell patternCell :
                pattern) {
            str.append(patternCell.getIndex());
        }

        return str.toString();
    }

    /**
     * CORRECT shows its prompt and sends the drawn path to mViewModel.update without resetting the
     * pad; the result comes back through getGestureVerifyUpdate.
     */
    private void updateStatus(Status status, List<LockPatternView.Cell> pattern) {

        messageTv.setTextColor(getResources().getColor(status.colorId));
        messageTv.setText(status.strId);
        switch (status) {

            case DEFAULT:
                lockPatternView.setPattern(LockPatternView.DisplayMode.DEFAULT);
                break;
            case CORRECT:
                mViewModel.update(getPath(pattern));
                break;
            case LESSERROR:
                lockPatternView.setPattern(LockPatternView.DisplayMode.DEFAULT);
                break;
            case CONFIRMERROR:
                lockPatternView.setPattern(LockPatternView.DisplayMode.ERROR);
                lockPatternView.postClearPatternRunnable(DELAYTIME);
                break;
            case CONFIRMCORRECT:

                saveChosenPattern(pattern);

                break;
        }
    }

    private void updateLockPatternIndicator() {
        if (mChosenPattern == null)
            return;

        lockPatternIndicator.setIndicator(mChosenPattern);
    }

    void resetLockPattern() {
        mChosenPattern = null;
        lockPatternIndicator.setDefaultIndicator();
        updateStatus(Status.DEFAULT, null);
        lockPatternView.setPattern(LockPatternView.DisplayMode.DEFAULT);
    }

    /**
     * Like resetLockPattern but without updateStatus, so messageTv keeps the error text already
     * set.
     */
    void resetLockPatternWithoutMessage() {
        mChosenPattern = null;
        lockPatternIndicator.setDefaultIndicator();
        lockPatternView.setPattern(LockPatternView.DisplayMode.DEFAULT);
    }

    /**
     * Opens CreateGestureFragment in a new FragmentParentActivity and closes this screen. It is
     * used both after a verified gesture and after a successful forget request.
     */
    private void setLockPatternSuccess() {
        FragmentParentActivity.Companion.startActivity(baseActivity, CreateGestureFragment.class);
        finish();
    }

    private void saveChosenPattern(List<LockPatternView.Cell> pattern) {
        LockPatternUtil.patternToHash(pattern);
    }
}
