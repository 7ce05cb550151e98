/*
 * Shows the detail of one order feedback and defines the adapters for its lists. The fragment
 * reads the feedback id from the host activity's intent in onViewCreated and asks
 * FeedbackViewModel for the detail in onStart, so the request repeats each time the fragment
 * starts. ProductAdapter writes linked products or suppliers as two text lines. PhotoAdapter gives
 * each feedback entry a title, a time and a horizontal ImageAdapter list. ImageAdapter resolves
 * private URLs off the main thread, marks videos with a play icon and opens PreviewFragment on
 * tap.
 */
package cn.torrelin.partner.ui.feedback

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.torrelin.partner.R
import cn.torrelin.partner.app.PartnerApp
import cn.torrelin.partner.app.dip2px
import cn.torrelin.partner.http.RetrofitModule2
import cn.torrelin.partner.model.FeedbackContent
import cn.torrelin.partner.model.ProductRelationInfo
import cn.torrelin.partner.model.UploadContent
import cn.torrelin.partner.repository.OssRepository
import cn.torrelin.partner.ui.base.BaseViewHolder
import cn.torrelin.partner.ui.base.IBaseFragment
import cn.torrelin.partner.ui.main.WebViewFragment

import com.biz.util.StringUtils
import com.biz.util.TimeUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.gyf.immersionbar.ImmersionBar

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class FeedbackDetailFragment : IBaseFragment<FeedbackViewModel>() {

    /**
     * Feedback id, filled from the "KEY_ID" intent extra in onViewCreated and used by onStart.
     */
    var id: String? = ""

    override fun initImmersionBar() {
        ImmersionBar.with(this)
            .titleBar(io.dcloud.H5F5B371D.R.id.toolbar)
            .statusBarDarkFont(true)
            .statusBarColor(R.color.white)
            .init()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_order_feedback, container, false)
    }

    override fun onStart() {
        super.onStart()
        // Depends on onViewCreated, which runs earlier in the fragment lifecycle, having
        // initialised mViewModel and set id.
        mViewModel.detail(id!!)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        baseActivity.window.setBackgroundDrawableResource(R.color.white)
        // Must come before onStart, where mViewModel is first used.
        initViewModel(FeedbackViewModel::class.java)
        id = baseActivity.intent.getStringExtra("KEY_ID")
        setTitle("订单详情")

        // Both lists stop taking part in nested scrolling with a scrolling parent.
        view.findViewById<RecyclerView>(R.id.list1).isNestedScrollingEnabled = false
        view.findViewById<RecyclerView>(R.id.list2).isNestedScrollingEnabled = false
        baseActivity.intent.getStringExtra("KEY_DATA")
        // Opens the example page under the web host configured in RetrofitModule2.
        view.findViewById<AppCompatButton>(R.id.tips).setOnClickListener {
            WebViewFragment.startUrl(
                baseActivity,
                RetrofitModule2.Singleton.retrofitModule.webHost + "/businessExample/index.html"
            )
        }
    }

    override fun isImmersionBarEnabled(): Boolean {
        return true
    }

    class ProductAdapter(data: List<ProductRelationInfo>?) :
        BaseQuickAdapter<ProductRelationInfo, BaseViewHolder>(
            R.layout.item_2_column_layout, data
        ) {
        /**
         * A state of "SUPPLIER" switches both lines to supplier wording, and any other state, null
         * included, gets product wording.
         */
        override fun convert(helper: BaseViewHolder, item: ProductRelationInfo) {
            with(helper.itemView) {
                findViewById<TextView>(R.id.text_1).let {
                    if (item.state == "SUPPLIER")
                        it.text = "关联供应商: " + item.name
                    else
                        it.text = "关联商品: " + item.name
                }
                findViewById<AppCompatTextView>(R.id.text_2).let {
                    if (item.state == "SUPPLIER")
                        it.text = "供应商编码: " + item.code
                    else
                        it.text = "商品编码: " + item.code
                }
            }
        }

    }

    class PhotoAdapter(data: List<FeedbackContent>?) :
        BaseQuickAdapter<FeedbackContent, BaseViewHolder>(
            R.layout.item_title_list, data
        ) {
        val size =
            PartnerApp.getApplication().resources.displayMetrics.widthPixels / 3

        /**
         * time is dereferenced with !!, so every entry must carry a time. Each bind installs a new
         * horizontal layout manager and a new ImageAdapter over item.content, so a reused row's
         * inner list is replaced, not updated.
         */
        override fun convert(helper: BaseViewHolder, item: FeedbackContent) {
            helper.itemView.findViewById<TextView>(com.biz.R.id.title).text = item.name
            helper.itemView.findViewById<TextView>(com.biz.R.id.text).text =
                TimeUtil.format(item.time!!, "yyyy/MM/dd HH:mm")
            with(helper.itemView.findViewById<RecyclerView>(io.dcloud.H5F5B371D.R.id.list)) {
                layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                adapter = ImageAdapter(item.content)
            }

        }

    }

    class ImageAdapter(data: List<UploadContent>?) :
        BaseQuickAdapter<UploadContent, BaseViewHolder>(R.layout.item_image, data) {
        /**
         * One third of the screen width less 15.dip2px(), for example 1080 px wide gives 360 px
         * minus that value, used for both sides of each thumbnail.
         */
        val size =
            PartnerApp.getApplication().resources.displayMetrics.widthPixels / 3 - 15.dip2px()

        override fun convert(helper: BaseViewHolder, item: UploadContent) {
            // Set in both branches because item views are reused.
            if (item.type == "VIDEO") {
                helper.itemView.findViewById<ImageView>(io.dcloud.H5F5B371D.R.id.play).visible()
            } else {
                helper.itemView.findViewById<ImageView>(io.dcloud.H5F5B371D.R.id.play).gone()
            }

            with(helper.itemView.findViewById<ImageView>(R.id.icon)) {
                // The grey placeholder is set synchronously so a reused view does not show the
                // previous picture while the URL resolves.
                setImageResource(R.color.gray_line)
                Observable.create<String> {
                    // Stores the private URL of path on the item as a side effect. The click
                    // handler below reads item.url, so the preview opens only once it is
                    // non-blank. Videos display the resolved URL of image as their thumbnail
                    // instead.
                    item.url = OssRepository.Singleton.ossRepository.privateUrl(item.path)
                    if (item.type == "VIDEO")
                        it.onNext(OssRepository.Singleton.ossRepository.privateUrl(item.image!!))
                    else
                        it.onNext(item.url!!)
                }.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        Glide.with(this).load(it).apply(
                            RequestOptions().placeholder(
                                R.color.gray_line
                            )
                        ).into(this)
                    }
                layoutParams.width = size
                layoutParams.height = size
                // Reassigning layoutParams makes the view request a new layout with the square
                // size.
                layoutParams = layoutParams
                // The preview is added over android.R.id.content on the back stack, so Back
                // removes it. commitAllowingStateLoss lets the commit go through even after state
                // has been saved.
                setOnClickListener {
                    if (StringUtils.isNotBlank(item.url)) {
                        (context as FragmentActivity).supportFragmentManager.beginTransaction()
                            .addToBackStack(null)
                            .setCustomAnimations(R.anim.abc_fade_in, R.anim.abc_fade_out)
                            .add(android.R.id.content, PreviewFragment.newInstance(item))
                            .commitAllowingStateLoss()
                    }
                }
            }
        }

    }
}
