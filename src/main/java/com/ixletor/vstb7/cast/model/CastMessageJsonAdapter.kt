/*
 * Converts CastMessage to and from a JSON object with four keys, each value handled by an adapter
 * taken from the Moshi instance at construction. fromJson accepts the keys in any order and skips
 * unknown ones. It builds the object only after the closing brace, so an absent key fails at the
 * end while an explicit null fails at once. toJson writes the four keys back in a fixed order.
 */
package com.ixletor.vstb7.cast.model

import messaging.MessageName
import messaging.MessageOrigin
import messaging.MessageType
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress("DEPRECATION", "unused", "MemberVisibilityCanBePrivate", "UNCHECKED_CAST")
public class CastMessageJsonAdapter(moshi: Moshi) : JsonAdapter<CastMessage>() {
  /**
   * Option indexes 0 to 3 are the when branches in fromJson, so reordering these strings would
   * send values to the wrong adapter.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("messageName", "messageType",
      "messageOrigin", "message")

  private val messageNameAdapter: JsonAdapter<MessageName> =
      moshi.adapter(MessageName::class.java, emptySet(), "messageName")

  private val messageTypeAdapter: JsonAdapter<MessageType> =
      moshi.adapter(MessageType::class.java, emptySet(), "messageType")

  private val messageOriginAdapter: JsonAdapter<MessageOrigin> =
      moshi.adapter(MessageOrigin::class.java, emptySet(), "messageOrigin")

  /**
   * Typed as Any, so the payload is read into Moshi's generic structures (maps, lists, strings,
   * doubles, booleans) rather than a specific class.
   */
  private val messageAdapter: JsonAdapter<Any> =
      moshi.adapter(Any::class.java, emptySet(), "message")

  @Suppress("UNCHECKED_CAST")
  public override fun fromJson(reader: JsonReader): CastMessage {
    reader.beginObject()
    var messageName: MessageName? = null
    var messageType: MessageType? = null
    var messageOrigin: MessageOrigin? = null
    var message: Any? = null
    // A repeated key overwrites the earlier value, so the last occurrence wins.
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> messageName = messageNameAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("messageName", "messageName", reader)
        1 -> messageType = messageTypeAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("messageType", "messageType", reader)
        2 -> messageOrigin = messageOriginAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("messageOrigin", "messageOrigin", reader)
        3 -> message = messageAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("message", "message", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    // The whole object is consumed before the required-key checks below, so an error is raised
    // only after the reader has reached the closing brace.
    reader.endObject()
    return CastMessage(
        messageName = messageName ?: throw Util.missingProperty("messageName", "messageName",
            reader),
        messageType = messageType ?: throw Util.missingProperty("messageType", "messageType",
            reader),
        messageOrigin = messageOrigin ?: throw Util.missingProperty("messageOrigin",
            "messageOrigin", reader),
        message = message ?: throw Util.missingProperty("message", "message", reader)
    )
  }

  /**
   * Null input throws here, so callers that need null output must wrap the adapter with
   * nullSafe().
   */
  public override fun toJson(writer: JsonWriter, value_: CastMessage?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("messageName")
    messageNameAdapter.toJson(writer, value_.messageName)
    writer.name("messageType")
    messageTypeAdapter.toJson(writer, value_.messageType)
    writer.name("messageOrigin")
    messageOriginAdapter.toJson(writer, value_.messageOrigin)
    writer.name("message")
    messageAdapter.toJson(writer, value_.message)
    writer.endObject()
  }

  /**
   * Capacity 33 is exactly the length of "GeneratedJsonAdapter(CastMessage)".
   */
  public override fun toString(): String = buildString(33) {
      append("GeneratedJsonAdapter(").append("CastMessage").append(')') }
}
