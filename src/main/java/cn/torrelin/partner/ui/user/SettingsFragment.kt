/*
 * Shows a settings list with three rows (gesture password, clear cache, log out) and handles taps
 * on each. The row label strings act as keys: the click handler and the adapter's convert both
 * switch on the exact same text. Clearing the cache runs off the main thread behind a progress
 * dialog. Logging out goes through SettingsViewModel, and this fragment watches the result to
 * reset the app to the login screen.
 */
package cn.torrelin.partner.ui.user

import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

import cn.torrelin.partner.R
import cn.torrelin.partner.app.addLineDivider
import cn.torrelin.partner.ui.base.FragmentParentActivity
import cn.torrelin.partner.ui.base.IBaseFragment
import cn.torrelin.partner.ui.login.LoginFragment
import cn.torrelin.partner.util.DataCleanManager
import cn.torrelin.partner.util.UserCache
import cn.torrelin.partner.vo.Status

import com.biz.util.ActivityStackManager
import com.biz.util.DialogUtil
import com.biz.util.Lists
import com.chad.library.adapter.base.BaseQuickAdapter

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

class SettingsFragment : IBaseFragment<SettingsViewModel>() {
    private lateinit var adapter: IAdapter

    /**
     * The view model is set up at attach time so that mViewModel is ready when onViewCreated
     * subscribes to its logout stream.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        initViewModel(SettingsViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.recyclerview, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitle("设置")

        // The order matters: onResume refreshes position 0 as the gesture row. The labels must
        // match the strings in the click handler and in IAdapter.convert, or a row stops reacting
        // and shows no status text.
        adapter = IAdapter(Lists.newArrayList("设置手势密码", "清除缓存", "退出登录"))
        view.findViewById<RecyclerView>(R.id.list).run {
            adapter = this@SettingsFragment.adapter
        }
        view.findViewById<RecyclerView>(R.id.list).addLineDivider()

        // Chooses the action from the tapped row's label, not from its position.
        adapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { _, _, i ->
            when (adapter.getItem(i)) {
                "设置手势密码" -> {
                    FragmentParentActivity.startActivity(baseActivity, GestureFragment::class.java)
                }
                "清除缓存" -> {
                    // The dialog is indeterminate and stays up until the subscriber below
                    // dismisses it.
                    val dialog = ProgressDialog.show(baseActivity, "", "正在清除缓存...", true)
                    // Waits one second, clears the cache on a new thread, then returns to the main
                    // thread. Rebinding all rows then makes the clear-cache row show the
                    // recalculated size.
                    Observable.timer(1, TimeUnit.SECONDS)
                            .map { DataCleanManager.clearAllCache(baseActivity.application) }
                            .subscribeOn(Schedulers.newThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe {
                                dialog.dismiss()
                                adapter.notifyDataSetChanged()
                            }
                }
                "退出登录" -> DialogUtil.createDialogViewWithCancel(baseActivity, "确定要退出吗？", DialogInterface.OnClickListener { _, _ -> mViewModel.logout() }, R.string.btn_confirm)

            }
        }

        // Only a SUCCESS status acts here. It finishes every activity in this task, clears
        // ActivityStackManager, and opens LoginFragment so the user lands on a fresh login screen.
        mViewModel.logout.observe(this, Observer { resource ->
            error(resource)
            if (resource!!.status == Status.SUCCESS) {
                ActivityCompat.finishAffinity(baseActivity)
                ActivityStackManager.finish()
                FragmentParentActivity.startActivity(baseActivity, LoginFragment::class.java, false)
            }
        })
    }

    override fun onResume() {
        super.onResume()

        // Rebinds only the gesture row, so its status reflects any change made in GestureFragment
        // before returning here.
        adapter.notifyItemChanged(0)
    }

    private class IAdapter(data: MutableList<String>) : BaseQuickAdapter<String, cn.torrelin.partner.ui.base.BaseViewHolder>(R.layout.item_settings_layout, data) {
        override fun convert(helper: cn.torrelin.partner.ui.base.BaseViewHolder, item: String) {
            helper.itemView.findViewById<TextView>(R.id.title).text = item
            when (item) {
                "设置手势密码" -> {
                    // Reads gestureExist from the cached user info on every bind, which is why
                    // notifying row 0 is enough to update it.
                    helper.itemView.findViewById<TextView>(R.id.text).text = if (UserCache.Singleton.userCache.userInfo.gestureExist) "已设置" else "未设置"
                }
                "退出登录" -> {
                    helper.itemView.findViewById<TextView>(R.id.text).text = ""
                }
                "清除缓存" -> {
                    // The cache size is computed at bind time, so it only changes when the row is
                    // rebound.
                    helper.itemView.findViewById<TextView>(R.id.text).text = DataCleanManager.getTotalCacheSize(helper.activity)
                }
            }
        }

    }
}
