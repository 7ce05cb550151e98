/*
 * A BaseOrderFragment that reports type "2" and relabels text_5 once the base class has set up the
 * view.
 */
package cn.torrelin.partner.ui.balance

import android.os.Bundle
import android.view.View

import androidx.appcompat.widget.AppCompatTextView

import cn.torrelin.partner.R

class DeliveryOrderFragment:BaseOrderFragment() {
    override val type: String
        get() = "2"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This runs after super.onViewCreated, so the base setup is already in place when the
        // label is set.
        view.findViewById<AppCompatTextView>(R.id.text_5).text = "配送费"
    }
}
