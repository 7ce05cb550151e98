/*
 * Lets the user set a gesture password with two drawings. The first, if it covers at least four
 * cells, is held in mChosenPattern and shown on the indicator. The second must equal it, and then
 * its cell indices are joined into a digit string and sent through mViewModel.save. A successful
 * save triggers gesture(true); success of that request marks the cached user's gesture and
 * switcher as open, stores a flag in ACache, shows a toast and closes the screen. The reset button
 * drops the held drawing so the flow starts over.
 */
package cn.torrelin.partner.ui.gesture;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.torrelin.partner.R;
import cn.torrelin.partner.ui.base.IBaseFragment;
import cn.torrelin.partner.ui.user.GestureViewModel;
import cn.torrelin.partner.util.ACache;
import cn.torrelin.partner.util.UserCache;
import cn.torrelin.partner.widget.lockpattern.util.LockPatternUtil;
import cn.torrelin.partner.widget.lockpattern.widget.LockPatternIndicator;
import cn.torrelin.partner.widget.lockpattern.widget.LockPatternView;

import com.biz.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class CreateGestureFragment extends IBaseFragment<GestureViewModel> {
    private static final String TAG = "CreateGestureActivity";
    public static final String GESTURE_PASSWORD = "GesturePassword";
    private static final long DELAYTIME = 600L;
    /**
     * Copy of the first accepted drawing. It is null while the first drawing is awaited, set once
     * a drawing of four or more cells arrives, and cleared only by resetLockPattern.
     */
    private List<LockPatternView.Cell> mChosenPattern = null;

    /**
     * Each step pairs a prompt string resource with a text color resource; updateStatus applies
     * both to messageTv before it switches on the constant.
     */
    private enum Status {
        DEFAULT(R.string.create_gesture_default, R.color.color_999999),
        CORRECT(R.string.create_gesture_correct, R.color.color_666666),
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
        setTitle("设置手势密码");
        lockPatternIndicator = rootView.findViewById(R.id.lockPatterIndicator);
        lockPatternView = rootView.findViewById(R.id.lockPatternView);
        resetBtn = rootView.findViewById(R.id.resetBtn);
        messageTv = rootView.findViewById(R.id.messageTv);

        resetBtn.setOnClickListener(view -> {
            resetLockPattern();
        });

        init();

        // Result of mViewModel.save. On success the normal display is kept and gesture(true) is
        // requested, and its result arrives in the observer below. On failure the pad shows error
        // mode.
        mViewModel.getGestureSave().observe(this,resource -> {
            setProgressVisible(true);
            errorNoLoading(resource);
            if(isSuccess(resource)){
                updateLockPatternIndicator();
                lockPatternView.setPattern(LockPatternView.DisplayMode.DEFAULT);

                mViewModel.gesture(true);
            }else{
                updateLockPatternIndicator();
                lockPatternView.setPattern(LockPatternView.DisplayMode.ERROR);
            }
        });
        // Final step: the cached user info is updated before setLockPatternSuccess closes the
        // screen, so anything reading UserCache afterwards sees the gesture as set.
        mViewModel.getGesture().observe(this, gestureMap -> {
            error(gestureMap);
            if(isSuccess(gestureMap)){
                UserCache.Singleton.INSTANCE.getUserCache().getUserInfo().setSwitcherOpen();
                UserCache.Singleton.INSTANCE.getUserCache().getUserInfo().setGestureExistOpen();
                setLockPatternSuccess();
            }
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

            // The bound is inclusive. A 4-cell drawing is accepted as the first pattern. A 3-cell
            // one shows LESSERROR and leaves mChosenPattern null, so the user draws the first
            // pattern again.
            if (mChosenPattern == null && pattern.size() >= 4) {
                mChosenPattern = new ArrayList<>(pattern);
                updateStatus(Status.CORRECT, pattern);
                return;
            } else if (mChosenPattern == null && pattern.size() < 4) {
                updateStatus(Status.LESSERROR, pattern);
            } else if (mChosenPattern != null) {
                // The lists are compared in order with equals, so the same cells drawn in another
                // order count as a mismatch. A mismatch keeps mChosenPattern, so the user can
                // retry only the confirmation.
                if (mChosenPattern.equals(pattern)) {
                    updateStatus(Status.CONFIRMCORRECT, pattern);
                } else {
                    updateStatus(Status.CONFIRMERROR, pattern);
                }
                return;
            }
        }
    };

    /**
     * Joins each cell's index with no separator. For example, cells with indices 0, 4, 8, 5 give
     * "0485".
     */
    private String getPath(List<LockPatternView.Cell> pattern) {
        StringBuilder str = new StringBuilder();
        for (LockPatternView.Cell patternCell :
                pattern) {
            str.append(patternCell.getIndex());
        }

        return str.toString();
    }

    /**
     * Only CONFIRMCORRECT reads pattern, so the other statuses accept null, which resetLockPattern
     * relies on.
     */
    private void updateStatus(Status status, List<LockPatternView.Cell> pattern) {

        messageTv.setTextColor(getResources().getColor(status.colorId));
        messageTv.setText(status.strId);
        switch (status) {

            case DEFAULT:
                lockPatternView.setPattern(LockPatternView.DisplayMode.DEFAULT);
                break;
            case CORRECT:
                updateLockPatternIndicator();
                lockPatternView.setPattern(LockPatternView.DisplayMode.DEFAULT);
                break;
            case LESSERROR:
                lockPatternView.setPattern(LockPatternView.DisplayMode.DEFAULT);
                break;
            case CONFIRMERROR:
                // Shows the mismatch in error mode, then schedules a clear after DELAYTIME (600
                // ms). onPatternStart cancels that clear if the user starts drawing sooner.
                lockPatternView.setPattern(LockPatternView.DisplayMode.ERROR);
                lockPatternView.postClearPatternRunnable(DELAYTIME);
                break;
            case CONFIRMCORRECT:

                saveChosenPattern(pattern);

                lockPatternView.setPattern(LockPatternView.DisplayMode.DEFAULT);
                break;
        }
    }

    /**
     * Does nothing until a first drawing is held, so it can be called at any step.
     */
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

    private void setLockPatternSuccess() {
        ACache.get(getBaseActivity()).put("GESTURE", "GESTURE");
        ToastUtils.showLong(getBaseActivity(), "设置成功");
        finish();
    }

    /**
     * Sends the digit path from getPath to mViewModel.save; the result reaches the getGestureSave
     * observer.
     */
    private void saveChosenPattern(List<LockPatternView.Cell> pattern) {
        LockPatternUtil.patternToHash(pattern);

        mViewModel.save(getPath(pattern));
    }
}
