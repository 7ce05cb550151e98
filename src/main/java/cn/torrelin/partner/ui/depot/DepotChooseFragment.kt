/*
 * Shows a store picker that slides in over the host activity's content and collects the stores the
 * user picks into a horizontal strip of removable chips. The province list, filled from
 * dataCompany, nests area lists that in turn nest store grids; if the flat data stream emits, the
 * same RecyclerView switches to a three-column store grid. One CheckedAdapter is handed to every
 * nested adapter, so a tap on a store, area checkbox or province checkbox flips the entities'
 * checked flags and adds or removes them from one shared selection set. Data observers on the
 * nested adapters push all-checked state back up to the parent rows. The done menu posts the
 * selection to the view model's depots LiveData and hides the fragment, which startFragment and
 * removeFragment find by the tag "depot".
 */
package cn.torrelin.partner.ui.depot

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.torrelin.partner.R
import cn.torrelin.partner.api.IDepot
import cn.torrelin.partner.app.dip2px
import cn.torrelin.partner.http.LiveDataBus
import cn.torrelin.partner.model.DepotEntity
import cn.torrelin.partner.ui.base.BaseToolbarFragment
import cn.torrelin.partner.ui.base.BaseViewHolder
import cn.torrelin.partner.ui.filter.FilterViewModel
import cn.torrelin.partner.ui.holder.EmptyViewHolder
import cn.torrelin.partner.vo.Resource
import com.biz.base.BaseActivity
import com.biz.base.FragmentBackHelper
import com.biz.util.Lists
import com.biz.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.gyf.immersionbar.ImmersionBar
import com.scwang.smartrefresh.layout.SmartRefreshLayout

/**
 * The host activity can route back presses here through FragmentBackHelper.onBackPressed.
 */
class DepotChooseFragment : BaseToolbarFragment<DepotViewModel>(), FragmentBackHelper {

    /**
     * listAdapter drives the province tree, depotAdapter the flat store grid, and adapter the chip
     * strip of chosen stores that both of them share.
     */
    private lateinit var listAdapter: ProvinceAdapter
    private lateinit var depotAdapter: DepotAdapter
    private lateinit var adapter: CheckedAdapter
    override fun isImmersionBarEnabled(): Boolean = true

    /**
     * titleBar offsets the app bar below the status bar, which is drawn white with dark icons.
     */
    override fun initImmersionBar() {
        ImmersionBar.with(this)!!.titleBar(io.dcloud.H5F5B371D.R.id.appbar).statusBarDarkFont(true).statusBarColor(R.color.white).init()
    }

    /**
     * A fixed IDepot whose id is this object's own toString() and whose name is a literal.
     */
    val depot = object : IDepot {
        override val id: String
            get() = toString()
        override val name: String
            get() = "环球中心店"
    }

    /**
     * Reports the press as consumed only while the fragment is attached and visible. It then
     * removes the fragment with the slide animation; otherwise it returns false so the activity
     * handles the press.
     */
    override fun onBackPressed(): Boolean {
        if (isAdded && isVisible) {
            removeFragment(baseActivity)
            return true
        }
        return false
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
    }

    override fun getLayoutResId(): Int = R.layout.fragment_depot_choose_layout


