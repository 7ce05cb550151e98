package com.torrelin.videowatermark

import android.content.Context

/** Settings of the camera library, set by [init] before CameraActivity opens. */
var gContext: Context? = null
var screenWidth = 0
var screenHeight = 0
var cameraConfig: CameraConfig? = null
var debug = false

/** rate: preview height / width on screen (a 4:3 camera frame shown upright). */
class CameraConfig(val rate: Float)

fun init(context: Context, isDebug: Boolean) {
    gContext = context.applicationContext
    debug = isDebug
    context.resources.displayMetrics.let {
        screenWidth = it.widthPixels
        screenHeight = it.heightPixels
    }
    cameraConfig = CameraConfig(4f / 3f)
}
