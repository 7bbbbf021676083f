/*
 * Version type backed by the reflection library's BinaryVersion. Reader.read takes an int count
 * followed by that many ints, so the stream 2, 1, 4 gives the version numbers 1 and 4.
 */
package app.version

import java.io.DataInputStream
import java.io.InputStream

import kotlin.reflect.jvm.internal.impl.metadata.deserialization.BinaryVersion as AbstractVersion

class BinaryVersion(vararg numbers: Int) : AbstractVersion(*numbers) {
    companion object Reader {
        fun read(input: InputStream): BinaryVersion {
            val stream = DataInputStream(input)
            return BinaryVersion(*(1..stream.readInt()).map { stream.readInt() }.toIntArray())
        }

        val INSTANCE = BinaryVersion(1, 0, 7)

        init {
            // An empty version is built once at class initialization and not kept.
            BinaryVersion()
        }
    }
}
