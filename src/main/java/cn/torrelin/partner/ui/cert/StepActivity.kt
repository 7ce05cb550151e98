/*
 * Runs a staged settlement-account opening flow by stacking fragments in one container and marking
 * progress on a four-stage indicator. On create, it reads a Depot from the intent, hands its
 * storeCode to the view model, and picks the first fragments from preSettlementInfo. After that,
 * each string emitted by the view model's stepLiveData chooses one more fragment. That fragment is
 * added on top with a slide animation, and step1 to step4 select the matching number of indicator
 * stages. This activity only ever adds fragments, so earlier steps stay in frame_holder underneath
 * the newest one.
 */
package cn.torrelin.partner.ui.cert

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import androidx.lifecycle.Observer

import cn.torrelin.partner.R
import cn.torrelin.partner.model.Depot
import cn.torrelin.partner.ui.base.IBaseActivity

import com.gyf.immersionbar.ImmersionBar

class StepActivity : IBaseActivity<StepViewModel>() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_step_layout)
        mToolbar!!.setTitle("商户结算账户开通")
        // mViewModel is read on the next lines, so this call has to come before them.
        initViewModel(StepViewModel::class.java, false)
        // The intent must carry a Depot under KEY_VALUE, because item is dereferenced below
        // without a null check.
        val item = intent.getParcelableExtra<Depot>("KEY_VALUE")
        // postValue hands the value over asynchronously on the main thread, so observers do not
        // see storeCode until after onCreate returns.
        mViewModel.settlementInfo.postValue(item.storeCode)
        // OPEN, APPLYING and CLOSED show the result; any unlisted value adds no fragment here, so
        // frame_holder stays empty until stepLiveData emits.
        when (item.preSettlementInfo) {
            "OPEN",
            "APPLYING",
            "CLOSED" -> {
                supportFragmentManager.beginTransaction().add(R.id.frame_holder, ResultFragment()).commitAllowingStateLoss()
            }
            "AUDIT_NOT_PASSED" -> {
                // All seven fragments go in one transaction, in this order, so ResultFragment is
                // added last and sits on top. The form fragments stay loaded beneath it.
                // VerifyIdFragment is not part of this set.
                supportFragmentManager.beginTransaction()
                        .add(R.id.frame_holder, PrivateFragment())
                        .add(R.id.frame_holder, ContactInfoFragment())
                        .add(R.id.frame_holder, EnterpriseInfoFragment())
                        .add(R.id.frame_holder, EnterpriseInfo2Fragment())
                        .add(R.id.frame_holder, UploadIdFragment())
                        .add(R.id.frame_holder, UploadEnterpriseCertFragment())
                        .add(R.id.frame_holder, ResultFragment())
                        .commitAllowingStateLoss()
            }
            "NONACTIVATED" -> {
                // An account that is not yet activated starts with only the first form, and later
                // steps arrive through stepLiveData.
                supportFragmentManager.beginTransaction()
                        .add(R.id.frame_holder, PrivateFragment())
                        .commitAllowingStateLoss()
            }
        }
        // The observer is bound to this activity's lifecycle. Each recognised value adds exactly
        // one fragment, and any other value is ignored. The indicator mapping is: private gives
        // stage 1; contact, enterprise and enterprise2 give stage 2; id, cert and verify give
        // stage 3; result gives stage 4.
        mViewModel.stepLiveData.observe(this, Observer {
            when (it) {
                "private" -> {
                    supportFragmentManager.beginTransaction()
                            .setCustomAnimations(R.anim.right_in, R.anim.left_out)
                            .add(R.id.frame_holder, PrivateFragment())
                            .commitAllowingStateLoss()
                    // The indicator root, R.id.layout, is looked up again on every emission rather
                    // than cached.
                    step1(findViewById<LinearLayout>(R.id.layout))
                }
                "contact" -> {
                    supportFragmentManager.beginTransaction()
                            .setCustomAnimations(R.anim.right_in, R.anim.left_out)
                            .add(R.id.frame_holder, ContactInfoFragment())
                            .commitAllowingStateLoss()
                    step2(findViewById<LinearLayout>(R.id.layout))
                }
                "enterprise" -> {
                    supportFragmentManager.beginTransaction()
                            .setCustomAnimations(R.anim.right_in, R.anim.left_out)
                            .add(R.id.frame_holder, EnterpriseInfoFragment())
                            .commitAllowingStateLoss()
                    step2(findViewById<LinearLayout>(R.id.layout))
                }
                "enterprise2" -> {
                    supportFragmentManager.beginTransaction()
                            .setCustomAnimations(R.anim.right_in, R.anim.left_out)
                            .add(R.id.frame_holder, EnterpriseInfo2Fragment())
                            .commitAllowingStateLoss()
                    step2(findViewById<LinearLayout>(R.id.layout))
                }
                "id" -> {
                    supportFragmentManager.beginTransaction()
                            .setCustomAnimations(R.anim.right_in, R.anim.left_out)
                            .add(R.id.frame_holder, UploadIdFragment())
                            .commitAllowingStateLoss()
                    step3(findViewById<LinearLayout>(R.id.layout))
                }
                "cert" -> {
                    supportFragmentManager.beginTransaction()
                            .setCustomAnimations(R.anim.right_in, R.anim.left_out)
                            .add(R.id.frame_holder, UploadEnterpriseCertFragment())
                            .commitAllowingStateLoss()
                    step3(findViewById<LinearLayout>(R.id.layout))
                }
                "verify" -> {
                    supportFragmentManager.beginTransaction()
                            .setCustomAnimations(R.anim.right_in, R.anim.left_out)
                            .add(R.id.frame_holder, VerifyIdFragment())
                            .commitAllowingStateLoss()
                    step3(findViewById<LinearLayout>(R.id.layout))
                }
                "result" -> {
                    supportFragmentManager.beginTransaction()
                            .setCustomAnimations(R.anim.right_in, R.anim.left_out)
                            .add(R.id.frame_holder, ResultFragment())
                            .commitAllowingStateLoss()
                    step4(findViewById<LinearLayout>(R.id.layout))
                }
            }
        })
    }

    /**
     * Each stepN method walks children 0 to 2 of the four step rows. It selects rows 1 through N
     * and clears the rest, so only the row count differs between the four methods. Each row needs
     * at least three children, otherwise getChildAt returns null and the assignment throws.
     */
    fun step1(view: View) {
        for (index: Int in 0..2) {
            view.findViewById<LinearLayout>(R.id.step1).getChildAt(index).isSelected = true
            view.findViewById<LinearLayout>(R.id.step2).getChildAt(index).isSelected = false
            view.findViewById<LinearLayout>(R.id.step3).getChildAt(index).isSelected = false
            view.findViewById<LinearLayout>(R.id.step4).getChildAt(index).isSelected = false
        }
    }

    /**
     * Stage 2: for example, the children of rows step1 and step2 become selected, while step3 and
     * step4 are cleared.
     */
    fun step2(view: View) {
        for (index: Int in 0..2) {
            view.findViewById<LinearLayout>(R.id.step1).getChildAt(index).isSelected = true
            view.findViewById<LinearLayout>(R.id.step2).getChildAt(index).isSelected = true
            view.findViewById<LinearLayout>(R.id.step3).getChildAt(index).isSelected = false
            view.findViewById<LinearLayout>(R.id.step4).getChildAt(index).isSelected = false
        }
    }

    /**
     * Stage 3 selects rows step1 to step3 and leaves step4 cleared.
     */
    fun step3(view: View) {
        for (index: Int in 0..2) {
            view.findViewById<LinearLayout>(R.id.step1).getChildAt(index).isSelected = true
            view.findViewById<LinearLayout>(R.id.step2).getChildAt(index).isSelected = true
            view.findViewById<LinearLayout>(R.id.step3).getChildAt(index).isSelected = true
            view.findViewById<LinearLayout>(R.id.step4).getChildAt(index).isSelected = false
        }
    }

    /**
     * Stage 4, the final result stage, selects every child of all four rows.
     */
    fun step4(view: View) {
        for (index: Int in 0..2) {
            view.findViewById<LinearLayout>(R.id.step1).getChildAt(index).isSelected = true
            view.findViewById<LinearLayout>(R.id.step2).getChildAt(index).isSelected = true
            view.findViewById<LinearLayout>(R.id.step3).getChildAt(index).isSelected = true
            view.findViewById<LinearLayout>(R.id.step4).getChildAt(index).isSelected = true
        }
    }

    /**
     * This sets dark status bar icons, keyboard-aware resizing and top padding for the appbar
     * view. Any exception from setup is caught and dropped, so the screen still opens without this
     * styling.
     */
    override fun initImmersionBar() {
        try {
            ImmersionBar.with(this).run {
                keyboardEnable(true)
                statusBarDarkFont(true)
                titleBar(io.dcloud.H5F5B371D.R.id.appbar)
                navigationBarWithKitkatEnable(false)
            }.init()
        } catch (e: Exception) {
        }
    }

    /**
     * Always returns true, so immersion bar styling is switched on for this screen.
     */
    override fun isImmersionBarEnabled(): Boolean {
        return true
    }
}
