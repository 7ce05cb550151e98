/*
 * Shows images in a full-screen horizontal pager, one image per page, with each image loaded by
 * Glide. Callers build the fragment through newInstance with either a list plus the URL to open
 * at, or a single URL. The factories store these under KEY_LIST and KEY_VALUE. When no list is
 * present, onViewCreated shows just the URL as a one-page pager.
 */
package cn.torrelin.partner.ui.user

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

import cn.torrelin.partner.R

import com.biz.base.BaseFragment
import com.biz.base.BaseRecyclerViewAdapter
import com.biz.base.BaseViewHolder
import com.biz.util.Lists
import com.bumptech.glide.Glide

/**
 * 图片查看器
 */
class ShowImageFragment : BaseFragment() {
    companion object {
        fun newInstance(images: ArrayList<String>, url: String): ShowImageFragment {
            val args = Bundle()
            // A null or empty list is left out of the arguments, so the fragment falls back to a
            // single page for url.
            if (Lists.getLength(images) > 0) {
                args.putStringArrayList("KEY_LIST", images)
            }
            args.putString("KEY_VALUE", url)
            val fragment = ShowImageFragment()
            fragment.arguments = args
            return fragment
        }

        fun newInstance(url: String): ShowImageFragment {
            val args = Bundle()
            args.putString("KEY_VALUE", url)
            val fragment = ShowImageFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_guide, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        var adapter = ImageAdapter()

        // The snap helper makes each fling settle on exactly one page, giving the list pager-like
        // behaviour.
        val snapHelper = PagerSnapHelper()
        val v = view.findViewById<RecyclerView>(R.id.viewpager)
        snapHelper.attachToRecyclerView(v)
        v.run {
            //true表示在item没有枝分的时候，item的改变不影响被recyclerView的layout
            setHasFixedSize(true)
            //设置缓存
            setItemViewCacheSize(2)

            layoutManager = LinearLayoutManager(this@ShowImageFragment.context,
                    RecyclerView.HORIZONTAL, false)

            this.adapter = adapter
        }

        // Defaults to an empty string when no URL was passed.
        var url = arguments!!.getString("KEY_VALUE", "")
        // The pager holds the list given under KEY_LIST, opened at the url's page, else the url
        // alone.
        val images = arguments!!.getStringArrayList("KEY_LIST")
        adapter.setList(images ?: Lists.newArrayList(url))
        // indexOf returns the first matching entry. For example, the list [a, b, c] with url b
        // opens on page 1.
        if (images != null) v.scrollToPosition(images.indexOf(url))

    }

    /**
     * Builds each page in code rather than from a layout file.
     */
    private class ImageAdapter : BaseRecyclerViewAdapter<String>() {
        override fun onCreateViewHolder(parent: ViewGroup, position: Int): BaseViewHolder {
            var view = ImageView(parent.context)
            // Fills the parent so each page takes up the whole pager.
            view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            return BaseViewHolder(view)
        }

        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            // Ties the Glide request to the page view and loads that position's URL into it.
            Glide.with(holder.itemView).load(getItem(position)).into(holder.itemView as ImageView)
        }
    }

}
