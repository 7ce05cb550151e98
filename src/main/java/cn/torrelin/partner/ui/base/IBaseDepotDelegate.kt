/*
 * Default wiring for screens that filter by depot: registerViewModel binds a DepotViewModel to the
 * fragment, mirrors its depot list into the host activity's title and text views, and forwards ids
 * to the implementer's setDepot, while registerListener opens the chooser.
 */
package cn.torrelin.partner.ui.base

import android.view.View
import android.widget.TextView

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import cn.torrelin.partner.ui.depot.DepotChooseFragment
import cn.torrelin.partner.ui.depot.DepotViewModel

import com.biz.R
import com.biz.base.BaseActivity
import com.biz.util.Lists

interface IBaseDepotDelegate {

    fun registerViewModel(fragment: IBaseFragment<*>, isSingle: Boolean = false): DepotViewModel{
        val viewModel = fragment.registerViewModel(DepotViewModel::class.java, false)
        viewModel.isSingle = isSingle
        // Both views are looked up in the host activity, so its layout must contain these ids
        // before this runs.
        val title = fragment.baseActivity!!.findViewById<TextView>(R.id.title)
        val text = fragment.baseActivity!!.findViewById<TextView>(R.id.text)

        // Observing with the fragment ties updates to its lifecycle.
        viewModel.depots.observe(fragment as LifecycleOwner, Observer {
            if(Lists.isNotEmpty(it)){
                text.setText("选择")
                // Names are joined by four spaces, so depots A and B show "A    B".
                title.setText(it!!.joinToString("    "){ it.name })
                // Selected depots are passed on as comma-separated ids
                setDepot(it.joinToString(","){ it.id })
            }else{
                // A null or empty list resets the title and passes an empty id string.
                setDepot("")
                text.setText("选择")
                title.setText("全部门店")
            }
        })
        return viewModel
    }

    fun setDepot(depotIds: String)

    fun registerListener(v: View){
        v.setOnClickListener {
            // The clicked view's context must be a BaseActivity, or this cast throws.
            DepotChooseFragment.startFragment(it.context as BaseActivity)
        }
    }
}
