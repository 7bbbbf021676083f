// Stand-in for the vstb7 SDK's Cast message sender (the SDK runtime is not here): sends JSON messages on a
// custom namespace of the Cast session and hands the receiver's reply of the same name (or the send failure)
// to the sender's callback.
package messaging

import com.google.android.gms.cast.Cast
import com.google.android.gms.cast.CastDevice
import com.google.android.gms.cast.framework.CastSession
import errors.createError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import results.Result2
import java.util.concurrent.ConcurrentHashMap

class MessageSender : Cast.MessageReceivedCallback {
    private val pending = ConcurrentHashMap<MessageName, (MessageName, Result2<Any?, Any?>) -> Unit>()

    fun send(
        scope: CoroutineScope,
        session: CastSession,
        json: String,
        messageName: MessageName,
        namespace: String,
        onResult: (MessageName, Result2<Any?, Any?>) -> Unit,
    ) {
        pending[messageName] = onResult
        scope.launch {
            session.sendMessage(namespace, json).setResultCallback { status ->
                if (!status.isSuccess) {
                    pending.remove(messageName)
                    onResult(messageName, Result2.Failure(createError(status.statusCode, status.statusMessage ?: "Cast message failed")))
                }
            }
        }
    }

    override fun onMessageReceived(device: CastDevice, namespace: String, message: String) {
        val name = runCatching { MessageName.valueOf(JSONObject(message).getString("messageName")) }.getOrNull() ?: return
        (pending.remove(name) ?: pending[MessageName.CUSTOM])?.invoke(name, Result2.Success(message))
    }
}
