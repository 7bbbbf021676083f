/*
 * Pairs a message name, type and origin with a payload of any type, and is marked with @JsonClass
 * for a Moshi adapter.
 */
package com.ixletor.vstb7.cast.model

import messaging.MessageName
import messaging.MessageOrigin
import messaging.MessageType
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CastMessage (
  val messageName: MessageName,
  val messageType: MessageType,
  val messageOrigin: MessageOrigin,
  val message: Any
)
