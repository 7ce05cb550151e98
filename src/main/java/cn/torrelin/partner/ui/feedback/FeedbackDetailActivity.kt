/*
 * Shows the details of one feedback order. On creation it reads the id and depot extras, wires the
 * listeners and asks the view model for the detail. The detail and refresh LiveData both feed
 * setDetail, which parses the payload into item and fills the header, the product list, the
 * resource image and the feedback list, and may open a dialog. item is shared state: the feedback
 * button, the photo-sample button and the exception picker all read whatever the latest successful
 * load stored. Reporting an exception goes through queryEx, then a two-level picker built from
 * queryException, then uploadException, which reloads the detail on success.
 */
package cn.torrelin.partner.ui.feedback

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

import cn.torrelin.partner.R
import cn.torrelin.partner.http.LiveDataBus
import cn.torrelin.partner.http.RetrofitModule
import cn.torrelin.partner.model.FeedbackContent
import cn.torrelin.partner.model.OrderFeedbackEntity
import cn.torrelin.partner.model.ProductRelationInfo
import cn.torrelin.partner.model.UploadExceptionContent
import cn.torrelin.partner.repository.OssRepository
import cn.torrelin.partner.ui.adapter.FeedbackDetailAuditAdapter
import cn.torrelin.partner.ui.base.FragmentParentActivity
import cn.torrelin.partner.ui.base.IBaseActivity
import cn.torrelin.partner.ui.holder.EmptyViewHolder
import cn.torrelin.partner.vo.Resource
import cn.torrelin.partner.widget.divider.Y_DividerItemDecoration

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.biz.util.GsonUtil
import com.biz.util.Lists
import com.biz.util.RxUtil
import com.biz.util.StringUtils
import com.biz.util.TimeUtil
import com.biz.util.ToastUtils
import com.biz.util.Utils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.android.material.appbar.AppBarLayout
import com.gyf.immersionbar.ImmersionBar
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.yanyusong.y_divideritemdecoration.Y_Divider
import com.yanyusong.y_divideritemdecoration.Y_DividerBuilder

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_feedback_detail_layout.*

class FeedbackDetailActivity : IBaseActivity<FeedbackViewModel>() {

    // Feedback id from the KEY_ID extra. It is sent to detail and refresh, as an empty string when
    // absent, and forwarded to the feedback screen.
    var id: String? = null
    // Taken from the KEY_DATA extra and only passed on to the feedback screen.
    var depot: String? = null
    // Last successfully parsed detail. It stays null until the first successful load and is
    // replaced by each later one.
    var item: OrderFeedbackEntity? = null
    // The pending lookup of the resource image's URL, dropped when the screen is destroyed
    var iconLoad: Disposable? = null
    // Created in onCreate before initListener runs, because initListener attaches its child click
    // listener to it.
    lateinit var adapter: FeedbackDetailAuditAdapter

