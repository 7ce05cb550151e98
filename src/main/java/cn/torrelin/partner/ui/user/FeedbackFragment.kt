/*
 * Shows one text box for user feedback. The submit button is enabled only while the box has text,
 * and a click passes that text to FeedbackViewModel.setContent. When the observed feedback result
 * reaches SUCCESS, a toast is shown and the screen closes.
 */
package cn.torrelin.partner.ui.user

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import androidx.lifecycle.Observer

import cn.torrelin.partner.R
import cn.torrelin.partner.ui.base.IBaseFragment
import cn.torrelin.partner.vo.Status

import com.biz.util.RxUtil

class FeedbackFragment : IBaseFragment<FeedbackViewModel>() {

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // This runs in onAttach, which comes before onViewCreated, where mViewModel is read.
        initViewModel(FeedbackViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_feedback_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitle("意见反馈")
        view.findViewById<Button>(R.id.btn).setOnClickListener {
            val edit = view.findViewById<EditText>(R.id.edit)
            // The text is checked again at click time even though the button is already disabled
            // while the box is empty, so an empty string is not passed to setContent.
            if (!TextUtils.isEmpty(edit.text)) {
                mViewModel.setContent(edit.text.toString())
            }
        }

        mViewModel.feedback.observe(this, Observer {
            error(it)
            // Any status other than SUCCESS only goes through error(it) and leaves the screen open
            // with the text still in place.
            if (it!!.status == Status.SUCCESS) {
                Toast.makeText(baseActivity, "提交成功", Toast.LENGTH_SHORT).show()
                finish()
            }
        })

        RxUtil.textChanges(view.findViewById(R.id.edit)).map {
            !TextUtils.isEmpty(it)
        }.subscribe {
            view.findViewById<Button>(R.id.btn).isEnabled = it
        }
    }
}
