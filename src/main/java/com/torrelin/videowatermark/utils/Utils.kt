package com.torrelin.videowatermark.utils

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Environment
import android.util.Log
import com.torrelin.videowatermark.debug
import com.torrelin.videowatermark.gContext
import java.io.File

object Logger {
    fun e(tag: String, msg: String) {
        if (debug) Log.e(tag, msg)
    }

    fun e(msg: String) = e("videowatermark", msg)
}

/** A new file for a video (.mp4) or a photo (.jpg) in the app's external files. */
fun getOutputPath(video: Boolean): String = File.createTempFile(if (video) "VID_" else "IMG_", if (video) ".mp4" else ".jpg",
        gContext!!.getExternalFilesDir(if (video) Environment.DIRECTORY_MOVIES else Environment.DIRECTORY_PICTURES)).absolutePath

/** The text, line by line in white at [size] sp, on a translucent dark band. */
fun String.createTextBitmap(size: Int): Bitmap {
    val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    paint.color = Color.WHITE
    paint.textSize = size * Resources.getSystem().displayMetrics.scaledDensity
    val lines = split("\n")
    val lineHeight = paint.textSize * 1.3f
    val pad = paint.textSize / 2
    val width = (lines.maxOf { paint.measureText(it) } + 2 * pad).toInt().coerceAtLeast(1)
    val bitmap = Bitmap.createBitmap(width, (lines.size * lineHeight + pad).toInt().coerceAtLeast(1), Bitmap.Config.ARGB_8888)
    bitmap.eraseColor(0x66000000)
    val canvas = Canvas(bitmap)
    lines.forEachIndexed { i, line -> canvas.drawText(line, pad, pad + (i + 1) * lineHeight - paint.descent(), paint) }
    return bitmap
}
