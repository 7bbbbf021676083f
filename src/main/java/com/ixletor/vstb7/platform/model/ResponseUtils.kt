/*
 * Helpers for checking a DataResponse for success, where a header code of zero means success, and
 * for turning a list of ResponseError into a single error.
 */
@file:JvmName("ResponseUtils")

package com.ixletor.vstb7.platform.model

import errors.createError
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

private val moshi = Moshi.Builder().build()
private val errorListJsonAdapter: JsonAdapter<List<ResponseError>> = moshi.adapter<List<ResponseError>>(
    Types.newParameterizedType(
        List::class.java,
        ResponseError::class.java
    )
)

fun DataResponse.isSuccess() = header.code == 0

/**
 * The first entry supplies the code and description, and the whole list is attached as JSON; an
 * empty list gives the fixed fallback code 261.
 */
fun List<ResponseError>.toError() = if (this.isNotEmpty()) createError(
    this[0].code,
    this[0].description,
    errorListJsonAdapter.toJson(this)
) else createError(261, "No Error Objects Found")
