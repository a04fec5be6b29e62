package com.caltero.app.glass.core

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Tracks a light direction for specular highlights from the rotation vector sensor
 * (accelerometer as fallback), biased by touch input.
 */
class SpecularHighlightController private constructor(context: Context) : SensorEventListener {

    companion object {
        @Volatile
        private var instance: SpecularHighlightController? = null

        @JvmStatic
        fun get(context: Context): SpecularHighlightController {
            // This is double-checked locking on a @Volatile field. Only the application context is
            // kept, so no Activity is held by the singleton.
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        instance = SpecularHighlightController(context.applicationContext)
                    }
                }
            }
            return instance!!
        }
    }

    // Smoothed light direction, components within [-1f .. 1f]
    var lightVectorX = -0.7071f // Default 45 deg NW
        private set
    var lightVectorY = -0.7071f
        private set

    // Touch Interaction Offset
    private var touchBiasX = 0f
    private var touchBiasY = 0f
    private var isTouching = false

    // Sensors setup
    private val sensorManager = context.applicationContext.getSystemService(Context.SENSOR_SERVICE) as? SensorManager
    /**
     * If no rotation vector sensor exists, the accelerometer is used. If neither exists, register
     * does nothing and the light vector stays at its default.
     */
    private val rotationSensor = sensorManager?.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR) 
        ?: sensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)

    // Internal sensor filtering
    private val rotationMatrix = FloatArray(9)
    private val orientationAngles = FloatArray(3)
    private var activeListenersCount = 0
    private val smoothingAlpha = 0.15f

    /**
     * Registration is reference-counted, so the listener is added only by the first caller and
     * removed when the count reaches zero. Each register must be paired with an unregister.
     */
    @Synchronized
    fun register() {
        if (activeListenersCount == 0 && rotationSensor != null) {
            sensorManager?.registerListener(this, rotationSensor, SensorManager.SENSOR_DELAY_UI)
        }
        activeListenersCount++
    }

    @Synchronized
    fun unregister() {
        activeListenersCount--
        if (activeListenersCount <= 0) {
            activeListenersCount = 0
            sensorManager?.unregisterListener(this)
        }
    }

    override fun onSensorChanged(event: SensorEvent?) {
        event ?: return

        // Events from any other sensor type keep the default northwest target.
        var targetX = -0.7071f
        var targetY = -0.7071f

        if (event.sensor.type == Sensor.TYPE_ROTATION_VECTOR) {
            SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values)
            SensorManager.getOrientation(rotationMatrix, orientationAngles)
            // orientationAngles: [azimuth, pitch, roll] in radians
            // Map roll -> X-axis tilt, pitch -> Y-axis tilt
            targetX = sin(orientationAngles[2]) - 0.5f
            targetY = -cos(orientationAngles[1]) * 0.5f - 0.5f
        } else if (event.sensor.type == Sensor.TYPE_ACCELEROMETER) {
            // Fallback tilt mapping: X axis -> roll, Y axis -> pitch
            targetX = (event.values[0] / 9.8f) - 0.5f
            // Dividing by 9.8 scales the gravity components to about -1..1 when the device is
            // fully tilted.
            targetY = -(event.values[1] / 9.8f) - 0.5f
        }

        // Combine touch bias if interacting
        if (isTouching) {
            targetX += touchBiasX * 0.6f
            targetY += touchBiasY * 0.6f
        }

        // Normalize vector length so it falls within [-1, 1]
        val mag = sqrt(targetX * targetX + targetY * targetY).coerceAtLeast(0.001f)
        targetX /= mag
        targetY /= mag

        // Smooth sensor filtering
        lightVectorX += (targetX - lightVectorX) * smoothingAlpha
        lightVectorY += (targetY - lightVectorY) * smoothingAlpha
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
        // No action needed
    }

    /**
     * The touch bias only takes effect in the next sensor event, and only while the press lasts.
     * Input in 0..1 maps to -0.75..0.75; for example, 1.0 gives 0.75.
     */
    fun onTouchInteraction(normalizedX: Float, normalizedY: Float, isPressed: Boolean) {
        isTouching = isPressed
        if (isPressed) {
            // offset normalized positions [0, 1] to centered coordinates bounded [-0.75, 0.75]
            touchBiasX = (normalizedX - 0.5f) * 1.5f
            touchBiasY = (normalizedY - 0.5f) * 1.5f
        } else {
            touchBiasX = 0f
            touchBiasY = 0f
        }
    }
}
