/*
 * Shows a horizontal guide of four full-screen images that snaps one page at a time. Tapping the
 * last page opens ReactActivity with a fade and finishes the current activity. onViewCreated sets
 * a white window background, initialises the LaunchViewModel, then attaches a PagerSnapHelper, a
 * LinearLayoutManager and a GuideAdapter to the viewpager RecyclerView. The adapter loads each
 * drawable id with Glide into an ImageView it creates itself.
 */
package cn.torrelin.partner.ui.launch

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

import cn.torrelin.partner.R
import cn.torrelin.partner.ui.base.IBaseFragment
import cn.torrelin.partner.ui.react.ReactActivity

import com.biz.base.BaseRecyclerViewAdapter
import com.biz.base.BaseViewHolder
import com.biz.util.Lists
import com.biz.util.SharedPreferencesUtil
import com.bumptech.glide.Glide

class GuideFragment : IBaseFragment<LaunchViewModel>() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_guide, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        baseActivity.window.setBackgroundDrawableResource(R.color.white)
        initViewModel(LaunchViewModel::class.java)
        val adapter = GuideAdapter()
        // List order sets page order; the adapter treats position 3, the fourth image, as the last
        // page that starts the app.
        adapter.setList(Lists.newArrayList(R.mipmap.g1, R.mipmap.g2, R.mipmap.g3, R.mipmap.g4))
        val helper = PagerSnapHelper()
        view.findViewById<RecyclerView>(R.id.viewpager).apply {
            // The snap helper settles each fling on a single item, and because every item is
            // MATCH_PARENT, each page fills the view.
            helper.attachToRecyclerView(this)
            setHasFixedSize(true)
            setItemViewCacheSize(2)
            layoutManager = LinearLayoutManager(this@GuideFragment.context, RecyclerView.HORIZONTAL, false)
            this.adapter = adapter
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                }
            })
        }
    }

    private class GuideAdapter : BaseRecyclerViewAdapter<Int>() {
        /**
         * One flag is shared by all holders, so after any tap on the last page starts the
         * activity, later taps do not start it again.
         */
        var clicked: Boolean = false
        /**
         * The second parameter is ignored; every item is a full-size ImageView built in code
         * rather than inflated.
         */
        override fun onCreateViewHolder(parent: ViewGroup,
                                        position: Int): BaseViewHolder = BaseViewHolder(ImageView(parent.context).apply { layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT) })

        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            Glide.with(holder.itemView).load(getItem(position)).into(holder.itemView as ImageView)
            if (position == 3) {
                //点击开启应用
                holder.itemView.setOnClickListener {
                    if (!clicked) {
                        clicked = true
                        holder.activity.startActivity(Intent(holder.activity, ReactActivity::class.java))
                        holder.activity.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out)
                        holder.activity.finish()
                    }
                    // This runs on every tap, even after clicked is set, writing false under key
                    // "first1" in the "Config_file" preferences.
                    SharedPreferencesUtil.setBoolean(holder.activity, "Config_file", "first1", false)
                }
            }
        }
    }
}
