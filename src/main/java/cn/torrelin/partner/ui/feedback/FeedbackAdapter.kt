/*
 * Binds order feedback entries into list rows, each showing name, order code, resource name,
 * schedule range, an upload-pending flag and a state label. The row image comes from a private URL
 * resolved on an io thread and handed to Glide on the main thread. Each pending resolution is kept
 * in map under the row's adapter position and is disposed when that row's view detaches from the
 * window.
 */
package cn.torrelin.partner.ui.feedback

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import cn.torrelin.partner.R
import cn.torrelin.partner.model.OrderFeedbackEntity
import cn.torrelin.partner.repository.OssRepository
import cn.torrelin.partner.ui.base.BaseViewHolder

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.biz.util.TimeUtil
import com.chad.library.adapter.base.BaseQuickAdapter

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class FeedbackAdapter(val type:String="") :
    BaseQuickAdapter<OrderFeedbackEntity, BaseViewHolder>(
        R.layout.item_feedback_layout
    ) {
    // Pending image-URL requests, keyed by adapter position
    val map = HashMap<Int, Disposable>()

    /**
     * Disposes the request stored under this holder's position so a late result does not load into
     * a view that may be reused, then drops the entry.
     */
    override fun onViewDetachedFromWindow(holder: BaseViewHolder) {
        super.onViewDetachedFromWindow(holder)
        map[holder.adapterPosition]?.let {
            it.dispose()
        }
        map.remove(holder.adapterPosition)
    }

    override fun convert(helper: BaseViewHolder, item: OrderFeedbackEntity) {
        // privateUrl runs on Schedulers.io() and the URL is delivered on the main thread for
        // Glide, and the empty error consumer means a failed lookup loads nothing.
        map[helper.adapterPosition] = Observable.create<String> {
            it.onNext(OssRepository.Singleton.ossRepository.privateUrl(item.resourceImg))
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                Glide.with(helper.itemView).load(it).apply(
                    RequestOptions().placeholder(
                        R.color.gray_line
                    )
                ).into(helper.itemView.findViewById<ImageView>(R.id.icon))
            }, {})
        with(helper.itemView) {
            findViewById<TextView>(R.id.title).text = item.name
            findViewById<TextView>(R.id.orderId).text = "订单号：" + item.orderCode
            findViewById<TextView>(R.id.res).text = item.resourcesName
            // Both ends use the same yyyy/MM/dd pattern, joined by a hyphen after the label.
            findViewById<TextView>(R.id.time).text = "档期时间：" + TimeUtil.format(
                item.scheduleStartTime,
                "yyyy/MM/dd"
            ) + "-" + TimeUtil.format(item.scheduleEndTime, "yyyy/MM/dd")

            val flag = findViewById<AppCompatImageView>(R.id.flag)
            // Shown only while the item's uploadState is WAIT_UPLOADED. Otherwise it is hidden, so
            // a reused row does not keep the previous item's visibility.
            if (item.uploadState == "WAIT_UPLOADED") {
                flag.visible()
                findViewById<View>(R.id.flagBg).visible()
            } else {
                flag.gone()
                findViewById<View>(R.id.flagBg).gone()
            }

            // Overrides the branch above, so the flag is hidden on every row whenever the adapter
            // was built with type "WAIT_UPLOADED".
            if (type == "WAIT_UPLOADED") {
                flag.gone()
                findViewById<View>(R.id.flagBg).gone()
            }
            val tvLabel = findViewById<TextView>(R.id.tvLabel)
            // Made visible first so a reused row hidden by the final branch can show again, and
            // only OVER, TIME_OUT and SYSTEM_INSPECT get a label.
            tvLabel.visible()
            if (item.state == "OVER") {
                tvLabel.setBackgroundResource(R.drawable.shape_circle_bg_label_gray)
                tvLabel.text = "结束"
            } else if (item.state == "TIME_OUT") {
                tvLabel.setBackgroundResource(R.drawable.shape_circle_bg_label_red)
                tvLabel.text = "超期"
            } else if (item.state == "SYSTEM_INSPECT") {
                tvLabel.setBackgroundResource(R.drawable.shape_circle_bg_label_blue)
                tvLabel.text = "巡检"
            } else {
                tvLabel.gone()
            }
        }
    }
}