    /**
     * initViewModel must run before any listener or observer below touches mViewModel.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val list: RecyclerView = view.findViewById(io.dcloud.H5F5B371D.R.id.list)

        initViewModel(DepotViewModel::class.java,false)

        // This is null when the fragment has no arguments; only an explicit true makes the search
        // bar visible further down.
        val showSearchBar = arguments?.getBoolean("KEY_BOOLEAN", false)

        // Registers the shared FilterViewModel and writes "dismiss" into its dismiss LiveData as
        // this picker opens.
        registerViewModel(FilterViewModel::class.java, false)?.dismiss?.value = "dismiss"

        setTitle("选择门店")
        baseActivity.window.setBackgroundDrawableResource(R.color.white)

        val list1: RecyclerView = view.findViewById(io.dcloud.H5F5B371D.R.id.list1)
        // A horizontal GridLayoutManager with span 3 lays the chips out in three rows that scroll
        // sideways.
        list1.layoutManager = androidx.recyclerview.widget.GridLayoutManager(baseActivity, 3, RecyclerView.HORIZONTAL, false)
        list1.isFocusableInTouchMode = false
        list1.isNestedScrollingEnabled = false

        // Tapping a chip unchecks the entity and drops it from the selection set. It then rebinds
        // the flat grid and recomputes the province flags, so the add icons and header checkboxes
        // show the removal; the position argument is not used.
        adapter = CheckedAdapter(Lists.newArrayList(), object : OnFilterListener {
            override fun click(position: Int, item: DepotEntity) {
                item.checked = false
                adapter.remove(item)
                depotAdapter.notifyDataSetChanged()
                listAdapter.notifyDataChange()
            }
        })
        // The strip must be bound here because notifyDataChangedScroll reads the adapter's
        // recyclerView.
        adapter.bindToRecyclerView(list1)
        list1.adapter = adapter

        val padding5 = dip2px(5)
        list.setPadding(padding5, padding5, padding5, padding5)
        list.isFocusableInTouchMode = false
        list.isNestedScrollingEnabled = false
        list.layoutManager = LinearLayoutManager(baseActivity)
        // The province adapter and the flat adapter get the same CheckedAdapter, so picks from
        // either view end up in one selection set.
        listAdapter = ProvinceAdapter(Lists.newArrayList(), adapter)
        list.overScrollMode = View.OVER_SCROLL_NEVER
        list.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY

        // 所有门店
        depotAdapter = DepotAdapter(Lists.newArrayList(), adapter)

        mToolbar?.menu?.add(0, 0, 0, "完成")?.run {
            setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        }

        // In single-select mode, more than one chip shows a toast and keeps the picker open.
        // Otherwise the picks are posted and the fragment is hidden without animation rather than
        // removed, so startFragment later shows the same instance with its selection intact.
        mToolbar?.setOnMenuItemClickListener { menuItem: MenuItem? ->
            if (mViewModel.isSingle && Lists.getLength(adapter.data) > 1) {
                ToastUtils.showLong(baseActivity,"只能选择一个门店")
                return@setOnMenuItemClickListener true
            }

            // The fragment's own depots observer also receives this list and resets the strip rows
            // from it.
            mViewModel.depots.postValue(adapter.data)
            removeFragment(baseActivity, false)
            return@setOnMenuItemClickListener true
        }

        if (true == showSearchBar) {
            view.findViewById<TextView>(R.id.searchbar).visibility = View.VISIBLE
        } else {
            view.findViewById<TextView>(R.id.searchbar).visibility = View.GONE
        }

        // Flattens the loaded tree into its STORE leaves before opening the search screen. While
        // dataCompany has not delivered, the tree is empty and only a toast appears.
        // putParcelableArrayListExtra requires DepotEntity to be Parcelable.
        view.findViewById<TextView>(R.id.searchbar).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                val stores = hashSetOf<DepotEntity>()
                getDepotList(listAdapter.data, stores)
                if (stores.isEmpty()) {
                    ToastUtils.showLong(baseActivity, "请等待数据加载完成")
                    return
                }
                val intent = Intent(context, DepotSearchActivity::class.java)
                intent.putParcelableArrayListExtra("KEY_LIST", ArrayList(stores.toList()))
                startActivity(intent)
            }
        })

        val refreshLayout: SmartRefreshLayout = view.findViewById(io.dcloud.H5F5B371D.R.id.refreshLayout)
        // Both pull-to-refresh and load-more are off; the layout is only passed to
        // EmptyViewHolder.loading.
        refreshLayout.setEnableRefresh(false)
        refreshLayout.setEnableLoadmore(false)

        // Both adapters show a progress view until their first data arrives.
        EmptyViewHolder.progressView(baseActivity, listAdapter)
        EmptyViewHolder.progressView(baseActivity, depotAdapter)

        mViewModel.depots.observe(this, object : Observer<List<DepotEntity>> {
            override fun onChanged(t: List<DepotEntity>?) {
                adapter.setNewData(t)
            }
        })

        // On every emission, even a failed one, this swaps in a three-column grid and the flat
        // depotAdapter. From then on the province tree is no longer shown. The retry callback
        // reloads through mViewModel.get().
        mViewModel.data.observe(this, Observer<Resource<List<DepotEntity>?>> { resource ->
            EmptyViewHolder.loading(baseActivity, resource, depotAdapter, refreshLayout, {
                mViewModel.get()
            })

            list.layoutManager = androidx.recyclerview.widget.GridLayoutManager(baseActivity, 3)
            if (isSuccess(resource)) {
                depotAdapter.setNewData(resource.data)
            }
            list.adapter = depotAdapter
        })

        // The province tree is the initial adapter; it stays until the data stream above emits.
        list.adapter = listAdapter

        // The sticky headers are grouped by listAdapter.getHeaderId, and the touch listener maps a
        // tap on a header to the position of its first row.
        val headersDecor =
            com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration(listAdapter)
        val touchListener = com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersTouchListener(list, headersDecor)
        touchListener.setOnHeaderClickListener(object : com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersTouchListener.OnHeaderClickListener {
            // Flips isExpand on the tapped province and rebinds the row; convert reads that flag
            // to show the nested list and rotate the arrow.
            override fun onHeaderClick(header: View, position: Int, headerId: Long) {
                listAdapter.getItem(position)?.run {
                    listAdapter.getItem(position)?.isExpand = !listAdapter.getItem(position)?.isExpand!!
                }
                listAdapter.notifyItemChanged(position)
            }
        })
        list.addItemDecoration(headersDecor)
        list.addOnItemTouchListener(touchListener)

        // Fills the province tree; the !! throws if a null resource is ever emitted.
        mViewModel.dataCompany.observe(this, Observer<Resource<List<DepotEntity>?>> { resource ->
            EmptyViewHolder.loading(baseActivity, resource!!, listAdapter, refreshLayout, {
                mViewModel.get()
            })
            if (isSuccess(resource)) {
                listAdapter.setNewData(resource.data)
            }
        })

        // Any "searchDepots" event closes the picker with animation; the delivered entity is not
        // read here.
        LiveDataBus.get().with("searchDepots", DepotEntity::class.java).observe(this, object : Observer<DepotEntity> {
            override fun onChanged(item: DepotEntity?) {
                //如果搜索 直接关闭
                removeFragment(baseActivity)
            }
        })
    }

    /**
     * Depth-first walk: an entity whose unitType equals "STORE", ignoring case, is collected as a
     * leaf, and every other entity recurses into non-empty chindren. A store's own chindren are
     * never visited. The HashSet drops duplicates by DepotEntity equality. For example, a province
     * holding two areas with three stores each yields six entries.
     */
    fun getDepotList(depots: List<DepotEntity>?, list: HashSet<DepotEntity>) {
        depots?.forEach {
            if ("STORE".equals(it.unitType, true)) {
                list.add(it)
            } else {
                val chindren = it.chindren
                if (null != chindren && true == !chindren.isEmpty()) {
                    getDepotList(chindren, list)
                }
            }
        }
    }

