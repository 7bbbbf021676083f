/*
 * A list item shown as its text, which may carry spans.
 */
package com.welveza.core4.viewmodelitem.model

interface TextViewModelItem : ViewModelItem {
    val text : CharSequence
}
