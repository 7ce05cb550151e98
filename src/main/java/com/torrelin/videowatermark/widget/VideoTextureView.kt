/*
 * Plays a looping video from a path on a TextureView and resizes the view to match the video's
 * shape. The texture's Surface is stored when it becomes available and handed to whichever player
 * exists. startPlay replaces the player and passes it the stored Surface, which is null if the
 * texture is not yet available. When the player reports a size, the layout params are recomputed
 * from the view's measured size. release, onPause and onResume act on the current player and do
 * nothing once it is null.
 */
package com.torrelin.videowatermark.widget

import android.content.Context
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.net.Uri
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Surface
import android.view.TextureView
import com.torrelin.videowatermark.utils.Logger
import kotlin.math.max
import kotlin.math.min

class VideoTextureView : TextureView, TextureView.SurfaceTextureListener,
    MediaPlayer.OnVideoSizeChangedListener {
    private var mPlayer: MediaPlayer? = null
    private var mSurface: Surface? = null

    /**
     * This runs before the constructor body, so every instance has a player with the size listener
     * set.
     */
    init {
        mPlayer = initPlayer()
        surfaceTextureListener = this
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {

    }

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        mSurface = Surface(surface)
        mPlayer?.setSurface(mSurface)
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture?, width: Int, height: Int) {

    }

    /**
     * Returning false tells TextureView not to release the SurfaceTexture itself.
     */
    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture?): Boolean {
        return false
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture?) {

    }

    /**
     * 初始化MediaPlayer
     */
    private fun initPlayer(): MediaPlayer {
        val mediaPlayer = MediaPlayer()
        mediaPlayer.setOnVideoSizeChangedListener(this)
        return mediaPlayer
    }

    override fun onVideoSizeChanged(mp: MediaPlayer?, width: Int, height: Int) {
        // The player reports 0x0 while it has no video size yet; that would shrink the view to nothing.
        if (width == 0 || height == 0) return
        val videoHeight = height
        val videoWidth = width
        val heightScale = measuredHeight / videoHeight.toFloat()
        val widthScale = measuredWidth / videoWidth.toFloat()
        val scale: Float
        // Landscape video is fitted inside the view, while portrait or square video fills it and
        // may overflow. For a 1080x1920 view, 1280x720 gives min(2.67, 0.84)=0.84 and a 1080x607
        // view; 480x640 gives max(3, 2.25)=3 and 1440x1920.
        if (videoWidth > videoHeight) {
            scale = min(heightScale, widthScale)
        } else {
            scale = max(heightScale, widthScale)
        }
        val changeTextureViewWidth = (videoWidth * scale).toInt()
        val changeTextureViewHeight = (videoHeight * scale).toInt()
        changeTextureViewSize(changeTextureViewWidth, changeTextureViewHeight)
    }

    private fun changeTextureViewSize(newWidth: Int, newHeight: Int) {
        // The existing layout params are changed in place, so the view must already have them;
        // requestLayout makes the new size take effect.
        layoutParams.width = newWidth
        layoutParams.height = newHeight
        requestLayout()
    }

    fun startPlay(videoPath: String) {
        if (TextUtils.isEmpty(videoPath)) {
            throw IllegalArgumentException("video path is null")
        }
        // The old player is stopped and released before a new one is built, so only one player
        // holds the Surface.
        release()
        mPlayer = initPlayer()
        mPlayer?.apply {
            setDataSource(context, Uri.parse(videoPath))
            setSurface(mSurface)
            // prepareAsync returns at once; playback begins in the prepared listener below.
            prepareAsync()
            isLooping = true
            setOnPreparedListener { mediaPlayer ->
                mediaPlayer?.start()
            }
            setOnErrorListener { mediaPlayer, what, extra ->
                Logger.e("视频播放错误,错误原因what=${what}extra=$extra")
                // Returning false leaves the error unhandled, so the player then calls its
                // completion listener, which is not set here.
                false
            }
        }
    }

    fun release() {
        mPlayer?.apply {
            stop()
            release()
        }
        // With the field cleared, pause and resume do nothing until startPlay runs again.
        mPlayer = null
    }

    /**
     * 生命周期 与 Activity同步
     */
    fun onPause() {
        mPlayer?.pause()
    }

    /**
     * 生命周期 与 Activity同步
     */
    fun onResume() {
        // start resumes from the position where pause stopped.
        mPlayer?.start()
    }
}
