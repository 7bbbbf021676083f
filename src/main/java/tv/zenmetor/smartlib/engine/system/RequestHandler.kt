/*
 * Runs HTTP GET and POST requests on behalf of a QuickJS script and returns each result to a
 * script callback. createJSObject exposes get and post as script functions bound by reflection to
 * this handler. Each call turns the script header object into a string map, builds an OkHttp call
 * through createGetRequest or createPostRequest, runs it synchronously with GetRequest or
 * PostRequest execute, and passes the RequestResult, converted to a script object, to the
 * callback. Clients come from getClient, which caches one per timeout value, and all of them share
 * the companion connection pool. Each client's interceptor reads userAgent when a request is sent,
 * so setUserAgent also affects clients that were created earlier.
 */
package tv.zenmetor.smartlib.engine.system

import android.content.Context

import com.hippo.quickjs.android.JSFunction
import com.hippo.quickjs.android.JSObject
import com.hippo.quickjs.android.JSValue
import com.hippo.quickjs.android.JavaMethod
import com.newrelic.agent.android.instrumentation.Instrumented
import com.newrelic.agent.android.instrumentation.okhttp3.OkHttp3Instrumentation

import java.util.Locale
import java.util.concurrent.TimeUnit

import okhttp3.Call
import okhttp3.ConnectionPool
import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.ResponseBody

import tv.zenmetor.motorjs.JSContext
import tv.zenmetor.motorjs.QuickJSUtils
import tv.zenmetor.smartlib.engine.executor.CoreWorker
import tv.zenmetor.smartlib.engine.manager.LoggerManager

@Instrumented
class RequestHandler(context: Context, private val mJSContext: JSContext) {

    /**
     * Starts empty and is read by the interceptor on every request, not when a client is built, so
     * a value set later still reaches cached clients.
     */
    private var userAgent: String = String()

    companion object {
        // Held in the companion, so every client of every handler shares it: up to 15 idle
        // connections, each kept alive for 5 minutes.
        private val connectionPool = ConnectionPool(15, 5, TimeUnit.MINUTES)

        // Copies the outgoing request, hands the header name "User-Agent" and the handler's
        // current userAgent to the copy's builder, and continues the chain with the rebuilt
        // request.
        private fun addUserAgent(handler: RequestHandler, chain: Interceptor.Chain): Response {
            val mOriginal: Request = chain.request()
            val requestBuilder: Request.Builder = mOriginal.newBuilder().o("User-Agent", handler.userAgent)
            val mRequest: Request =
                if (requestBuilder == null) requestBuilder.build() else OkHttp3Instrumentation.build(
                    requestBuilder
                )
            return chain.proceed(mRequest)
        }
    }

    /**
     * Keyed by timeout in milliseconds, and an entry is kept for the life of the handler. For
     * example, calls with 5000, 10000 and then 5000 again create two clients, and the third call
     * reuses the first.
     */
    private val clientCache: HashMap<Int, OkHttpClient> = HashMap()

    /**
     * Retrieve a client with the specified global timeout for requests.
     *
     * @param timeout The global timeout in milliseconds.
     * @return Client.
     *
     * Clients are cached per timeout and share the same connection pool.
     */
    fun getClient(timeout: Int): OkHttpClient {
        var client: OkHttpClient?
        client = clientCache[timeout]
        if (client == null) {
            // Built from a fresh client's builder with the shared pool and the timeout passed as
            // milliseconds to three builder calls. The interceptor captures this handler, so later
            // changes to userAgent are seen.
            client = OkHttpClient().newBuilder()
                .connectionPool(connectionPool)
                .f(timeout.toLong(), TimeUnit.MILLISECONDS)
                .a0(timeout.toLong(), TimeUnit.MILLISECONDS)
                .X(timeout.toLong(), TimeUnit.MILLISECONDS)
                .a(Interceptor { chain: Interceptor.Chain -> addUserAgent(this, chain) })
                .build()
            clientCache[timeout] = client
        }
        return client
    }

