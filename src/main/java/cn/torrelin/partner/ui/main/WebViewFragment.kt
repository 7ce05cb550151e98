/*
 * Shows a web page inside FragmentParentActivity. startUrl packs the URL as intent data, a title
 * extra, this fragment's class and toolbar flags into an Intent; onViewCreated later reads the
 * title and URL back from the hosting activity's intent and loads the page in a WebView built in
 * onCreateView. The WebViewClient keeps link navigation inside the same view, cancels loads on SSL
 * errors and copies the page title to the toolbar when no title was passed. onBackPressed steps
 * back through the WebView history before giving the back press to the host, and it relies on
 * onCreateView having already set webView.
 */
package cn.torrelin.partner.ui.main

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import cn.torrelin.partner.R
import cn.torrelin.partner.ui.base.FragmentParentActivity
import cn.torrelin.partner.ui.base.IBaseFragment
import cn.torrelin.partner.ui.user.NoticeViewModel

import com.biz.base.FragmentBackHelper
import com.biz.util.StringUtils

class WebViewFragment : IBaseFragment<NoticeViewModel>(),
    FragmentBackHelper {
    private lateinit var webView: WebView

    companion object {
        /**
         * The default empty title is blank, so onPageFinished will show the page's own title
         * instead.
         */
        fun startUrl(context: Context, url: String, title: String = "") {
            val intent = Intent(context, FragmentParentActivity::class.java)
            intent.data = Uri.parse(url)
            intent.putExtra(Intent.EXTRA_TITLE, title)
            // A Class is Serializable, so the fragment type can travel as an extra under
            // KEY_FRAGMENT.
            intent.putExtra(
                FragmentParentActivity.KEY_FRAGMENT,
                WebViewFragment::class.java
            )
            intent.putExtra(FragmentParentActivity.KEY_IMMBAR, true)
            intent.putExtra(FragmentParentActivity.KEY_TOOLBAR, true)
            context.startActivity(intent)
        }
    }

    override fun onBackPressed(): Boolean {
        // Returns true when the WebView consumed the back press by going back one page, and false
        // when there is no history, so the caller handles back itself.
        return if (webView.canGoBack()) {
            webView.goBack()
            true
        } else {
            false
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        initViewModel(NoticeViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Built in code with no layout; the WebView is the whole fragment view.
        webView = WebView(context)
        return webView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val activity = baseActivity
        activity.window.setBackgroundDrawableResource(R.color.white)

        // title is null when the extra is missing and blank when startUrl used its default.
        val title = activity.intent?.getStringExtra(Intent.EXTRA_TITLE)
        setTitle(title)

        val uri: Uri? = activity.intent.data
        val url = uri?.toString()
        webView.loadUrl(url)
        val settings = webView.settings
        //启用 DOM 存储
        settings.domStorageEnabled = true
        //启用JavaScript
        settings.javaScriptEnabled = true
        //不禁止从网络上加载图像
        settings.blockNetworkImage = false
        //允许 JavaScript 自动打开窗口
        settings.javaScriptCanOpenWindowsAutomatically = true
        //自动加载图片
        settings.loadsImagesAutomatically = true
        //设置编码格式
        settings.defaultTextEncodingName = "utf-8"

        settings.setSupportZoom(false)
        // A wide viewport together with overview mode lays the page out at its declared width and
        // zooms out to fit the screen.
        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true
        //不显示缩放工具
        settings.builtInZoomControls = false

        webView.webViewClient = object : WebViewClient() {
            override fun onReceivedSslError(
                view: WebView?,
                handler: SslErrorHandler,
                error: SslError?
            ) {
                // cancel stops the load for every SSL error instead of proceeding with the page.
                handler.cancel()
            }

            // Both overloads load the target in this same WebView and return true, so links never
            // leave for an external app; the String form serves older platform versions and the
            // request form serves newer ones.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                view.loadUrl(url)
                return true
            }

            override fun shouldOverrideUrlLoading(
                view: WebView,
                request: WebResourceRequest
            ): Boolean {
                view.loadUrl(request.url.toString())
                return true
            }

            override fun onPageFinished(view: WebView, url: String?) {
                super.onPageFinished(view, url)
                // Uses the title captured from the intent: if it is null or blank, the toolbar,
                // when present, takes the loaded page's title.
                if (StringUtils.isBlank(title)) {
                    mToolbar?.title = view.title
                }
            }
        }
    }
}
