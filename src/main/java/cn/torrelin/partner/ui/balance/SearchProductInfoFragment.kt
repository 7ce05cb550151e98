/*
 * Reuses the product info screen for a search result: it removes the first four children of the
 * content layout, clears the toolbar menu, and uses the intent's search key as the title and
 * view-model key.
 */
package cn.torrelin.partner.ui.balance

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import cn.torrelin.partner.R

class SearchProductInfoFragment : ProductInfoFragment() {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Removing from index 3 down to 0 keeps the lower indices from shifting between calls.
        view.findViewById<LinearLayout>(R.id.content).removeViewAt(3)
        view.findViewById<LinearLayout>(R.id.content).removeViewAt(2)
        view.findViewById<LinearLayout>(R.id.content).removeViewAt(1)
        view.findViewById<LinearLayout>(R.id.content).removeViewAt(0)

        mToolbar!!.menu.clear()

        val key = baseActivity.intent.getStringExtra("KEY_KEY")
        setTitle(key)
        // Throws if the intent carries no "KEY_KEY" extra.
        mViewModel.setKey(key!!)
    }
}
