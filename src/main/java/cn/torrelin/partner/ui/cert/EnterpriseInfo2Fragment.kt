/*
 * Collects the bank account details of certification page 3 and posts them as an
 * EnterpriseOpenInfo to the shared StepViewModel. When enterpriseOpenInfoLiveData reports success,
 * the step moves to "id". The account type is never typed in. It comes from the enterprise info's
 * merchantType or from saved page-3 options, and is shown as a label taken from types. The submit
 * button is enabled only while card number, account name and bank code are all non-empty.
 */
package cn.torrelin.partner.ui.cert

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import androidx.lifecycle.Observer
import cn.torrelin.partner.R
import cn.torrelin.partner.model.EnterpriseOpenInfo
import cn.torrelin.partner.widget.ErrorEditText
import com.biz.util.Lists
import com.biz.util.RxUtil
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function3

class EnterpriseInfo2Fragment : BaseStepFragment() {

    val info = EnterpriseOpenInfo()
    val list = Lists.newArrayList<ErrorEditText>()
    /**
     * Each label sits at the account type minus one. Type 1 shows the first label and type 2 shows
     * the second, and any other value is out of range.
     */
    val types = Lists.newArrayList("对私账户", "对公账户")

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_enterprise_info_2_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This applies to the host activity's window, so it stays in effect for the activity after
        // this fragment is gone. The window pans to keep the focused field visible instead of
        // resizing.
        baseActivity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)

        initViewModel(StepViewModel::class.java, false)

        mViewModel.enterpriseInfo.observe(this, Observer {
            // The merchant type becomes the bank account type. For example, merchantType 2 stores
            // 2 and shows types[1].
            info.bankAccountType = it.merchantType
            view.findViewById<ErrorEditText>(R.id.edit_type).editText.setText(types[it.merchantType - 1])
        })
        // The type field can never take focus, so the keyboard never opens for it and only code
        // sets its text.
        view.findViewById<ErrorEditText>(R.id.edit_type).editText.isFocusable = false
        view.findViewById<ErrorEditText>(R.id.edit_type).editText.apply {
            setFocusableInTouchMode(false)
        }
        mViewModel.enterpriseOpenInfoLiveData.observe(this, Observer { resource ->
            error(resource)
            if (isSuccess(resource)) {
                mViewModel.stepLiveData.value = "id"
            }
        })
        // The account type is not part of this check because it is set from the view model rather
        // than from typing.
        Observable.combineLatest(
            RxUtil.textChanges(view.findViewById<ErrorEditText>(R.id.edit_card_no).editText),
            RxUtil.textChanges(view.findViewById<ErrorEditText>(R.id.edit_name).editText),
            RxUtil.textChanges(view.findViewById<ErrorEditText>(R.id.edit_bank_union_id).editText),
            Function3<String, String, String, Boolean> { cardNo, name, bankCode ->
                if (TextUtils.isEmpty(cardNo) || TextUtils.isEmpty(name) || TextUtils.isEmpty(bankCode)) {
                    false
                } else {
                    // info changes only when all three fields are filled. Otherwise it keeps the
                    // previous complete values.
                    info.apply {
                        bankCardCode = cardNo
                        bankAccountName = name
                        this.bankCode = bankCode
                    }
                    true
                }
            }
        ).subscribe(Consumer { b ->
            view.findViewById<Button>(R.id.btn).apply { isEnabled = b }

        })
        view.findViewById<Button>(R.id.btn).apply {
            setOnClickListener {
                // This posts the shared info, which includes bankAccountType from the merchant
                // type or the restored options along with the three typed fields.
                mViewModel.enterpriseOpenInfo.postValue(info)
            }
        }
        // Page 3 options are matched to this list by position, so their order must follow the
        // form's: account type, card number, name, bank code.
        list.add(view.findViewById(R.id.edit_type))
        list.add(view.findViewById(R.id.edit_card_no))
        list.add(view.findViewById(R.id.edit_name))
        list.add(view.findViewById(R.id.edit_bank_union_id))
        mViewModel.settlementInfoLiveData.observe(this, Observer { listResource ->
            if (isSuccess(listResource)) {
                for (stepInfo in listResource.data!!) {
                    if (stepInfo.appPageNumber == 3) {
                        for ((i, entity) in stepInfo.optionInfos!!.withIndex()) {
                            // The account-type option is parsed as a number, stored, and shown as
                            // its label. For example, the value "1" stores 1 and shows types[0].
                            // No error text is set for this option.
                            if (entity.optionName.contains("账号类型")) {
                                info.bankAccountType = entity.optionValue!!.toInt()
                                list[i].setEditText(types[entity.optionValue!!.toInt() - 1])
                            } else {
                                // Every other option gets both its saved value and its error text,
                                // written into the field at the same index.
                                list[i].setEditText(entity.optionValue)
                                list[i].setError(entity.error)
                            }
                        }
                    }
                }
            }
        })
    }
}
