/*
 * Paired write/read helpers for Parcel; each read must run in the same order as its write.
 */
@file:JvmName("ParcelUtil")

package com.welveza.core4.extensions

import android.os.Parcel
import android.os.Parcelable

fun Parcel.writeBool(bool: Boolean) {
	writeByte(if (bool) 1 else 0)
}

fun Parcel.readBool(): Boolean {
	return readByte() != 0.toByte()
}

fun Parcel.writeEnum(enumValue: Enum<*>?) {
	// Null is written as -1, which readEnum turns back into null; ordinals tie stored data to the
	// enum's declaration order.
	writeInt(enumValue?.ordinal ?: -1)
}

inline fun <reified T : Enum<T>> Parcel.readEnum(): T? {
	return readInt().takeIf { it >= 0 }?.let { enumValues<T>()[it] }
}

fun <K : Parcelable, V : Parcelable> Parcel.writeMap(flags: Int, map: Map<K, V>) {
	writeInt(map.size)
	map.forEach {
		writeParcelable(it.key, flags)
		writeParcelable(it.value, flags)
	}
}

inline fun <reified K : Parcelable, reified V : Parcelable> Parcel.readMap(): Map<K, V> {
	return mutableMapOf<K, V>().apply {
		repeat(readInt()) {
			val key = readParcelable<K>(K::class.java.classLoader)
			val value = readParcelable<V>(V::class.java.classLoader)
			// Entries whose key or value read back as null are dropped.
			if (key != null && value != null) put(key, value)
		}
	}.toMap()
}
