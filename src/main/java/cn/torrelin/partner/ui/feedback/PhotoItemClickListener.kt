/*
 * Handles taps on PhotoAdapter cells for FeedbackPreviewFragment. The add cell first requires a
 * known address, offering a retry dialog otherwise. With an address, it starts a photo, a video or
 * the choice sheet depending on the intent state. Any other cell opens
 * FeedbackPreviewPagerActivity with the adapter's non-blank images and the tapped position.
 */
package cn.torrelin.partner.ui.feedback

import android.content.Intent
import android.text.TextUtils

import com.biz.util.DialogUtil

class PhotoItemClickListener(val fragment: FeedbackPreviewFragment, private val state: String?): FeedbackPreviewFragment.OnItemListener {
        override fun click(position: Int) {
            if (3 == fragment.adapter.getItemViewType(position)) {
                if(TextUtils.isEmpty(fragment.address)){
                    DialogUtil.createDialogView(fragment.baseActivity, "没有获取到定位位置",
                        LocationRetryListener(this), "重新定位")
                }else{
                    when {
                        state == "PHOTO" -> {
                            fragment.startPhoto()
                        }
                        state == "VIDEO" -> {
                            fragment.startVideo()
                        }
                        // An empty state opens the chooser like PHOTO_VIDEO; null or an unknown
                        // value falls through every branch and nothing happens.
                        state == "PHOTO_VIDEO" || state == "" -> {
                            fragment.sheet()
                        }
                    }
                }
            } else {
                val intent = Intent(
                    fragment.context,
                    FeedbackPreviewPagerActivity::class.java
                )
                intent.putParcelableArrayListExtra(
                    "KEY_LIST",
                    java.util.ArrayList(fragment.adapter.images)
                )
                intent.putExtra("index", position)
                fragment.startActivity(intent)
            }
        }
    }
