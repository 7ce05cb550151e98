/*
 * Lets the user choose or enter the server base URL. Stored URLs are SearchKeyEntity rows with
 * userId 1 and type 10, and the chosen URL is written to the HOST key of the Config_file shared
 * preferences. On view creation the table is seeded on the disk executor if it is empty. A
 * LiveData query is then observed on the UI thread, and the list is rebuilt on every emission.
 * Typed URLs are both inserted and set as HOST, while tapping a list row only sets HOST.
 */
package cn.torrelin.partner.ui.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.torrelin.partner.AppExecutors
import cn.torrelin.partner.R
import cn.torrelin.partner.dao.DBHelper
import cn.torrelin.partner.dao.SearchKeyEntity
import cn.torrelin.partner.ui.base.BaseViewHolder
import cn.torrelin.partner.ui.base.IBaseFragment
import com.biz.base.BaseViewModel
import com.biz.util.Lists
import com.biz.util.SharedPreferencesUtil
import com.biz.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter

class HttpSettingsFragment : IBaseFragment<BaseViewModel>() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_http, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Empties the URL field.
        view.findViewById<ImageView>(R.id.btn_remove).setOnClickListener {
            val editText = view.findViewById<EditText>(R.id.edit_account)
            editText.text.clear()
        }
        view.findViewById<EditText>(R.id.edit_account).setText("")
        // Database work runs on the disk IO executor, off the main thread.
        AppExecutors.Singleton.getAppExecutors().diskIO().execute {
            val userId: Long = 1
            // Seed the default hosts when none are stored yet
            if (Lists.isEmpty(DBHelper.getInstance().searchKeyDao.queryList(userId, 10))) {
                // A single entity instance is mutated and inserted three times, once per seeded
                // URL.
                val keyEntity = SearchKeyEntity()
                keyEntity.searchValue = "http://10.4.100.238:8888"
                keyEntity.type = 10
                keyEntity.userId = 1
                DBHelper.getInstance().searchKeyDao.insert(keyEntity)
                keyEntity.searchValue = "http://staging.example:7071"
                keyEntity.type = 10
                keyEntity.userId = 1
                DBHelper.getInstance().searchKeyDao.insert(keyEntity)
                keyEntity.searchValue = "https://service.example"
                keyEntity.type = 10
                keyEntity.userId = 1
                DBHelper.getInstance().searchKeyDao.insert(keyEntity)
            }
            // The LiveData is obtained here, but it is observed via runOnUiThread because
            // LiveData.observe must be called on the main thread.
            val data = DBHelper.getInstance().searchKeyDao.queryLiveDataList(userId, 10)
            baseActivity.runOnUiThread { data.observe(this, Observer { list ->
                val keyList = Lists.newArrayList<String>()
                if (Lists.isNotEmpty(list)) {
                    // Rows with a null searchValue are skipped, and an empty or null list yields
                    // an empty adapter.
                    keyList.addAll(list!!.mapNotNull { keyEntity ->
                        keyEntity.searchValue
                    }.toList())
                }

                // Each emission replaces the adapter with a new HostAdapter rather than updating
                // the existing one.
                view.findViewById<RecyclerView>(R.id.list).adapter = HostAdapter(keyList)
            }) }
        }
        view.findViewById<Button>(R.id.btn).setOnClickListener {
            val editText = view.findViewById<EditText>(R.id.edit_account)
            val text = editText.text.toString()
            // Text must start with "http". Anything else, including empty text, shows a toast and
            // returns without saving.
            if (!text.startsWith("http")) {
                ToastUtils.showLong(baseActivity, "http://  或者 https://  开始")
                return@setOnClickListener
            }
            if (!text.isBlank()) {
                // The typed URL is inserted as a row and immediately becomes the active HOST.
                AppExecutors.Singleton.getAppExecutors().diskIO().execute {
                    val keyEntity = SearchKeyEntity()
                    keyEntity.searchValue = text
                    keyEntity.type = 10
                    keyEntity.userId = 1
                    DBHelper.getInstance().searchKeyDao.insert(keyEntity)
                    SharedPreferencesUtil.set(baseActivity, "Config_file", "HOST", text)
                }
            }
        }
        // The layout manager is set synchronously, before the adapter arrives from the background
        // query.
        view.findViewById<RecyclerView>(R.id.list).layoutManager = LinearLayoutManager(baseActivity)
    }

    /**
     * Lists the stored URLs. Tapping a row makes it the active HOST in Config_file without writing
     * to the database.
     */
    private class HostAdapter(list: List<String>) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_settings_layout, list) {
        override fun convert(helper: BaseViewHolder, item: String) {
            val title = helper.itemView.findViewById<TextView>(R.id.title)
            title.text = item
            helper.itemView.setOnClickListener { v ->
                SharedPreferencesUtil.set(v.context, "Config_file", "HOST", item)
            }
        }

    }
}
