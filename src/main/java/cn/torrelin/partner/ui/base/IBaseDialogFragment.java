/*
 * Base dialog fragment with the same Resource helpers as IBaseFragment. The progress indicator
 * lives in the host BaseActivity, so every show or hide goes through setProgressVisible to that
 * activity. The error variants filter for an ERROR status with a non-empty message. They first
 * pass the code and message to ErrorDelegate, then show a dialog or toast only when it returns
 * true. isSuccess and isError are not exact opposites: a LOADING resource with isOk true is
 * neither.
 */
package cn.torrelin.partner.ui.base;

import android.text.TextUtils;
import android.widget.Toast;

import cn.torrelin.partner.R;
import cn.torrelin.partner.model.PageSizeVo;
import cn.torrelin.partner.model.PageVo;
import cn.torrelin.partner.vo.Resource;
import cn.torrelin.partner.vo.Status;

import com.biz.base.BaseActivity;
import com.biz.base.BaseLiveDataDialogFragment;
import com.biz.base.BaseViewModel;
import com.biz.util.DialogUtil;
import com.biz.util.Lists;
import com.biz.util.ToastUtils;

/**
 * Fragment 基类
 */
public class IBaseDialogFragment<Q extends BaseViewModel> extends BaseLiveDataDialogFragment<Q> {

    /**
     * True for any non-success result, or a success whose page has at least one row; false only
     * for a success with null data or zero rows.
     */
    protected boolean isLoadEnable(Resource<PageSizeVo> resource) {
        return !isSuccess(resource) || (resource.getData() != null && Lists.getLength(resource.getData().getRows()) > 0);
    }

    /**
     * Same rule as isLoadEnable, but counts getContent() of a PageVo instead of rows.
     */
    protected boolean isLoadEnable2(Resource<PageVo> resource) {
        return !isSuccess(resource) || (resource.getData() != null && Lists.getLength(resource.getData().getContent()) > 0);
    }


    protected boolean isSuccess(Resource resource) {
        return resource != null && Status.SUCCESS == resource.getStatus() && resource.isOk();
    }

    /**
     * Unlike isSuccess, this dereferences resource without a null check.
     */
    protected boolean isNotLoading(Resource resource) {
        return Status.LOADING != resource.getStatus();
    }

    /**
     * Updates the host's progress and reports the state, so callers can stop early while loading.
     */
    protected boolean isLoading(Resource resource) {
        boolean isLoading = resource.getStatus() == Status.LOADING;
        setProgressVisible(isLoading);
        return isLoading;
    }

    /**
     * Null, ERROR, or a response flagged not ok all count as errors.
     */
    protected boolean isError(Resource resource) {
        return resource == null || resource.getStatus() == Status.ERROR || resource.isOk() == false;
    }

    /**
     * Progress is synced first; the dialog then appears only for ERROR with a message and only if
     * ErrorDelegate returns true.
     */
    public void error(Resource resource) {
        isLoading(resource);
        if (resource!=null&&!TextUtils.isEmpty(resource.getMessage())&&resource.getStatus()==Status.ERROR)
        if( ErrorDelegate.Companion.error(baseActivity,resource.getCode(),resource.getMessage())){
            error((resource.getMessage()));
        }


    }

    /**
     * Same filter and delegate check as error, but the progress indicator is left as it is.
     */
    public void errorNoLoading(Resource resource) {
        if (resource!=null&&!TextUtils.isEmpty(resource.getMessage())&&resource.getStatus()==Status.ERROR)
            if( ErrorDelegate.Companion.error(baseActivity,resource.getCode(),resource.getMessage())){
                error((resource.getMessage()));
            }
    }

    /**
     * Same filter as error, but the message is shown as toasts instead of a dialog.
     */
    public void errorToast(Resource resource) {
        isLoading(resource);
        if (resource!=null&&!TextUtils.isEmpty(resource.getMessage())&&resource.getStatus()==Status.ERROR){


            if( ErrorDelegate.Companion.error(baseActivity,resource.getCode(),resource.getMessage())){
                if (!TextUtils.isEmpty(resource.getMessage())) {
                    ToastUtils.showLong(baseActivity, resource.getMessage());
                    Toast.makeText(baseActivity, resource.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Hides progress even when msg is empty; only a non-empty message opens a dialog with a
     * confirm button.
     */
    public void error(String msg) {
        setProgressVisible(false);
        if (!TextUtils.isEmpty(msg)) {
            DialogUtil.createDialogView(getActivity(), msg, (dialog, which) -> dialog.dismiss(), R.string.btn_confirm);
        }
    }


    /**
     * getActivity() is null when detached, so the call is skipped instead of failing.
     */
    public void setProgressVisible(boolean visible) {
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null){
            activity.setProgressVisible(visible);
        }
    }

}
