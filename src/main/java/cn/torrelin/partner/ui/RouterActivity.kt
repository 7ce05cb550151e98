/*
 * Shows one screen chosen by query parameters on the launching intent's URI. "name" picks a
 * fragment class, which is created and placed either inside a toolbar layout or straight into the
 * window content. "toolbar" and "immbar" pick the layout and the status-bar styling. The
 * "feedbackItem" name instead stores the depot in the user cache and hands off to a detail
 * activity. Activity results are passed on to the hosted fragment.
 */
package cn.torrelin.partner.ui

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import cn.torrelin.partner.R
import cn.torrelin.partner.model.DepotEntity
import cn.torrelin.partner.ui.balance.ProductInfoFragment
import cn.torrelin.partner.ui.balance.SaleFragment
import cn.torrelin.partner.ui.balance.SaleHistoryFragment
import cn.torrelin.partner.ui.balance.TabFragment
import cn.torrelin.partner.ui.base.IBaseActivity
import cn.torrelin.partner.ui.base.IBaseFragment
import cn.torrelin.partner.ui.depot.MonthOnMonthFragment
import cn.torrelin.partner.ui.depot.YearOnYearFragment
import cn.torrelin.partner.ui.feedback.FeedbackDetailActivity
import cn.torrelin.partner.ui.feedback.FeedbackTabFragment
import cn.torrelin.partner.ui.finance.FinanceFragment
import cn.torrelin.partner.ui.history.SaleDataFragment
import cn.torrelin.partner.ui.login.LoginFragment
import cn.torrelin.partner.ui.user.SettingsFragment
import cn.torrelin.partner.ui.user.UserCenterFragment
import cn.torrelin.partner.util.UserCache

import com.biz.base.BaseViewModel
import com.gyf.immersionbar.ImmersionBar

class RouterActivity : IBaseActivity<BaseViewModel>() {

    /**
     * Set only when the created fragment is an IBaseFragment, so onActivityResult can forward to
     * it; it stays null otherwise.
     */
    private var baseFragment: IBaseFragment<*>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val data = intent.data
        // With no URI, or later with no name, the method returns without setting content or
        // finishing the activity.
        data ?: return
        val name = data.getQueryParameter("name")
        // Both flags default to true when absent, so "?name=settings" gets the toolbar layout and
        // its status-bar styling. A value of "false" or "0" turns a flag off.
        val hasToolBar = data.getBooleanQueryParameter("toolbar", true)
        val hasImmBar = data.getBooleanQueryParameter("immbar", true)
        name ?: return
        // Several names map to ProductInfoFragment, and this code passes the name on to nothing,
        // so those routes build the same fragment. An unknown name returns with nothing shown.
        val clazz = when(name) {
            "currentData" -> SaleFragment::class.java
            "currentOrder" -> TabFragment::class.java
            "depotData" -> ProductInfoFragment::class.java
            "userCenter" -> UserCenterFragment::class.java
            "currentProduct" -> ProductInfoFragment::class.java
            "currentAll" -> ProductInfoFragment::class.java
            "historyData" -> SaleHistoryFragment::class.java
            "attrData" -> ProductInfoFragment::class.java
            "classData" -> ProductInfoFragment::class.java
            "totalData" -> FinanceFragment::class.java
            "qoq" -> YearOnYearFragment::class.java   // 同比
            "yoy" -> MonthOnMonthFragment::class.java // 环比
            "settings" -> SettingsFragment::class.java
            "login" -> LoginFragment::class.java
            "saleData" -> SaleDataFragment::class.java
            "feedback" -> FeedbackTabFragment::class.java
            "feedbackItem" -> {
                // This route starts a separate activity instead of hosting a fragment; the id and
                // depot extras are null when those query values are absent.
                val intent = Intent(this, FeedbackDetailActivity::class.java)
                intent.putExtra("KEY_ID", data.getQueryParameter("id"))
                intent.putExtra("KEY_DATA", data.getQueryParameter("depot"))
                val depotName = data.getQueryParameter("depotname")
                val depotCode = data.getQueryParameter("code")
                // The depot is written to the shared cache before the detail activity starts, so
                // it is already there when that screen runs; name and code may be null.
                UserCache.Singleton.userCache.depot = DepotEntity(depotName, depotCode)
                startActivity(intent)
                // Finishing here removes the router from the back stack behind the detail screen.
                finish()
                return
            }
            else -> return
        }

        // The toolbar layout provides frame_holder as the container, and its status-bar styling
        // runs right after the layout is set.
        if (hasToolBar) {
            setContentView(R.layout.activity_with_toolbar_layout)
            if (hasImmBar) {
                initToolbarImmersionBar()
            }
            // The fragment is created by class name with no arguments bundle.
            val fragment = Fragment.instantiate(
                activity,
                clazz.name
            )
            if (fragment is IBaseFragment<*>) {
                baseFragment = fragment
            }
            // Tagging with the class name lets the fragment be found later with findFragmentByTag.
            val fragmentTransaction = supportFragmentManager.beginTransaction()
            fragmentTransaction.replace(
                R.id.frame_holder, fragment,
                clazz.name
            )
            // Unlike a plain commit, this does not throw if state was already saved, but the
            // transaction may then be lost on restore.
            fragmentTransaction.commitAllowingStateLoss()
        } else {
            // Without a toolbar, the decor view is the root and the fragment fills
            // android.R.id.content directly.
            setRootView( window.decorView as ViewGroup)
            initProgressLayout()
            val fragment = Fragment.instantiate(
                activity,
                clazz.name
            )
            if (fragment is IBaseFragment<*>) {
                baseFragment = fragment
            }
            val fragmentTransaction = supportFragmentManager.beginTransaction()
            fragmentTransaction.replace(
                android.R.id.content, fragment,
                clazz.name
            )
            fragmentTransaction.commitAllowingStateLoss()
            // In this branch the plain dark-font styling is applied after the commit, not the
            // toolbar variant.
            if (hasImmBar) {
                initImmersionBar()
            }
        }
    }

    override fun initImmersionBar() {
        ImmersionBar.with(this)
            .statusBarDarkFont(true)
            .init()
    }

    /**
     * Pads the appbar view below a white status bar with dark icons; it needs the toolbar layout
     * to be set first.
     */
    fun initToolbarImmersionBar() {
        ImmersionBar.with(this)
            .titleBar(io.dcloud.H5F5B371D.R.id.appbar)
            .statusBarColorInt(getColors(R.color.white))
            .statusBarDarkFont(true)
            .init()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results reach the fragment only when it was recorded as baseFragment.
        baseFragment?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }
}
