package com.torrelin.videowatermark.widget

import android.content.Context
import android.graphics.Color
import android.graphics.Point
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/** The focus ring: shown white where the user tapped, then green or red for the result, then hidden. */
class FocusImageView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {
    fun startFocus(point: Point) {
        removeCallbacks(hide)
        x = point.x - width / 2f
        y = point.y - height / 2f
        setColorFilter(Color.WHITE)
        visibility = VISIBLE
    }

    fun onFocusSuccess() = end(Color.GREEN)

    fun onFocusFailed() = end(Color.RED)

    private fun end(color: Int) {
        setColorFilter(color)
        postDelayed(hide, 800)
    }

    private val hide = Runnable { visibility = GONE }
}
