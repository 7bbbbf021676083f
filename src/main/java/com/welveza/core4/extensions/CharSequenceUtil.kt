/*
 * Negations of isNullOrEmpty and isNullOrBlank; null gives false. Java calls them on
 * CharSequenceUtil.
 */
@file:JvmName("CharSequenceUtil")

package com.welveza.core4.extensions

fun CharSequence?.isNotNullOrEmpty(): Boolean = !isNullOrEmpty()

fun CharSequence?.isNotNullOrBlank(): Boolean = !isNullOrBlank()
