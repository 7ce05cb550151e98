/*
 * Fills the drawer from the cached user and logs out through the view model. The button calls
 * logout, and an observer tied to the view's lifecycle watches the logout result. When the status
 * is SUCCESS, it leaves the app's screens for the login screen.
 */
package cn.torrelin.partner.ui.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.lifecycle.Observer
import cn.torrelin.partner.R
import cn.torrelin.partner.ui.base.FragmentParentActivity
import cn.torrelin.partner.ui.base.IBaseFragment
import cn.torrelin.partner.ui.login.LoginFragment
import cn.torrelin.partner.util.UserCache
import cn.torrelin.partner.vo.Status

/**
 * The drawer of MainActivity: who is logged in, and logging out through the activity's SaleViewModel.
 */
class NavigationFragment : IBaseFragment<SaleViewModel>() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_navigation_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViewModel(SaleViewModel::class.java)
        // Read once when the view is made; later changes to the cache do not update these texts.
        val user = UserCache.Singleton.userCache.userInfo
        view.findViewById<TextView>(R.id.title).text = user.userName
        view.findViewById<TextView>(R.id.text).text = user.terminalName
        view.findViewById<View>(R.id.btn).setOnClickListener { mViewModel.logout() }
        mViewModel.logout.observe(viewLifecycleOwner, Observer { r ->
            error(r)
            if (r!!.status == Status.SUCCESS) {
                // Finishes this activity and those below it in the task, then opens login
                // full-screen, since toolbar is false.
                ActivityCompat.finishAffinity(baseActivity)
                FragmentParentActivity.startActivity(baseActivity, LoginFragment::class.java, false)
            }
        })
    }
}
