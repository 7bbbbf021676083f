/*
 * Implements TextWatcher by forwarding each of its three callbacks to an optional lambda with the
 * same arguments. A null lambda makes that callback a no-op.
 */
package com.welveza.core4.widget.support

import android.text.Editable
import android.text.TextWatcher

class SimpleTextWatcher(
    private val beforeTextChanged: ((CharSequence, Int, Int, Int) -> Unit)? = null,
    private val onTextChanged: ((CharSequence, Int, Int, Int) -> Unit)? = null,
    private val afterTextChanged: ((Editable) -> Unit)? = null
): TextWatcher {

    override fun afterTextChanged(s: Editable) {
        afterTextChanged?.invoke(s)
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        beforeTextChanged?.invoke(s, start, count, after)
    }

    /**
     * Here before is the length of the replaced text and count is the length of the new text
     * starting at start.
     */
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        onTextChanged?.invoke(s, start, before, count)
    }


}
