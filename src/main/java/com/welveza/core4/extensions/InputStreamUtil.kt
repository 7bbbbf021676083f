@file:JvmName("InputStreamUtil")

package com.welveza.core4.extensions

import java.io.InputStream
import java.nio.charset.Charset

/** Consumes the stream and converts it into a string */
fun InputStream.readToString(charset: Charset = Charsets.UTF_8): String {
	// use closes the reader, and with it this stream, even if reading fails.
	return this.bufferedReader(charset).use { it.readText() }
}
