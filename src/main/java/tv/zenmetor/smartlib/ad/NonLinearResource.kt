/*
 * Immutable value holding a url, a parameters string and a creative id.
 */
package tv.zenmetor.smartlib.ad

data class NonLinearResource (val url: String, val parameters: String, val creativeId: String)
