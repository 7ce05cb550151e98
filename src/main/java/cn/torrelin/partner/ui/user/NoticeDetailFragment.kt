/*
 * Shows one notice from the host activity's intent at once. It then asks the view model for the
 * notice by id and redraws with the server's copy when the result succeeds.
 */
package cn.torrelin.partner.ui.user

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import cn.torrelin.partner.R
import cn.torrelin.partner.dao.NoteEntity
import cn.torrelin.partner.ui.base.IBaseFragment
import kotlinx.android.synthetic.main.item_notice_layout.view.*

/**
 * One notice, passed under "KEY_VALUE"; fetching it by id marks it read on the server.
 */
class NoticeDetailFragment : IBaseFragment<NoticeViewModel>() {

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Made in onAttach, so the view model exists before onViewCreated observes it.
        initViewModel(NoticeViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.item_notice_layout, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitle("公告详情")
        // Read from the activity's intent, not from fragment arguments; a missing extra throws
        // here.
        val note = baseActivity.intent.getParcelableExtra<NoteEntity>("KEY_VALUE")!!
        show(view, note)
        mViewModel.notice.observe(this, Observer {
            error(it)
            if (isSuccess(it)) show(view, it.data!!)
        })
        // Called after observe is set up, so the result reaches the observer.
        mViewModel.get(note.id)
    }

    private fun show(view: View, note: NoteEntity) {
        view.title.text = note.title
        view.text.text = note.getDate()
        view.content.text = note.content
        // The mark is hidden for every notice shown here.
        view.mark.visibility = View.GONE
    }
}
