/*
 * Collects the five contact fields of certification page 1 and enables the submit button only
 * while all five are non-empty. A click posts the filled ContactInfo to the shared StepViewModel.
 * Results on contactInfoLiveData move stepLiveData on to "enterprise" when they succeed. Saved
 * page-1 values from settlementInfoLiveData are written back into the fields by position, together
 * with their error text.
 */
package cn.torrelin.partner.ui.cert

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.lifecycle.Observer
import cn.torrelin.partner.R
import cn.torrelin.partner.model.ContactInfo
import cn.torrelin.partner.widget.ErrorEditText
import com.biz.util.Lists
import com.biz.util.RxUtil
import com.biz.util.Utils
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function5

class ContactInfoFragment : BaseStepFragment() {

    /**
     * There is a single instance for the fragment's life. The combiner fills it in place and the
     * button click posts it, so a submit sends the last complete set of values.
     */
    val info = ContactInfo()
    /**
     * The order of this list must match the order of the page-1 options, because option i is
     * written into list[i].
     */
    val list = Lists.newArrayList<ErrorEditText>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_contact_info_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Every response goes to error first. Only a successful one switches the step to
        // "enterprise".
        mViewModel.contactInfoLiveData.observe(this, Observer { resource ->
            error(resource)
            if (isSuccess(resource)) {
                mViewModel.stepLiveData.value = "enterprise"
            }
        })
        list.add(view.findViewById(R.id.edit_phone))
        list.add(view.findViewById(R.id.edit_name))
        list.add(view.findViewById(R.id.edit_lawyer))
        list.add(view.findViewById(R.id.edit_host_name))
        list.add(view.findViewById(R.id.edit_host_id))
        mViewModel.settlementInfoLiveData.observe(this, Observer { listResource ->
            if (isSuccess(listResource)) {
                // Only entries with appPageNumber 1 are used. Their options are paired with the
                // fields by index, so option 0 fills the phone field and option 4 fills the host
                // id field.
                for (stepInfo in listResource.data!!) {
                    if (stepInfo.appPageNumber == 1) {
                        for ((i, entity) in stepInfo.optionInfos!!.withIndex()) {
                            list[i].setEditText(entity.optionValue)
                            list[i].setError(entity.error)
                        }
                    }
                }
            }
        })
        // combineLatest emits only after all five fields have emitted once, and then again on
        // every edit. Each result turns btn on or off.
        Observable.combineLatest(
            RxUtil.textChanges(view.findViewById<ErrorEditText>(R.id.edit_phone).editText),
            RxUtil.textChanges(view.findViewById<ErrorEditText>(R.id.edit_name).editText),
            RxUtil.textChanges(view.findViewById<ErrorEditText>(R.id.edit_lawyer).editText),
            RxUtil.textChanges(view.findViewById<ErrorEditText>(R.id.edit_host_name).editText),
            RxUtil.textChanges(view.findViewById<ErrorEditText>(R.id.edit_host_id).editText),
            Function5<String, String, String, String, String, Boolean> { t1, t2, t3, t4, t5 ->
                if (TextUtils.isEmpty(t1) || TextUtils.isEmpty(t2) || TextUtils.isEmpty(t3) || TextUtils.isEmpty(t4) || TextUtils.isEmpty(
                        t5
                    )
                ) {
                    // If any field is empty, the button is disabled and info keeps whatever it
                    // held from the last complete set.
                    false
                } else {
                    // Both phone numbers are trimmed before Utils.getLong parses them. The other
                    // three fields are stored as typed.
                    info.apply {
                        contactName = t2
                        contactPhone = Utils.getLong(t1.toString().trim())
                        legalRepresentativeName = t3
                        enterpriseOwnerPhone = Utils.getLong(t4.toString().trim())
                        enterpriseOwnerIdCard = t5
                    }
                    true
                }
            }
        ).subscribe(Consumer { b ->
            view.findViewById<Button>(R.id.btn).apply { isEnabled = b }
        })
        view.findViewById<Button>(R.id.btn).apply {
            setOnClickListener {
                // The button is only enabled while all five fields are filled, so this posts the
                // values gathered by the latest complete emission.
                mViewModel.contactInfo.postValue(info)
            }
        }
    }
}
