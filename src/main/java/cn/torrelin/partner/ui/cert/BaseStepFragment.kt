/*
 * Base for the certification step fragments. Each one binds to the shared StepViewModel when
 * attached. Handling back removes only this fragment with a slide animation.
 */
package cn.torrelin.partner.ui.cert

import android.content.Context
import cn.torrelin.partner.R
import cn.torrelin.partner.ui.base.IBaseFragment
import com.biz.base.FragmentBackHelper

abstract class BaseStepFragment : IBaseFragment<StepViewModel>(), FragmentBackHelper {

    override fun onBackPressed(): Boolean {
        // Returning true marks the back press as handled, so the host goes no further after this
        // fragment is removed.
        baseActivity.supportFragmentManager.beginTransaction().setCustomAnimations(R.anim.right_in, R.anim.left_out)
            .remove(this).commit()
        return true
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Runs in onAttach, which comes before onCreateView and onViewCreated, so subclasses can
        // use mViewModel in their view setup.
        initViewModel(StepViewModel::class.java, false)
    }
}