    /**
     * Create a get request.
     *
     * @param url            The url, required.
     * @param requestHeaders Map of headers, required.
     * @param timeout        The timeout is specific to this request, required.
     * @return Request.
     */
    fun createGetRequest(
        url: String, requestHeaders: Map<String, String>,
        timeout: Int,
    ): GetRequest {
        // Request headers are replaced below by a Headers object built only from the given map, in
        // the map's iteration order.
        val requestBuilder: Request.Builder = Request.Builder().x(url)

        val newHeaders = Headers.Builder()
        for ((key, value) in requestHeaders) {
            newHeaders.a(key, value)
        }
        requestBuilder.headers(newHeaders.build())
        val builderSize = if (requestBuilder == null) requestBuilder.build() else OkHttp3Instrumentation.build(
            requestBuilder
        )
        // The timeout belongs to the cached client, so it is shared with every other request that
        // uses the same value.
        val client = getClient(timeout)
        val workerCallback =
            if (client == null) client.newCall(builderSize) else OkHttp3Instrumentation.newCall(
                client,
                builderSize
            )
        // The call is only created here; nothing is sent until GetRequest.execute runs it.
        return GetRequest(workerCallback)
    }

    /**
     * Create a post request.
     *
     * @param url            The url, required.
     * @param requestHeaders Map of headers, required.
     * @param body           The data to put as body, required.
     * @param timeout        The timeout is specific to this request, required.
     * @return Request.
     */
    fun createPostRequest(
        url: String, requestHeaders: Map<String, String>,
        body: String, timeout: Int,
    ): PostRequest {
        // The body string is encoded with toRequestBody; the request is otherwise assembled like a
        // GET, with the headers replaced by the map.
        val requestBuilder: Request.Builder = Request.Builder()
            .x(url)
            .r(body.toRequestBody(MediaType.b("text")))

        val newHeaders = Headers.Builder()
        for ((key, value) in requestHeaders) {
            newHeaders.a(key, value)
        }
        requestBuilder.headers(newHeaders.build())
        val builderSize = if (requestBuilder == null) requestBuilder.build() else OkHttp3Instrumentation.build(
            requestBuilder
        )
        val client = getClient(timeout)
        val workerCallback =
            if (client == null) client.newCall(builderSize) else OkHttp3Instrumentation.newCall(
                client,
                builderSize
            )
        return PostRequest(workerCallback)
    }

    /**
     * Looks up get and post by reflection with exact parameter lists. These are String, JSValue,
     * int and JSValue for get, with an extra String body before the int for post. The Kotlin Int
     * parameters compile to primitive int, which is why Integer.TYPE matches. If a signature
     * changes, the lookup throws.
     */
    fun createJSObject(): JSObject {
        val mJSObject = mJSContext.createJSObject()
        try {
            mJSObject.setProperty(
                "get",
                mJSContext.createJSFunction(
                    this,
                    JavaMethod.create(
                        Void::class.java, RequestHandler::class.java.getMethod(
                            "get",
                            String::class.java,
                            JSValue::class.java,
                            Integer.TYPE,
                            JSValue::class.java
                        )
                    )
                )
            )
            mJSObject.setProperty(
                "post",
                mJSContext.createJSFunction(
                    this,
                    JavaMethod.create(
                        Void::class.java, RequestHandler::class.java.getMethod(
                            "post",
                            String::class.java,
                            JSValue::class.java,
                            String::class.java,
                            Integer.TYPE,
                            JSValue::class.java
                        )
                    )
                )
            )
        } catch (ex: NoSuchMethodException) {
            // Both lookups share one try, so a failure while binding get also leaves post unset,
            // and the object is still returned.
            ex.printStackTrace()
        }
        return mJSObject!!
    }

