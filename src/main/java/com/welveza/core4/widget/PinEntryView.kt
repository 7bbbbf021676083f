/*
 * Drives a PIN prompt in which a nearly invisible one-line EditText holds the real text, and a row
 * of TextView boxes mirrors it digit by digit, or with pinMask. Every text change flows through
 * the after-text listener into updateViews, and only user edits clear the error flag and fire
 * onPinEntered once the PIN reaches pinLength. Programmatic changes (clear, restore) set the
 * modifying flag around setPin so they only redraw. animateError clears the PIN, marks the error
 * and shakes the whole view. The PIN and error flag persist through a Bundle of this view's own,
 * not through the EditText.
 */
package com.welveza.core4.widget

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Parcelable
import android.text.InputFilter
import android.text.InputType
import android.util.AttributeSet
import android.view.Gravity
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat
import com.welveza.core4.R
import com.welveza.core4.animation.SimpleAnimatorListener
import com.welveza.core4.extensions.addAfterTextChangedListener
import com.welveza.android.util.ViewUtil.getViewSize
import com.welveza.core4.extensions.setDoneActionListener
import com.welveza.core4.extensions.setOnDebounceClickListener
import com.welveza.core4.extensions.showKeyboard
import com.welveza.core4.text.input.CharacterFilter
import java.util.regex.Pattern
import kotlin.math.floor

/**
 * A Custom View used to enter a PIN. It allows multiple styling options, the ability to customise the mask,
 * the appearance of each PIN digit box, and the PIN length. It also reports the state correctly before entry,
 * during entry, and in response to a PIN error.
 */
