/*
 * Abstract base for a certification step that collects two photos: subclasses supply the icon, the
 * texts, the title and the page number, and onViewCreated wires them into a shared layout. Each of
 * the two photo areas opens a single-image Boxing picker with its own request code.
 * onActivityResult passes the result to UploadImageViewModel and stores the returned path in the
 * matching slot of imagePaths. The shared StepViewModel supplies OSS credentials, which are copied
 * into the upload view model, and the settlement step list, whose entry for this page fills both
 * photos with stored images. uploadImageViewModel is lateinit and is assigned only in
 * onViewCreated, so onActivityResult reads it after the view exists.
 */
package cn.torrelin.partner.ui.cert

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import cn.torrelin.partner.R
import cn.torrelin.partner.model.ImageInfo
import cn.torrelin.partner.model.OssEntity
import cn.torrelin.partner.model.StepInfo
import cn.torrelin.partner.oss.OssTokenEntity
import cn.torrelin.partner.oss.UploadImageViewModel
import cn.torrelin.partner.vo.Resource

import com.bilibili.boxing.Boxing
import com.bilibili.boxing.model.config.BoxingConfig
import com.bilibili.boxing_impl.ui.BoxingActivity
import com.biz.util.Lists
import com.biz.util.RxUtil
import com.bumptech.glide.Glide

abstract class UploadInfoFragment : BaseStepFragment() {
    protected lateinit var uploadImageViewModel: UploadImageViewModel
    /**
     * Two placeholder entries, so indexes 0 and 1 exist before any image is chosen.
     */
    protected val info = ImageInfo().apply { imgUrls = Lists.newArrayList("", "") }
    /**
     * Slot 0 belongs to photo_1 and REQUEST_1, slot 1 to photo_2 and REQUEST_2; an empty string
     * means nothing has been picked for that slot yet.
     */
    protected val imagePaths = Lists .newArrayList("", "")

    abstract fun getPhotoIcon(): Int

    abstract fun getText1(): String?

    abstract fun getText2(): String?

    abstract fun getStepTitle(): String?

    abstract fun getCurrentPage(): Int

    /**
     * Started from this fragment rather than the activity, so the result comes back to this
     * fragment's onActivityResult with the same requestCode.
     */
    fun startSingleBoxing(activity: Activity, requestCode: Int) {
        val config = BoxingConfig(BoxingConfig.Mode.SINGLE_IMG)
        config.needCamera(R.drawable.vector_camera)
        Boxing.of(config).withIntent(activity, BoxingActivity::class.java).start(this, requestCode)
    }

    /**
     * These codes tell onActivityResult which of the two photo slots a picker result belongs to.
     */
    private val REQUEST_1 = 1001
    private  val REQUEST_2 = 1002

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other result code, such as a cancelled pick, leaves the earlier path in place.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_1) {
                imagePaths[0] = uploadImageViewModel.onActivityResult(requestCode, resultCode, data)
            }
            if (requestCode == REQUEST_2) {
                imagePaths[1] = uploadImageViewModel.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_upload_info_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViewModel(StepViewModel::class.java, false)
        // Must be assigned before a picker result or an upload error can reach this fragment.
        uploadImageViewModel = registerViewModel(UploadImageViewModel::class.java)
        view.findViewById<ImageView>(R.id.photo_1_).setImageResource(getPhotoIcon())
        view.findViewById<ImageView>(R.id.photo_2_).setImageResource(getPhotoIcon())
        view.findViewById<TextView>(R.id.title).text = getStepTitle()
        view.findViewById<TextView>(R.id.text_1).text = getText1()
        view.findViewById<TextView>(R.id.text_2).text = getText2()


        // Taps go to photo_1 and photo_2, while the icons above are set on photo_1_ and photo_2_.
        RxUtil.clickSlowNoEnable(view.findViewById<ImageView>(R.id.photo_1)).subscribe({
            startSingleBoxing(baseActivity, REQUEST_1)
        })

        RxUtil.clickSlowNoEnable(view.findViewById<ImageView>(R.id.photo_2)).subscribe({
            startSingleBoxing(baseActivity, REQUEST_2)
        })

        // error runs on every emission before the success check; on success the credential fields
        // are copied one by one into an OssTokenEntity for the upload view model.
        mViewModel.getOssTokenLiveData.observe(this, androidx.lifecycle.Observer { resource: Resource<OssEntity>? ->
            error(resource)
            if (isSuccess(resource)) {
                val entity = OssTokenEntity()
                entity.accessKeyId = resource!!.data!!.accessKeyId
                entity.accessKeySecret = resource.data!!.accesskeySecret
                entity.bucket = resource.data!!.bucket
                entity.endPoint = resource.data!!.endPoint
                entity.securityToken = resource.data!!.ossToken
                uploadImageViewModel.setTokenEntity(entity)
            }
        })

        info.appPageFlag = getCurrentPage()
        // Only the step whose appPageNumber equals this page is used. Option 0 loads into photo_1
        // and option 1 into photo_2; a third option is ignored, and with a single option photo_2
        // keeps its current image.
        mViewModel.settlementInfoLiveData.observe(this, androidx.lifecycle.Observer { resource: Resource<List<StepInfo>>? ->
            if (isSuccess(resource)) {
                for (entity in resource!!.data!!) {
                    if (entity.appPageNumber == getCurrentPage()) {
                        for ((i, option) in entity.optionInfos!!.withIndex()) {
                            if (i == 0) {
                                Glide.with(baseActivity)
                                        .load(option.optionValue)
                                        .into(view.findViewById<ImageView>(R.id.photo_1))
                            }
                            if (i == 1) {
                                Glide.with(baseActivity)
                                        .load(option.optionValue)
                                        .into(view.findViewById<ImageView>(R.id.photo_2))
                            }
                        }
                    }
                }
            }
        })

        // Upload errors are reported through the same error handler as the step requests.
        uploadImageViewModel.error.observe(this, androidx.lifecycle.Observer { s -> error(s) })
    }
}
