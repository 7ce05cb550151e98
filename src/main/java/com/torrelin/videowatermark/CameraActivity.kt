/*
 * Hosts a camera screen that either takes a watermarked photo or records a watermarked video, then
 * shows the result so the user can keep or discard it. The launch intent picks the mode and the
 * watermark text, and the capture button calls takePicture or startRecord/stopRecord depending on
 * that mode. A finished video goes through stopRecord and startPreview into the video view. A
 * photo's bytes go through mPictureCallback and ImageTask into startPreviewImage. Confirming
 * returns the file path to the caller under the "data" extra and finishes, while going back
 * deletes the file and reopens the camera. The lifecycle callbacks share recordFlag and
 * autoPausing, so a recording paused in onPause is resumed in onResume.
 */
package com.torrelin.videowatermark

import android.app.Activity
import android.content.Intent
import android.graphics.Point
import android.hardware.Camera
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.widget.Chronometer
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView

import com.torrelin.videowatermark.camera.SensorController
import com.torrelin.videowatermark.camera.getInstance
import com.torrelin.videowatermark.task.ITask
import com.torrelin.videowatermark.task.ImageTask
import com.torrelin.videowatermark.utils.createTextBitmap
import com.torrelin.videowatermark.utils.getOutputPath
import com.torrelin.videowatermark.utils.Logger
import com.torrelin.videowatermark.widget.CameraView
import com.torrelin.videowatermark.widget.CircularProgressView
import com.torrelin.videowatermark.widget.FocusImageView
import com.torrelin.videowatermark.widget.VideoTextureView

import java.io.File

/**
 * 视频拍摄页面
 */
class CameraActivity : AppCompatActivity(), View.OnClickListener, View.OnTouchListener, SensorController.CameraFocusListener {
    //是否正在录制
    private var recordFlag: Boolean = false
    //前后台切换时，自动恢复录制
    private var autoPausing: Boolean = false

    private var mCameraView: CameraView? = null
    private var mCapture: CircularProgressView? = null
    private var mFocus: FocusImageView? = null
    private var mCameraChange: ImageView? = null

    /**
     * Set by startRecord and read by stopRecord, the preview, deleteVideo and the done button; it
     * is never cleared, so it keeps the last path even after that file is deleted.
     */
    private var mVideoPath: String? = null
    private var mImagePath: String? = null

    /**
     * Read once from the launch intent in initView; any value other than TYPE_TAKE_PHOTO is
     * handled as recording.
     */
    private var mCaptureType: Int = TYPE_TAKE_PHOTO

    private var mDialog: LoadingDialog? = null

    private var mSensorController: SensorController? = null

