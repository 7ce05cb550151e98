/*
 * Builds the feedback screen: a toolbar with store-selection and search actions above two tabs,
 * each a FeedbackFragment created with a different status string. A DepotViewModel is registered
 * in single-choice mode and seeded with the cached depot, if any, so its depots list tells the
 * search action whether a store is chosen. The store action opens DepotChooseFragment. The search
 * action opens FeedbackSearchFragment in a FragmentParentActivity, but only when depots holds at
 * least one entry.
 */
package cn.torrelin.partner.ui.feedback

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import cn.torrelin.partner.R
import cn.torrelin.partner.ui.base.FragmentParentActivity
import cn.torrelin.partner.ui.base.IBaseDepotDelegate
import cn.torrelin.partner.ui.base.IBaseFragment
import cn.torrelin.partner.ui.depot.DepotChooseFragment
import cn.torrelin.partner.ui.depot.DepotViewModel
import cn.torrelin.partner.util.UserCache

import com.biz.base.BaseActivity
import com.biz.base.FragmentAdapter
import com.biz.util.Lists
import com.biz.util.ToastUtils
import com.google.android.material.tabs.TabLayout
import com.gyf.immersionbar.ImmersionBar

class FeedbackTabFragment : IBaseFragment<FeedbackViewModel>(), IBaseDepotDelegate {

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.activity_feedback, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        baseActivity.window.setBackgroundDrawableResource(R.color.white)
        (mToolbar as com.biz.widget.Toolbar).setWidth(200)
        (mToolbar as com.biz.widget.Toolbar).setTextBoldStyle()
        // isSingle limits the choice to one store. postValue delivers on the main thread later, so
        // depots.value can still be unset right after this call.
        val depotViewModel = registerViewModel(DepotViewModel::class.java, false)
        depotViewModel.isSingle = true
        val depot = UserCache.Singleton.userCache.depot
        if (depot != null) {
            depotViewModel.depots.postValue(Lists.newArrayList(depot))
        }
        mToolbar?.setTitle("资源反馈")
        baseActivity.window.setBackgroundDrawableResource(R.color.white)
        view.findViewById<TabLayout>(R.id.tabs).setTabTextColors(
                getColors(R.color.color_212121), getColors(R.color.base_color))
        view.findViewById<TabLayout>(R.id.tabs).setSelectedTabIndicatorColor(getColors(R.color.base_color))
        // Titles and fragments are paired by index: the first tab uses WAIT_UPLOADED and the
        // second uses UPLOADED.
        val titles = Lists.newArrayList("待反馈订单", "已反馈订单")
        val fragments = Lists.newArrayList<Fragment>(
                FeedbackFragment.newInstance("WAIT_UPLOADED"),
                FeedbackFragment.newInstance("UPLOADED"))
        view.findViewById<ViewPager>(R.id.viewpager).adapter = FragmentAdapter(
                childFragmentManager, fragments, titles)
        // With only two pages, a limit of 2 keeps both tab fragments alive while switching between
        // them.
        view.findViewById<ViewPager>(R.id.viewpager).offscreenPageLimit = 2
        // The tab labels come from the titles list passed to FragmentAdapter.
        view.findViewById<TabLayout>(R.id.tabs).setupWithViewPager(view.findViewById<ViewPager>(R.id.viewpager))


        // Item ids 1 and 2 are matched in the click listener below. SHOW_AS_ACTION_ALWAYS keeps
        // both icons on the toolbar instead of in an overflow menu.
        mToolbar?.menu!!.add(Menu.NONE, 1, 1, "门店选择").setIcon(R.drawable.vector_depot).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        mToolbar?.menu!!.add(Menu.NONE, 2, 2, "搜索").setIcon(R.drawable.vector_search).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        mToolbar?.setNavigationOnClickListener { baseActivity.onBackPressed() }
        mToolbar?.setOnMenuItemClickListener { item ->
            if (item.itemId == 1) {
                DepotChooseFragment.startFragment(view.context as BaseActivity, true)
            } else if (item.itemId == 2) {
                // When depots has length 0, a toast asks for a store and the search screen is not
                // opened.
                if (0 == Lists.getLength(depotViewModel.depots.value)) {
                    ToastUtils.showLong(baseActivity, "请选择一个门店")
                    return@setOnMenuItemClickListener false
                }
                FragmentParentActivity.startActivity(baseActivity, FeedbackSearchFragment::class.java, false)
            }
            // Every branch returns false, so the click is reported as not consumed.
            false
        }
    }

    override fun setDepot(depotId: String) {

    }

    override fun isImmersionBarEnabled(): Boolean {
        return true
    }

    /**
     * titleBar pads the toolbar below the status bar, which is white with dark icons.
     */
    override fun initImmersionBar() {
        ImmersionBar.with(this)
                .titleBar(io.dcloud.H5F5B371D.R.id.toolbar)
                .statusBarDarkFont(true)
                .statusBarColor(R.color.white)
                .init()
    }
}
