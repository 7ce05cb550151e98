// Stand-in for the camera library's CameraDrawer, its GLES2 preview renderer and MediaCodec recorder (no GL or codecs
// here): it keeps the texture and the watermark; a recording, when stopped, is written to the save path as that one frame.
package com.torrelin.videowatermark.drawer

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.SurfaceTexture
import java.io.File
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10

class CameraDrawer(resources: Resources, waterMarkRes: Int) {
    var texture: SurfaceTexture? = null
    private var mark: Bitmap? = if (waterMarkRes > 0) android.graphics.BitmapFactory.decodeResource(resources, waterMarkRes) else null
    private var savePath: String? = null
    private var recording = false

    fun setCameraId(id: Int) {}

    fun onSurfaceCreated(gl: GL10, config: EGLConfig) {
        texture = SurfaceTexture(0)
    }

    fun setPreviewSize(width: Int, height: Int) {}

    fun onSurfaceChanged(gl: GL10, width: Int, height: Int) {}

    fun onDrawFrame(gl: GL10) {
        texture?.updateTexImage()
    }

    fun startRecord() {
        recording = true
    }

    fun stopRecord() {
        val path = savePath
        if (recording && path != null) File(path).outputStream().use { mark?.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        recording = false
    }

    fun setSavePath(path: String) {
        savePath = path
    }

    fun onResume(auto: Boolean) {}

    fun onPause(auto: Boolean) {}

    fun addWatermark(bitmap: Bitmap) {
        mark = bitmap
    }
}
