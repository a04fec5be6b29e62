package com.caltero.app.glass.metaball

import android.graphics.Path
import android.graphics.RectF
import kotlin.jvm.JvmStatic
import kotlin.math.PI
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Metaball Merge Helper
 *
 * Implements metaball (liquid blob merge) effect for nearby UI elements.
 * Uses an inverse-square field for custom drawing and curved bridge paths
 * to connect nearby elements with smooth liquid transitions.
 */
object MetaballMergeHelper {

    /**
     * Determines if two elements should merge based on distance and size.
     */
    @JvmStatic
    fun shouldMerge(
        x1: Float, y1: Float, radius1: Float,
        x2: Float, y2: Float, radius2: Float,
        maxDistance: Float = 140f
    ): Boolean {
        val dx = x2 - x1
        val dy = y2 - y1
        // Squared distance goes through Double before the square root; the result is cast back to
        // Float.
        val dist = sqrt((dx * dx + dy * dy).toDouble()).toFloat()

        // Merge if they're within range of each other but don't share the same center
        return dist > 0.001f && dist <= radius1 + radius2 + maxDistance
    }

    /**
     * Computes the metaball field value at a given point.
     * Used for custom drawing.
     */
    @JvmStatic
    fun evaluateFieldAtPoint(
        px: Float, py: Float,
        centersX: FloatArray, centersY: FloatArray,
        radii: FloatArray
    ): Float {
        var field = 0f
        for (i in centersX.indices) {
            val dx = px - centersX[i]
            val dy = py - centersY[i]
            val distSq = dx * dx + dy * dy
            // Points within about 0.03 px of a center get a fixed 1000 instead of dividing by a
            // near-zero distance.
            field += if (distSq > 0.001f) {
                // Inverse-square falloff equal to 1 exactly on a circle's edge; arrays must share
                // one length or this throws.
                radii[i] * radii[i] / distSq
            } else {
                1000f // Strong field inside
            }
        }
        return field
    }

    /**
     * Creates a merged bridge path between two elements.
     * Returns a Path for custom canvas drawing, or null if elements shouldn't merge.
     */
    @JvmStatic
    fun createBridgePath(
        r1: android.graphics.RectF,
        r2: android.graphics.RectF,
        maxDistance: Float = 140f
    ): Path? {
        val cx1 = r1.centerX()
        val cy1 = r1.centerY()
        // Radius uses the shorter side, so a wide pill is treated as a circle fitting its height.
        val rad1 = minOf(r1.width(), r1.height()) * 0.5f

        val cx2 = r2.centerX()
        val cy2 = r2.centerY()
        val rad2 = minOf(r2.width(), r2.height()) * 0.5f

        if (!shouldMerge(cx1, cy1, rad1, cx2, cy2, rad2, maxDistance)) {
            return null
        }

        val dx = cx2 - cx1
        val dy = cy2 - cy1
        val dist = sqrt((dx * dx + dy * dy).toDouble()).toFloat()
        val angle = atan2(dy.toDouble(), dx.toDouble()).toFloat()

        // t is 1 when the circles touch or overlap and falls linearly to 0.1 at maxDistance beyond
        // touching; e.g. rad1=rad2=20, dist=110, maxDistance=140 gives 1 - 70/140 = 0.5.
        val t = if (dist > rad1 + rad2) {
            (1f - (dist - rad1 - rad2) / maxDistance)
                .coerceIn(0.1f, 1f)
        } else {
            1f
        }

        // Wide neck start for elements in touch/close
        val bridgeWidthFactor = 0.35f
        // Half-angle of each contact arc; at t = 1 it is 0.35π (63°), shrinking with t so the neck
        // thins as elements separate.
        val neckAngle = PI.toFloat() * bridgeWidthFactor * t

        // Angles facing the other element from each center
        val a1 = angle
        // Opposite direction, so both arcs face each other.
        val a2 = angle + PI.toFloat()

        // 1. Calculate the original circle extremes (independent contact points)
        val p1x = cx1 + rad1 * cos((a1 + neckAngle).toDouble()).toFloat()
        val p1y = cy1 + rad1 * sin((a1 + neckAngle).toDouble()).toFloat()
        val p2x = cx1 + rad1 * cos((a1 - neckAngle).toDouble()).toFloat()
        val p2y = cy1 + rad1 * sin((a1 - neckAngle).toDouble()).toFloat()

        // Facing angles turn the other way on element 2, so p3 shares p1's side of the axis and
        // p4 shares p2's.
        val p3x = cx2 + rad2 * cos((a2 - neckAngle).toDouble()).toFloat()
        val p3y = cy2 + rad2 * sin((a2 - neckAngle).toDouble()).toFloat()
        val p4x = cx2 + rad2 * cos((a2 + neckAngle).toDouble()).toFloat()
        val p4y = cy2 + rad2 * sin((a2 + neckAngle).toDouble()).toFloat()

        // 2. Perpendicular angle of the bridge center
        val perpAngle = angle + (PI.toFloat() / 2f)

        // 3. Create the bridge body; its sides bow inward as the elements move apart
        val path = Path()

        // Bow depth is zero at t = 1 (straight sides) and grows as t drops; dist=110, t=0.5 gives
        // 0.2*110*0.5 = 11 px.
        val controlDepth = 0.2f * dist * (1f - t)
        val cRightX = (p1x + p3x) * 0.5f - controlDepth * cos(perpAngle)
        val cRightY = (p1y + p3y) * 0.5f - controlDepth * sin(perpAngle)

        val cLeftX = (p2x + p4x) * 0.5f + controlDepth * cos(perpAngle)
        val cLeftY = (p2y + p4y) * 0.5f + controlDepth * sin(perpAngle)

        // Outline runs p1 to p3 along one curved side, straight across element 2, back p4 to p2,
        // and closes across element 1.
        path.moveTo(p1x, p1y)
        path.quadTo(cRightX, cRightY, p3x, p3y)
        path.lineTo(p4x, p4y)
        path.quadTo(cLeftX, cLeftY, p2x, p2y)
        path.close()

        return path
    }
}
