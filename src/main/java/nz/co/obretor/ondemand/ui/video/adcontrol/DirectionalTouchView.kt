/*
 * Turns one circular touch area into five buttons: a center ENTER disc and four arrow quadrants,
 * each mirrored by a sibling view found by id in the parent. onSizeChanged sets the outer and
 * inner bounds, which getButtonAt needs to sort a point by its distance from the center and its
 * angle. onTouchEvent uses getButtonAt to set the pressed state on the matching sibling at touch
 * down, then calls onButtonClickedCallback at touch up if the finger stayed within the slop. The
 * sibling ids must be set, and the view attached to a ViewGroup parent, before the first touch or
 * setEnabled call.
 */
package nz.co.obretor.ondemand.ui.video.adcontrol

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import nz.co.obretor.ondemand.R
import kotlin.math.atan
import kotlin.math.atan2
import kotlin.math.hypot
import kotlin.math.pow
import kotlin.math.sqrt

    class DirectionalTouchView
    : View
{
    companion object
    {
        // Traces one 90 degree ring segment beginning at start, with angles clockwise from 3
        // o'clock. The outer arc is trimmed by outerSpacing at each end, and the inner arc runs
        // backwards so the contour closes. For example, start 135 and outerSpacing 2 give an outer
        // arc from 137 to 223. It reads outerSize and innerSize, so it only works after
        // onSizeChanged.
        private fun buildSegmentPath(
            path: Path,
            view: DirectionalTouchView,
            outerSpacing: Float,
            innerSpacing: Float,
            start: Float)
        {
            path.reset()
            val end = start + 90.0f
            path.arcTo(view.outerSize, start + outerSpacing, 90.0f - (2*outerSpacing))
            path.arcTo(view.innerSize, end - innerSpacing, -(90.0f - (2*innerSpacing)))
            path.close()
        }
    }

    enum class ControlButton
    {
        LEFT, UP, RIGHT, DOWN, ENTER
    }

    private val buttonSpacing: Float
    private val innerRadius: Float
    private val arrowInnerRadius: Float
    private val touchSlop: Float

    // A copy of the touch-down event, kept so touch up can measure how far the finger moved.
    private var downEvent: MotionEvent? = null
    // The sibling view now shown as pressed, so the next touch down, up or cancel can clear it.
    private var pressedView: View? = null
    // Set in onSizeChanged; reading it before the first layout throws.
    private lateinit var outerSize: RectF
    private lateinit var innerSize: RectF

    var onButtonClickedCallback: ((ControlButton) -> Unit)? = null

    var enterViewId: Int = 0
    var upViewId: Int = 0
    var downViewId: Int = 0
    var leftViewId: Int = 0
    var rightViewId: Int = 0

    // Each lookup runs once on first access and is then cached, so later changes to the id fields
    // have no effect.
    private val enterView: View by lazy { (parent as ViewGroup).findViewById<View>(enterViewId) }
    private val upView: View by lazy { (parent as ViewGroup).findViewById<View>(upViewId) }
    private val downView: View by lazy { (parent as ViewGroup).findViewById<View>(downViewId) }
    private val leftView: View by lazy { (parent as ViewGroup).findViewById<View>(leftViewId) }
    private val rightView: View by lazy { (parent as ViewGroup).findViewById<View>(rightViewId) }

    fun getButtonView(button: ControlButton): View
    {
        return when (button)
        {
            ControlButton.LEFT -> leftView
            ControlButton.UP -> upView
            ControlButton.RIGHT -> rightView
            ControlButton.DOWN -> downView
            ControlButton.ENTER -> enterView
        }
    }

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
            : super(context, attrs, defStyleAttr)
    {
        buttonSpacing = context.resources
            .getDimension(nz.co.obretor.ondemand.phone.android.R.dimen.directionalTouchView_buttonSpacing)

        innerRadius = context
            .resources
            .getDimension(nz.co.obretor.ondemand.phone.android.R.dimen.directionalTouchView_innerRadius)

        // Leaves a dead ring between the ENTER disc and the arrows. With innerRadius 40 and
        // spacing 8, arrows start at 48, and touches at distance 40 to 48 hit nothing.
        arrowInnerRadius = innerRadius + buttonSpacing

        val thickness = context
            .resources
            .getDimension(nz.co.obretor.ondemand.phone.android.R.dimen.divider_size_thick)

        touchSlop = context
            .resources
            .getDimension(nz.co.obretor.ondemand.phone.android.R.dimen.padding_small)

        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.color = Color.GREEN
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = thickness

        // Read resource-defined parameters
        val a = context.obtainStyledAttributes(
            attrs, R.styleable.DirectionalTouchView, 0, 0)

        // A missing attribute leaves the id at 0.
        enterViewId = a.getResourceId(R.styleable.DirectionalTouchView_enterView, 0)
        upViewId = a.getResourceId(R.styleable.DirectionalTouchView_upView, 0)
        downViewId = a.getResourceId(R.styleable.DirectionalTouchView_downView, 0)
        leftViewId = a.getResourceId(R.styleable.DirectionalTouchView_leftView, 0)
        rightViewId = a.getResourceId(R.styleable.DirectionalTouchView_rightView, 0)

        a.recycle()
    }

    // Both rectangles share the view's center, so innerDistance is the distance from that center.
    // Within innerRadius the result is ENTER. Between arrowInnerRadius and half the view width,
    // the angle picks an arrow. Otherwise the result is null.
    fun getButtonAt(x: Float, y: Float): ControlButton?
    {
        val outerCirImageButtonius = outerSize.centerX()
        val outerY = outerSize.centerY()

        val pos = PointF(outerCirImageButtonius, outerY)
        val outerRadius = outerSize.width() / 2f

        val innerDistance = hypot(
            x - innerSize.centerX(),
            y - innerSize.centerY()).toFloat()

        // Determine which button was pushed
        return when
        {
            innerDistance <= innerRadius -> ControlButton.ENTER
            (arrowInnerRadius <= innerDistance && innerDistance <= outerRadius) ->
            {
                // Figure out the angle of the touched point
                val angle = Math.toDegrees(atan2(-(y - pos.y).toDouble(), -(x - pos.x).toDouble()))
                    .toFloat() + 180f

                // The angle runs from 0 to 360, growing clockwise on screen. A point straight
                // below the center gives atan2(-10, -0) = -90, plus 180 = 90, which is DOWN;
                // straight right gives 0, which is RIGHT. At shared borders the earlier branch
                // wins, so 135 is DOWN and 225 is LEFT.
                if (45f <= angle && angle <= 135f) ControlButton.DOWN
                else if (135f <= angle && angle <= 225f) ControlButton.LEFT
                else if (225f <= angle && angle <= 315f) ControlButton.UP
                else ControlButton.RIGHT
            }
            else -> null
        }
    }

    override fun onDraw(canvas: Canvas)
    {
        super.onDraw(canvas)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int)
    {
        // The outer bounds cover the whole view.
        outerSize = RectF(0f, 0f, width.toFloat(), height.toFloat())

        // The inner bounds are centered in the view and sized by the
        // inner radius of the arrow buttons.
        innerSize = RectF(
            outerSize.centerX() - arrowInnerRadius, outerSize.centerY() - arrowInnerRadius,
            outerSize.centerX() + arrowInnerRadius, outerSize.centerY() + arrowInnerRadius)

        // Compute the spacing angle needed at the outer and inner radii, respectively
        val outerRadius = outerSize.width() / 2f
        // This is the angle that half the gap covers at the arrow inner radius, so the gap keeps
        // the same width along the ring. A spacing of 8 at radius 48 gives atan(4/48) ≈ 4.8
        // degrees.
        val innerSpacing = Math.toDegrees(atan(buttonSpacing / 2f / arrowInnerRadius.toDouble())).toFloat()
        // At an outer radius of 150, the same gap covers only atan(4/150) ≈ 1.5 degrees.
        val outerSpacing = Math.toDegrees(atan(buttonSpacing / 2f / outerRadius.toDouble())).toFloat()


        // Compute the button paths
        buildSegmentPath(Path(), this, outerSpacing, innerSpacing, 135f) // left
        // The start angles match the angle ranges used by getButtonAt.
        buildSegmentPath(Path(), this, outerSpacing, innerSpacing, 225f) // up
        buildSegmentPath(Path(), this, outerSpacing, innerSpacing, 315f) // right
        buildSegmentPath(Path(), this, outerSpacing, innerSpacing, 45f) // down
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean
    {
        // A disabled view drops any pressed highlight and claims no events.
        if (!isEnabled)
        {
            pressedView?.isPressed = false
            pressedView = null

            return false
        }

        return when (event.actionMasked)
        {
            MotionEvent.ACTION_DOWN ->
            {
                // Returning false for a touch outside every button lets the gesture go elsewhere,
                // and this view gets none of its later events.
                val button = getButtonAt(event.x, event.y)

                if (button != null)
                {
                    // Keep a copy, the framework recycles the dispatched event
                    downEvent?.recycle()
                    downEvent = MotionEvent.obtain(event)
                    pressedView?.isPressed = false
                    getButtonView(button).isPressed = true
                    pressedView = getButtonView(button)
                    true
                }
                else
                {
                    false
                }
            }
            MotionEvent.ACTION_UP ->
            {
                val downEventLocal = downEvent

                if (downEventLocal != null)
                {
                    pressedView?.isPressed = false
                    pressedView = null

                    // With a slop of 8, a down at (100,100) and an up at (105,106) are about 7.8
                    // apart, which counts as a click.
                    val dist = sqrt(
                        (downEventLocal.x - event.x).pow(2).toFloat() +
                                (downEventLocal.y - event.y).pow(2).toFloat())

                    // only proceed if down & up are close together
                    if (dist > touchSlop)
                    {
                        return false
                    }

                    // The button comes from the lift position, so a small slide across a border
                    // clicks the neighbouring button.
                    val button = getButtonAt(event.x, event.y)

                    if (button != null)
                    {
                        getButtonView(button)

                        onButtonClickedCallback?.invoke(button)

                        return true
                    }

                    return false
                }

                false
            }
            // Clears both the highlight and the stored down event, so a later touch up without a
            // fresh down is ignored.
            MotionEvent.ACTION_CANCEL ->
            {
                pressedView?.isPressed = false
                pressedView = null
                downEvent?.recycle()
                downEvent = null
                true
            }
            else ->
            {
                // Move and other actions fall through to the default View handling.
                super.onTouchEvent(event)
            }
        }
    }

    // Mirrors the enabled state to all five siblings. This forces their lazy lookups, so the ids
    // and parent must already be in place.
    override fun setEnabled(enabled: Boolean)
    {
        super.setEnabled(enabled)

        enterView.isEnabled = enabled
        upView.isEnabled = enabled
        downView.isEnabled = enabled
        leftView.isEnabled = enabled
        rightView.isEnabled = enabled
    }
}
