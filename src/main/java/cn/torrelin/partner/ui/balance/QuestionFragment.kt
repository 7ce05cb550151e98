/*
 * Shows the data-explanation screen: it inflates the question layout and sets the title once the
 * view exists. The class is open, so a subclass can call super and then hide rows of the same
 * layout.
 */
package cn.torrelin.partner.ui.balance

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import cn.torrelin.partner.R
import cn.torrelin.partner.ui.base.IBaseFragment

import com.biz.base.BaseViewModel

/**
 * 数据说明: what each sales figure means.
 */
open class QuestionFragment : IBaseFragment<BaseViewModel>() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_question_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitle("数据说明")
    }
}
