/*
 * Adds a calendar item with id 0 to a toolbar and opens a date-picker fragment over the activity's
 * android.R.id.content when it is tapped. Implementers supply setTime. The first registerMenu
 * calls it whenever CalenderViewModel publishes a date range. The second variant only adds or
 * reveals a picker fragment and wires no observer.
 */
package cn.torrelin.partner.ui.base

import android.view.MenuItem

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import cn.torrelin.partner.R
import cn.torrelin.partner.model.FilterData
import cn.torrelin.partner.ui.calender.CalenderFragment
import cn.torrelin.partner.ui.calender.CalenderViewModel
import cn.torrelin.partner.ui.calender.MonthFragment

import com.biz.base.BaseActivity

interface IBaseDateDelegate {

    /**
     * Receives the selected range. The observer in the first registerMenu uses !!, so it throws if
     * the value or either time is null.
     */
    fun setTime(startTime:String,endTime:String)


    fun registerMenu(toolbar: Toolbar, activity: IBaseActivity<*>,fragment: IBaseFragment<*>){
        toolbar.menu.add(0,0,0,"选择日期").setIcon(R.drawable.vector_calendar).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        // The view model is registered through the activity, while the observer is bound to the
        // fragment's lifecycle.
        val viewModel = activity.registerViewModel(CalenderViewModel::class.java, false)
        viewModel.date.observe(fragment, Observer {
            setTime(it!!.startTime!!,it.endTime!!)
        })
        toolbar.setOnMenuItemClickListener {
            when(it.itemId){
                0->{
                    // Reuses the passed fragment: if it is already added it is only shown again,
                    // otherwise it is added. commitAllowingStateLoss lets the transaction run even
                    // after state has been saved.
                    if (fragment.isAdded) {
                        activity.supportFragmentManager.beginTransaction().show(fragment).commitAllowingStateLoss()
                    }else{
                        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitAllowingStateLoss()
                    }
                }
            }
            // Returning false reports the click as not consumed.
            return@setOnMenuItemClickListener false
        }
    }


    fun registerMenu(toolbar: Toolbar, activity: BaseActivity,isMonth:Boolean = false){
        toolbar.menu.add(0,0,0,"选择日期").setIcon(R.drawable.vector_calendar).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)

        toolbar.setOnMenuItemClickListener {
            when(it.itemId){
                0->{
                    // The tag "fragment1" identifies the picker, so repeated taps show the
                    // existing fragment instead of stacking new ones.
                    val findFragmentByTag = activity.supportFragmentManager.findFragmentByTag("fragment1")
                    if(findFragmentByTag == null){
                        // isMonth picks MonthFragment, otherwise CalenderFragment. The choice only
                        // matters on the first tap, because later taps show whichever fragment was
                        // added.
                        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, when(isMonth){
                            true->MonthFragment()
                            else->CalenderFragment()
                        }, "fragment1").commitAllowingStateLoss()
                    }else{
                        activity.supportFragmentManager.beginTransaction().show(findFragmentByTag).commitAllowingStateLoss()
                    }
                }
            }
            return@setOnMenuItemClickListener false
        }
    }





}
