/*
 * Verifies the user's existing lock pattern. Once the server accepts it, the code turns gesture
 * login off and then either closes the screen or, in update mode, opens the pattern-creation
 * screen. A drawn pattern of four or more cells becomes a digit string that is sent through the
 * view model. A successful verification triggers a second request that disables the gesture, and
 * that request's success ends the flow. A forgot-pattern dialog offers another route, and its
 * success, observed on the activity-scoped login view model, ends the flow the same way.
 */
package cn.torrelin.partner.ui.gesture;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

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

import com.biz.util.ToastUtils;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 验证手势密码
 */
public class VerifyGestureFragment extends IBaseFragment<GestureViewModel> {

    private static final String TAG = "CreateGestureActivity";

    public static final String GESTURE_PASSWORD = "GesturePassword";

    LockPatternIndicator lockPatternIndicator;
    LockPatternView lockPatternView;
    Button resetBtn;
    TextView messageTv;

    /**
     * True when the hosting activity was opened to change the pattern rather than only switch it
     * off; decides whether success opens the create screen and whether the switcher flag is
     * cleared.
     */
    private boolean isUpdateGesture = false;
    /**
     * Holds the first pattern of at least four cells; while it is non-null, a further drawing is
     * compared against it instead of being submitted. Reset clears it.
     */
    private List<cn.torrelin.partner.widget.lockpattern.widget.LockPatternView.Cell> mChosenPattern = null;

    /**
     * One dialog instance is reused for the reset button, the forced-lock path and dismissal on
     * success, so all three act on the same fragment.
     */
    private ForgetGestureFragment fragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_create_gesture, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViewModel(GestureViewModel.class);

        setTitle("验证手势密码");
        // Missing extra means plain verification (false).
        isUpdateGesture = baseActivity.getIntent().getBooleanExtra("KEY_BOOLEAN", false);

        lockPatternIndicator = view.findViewById(R.id.lockPatterIndicator);
        lockPatternView = view.findViewById(R.id.lockPatternView);
        resetBtn = view.findViewById(R.id.resetBtn);
        messageTv = view.findViewById(R.id.messageTv);
        // The reset button opens the forgot dialog here, and the indicator is unused because only
        // one drawing is needed.
        resetBtn.setVisibility(View.VISIBLE);
        lockPatternIndicator.setVisibility(View.GONE);
        messageTv.setText("请绘制原手势密码");

        fragment = new ForgetGestureFragment();
        resetBtn.setOnClickListener((View v) -> {
            // Skips show while the dialog is already attached, so repeated taps or the delayed
            // lock path cannot add it twice.
            if (!fragment.isAdded()){
                fragment.show(baseActivity.getSupportFragmentManager(), "dialog");
            }
        });

        // Fetched from the activity with the key "login", so it is the same instance the forgot
        // dialog posts its result to.
        ViewModelProviders.of(baseActivity).get("login", LoginViewModel.class)
                .getForget().observe(this, resource -> {
            error(resource);
            if (isSuccess(resource)){
                fragment.dismiss();
                // Forgetting the pattern clears both the gesture-exists and switcher flags in the
                // cached user info before leaving.
                UserCache.Singleton.INSTANCE.getUserCache().getUserInfo().setGestureExistClose();
                UserCache.Singleton.INSTANCE.getUserCache().getUserInfo().setSwitcherClose();
                setLockPatternSuccess();
            }
        });

        // Listener is attached only after the views are bound, since the callbacks touch
        // lockPatternView and messageTv.
        init();

