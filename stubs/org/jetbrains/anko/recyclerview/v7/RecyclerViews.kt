/*
 * Stand-in for Anko's RecyclerView module (org.jetbrains.anko.recyclerview.v7, not served by Maven
 * here): a RecyclerView built in place in a view-building block, as PrinoTraAdapter builds its belts.
 */
package org.jetbrains.anko.recyclerview.v7

import android.view.ViewManager
import androidx.recyclerview.widget.RecyclerView
import org.jetbrains.anko.internals.AnkoInternals

fun ViewManager.recyclerView(init: RecyclerView.() -> Unit): RecyclerView {
    val view = RecyclerView(AnkoInternals.getContext(this))
    view.init()
    AnkoInternals.addView(this, view)
    return view
}
