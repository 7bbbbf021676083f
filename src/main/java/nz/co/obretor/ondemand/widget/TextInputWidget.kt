package nz.co.obretor.ondemand.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

/**
 * A text field with a label above it. [text] is the field's text as a String; [error] shows a
 * message on the field (null clears it).
 */
class TextInputWidget @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    val labelView: TextView = TextView(context)
    val editText: EditText = EditText(context)

    init {
        orientation = VERTICAL
        val values = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.hint))
        labelView.text = values.getText(0)
        values.recycle()
        addView(labelView)
        addView(editText)
    }

    var text: String
        get() = editText.text.toString()
        set(value) = editText.setText(value)

    var error: CharSequence?
        get() = editText.error
        set(value) {
            editText.error = value
        }
}
