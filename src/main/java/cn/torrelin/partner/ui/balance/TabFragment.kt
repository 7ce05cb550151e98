/*
 * Shows the real-time order screen as two tabs, sales orders and delivery orders, each a child
 * fragment in a ViewPager linked to a TabLayout. lazyLoad and setDepot are empty, so this fragment
 * loads no data itself.
 */
package cn.torrelin.partner.ui.balance

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import cn.torrelin.partner.R
import cn.torrelin.partner.ui.base.IBaseDepotDelegate
import com.biz.base.BaseLazyFragment
import com.biz.base.BaseViewModel
import com.biz.base.FragmentAdapter
import com.biz.util.Lists
import com.google.android.material.tabs.TabLayout

class TabFragment : BaseLazyFragment<BaseViewModel>(),IBaseDepotDelegate {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_tab_layout,container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitle("实时订单")
        // This sets the background of the host activity's window, not just this fragment's view.
        baseActivity.window.setBackgroundDrawableResource(R.color.white)
        view.findViewById<TabLayout>(R.id.tabs).setTabTextColors(
            getColors(R.color.color_212121), getColors(R.color.base_color)
        )
        view.findViewById<TabLayout>(R.id.tabs).setSelectedTabIndicatorColor(getColors(R.color.base_color))
        val titles = Lists.newArrayList("销售订单","配送订单")
        val fragments = Lists.newArrayList<Fragment>(
            SaleOrderFragment(),
            DeliveryOrderFragment()
        )

        // The child fragment manager ties the page fragments to this fragment's lifecycle.
        view.findViewById<ViewPager>(R.id.viewpager).apply {
            adapter = FragmentAdapter(childFragmentManager,fragments,titles)
        }
        // A limit of 2 is more than the two pages need, so neither page is destroyed when the user
        // switches tabs.
        view.findViewById<ViewPager>(R.id.viewpager).offscreenPageLimit = 2
        // The tabs take their labels from the adapter's titles, so the titles list must stay in
        // the same order as the fragments.
        view.findViewById<TabLayout>(R.id.tabs).setupWithViewPager(view.findViewById<ViewPager>(R.id.viewpager))

        var text = view.findViewById<TextView>(R.id.text)
        registerListener(text)
    }

    override fun lazyLoad() {

    }

    override fun setDepot(depot: String) {

    }

}
