/*
 * A list item that shows a drawable resource.
 */
package com.welveza.core4.viewmodelitem.model

import androidx.annotation.DrawableRes

interface ImageResourceItem : ViewModelItem {
    @get:DrawableRes val drawableResId : Int
}
