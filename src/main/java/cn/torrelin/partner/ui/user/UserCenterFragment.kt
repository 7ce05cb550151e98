package cn.torrelin.partner.ui.user

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

import cn.iwgang.simplifyspan.SimplifySpanBuild
import cn.iwgang.simplifyspan.unit.SpecialLabelUnit
import cn.iwgang.simplifyspan.unit.SpecialTextUnit
import cn.torrelin.partner.R
import cn.torrelin.partner.app.addLineDivider
import cn.torrelin.partner.app.dip2px
import cn.torrelin.partner.app.toColor
import cn.torrelin.partner.model.TitleEntity
import cn.torrelin.partner.ui.base.BaseViewHolder
import cn.torrelin.partner.ui.base.FragmentParentActivity
import cn.torrelin.partner.ui.base.IBaseFragment
import cn.torrelin.partner.util.UserCache

import com.biz.util.IntentBuilder
import com.biz.util.Lists
import com.chad.library.adapter.base.BaseQuickAdapter
import com.gyf.immersionbar.ImmersionBar

class UserCenterFragment : IBaseFragment<UserViewModel>() {

    private lateinit var adapter: UserCenterAdapter;

    override fun onAttach(context: Context) {
        super.onAttach(context)
        initViewModel(UserViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.recyclerview, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        adapter = UserCenterAdapter(
            Lists.newArrayList(
                TitleEntity("意见反馈"),
                TitleEntity("进价反馈"),
                TitleEntity("公告信息", "", R.color.red_light)
            )
        )
        view.findViewById<RecyclerView>(R.id.list).adapter = adapter
        addLineDivider(view.findViewById<RecyclerView>(R.id.list))
        adapter.addHeaderView(createHeader())
        adapter.addHeaderView(createDepotHeader())

        adapter.setOnItemClickListener { _, _, i ->
            val entity = adapter.getItem(i)!!
            when (entity.title) {
                "公告信息" -> {
                    FragmentParentActivity.startActivity(baseActivity, NoticeFragment::class.java)
                }
                "意见反馈" -> {
                    tel()
                }
                "进价反馈" -> {
                    tel()
                }
                "我的门店" -> {
                    FragmentParentActivity.startActivity(baseActivity, DepotsFragment::class.java)
                }
            }
        }

        mViewModel.autoLogin.observe(this, Observer {
            if (isSuccess(it)) {
                setDepotHeader()
                headerUser.findViewById<TextView>(R.id.tv_username).text = UserCache.Singleton.userCache.userInfo.userName
                headerUser.findViewById<TextView>(R.id.tv_phone).text = UserCache.Singleton.userCache.userInfo.mobile
                adapter.notifyDataSetChanged()
            }
        })

        mViewModel.count.observe(this, Observer {
            if (isSuccess(it)) {
                val unreadCount = it.data!!["unreadCount"] ?: 0
                UserCache.Singleton.userCache.userInfo.unreadNoticeCount = unreadCount
                adapter.data[2].text = if (unreadCount > 0) "未读$unreadCount" + "条" else ""
                adapter.data[2].resId = if (unreadCount > 0) R.color.red_light else R.color.color_999999
                adapter.notifyDataSetChanged()
            }
        })
    }

    override fun onResume() {
        super.onResume()
        mViewModel.autoLogin()
        mViewModel.count()
    }

    private lateinit var headerUser: View

    fun createHeader(): View {
        headerUser = layoutInflater.inflate(
                        R.layout.item_usercenter_header_avatar_layout,
                        view?.findViewById<RecyclerView>(R.id.list), false)
        headerUser.findViewById<AppCompatImageButton>(R.id.ib_settings).setOnClickListener {
            FragmentParentActivity.startActivity(baseActivity, SettingsFragment::class.java)
        }
        headerUser.findViewById<AppCompatImageButton>(R.id.ic_back).setOnClickListener {
            baseActivity.finish()
        }
        headerUser.findViewById<TextView>(R.id.tv_username).text =
            UserCache.Singleton.userCache.userInfo.userName
        headerUser.findViewById<TextView>(R.id.tv_phone).text =
            UserCache.Singleton.userCache.userInfo.mobile
        headerUser.findViewById<AppCompatImageView>(R.id.icon)
            .setBackgroundResource(R.color.base_color)
        return headerUser
    }

    private lateinit var headerDepot: View

    fun createDepotHeader(): View {
        headerDepot = layoutInflater.inflate(
            R.layout.item_settings_layout,
            view?.findViewById<RecyclerView>(R.id.list), false
        )
        headerDepot.setOnClickListener {
            FragmentParentActivity.startActivity(baseActivity, DepotsFragment::class.java)
        }
        setDepotHeader()
        return headerDepot
    }

    fun setDepotHeader() {
        val builder = SimplifySpanBuild()
        builder.append(SpecialTextUnit("我的门店 ").setTextSize(15f).setTextColor(toColor(R.color.color_666666)))
        if (mViewModel.isCanOpen()) {
            builder.append(
                SpecialLabelUnit(
                    "NEW",
                    Color.WHITE,
                    dip2px(12f),
                    Color.RED
                ).setLabelBgRadius(3f).setPadding(10).setLabelBgSize(55, 35).setGravity(2)
            )
                .append(
                    SpecialTextUnit(" 立即绑定开通结算账户").setTextSize(15f)
                        .setTextColor(Color.RED)
                )
        }
        headerDepot.findViewById<TextView>(R.id.title).setTextColor(Color.TRANSPARENT)
        headerDepot.findViewById<TextView>(R.id.title).text = builder.build()
    }

    fun tel() {
        val builder = AlertDialog.Builder(baseActivity)
        builder.setTitle("")
        builder.setMessage(
            Html.fromHtml(
                "拨打电话: "
                        + UserCache.Singleton.userCache.tel
            )
        )
        builder.setNegativeButton(R.string.btn_cancel
        ) { dialog, _ ->
            dialog.dismiss()
        }
        builder.setPositiveButton("拨打电话"
        ) { dialog, _ ->
            dialog.dismiss()
            IntentBuilder()
                .setAction(Intent.ACTION_VIEW)
                .setData(Uri.parse("tel:" + UserCache.Singleton.userCache.tel))
                .startActivity(baseActivity)

        }
        builder.show()
    }

    override fun initImmersionBar() {
        ImmersionBar.with(this).titleBar(io.dcloud.H5F5B371D.R.id.list).statusBarColor(R.color.base_color).init()
    }

    override fun isImmersionBarEnabled(): Boolean {
        return true
    }

    private class UserCenterAdapter : BaseQuickAdapter<TitleEntity, BaseViewHolder> {
        constructor(data: MutableList<TitleEntity>) : super(R.layout.item_settings_layout, data)

        override fun convert(helper: BaseViewHolder, item: TitleEntity) {
            helper.itemView.findViewById<TextView>(R.id.title).text = item.title
            if (item.title == "公告信息") {
                helper.itemView.findViewById<TextView>(R.id.text).text = item.text
                helper.itemView.findViewById<TextView>(R.id.text).setTextColor(helper.getColors(item.resId))
            }
        }
    }
}
