package com.torrelin.videowatermark.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View

/** The round capture button; its look comes from the background the activity sets. */
class CircularProgressView(context: Context, attrs: AttributeSet?) : View(context, attrs)
