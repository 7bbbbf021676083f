package app.util2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.Router

/**
 * Calls `LayoutInflater#inflate` with `attachToRoot` passed
 * as `true`.
 */
fun ViewGroup.inflateInto(@LayoutRes layoutRes: Int) {
    LayoutInflater.from(context).inflate(layoutRes, this, true)
}

/**
 * Calls `LayoutInflater#inflate` with `attachToRoot` passed
 * as `false` and returns the inflated `View`.
 */
fun ViewGroup.inflateView(@LayoutRes layoutRes: Int): View {
    // The parent's layout params are applied, but the view is not attached; the caller must add
    // it.
    return LayoutInflater.from(context).inflate(layoutRes, this, false)
}

/**
 * The last backstack entry is the top; null when the backstack is empty.
 */
fun getTopController(router: Router): Controller? {
    return router.backstack.lastOrNull()?.controller
}