    // One row per relation info. The row's state picks the supplier or product labels for the name
    // and code fields.
    class ProductAdapter(list: List<ProductRelationInfo>?) :
        BaseQuickAdapter<ProductRelationInfo, cn.torrelin.partner.ui.base.BaseViewHolder>(
            R.layout.item_feedback_detail_provider_layout,
            list
        ) {

        override fun convert(
            helper: cn.torrelin.partner.ui.base.BaseViewHolder,
            item: ProductRelationInfo
        ) {
            helper.itemView.findViewById<TextView>(R.id.tvProviderValue).text = item.name
            helper.itemView.findViewById<TextView>(R.id.tvProviderCodeValue).text = item.code

            //SUPPLIER：供应商类型
            if ("SUPPLIER" == item.state) {
                helper.itemView.findViewById<TextView>(R.id.tvProviderTitle)
                    .text = "关联供应商"
                helper.itemView.findViewById<TextView>(R.id.tvProviderCodeTitle)
                    .text = "供应商编码"
            } else {
                // Any state other than SUPPLIER, including null, gets the product labels.
                helper.itemView.findViewById<TextView>(R.id.tvProviderTitle)
                    .text = "关联商品"
                helper.itemView.findViewById<TextView>(R.id.tvProviderCodeTitle)
                    .text = "商品编码"
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback_detail_layout)
        initViewModel(FeedbackViewModel::class.java)
        id = intent.getStringExtra("KEY_ID")
        depot = intent.getStringExtra("KEY_DATA")

        toolbar.setTitle("订单详情")
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.color_212121))
        list1.isNestedScrollingEnabled = false
        recyclerView.isNestedScrollingEnabled = false
        // This must come before initListener, which reads the lateinit adapter. In the other order
        // the adapter is not yet initialized.
        adapter = FeedbackDetailAuditAdapter()
        initListener()
        // The first load goes through detail, not refresh, so setDetail runs with isRefresh false
        // and may open the sample or exception dialog.
        mViewModel.detail(id ?: "")
    }

    override fun initImmersionBar() {
        ImmersionBar.with(this)
            .titleBar(appbar)
            .statusBarDarkFont(true, 0.2f)
            .statusBarColor(R.color.white)
            .init()
    }

    override fun isImmersionBarEnabled(): Boolean {
        return true
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops a URL lookup still in flight, so that it cannot hand Glide a URL for this
        // activity's icon after destruction.
        iconLoad?.dispose()
    }

    /**
     * 监听
     */
    @Suppress("UNCHECKED_CAST")
    fun initListener() {
        // Any value posted on the "refresh" channel reloads the detail through the refresh path;
        // the payload itself is ignored.
        LiveDataBus.get().with("refresh").observe(this, Observer<Any> {
            mViewModel.refresh(id ?: "")
        })
        refreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                mViewModel.refresh(id ?: "")
            }
        })

        // Builds the picker's columns from the exception types: first-level names, plus one list
        // of child names per type. A null name becomes an empty string, and null children become
        // an empty list, so both lists keep the same indexes. Example: types T1 with children A
        // and B, and T2 with none, give [T1, T2] and [[A, B], []].
        mViewModel.queryException.observe(this, Observer {
            errorNOCancel(it)
            if (isSuccess(it) && it != null) {
                it.data?.let { l ->
                    val options1Items = ArrayList<String>()
                    val options2Items = ArrayList<List<String>>()
                    //添加一级数据
                    for (set in l) {
                        options1Items.add(set.name ?: "")
                        val list = ArrayList<String>()
                        set.children?.let { children ->
                            for (child in children) {
                                list.add(child.name ?: "")
                            }
                        }
                        //添加二级值
                        options2Items.add(list)
                    }
                    val pvOptions = OptionsPickerBuilder(
                        this@FeedbackDetailActivity,
                        object : OnOptionsSelectListener {
                            override fun onOptionsSelect(
                                options1: Int,
                                options2: Int,
                                options3: Int,
                                v: View?
                            ) {
                                // The picker's positions are mapped back into it.data by index.
                                // When the chosen type has no children, getOrNull yields null, so
                                // the detail code and name are sent as null.
                                val exceptionType = it.data?.getOrNull(options1)
                                val exceptionDetail = it.data!![options1].children?.getOrNull(options2)
                                mViewModel.uploadException(UploadExceptionContent().apply {
                                    feedbackId = item?.id
                                    exceptionName = exceptionType?.name
                                    exceptionCode = exceptionType?.value
                                    exceptionDetailCode = exceptionDetail?.value
                                    exceptionDetailName = exceptionDetail?.name
                                    operatorType = "FEEDBACK_EXCEPTION"
                                })
                            }
                        })
                        .setSubmitText("确定")
                        .setCancelText("取消")
                        .setTitleText("")
                        .setSubmitColor(Color.parseColor("#3B9BFF"))
                        .setCancelColor(Color.parseColor("#3B9BFF"))
                        .setOutSideCancelable(true)
                        .isDialog(false)
                        .isRestoreItem(true)
                        .build<Any>()
                    // The picker was built with element type Any, so the list of string lists is
                    // cast to fit setPicker.
                    pvOptions.setPicker(options1Items, options2Items as MutableList<MutableList<Any>>)
                    pvOptions.show()

                    // After show, the navigation bar height is added to the container's bottom
                    // padding, so the picker's bottom edge sits above the navigation bar.
                    pvOptions.dialogContainerLayout.setPadding(
                        pvOptions.dialogContainerLayout.paddingLeft,
                        pvOptions.dialogContainerLayout.paddingTop,
                        pvOptions.dialogContainerLayout.paddingRight,
                        pvOptions.dialogContainerLayout.paddingBottom + ImmersionBar.getNavigationBarHeight(
                            this@FeedbackDetailActivity
                        )
                    )
                }
            }
        })

        // A successful upload reloads through detail rather than refresh, so the dialog logic in
        // setDetail runs again with isRefresh false.
        mViewModel.uploadExceptionLiveData.observe(this, Observer {
            error(it)
            if (isSuccess(it)) {
                ToastUtils.showLong(this@FeedbackDetailActivity, "上报成功")
                mViewModel.detail(id ?: "")
            }
        })

        mViewModel.detail.observe(this, Observer {
            setDetail(it)
        })
        mViewModel.refresh.observe(this, Observer {
            // The spinner is stopped before setDetail, so it ends even when the refresh failed.
            refreshLayout.finishRefresh()
            setDetail(it, true)
        })
        // Only clicks on the icon child open a preview, and only when the content has a non-blank
        // path. The preview fragment is added over the content root and pushed onto the back
        // stack, so back removes it.
        adapter.setOnItemChildClickListener { adapter, view, position ->
            if (view.id == R.id.icon) {
                val content = adapter.getItem(position) as FeedbackContent
                if (StringUtils.isNotBlank(content.path)) {
                    supportFragmentManager
                        .beginTransaction()
                        .addToBackStack(null)
                        .setCustomAnimations(R.anim.abc_fade_in, R.anim.abc_fade_out)
                        .add(android.R.id.content, PreviewFragment.newInstance(content))
                        .commitAllowingStateLoss()
                }
            }
        }

        appbar.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(appBarLayout: AppBarLayout, i: Int) {
                // The app bar is fully collapsed when the offset's magnitude equals
                // totalScrollRange. Example: with a range of 300, an offset of -300 gives the
                // black-and-white back icon, and -150 gives the gray one.
                if (Math.abs(i) == appBarLayout.totalScrollRange) {
                    toolbar.setNavigationIcon(R.drawable.vector_back_circle_black_white_bg)
                } else {
                    toolbar.setNavigationIcon(R.drawable.vector_back_circle_gray)
                }
            }
        })

        btnFeedback.setOnClickListener {
            // Opens FeedbackPreviewFragment hosted in FragmentParentActivity. The upload type
            // falls back to PHOTO when item or its uploadType is null.
            val intent = Intent(this, FragmentParentActivity::class.java)
            intent.putExtra("KEY_ID", id)
            intent.putExtra("KEY_DATA", depot)
            intent.putExtra("KEY_TYPE", item?.uploadType ?: "PHOTO")
            intent.putExtra(FragmentParentActivity.KEY_FRAGMENT, FeedbackPreviewFragment::class.java)
            intent.putExtra(FragmentParentActivity.KEY_IMMBAR, true)
            intent.putExtra(FragmentParentActivity.KEY_TOOLBAR, true)

            startActivity(intent)
        }
        // Each click let through RxUtil.clickNoEnable starts the exception-type query. The picker
        // opens later, when queryException delivers its answer.
        RxUtil.clickNoEnable(btnExUpload).subscribe(object : Consumer<Any> {
            override fun accept(o: Any?) {
                mViewModel.queryEx()
            }
        })

        // A second offset listener that runs alongside the first. The title shows only when the
        // bar is fully collapsed and is blank otherwise.
        appbar.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(appBarLayout: AppBarLayout?, i: Int) {
                if (appBarLayout!!.getTotalScrollRange() == Math.abs(i)) {
                    toolbar.setTitle("订单详情")
                } else {
                    toolbar.setTitle("")
                }
            }

        })

        //拍照示例
        btnPhotoSample.setOnClickListener {
            // Nothing has loaded yet, or the detail has no examples, so a toast is shown instead
            // of the sample sheet.
            if(item == null || item!!.feedbackExample.isNullOrEmpty()){
                ToastUtils.showLong(this,"未提供拍照示例")
                return@setOnClickListener
            }
            FeedbackSampleFragment.newInstance(ArrayList(item!!.feedbackExample))
                .show(
                    supportFragmentManager,
                    FeedbackSampleFragment::class.java.simpleName
                )
        }
    }

    // Both load paths end here. errorNOCancel reports a failed resource, and only a success goes
    // on. The data is round-tripped through JSON into OrderFeedbackEntity. If parsing throws, the
    // generic error is shown, item keeps its previous value and no view is updated.
    @Suppress("UNCHECKED_CAST")
    private fun setDetail(r: Resource<*>?, isRefresh: Boolean = false) {
        errorNOCancel(r)
        if (isSuccess(r)) {
            try {
                item = GsonUtil.fromJson(GsonUtil.toRAWJson(r?.data), OrderFeedbackEntity::class.java)
            } catch (e: Exception) {
                error(RetrofitModule.Singleton.errorMsg)
                return
            }
            // The sample section is visible only when the parsed detail carries at least one
            // example.
            sampleLayout.visibility = if (Lists.isNotEmpty(item!!.feedbackExample)) View.VISIBLE else View.GONE
            tvRes.text = item?.resourcesName
            tvOrderId.text = item?.orderCode
            // Shows the schedule as start and end joined by a dash, each in the form yyyy.MM.dd. A
            // missing time is passed to the formatter as 0.
            tvDate.text = "${TimeUtil.format(
                item?.scheduleStartTime ?: 0,
                "yyyy.MM.dd"
            )}-${TimeUtil.format(item?.scheduleEndTime ?: 0, "yyyy.MM.dd")}"


            // The product adapter is created on the first load; later loads only replace its data.
            if (list1.adapter == null) {
                list1.adapter =
                    ProductAdapter(item?.relationInfo)
            } else {
                (list1.adapter as ProductAdapter).setNewData(item?.relationInfo)
            }
            // The bottom bar is shown only when uploadFlag is true; false or null hides it.
            bottomBar.visibility = if (item?.uploadFlag == true) View.VISIBLE else View.GONE
            // Any earlier lookup is disposed before a new one starts, so a slow earlier URL cannot
            // overwrite the image of a newer load.
            iconLoad?.dispose()
            // privateUrl runs on the io scheduler and Glide loads on the main thread. The empty
            // error consumer swallows failures, so the icon keeps its placeholder or previous
            // image.
            iconLoad = Observable.create(object : ObservableOnSubscribe<String> {
                @Throws(Exception::class)
                override fun subscribe(e: ObservableEmitter<String>) {
                    e.onNext(
                        OssRepository.Singleton.ossRepository.privateUrl(
                            item?.resourceImg
                        )
                    )
                }
            })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<String> {
                    @Throws(Exception::class)
                    override fun accept(s: String) {
                        Glide.with(this@FeedbackDetailActivity)
                            .load(s)
                            .apply(
                                RequestOptions()
                                    .placeholder(R.color.gray_line)
                            )
                            .into(icon)
                    }
                }, Consumer<Throwable> {})
            // The RecyclerView receives the field adapter on the first load, the one the icon
            // click listener was attached to. Later loads only swap its data.
            if (recyclerView.adapter == null) {
                recyclerView.adapter = adapter
                adapter.setNewData(item?.feedbackContent)
            } else {
                (recyclerView.adapter as FeedbackDetailAuditAdapter).setNewData(
                    item?.feedbackContent
                )
            }

            // The empty view is set again on every load, for when the feedback content list is
            // empty.
            EmptyViewHolder.emptyView(
                this, adapter,
                "暂未上传反馈",
                R.drawable.vector_empty_photo,
                R.color.color_f5f5f5
            )
            // An empty list gets a 60dp top padding; a non-empty one gets none. The padding is set
            // in both cases, so a list that goes from empty to filled loses the gap.
            if(adapter.data.isNullOrEmpty()){
                //没反馈时顶部留出空白
                recyclerView.setPadding(
                    recyclerView.paddingLeft,
                    Utils.dip2px(this,60f),
                    recyclerView.paddingRight,
                    recyclerView.paddingBottom
                )
            }else{
                //有反馈时去掉顶部间隙
                recyclerView.setPadding(
                    recyclerView.paddingLeft,
                    0,
                    recyclerView.paddingRight,
                    recyclerView.paddingBottom
                )

                // The count check adds the divider only once; without it, each reload with content
                // would stack another decoration.
                if(recyclerView.itemDecorationCount<=0){
                    //添加 item    间隙
                    recyclerView.addItemDecoration(object : Y_DividerItemDecoration(this@FeedbackDetailActivity) {
                        override fun getDivider(itemPosition: Int): Y_Divider {
                            // Every item except the last gets an 8dp bottom line, judged against
                            // the current itemCount. With 3 items, positions 0 and 1 get a line
                            // and position 2 gets none.
                            return if (itemPosition < recyclerView.adapter!!.itemCount - 1) {//不是最后一条数据
                                //返回自定义的分割线
                                return Y_DividerBuilder()
                                    .setBottomSideLine(
                                        true,
                                        Color.parseColor("#f5f5f5"),
                                        Utils.dip2px(
                                            this@FeedbackDetailActivity,
                                            8f
                                        ).toFloat(), 0f, 0f
                                    )
                                    .create()
                            } else {
                                return Y_DividerBuilder()
                                    .create()
                            }
                        }
                    })
                }
            }

            // On a normal load with no exception description and an upload state of WAIT_UPLOADED,
            // the sample sheet opens by itself if examples exist. A pull or bus refresh with no
            // description shows nothing.
            if (TextUtils.isEmpty(item?.exceptionDesc) && !isRefresh) {//没有异常描述
                if ("WAIT_UPLOADED" == item?.uploadState) {
                    if(item?.feedbackExample != null && item?.feedbackExample?.isNotEmpty() == true){
                        //显示示例
                        FeedbackSampleFragment.newInstance(ArrayList(item?.feedbackExample))
                            .show(
                                supportFragmentManager,
                                FeedbackSampleFragment::class.java.simpleName
                            )
                    }
                }
            } else {
                // This branch also runs on a refresh without a description, so the check here
                // limits the relieve dialog to a non-empty exceptionDesc. With a description, that
                // dialog opens on both load paths.
                if (!TextUtils.isEmpty(item?.exceptionDesc)) {
                    //有异常描述
                    FeedbackRelieveExceptionDialogFragment.newInstance(
                        item?.exceptionDesc,
                        item?.exceptionDetailDesc,
                        item?.id
                    )
                        .show(
                            supportFragmentManager, FeedbackRelieveExceptionDialogFragment::class.java.simpleName
                        )
                }
            }

        }
    }
}
