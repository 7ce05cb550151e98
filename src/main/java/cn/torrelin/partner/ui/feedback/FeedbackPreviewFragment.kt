/*
 * Lets the user capture up to nine photos or videos for a feedback entry, shows them in a
 * three-column grid and submits them. On view creation it reads the parent id, capture mode and
 * depot from the activity intent, requests location, camera and audio permissions, and starts the
 * location client once all are granted and a camera opens. Tapping the trailing add cell goes
 * through PhotoItemClickListener, which launches CameraActivity with a caption built from depot
 * and the last received address. The captured file path comes back through onActivityResult into
 * PhotoAdapter's list. Submitting uploads the listed images through FeedbackViewModel and sends
 * the content, and the upload LiveData closes the screen on success. While the adapter reports
 * more than one cell, a back handler asks for confirmation before leaving.
 */
package cn.torrelin.partner.ui.feedback

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.hardware.Camera
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.torrelin.partner.R
import cn.torrelin.partner.app.PartnerApp
import cn.torrelin.partner.app.dip2px
import cn.torrelin.partner.http.LiveDataBus
import cn.torrelin.partner.model.FeedbackContent
import cn.torrelin.partner.model.UploadContent
import cn.torrelin.partner.ui.base.IBaseFragment
import cn.torrelin.partner.util.UserCache
import cn.torrelin.partner.vo.Resource

import com.baidu.location.BDLocation
import com.baidu.location.BDLocationListener
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.biz.base.BaseRecyclerViewAdapter
import com.biz.base.BaseViewHolder
import com.biz.base.FragmentBackHelper
import com.biz.util.DialogUtil
import com.biz.util.Lists
import com.biz.util.StringUtils
import com.biz.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.gyf.immersionbar.ImmersionBar
import com.tbruyelle.rxpermissions2.RxPermissions
import com.torrelin.videowatermark.CameraActivity
import com.torrelin.videowatermark.init

import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

import java.io.File

import kotlin.jvm.internal.Ref

class FeedbackPreviewFragment : IBaseFragment<FeedbackViewModel>(), BDLocationListener {
    lateinit var rxPermissions: RxPermissions

    /**
     * A null location or a blank description leaves the previous address in place, so address
     * stays empty until a fix with a description arrives.
     */
    override fun onReceiveLocation(location: BDLocation?) {
        if (location != null) {
            if (StringUtils.isNotBlank(location.locationDescribe)) {
                address = location.locationDescribe
            }
        }
    }

    /**
     * Created in onAttach and set to null in onDestroyView; every use goes through ?. so calls
     * after teardown do nothing.
     */
    var locationClient:LocationClient? = null

    /**
     * PhotoItemClickListener refuses to open the camera while this is empty, and both capture
     * paths put it into the caption.
     */
    var address:String = ""
    var depot:String = ""
    /**
     * Stopping before starting lets the retry dialog call this again, restarting the client with
     * an option that asks for an address description.
     */
    fun location() {
        val option = LocationClientOption()
        option.setIsNeedLocationDescribe(true)//可选，设置是否需要地址描述
        locationClient?.locOption = option
        locationClient?.stop()
        locationClient?.start()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Built on the application context and registered here; onDestroyView stops it,
        // unregisters it and drops it.
        locationClient = LocationClient(PartnerApp.getApplication())
        locationClient?.registerLocationListener(this)
    }

    override fun isImmersionBarEnabled(): Boolean {
        return true
    }

