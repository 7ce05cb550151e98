/*
 * Shows a store's saved settlement details as a read-only, sectioned list. It takes a Depot from
 * the launching intent, posts its store code to the view model, and rebuilds the list on each
 * successful result. Every StepInfo option becomes a row, and header items split the list into
 * sections. Headers are item type 1, which the pinned decoration keeps stuck at the top while
 * scrolling, and rows are type 0.
 */
package cn.torrelin.partner.ui.cert

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

import cn.torrelin.partner.R
import cn.torrelin.partner.app.addLineDivider
import cn.torrelin.partner.app.dp2px
import cn.torrelin.partner.app.toColor
import cn.torrelin.partner.model.Depot
import cn.torrelin.partner.model.StepInfo
import cn.torrelin.partner.ui.base.BaseViewHolder
import cn.torrelin.partner.ui.base.IBaseFragment
import cn.torrelin.partner.vo.Resource

import com.biz.util.Lists
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.oushangfeng.pinnedsectionitemdecoration.PinnedHeaderItemDecoration
import com.oushangfeng.pinnedsectionitemdecoration.utils.FullSpanUtil

class InfoFragment : IBaseFragment<StepViewModel>() {

    /**
     * Assigned after the observer is registered. The comment above the request explains why the
     * first result still finds it set.
     */
    private lateinit var adapter: ListAdapter

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.recyclerview, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setTitle("查看结算信息")
        initViewModel(StepViewModel::class.java, false)

        // If the extra is missing, depot is null and a null store code is posted.
        val depot: Depot? = baseActivity.intent.getParcelableExtra("KEY_VALUE")

        // Posting the store's code requests its settlement data. The observer only becomes active
        // once the fragment is started, so adapter is already assigned when the first result
        // arrives.
        mViewModel.settlementInfo.postValue(depot?.storeCode)
        mViewModel.settlementInfoLiveData.observe(this, object : Observer<Resource<List<StepInfo>>> {
            override fun onChanged(resource: Resource<List<StepInfo>>?) {
                error(resource)
                if (isSuccess(resource)) {
                    // The list always opens with a type-1 header. Pages 1, 4 and 5 give: header,
                    // page 1 rows, second header, page 4 rows, page 5 rows.
                    var mList = Lists.newArrayList<HeaderItemEntity>().apply {
                        add(HeaderItemEntity(1, "基础资料"))
                    }
                    for (info in resource!!.data!!) {
                        // Both branches add the same rows. The only difference is the extra header
                        // placed before page 4.
                        if (info.appPageNumber == 4 || info.appPageNumber == 5) {
                            if (info.appPageNumber == 4) {
                                mList.apply {
                                    add(HeaderItemEntity(1, "资质信息"))
                                }
                            }
                            for (entity in info.optionInfos!!) {
                                mList.apply {
                                    // Name and value are joined by a space. A null part appears as
                                    // the text "null" through Kotlin's string template.
                                    add(HeaderItemEntity(0, "${entity.optionName} ${entity.optionValue}"))
                                }
                            }
                        } else {
                            for (entity in info.optionInfos!!) {
                                mList.apply {
                                    add(HeaderItemEntity(0, "${entity.optionName} ${entity.optionValue}"))
                                }
                            }
                        }
                    }

                    // Replaces all adapter content with the newly built list, so repeated results
                    // don't accumulate.
                    adapter.setNewData(mList)
                }
            }
        })

        adapter = ListAdapter(mutableListOf<HeaderItemEntity>())

        view.findViewById<RecyclerView>(R.id.list).adapter = adapter

        // Pins items of type 1, the same type FullSpanUtil widens in the adapter below.
        val decoration = PinnedHeaderItemDecoration.Builder(1)
                .setDividerId(R.drawable.divider).enableDivider(false).disableHeaderClick(true).create()
        view.findViewById<RecyclerView>(R.id.list).addItemDecoration(decoration)

        view.findViewById<RecyclerView>(R.id.list).addLineDivider()

    }

    /**
     * itemType defaults to 0 for rows. getItemType unwraps it, so a null type throws.
     */
    private class HeaderItemEntity constructor(val itemType: Int? = 0, val title: String? = null) : MultiItemEntity {
        override fun getItemType(): Int {
            return itemType!!
        }
    }

    private class ListAdapter(data: MutableList<HeaderItemEntity>) : BaseMultiItemQuickAdapter<HeaderItemEntity, BaseViewHolder>(data) {


        override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
            super.onAttachedToRecyclerView(recyclerView)
            // Lets type-1 headers span the full width if the list uses a grid or staggered layout.
            FullSpanUtil.onAttachedToRecyclerView(recyclerView, this, 1)
        }

        override fun onViewAttachedToWindow(holder: BaseViewHolder) {
            super.onViewAttachedToWindow(holder)
            FullSpanUtil.onViewAttachedToWindow(holder, this, 1)
        }

        /**
         * Types 0 and 1 share one layout and differ only in how convert styles it. Type 4 has its
         * own layout, whose text_1 view holds the title.
         */
        init {
            addItemType(1, R.layout.item_settings_layout)
            addItemType(0, R.layout.item_settings_layout)
            addItemType(4, R.layout.item_cert_info_layout)
        }


        override fun convert(helper: BaseViewHolder, item: HeaderItemEntity) {
            // Rows show grey 13 sp text indented 8 dp. Headers get the background colour and dark
            // text. Both hide the secondary text view.
            if (item.getItemType() == 0) {
                helper.itemView.findViewById<TextView>(R.id.title).setTextColor(toColor(R.color.color_999999))
                helper.itemView.findViewById<TextView>(R.id.title).text = item.title
                helper.itemView.findViewById<TextView>(R.id.title).textSize = 13f
                helper.itemView.findViewById<TextView>(R.id.text).visibility = View.GONE
                helper.itemView.findViewById<LinearLayout>(R.id.recycler_container).setPadding(dp2px(8f), 0, 0, 0)
            } else if (item.getItemType() == 1) {
                helper.itemView.setBackgroundResource(R.color.color_background)
                helper.itemView.findViewById<TextView>(R.id.title).text = item.title
                helper.itemView.findViewById<TextView>(R.id.title).setTextColor(toColor(R.color.color_212121))
                helper.itemView.findViewById<TextView>(R.id.text).visibility = View.GONE
            } else if (item.getItemType() == 4) {
                helper.itemView.findViewById<TextView>(R.id.text_1).text = item.title
            }
        }

    }

}
