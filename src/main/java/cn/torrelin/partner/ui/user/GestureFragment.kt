/*
 * Shows the gesture-password settings screen, with a switch that turns the gesture lock on or off
 * and, while it is on, a row for changing the gesture. The view is a vertical LinearLayout whose
 * first child is the switch row. A second child, when present, is the settings row, so childCount
 * > 1 means that row is shown. Toggling the switch either opens a create or verify screen through
 * FragmentParentActivity or asks GestureViewModel to change the switch on the server, and the
 * result is written into UserCache. On every resume the fragment requests an auto login and
 * redraws itself from the cached switcher flag.
 */
package cn.torrelin.partner.ui.user

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.Observer
import cn.torrelin.partner.R
import cn.torrelin.partner.ui.base.FragmentParentActivity
import cn.torrelin.partner.ui.base.IBaseFragment
import cn.torrelin.partner.ui.gesture.CreateGestureFragment
import cn.torrelin.partner.ui.gesture.ResetGestureFragment
import cn.torrelin.partner.ui.gesture.VerifyGestureFragment
import cn.torrelin.partner.util.UserCache
import com.biz.util.ToastUtils

class GestureFragment : IBaseFragment<GestureViewModel>() {
    companion object {
        const val KEY_GESTURE = "GESTURE"
    }

    var layout: LinearLayout? = null
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The view model is set up in onAttach so mViewModel exists before onViewCreated registers
        // its observers.
        initViewModel(GestureViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        layout = LinearLayout(context)
        layout!!.orientation = LinearLayout.VERTICAL
        // Index 0 always holds this switch row, and the other methods add or remove only index 1.
        layout!!.addView(inflater.inflate(R.layout.item_gesture_layout, layout, false))
        return layout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitle("手势密码")
        view.findViewById<SwitchCompat>(R.id.switcher).setOnClickListener {
            // By the time the click listener runs, isChecked already holds the new state.
            val b = view.findViewById<SwitchCompat>(R.id.switcher).isChecked
            // Turning on with no stored gesture opens the create screen, and turning off with a
            // stored gesture opens the verify screen. The remaining two cases send the choice to
            // the server and update the settings row locally.
            if (!UserCache.Singleton.userCache.userInfo.gestureExist && b) {
                FragmentParentActivity.startActivity(baseActivity, CreateGestureFragment::class.java)
            } else if (UserCache.Singleton.userCache.userInfo.gestureExist && !b) {
                FragmentParentActivity.startActivity(baseActivity, VerifyGestureFragment::class.java)
            } else {
                mViewModel.gesture(b)
                if (b) {
                    createSettingView()
                } else {
                    // The guard avoids removing a row that is not there.
                    if (layout!!.childCount > 1) {
                        layout!!.removeViewAt(1)
                    }
                }
            }
        }
        // After either outcome the switch is reset from the cached switcher value so it shows what
        // the cache now holds.
        mViewModel.gesture.observe(this, Observer {
            error(it)
            if (isSuccess(it)) {
                UserCache.Singleton.userCache.userInfo.gestureSwitch = 1
                UserCache.Singleton.userCache.userInfo.gestureExist = true
                view.findViewById<SwitchCompat>(R.id.switcher).isChecked = UserCache.Singleton.userCache.userInfo.switcher
                ToastUtils.showLong(baseActivity, "开启成功")
            } else if (isError(it)) {
                UserCache.Singleton.userCache.userInfo.gestureSwitch = 2
                view.findViewById<SwitchCompat>(R.id.switcher).isChecked = UserCache.Singleton.userCache.userInfo.switcher
            }
        })
        // After a successful auto login the layout is redrawn from UserCache.
        mViewModel.autoLogin.observe(this, Observer {
            if (isSuccess(it)) {
                notifyUI()
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Returning from the create, verify or reset screens lands here, and both the auto login
        // result and this immediate notifyUI redraw from the cache.
        mViewModel.autoLogin()
        notifyUI()
    }

    fun notifyUI() {
        // The row is added only when switcher is on and it is missing, and removed only when
        // switcher is off and it exists, so repeated calls never duplicate it.
        if (UserCache.Singleton.userCache.userInfo.switcher && !(layout!!.childCount > 1)) {
            createSettingView()
        } else if (layout!!.childCount > 1 && !UserCache.Singleton.userCache.userInfo.switcher) {
            layout!!.removeViewAt(1)
        }
        // view!! requires a live view, so notifyUI must only run between onCreateView and
        // onDestroyView.
        view!!.findViewById<SwitchCompat>(R.id.switcher).isChecked = UserCache.Singleton.userCache.userInfo.switcher
    }

    fun createSettingView() {
        // Passing layout as the parent gives the row its layout params, while attachToRoot false
        // leaves the attaching to addView below.
        val settingView = layoutInflater.inflate(R.layout.item_settings_layout, layout, false)
        settingView.findViewById<TextView>(com.biz.R.id.title).text = "修改手势密码"
        layout!!.addView(settingView)
        settingView.setOnClickListener {
            // With switcher off a tap opens the create screen; otherwise it opens the reset screen
            // with KEY_BOOLEAN set to true.
            if (!UserCache.Singleton.userCache.userInfo.switcher) {
                FragmentParentActivity.startActivity(baseActivity, CreateGestureFragment::class.java)
            } else {
                var intent = Intent(context, FragmentParentActivity::class.java)
                intent.putExtra("KEY_BOOLEAN", true)
                intent.putExtra(FragmentParentActivity.KEY_FRAGMENT, ResetGestureFragment::class.java)
                baseActivity.startActivity(intent)
            }

        }
    }
}
