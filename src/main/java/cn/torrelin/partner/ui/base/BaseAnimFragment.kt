package cn.torrelin.partner.ui.base

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils

import cn.torrelin.partner.R

import com.biz.base.BaseViewModel
import com.biz.base.FragmentBackHelper

/**
 * A panel laid over the screen: the first child of its root view slides in when shown and out when
 * hidden, with the animations getInResId/getOutResId give.
 */
abstract class BaseAnimFragment<VM : BaseViewModel> : IBaseFragment<VM>(), FragmentBackHelper {

    open fun getInResId(): Int = R.anim.abc_slide_in_bottom

    open fun getOutResId(): Int = R.anim.abc_slide_out_bottom

    private fun content(): View? = (view as? ViewGroup)?.getChildAt(0) ?: view

    fun contentShow() {
        content()?.startAnimation(AnimationUtils.loadAnimation(context, getInResId()))
    }

    fun contentGone() {
        content()?.startAnimation(AnimationUtils.loadAnimation(context, getOutResId()))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        contentShow()
    }
}
