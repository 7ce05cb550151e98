// Stand-in for the camera hardware that the camera library's CameraController drives (android.hardware.Camera; no camera
// here): an open camera previews a 4:3 frame of the screen's width, focusing succeeds, a picture is a plain frame as JPEG.
package com.torrelin.videowatermark.camera

import android.graphics.Bitmap
import android.graphics.Point
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.os.Handler
import android.os.Looper
import com.torrelin.videowatermark.cameraConfig
import com.torrelin.videowatermark.screenWidth
import java.io.ByteArrayOutputStream

class CameraController {
    var previewSize: Point? = null
    private var cameraId = Camera.CameraInfo.CAMERA_FACING_BACK
    private val main = Handler(Looper.getMainLooper())

    private fun size() = Point((screenWidth * (cameraConfig?.rate ?: 4f / 3f)).toInt(), screenWidth)

    fun open(id: Int) {
        cameraId = id
        previewSize = size()
    }

    fun close() {
        previewSize = null
    }

    fun setPreviewTexture(texture: SurfaceTexture) {}

    fun preview() {}

    fun onFocus(point: Point, callback: Camera.AutoFocusCallback) {
        main.post { callback.onAutoFocus(true, null) }
    }

    /** The frame is upright (portrait), grey from the back camera, brown from the front one. */
    fun takePicture(callback: Camera.PictureCallback) {
        val s = size()
        val frame = Bitmap.createBitmap(s.y, s.x, Bitmap.Config.ARGB_8888)
        frame.eraseColor(if (cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) 0xFF8D6E63.toInt() else 0xFF78909C.toInt())
        val jpeg = ByteArrayOutputStream().also { frame.compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
        main.post { callback.onPictureTaken(jpeg, null) }
    }
}
