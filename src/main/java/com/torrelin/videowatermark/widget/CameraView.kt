/*
 * Shows a live camera preview through OpenGL and records it with a watermark. The view is its own
 * renderer: the first surface creation opens the camera, reads its preview size and routes preview
 * frames into the drawer's texture. Because rendering runs only when dirty, each new frame
 * requests one render. Drawing, recording, pausing and resuming of the drawer are sent to the GL
 * thread with queueEvent, while camera calls run on whichever thread makes them. The isSetParm
 * flag holds back drawing and reopening until a nonzero preview size has been read.
 */
package com.torrelin.videowatermark.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Point
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.opengl.GLSurfaceView
import android.util.AttributeSet
import com.torrelin.videowatermark.R
import com.torrelin.videowatermark.camera.CameraController
import com.torrelin.videowatermark.drawer.CameraDrawer
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10

class CameraView : GLSurfaceView, GLSurfaceView.Renderer, SurfaceTexture.OnFrameAvailableListener {

    private var mCameraDrawer: CameraDrawer? = null

    private var mContext: Context? = null

    private var mCamera: CameraController? = null

    /**
     * Becomes true once, in stickerInit, and is never reset; until then frames are not drawn and
     * onResume does not reopen the camera.
     */
    private var isSetParm = false
    /**
     * Starts at 0, the value of CAMERA_FACING_BACK, so the back camera opens first.
     */
    private var cameraId = 0
    private var dataWidth: Int = 0
    private var dataHeight: Int = 0

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        mContext = context
        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        val array = context.obtainStyledAttributes(attrs, R.styleable.CameraView, 0, 0)
        // This is -1 when the layout sets no water_mark attribute, and the drawer receives it
        // unchanged.
        val resId = array.getResourceId(R.styleable.CameraView_water_mark, -1)
        array.recycle()
        // The client version must be set before setRenderer, which starts the GL thread.
        setEGLContextClientVersion(2)
        setRenderer(this)
        renderMode = GLSurfaceView.RENDERMODE_WHEN_DIRTY
        preserveEGLContextOnPause = true
        cameraDistance = 100f
        mCameraDrawer = CameraDrawer(resources, resId)
        mCamera = CameraController()
    }

    private fun open(cameraId: Int) {
        // Closing first lets this run again on switch or resume without leaving the previous
        // camera open.
        mCamera!!.close()
        mCamera!!.open(cameraId)
        mCameraDrawer!!.setCameraId(cameraId)
        mCamera!!.previewSize!!.apply {
            dataWidth = x
            dataHeight = y
        }
        // The drawer's texture becomes the preview target and this view its frame listener, so
        // each preview frame leads to requestRender; both are in place before preview starts.
        mCameraDrawer!!.texture!!.apply {
            setOnFrameAvailableListener(this@CameraView)
            mCamera!!.setPreviewTexture(this)
        }
        mCamera!!.preview()
    }

    fun close() {
        mCamera!!.close()
    }

    fun switchCamera() {
        // Any id other than back maps to back, so the toggle only alternates between the two
        // facings.
        cameraId = if (cameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
            Camera.CameraInfo.CAMERA_FACING_FRONT
        } else {
            Camera.CameraInfo.CAMERA_FACING_BACK
        }
        open(cameraId)
        // The other camera's preview size goes to the drawer on the GL thread, as in onSurfaceCreated.
        queueEvent { mCameraDrawer!!.setPreviewSize(dataWidth, dataHeight) }
    }

    override fun onSurfaceCreated(gl: GL10, config: EGLConfig) {
        mCameraDrawer!!.onSurfaceCreated(gl, config)
        // Only the first surface creation opens the camera; later creations only send the stored
        // preview size to the drawer again.
        if (!isSetParm) {
            open(cameraId)
            stickerInit()
        }
        mCameraDrawer!!.setPreviewSize(dataWidth, dataHeight)
    }

    override fun onSurfaceChanged(gl: GL10, width: Int, height: Int) {
        mCameraDrawer!!.onSurfaceChanged(gl, width, height)
    }

    override fun onDrawFrame(gl: GL10) {
        if (isSetParm) {
            mCameraDrawer!!.onDrawFrame(gl)
        }
    }

    override fun onResume() {
        super.onResume()
        // Before first setup the camera is opened by onSurfaceCreated instead, so this reopens it
        // only afterwards.
        if (isSetParm) {
            open(cameraId)
        }
    }

    fun onFocus(point: Point, callback: Camera.AutoFocusCallback) {
        mCamera!!.onFocus(point, callback)
    }

    fun getCameraId(): Int {
        return cameraId
    }

    fun startRecord() {
        queueEvent { mCameraDrawer!!.startRecord() }
    }

    fun stopRecord() {
        queueEvent { mCameraDrawer!!.stopRecord() }
    }

    fun setSavePath(path: String) {
        mCameraDrawer!!.setSavePath(path)
    }

    fun resume(auto: Boolean) {
        queueEvent { mCameraDrawer!!.onResume(auto) }
    }

    fun pause(auto: Boolean) {
        queueEvent { mCameraDrawer!!.onPause(auto) }
    }

    private fun stickerInit() {
        // A zero preview size leaves the flag false, so nothing is ever drawn.
        if (!isSetParm && dataWidth > 0 && dataHeight > 0) {
            isSetParm = true
        }
    }

    override fun onFrameAvailable(surfaceTexture: SurfaceTexture) {
        requestRender()
    }

    fun addWatermark(bitmap: Bitmap) {
        mCameraDrawer?.addWatermark(bitmap)
    }

    fun takePicture(callback: Camera.PictureCallback) {
        mCamera?.takePicture(callback)
    }
}