        mViewModel.getGestureVerifyUpdate().observe(this, resource -> {
            if (isSuccess(resource)){//验证成功，关闭手势
                resetLockPattern();
                updateLockPatternIndicator();
                lockPatternView.setPattern(LockPatternView.DisplayMode.DEFAULT);
                // Verification alone does not disable gestures; this second request does, and its
                // result arrives in the getGesture observer below.
                mViewModel.gesture(false);
            }else if (resource.getStatus() == cn.torrelin.partner.vo.Status.ERROR){//错误
                lockPatternView.setPattern(LockPatternView.DisplayMode.ERROR);
                messageTv.setText(resource.getMessage());
                messageTv.setTextColor(getResources().getColor(R.color.red_light));
                // Only this error code forces the lock-out path; other errors just show the
                // message and clear the drawing.
                if (String.valueOf(ErrorCode.Companion.getERROR_CODE_GESTURE()).equals(resource.getCode())){
                    final AlertDialog.Builder builder = new AlertDialog.Builder(baseActivity);
                    builder.setMessage(resource.getMessage());
                    builder.setCancelable(false);
                    Dialog dialog = builder.show();
                    // Waits 3000 ms off a dummy observable, then swaps the non-cancelable notice
                    // for the forgot dialog so the user must reset.
                    mViewModel.submitRequest(Observable.just(0).delay(3000, TimeUnit.MILLISECONDS),
                            (r) -> {
                                dialog.dismiss();
                                if (!fragment.isAdded()){
                                    fragment.show(baseActivity.getSupportFragmentManager(), "dialog");
                                }
                            });
                }
                // After 600 ms the red pattern and stored attempt are cleared so the user can draw
                // again; the error text stays because the no-message reset is used.
                lockPatternView.postDelayed(() -> {
                    resetLockPatternWithoutMessage();
                    updateLockPatternIndicator();
                }, DELAYTIME);
            }
            isLoading(resource);
        });//验证手势密码
        mViewModel.getGesture().observe(this, resource -> {
            isLoading(resource);
            if (isError(resource)){
                error(resource.getMessage());
            }
            if (isSuccess(resource)){//关闭手势
                ToastUtils.showLong(getBaseActivity(), "关闭成功");
                // In update mode the switcher flag is left as it is, because a new pattern is
                // created next.
                if (!isUpdateGesture)
                UserCache.Singleton.INSTANCE.getUserCache().getUserInfo().setSwitcherClose();

                setLockPatternSuccess();
            }
        });

    }

    private void init() {
        lockPatternView.setOnPatternListener(patternListener);
    }

    private cn.torrelin.partner.widget.lockpattern.widget.LockPatternView.OnPatternListener patternListener = new LockPatternView.OnPatternListener() {
        @Override
        public void onPatternStart() {
            // Cancels a pending clear scheduled by a confirm error so it cannot wipe the pattern
            // now being drawn.
            lockPatternView.removePostClearPatternRunnable();
            lockPatternView.setPattern(LockPatternView.DisplayMode.DEFAULT);
        }

        @Override
        public void onPatternComplete(List<LockPatternView.Cell> pattern) {
            // Four cells is the minimum: a first drawing of 3 cells only shows the too-short
            // message, while 4 or more is stored and submitted. A drawing made while an earlier
            // one is still stored (before the 600 ms reset) is compared instead of submitted.
            if (mChosenPattern == null && pattern.size() >= 4) {
                mChosenPattern = new ArrayList<>(pattern);
                updateStatus(Status.CORRECT, pattern);
            } else if (mChosenPattern == null && pattern.size() < 4) {
                updateStatus(Status.LESSERROR, pattern);
            } else if (mChosenPattern != null) {
                if (mChosenPattern.equals(pattern)) {
                    updateStatus(Status.CONFIRMCORRECT, pattern);
                } else {
                    updateStatus(Status.CONFIRMERROR, pattern);
                }
            }
        }
    };

    //更新状态
    private void updateStatus(Status status, List<LockPatternView.Cell> pattern) {
        // Text and colour come from the enum entry before the switch, so every status, including
        // DEFAULT with a null pattern, updates the message.
        messageTv.setTextColor(getResources().getColor(status.colorId));
        messageTv.setText(status.strId);
        switch (status) {
            case DEFAULT:
                lockPatternView.setPattern(LockPatternView.DisplayMode.DEFAULT);
                break;
            case CORRECT://提交验证
                // The server checks the digit string, for example "0487", built by getPath.
                mViewModel.update(getPath(pattern));
                break;
            case LESSERROR:
                lockPatternView.setPattern(LockPatternView.DisplayMode.DEFAULT);
                break;
            case CONFIRMERROR:
                lockPatternView.setPattern(LockPatternView.DisplayMode.ERROR);
                // Leaves the red drawing visible for DELAYTIME (600 ms) before the view clears it.
                lockPatternView.postClearPatternRunnable(DELAYTIME);
                break;
            case CONFIRMCORRECT://成功
                saveChosenPattern(pattern);
                break;
            default:
                break;
        }
    }

    /**
     * Concatenates each cell's index in draw order with no separator; cells with indices 0, 4, 8,
     * 7 give "0487". An empty list gives "".
     */
    public static String getPath(List<LockPatternView.Cell> pattern) {
        StringBuilder sb = new StringBuilder();
        for (LockPatternView.Cell cell : pattern) {
            sb.append(cell.getIndex());
        }
        return sb.toString();
    }

    //更新用户指示
    private void updateLockPatternIndicator() {
        // After a reset the stored pattern is null, so the indicator keeps its default state.
        if (mChosenPattern == null) return;
        lockPatternIndicator.setIndicator(mChosenPattern);
    }

    //重置
    void resetLockPattern() {
        // Passing a null pattern is fine because the DEFAULT branch never reads it.
        mChosenPattern = null;
        lockPatternIndicator.setDefaultIndicator();
        updateStatus(Status.DEFAULT, null);
        lockPatternView.setPattern(LockPatternView.DisplayMode.DEFAULT);
    }

    /**
     * Same reset as resetLockPattern, but it keeps the current message text and colour so an error
     * stays readable.
     */
    void resetLockPatternWithoutMessage() {
        mChosenPattern = null;
        lockPatternIndicator.setDefaultIndicator();
        lockPatternView.setPattern(LockPatternView.DisplayMode.DEFAULT);
    }

    /**
     * Shared end point for both the disable and forgot paths.
     */
    private void setLockPatternSuccess() {
        if (isUpdateGesture){//更新手势
            FragmentParentActivity.Companion.startActivity(baseActivity, CreateGestureFragment.class);
        }
        finish();
    }

    private void saveChosenPattern(List<LockPatternView.Cell> pattern) {
        LockPatternUtil.patternToHash(pattern);
    }

    //手势状态
    private enum Status {
        //默认的状态，刚开始的时候（初始化状态）
        DEFAULT(R.string.create_gesture_default, R.color.color_999999),
        //原手势密码正确
        CORRECT(R.string.create_gesture_default_old, R.color.color_666666),
        //手势密码少于4个点，错误
        LESSERROR(R.string.create_gesture_less_error, R.color.red_light),
        //第二次绘制手势密码和第一次不一致，错误
        CONFIRMERROR(R.string.create_gesture_confirm_error, R.color.red_light),
        //第二次绘制手势密码和第一次一致，正确
        CONFIRMCORRECT(R.string.create_gesture_confirm_correct, R.color.green_light);

        /**
         * Each entry pairs a message string resource with its text colour resource, both read by
         * updateStatus.
         */
        private Status(int strId, int colorId) {
            this.strId = strId;
            this.colorId = colorId;
        }

        private int strId;
        private int colorId;
    }

    /**
     * Milliseconds used both for the error-clear post and the pattern view's own clear runnable.
     */
    private static final long DELAYTIME = 600L;
}
