/*
 * Builds one page of the preview pager for a single UploadContent taken from the fragment
 * arguments. A PHOTO item is loaded into an ImageView with Glide, and any other type is played by
 * an ExoPlayer inside a PlayerView. The item's path is emitted on an io thread and consumed on the
 * main thread, where the image load or player preparation happens. The player is created in
 * onCreateView and released in onDestroyView. The lifecycle callbacks pause it, and so does the
 * page ceasing to be visible.
 */
package cn.torrelin.partner.ui.feedback

import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import cn.torrelin.partner.R
import cn.torrelin.partner.model.UploadContent
import cn.torrelin.partner.ui.base.IBaseFragment

import com.biz.base.BaseViewModel
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.upstream.FileDataSourceFactory

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class FeedbackPreviewPagerChildFragment : IBaseFragment<BaseViewModel>() {

    /**
     * Set only for video pages and null for photos, so the lifecycle calls on it below do nothing
     * there.
     */
    var videoTextureView:PlayerView?=null

    companion object {

        /**
         * Stores the item in the arguments under KEY_INFO, which onCreateView reads back.
         */
        fun newInstance(uploadContent: UploadContent): FeedbackPreviewPagerChildFragment {
            val args = Bundle()
            val fragment = FeedbackPreviewPagerChildFragment()
            fragment.setArguments(args)
            args.putParcelable("KEY_INFO",uploadContent)
            return fragment
        }
    }

    /**
     * Read by the activity's delete action to find the path of the page shown; it stays null until
     * onCreateView has run with a non-null argument.
     */
    var uploadContent: UploadContent? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val contentView = inflater.inflate(R.layout.activity_feedback_preview_pager_child_layout, container, false)
        val frameLayout = contentView.findViewById<FrameLayout>(R.id.frame_holder)

        val args = getArguments()
        if(args != null){
            val infoParcelable = args.getParcelable<UploadContent>("KEY_INFO")
            if(infoParcelable != null){
                uploadContent = infoParcelable
                // Only the exact type "PHOTO" shows an image; every other value, including null,
                // takes the video branch.
                if(uploadContent!!.type == "PHOTO"){
                    val imageView = ImageView(getContext())
                    imageView.setBackgroundColor(Color.BLACK)
                    imageView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT)
                    Observable.create<String>(ObservableOnSubscribe<String> { e->
                        e.onNext(uploadContent!!.path) }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                            .subscribe(object:Consumer<String>{
                                override fun accept(t: String?) {
                                    Glide.with(imageView).load(t).apply(RequestOptions().placeholder(R.color.black)).into(imageView)
                                }

                            })

                    frameLayout.addView(imageView)
                    return contentView
                }else{
                    //video

                    val videoContentView = inflater.inflate(R.layout.fragment_video,container,false)
                    videoTextureView = videoContentView.findViewById<PlayerView>(R.id.videoView)

                    // A new player is made each time the view is created, and onDestroyView
                    // releases it.
                    val player = ExoPlayerFactory.newSimpleInstance(getContext()!!, DefaultRenderersFactory(getContext()!!), DefaultTrackSelector(), DefaultLoadControl())
                    videoTextureView?.setPlayer(player)
                    Observable.create<String>(ObservableOnSubscribe<String> { e->
                        e.onNext(uploadContent!!.path) }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object:Consumer<String>{
                            override fun accept(t: String?) {
                                val uri = Uri.parse(t)
                                val videoSource = buildMediaSource(uri)
                                // Prepares with resetPosition true and resetState false.
                                // playWhenReady is not set here, so playback waits for the user to
                                // start it from the controls.
                                player.prepare(videoSource,true,false)
                            }

                        })

                    frameLayout.addView(videoContentView)
                }
                return contentView
            }else{
                return null
            }
        }else{
            return null
        }
    }
    /**
     * isLocale defaults to true and the call above does not pass it, so paths are read as local
     * files; the HTTP factory is used only for a false argument.
     */
    private fun buildMediaSource(uri: Uri,isLocale:Boolean = true): MediaSource {
        return ExtractorMediaSource.Factory(
                if(isLocale){
                    FileDataSourceFactory()
                }else{
                    DefaultHttpDataSourceFactory("exoplayer-codelab")
                }
        ).createMediaSource(uri)
    }

    override fun onResume() {
        super.onResume()
        videoTextureView?.onResume()
    }

    override fun onPause() {
        super.onPause()
        videoTextureView?.onPause()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if(videoTextureView != null){
            // Clearing the view's player after release means a later setUserVisibleHint finds no
            // player to change.
            videoTextureView!!.player?.release()
            videoTextureView!!.player = null
        }
    }

    /**
     * Pages kept by the pager stay resumed. Video is therefore paused here once the page stops
     * being the visible one; the user starts it again from its controls.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if(!isVisibleToUser){
            videoTextureView?.onPause()
            // Clearing playWhenReady pauses the player while keeping its prepared source and
            // position.
            videoTextureView?.player?.playWhenReady = false
        }
    }
}