    /**
     * Execute a get request.
     *
     * @param url              The url to request.
     * @param jsRequestHeaders The headers to send.
     * @param timeout          Use a specific amount of timeout, in milliseconds.
     * @param callback         Function like - function(data) { console.log(data.body); };
     */
    operator fun get(
        url: String, jsRequestHeaders: JSValue, timeout: Int,
        callback: JSValue,
    ) {

        // Decode the js request headers.
        val mRequestHeadersJSObject = jsRequestHeaders.cast(JSObject::class.java)
        val mRequestHeadersMap: Map<String, Any?> =
            QuickJSUtils.toMap(mJSContext, mRequestHeadersJSObject)
        val mRequestHeaders = HashMap<String, String>()
        // Only String values are kept, and any other value is dropped without notice. For example,
        // {"Accept":"text/html","X-Count":3} sends only Accept.
        for (key in mRequestHeadersMap.keys) {
            val value = mRequestHeadersMap[key]
            if (value is String) {
                mRequestHeaders[key] = value as String
            }
        }
        val mRequest = createGetRequest(url, mRequestHeaders, timeout)
        // Blocks the calling thread until a response arrives, the timeout expires or the call is
        // cancelled; the callback then runs on the same thread.
        val mResult = mRequest.execute()
        val mJSResult = mResult.toJSObject(mJSContext)
        // Called with a null receiver and a single argument. A failed request still reaches the
        // callback, with statusCode 0 and empty strings.
        callback.cast(JSFunction::class.java).invoke(null, arrayOf<JSValue>(mJSResult))
    }

    /**
     * Execute a post request.
     *
     * @param url              The url to request.
     * @param jsRequestHeaders The headers to send.
     * @param body             The data to put as body.
     * @param timeout          Use a specific amount of timeout, in milliseconds.
     * @param callback         Function like - function(data) { console.log(data.body); };
     */
    fun post(
        url: String, jsRequestHeaders: JSValue,
        body: String,
        timeout: Int,
        callback: JSValue,
    ) {

        // Decode the js request headers.
        val mRequestHeadersJSObject = jsRequestHeaders.cast(JSObject::class.java)
        val mRequestHeadersMap: Map<String, Any?> =
            QuickJSUtils.toMap(mJSContext, mRequestHeadersJSObject)
        val mRequestHeaders = HashMap<String, String>()
        // Same filtering as get: entries whose values are not strings are left out of the headers.
        for (key in mRequestHeadersMap.keys) {
            val value = mRequestHeadersMap[key]
            if (value is String) {
                mRequestHeaders[key] = value as String
            }
        }
        val mRequest = createPostRequest(
            url, mRequestHeaders,
            body, timeout
        )
        val mResult = mRequest.execute()
        val mJSResult = mResult.toJSObject(mJSContext)
        // As in get, the callback also runs after a failure, receiving statusCode 0 and empty
        // fields.
        callback.cast(JSFunction::class.java).invoke(null, arrayOf<JSValue>(mJSResult))
    }

    fun setUserAgent(userAgent: String) {
        this.userAgent = userAgent
    }

    // Inner classes //

    class GetRequest(val call: Call) : CoreWorker.WorkerTask {

