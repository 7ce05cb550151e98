/*
 * Shows a dialog that confirms removing an exception from one feedback record. newInstance stores
 * the title, subtitle and feedback id as fragment arguments, and onCreateDialog reads them back to
 * fill the header and the request. Pressing confirm builds an UploadExceptionContent and hands it
 * to the nested view model. The view model adds the cached user and feeds it through a switchMap
 * into FeedbackRepository.relieveException. The fragment observes that result and, on success,
 * shows a toast, posts to the "refresh" bus channel and dismisses. onAttach must create mViewModel
 * before onCreateDialog, which both calls it and observes it.
 */
package cn.torrelin.partner.ui.feedback

import android.app.Application
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModelProviders
import cn.torrelin.partner.R
import cn.torrelin.partner.http.LiveDataBus
import cn.torrelin.partner.model.UploadExceptionContent
import cn.torrelin.partner.repository.FeedbackRepository
import cn.torrelin.partner.ui.base.IBaseDialogFragment
import cn.torrelin.partner.util.UserCache
import cn.torrelin.partner.vo.Resource
import com.biz.base.BaseViewModel
import com.biz.util.RxUtil
import com.biz.util.ToastUtils

class FeedbackRelieveExceptionDialogFragment: IBaseDialogFragment<FeedbackRelieveExceptionDialogFragment.FeedbackRelieveExceptionViewModel>() {

    companion object {

        fun newInstance(title: String?, subTitle: String?, feedbackId: String?): FeedbackRelieveExceptionDialogFragment {
            val args = Bundle()
            val fragment = FeedbackRelieveExceptionDialogFragment()
            fragment.arguments = args
            args.putString("KEY_TITLE", title)
            args.putString("KEY_KEY2", subTitle)
            args.putString("KEY_ID", feedbackId)
            return fragment
        }

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Scoped to this fragment, so the same view model instance survives a configuration change
        // of the dialog.
        mViewModel = ViewModelProviders.of(this)
            .get(FeedbackRelieveExceptionViewModel::class.java)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val layoutInflater = LayoutInflater.from(context)
        var feedbackId :String ? = null
        val view = layoutInflater.inflate(R.layout.dialog_feedback_relieve_exception_dialog, null)
        // The arguments outlive a recreation, so a restored dialog reads them again as well.
        val title = arguments?.getString("KEY_TITLE", null)
        val subTitle = arguments?.getString("KEY_KEY2", null)
        feedbackId = (arguments?.getString("KEY_ID", null))
        // Missing parts become empty text, so a title "A" with no subtitle shows "A - ".
        view.findViewById<TextView>(R.id.title).setText(
            "${if (null == title) "" else title} - ${if (subTitle == null) "" else subTitle}"
        )

        // Each confirm click builds a fresh request object, so no state carries over between
        // presses.
        RxUtil.clickNoEnable(view.findViewById<Button>(R.id.btnConfim)).subscribe {
            val viewModel = mViewModel
            val uploadExceptionContent = UploadExceptionContent()
            uploadExceptionContent.operatorType = "REMOVE_EXCEPTION"
            uploadExceptionContent.feedbackId = feedbackId
            viewModel.fixException(uploadExceptionContent)

        }

        // Neither the dialog nor a touch outside can cancel it; back presses reach only the key
        // listener below.
        val builder = AlertDialog.Builder(baseActivity)
            .setCancelable(false).setView(view)
        val dialog = builder.create()
        dialog.setCanceledOnTouchOutside(false)
        dialog.setOnKeyListener(DialogInterface.OnKeyListener { dialog, keyCode, event ->
            if (KeyEvent.KEYCODE_BACK == keyCode && event.action == KeyEvent.ACTION_UP) {
                // Back is routed to the host activity's onBackPressed rather than only closing
                // this dialog.
                baseActivity.onBackPressed()
            }
            // True only for the back key, both its down and up, so every other key keeps its
            // default handling and one press goes back once.
            KeyEvent.KEYCODE_BACK == keyCode
        })
        dialog.getWindow().setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // The fragment is the lifecycle owner, so results arriving while it is stopped wait until
        // it is started again; error() sees every emission before the success check.
        mViewModel.fixExceptionLiveData.observe(this, Observer { resource ->

            error(resource)
            if (isSuccess(resource)) {

                ToastUtils.showLong(context, "解除成功!")
                // An empty string is posted only to wake observers of the "refresh" channel.
                LiveDataBus.get().with("refresh").postValue("")
                dismiss()

            }

        })
        view.findViewById<View>(R.id.imgBack).setOnClickListener {
            baseActivity.onBackPressed()
        }
        return dialog
    }

    class FeedbackRelieveExceptionViewModel(app: Application): BaseViewModel(app) {

        private val _fixException = MutableLiveData<UploadExceptionContent>()
        private val feedbackRepository = FeedbackRepository.Singleton.feedbackRepository
        /**
         * Nothing reaches the repository until fixException sets a value and the LiveData has an
         * observer; each new value drops the previous repository source.
         */
        val fixExceptionLiveData: LiveData<Resource<Any>>
                = Transformations.switchMap(_fixException, Function { input ->
            feedbackRepository.relieveException(input)
        })

        /**
         * Mutates the caller's object, then sets the value with setValue, so it must run on the
         * main thread.
         */
        fun fixException(ex: UploadExceptionContent) {
            val userInfo = UserCache.Singleton.userCache.userInfo
            ex.userName = userInfo.userName
            ex.userId = userInfo.id.toString()
            _fixException.value = ex
        }

    }

}
