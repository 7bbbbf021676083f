package nz.co.obretor.ondemand.util

/**
 * Where the app's hidden strings would be turned back into text. No decoder is written here: a
 * string passes through exactly as it is given, so an encrypted key stays encrypted.
 */
class StringDecryptor private constructor() {

    fun decrypt(text: String): String = text

    companion object {
        @JvmStatic
        val instance = StringDecryptor()
    }
}
