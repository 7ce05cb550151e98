/*
 * Shows one feedback attachment, a photo or a video, full screen below a toolbar. A newInstance
 * factory packs the path, url, type and local flag into the fragment arguments. onCreateView reads
 * them back and works out the address to load on an io thread. On the main thread it then either
 * hands that address to Glide or builds an ExoPlayer media source from it. A loading dialog covers
 * the time spent finding the address, and the PlayerView is kept in a field so the lifecycle
 * callbacks can resume, pause and finally release its player.
 */
package cn.torrelin.partner.ui.feedback

import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment

import cn.torrelin.partner.R
import cn.torrelin.partner.app.dip2px
import cn.torrelin.partner.model.FeedbackContent
import cn.torrelin.partner.model.UploadContent
import cn.torrelin.partner.repository.OssRepository
import cn.torrelin.partner.ui.base.IBaseFragment

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.biz.util.StringUtils
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.upstream.FileDataSourceFactory
import com.gyf.immersionbar.ImmersionBar
import com.torrelin.videowatermark.LoadingDialog

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class PreviewFragment : IBaseFragment<FeedbackViewModel>() {


    override fun isImmersionBarEnabled(): Boolean {
        return true
    }

    /**
     * Gives the status bar dark icons and pads around mToolbar; any exception from the builder is
     * swallowed, which leaves the bars unstyled but lets the screen open.
     */
    override fun initImmersionBar() {
        try {
            ImmersionBar.with(this)
                    .keyboardEnable(true)
                    .statusBarDarkFont(true)
                    .titleBar(mToolbar)
                    .navigationBarWithKitkatEnable(false)
                    .init()

        } catch (e: Exception) {
        }
    }

    companion object {
        /**
         * For local previews KEY_KEY holds the file path, which is what gets loaded and what the
         * delete action reports; for remote ones KEY_KEY1 holds a url that takes priority over the
         * key whenever it is not blank.
         */
        fun newInstance(content: UploadContent, isLocale: Boolean = false): Fragment {
            val bundle = Bundle()
            bundle.putString("KEY_KEY", content.path)
            bundle.putString("KEY_KEY1", content.url)
            bundle.putString("KEY_TYPE", content.type)
            bundle.putBoolean("KEY_BOOLEAN", isLocale)
            val previewFragment = PreviewFragment()
            previewFragment.arguments = bundle
            return previewFragment
        }

        /**
         * Only KEY_KEY1 is set here: the content's path, or its thumbnail when path is null, is
         * turned into a private OSS url up front, and the local flag is false, so no delete item
         * is added.
         */
        fun newInstance(content: FeedbackContent): Fragment {
            val bundle = Bundle()
            bundle.putString("KEY_KEY1", OssRepository.Singleton.ossRepository.privateUrl(content.path
                    ?: content.thumbnail))
            bundle.putString("KEY_TYPE", content.type)
            bundle.putBoolean("KEY_BOOLEAN", false)
            val previewFragment = PreviewFragment()
            previewFragment.arguments = bundle
            return previewFragment
        }
    }


    /**
     * Kept so onResume, onPause and onDestroyView can reach the player; it stays null for photo
     * previews, which turns those calls into no-ops.
     */
    var videoTextureView: PlayerView? = null
    private var dialog: LoadingDialog? = null
    /**
     * Builds a new LoadingDialog when there is none or the current one is still showing, and
     * otherwise reuses the hidden one before showing it.
     */
    private fun showDialog() {
        dialog = if (dialog == null || dialog!!.isShowing) LoadingDialog(baseActivity) else dialog
        dialog!!.show()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        var root = inflater.inflate(R.layout.activity_with_toolbar_layout, container, false)
        var frame = root.findViewById<FrameLayout>(R.id.frame_holder)
        var toolbar = root.findViewById<Toolbar>(io.dcloud.H5F5B371D.R.id.toolbar)


        val type = arguments?.getString("KEY_TYPE")
        val key = arguments?.getString("KEY_KEY")
        val url = arguments?.getString("KEY_KEY1")
        val isLocale = arguments?.getBoolean("KEY_BOOLEAN", false)
        initViewModel(FeedbackViewModel::class.java)

        // 48 dp is converted to pixels; requestLayout is needed because changing layoutParams
        // alone does not re-measure the toolbar.
        toolbar.layoutParams.height = 48.dip2px()
        toolbar.requestLayout()
        toolbar.setNavigationOnClickListener { baseActivity.onBackPressed() }
        // isLocale is a nullable Boolean because arguments may be null, so comparing with true
        // treats missing arguments as non-local.
        if(isLocale == true) {
            toolbar.menu.add(0, 1, 1, "删除").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            // Item id 1 writes the local key into mViewModel.delete and then navigates back;
            // returning false reports the click as not consumed.
            toolbar.setOnMenuItemClickListener {
                when (it.itemId) {
                    1 -> {
                        mViewModel.delete.value = key
                        baseActivity.onBackPressed()
                    }
                }
                return@setOnMenuItemClickListener false
            }
        }

        // Shown before either branch starts; each branch dismisses it once the resolved address
        // reaches the main thread.
        showDialog()
        if ("PHOTO" == type) {
            val imageView = ImageView(context)
            imageView.setBackgroundColor(Color.BLACK)
            // -1 is MATCH_PARENT for both width and height, with black showing around images that
            // don't fill the frame.
            imageView.layoutParams = ViewGroup.LayoutParams(-1, -1)

            // Local file path, the given url, or a private OSS url for the key
            Observable.create<String> {
                // Resolution order: a local preview uses the key as a file path; otherwise a
                // non-blank url is used as it is, and only a blank url makes a private OSS url
                // from the key, all off the main thread.
                if(isLocale!!) {
                    it.onNext(key!!)
                }else {
                    if (StringUtils.isNotBlank(url)) it.onNext(url!!) else it.onNext(
                        OssRepository.Singleton.ossRepository.privateUrl(
                            key!!
                        )
                    )
                }
            }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        Glide.with(imageView).load(it)
                            .apply(RequestOptions().placeholder(R.color.black)).into(imageView)
                        // Dismissed as soon as Glide is given the address, not when the image has
                        // finished loading.
                        dialog?.dismiss()
                    }
            frame.addView(imageView)
        } else {
            val videoView = inflater.inflate(R.layout.fragment_video, container, false)
            videoTextureView = videoView.findViewById(R.id.videoView);
            // The player is created and attached to the view before the address is known, so the
            // view already holds it while the source is being resolved.
            val exoPlayer = ExoPlayerFactory.newSimpleInstance(context!!, DefaultRenderersFactory(context!!),
                DefaultTrackSelector(), DefaultLoadControl())
            videoTextureView?.player = exoPlayer
            // Same resolution as in the photo branch; the emitted string is parsed into a Uri and
            // given to buildMediaSource with the same local flag.
            Observable.create<String> {
                if(isLocale!!) {
                    it.onNext(key!!)
                }else {
                    if (StringUtils.isNotBlank(url)) it.onNext(url!!) else it.onNext(
                        OssRepository.Singleton.ossRepository.privateUrl(
                            key!!
                        )
                    )
                }
            }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    dialog?.dismiss()
                    val uri = Uri.parse(it)
                    val mediaSource = buildMediaSource(uri,isLocale)
                    // resetPosition true starts from the beginning, and resetState false keeps the
                    // player's other state.
                    exoPlayer.prepare(mediaSource, true, false)
                }
            frame.addView(videoView)
        }
       return root
    }



    /**
     * Local previews are read through FileDataSourceFactory and all others over HTTP with the
     * given user agent; ExtractorMediaSource then detects the container format from the data.
     */
    private fun buildMediaSource(uri: Uri,isLocale:Boolean? = false): MediaSource {

        val dataSourceFactory: DataSource.Factory
        if(isLocale!!) {
            dataSourceFactory = FileDataSourceFactory()
        }else {
            dataSourceFactory =
                DefaultHttpDataSourceFactory("exoplayer-codelab")
        }
        return ExtractorMediaSource.Factory(dataSourceFactory)
            .createMediaSource(uri)
    }

    override fun onResume() {
        super.onResume()
        videoTextureView?.onResume()
    }

    override fun onPause() {
        super.onPause()
        videoTextureView?.onPause()
    }

    /**
     * Releases the player when the view goes away and detaches it from the PlayerView, so the
     * field no longer points at a live player.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        videoTextureView?.let {
            it.player?.release()
            it.player = null
        }
    }

}
