/*
 * Draws a pull-to-refresh indicator of five circles in a row. One circle travels from the left end
 * to the right end and back, and each circle it passes hops over it on a half-ellipse: above on
 * the way out, below on the way back. The constructor lays out fixed slots, chains the per-step
 * sets from moveTo into one AnimatorSet and starts it. Each frame writes the shared points and
 * colors arrays and calls invalidateSelf, and draw paints them into a private bitmap. The running
 * flag, set by start and stop, decides whether the set restarts when it ends.
 */
package fenrizo.com.android.tolbahady

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathMeasure
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.RectF
import android.util.TypedValue
import android.view.animation.LinearInterpolator

import androidx.core.content.ContextCompat
import androidx.core.view.animation.PathInterpolatorCompat

class mbloading(
    context: Context,
    layout: PullRefreshLayout
) :
    RefreshDrawable(context, layout)

{
    private  var radius = 8
    private  var distance = 8
    private  var numberOfCircles = 4
    /**
     * The width is 4 × dpToPx(34), or 136dp. The outer slots sit 48dp either side of the 68dp
     * center, so circles of radius 8dp span 12dp to 124dp.
     */
    private  var canvasWidth = (numberOfCircles * dpToPx(2 * radius + distance + 10))
    /**
     * The height is 3 × 24dp = 72dp, which fits the 36dp center line, an arc reaching 24dp above
     * or below it, and the circle radius.
     */
    private  var canvasHeight = dpToPx(2 * radius + distance) * 3
    private  var  shadowAlpha:Int = 50
    private  var  shadowX = 6f
    private  var  shadowY = 20f
    private  var  shadowRadius = 9.5f
    private  var bitmapPaint : Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var bitmap = Bitmap.createBitmap(canvasWidth.toInt(), canvasHeight.toInt(), Bitmap.Config.ARGB_8888)
    private var bitmapCanvas : Canvas = Canvas(bitmap)
    private lateinit var points : Array<PointF>
    private lateinit var initialPoints : Array<PointF>
    private lateinit var colors : IntArray
    private lateinit var initialColors : IntArray
    private lateinit var paint : Paint
    /**
     * Every step lasts this many milliseconds, so eight steps plus two 300 ms delays make one
     * cycle of 3000 ms.
     */
    private var duration : Long = 300
    private var delay : Long = 300
    private lateinit var animatorSet:AnimatorSet
    private var running = false

    init {
        // Each per-circle array holds numberOfCircles + 1 = 5 entries, so five circles are drawn,
        // and index 0 is the one that travels.
        points = Array(numberOfCircles + 1) { PointF() }
        initialPoints = Array(numberOfCircles + 1) { PointF() }
        colors = IntArray(numberOfCircles + 1)
        initialColors = IntArray(numberOfCircles + 1)
        paint = Paint(Paint.ANTI_ALIAS_FLAG)
        duration = 300
        delay = 300
        animatorSet = AnimatorSet()


        initColorsAndPoints()
        resetColorsAndPoints()
        // The four forward swaps carry circle 0 from slot 0 to slot 4, and the backward swaps
        // bring every circle home. Between start() and stop() the end listener restarts the set,
        // so it loops from the initial layout.
        animatorSet.playSequentially(moveTo(1, delay = delay), moveTo(2), moveTo(3), moveTo(4), moveTo(3,true,delay), moveTo(2,true), moveTo(1,true), moveTo(0,true))
        animatorSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation : Animator) {
                super.onAnimationEnd(animation)
                if (running) animatorSet.start()
            }
        })
        // Starting while running is still false plays one full cycle and then halts, because the
        // end listener restarts the set only when running is true.
        animatorSet.start()
    }

    override fun draw(c: Canvas?) {
        bitmapCanvas.drawColor(Color.TRANSPARENT)
        this.bitmapCanvas.save()
        // The CLEAR mode zeroes every pixel whatever color is passed, which wipes the previous
        // frame from the reused bitmap.
        bitmapCanvas.drawColor(context.resources.getColor(R.color.colorPrimary), PorterDuff.Mode.CLEAR)
        bitmapCanvas.restore()

        var j = 0
        for (point in points) {
            this.bitmapCanvas.save()
            paint.color = colors[j]
            // The shadow takes the circle's own RGB at alpha 50 of 255, offset 6 by 20 pixels.
            paint.setShadowLayer(shadowRadius, shadowX, shadowY, Color.argb(shadowAlpha,
                Color.red(paint.color), Color.green(paint.color), Color.blue(paint.color)
            ))
            bitmapCanvas.drawCircle(point.x, point.y, dpToPx(radius), paint)
            this.bitmapCanvas.restore()
            j++
        }
        // Centers the bitmap horizontally in the layout and lifts it 20 pixels above the top edge.
        c?.drawBitmap(bitmap,  (refreshLayout.width - bitmap.width) / 2f, -20f , bitmapPaint)
    }


    /**
     * Slots are 2·radius + distance = 24dp apart around the bitmap center, with slot 0 leftmost
     * and slot 4 rightmost, all on the vertical center line and all in the accent color.
     */
    private fun initColorsAndPoints() {
            initialColors[0] = ContextCompat.getColor(context, R.color.colorAccent)
            initialPoints[0].x  = canvasWidth / 2f - dpToPx(radius) * 4 - dpToPx(distance) * 2
            initialPoints[0].y  = canvasHeight / 2f

            initialColors[1] = ContextCompat.getColor(context, R.color.colorAccent)
            initialPoints[1].x  = canvasWidth / 2f +  dpToPx(radius) * -2 - dpToPx(distance)
            initialPoints[1].y = canvasHeight / 2f

            initialColors[2] = ContextCompat.getColor(context, R.color.colorAccent)
            initialPoints[2].x = canvasWidth / 2f
            initialPoints[2].y = canvasHeight / 2f

            initialColors[3] = ContextCompat.getColor(context, R.color.colorAccent)
            initialPoints[3].x  = canvasWidth / 2f +  dpToPx(radius) * 2 + dpToPx(distance)
            initialPoints[3].y = canvasHeight / 2f

            initialColors[4] = ContextCompat.getColor(context, R.color.colorAccent)
            initialPoints[4].x  = canvasWidth / 2f +  dpToPx(radius) * 4 + dpToPx(distance) * 2
            initialPoints[4].y = canvasHeight / 2f

    }


    /**
     * set copies coordinates, so the animations never move initialPoints, which moveTo reads as
     * the fixed slot positions.
     */
    private fun resetColorsAndPoints() {
        var j = 0
        for (point in initialPoints) {
            colors[j]  = initialColors[j]
            points[j].set(point)
            j++
        }
    }

    /**
     * Builds one step in which circle 0 slides straight from slot startIndex to slot To while
     * circle endIndex arcs the other way, so the two trade places. For example, moveTo(2) slides
     * circle 0 from slot 1 to slot 2 and lifts circle 2 over it to slot 1. In the other direction,
     * moveTo(1, true) slides circle 0 from slot 2 to slot 1 and brings circle 2 under it back to
     * slot 2.
     */
    private fun moveTo(To: Int, isBackwards: Boolean = false, delay: Long = 0): AnimatorSet {
        val startIndex = if (isBackwards) To + 1 else To - 1
        val endIndex = if (isBackwards) To + 1 else To

        //  Define end path
        val endPath = Path()
        // The rect runs from slot endIndex − 1 to slot endIndex and 24dp above and below the
        // center line, so its half-ellipse joins those two slots.
        val rect = RectF().apply {
            left = initialPoints[endIndex].x - dpToPx(radius) * 2 - dpToPx(distance)
            right = initialPoints[endIndex].x
            top = initialPoints[0].y - dpToPx(radius) * 2 - dpToPx(distance)
            bottom = initialPoints[0].y + dpToPx(radius) * 2 + dpToPx(distance)
        }
        // The arc begins at its right end, slot endIndex, and a sweep of -180 passes over the top
        // while +180 passes under the bottom.
        endPath.addArc(rect, 0f, if (isBackwards) 180f else -180f)
        // Color fade animation
        val colorFader = ValueAnimator.ofObject(ArgbEvaluator(), initialColors[startIndex],
            initialColors[To]
        )
        val colorForeground = ArgbEvaluator()
        colorFader.interpolator = LinearInterpolator()
        // Circle 0's color fades toward the destination while the arcing circle fades the opposite
        // way, and since all initial colors are equal these values stay constant.
        colorFader.addUpdateListener { animator ->
            val fraction = animator.animatedFraction
            colors[0] = animator.animatedValue as Int
            points[0].x  =  initialPoints[startIndex].x + (initialPoints[To].x - initialPoints[startIndex].x) * fraction
            colors[endIndex] = colorForeground.evaluate(fraction, initialColors[To],
                initialColors[startIndex]
            ) as Int
        }

        val moving = ValueAnimator.ofFloat(0f, 1f)
        moving.interpolator = PathInterpolatorCompat.create(.42f, 0f, .58f, 1f) // Ease In Out
        moving.addUpdateListener { animator ->
            var fraction = animator.animatedFraction
            if (isBackwards) {
                // Backward arcs are also recorded right to left, so reversing the fraction carries
                // the circle from slot To back to slot To + 1.
                fraction = 1f - fraction
            }
            val pos = FloatArray(2)
            val pathMeasure = PathMeasure(endPath, false)
            // Maps the eased fraction to the point at that share of the arc's length.
            pathMeasure.getPosTan(pathMeasure.length * fraction, pos, null)
            points[endIndex].x  = pos[0]
            points[endIndex].y = pos[1]
            invalidateSelf()
        }
        //  Animation Set
        val animatorSet = AnimatorSet()
        animatorSet.startDelay = delay
        // Setting the duration on the set applies it to both child animators.
        animatorSet.duration = duration
        animatorSet.playTogether(colorFader, moving)
        return animatorSet
    }
    private fun dpToPx(dp:Int):Float {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(),
            Resources.getSystem().displayMetrics)
    }

    /**
     * Pull progress, color schemes and offsets are ignored, so the picture depends only on the
     * animation state.
     */
    override fun setPercent(percent: Float) {

    }

    override fun setColorSchemeColors(colors: IntArray) {

    }

    override fun offsetTopAndBottom(offset: Int) {
    }

    override fun isRunning(): Boolean {
        return running
    }

    override fun start() {
        running = true
        // Skips starting when the set is already playing, such as the constructor's first cycle,
        // which then loops because running is now true.
        if (!animatorSet.isStarted) animatorSet.start()
    }

    override fun stop() {
        // running has to be cleared before cancel, because cancel also ends the set and the end
        // listener would otherwise restart it.
        running = false
        animatorSet.cancel()
        // Returns every circle to its slot so that the next start begins from the initial layout.
        resetColorsAndPoints()
        invalidateSelf()
    }
}
