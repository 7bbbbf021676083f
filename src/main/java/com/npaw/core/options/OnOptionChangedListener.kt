/*
 * Callback that receives an option's name and its new value, which may be null.
 */
package com.npaw.core.options

interface OnOptionChangedListener {
    fun onOptionChanged(optionName: String, newValue: Any?)
}
