/*
 * Hosts any fragment class passed in the intent, so a screen can open without an activity of its
 * own. onCreate picks one of two layouts, sets up the status bar through ImmersionBar unless
 * KEY_IMMBAR is false, and adds the fragment once, tagged with its class name. Activity results
 * are passed on to that fragment, and the companion's startActivity builds the intent.
 */
package cn.torrelin.partner.ui.base

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import cn.torrelin.partner.R

import com.biz.base.BaseViewModel
import com.gyf.immersionbar.ImmersionBar

/**
 * Generic host of one fragment, named by class under KEY_FRAGMENT. With KEY_TOOLBAR (default true)
 * the fragment sits under the shared toolbar layout, else it fills the content and draws its own bar.
 */
class FragmentParentActivity : IBaseActivity<BaseViewModel>() {

    private var fragment: Fragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The extra must be a Class; if it is missing, this cast fails.
        val clazz = intent.getSerializableExtra(KEY_FRAGMENT) as Class<*>
        val hasImmBar = intent.getBooleanExtra(KEY_IMMBAR, true)
        val container = if (intent.getBooleanExtra(KEY_TOOLBAR, true)) {
            setContentView(R.layout.activity_with_toolbar_layout)
            mToolbar?.setNavigationOnClickListener { onBackPressed() }
            if (hasImmBar) {
                ImmersionBar.with(this)
                    .titleBar(io.dcloud.H5F5B371D.R.id.appbar)
                    .statusBarColorInt(getColors(R.color.white))
                    .statusBarDarkFont(true)
                    .init()
            }
            R.id.frame_holder
        } else {
            // Without the toolbar layout the decor view serves as root, and the fragment goes
            // straight into android.R.id.content.
            setRootView(window.decorView as ViewGroup)
            initProgressLayout()
            if (hasImmBar) initImmersionBar()
            android.R.id.content
        }
        // After recreation the fragment manager already holds the fragment under this tag, so
        // looking it up first avoids adding a second copy.
        fragment = supportFragmentManager.findFragmentByTag(clazz.name)
        if (fragment == null) {
            fragment = Fragment.instantiate(this, clazz.name)
            supportFragmentManager.beginTransaction().replace(container, fragment!!, clazz.name).commitAllowingStateLoss()
        }
    }

    override fun initImmersionBar() {
        ImmersionBar.with(this).statusBarDarkFont(true).init()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        fragment?.onActivityResult(requestCode, resultCode, data)
    }

    companion object {
        const val KEY_FRAGMENT = "KEY_FRAGMENT"
        const val KEY_TOOLBAR = "KEY_TOOLBAR"
        const val KEY_IMMBAR = "KEY_IMMBAR"

        /**
         * Generates a Java overload without the toolbar argument; KEY_IMMBAR is not set here, so
         * it reads as true.
         */
        @JvmOverloads
        fun startActivity(context: Context, clazz: Class<out Fragment>, toolbar: Boolean = true) {
            context.startActivity(
                Intent(context, FragmentParentActivity::class.java)
                    .putExtra(KEY_FRAGMENT, clazz)
                    .putExtra(KEY_TOOLBAR, toolbar)
            )
        }
    }
}
