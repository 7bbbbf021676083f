// Stand-in for the vstb7 SDK's initialization callback (the SDK runtime is not here).
package callback

import errors.Error

interface InitializationCallback {
    fun onSuccess()
    fun onError(error: Error)
}