        /**
         * Can be called from another thread while execute is blocked; execute then catches the
         * resulting exception and returns its default result.
         */
        override fun cancel() {
            try {
                call.cancel()
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }

        /**
         * Fields start at status 0, empty strings and empty headers, and whatever was set before
         * an exception is kept. For example, if reading the body fails after the status was read,
         * the result has the real status code but empty content.
         */
        fun execute(): RequestResult {
            val headersMap: MutableMap<String, String> = HashMap()
            var statusCode = 0
            var response: Response? = null
            var responseBody: ResponseBody? = null
            var responseMessage = String()
            var content = String()
            var responseURL: String = String()
            try {
                response = call.execute()
                val names = response.J().names()
                // Header names are lowercased with the default locale, and only the first value of
                // each name is kept. For example, two Set-Cookie headers yield just the first one.
                for (name in names) {
                    headersMap[name.lowercase(Locale.getDefault())] =
                        response.headers(name)[0]
                }
                statusCode = response.code
                responseMessage = response.message
                responseBody = response.body
                // string() reads the whole body into memory.
                content = if (responseBody != null) responseBody.string() else String()
                // Taken from the request attached to the response, which after redirects is the
                // last request made rather than the original url.
                responseURL = response.request.n().toString()
            } catch (ex: Exception) {
                val errorLogs = ex.message
                if (errorLogs != null) {
                    // Only logs the message when it is non-null; the exception never leaves
                    // execute.
                    LoggerManager.getInstance()
                        .printErrorLogs("BpkRequestHandler", errorLogs)
                }
                ex.printStackTrace()
            }
            // Body and response are closed separately, each in its own try, so a failure closing
            // one does not skip the other. Both stay null if the call itself failed.
            if (responseBody != null) {
                try {
                    responseBody.close()
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
            if (response != null) {
                try {
                    response.close()
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
            return RequestResult(
                content,
                headersMap,
                statusCode,
                responseMessage,
                responseURL
            )
        }
    }

    class PostRequest(val call: Call) : CoreWorker.WorkerTask {

        override fun cancel() {
            try {
                call.cancel()
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }

        /**
         * Same steps, defaults and cleanup as GetRequest.execute, including partial results after
         * a mid-way exception and keeping only the first value per lowercased header name.
         */
        fun execute(): RequestResult {
            val headersMap: MutableMap<String, String> = HashMap()
            var statusCode = 0
            var response: Response? = null
            var responseBody: ResponseBody? = null
            var responseMessage: String = String()
            var content: String = String()
            var responseURL: String = String()
            try {
                response = call.execute()
                val names = response.J().names()
                for (name in names) {
                    headersMap[name.lowercase(Locale.getDefault())] =
                        response.headers(name)[0]
                }
                statusCode = response.code
                responseMessage = response.message
                responseBody = response.body
                content = if (responseBody != null) responseBody.string() else String()
                responseURL = response.request.n().toString()
            } catch (ex: Exception) {
                val errorLogs = ex.message
                if (errorLogs != null) {
                    LoggerManager.getInstance()
                        .printErrorLogs("BpkRequestHandler", errorLogs)
                }
                ex.printStackTrace()
            }
            if (responseBody != null) {
                try {
                    responseBody.close()
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
            if (response != null) {
                try {
                    response.close()
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
            return RequestResult(
                content,
                headersMap,
                statusCode,
                responseMessage,
                responseURL
            )
        }
    }

    /**
     * body and headers are nullable, and both execute methods pass non-null values. statusCode 0
     * means no response was obtained.
     */
    class RequestResult(
        private val body: String?,
        private val headers: Map<String, String>?,
        private val statusCode: Int, private val message: String, private val responseURL: String,
    ) : CoreWorker.WorkerResult {

        /**
         * Builds an object with body, headers, statusCode, message and responseURL. Header keys
         * keep the lowercase names produced by execute.
         */
        override fun toJSObject(context: JSContext): JSObject {
            val mJSObject = context.createJSObject()
            val mJSHeaders: JSObject = context.createJSObject()
            if (headers != null) {
                for ((key, value) in headers) {
                    mJSHeaders.setProperty(key, context.createJSString(value))
                }
            }
            // Converted with QuickJSUtils.toJS rather than createJSString, the only field here
            // that may be null.
            mJSObject.setProperty("body", QuickJSUtils.toJS(context, body))
            mJSObject.setProperty("headers", mJSHeaders)
            mJSObject.setProperty("statusCode", context.createJSNumber(statusCode))
            mJSObject.setProperty("message", context.createJSString(message))
            mJSObject.setProperty("responseURL", context.createJSString(responseURL))
            return mJSObject!!
        }

        /**
         * Includes the full body text, so the string can be as large as the response.
         */
        override fun toString(): String {
            return "RequestResult{" +
                    "mBody='" + body + '\'' +
                    ", mHeaders=" + headers +
                    ", mStatusCode=" + statusCode +
                    ", mMessage='" + message + '\'' +
                    ", mResponseURL='" + responseURL + '\'' +
                    '}'
        }
    }
}