    companion object {

        /**
         * The first call creates the fragment with its arguments and adds it over
         * android.R.id.content. Later calls only show the existing, hidden instance, so a new
         * showSearchBar value is ignored on reuse.
         */
        fun startFragment(activity: BaseActivity, showSearchBar: Boolean = false) {
            var fragment = activity.supportFragmentManager.findFragmentByTag("depot")
            if (null == fragment) {
                fragment = DepotChooseFragment()
                val arguments = Bundle()
                arguments.putBoolean("KEY_BOOLEAN", showSearchBar)
                fragment.arguments = arguments

                activity.supportFragmentManager
                        .beginTransaction()
                        .setCustomAnimations(R.anim.abc_slide_in_top, R.anim.abc_slide_out_top)
                        .add(android.R.id.content, fragment, "depot")
                        .commitAllowingStateLoss()
            } else {
                activity.supportFragmentManager
                        .beginTransaction()
                        .setCustomAnimations(R.anim.abc_slide_in_top, R.anim.abc_slide_out_top)
                        .show(fragment)
                        .commitAllowingStateLoss()
            }
        }

        /**
         * With anim true the fragment is removed with the slide, and the next startFragment builds
         * a new one with an empty selection. With anim false it is only hidden, keeping its state.
         * If no fragment carries the tag "depot", nothing happens.
         */
        fun removeFragment(activity: BaseActivity, anim: Boolean = true) {
            val fragment = activity.supportFragmentManager.findFragmentByTag("depot")
            if (null != fragment) {
                val beginTransaction = activity.supportFragmentManager.beginTransaction()
                if (anim) {
                    beginTransaction.setCustomAnimations(R.anim.abc_slide_in_top, R.anim.abc_slide_out_top)
                    beginTransaction.remove(fragment)
                } else {
                    beginTransaction.hide(fragment)
                }
                beginTransaction.commitAllowingStateLoss()
            }
        }

        private interface OnFilterListener {
            fun click(position: Int, item: DepotEntity)
        }

        /**
         * The rows are always rebuilt from the `set` field, so an entity appears at most once, and
         * the order follows HashSet iteration, not tap order. setNewData from outside replaces the
         * rows but leaves `set` as it was, and the next add or remove rebuilds the rows from
         * `set`.
         */
        private class CheckedAdapter(data: List<DepotEntity>? = null, var listener: OnFilterListener? = null) : BaseQuickAdapter<DepotEntity, BaseViewHolder>(R.layout.item_depot_default_layout_1, data) {
            val set = hashSetOf<DepotEntity>()

            /**
             * Toggles by membership in `set`, not by the entity's checked flag.
             */
            fun set(item: DepotEntity) {
                if (set.contains(item)) {
                    remove(item)
                } else {

                    add(item)
                }
            }

            fun add(item: DepotEntity) {
                set.add(item)
                setNewData(set.toList())
                notifyDataChangedScroll()
            }

            fun addAll(list: List<DepotEntity>) {
                set.addAll(list)
                setNewData(set.toList())
                notifyDataChangedScroll()
            }

            fun remove(item: DepotEntity) {
                set.remove(item)
                setNewData(set.toList())
                notifyDataChangedScroll()
            }

            fun removeAll(list: List<DepotEntity>) {
                set.removeAll(list)
                setNewData(set.toList())
                notifyDataChangedScroll()
            }

            /**
             * Each chip reads "id-name" with a remove icon, and WRAP_CONTENT makes its width
             * follow the text.
             */
            override fun convert(helper: BaseViewHolder, item: DepotEntity) {
                val name = helper.findViewById<TextView>(R.id.name)
                val icon = helper.findViewById<ImageView>(com.biz.R.id.icon)

                icon.setImageResource(R.drawable.vector_remove_circle)
                name.text = "${item.id}-${item.name}"
                helper.itemView.layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
                name.setTextColor(helper.getColors(R.color.base_color))


                helper.itemView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        // adapterPosition can be RecyclerView.NO_POSITION if the tap lands while
                        // rows are being rebuilt.
                        listener?.click(helper.adapterPosition, item)
                    }
                })
            }


            /**
             * Keeps the newest chip in view by scrolling to the last position.
             */
            fun notifyDataChangedScroll() {
                recyclerView.scrollToPosition(itemCount - 1)
            }
        }

        /**
         * Checked stores show a transparent icon and base-colored text, while unchecked ones show
         * an add icon in grey. A tap flips checked, rebinds the row and toggles the entity in the
         * selection set. Flag and membership stay in step only while they already agree.
         */
        private class DepotAdapter(data: List<DepotEntity>? = null, val adapter: CheckedAdapter) : BaseQuickAdapter<DepotEntity, BaseViewHolder>(R.layout.item_depot_default_layout, data) {
            override fun convert(helper: BaseViewHolder, item: DepotEntity) {
                val name = helper.findViewById<TextView>(R.id.name)
                val icon = helper.findViewById<ImageView>(com.biz.R.id.icon)

                name.text = "${item.id}\n${item.name}"
                icon.setImageResource(if (item.checked) R.color.color_transparent else R.drawable.vector_add_circle)

                name.setTextColor(helper.getColors(if (item.checked) R.color.base_color else R.color.color_666666))

                helper.itemView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        item.checked = !item.checked
                        notifyItemChanged(helper.adapterPosition)
                        adapter.set(item)
                    }
                })
            }
        }

        private class ProvinceAdapter(data: List<DepotEntity>?, val adapter: CheckedAdapter) : BaseQuickAdapter<DepotEntity, ProvinceViewHolder>(R.layout.item_depot_list_more_layout, data), com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter<ProvinceViewHolder> {
            /**
             * The header id is the hash of the title, so neighbouring rows with equal titles share
             * one header. A null item or null title gives 0 through Kotlin's nullable hashCode.
             */
            override fun getHeaderId(position: Int): Long {
                return getItem(position)?.title.hashCode().toLong()
            }

            override fun onCreateHeaderViewHolder(parent: ViewGroup): ProvinceViewHolder {
                val view = BaseViewHolder.inflater(R.layout.item_depot_header_layout, parent)
                return ProvinceViewHolder(view)
            }

            /**
             * The header checkbox mirrors the province's checked flag and has no click handler of
             * its own.
             */
            override fun onBindHeaderViewHolder(helper: ProvinceViewHolder, position: Int) {
                val item = getItem(position) ?: return
                helper.title?.text = item.title
                helper.checkbox?.isChecked = item.checked
            }

            /**
             * Recomputes each province's flag from isAllProvinceChecked and rebinds every row.
             * Rebinding builds new AreaAdapters, whose init recomputes the area flags.
             */
            fun notifyDataChange() {
                data.forEach {
                    it.checked = it.isAllProvinceChecked
                }
                notifyDataSetChanged()
            }

            /**
             * bindData installs a fresh AreaAdapter on every bind. The observer registered below
             * is then attached to that new instance.
             */
            override fun convert(helper: ProvinceViewHolder, item: DepotEntity) {
                helper.bindData(item, adapter)
                helper.checkbox?.setOnClickListener(object : View.OnClickListener {
                    // Cascades the checkbox state to the province's areas and to every store in
                    // depotList. It then adds or removes all of those stores from the selection
                    // set at once.
                    override fun onClick(v: View?) {
                        var list = item.depotList
                        item.checked = (v as CheckBox).isChecked
                        item.chindren?.forEach {
                            it.checked = item.checked
                        }
                        list.forEach {
                            it.checked = item.checked
                        }
                        if (item.checked) {
                            adapter.addAll(list)
                        } else {
                            adapter.removeAll(list)
                        }
                        notifyItemChanged(helper.adapterPosition)
                    }
                })

                // The arrow turns 180 degrees while the province is expanded.
                helper.icon?.rotation = if (item.isExpand) 180f else 0f
                helper.list?.visibility = if (item.isExpand) View.VISIBLE else View.GONE
                helper.layout?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        item.isExpand = !item.isExpand
                        notifyItemChanged(helper.adapterPosition)
                    }
                })
                // When area rows change, this recomputes the province flag and sets the checkbox
                // directly, without rebinding the province row.
                helper.list?.adapter?.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
                    override fun onChanged() {
                        val allChecked = item.isAllChecked
                        item.checked = allChecked
                        helper.checkbox?.isChecked = allChecked
                    }

                    override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
                        val allChecked = item.isAllChecked
                        item.checked = allChecked
                        helper.checkbox?.isChecked = allChecked
                    }
                })
            }
        }

        /**
         * The init block derives each area's flag from its stores, so a newly built adapter
         * reflects current store state.
         */
        private class AreaAdapter(data: List<DepotEntity>, val adapter: CheckedAdapter) : BaseQuickAdapter<DepotEntity, AreaViewHolder>(R.layout.item_depot_list_more_layout, data) {
            init {
                data.forEach {
                    it.checked = it.isAllChecked
                }
                notifyDataSetChanged()
            }

            override fun convert(helper: AreaViewHolder, item: DepotEntity) {
                helper.bindAreaData(item, adapter)
                // Registered on the DepotAdapter created in bindAreaData just above. A depot tap
                // calls notifyItemChanged there, which arrives here as onItemRangeChanged. The
                // area then recomputes its flag and notifies its own row, and that reaches the
                // province observer in turn.
                helper.list?.adapter?.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
                    override fun onChanged() {
                        val allChecked = item.isAllChecked
                        item.checked = allChecked
                        helper.checkbox?.isChecked = allChecked
                        notifyItemChanged(helper.adapterPosition)
                    }

                    override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
                        val allChecked = item.isAllChecked
                        item.checked = allChecked
                        helper.checkbox?.isChecked = allChecked
                        notifyItemChanged(helper.adapterPosition)
                    }
                })
                // Cascades to the area's chindren and adds or removes the area's store list from
                // the selection set, then rebinds the row. That rebind reaches the province
                // observer.
                helper.checkbox?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        item.checked = (v as CheckBox).isChecked
                        item.chindren?.forEach {
                            it.checked = item.checked
                        }
                        item.checked?.let {
                            if (it) {
                                adapter.addAll(item.list)
                            } else {
                                adapter.removeAll(item.list)
                            }
                        }
                        notifyItemChanged(helper.adapterPosition)
                    }
                })

                helper.icon?.rotation = if (item.isExpand) 180f else 0f
                helper.list?.visibility = if (item.isExpand) View.VISIBLE else View.GONE
                helper.layout?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        item.isExpand = !item.isExpand
                        notifyItemChanged(helper.adapterPosition)
                    }
                })
            }
        }

        /**
         * Province and area rows share the same item layout, so this holder is open and
         * AreaViewHolder reuses its view lookups. The nested list defaults to a vertical layout.
         */
        private open class ProvinceViewHolder(itemView: View) : BaseViewHolder(itemView) {
            var title: TextView? = findViewById(com.biz.R.id.title)
            var icon: ImageView? = findViewById(com.biz.R.id.icon)
            var checkbox: CheckBox? = findViewById(com.biz.R.id.checkbox)
            var layout: ViewGroup? = findViewById(io.dcloud.H5F5B371D.R.id.layout)
            var list: RecyclerView? = findViewById(io.dcloud.H5F5B371D.R.id.list)

            init {
                list?.layoutManager = LinearLayoutManager(itemView.context)
                list?.isFocusableInTouchMode = false
                list?.isNestedScrollingEnabled = false
            }

            fun bindData(item: DepotEntity, adapter: CheckedAdapter) {
                title?.text = item.title
                list?.visibility = if (item.isExpand) View.VISIBLE else View.GONE
                checkbox?.isChecked = item.checked

                // Replaces any adapter from an earlier bind of this holder.
                list?.adapter = AreaAdapter(item.list, adapter)
            }
        }

        private class AreaViewHolder(itemView: View) : ProvinceViewHolder(itemView) {
            init {
                // Area rows lay their stores out in three columns and are indented 20dp under
                // their province.
                list?.layoutManager = androidx.recyclerview.widget.GridLayoutManager(itemView.context, 3)
                itemView.setPadding(dip2px(20), 0, 0, 0)
            }

            fun bindAreaData(item: DepotEntity, adapter: CheckedAdapter) {
                title?.text = item.title
                list?.visibility = if (item.isExpand) View.VISIBLE else View.GONE
                checkbox?.isChecked = item.checked

                // Each area's store grid gets the shared CheckedAdapter, so store taps land in the
                // same selection set.
                list?.adapter = DepotAdapter(item.list, adapter)
            }
        }
    }
}
