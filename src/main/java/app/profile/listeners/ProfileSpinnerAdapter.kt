/*
 * Supplies rows for a profile form spinner in which position 0 is a prompt row. It keeps two
 * parallel arrays: options label the drop-down rows, while selectedTexts fill the collapsed field
 * and are what getItem returns. The collapsed field's background follows the focused and hasError
 * flags that callers set, and focus wins over an error. Drop-down rows are shaded by position and
 * by selectedPosition, and lightTheme chooses between the light and dark resource sets.
 */
package app.profile.listeners

import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import app.extensions.setTextColorRes
import app.util2.inflateView
import com.orhanobut.logger.Logger
import java.util.Locale
import nz.co.obretor.ondemand.phone.android.R

class ProfileSpinnerAdapter(
    private val options: Array<String>,
    var selectedTexts: Array<String> = options,
    private val lightTheme: Boolean = false
) : BaseAdapter() {

    init {
        // Both arrays are indexed by the same position, so on a size mismatch selectedTexts falls
        // back to options and every index stays valid.
        if (selectedTexts.size != options.size) {
            selectedTexts = options
            Logger.w("selectedTexts.size(${options.size}) is different with options.size(${options.size}")
        }
    }

    var selectedPosition = 0
    var hasError = false
    private var focused = false

    fun setFocused(focused: Boolean) {
        this.focused = focused
        // Redraws the views so the new background appears at once.
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return options.size
    }

    override fun getDropDownView(position: Int, v: View?, parent: ViewGroup): View {
        val isDefaultText = position == 0
        val view = parent.inflateView(when (isDefaultText) {
            true -> R.layout.profile_dropdown_default_view
            false -> R.layout.profile_dropdown_item_view
        })
        // The prompt row never counts as selected, even when selectedPosition is 0.
        val selected = selectedPosition == position && position != 0
        val textColor: Int = R.color.white
        when {
            // Position 1 gets the first-row shape and the last position gets the last-row shape,
            // while middle rows get a flat colour. With only two options, position 1 is both first
            // and last, and the first branch wins.
            position == 1 -> {
                view.setBackgroundResource(
                    when (selected) {
                        true -> R.drawable.bg_dropdown_first_selected
                        false -> when (lightTheme) {
                            true -> R.drawable.bg_dropdown_first_white
                            false -> R.drawable.bg_dropdown_first
                        }
                    }
                )
            }
            position == options.size - 1 -> {
                view.setBackgroundResource(
                    when (selected) {
                        true -> R.drawable.bg_dropdown_last_selected
                        false -> when (lightTheme) {
                            true -> R.drawable.bg_dropdown_last_white
                            false -> R.drawable.bg_dropdown_last
                        }
                    }
                )
            }
            else -> {
                view.setBackgroundColor(
                    view.context.resources.getColor(
                        when (selected) {
                            true -> R.color.TvnzBlue
                            false -> when (lightTheme) {
                                true -> R.color.white
                                false -> R.color.Grey_E9
                            }
                        }
                    )
                )
            }
        }
        if (view is TextView) {
            view.text = options[position]
        }
        (view as? TextView)?.setTextColorRes(if (!selected) R.color.Black else textColor)

        return view
    }

    /**
     * Spinner.getSelectedItem returns this value, so a caller that compares the selection sees
     * selectedTexts entries, not options.
     */
    override fun getItem(position: Int) = selectedTexts[position]

    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, v: View?, parent: ViewGroup): View {
        val isDefaultText = position == 0
        val view = parent.inflateView(R.layout.profile_select_item_view)
        view.findViewById<TextView>(R.id.select_item_label).apply {
            // Example: with selectedTexts ["Gender", "Female", "Male"], position 1 shows the label
            // "GENDER" above "Female", while position 0 shows only the grey "Gender" prompt.
            visibility = if (isDefaultText) View.INVISIBLE else View.VISIBLE
            text = selectedTexts[0].uppercase(Locale.getDefault())
        }
        view.findViewById<TextView>(R.id.select_item_default_text).apply {
            visibility = if (!isDefaultText) View.INVISIBLE else View.VISIBLE
            text = selectedTexts[position]
            setTextColorRes(R.color.Grey_59)
        }
        view.findViewById<TextView>(R.id.select_item_text).apply {
            visibility = if (isDefaultText) View.INVISIBLE else View.VISIBLE
            text = selectedTexts[position]
        }
        view.setBackgroundResource(
            when {
                focused -> when (lightTheme) {
                    true -> R.drawable.bg_white_field_focused
                    false -> R.drawable.bg_grey_field_focused
                }
                hasError -> when (lightTheme) {
                    true -> R.drawable.bg_white_field_with_error
                    false -> R.drawable.bg_grey_field_with_error
                }
                else -> when (lightTheme) {
                    true -> R.drawable.bg_white_field_normal
                    false -> R.drawable.bg_grey_field
                }
            }
        )

        return view
    }
}
