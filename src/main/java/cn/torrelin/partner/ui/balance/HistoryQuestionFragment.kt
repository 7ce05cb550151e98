/*
 * Reuses the inherited question screen as is, then hides two text views and a divider line once
 * the parent has built the view, leaving a shorter layout.
 */
package cn.torrelin.partner.ui.balance

import android.os.Bundle
import android.view.View
import android.widget.TextView

import cn.torrelin.partner.R

class HistoryQuestionFragment : QuestionFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.text_1).visibility=View.GONE
        view.findViewById<TextView>(R.id.text_2).visibility=View.GONE
        view.findViewById<View>(R.id.line1).visibility=View.GONE
    }

}
