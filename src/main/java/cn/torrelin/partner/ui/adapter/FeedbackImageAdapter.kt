package cn.torrelin.partner.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import cn.torrelin.partner.R
import cn.torrelin.partner.repository.OssRepository

import com.biz.base.BaseRecyclerViewAdapter
import com.biz.base.BaseViewHolder
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.item_feedback_image_layout.view.*

class FeedbackImageAdapter(context: Context) : BaseRecyclerViewAdapter<String>(context) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return BaseViewHolder(LayoutInflater.from(parent.context)
                .inflate(R.layout.item_feedback_image_layout, parent, false))
    }

    override fun onBindViewHolder(helper: BaseViewHolder, position: Int) {
        // The item is read at bind time and its private URL resolved on the io scheduler. The
        // result is delivered to the main thread for Glide. A rebound holder drops the lookup of
        // its earlier item, so a late result never lands in the reused view.
        val item = getItem(position)
        (helper.itemView.getTag(R.id.icon) as? Disposable)?.dispose()
        helper.itemView.setTag(R.id.icon, Observable.create(ObservableOnSubscribe<String> { emitter ->
            emitter.onNext(OssRepository.Singleton.ossRepository.privateUrl(item))
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Uses fitCenter so the whole image shows. The placeholder stays until the
                    // resolved URL loads.
                    Glide.with(helper.itemView.context).load(it).apply(
                            RequestOptions().fitCenter().placeholder(R.drawable.layer_product_place_holder)
                    ).into(helper.itemView.icon)
                }, {}))
    }
}
