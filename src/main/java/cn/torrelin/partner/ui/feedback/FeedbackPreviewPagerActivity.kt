/*
 * Shows a swipeable full-screen preview of the UploadContent items from the Intent's KEY_LIST
 * extra, with one FeedbackPreviewPagerChildFragment per item, starting at the "index" extra. The
 * toolbar title follows the page as "position/total". The toolbar's delete action posts the
 * current item's path on the LiveDataBus "delete" channel. It then either removes that page from
 * the adapter's fragment list or leaves the screen if it was the only page.
 */
package cn.torrelin.partner.ui.feedback

import android.os.Bundle
import android.view.MenuItem

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import cn.torrelin.partner.R
import cn.torrelin.partner.http.LiveDataBus
import cn.torrelin.partner.model.UploadContent
import cn.torrelin.partner.ui.adapter.DynamicFragmentAdapter
import cn.torrelin.partner.ui.base.IBaseActivity

import com.biz.base.BaseViewModel
import com.biz.util.ToastUtils

import kotlinx.android.synthetic.main.activity_feedback_preview_pager_layout.*

class FeedbackPreviewPagerActivity:IBaseActivity<BaseViewModel>() {

    // Items as read from the Intent; deletions edit the adapter's fragment list, not this list.
    var list: ArrayList<UploadContent>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback_preview_pager_layout)
        list = intent.getParcelableArrayListExtra("KEY_LIST")
        val startIndex = intent.getIntExtra("index",0)
        // With no items the layout is shown without an adapter, menu item or listeners.
        if(list == null || list?.isEmpty() == true){
            return
        }
        val fragmentList = arrayListOf<Fragment>()
        if(list != null){
            for(item in list!!){
                fragmentList.add(FeedbackPreviewPagerChildFragment.newInstance(item))
            }
        }

        // Keeps every page alive, so fragments are not recreated while swiping.
        viewPager.offscreenPageLimit = fragmentList.size
        viewPager.adapter = DynamicFragmentAdapter(supportFragmentManager,fragmentList)
        //toolbar
        toolbar?.menu!!.add(0,0,0,"").setIcon(R.drawable.ic_del).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        viewPager.addOnPageChangeListener(object:ViewPager.SimpleOnPageChangeListener(){
            override fun onPageSelected(position: Int) {
                toolbar.title = "${position + 1}/${viewPager.adapter?.count}"
            }
        })

        toolbar.setOnMenuItemClickListener(object:androidx.appcompat.widget.Toolbar.OnMenuItemClickListener{
            override fun onMenuItemClick(item: MenuItem): Boolean {
                try{
                    val adapter = viewPager.adapter as DynamicFragmentAdapter
                    val curFragment = adapter.getItem(viewPager.currentItem) as FeedbackPreviewPagerChildFragment
                    val content = curFragment.uploadContent
                    val path = content?.path
                    println("path=$path  viewPager.currentItem=${viewPager.currentItem}")
                    // The path is posted before the page is removed, including when it is the only
                    // page, so the listener hears of every deletion.
                    LiveDataBus.get().with("delete").postValue(path)
                    if(adapter.count <= 1){
                        onBackPressed()
                        return true
                    }
                    val curIndex = viewPager.currentItem
                    val count = adapter.getCount()
                    adapter.mFragments.removeAt(curIndex)
                    adapter.notifyDataSetChanged()
                    // Deleting the last page moves back one: with 3 pages and index 2 removed, the
                    // pager goes to index 1. Otherwise it keeps the same index, which now holds
                    // the page that followed.
                    if(curIndex == count - 1){
                        viewPager.setCurrentItem(adapter.mFragments.size - 1,true)
                    }else{
                        viewPager.setCurrentItem(curIndex,true)
                    }
                    toolbar.title = "${viewPager.currentItem + 1}/${adapter.mFragments.size}"
                    ToastUtils.showLong(this@FeedbackPreviewPagerActivity,"已删除")
                }catch (e:Exception){

                }
                return true
            }
        })

        viewPager.currentItem = startIndex


        // Set here because when startIndex is 0 no page change happens, so onPageSelected does not
        // fire.
        toolbar.title = "${startIndex+1}/${list!!.size}"
    }
}
