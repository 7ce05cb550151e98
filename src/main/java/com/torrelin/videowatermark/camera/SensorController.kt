/*
 * Turns accelerometer readings into a "movement just ended" signal for a focus listener. Readings
 * only arrive after setCameraFocusListener registers the sensor. getInstance keeps one shared
 * controller.
 */
package com.torrelin.videowatermark.camera

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import com.torrelin.videowatermark.gContext
import kotlin.math.abs

/** Watches the accelerometer: when the phone comes to rest after a move, the listener is asked to focus. */
class SensorController(context: Context) : SensorEventListener {
    interface CameraFocusListener {
        fun onFocus()
    }

    private val manager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    private var listener: CameraFocusListener? = null
    private var last: FloatArray? = null
    private var moving = false

    fun setCameraFocusListener(l: CameraFocusListener) {
        listener = l
        // On a device without an accelerometer nothing is registered, so onFocus is never called.
        manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)?.let { manager.registerListener(this, it, SensorManager.SENSOR_DELAY_NORMAL) }
    }

    override fun onSensorChanged(event: SensorEvent) {
        val before = last
        // Keeps a copy because the event's values array may be reused between events.
        last = event.values.clone()
        // The first reading only sets the baseline.
        if (before == null) return
        // Sums the absolute changes on x, y and z between two readings. For example, changes of
        // 1.0, 0.3 and 0.2 sum to 1.5, which is above 1.4 and marks movement.
        if ((0..2).sumOf { abs(before[it] - event.values[it]).toDouble() } > 1.4) {
            moving = true
        } else if (moving) {
            moving = false
            listener?.onFocus()
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
}

private var instance: SensorController? = null

/**
 * Created lazily from the context that init stores, so init must run first or the !! throws.
 */
fun getInstance(): SensorController = instance ?: SensorController(gContext!!).also { instance = it }