    private var mWatermarkText:String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_camera)
        initView()
    }

    private fun initView() {
        mCameraView = findViewById(R.id.camera_view)
        mCapture = findViewById(R.id.mCapture)
        mFocus = findViewById(R.id.focusImageView)
        mCameraChange = findViewById(R.id.btn_camera_switch)

        mCameraView?.setOnTouchListener(this)
        mCameraChange?.setOnClickListener(this)
        mCapture?.setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.back).setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.done).setOnClickListener(this)

        mSensorController = getInstance()
        mSensorController!!.setCameraFocusListener(this)

        val chronometer = findViewById<Chronometer>(R.id.chronometer)
        chronometer.onChronometerTickListener = object : Chronometer.OnChronometerTickListener{
            // Maximum clip length in milliseconds; the chronometer is only started by startRecord.
            private val MAX_TIME = 30000L
            override fun onChronometerTick(chronometer: Chronometer) {
                val time = SystemClock.elapsedRealtime()
                if(time - chronometer.base >= MAX_TIME) {
                    // In record mode a click on the capture button reaches stopRecord, so a clip
                    // is cut off once it reaches 30 s.
                    mCapture?.performClick()
                }
            }
        }

        // Sizes the preview to the full screen width and a height scaled by cameraConfig.rate; for
        // example, a width of 1080 and a rate of 1.5 give a height of 1620.
        var rl = mCameraView!!.layoutParams as FrameLayout.LayoutParams
        rl.width = screenWidth
        rl.height = (rl.width * cameraConfig!!.rate).toInt()
        mCameraView!!.layoutParams = rl

        mCaptureType = intent.getIntExtra(PARAMS_TYPE, TYPE_TAKE_PHOTO)
        mWatermarkText = intent.getStringExtra(PARAMS_TEXT)

        // The watermark bitmap is built from the text with the argument 15 and added to the camera
        // view only when text is present; null or empty text leaves the preview without a
        // watermark.
        if(!TextUtils.isEmpty(mWatermarkText)){
            val bitmap = mWatermarkText!!.createTextBitmap(15)
            mCameraView!!.addWatermark(bitmap)
        }

        if (mCaptureType == TYPE_TAKE_PHOTO){
            mCapture?.setBackgroundResource(R.drawable.bt_capture)
        }else{
            mCapture?.setBackgroundResource(R.drawable.bt_capture_record)
        }
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        // Tap-to-focus is skipped for the front camera, and returning false there leaves the touch
        // unconsumed.
        if(mCameraView!!.getCameraId() == Camera.CameraInfo.CAMERA_FACING_FRONT ){
            return false
        }
        // Only the finger lift triggers focusing; the other actions are still consumed by
        // returning true.
        if (event.action == MotionEvent.ACTION_UP) {
            var x = event.rawX
            var y = event.rawY
            val temp = x
            // Maps the tap into the camera's frame by swapping axes: the new x scales the tap's y
            // into the width range, and the new y scales the distance from the right edge into the
            // height range. On a 1080 by 1920 screen, a tap at (270, 480) becomes (270, 1440). The
            // focus indicator still uses the raw screen point.
            x = (screenWidth * y) / screenHeight
            y = ((screenWidth - temp) * screenHeight) / screenWidth
            val point = Point(x.toInt(), y.toInt())
            mCameraView!!.onFocus(point, callback)
            mFocus!!.startFocus(Point(event.rawX.toInt(), event.rawY.toInt()))
        }
        return true
    }

    /**
     * Called through the SensorController listener registered in initView; it focuses on the
     * screen centre with the same callback and also skips the front camera.
     */
    override fun onFocus() {
        if(mCameraView!!.getCameraId() == Camera.CameraInfo.CAMERA_FACING_FRONT ){
            return
        }
        val point = Point((screenWidth / 2), (screenHeight / 2))
        mCameraView!!.onFocus(point, callback)
    }

    /**
     * Shared by tap focusing and sensor focusing; it only updates the focus indicator with the
     * result.
     */
    private var callback = Camera.AutoFocusCallback { success, camera ->
        Logger.e("hero", "----onAutoFocus====$success")
        if (success) {
            mFocus!!.onFocusSuccess()
        } else {
            mFocus!!.onFocusFailed()
        }
    }

    override fun onBackPressed() {
        // While recording, back stops the recording instead of leaving the screen; stopRecord then
        // either previews the clip or discards a short one.
        if(recordFlag){
            recordFlag = false
            stopRecord()
        }else{
            super.onBackPressed()
        }
    }

    override fun onResume() {
        super.onResume()
        mCameraView!!.onResume()
        // Recording resumes only if onPause paused it. Clearing the flag means later onResume
        // calls do not resume again, including the direct calls from the back handlers and
        // stopRecord.
        if(recordFlag && autoPausing){
            mCameraView!!.resume(true)
            autoPausing = false
        }
    }

    override fun onPause() {
        super.onPause()
        if(recordFlag){
            // The recording is paused before the camera view itself is paused, and autoPausing
            // marks it so onResume continues it.
            mCameraView!!.pause(true)
            autoPausing = true
        }
        mCameraView!!.onPause()
    }

    override fun onClick(v: View) {
        when(v.id){
            R.id.btn_camera_switch->{ mCameraView!!.switchCamera() }
            R.id.mCapture->{
                if(mCaptureType == TYPE_TAKE_PHOTO){
                    takePicture()
                }else{
                    if (recordFlag){
                        stopRecord()
                    }else{
                        startRecord()
                    }
                }
            }
            // Leaves the video preview: the recorded file is deleted, the camera views are
            // restored, and onResume is called directly to restart the camera view. Once
            // startPreviewImage has run, the back and done buttons no longer reach this branch.
            R.id.back->{
                deleteVideo()
                mCapture?.visibility = View.VISIBLE
                mCameraView?.visibility = View.VISIBLE
                findViewById<AppCompatImageView>(R.id.image).visibility = View.GONE
                findViewById<VideoTextureView>(R.id.videoView)?.release()
                findViewById<VideoTextureView>(R.id.videoView).visibility = View.GONE
                findViewById<AppCompatImageView>(R.id.back).visibility = View.GONE
                findViewById<AppCompatImageView>(R.id.done).visibility = View.GONE

                onResume()
            }
            R.id.done->{
                // Returns the recorded video path to the caller.
                setResult(mVideoPath)
            }
        }

    }

    private fun startRecord() {
        mCapture?.setBackgroundResource(R.drawable.bt_capture_record_start)
        recordFlag = true
        findViewById<Chronometer>(R.id.chronometer).visibility = View.VISIBLE
        // The base is reset to the current time, so the tick listener's 30 s limit and
        // stopRecord's 5 s minimum both count from here.
        findViewById<Chronometer>(R.id.chronometer).base = SystemClock.elapsedRealtime()
        findViewById<Chronometer>(R.id.chronometer).start()

        // Each recording gets a new output path, which is set on the camera view before recording
        // starts.
        mVideoPath = getOutputPath(true)
        mCameraView!!.setSavePath(mVideoPath!!)
        mCameraView!!.startRecord()
    }

    private fun stopRecord() {
        findViewById<Chronometer>(R.id.chronometer).stop()
        mCapture?.setBackgroundResource(R.drawable.bt_capture_record)
        // The flag is cleared before the length check, so after a too-short clip the screen is
        // ready to record again.
        recordFlag = false
        mCameraView!!.stopRecord()

        val time = SystemClock.elapsedRealtime()
        // Clips shorter than 5000 ms are deleted with a toast, and the camera is reopened through
        // onResume. Stopping at 3.2 s lands here, while stopping at 5.0 s continues to the
        // preview.
        if (time - findViewById<Chronometer>(R.id.chronometer).base < 5 * 1000) {
            Toast.makeText(this, "视频拍摄时长不得少于5s，请重新拍摄", Toast.LENGTH_SHORT).show()
            deleteVideo()
            onResume()
            return
        }
        startPreview()
    }


    private fun deleteVideo(){
        // Does nothing when no video has been recorded yet or the file no longer exists.
        if (!TextUtils.isEmpty(mVideoPath)){
            val file = File(mVideoPath!!)
            if (file.exists()){
                file.delete()
            }
        }
    }

    private fun deleteImage(){
        if (!TextUtils.isEmpty(mImagePath)){
            val file = File(mImagePath!!)
            if (file.exists()){
                file.delete()
            }
        }
    }


    private fun startPreview() {
        mCapture?.visibility = View.GONE
        findViewById<Chronometer>(R.id.chronometer).visibility = View.GONE
        // The preview views are swapped in only after a 1000 ms delay. Playback is posted to the
        // video view, so it starts after that view has been made visible.
        mCameraView?.postDelayed({
            mCameraView?.visibility = View.GONE
            findViewById<VideoTextureView>(R.id.videoView).visibility = View.VISIBLE
            findViewById<AppCompatImageView>(R.id.back).visibility = View.VISIBLE
            findViewById<AppCompatImageView>(R.id.done).visibility = View.VISIBLE

            findViewById<VideoTextureView>(R.id.videoView).post {
                findViewById<VideoTextureView>(R.id.videoView).startPlay(mVideoPath!!)
            }
        }, 1000)
    }


    fun startPreviewImage() {
        mCapture?.visibility = View.GONE
        mCameraView?.visibility = View.GONE
        findViewById<AppCompatImageView>(R.id.image).visibility = View.VISIBLE
        findViewById<AppCompatImageView>(R.id.back).visibility = View.VISIBLE
        findViewById<AppCompatImageView>(R.id.done).visibility = View.VISIBLE

        findViewById<AppCompatImageView>(R.id.image).setImageURI(Uri.parse(mImagePath))
        // Replaces the listeners set in initView, so from now on back and done handle the image
        // instead of going through onClick; they stay replaced for the rest of the activity.
        findViewById<AppCompatImageView>(R.id.back).setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                deleteImage()
                mCapture?.visibility = View.VISIBLE
                mCameraView?.visibility = View.VISIBLE
                findViewById<AppCompatImageView>(R.id.image).visibility = View.GONE
                findViewById<VideoTextureView>(R.id.videoView).visibility = View.GONE
                findViewById<AppCompatImageView>(R.id.back).visibility = View.GONE
                findViewById<AppCompatImageView>(R.id.done).visibility = View.GONE
                onResume()
            }
        })
        findViewById<AppCompatImageView>(R.id.done).setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                setResult(mImagePath)
            }
        })
    }

    private fun takePicture() {
        showDialog()
        mCameraView?.takePicture(mPictureCallback)
    }

    /**
     * Receives the captured bytes and passes them to ImageTask together with the watermark text.
     * onFinish stores the reported path, dismisses the dialog opened by takePicture and shows the
     * image preview.
     */
    private val mPictureCallback = Camera.PictureCallback { bytes, camera ->
        ImageTask(object : ITask {
            override fun onFinish(url: String?) {
                mImagePath = url
                mDialog?.dismiss()
                startPreviewImage()
            }
        },mWatermarkText).execute(bytes)
    }

    private fun showDialog() {
        // A new dialog is created when none exists or the current one is already showing, so each
        // call ends with a dialog being shown.
        if(mDialog == null || mDialog!!.isShowing){
            mDialog = LoadingDialog(this@CameraActivity)
        }
        mDialog?.show()
    }


    /**
     * The path is returned under the "data" extra with RESULT_OK; a null path is passed through as
     * it is.
     */
    private fun setResult(path: String?) {
        val intent = Intent()
        intent.putExtra("data",path)
        setResult(Activity.RESULT_OK,intent)
        mDialog?.dismiss()
        finish()
    }

    override fun onDestroy() {
        // Stops the chronometer, closes the camera view and releases any video playback before the
        // activity is destroyed.
        findViewById<Chronometer>(R.id.chronometer).stop()
        mCameraView?.close()
        findViewById<VideoTextureView>(R.id.videoView)?.release()
        super.onDestroy()
    }

    companion object {
        const val TYPE_TAKE_PHOTO = 1
        const val TYPE_RECORD = 2
        private const val PARAMS_TYPE = "type"
        private const val PARAMS_TEXT = "text"

        /**
         * Opens this screen for a result. type selects photo or recording, text becomes the
         * watermark, and the chosen file path comes back in the "data" extra.
         */
        fun launch(context: Activity, type:Int, text: String, requestCode: Int) {
            val intent = Intent(context, CameraActivity::class.java)
            intent.putExtra(PARAMS_TYPE, type)
            intent.putExtra(PARAMS_TEXT, text)
            context.startActivityForResult(intent, requestCode)
        }
    }
}