    override fun initImmersionBar() {
        ImmersionBar.with(this).titleBar(R.id.toolbar).
                statusBarDarkFont(true).statusBarColor(R.color.white).init()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.recyclerview, container, false)
    }

    lateinit var adapter: PhotoAdapter

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        rxPermissions = RxPermissions(this)

        init(PartnerApp.getApplication(), false)

        baseActivity.window.setBackgroundDrawableResource(R.color.white)

        setTitle("图片上传")
        initViewModel(FeedbackViewModel::class.java)

        // state decides what the add cell opens in PhotoItemClickListener (PHOTO, VIDEO,
        // PHOTO_VIDEO or empty); null or any other value makes the add cell do nothing. depot
        // falls back to an empty string.
        val parentId = baseActivity.intent.getStringExtra("KEY_ID")
        val state = baseActivity.intent.getStringExtra("KEY_TYPE")
        depot = baseActivity.intent.getStringExtra("KEY_DATA")?:""

        view.findViewById<RecyclerView>(R.id.list).layoutManager = GridLayoutManager(context, 3)

        val padding = dip2px(10)
        view.findViewById<RecyclerView>(R.id.list).setPadding(padding, padding, padding, padding)

        adapter = PhotoAdapter(PhotoItemClickListener(this, state))

        // Only the full-change callback is overridden, so the back handler is switched on
        // notifyDataSetChanged, which onActivityResult calls after each capture; changes reported
        // through other notify calls leave it as it was.
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                if((adapter.itemCount == 9
                        || adapter.itemCount > 1)){
                    baseActivity.setFragmentBackHelper(backInstance)
                }else{
                    baseActivity.removeFragmentBackHelper(backInstance)
                }
            }
        })

        view.findViewById<RecyclerView>(R.id.list).adapter = adapter

        // On success this hides progress, posts on the "refresh" bus channel so other observers
        // can reload, and finishes; any other result is only passed to error.
        mViewModel.upload.observe(this, Observer {
            error(it)
            if (isSuccess(it)) {
                setProgressVisible(false)
                ToastUtils.showLong(baseActivity, "提交成功")
                LiveDataBus.get().with("refresh").postValue("")
                finish()
            }
        })


        // Id 1 is the value the menu listener below matches.
        var menu = mToolbar?.menu
        menu!!.add(0, 1, 1, "提交").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)

        val user = UserCache.Singleton.userCache.userInfo

        mToolbar?.setOnMenuItemClickListener(object : Toolbar.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem): Boolean {
                when (item.itemId) {
                    1 -> {
                        // The submission carries an empty list, the cached user's id and name, the
                        // intent's parentId and the current time, and goes to uploadImage together
                        // with the adapter's images.
                        upload(
                            FeedbackContent(
                                Lists.newArrayList(),
                                null,
                                user.id,
                                user.userName,
                                parentId,
                                null,
                                System.currentTimeMillis(),
                                null,
                                null,
                                null,
                                null
                            )
                        )
                    }
                }
                return false
            }
        })

        // Deletions from the view model and from the "delete" bus both end in removeItem, matched
        // by path.
        mViewModel.delete.observe(this, Observer { removeItem(it) })

        // observeForever is not tied to a lifecycle, so onDestroyView must remove this observer or
        // it keeps firing after the view is gone.
        LiveDataBus.get().with("delete", String::class.java).observeForever(removeObserver)
        // Location lookup starts only from the completion of this permission round.
        requestPermission()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        locationClient?.stop()
        locationClient?.unRegisterLocationListener(this)
        locationClient = null

        LiveDataBus.get().with("delete", String::class.java).removeObserver(removeObserver)
    }

    val removeObserver = object : Observer<String> {
        override fun onChanged(path: String?) {
            removeItem(path)
        }
    }

    /**
     * Every item whose path equals the argument has its file deleted if present and is removed
     * from the adapter, with one toast per match; a path with no match does nothing.
     */
    private fun removeItem(path: String?) {
        val list = adapter.list.filter { it.path == path }
        list.forEach {
            val file = File(it.path)
            if(file.exists()){
                file.delete()
            }
            adapter.removeItem(it)
            ToastUtils.showLong(baseActivity, "已删除")
        }
    }

    /**
     * Needs at least one item with a non-blank path. uploadImage's success consumer hands its
     * result to mViewModel.upload, whose outcome reaches the upload observer; an error hides
     * progress and reports a generic failure, and completion does nothing.
     */
    private fun upload(content: FeedbackContent) {
        if (Lists.isNotEmpty(adapter.images)) {
            setProgressVisible(true)
            mViewModel.uploadImage(adapter.images, content, Consumer {
                mViewModel.upload(it)
            }, Consumer {
                setProgressVisible(false)
                error(Resource.error("上传失败", 0))
            }, NoOpAction)
        } else {
            ToastUtils.showLong(baseActivity, "内容为空，请至少上传一张图片或视频")
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 2082 is the code startPhoto passes and 2083 the one startVideo passes. The "data" extra
        // carries the saved file path, and a missing intent or extra throws through !!. Cancelled
        // results and other codes leave the list untouched.
        if (requestCode == 2082 && resultCode == Activity.RESULT_OK) {
            val path = data?.getStringExtra("data")!!
            adapter.list.add(UploadContent(path, "PHOTO", ""))
            adapter.notifyDataSetChanged()
        } else if (requestCode == 2083 && resultCode == Activity.RESULT_OK) {
            val path = data?.getStringExtra("data")!!
            adapter.list.add(UploadContent(path, "VIDEO", ""))
            adapter.notifyDataSetChanged()
        }
    }


    fun requestPermission(){
        // The BooleanRef is a mutable box shared by the per-permission consumer and the completion
        // action. It starts true and stays true only if every emitted Permission is granted.
        // requestEach emits one Permission per name and then completes.
        val allGrant = Ref.BooleanRef()
        allGrant.element = true
        rxPermissions.requestEach(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
            .subscribe(RequestPermissionConsumer(allGrant), Consumer{
                permissionDialog()
            }, Action {
                // Example: location granted but camera denied leaves allGrant false, so the dialog
                // shows and location() never runs; all granted but no camera opens also shows the
                // dialog.
                if(!allGrant.element || !isCameraCanUse()){
                    permissionDialog()
                }else{
                    location()
                }
            })
    }

    /**
     * Returns true if camera 0 opens and accepts its own parameters back. Otherwise the result is
     * whether camera 1 does.
     */
    fun isCameraCanUse(): Boolean {
        var canUse = true
        var mCamera: android.hardware.Camera? = null
        try {
            mCamera = android.hardware.Camera.open(0)
            mCamera.setParameters(mCamera.parameters)
        } catch (e: Exception) {
            canUse = try {
                mCamera = android.hardware.Camera.open(1)
                mCamera.setParameters(mCamera.parameters)
                true
            } catch (e: Exception) {
                false
            }
        }

        // Whichever camera was opened is released so the capture screen can open it later.
        if (mCamera != null) {
            mCamera.release()
        }
        return canUse
    }

    /**
     * One button dismisses the dialog and finishes the screen. The other opens this package's
     * system app-details settings page in a new task, and a failure to start it is swallowed.
     */
    fun permissionDialog() {
        DialogUtil.createDialogView(baseActivity, "打开定位权限 设置-> 应用 -> 示例应用-> 权限 -> 相机，位置信息",
            DialogInterface.OnClickListener { dialogInterface, i ->
                dialogInterface.dismiss()
                finish()
            }, "取消", DialogInterface.OnClickListener { dialogInterface, i ->
                dialogInterface.dismiss()

                try {
                    val mIntent = Intent()
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    mIntent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                    mIntent.data = Uri.fromParts("package", baseActivity.packageName, null)
                    startActivity(mIntent)
                } catch (e: Exception) {
                }
            }, "去设置")
    }

    /**
     * Asks only for camera and audio. On success it opens record mode with code 2083, using depot
     * and address as they are at launch.
     */
    fun startVideo() {
        val allGrant = Ref.BooleanRef()
        allGrant.element = true
        rxPermissions.requestEach(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
            .subscribe(VideoPermissionConsumer(allGrant), Consumer {
                permissionDialog()
            }, Action {
                if(!allGrant.element || !isCameraCanUse()){
                    permissionDialog()
                }else{
                    CameraActivity.launch(
                        baseActivity, CameraActivity.TYPE_RECORD,
                        "所属门店:${depot}\n拍摄位置:${address}\n\n\n", 2083
                    )
                }
            })

    }


    /**
     * Asks only for the camera, then opens photo mode with code 2082.
     */
    fun startPhoto() {
        val allGrant = Ref.BooleanRef()
        allGrant.element = true
        rxPermissions.requestEach(Manifest.permission.CAMERA)
            .subscribe(PhotoPermissionConsumer(allGrant), Consumer {
                permissionDialog()
            }, Action {
                if(!allGrant.element || !isCameraCanUse()){
                    permissionDialog()
                }else{
                    CameraActivity.launch(
                        baseActivity, CameraActivity.TYPE_TAKE_PHOTO,
                        "所属门店:${depot}\n拍摄位置:${address}\n\n\n", 2082
                    )
                }
            })

    }

    fun sheet() {
        val bottomSheetDialog = BottomSheetDialog(baseActivity)
        val view = layoutInflater.inflate(R.layout.recyclerview_wrap, null) as RecyclerView
        val bottomSheetAdapter = BottomSheetAdapter()
        view.adapter = bottomSheetAdapter

        // Position 0 starts a photo and position 1 a video. The third label matches neither and
        // only closes the sheet.
        bottomSheetAdapter.setOnItemClickListener { adapter, view, position ->
            when (position) {
                0 -> {
                    startPhoto()
                }
                1 -> {
                    startVideo()
                }
            }
            bottomSheetDialog.dismiss()
        }
        bottomSheetDialog.setContentView(view)
        bottomSheetDialog.show()
    }

    /**
     * Fixed list of three labels, each bound into the item's title view.
     */
    class BottomSheetAdapter : BaseQuickAdapter<String, cn.torrelin.partner.ui.base.BaseViewHolder>(
        R.layout.item_title, Lists.newArrayList("拍照", "视频", "取消")
    ) {
        override fun convert(helper: cn.torrelin.partner.ui.base.BaseViewHolder, item: String) {
            (helper.findViewById(R.id.title) as TextView).text = item
        }
    }

    /**
     * Called with the adapter position of a tapped grid cell, including the add cell.
     */
    interface OnItemListener {
        fun click(position: Int)
    }

    /**
     * Keeps captures in list and appends a trailing add cell (view type 3) while fewer than nine
     * are held.
     */
    class PhotoAdapter(val listener: OnItemListener) : BaseRecyclerViewAdapter<UploadContent>() {
        val size:Int
        init {
            list = Lists.newArrayList()
            // Square cell edge: with widthPixels 1080 and dip2px(10) returning 30, each cell is
            // 360 - 30 = 330 px.
            size = PartnerApp.getApplication().resources.displayMetrics.widthPixels / 3 - dip2px(10)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
            return BaseViewHolder(
                inflater(
                    R.layout.item_feedback_preview_image,
                    parent
                )
            )
        }

        /**
         * At 9 or more no add cell is counted; below that, one extra cell is added to the base
         * count.
         */
        override fun getItemCount(): Int {
            if (adapterItemCount >= 9) {
                return adapterItemCount
            }
            return super.getItemCount() + 1
        }

        /**
         * Items with blank paths are left out; both upload and the preview pager use this filtered
         * copy.
         */
        val images: List<UploadContent>
            get() = list.filter { StringUtils.isNotBlank(it.path) }.toMutableList()

        // The cell after the last item is the "add" button while fewer than 9 items exist
        override fun getItemViewType(position: Int): Int {
            if (position == list.size && position < 9) {
                return 3
            }
            return super.getItemViewType(position)
        }

        override fun onBindViewHolder(helper: BaseViewHolder, position: Int) {
            // The position is captured at bind time and passed as is to the listener.
            helper.itemView.setOnClickListener {
                listener.click(position)
            }

            val play = helper.itemView.findViewById<ImageView>(R.id.play)
            // The add-cell check comes first, so getItem is never called for the add cell, whose
            // position equals list.size.
            if(3 == getItemViewType(position) || getItem(position).type != "VIDEO"){
                play.visibility = View.GONE
            }else{
                play.visibility = View.VISIBLE
            }

            val remove = helper.itemView.findViewById<ImageView>(R.id.remove)
            remove.visibility = View.GONE
            if(3 == getItemViewType(position)){
                remove.visibility = View.GONE
            }else{
                remove.visibility = View.VISIBLE
                // Deletes the file if present and removes the item at the position captured at
                // bind time.
                remove.setOnClickListener {
                    val file = File(getItem(position).path)
                    if(file.exists()){
                        file.delete()
                    }
                    removeItem(position)
                }
            }

            // Assigning the params back makes the view lay itself out again at the new square
            // size.
            helper.itemView.layoutParams.width = size
            helper.itemView.layoutParams.height = size
            helper.itemView.layoutParams = helper.itemView.layoutParams

            val icon: ImageView = helper.itemView.findViewById(R.id.icon)
            if (3 == getItemViewType(position)) {
                icon.setImageResource(R.drawable.btn_add_white)
                icon.setBackgroundResource(R.drawable.shape_feedback_image_bg)
            } else {
                // Center-cropped load of the file path, with a grey placeholder while loading.
                Glide.with(icon.context).load(getItem(position).path).apply(
                    RequestOptions()
                        .centerCrop()
                        .placeholder(R.color.gray_line)
                )
                    .into(icon)
                icon.setBackgroundResource(R.color.white)
            }
        }
    }

   /**
    * Returns early while a previous confirmation is still showing, so repeated back presses do not
    * stack dialogs.
    */
   private fun showBackDialog(){
        val dialog = backDialog
        if(dialog?.isShowing == true){
            return
        }
        backDialog = AlertDialog.Builder(baseActivity)
        .setMessage("没有提交不会保存，是否继续返回?")
        .setNegativeButton(R.string.btn_cancel, dismissOnClickListener)
        .setPositiveButton(R.string.btn_confirm, DialogInterface.OnClickListener { dialog, which ->
            baseActivity.finish()
            baseActivity.overridePendingTransition(R.anim.left_in, R.anim.right_out)
        })
        .show()
    }
    var backDialog:AlertDialog?=null
    /**
     * With entries on the fragment back stack this returns false. Otherwise it shows the leave
     * confirmation and returns true.
     */
    val backInstance =  object: FragmentBackHelper {
        override fun onBackPressed(): Boolean {
            return if (baseActivity.supportFragmentManager.backStackEntryCount > 0) {
                false
            } else {
                showBackDialog()
                true
            }
        }
    }
}
