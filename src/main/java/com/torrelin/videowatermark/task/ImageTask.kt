package com.torrelin.videowatermark.task

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.os.AsyncTask
import com.torrelin.videowatermark.screenWidth
import com.torrelin.videowatermark.utils.createTextBitmap
import com.torrelin.videowatermark.utils.getOutputPath
import java.io.FileOutputStream

interface ITask {
    fun onFinish(url: String?)
}

/** Off the main thread: draws the text at the bottom left of the JPEG and saves it; the path (null on failure) goes to [task]. */
@Suppress("DEPRECATION")
class ImageTask(private val task: ITask, private val text: String?) : AsyncTask<ByteArray, Void, String?>() {
    override fun doInBackground(vararg params: ByteArray): String? {
        val picture = BitmapFactory.decodeByteArray(params[0], 0, params[0].size)?.copy(Bitmap.Config.ARGB_8888, true) ?: return null
        if (!text.isNullOrEmpty()) {
            // 15sp as on the screen, scaled to the picture
            val mark = text.createTextBitmap(15 * picture.width / screenWidth.coerceAtLeast(1))
            Canvas(picture).drawBitmap(mark, 0f, (picture.height - mark.height).toFloat().coerceAtLeast(0f), null)
        }
        val path = getOutputPath(false)
        FileOutputStream(path).use { picture.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return path
    }

    override fun onPostExecute(result: String?) = task.onFinish(result)
}
