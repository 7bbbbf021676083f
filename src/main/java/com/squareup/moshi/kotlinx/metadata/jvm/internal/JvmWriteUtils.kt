/*
 * Serializes a protobuf message with the write context's string table and returns the bytes paired
 * with that table's strings; the context's table must be a JvmStringTable or the cast throws.
 */
package com.squareup.moshi.kotlinx.metadata.jvm.internal

import com.squareup.moshi.kotlinx.metadata.internal.WriteContext
import com.squareup.moshi.kotlinx.metadata.internal.metadata.jvm.deserialization.JvmProtoBufUtil
import com.squareup.moshi.kotlinx.metadata.internal.metadata.jvm.serialization.JvmStringTable
import com.squareup.moshi.kotlinx.metadata.internal.protobuf.MessageLite

@PublishedApi internal fun writeProtoBufData(message: MessageLite, c: WriteContext): Pair<ByteArray, Array<String>> {
    val stringTable = c.strings as JvmStringTable
    // The left side of to runs first, so the string array is copied after writeData has used the
    // table.
    return JvmProtoBufUtil.writeData(message, stringTable) to stringTable.strings.toTypedArray()
}
