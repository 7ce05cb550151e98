/*
 * Base activity that adds status-bar styling and LiveData Resource handling. Each setContentView
 * overload applies ImmersionBar after the content is set when isImmersionBarEnabled is true, which
 * it is not by default. The Resource helpers drive the progress indicator from the LOADING status.
 * For ERROR resources with a message they either hand the text to error(String) or show a dialog
 * that leaves the screen.
 */
package cn.torrelin.partner.ui.base;

import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import cn.torrelin.partner.R;
import cn.torrelin.partner.vo.Resource;
import cn.torrelin.partner.vo.Status;

import com.biz.base.BaseLiveDataActivity;
import com.biz.base.BaseViewModel;
import com.gyf.immersionbar.ImmersionBar;

public class IBaseActivity<Q extends BaseViewModel> extends BaseLiveDataActivity<Q> {


    /**
     * Both conditions must hold: status SUCCESS with isOk false counts as a failure.
     */
    public boolean isSuccess(Resource resource) {
        return resource.getStatus() == Status.SUCCESS && resource.isOk();
    }


    /**
     * 初始化沉浸式
     * Init immersion bar.
     */
    public void initImmersionBar() {
        //设置共同沉浸式样式
        ImmersionBar.with(this).init();
    }

    /**
     * Off by default; subclasses override it to get initImmersionBar on setContentView.
     */
    public boolean isImmersionBarEnabled() {
        return false;
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        if (isImmersionBarEnabled()) {
            initImmersionBar();
        }
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        if (isImmersionBarEnabled()) {
            initImmersionBar();
        }
    }

    /**
     * Progress is shown only for LOADING, so both SUCCESS and ERROR hide it.
     */
    protected void isLoading(Resource resource) {
        setProgressVisible(resource.getStatus() == Status.LOADING);
    }


    /**
     * The message is shown only when the status is ERROR and the message is non-empty; other
     * states just update progress.
     */
    public void error(Resource resource) {
        isLoading(resource);
        if (resource!=null&&!TextUtils.isEmpty(resource.getMessage())&&resource.getStatus()==Status.ERROR)
            error((resource.getMessage()));


    }

    /**
     * Like error, but confirming the dialog also runs onBackPressed, so the user leaves this
     * screen.
     */
    public void errorNOCancel(Resource resource) {
        isLoading(resource);
        if (resource!=null&&!TextUtils.isEmpty(resource.getMessage())&&resource.getStatus()==Status.ERROR){
            setProgressVisible(false);
            if (!TextUtils.isEmpty(resource.getMessage())) {
                // An existing error dialog is dismissed first, so at most one is tracked through
                // setDialogError.
                if (getDialogError() != null) {
                    getDialogError().dismiss();
                    setDialogError(null);
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(resource.getMessage());
                builder.setPositiveButton(R.string.btn_confirm, (dialog, which) ->{
                    dialog.dismiss();
                    onBackPressed();
                });
                setDialogError(builder.show());
            }
        }



    }
}
