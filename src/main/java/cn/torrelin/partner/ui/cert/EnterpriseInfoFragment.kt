/*
 * Shows one step of a certification form that collects an enterprise's type, name and licence
 * number into a single EnterpriseInfo, and prefills those fields from page 2 of previously saved
 * settlement data. The type is picked from a popup list, while the name and number come from text
 * fields whose combined state turns the submit button on or off. Submitting posts the info to the
 * shared view model. When the view model reports success, the step is set to "enterprise2".
 */
package cn.torrelin.partner.ui.cert

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.Button
import android.widget.ListPopupWindow

import androidx.lifecycle.Observer

import cn.torrelin.partner.R
import cn.torrelin.partner.app.dip2px
import cn.torrelin.partner.model.EnterpriseInfo
import cn.torrelin.partner.model.StepInfo
import cn.torrelin.partner.vo.Resource
import cn.torrelin.partner.widget.ErrorEditText

import com.biz.util.DrawableHelper
import com.biz.util.Lists
import com.biz.util.RxUtil

import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer

class EnterpriseInfoFragment : BaseStepFragment() {

    /**
     * One record filled from three places: popup clicks set merchantType, the text watcher sets
     * name and licence number, and the prefill observer sets merchantType. The button click posts
     * this same instance.
     */
    val info: EnterpriseInfo = EnterpriseInfo()
    /**
     * Fields in form order, so the prefill observer can address them by option index.
     */
    val list: ArrayList<ErrorEditText> = Lists.newArrayList<ErrorEditText>()

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_enterprise_info_layout, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Pan mode moves the window so the focused field stays visible, rather than resizing the
        // layout.
        baseActivity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        // The type field can't take focus, so a tap opens no keyboard and reaches the click
        // listener below, which shows the popup.
        view.findViewById<ErrorEditText>(R.id.edit_type).editText.isFocusable = false
        view.findViewById<ErrorEditText>(R.id.edit_type).editText.isFocusableInTouchMode = false
        view.findViewById<ErrorEditText>(R.id.edit_type).editText.setCompoundDrawablesRelativeWithIntrinsicBounds(
                null,
                null,
                DrawableHelper.getDrawable(baseActivity, R.drawable.vector_arrow_drop_down),
                null
        )

        val listPopu = ListPopupWindow(baseActivity)
        listPopu.setBackgroundDrawable(resources.getDrawable(R.color.white))
        listPopu.height = WindowManager.LayoutParams.WRAP_CONTENT
        // The popup is the screen width less 40 dp.
        listPopu.width = resources.displayMetrics.widthPixels - dip2px(40)

        val adapter = PopAdapter(baseActivity, resources.getStringArray(R.array.enterprise_array).asList())

        listPopu.setAdapter(adapter)
        listPopu.anchorView = view.findViewById<ErrorEditText>(R.id.edit_type)
        listPopu.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>, itemView: View, i: Int, l: Long) {
                adapter.setSelected(i)
                // merchantType is one-based: picking the third entry (i = 2) stores 3. The prefill
                // at the bottom subtracts 1 to index the same string array.
                info.merchantType = i + 1
                view.findViewById<ErrorEditText>(R.id.edit_type).editText.setText(adapter.getItem(i))
                listPopu.dismiss()
            }
        })
        view.findViewById<ErrorEditText>(R.id.edit_type).editText.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                listPopu.show()
            }
        })

        // error() runs on every result, and only a successful one moves the step forward.
        mViewModel.enterpriseInfoLiveData.observe(this, object : Observer<Resource<String>> {
            override fun onChanged(it: Resource<String>?) {
                error(it)
                if (isSuccess(it)) {
                    mViewModel.stepLiveData.value = "enterprise2"
                }
            }
        })

        // combineLatest emits only after both fields have produced text, then again on every
        // change. The fields are written into info only while both are non-empty. Clearing one
        // keeps the earlier values in info but disables the button.
        Observable.combineLatest(
                RxUtil.textChanges(view.findViewById<ErrorEditText>(R.id.edit_name).editText),
                RxUtil.textChanges(view.findViewById<ErrorEditText>(R.id.edit_number).editText),
                object : BiFunction<String, String, Boolean> {
                    override fun apply(a: String, b: String): Boolean {
                        return if (!TextUtils.isEmpty(a) && !TextUtils.isEmpty(b)) {
                            info.enterpriseName = a
                            info.businessLicenseNo = b
                            true
                        } else {
                            false
                        }
                    }
                }
        ).subscribe(object : Consumer<Boolean> {
            override fun accept(aBoolean: Boolean) {
                view.findViewById<Button>(R.id.btn).isEnabled = aBoolean
            }
        })
        view.findViewById<Button>(R.id.btn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                mViewModel.enterpriseInfo.postValue(info)
            }
        })

        // Order matters: optionInfos[i] on page 2 is written to list[i], in the form's order: index
        // 0 is the type field, 1 the name field and 2 the number field.
        list.add(view.findViewById(R.id.edit_type))
        list.add(view.findViewById(R.id.edit_name))
        list.add(view.findViewById(R.id.edit_number))

        // Only page 2 entries are used, and option i fills list[i], so a page with more than three
        // options would index past the list.
        mViewModel.settlementInfoLiveData.observe(this, object : Observer<Resource<List<StepInfo>>> {
            override fun onChanged(resource: Resource<List<StepInfo>>?) {
                if (isSuccess(resource)) {
                    for (info in resource!!.data!!) {
                        if (info.appPageNumber == 2) {
                            for ((i, entity) in info.optionInfos!!.withIndex()) {
                                if (entity.optionName.contains("商户类型")) {
                                    // optionValue must parse as a one-based integer: "2" sets
                                    // merchantType 2 and shows array entry 1. A non-numeric value
                                    // throws NumberFormatException.
                                    this@EnterpriseInfoFragment.info.merchantType = Integer.parseInt(entity.optionValue!!)
                                    list[i].setEditText(resources.getStringArray(R.array.enterprise_array)[Integer.parseInt(entity.optionValue!!) - 1])
                                } else {
                                    list[i].setEditText(entity.optionValue)
                                    // Only the name and number fields receive an error message.
                                    // The type field gets text alone.
                                    list[i].setError(entity.error)
                                }

                            }
                        }
                    }
                }
            }
        })
    }
}
