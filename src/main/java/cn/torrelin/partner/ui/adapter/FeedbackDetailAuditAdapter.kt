/*
 * Fills one feedback row with a title of user name and formatted time, a play marker for videos, a
 * thumbnail, an overall review badge and a list of review messages. The thumbnail's private URL is
 * looked up on the io scheduler, and Glide loads the result on the main thread. The review area is
 * cleared and rebuilt on every bind, with one inflated child view per review message.
 */
package cn.torrelin.partner.ui.adapter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import cn.torrelin.partner.R
import cn.torrelin.partner.model.FeedbackContent
import cn.torrelin.partner.repository.OssRepository
import cn.torrelin.partner.ui.base.BaseViewHolder

import com.biz.util.TimeUtil
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.item_feedback_audit_layout.view.*

class FeedbackDetailAuditAdapter : BaseQuickAdapter<FeedbackContent,
        BaseViewHolder>(R.layout.item_feedback_audit_layout) {

    override fun convert(helper: BaseViewHolder, item: FeedbackContent) {
        helper?.let { baseHelper ->
            baseHelper.itemView.apply {
                // userName wins over name, and a null time is passed to TimeUtil as 0L.
                tvTitle.text = (item.userName ?: item.name) + "    " + TimeUtil.format(item.time
                        ?: 0L, "yyyy.MM.dd HH:mm")
            }
            baseHelper.itemView.apply {
                play.visibility = if (item.type == "VIDEO") View.VISIBLE else View.GONE
            }
            // Resolve the private URL off the main thread, then load it into the thumbnail
            Observable.create(ObservableOnSubscribe<String> { emitter ->
                emitter.onNext(
                        if (item.type == "VIDEO") {
                            // Video rows use the thumbnail path, or fall back to the video path
                            // when the thumbnail is empty; every other type uses path directly.
                            OssRepository.Singleton.ossRepository.privateUrl(if (TextUtils.isEmpty(item.thumbnail)) item.path else item.thumbnail)
                        } else OssRepository.Singleton.ossRepository.privateUrl(item.path)
                )
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        Glide.with(baseHelper.itemView.context).load(it).apply(
                                RequestOptions().centerCrop().placeholder(R.color.gray_line)
                        ).into(baseHelper.itemView.icon)
                    }, {})
            // This registers the icon as a child click target, so taps reach the adapter's
            // item-child click listener instead of the row click.
            baseHelper.addOnClickListener(com.biz.R.id.icon)
        }

        helper?.itemView?.apply {
            // Any reviewType other than REJECT or PASS, null included, shows the in-review label
            // on an orange background.
            when (item.reviewType) {
                "REJECT" -> {
                    tvStatusZ.text = "不通过"
                    tvStatusZ.setBackgroundResource(R.drawable.shape_circle_bg_label_red)
                }
                "PASS" -> {
                    tvStatusZ.text = "通过"
                    tvStatusZ.setBackgroundResource(R.drawable.shape_circle_bg_label_blue)
                }
                else -> {
                    tvStatusZ.text = "审核中"
                    tvStatusZ.setBackgroundResource(R.drawable.shape_circle_bg_label_orange)
                }

            }
        }

        // Only an empty, non-null list hides the section. A null list leaves it visible but adds
        // no children, because the forEach below skips null.
        if (item.reviewMsgRespVos?.isEmpty() == true) {
            helper?.itemView?.apply {
                auditContent.visibility = View.GONE
                auditContentLine.visibility = View.GONE
            }
        } else {
            helper?.itemView?.apply {
                auditContent.visibility = View.VISIBLE
                auditContentLine.visibility = View.VISIBLE
            }
        }

        // Rows are recycled, so old review views must be removed first or they would pile up under
        // the new item's reviews.
        helper?.itemView?.auditContent?.removeAllViews()
        item.reviewMsgRespVos?.forEach { review ->
            val view = LayoutInflater.from(helper?.itemView?.context).inflate(
                    R.layout.item_feedback_audit_child_layout,
                    helper?.itemView?.auditContent, false)
            // The child is inflated with attachToRoot false so it takes layout params from
            // auditContent; this explicit addView is what attaches it.
            helper?.itemView?.auditContent?.addView(view)
            // When reviewTime is null, tvTime keeps the text from the child layout.
            if (review.reviewTime != null) {
                view.findViewById<TextView>(R.id.tvTime).let {
                    it.text = TimeUtil.format(review.reviewTime!!, "yyyy.MM.dd HH:mm")
                }
            }
            view.findViewById<TextView>(R.id.tvStatus).let {
                // UPLOADED and any unrecognised or null type both show the pending label.
                it.text =
                        if ("UPLOADED" == review.reviewType) "待审核"
                        else if ("PASS" == review.reviewType) "通过"
                        else if ("REJECT" == review.reviewType) "不通过" else "待审核"
            }
            // Visibility is set on the reason's parent container, so an empty message hides the
            // whole reason row rather than leaving a blank label.
            if (!TextUtils.isEmpty(review.reviewMsg)) {
                view.findViewById<TextView>(R.id.tvReason).let {
                    it.text = review.reviewMsg
                    (it.parent as View).visibility = View.VISIBLE

                }
            } else {
                view.findViewById<TextView>(R.id.tvReason).let {
                    (it.parent as View).visibility = View.GONE
                }
            }
        }
    }
}
