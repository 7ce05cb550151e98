/*
 * Runs the notice list as a keyword search, without the inherited search menu.
 */
package cn.torrelin.partner.ui.user

import android.os.Bundle
import android.view.View

class SearchNoteFragment : NoticeFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mToolbar!!.menu.clear()

        val key = baseActivity.intent.getStringExtra("KEY_KEY")!!
        // Replaces the inherited page-1 load with results for the KEY_KEY key.
        mViewModel.search(key)
    }
}
