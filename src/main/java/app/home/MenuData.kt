/*
 * Holds one menu entry's id, link, title and icon resources, with optional runtime title and
 * drawable overrides.
 */
package app.home

import android.graphics.drawable.Drawable
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.annotation.StringRes

data class MenuData(
                @IdRes val id: Int,
                val link: String,
                @StringRes val title: Int,
                @DrawableRes val icon: Int,
                val titleOverride: String? = null,
                val iconOverride: Drawable? = null
)
