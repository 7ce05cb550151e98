/*
 * Lets page JavaScript open an image: openImage logs the URL and replaces the activity's content
 * with a ShowImageFragment for it, placed on the back stack so Back returns to the page.
 */
package cn.torrelin.partner.ui.user

import android.webkit.JavascriptInterface
import cn.torrelin.partner.R
import com.biz.base.BaseActivity
import com.biz.util.LogUtil

class ImageJavascriptInterface(
        private val context: BaseActivity) {

    @JavascriptInterface
    fun openImage(url: String) {
        //此处打开图片查看的Fragment
        LogUtil.print(url)
        context.supportFragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.abc_fade_in, R.anim.abc_fade_out)
                .replace(android.R.id.content, ShowImageFragment.newInstance(url)).addToBackStack(null).commitAllowingStateLoss()
    }
}