class PinEntryView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = R.attr.pinEntryViewStyle
) : FrameLayout(context, attrs, defStyleAttr) {

    companion object {
        private const val STATE_PIN = "pin"
        private const val STATE_IN_ERROR = "inError"
        private const val STATE_VIEW = "viewState"
    }

    /**
     * Invoked with this view and the PIN text when a user edit brings the text to exactly
     * pinLength characters.
     */
    var onPinEntered: ((PinEntryView, String) -> Unit)? = null

    var isInError = false
        set(value) {
            // Only a real change redraws the boxes, so repeated assignments of the same value are
            // free.
            if (value != field) {
                field = value

                updateViews()
            }
        }

    private var pinEdit: EditText

    private val pinBoxes: Array<out TextView>

    /**
     * True while code, not the user, is changing the text; the text listener then redraws but
     * neither resets the error nor reports a complete PIN.
     */
    private var modifying = false

    /**
     * When null, boxes show the typed digits; otherwise every filled box shows this string
     * instead.
     */
    private var pinMask: String? = null

    // Pin Shake parameters
    private var pinShakeDistance = resources.getDimension(R.dimen.pinEntryView_shakeDistance)
    /**
     * Milliseconds per shake cycle; the default can be overridden by the pinShakeDuration
     * attribute.
     */
    private var pinShakeDuration = 100
    /**
     * Extra repetitions after the first cycle, so the default of 3 shakes four times in all.
     */
    private var pinShakeRepeatCount = 3

    init {

        val resources = resources

        // Pull out the defined attributes
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.PinEntryView, defStyleAttr, 0)
        pinMask = typedArray.getString(R.styleable.PinEntryView_pinMask)
        val pinLength = typedArray.getInt(R.styleable.PinEntryView_pinLength, 0)
        // A missing or non-positive pinLength throws IllegalArgumentException here, since there
        // would be no boxes to build.
        require(pinLength > 0) { "Please specify the pinLength" }
        val pinBackground = typedArray.getResourceId(R.styleable.PinEntryView_pinBackground, 0)
        val pinBoxWidth = typedArray.getDimensionPixelSize(R.styleable.PinEntryView_pinWidth, resources.getDimensionPixelSize(R.dimen.pinEntryView_pinBoxWidth))
        val pinBoxHeight = typedArray.getDimensionPixelSize(R.styleable.PinEntryView_pinHeight, resources.getDimensionPixelSize(R.dimen.pinEntryView_pinBoxHeight))
        // Height-to-width ratio, kept so boxes stay the same shape if they must shrink to fit; 120
        // by 60 gives 2.0.
        val pinBoxRatio = pinBoxHeight.toDouble() / pinBoxWidth.toDouble()
        val pinBoxMargin = typedArray.getDimensionPixelSize(R.styleable.PinEntryView_pinMargin, resources.getDimensionPixelSize(R.dimen.pinEntryView_pinBoxMargin))
        val pinBoxTextAppearanceId = typedArray.getResourceId(R.styleable.PinEntryView_pinTextAppearance, 0)
        pinShakeDistance = typedArray.getDimension(R.styleable.PinEntryView_pinShakeDistance, pinShakeDistance)
        pinShakeDuration = typedArray.getInt(R.styleable.PinEntryView_pinShakeDuration, pinShakeDuration)
        pinShakeRepeatCount = typedArray.getInt(R.styleable.PinEntryView_pinShakeRepeatCount, pinShakeRepeatCount)

        // Return typed array
        typedArray.recycle()

        // Setup the PIN EntryView
        pinEdit = EditText(context).apply {
            setRawInputType(InputType.TYPE_CLASS_NUMBER)
            maxLines = 1
            setSingleLine()
            // Caps input at pinLength characters, paired with a CharacterFilter given a
            // single-digit pattern.
            filters = arrayOf(
                    InputFilter.LengthFilter(pinLength),
                    CharacterFilter.createFilter(Pattern.compile("\\d"))
            )
            imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI or EditorInfo.IME_ACTION_DONE or EditorInfo.IME_FLAG_NO_FULLSCREEN
            // The EditText stores nothing itself; the PIN goes through this view's own Bundle in
            // onSaveInstanceState, and restoring it there is wrapped in the modifying flag.
            isSaveEnabled = false

            // Hide the EditText... Text will still be displayed as we will watch for changes and update the pin
            // boxes when text changes
            alpha = 0.01f
            setBackgroundColor(Color.TRANSPARENT)

            // A 1x1 pixel size keeps the field out of the layout while it still takes focus and
            // input.
            addView(this, FrameLayout.LayoutParams(1, 1).apply {
                gravity = Gravity.CENTER_VERTICAL
            })
        }

        // Setup the pin box container
        val pinBoxContainer = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_HORIZONTAL
        }

        // Add container
        addView(pinBoxContainer, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
            gravity = Gravity.CENTER
        })

        // Create TextView pin boxes
        pinBoxes = Array(pinLength) {
            TextView(context).apply {
                gravity = Gravity.CENTER
                background = ContextCompat.getDrawable(context, pinBackground)
                isActivated = false

                // A text appearance is only applied when the attribute was set, since 0 means no
                // resource.
                if (pinBoxTextAppearanceId > 0) {
                    TextViewCompat.setTextAppearance(this, pinBoxTextAppearanceId)
                }

                pinBoxContainer.addView(this, LinearLayout.LayoutParams(pinBoxWidth, pinBoxHeight).apply {
                    // Each box gets the margin on each inner side only, so neighbouring boxes are
                    // 2 * pinBoxMargin apart and the outer edges stay flush.
                    leftMargin = if (it > 0) pinBoxMargin else 0
                    rightMargin = if (it < pinLength - 1) pinBoxMargin else 0
                })
            }
        }

        // Once the container is measured, shrinks the boxes if the row is wider than it. Example:
        // 4 boxes of 100 with margin 10 need 400 + 20 * 3 = 460; in a width of 300, each box
        // becomes floor((300 - 60) / 4) = 60 wide and 60 * ratio high.
        getViewSize(pinBoxContainer) {
            with (pinBoxMargin * 2) {
                val totalMargin = this * (pinLength - 1)
                val totalWidth = (pinBoxWidth * pinLength) + totalMargin

                if (it.x < totalWidth) {
                    val perBox = it.x - totalMargin
                    val finalBoxWidth = floor(perBox.toDouble() / pinLength.toDouble()).toInt()
                    val finalBoxHeight = (finalBoxWidth * pinBoxRatio).toInt()

                    pinBoxes.forEach {
                        with (it.layoutParams) {
                            width = finalBoxWidth
                            height = finalBoxHeight

                            requestLayout()
                        }
                    }

                    pinBoxContainer.requestLayout()
                } else {

                    // Shift the PIN EditText to the first Pin Box (so the keyboard displays there, otherwise android
                    // centers the keyboard).
                    pinEdit.translationX = (pinBoxes[0].left - pinEdit.left + (pinBoxes[0].width / 2)).toFloat()
                }
            }
        }

        // Listen for pin changes
        pinEdit.addAfterTextChangedListener {
            // Runs for every change, programmatic ones included, so the boxes always match the
            // text.
            updateViews()

            if (!modifying) {
                // Any user edit drops the error state, so an error left by animateError(false)
                // lasts until the next keystroke.
                isInError = false

                val pinValue = it.toString()

                if (pinValue.length == pinLength) {
                    onPinEntered?.invoke(this, pinValue)
                }
            }
        }

        // Focus the PIN entry when the view is clicked
        setOnDebounceClickListener { focus() }
    }

    private fun setPin(pin: String) {
        pinEdit.setText(pin)
    }

    /**
     * Empties the PIN with modifying set, so the emptied text is not taken as user input and
     * leaves isInError as it is.
     */
    fun clear() {
        modifying = true
        setPin("")
        modifying = false
    }

    private fun updateViews() {
        val pinValue = getPin()
        val pinLength = pinValue.length
        val showDigits = pinMask == null

        pinBoxes.forEachIndexed { index, textView ->
            val shouldBeActive = index < pinLength
            with(textView) {
                // Activated marks the error for every box, and selected marks only the filled
                // ones, for the background drawable's states.
                isActivated = isInError
                isSelected = shouldBeActive
                text = if (shouldBeActive) {
                    if (showDigits) pinValue[index].toString() else pinMask
                } else {
                    ""
                }
            }
        }
    }

    fun focus() {
        pinEdit.requestFocus()
        pinEdit.setSelection(getPin().length)
        // The keyboard is asked for 250 ms after focus is requested, with the cursor already
        // placed at the end of the PIN.
        pinEdit.postDelayed({
            pinEdit.showKeyboard()
        }, 250L)
    }

    fun getPin(): String = pinEdit.text.toString()

    override fun onRestoreInstanceState(state: Parcelable?) {
        // State that is not a Bundle is ignored entirely, including the superclass restore.
        if (state is Bundle) {
            val viewState = state.getParcelable<Parcelable>(STATE_VIEW)
            super.onRestoreInstanceState(viewState)

            val pin = state.getString(STATE_PIN)!!
            // setPin runs with modifying set, so restoring a full PIN neither fires onPinEntered
            // nor resets isInError.
            modifying = true
            setPin(pin)
            modifying = false

            // The error flag is read from the saved state after setPin.
            isInError = state.getBoolean(STATE_IN_ERROR, isInError)
        }
    }

    /**
     * Wraps the superclass state together with the PIN and error flag under the same keys that
     * onRestoreInstanceState reads.
     */
    override fun onSaveInstanceState(): Parcelable {
        val state = Bundle()
        state.putParcelable(STATE_VIEW, super.onSaveInstanceState())
        state.putString(STATE_PIN, getPin())
        state.putBoolean(STATE_IN_ERROR, isInError)
        return state
    }

    fun setDoneActionListener(collapseKeyboard: Boolean = true, callback: () -> Boolean) {
        // Passes the callback on to the hidden EditText, which is the view that gets the IME done
        // action.
        pinEdit.setDoneActionListener(collapseKeyboard, callback)
    }

    fun animateError(clearOnComplete: Boolean = true) {
        clear()

        isInError = true

        // One cycle moves left by the distance, back to centre, right, then back; with the
        // defaults, four cycles of 100 ms take about 400 ms.
        with (ObjectAnimator.ofFloat(this, "translationX", -pinShakeDistance, 0f, pinShakeDistance, 0f)) {
            repeatCount = pinShakeRepeatCount
            duration = pinShakeDuration.toLong()

            if (clearOnComplete) {
                // Without this listener the error state stays until the user's next edit.
                addListener(SimpleAnimatorListener(end = { isInError = false }))
            }

            start()
        }
    }
}
