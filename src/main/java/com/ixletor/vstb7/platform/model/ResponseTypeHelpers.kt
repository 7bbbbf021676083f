/*
 * Builds the reflective Type for MultiDataResponse<T> or SingleDataResponse<T> from a reified T,
 * for use when looking up Moshi adapters.
 */
package com.ixletor.vstb7.platform.model

import com.squareup.moshi.Types
import java.lang.reflect.Type

inline fun <reified T> multiValueResponseType(): Type =
    Types.newParameterizedType(MultiDataResponse::class.java, T::class.java)

inline fun <reified T> singleValueResponseType(): Type =
    Types.newParameterizedType(SingleDataResponse::class.java, T::class.java)
