/*
 * Builds anonymous implementations of the item interfaces, each holding only the values passed in.
 * Every item defines equals, hashCode and toString over its itemViewType and content, so
 * comparisons and assertion messages can rely on them. The button item also overrides testEquality
 * so that tests compare whether a listener is present rather than which listener it is.
 */
package com.welveza.core4.viewmodelitem.model

import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.core.util.ObjectsCompat

object ViewModelItemFactory {

    fun buttonItem(@IdRes itemViewType: Int,
                   text: CharSequence,
                   onClickListener: (() -> Unit)? = null): ButtonViewModelItem = object : ButtonViewModelItem {
        override val itemViewType = itemViewType
        override val text = text
        override val clickListener = onClickListener
        override fun equals(other: Any?): Boolean {
            // The cast cannot fail, because testEquality only succeeds when other is this item or
            // a ButtonViewModelItem. The listeners are then compared with ==, which makes equals
            // stricter than testEquality.
            return testEquality(other) && this.clickListener == (other as ButtonViewModelItem).clickListener
        }
        override fun hashCode(): Int {
            return ObjectsCompat.hash(this.itemViewType, this.text, clickListener)
        }
        // This compares whether a listener is present, through enabled, rather than the listener
        // itself. For example, two buttons with the same type and text, one with a listener and
        // one with null, fail this check.
        override fun testEquality(other: Any?): Boolean =
                this === other || (other is ButtonViewModelItem
                        && other.itemViewType == this.itemViewType
                        && other.text == this.text
                        && other.enabled == this.enabled)
        override fun toString(): String {
            return "ButtonViewModelItem{itemViewType=$itemViewType, text=$text, enabled=$enabled}"
        }
    }

    fun imageItem(@IdRes itemViewType : Int, @DrawableRes drawableResId : Int): ImageResourceItem = object : ImageResourceItem {
        override val itemViewType = itemViewType
        override val drawableResId = drawableResId
        override fun equals(other: Any?): Boolean {
            return this === other || (other is ImageResourceItem
                    && other.itemViewType == this.itemViewType
                    && other.drawableResId == this.drawableResId)
        }
        override fun hashCode(): Int = ObjectsCompat.hash(itemViewType, drawableResId)
        override fun toString(): String {
            return "ImageResourceItem{itemViewType=$itemViewType, drawableResId=$drawableResId}"
        }
    }

    fun markerItem(@IdRes itemViewType: Int): ViewModelItem = object : ViewModelItem {
        override val itemViewType = itemViewType
        override fun equals(other: Any?): Boolean {
            // This matches any ViewModelItem of the same itemViewType, so a text or image item of
            // that type also compares equal when checked from this side.
            return this === other || (other is ViewModelItem && other.itemViewType == this.itemViewType)
        }

        // Hashing itemViewType alone stays consistent with equals, which compares nothing else.
        override fun hashCode(): Int = itemViewType
        override fun toString(): String {
            return "MarkerItem{itemViewType=$itemViewType}"
        }
    }

    fun textItem(@IdRes itemViewType : Int, text : CharSequence): TextViewModelItem = object : TextViewModelItem {
        override val itemViewType = itemViewType
        override val text = text
        override fun equals(other: Any?): Boolean {
            return this === other || (other is TextViewModelItem
                    && other.itemViewType == this.itemViewType
                    && other.text == this.text)
        }
        override fun hashCode(): Int = ObjectsCompat.hash(itemViewType, text)
        override fun toString(): String {
            return "TextItem{itemViewType=$itemViewType, text=$text}"
        }
    }
}
