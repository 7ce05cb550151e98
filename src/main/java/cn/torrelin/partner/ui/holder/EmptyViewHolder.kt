/*
 * Builds placeholder views for lists that have no items: a loading spinner, or an empty/error
 * message with a tappable icon. Most factories inflate a layout, give it a background, install it
 * as the adapter's empty view and then fill in its title. One variant instead reuses an
 * emptyLayout view already inside a refresh layout. loading() chooses between the two cases: a
 * null or LOADING resource clears the list and shows the spinner, and any other status is
 * reported, ends the refresh and shows the empty view.
 */
package cn.torrelin.partner.ui.holder

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import cn.torrelin.partner.R
import cn.torrelin.partner.ui.base.ErrorDelegate
import cn.torrelin.partner.vo.Resource
import cn.torrelin.partner.vo.Status

import com.biz.util.Lists
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout

class EmptyViewHolder(view: View) : BaseViewHolder(view) {
    companion object {
        fun progressView(context: Context, adapter: BaseQuickAdapter<*, *>): EmptyViewHolder {
            val holder = EmptyViewHolder(View.inflate(context, R.layout.loading_layout, null))
            holder.itemView.setBackgroundResource(R.color.white)
            adapter.setEmptyView(holder.itemView)
            return holder
        }

        fun emptyView(context: Context, adapter: BaseQuickAdapter<*, *>, r: Resource<*>?,
                      func: () -> Unit): EmptyViewHolder {
            val holder = EmptyViewHolder(View.inflate(context, R.layout.list_empty_layout, null))
            holder.itemView.setBackgroundResource(R.color.white)
            adapter.setEmptyView(holder.itemView)
            // The title is read through adapter.emptyView after setEmptyView, so it targets the
            // view just installed. An ok result, or a failure with a blank message, gets the
            // default text; any other failure shows its own message. r must be non-null.
            adapter.emptyView.findViewById<TextView>(R.id.title).text = if (r!!.isOk()) "暂无数据" else if (r.message.isNullOrBlank()) "暂无数据" else r.message
            // Only the icon, not the whole view, triggers func, which is how errorView offers its
            // retry.
            adapter.emptyView.findViewById<AppCompatImageView>(R.id.icon).setOnClickListener { func() }
            return holder
        }

        /** The empty view with a failure text; tapping its icon retries. */
        fun errorView(context: Context, adapter: BaseQuickAdapter<*, *>, func: () -> Unit) =
            emptyView(context, adapter, Resource.error<Any>("加载失败，点击重试", "-1"), func)

        /**
         * Unlike the Resource variants, this one sets the icon image and a caller-chosen
         * background but attaches no click listener.
         */
        fun emptyView(context: Context, adapter: BaseQuickAdapter<*, *>, msg: String,
                      resId: Int, resBgId: Int = R.color.white): EmptyViewHolder {
            val holder = EmptyViewHolder(View.inflate(context, R.layout.list_empty_layout, null))
            holder.itemView.setBackgroundResource(resBgId)
            adapter.setEmptyView(holder.itemView)
            adapter.emptyView.findViewById<AppCompatImageView>(R.id.icon).setImageResource(resId)
            adapter.emptyView.findViewById<TextView>(R.id.title).apply { text = msg }
            return holder
        }

        /**
         * Builds the same layout without installing it anywhere; the caller decides where
         * holder.itemView goes.
         */
        fun emptyView(context: Context, r: Resource<*>?, func: () -> Unit): EmptyViewHolder {
            val holder = EmptyViewHolder(View.inflate(context, R.layout.list_empty_layout, null))
            holder.itemView.setBackgroundResource(R.color.white)
            holder.itemView.findViewById<TextView>(R.id.title).text = if (r!!.isOk()) "暂无数据" else if (r.message.isNullOrBlank()) "暂无数据" else r.message
            holder.itemView.findViewById<AppCompatImageView>(R.id.icon).setOnClickListener { func() }
            return holder
        }

        fun emptyView(context: Context,
                      refreshLayout: SmartRefreshLayout, r: Resource<*>? = null,
                      func: () -> Unit): EmptyViewHolder {
            // Reuses the emptyLayout view inside the refresh layout instead of inflating one, and
            // makes it visible.
            val emptyView: View = refreshLayout.findViewById(R.id.emptyLayout)
            emptyView.visibility = View.VISIBLE
            val holder = EmptyViewHolder(emptyView)
            emptyView.setBackgroundResource(R.color.white)
            // A null r counts as no error here, so it shows the default text, as an ok result
            // does.
            emptyView.findViewById<TextView>(R.id.title).text = if (r == null || r.isOk()) "暂无数据" else if (r.message.isNullOrBlank()) "暂无数据" else r.message
            emptyView.findViewById<AppCompatImageView>(R.id.icon).setOnClickListener { func() }
            return holder
        }

        fun loading(context: Context, r: Resource<*>?, adapter: BaseQuickAdapter<*, *>,
                    refreshLayout: RefreshLayout, func: () -> Unit) {
            // A null resource means no result has arrived yet, so the data is emptied to let the
            // spinner show as the empty view.
            if (r == null || r!!.status == Status.LOADING) {
                adapter.setNewData(Lists.newArrayList())
                progressView(context, adapter)
            }
            // Any non-LOADING status, success included, is passed to ErrorDelegate.error with its
            // code and message. The refresh is then finished and the empty view replaces the
            // spinner.
            if (r != null && r!!.status != Status.LOADING) {
                ErrorDelegate.error(context as Activity, r!!.code, r!!.message!!)
                refreshLayout.finishRefresh()
                emptyView(context, adapter, r!!, func)
            }
        }
    }
}
