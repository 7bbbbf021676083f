@file:JvmName("EditTextUtil")

package com.welveza.core4.extensions

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView

import kotlin.math.min

/** Replaces the content of the EditText without modifying the current selection */
fun EditText.update(block: EditText.() -> Unit) {
	// The selection is captured before the block runs so it can be put back afterwards, even if
	// the block throws.
	val selection = saveSelectionState()
	try {
		block(this)
	} finally {
		restoreSelectionState(selection)
	}
}

/** Assign the text string to the EditText without modifying the current selection */
fun EditText.setString(text: String) {
	// Unchanged text is skipped, so text watchers do not fire and the selection is left alone.
	if (text != this.text.toString()) {
		update { setText(text, TextView.BufferType.NORMAL) }
	}
}

/** Returns the text string of the EditText */
fun EditText.getString(): String {
	return this.text.toString()
}

/** Hides the keyboard and clears focus from the EditText */
fun EditText.clearFocus(viewToGiveFocus: View) {
	this.hideKeyboard()
	// While this view is not focusable, focus cannot stay on it or come back to it while
	// viewToGiveFocus requests focus. Focusability is then restored so later taps can focus it
	// again.
	this.isFocusableInTouchMode = false
	this.isFocusable = false
	viewToGiveFocus.requestFocus()
	this.isFocusableInTouchMode = true
	this.isFocusable = true
}

/** Captures the current selection state of the EditText */
fun EditText.saveSelectionState(): SelectionState {
	return SelectionState(length(), selectionStart, selectionEnd)
}

/** Restores a previously captured selection state of the EditText. If the content of the EditText
has been partially validated, the validated portion of the selection will be restored. */
fun EditText.restoreSelectionState(state: SelectionState) {
	val length = length()
	when {
		// If the text grew and the cursor was at the old end, the cursor follows to the new end.
		// Otherwise both offsets are clamped to the new length. For example, a saved length of 3
		// with the cursor at 3 and a new length of 5 gives 5..5. A saved selection of 2..6 with a
		// new length of 4 gives 2..4.
		length > state.length && state.atEnd ->
			setSelection(length, length)
		else ->
			setSelection(min(length, state.selStart), min(length, state.selEnd))
	}
}

/** Adds a TextWatcher.afterTextChanged listener to this EditText and returns the listener
that can be used to remove the listener from the EditText */
fun EditText.addAfterTextChangedListener(callback: (Editable?) -> Unit): TextWatcher {
	// The other two callbacks are empty, so only afterTextChanged reaches callback. Keep the
	// returned watcher to pass to removeTextChangedListener.
	val listener = object : TextWatcher {
		override fun afterTextChanged(s: Editable?) {
			callback(s)
		}

		override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
		}

		override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
		}
	}
	this.addTextChangedListener(listener)
	return listener
}

/** Adds a TextWatcher.beforeTextChanged listener to this EditText and returns the listener
that can be used to remove the listener from the EditText */
fun EditText.addBeforeTextChangedListener(callback: (CharSequence?, Int, Int, Int) -> Unit): TextWatcher {
	val listener = object : TextWatcher {
		override fun afterTextChanged(s: Editable?) {
		}

		override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
			callback(s, start, count, after)
		}

		override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
		}
	}
	this.addTextChangedListener(listener)
	return listener
}

/** Adds a TextWatcher.onTextChanged listener to this EditText and returns the listener
that can be used to remove the listener from the EditText */
fun EditText.addOnTextChangedListener(callback: (CharSequence?, Int, Int, Int) -> Unit): TextWatcher {
	val listener = object : TextWatcher {
		override fun afterTextChanged(s: Editable?) {
		}

		override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
		}

		override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
			callback(s, start, before, count)
		}
	}
	this.addTextChangedListener(listener)
	return listener
}

/** Assigns a Done Action Listener on the EditText
*
* Note: This will override any other editor actions you may have set. This provides an easy
* method to use the `ImeOption.IME_ACTION_DONE` and have a listener for when you user
* clicks done on the keyboard.*/
fun EditText.setDoneActionListener(captureNext: Boolean = true, callback: () -> Boolean) {
	// DONE and SEND always call callback, and NEXT calls it only when captureNext is set. The
	// callback's result decides whether the action is consumed. Returning false lets default
	// handling run.
	setOnEditorActionListener { _, actionId, _ ->
		if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEND) {
			callback()
		} else if (actionId == EditorInfo.IME_ACTION_NEXT) {
			if (captureNext) {
				callback()
			} else {
				false
			}
		} else false
	}
}

/**
 * The EditText's text as a stream: the current text on subscribe, then the text after each
 * change. Disposing removes the watcher.
 */
fun EditText.observeText(): io.reactivex.Observable<String> = io.reactivex.Observable.create { emitter ->
	val watcher = object : TextWatcher {
		override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

		override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

		override fun afterTextChanged(s: Editable?) {
			emitter.onNext(s?.toString() ?: "")
		}
	}
	emitter.setCancellable { removeTextChangedListener(watcher) }
	addTextChangedListener(watcher)
	emitter.onNext(text?.toString() ?: "")
}
