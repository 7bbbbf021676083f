package decoration

import android.content.Context
import androidx.annotation.DimenRes
import com.welveza.core4.widget.PaddingItemDecoration

/**
 * Spaces the items of a list or grid by half the given dimension on each side, so that two
 * neighbours are one dimension apart.
 */
class SpacingItemDecoration(context: Context, @DimenRes spacingRes: Int) : PaddingItemDecoration(
    context.resources.getDimensionPixelSize(spacingRes) / 2,
    context.resources.getDimensionPixelSize(spacingRes) / 2,
    context.resources.getDimensionPixelSize(spacingRes) / 2,
    context.resources.getDimensionPixelSize(spacingRes) / 2
)
