/*
 * Configures the shared upload screen for the enterprise document page and sends the uploaded
 * image keys to the repository. The button uploads the images in imagePaths and stores each
 * returned key in info.imgUrls at its index. The completion Action then posts info to
 * uploadEnterpriseInfo, and a successful result sets stepLiveData to "verify".
 */
package cn.torrelin.partner.ui.cert

import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.lifecycle.Observer
import cn.torrelin.partner.R
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

class UploadEnterpriseCertFragment : UploadInfoFragment() {
    override fun getCurrentPage(): Int {
        return 5
    }

    override fun getPhotoIcon(): Int {
        return R.drawable.vector_add_photo
    }

    override fun getText1(): String {
        return "请重新上传企业营业执照"
    }

    override fun getText2(): String {
        return "请上传开户证明"
    }

    override fun getStepTitle(): String {
        return "上传企业工商资质"
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Observed with the fragment as lifecycle owner. This active observation is what lets
        // switchMap run the repository call.
        mViewModel.uploadEnterpriseInfoLiveData.observe(this, Observer {
            error(it)
            if(isSuccess(it)){
                mViewModel.stepLiveData.value = "verify"
            }
        })

        view.findViewById<Button>(R.id.btn).setOnClickListener {
            setProgressVisible(true)
            uploadImageViewModel.uploadMultiIndexImageWithTiny(imagePaths.toTypedArray(),Consumer {
                info.imgUrls[it.index] = it.key
            }, kotlin.run {
                Action {
                    mViewModel.uploadEnterpriseInfo.postValue(info)
                }
            })

        }
    }
}
