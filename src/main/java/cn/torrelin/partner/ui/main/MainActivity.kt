/*
 * Main screen that hosts a side drawer, a home fragment and a navigation fragment. onCreate must
 * call initViewModel before using mViewModel, and setContentView before touching drawer, toolbar
 * or appbar. After that it adds an optional toolbar action, the drawer toggle and the first
 * fragments. It also registers a timer-driven popup and may show an upgrade dialog. Back presses
 * and onPause close the drawer.
 */
package cn.torrelin.partner.ui.main

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.core.view.GravityCompat
import androidx.lifecycle.Observer
import cn.torrelin.partner.R
import cn.torrelin.partner.model.SaleEntity
import cn.torrelin.partner.ui.balance.SaleFragment
import cn.torrelin.partner.ui.base.FragmentParentActivity
import cn.torrelin.partner.ui.base.IBaseActivity
import cn.torrelin.partner.ui.user.UpgradeFragment
import cn.torrelin.partner.util.UserCache
import cn.torrelin.partner.vo.Resource
import com.biz.util.DrawableHelper
import com.gyf.immersionbar.ImmersionBar
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_main_layout.*

class MainActivity : IBaseActivity<SaleViewModel>() {

    // An open drawer takes the first back press; default handling runs only when it is closed.
    override fun onBackPressed() {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START)
        } else super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initViewModel(SaleViewModel::class.java)
        // The empty observer keeps saleData active while this activity lives; its values are not
        // used here.
        mViewModel.saleData.observe(this, Observer<Resource<SaleEntity>> { })
        window.setBackgroundDrawableResource(R.color.white)
        setContentView(R.layout.activity_main_layout)
        // Only users whose cached info is not normal get the detail action that opens
        // SaleFragment.
        if (!UserCache.Singleton.userCache.userInfo.isNormal) {
            mToolbar!!.menu.add(0,0,0,"详情").setActionView(R.layout.item_action_view).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            mToolbar!!.menu.getItem(0).actionView.setOnClickListener {
                FragmentParentActivity.startActivity(activity,SaleFragment::class.java)
            }
        }
        val toggle = ActionBarDrawerToggle(
                activity, drawer,
                toolbar, R.string.app_name, R.string.app_name
        )
        drawer.addDrawerListener(toggle)
        toggle.syncState()
        // Set after syncState so this icon replaces the one the toggle set.
        toolbar!!.navigationIcon = DrawableHelper.getDrawable(this,R.drawable.ic_navigation_inset)
        // commitAllowingStateLoss does not throw after the state is saved, but the transaction may
        // then be lost. A restored activity gets its fragments back from the saved state.
        if (savedInstanceState == null) supportFragmentManager.beginTransaction().add(R.id.content_frame,HomeFragment()).add(R.id.frame_holder,NavigationFragment()).commitAllowingStateLoss()
        toolbar?.title =  "今日实时销售数据"
        // Each time popTimer calls the consumer, a PopFragment is added over the whole content
        // view.
        mViewModel.popTimer(Consumer<Long> { supportFragmentManager.beginTransaction().add(android.R.id.content,PopFragment()).commitAllowingStateLoss() })
        if (UserCache.Singleton.userCache.isUpgrade(this)) {
            UpgradeFragment().show(supportFragmentManager,"upgrade")
        }
    }

    override fun onPause() {
        super.onPause()
        // The drawer is closed here so the screen comes back with it shut.
        drawer.closeDrawer(GravityCompat.START)
    }

    override fun initImmersionBar() {
        // titleBar(appbar) keeps the app bar clear of the transparent status bar.
        ImmersionBar.with(this).statusBarColor(R.color.color_transparent).titleBar(appbar).init()
    }

    override fun isImmersionBarEnabled(): Boolean {
        return true
    }

    companion object {
        fun start(context: Context) {
            // With CLEAR_TOP and SINGLE_TOP, an existing MainActivity is reused and screens above
            // it are finished. It receives the intent in onNewIntent instead of being recreated.
            context.startActivity(Intent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP).setClass(context,MainActivity::class.java))
        }
    }
}
