/*
 * Abstract base for a data screen with three filter tabs: channel, product type and product
 * attribute. When the view is created, it pairs each filter fragment with its tab label and
 * watches a shared FilterViewModel. Dismiss events clear a tab's selected state, and selection
 * events write the chosen name into the tab and pass its id to a subclass setter. Tapping a tab's
 * layout calls switchBtn, which adds that panel to the activity's content_frame on first use and
 * toggles it on later taps.
 */
package cn.torrelin.partner.ui.balance

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer

import cn.torrelin.partner.R
import cn.torrelin.partner.dao.FilterEntity
import cn.torrelin.partner.ui.base.IBaseDepotDelegate
import cn.torrelin.partner.ui.base.IBaseFragment
import cn.torrelin.partner.ui.filter.BaseFilterFragment
import cn.torrelin.partner.ui.filter.ChannelFragment
import cn.torrelin.partner.ui.filter.FilterViewModel
import cn.torrelin.partner.ui.filter.ProductAttrFragment
import cn.torrelin.partner.ui.filter.ProductTypeFragment

import com.biz.base.BaseViewModel
import com.biz.util.Lists

/**
 * Subclasses supply Q as the view model type for IBaseFragment and must implement the four setters
 * that receive filter ids.
 */
abstract class BaseDataFragment<Q : BaseViewModel> : IBaseFragment<Q>(), IBaseDepotDelegate {
    private var attrFragment: BaseFilterFragment? = null
    private var channelFragment: BaseFilterFragment? = null
    private var typeFragment: BaseFilterFragment? = null
    /**
     * Each entry pairs one filter panel with the tab label whose selected state mirrors it;
     * switchBtn walks the entries by position.
     */
    private val filterChangeList = Lists.newArrayList<FilterChange>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_data_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        baseActivity.window.setBackgroundDrawableResource(R.color.white)
        // Order of adding sets the index switchBtn uses: 0 channel, 1 type, 2 attr, matching the
        // click listeners below. A recreated view starts the list again.
        filterChangeList.clear()
        // Fresh fragment instances are built here, so each reports isAdded false until its first
        // tab tap adds it.
        filterChangeList.add(FilterChange(ChannelFragment(), view.findViewById(R.id.tv_channel)))
        filterChangeList.add(FilterChange(ProductTypeFragment(), view.findViewById(R.id.tv_type)))
        filterChangeList.add(FilterChange(ProductAttrFragment(), view.findViewById(R.id.tv_attr)))
        val textView = view.findViewById<AppCompatTextView>(R.id.text)
        registerListener(textView)
        registerViewModel(this)
        val filterViewModel = registerViewModel(FilterViewModel::class.java, false)
        // The dismiss value names which panel closed; only channel, type and attr match a tab, and
        // null or any other string changes nothing.
        filterViewModel.dismiss.observe(this, object : Observer<String?> {
            override fun onChanged(s: String?) {
                if (s != null) {
                    when (s) {
                        "channel" -> {
                            val textView = view.findViewById<TextView>(R.id.tv_channel)
                            textView.isSelected = false
                        }
                        "type" -> {
                            val textView = view.findViewById<TextView>(R.id.tv_type)
                            textView.isSelected = false
                        }
                        "attr" -> {
                            val textView = view.findViewById<TextView>(R.id.tv_attr)
                            textView.isSelected = false
                        }
                    }
                }
            }
        })
        // A null entity throws at the non-null assertion; otherwise the name is shown on the tab
        // and the id goes to the subclass. The type and attr observers below follow the same
        // steps.
        filterViewModel.getChannel.observe(this, Observer<FilterEntity?> { filterEntity ->
            val textView = view.findViewById<TextView>(R.id.tv_channel)
            textView.text = filterEntity!!.name
            setChannel(filterEntity.id)
        })
        filterViewModel.getType.observe(this, Observer<FilterEntity?> { filterEntity ->
            val textView = view.findViewById<TextView>(R.id.tv_type)
            textView.text = filterEntity!!.name
            setType(filterEntity.id)
        })
        filterViewModel.getAttr.observe(this, Observer<FilterEntity?> { filterEntity ->
            val textView = view.findViewById<TextView>(R.id.tv_attr)
            textView.text = filterEntity!!.name
            setAttr(filterEntity.id)
        })
        // The whole layout is the click target, and the index passed must match the panel's
        // position in filterChangeList.
        view.findViewById<LinearLayout>(R.id.layout_channel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                switchBtn(0)
            }
        })
        view.findViewById<LinearLayout>(R.id.layout_type).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                switchBtn(1)
            }
        })
        view.findViewById<LinearLayout>(R.id.layout_attr).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                switchBtn(2)
            }
        })
    }

    // Toggles the filter panel at the given index and hides all the others.
    fun switchBtn(index: Int) {
        // For example, switchBtn(1) with the channel panel open: i=0 deselects channel and hides
        // it, i=1 flips type to selected and adds or shows it, and i=2 deselects attr.
        for ((i, filterChange) in filterChangeList.withIndex()) {
            if (index == i) {
                filterChange.textView.isSelected = !filterChange.textView.isSelected
                // On the first tap the label goes from unselected to selected and the add makes
                // the panel visible, so the label and panel stay in step.
                if (filterChange.fragment.isAdded) {
                    if (filterChange.textView.isSelected) {
                        baseActivity.getSupportFragmentManager().beginTransaction().show(filterChange.fragment).commitAllowingStateLoss()
                    } else {
                        baseActivity.getSupportFragmentManager().beginTransaction().hide(filterChange.fragment).commitAllowingStateLoss()
                    }
                } else {
                    // The tag is the fragment's class name, and later taps take the show or hide
                    // branch above.
                    baseActivity.getSupportFragmentManager().beginTransaction().add(R.id.content_frame, filterChange.fragment,
                            filterChange.fragment.javaClass.name).commitAllowingStateLoss()
                }
            } else {
                // A panel that was never added, or is already hidden, gets no transaction.
                filterChange.textView.isSelected = false
                if (filterChange.fragment.isAdded && filterChange.fragment.isVisible) baseActivity.getSupportFragmentManager().beginTransaction().hide(filterChange.fragment).commitAllowingStateLoss()
            }
        }
    }

    /**
     * Each setter receives the id of the FilterEntity chosen in the matching panel.
     */
    abstract fun setAttr(s: String)

    abstract fun setChannel(s: String)

    /**
     * No code in this class calls setDepot; it is left to subclasses through IBaseDepotDelegate.
     */
    abstract override fun setDepot(s: String)

    abstract fun setType(s: String)
}
