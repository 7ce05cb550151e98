/*
 * Shows a list of strings as a horizontally paging gallery inside a transparent, non-cancelable
 * dialog, with one dot per item. newInstance stores the list as an argument. onCreateDialog sizes
 * the RecyclerView, attaches a PagerSnapHelper and fills FeedbackImageAdapter, then builds the
 * dots with setPageIndicator. When a scroll settles, the first visible position goes to
 * onPageSelected, which highlights the matching dot. pointViews and indicatorIds hold the state
 * that both methods share, so setPageIndicator must run before any page change is handled.
 */
package cn.torrelin.partner.ui.feedback

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import cn.torrelin.partner.R
import cn.torrelin.partner.ui.adapter.FeedbackImageAdapter
import cn.torrelin.partner.ui.base.IBaseDialogFragment
import com.biz.base.BaseViewModel
import com.biz.util.RxUtil
import com.biz.util.Utils

class FeedbackSampleFragment: IBaseDialogFragment<BaseViewModel>() {
    private var indicatorIds: IntArray? = null
    private val pointViews = mutableListOf<ImageView>()
    lateinit var adapter: FeedbackImageAdapter


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val layoutInflater = LayoutInflater.from(context)
        val view = layoutInflater.inflate(R.layout.dialog_fragment_feedback_sample_layout, null)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        val heightPixels = resources.displayMetrics.heightPixels
        recyclerView.run {
            // The height is the screen height minus Utils.dip2px(context, 200f). If dip2px returns
            // 600 on a 1920-pixel screen, the list is 1320 pixels tall.
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                heightPixels - Utils.dip2px(this@FeedbackSampleFragment.context, 200f))
        }

        // Null when the argument is absent; it is passed to the adapter unchanged.
        val  list = arguments?.getStringArrayList("KEY_LIST")
        view.findViewById<RecyclerView>(R.id.recyclerView).addOnScrollListener(object: RecyclerView.OnScrollListener(){

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Only the idle state is handled, so the dots change once the snap has settled,
                // not while dragging.
                when(newState) {
                    RecyclerView.SCROLL_STATE_IDLE ->
                    {
                        val linearLayoutManager = recyclerView.layoutManager as LinearLayoutManager
                        val pos = (linearLayoutManager.findFirstVisibleItemPosition())
                        onPageSelected(pos)
                    }
                }
            }

        })

        // Throws if the fragment is not attached when the dialog is built.
        adapter = FeedbackImageAdapter(context!!)
        var layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        recyclerView.run {

            this.layoutManager = layoutManager
            // Makes each fling stop on a single item, so the first visible position can be treated
            // as the current page.
            PagerSnapHelper().attachToRecyclerView(this)
            this.adapter = this@FeedbackSampleFragment.adapter
            this@FeedbackSampleFragment.adapter.setList(list)
        }

        // Index 0 is the normal dot and index 1 the focused dot; both indicator methods depend on
        // this order.
        val indicatorIds = intArrayOf(R.drawable.ic_page_indicator_circle, R.drawable.ic_page_indicator_focus_circle)
        // Called after setList, so the dot count follows the item count the adapter reports for
        // the given list.
        setPageIndicator(view, indicatorIds, adapter.itemCount)

        RxUtil.clickNoEnable(view.findViewById<AppCompatImageView>(R.id.imgBack)).subscribe {
            dismiss()
        }

        val builder = AlertDialog.Builder(baseActivity)
            .setCancelable(false).setView(view)
        val dialog = builder.create()
        dialog.setCanceledOnTouchOutside(false)
        dialog.getWindow().setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        return dialog
    }

    /**
     * Rebuilds the dots from scratch, so calling it again does not duplicate them; indicatorIds is
     * stored for later use by onPageSelected.
     */
    fun setPageIndicator(
        view: View, pageIndicatorId: IntArray,
        size: Int) {

        view.findViewById<LinearLayout>(R.id.indicator).removeAllViews()
        pointViews.clear()
        indicatorIds = pageIndicatorId
        for (i in 0 until (size)) {
            val pointView = ImageView(context)
            // The padding is in pixels, 12 on each side.
            pointView.setPadding(12, 0, 12, 0)
            // Only true on the first pass, so dot 0 starts focused.
            if (pointViews.size == 0) {
                pointView.setImageResource(pageIndicatorId[1])
            } else {
                pointView.setImageResource(pageIndicatorId[0])
            }
            pointViews.add(pointView)
            view.findViewById<LinearLayout>(R.id.indicator).addView(pointView)
        }
    }

    fun onPageSelected(index: Int) {
        if (adapter.itemCount == 0) {
            return
        }
        // With 3 items, an index of 4 gives 1. The result is used as an index into pointViews, so
        // it assumes one dot per adapter item.
        val focused = index % adapter.itemCount
        // The focused dot is set on every pass, and every other dot is reset to normal.
        for (i in 0 until (pointViews.size)) {
            pointViews[focused].setImageResource(indicatorIds!![1])
            if (focused != i) {
                pointViews[i].setImageResource(indicatorIds!![0])
            }
        }
    }

    private fun hideNavigation() {
        // From KitKat on, both bars are hidden with immersive mode; older versions can only hide
        // the navigation bar.
        val uiOptions: Int = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_IMMERSIVE
        } else {
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        }
        // Applied to the host activity's decor view, not to the dialog's own window.
        val decorView = baseActivity.window.decorView
        decorView.systemUiVisibility = uiOptions
    }

    companion object {

        fun newInstance(list: ArrayList<String>?): FeedbackSampleFragment {
            val args = Bundle()
            val fragment = FeedbackSampleFragment()
            fragment.arguments = args
            args.putStringArrayList("KEY_LIST", list)
            return fragment
        }

    }

}
