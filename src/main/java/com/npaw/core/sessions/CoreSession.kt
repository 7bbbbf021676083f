/*
 * A root session that starts from the default FastData config and fetches the real one in the
 * background on the IO dispatcher. A fetch starts only while the session is in INIT and at most
 * once per retryInterval, and the atomic flag stops two fetches from running at once. A config
 * with a non-empty token is applied and passed to onConfigLoaded, and it moves the session to
 * READY if the session is still in INIT. An empty token or an exception leaves the session in
 * INIT, so a later init call can retry.
 */
package com.npaw.core.sessions

import com.npaw.core.consumers.nqs.fastdata.FastDataService
import com.npaw.shared.core.nqs.Config
import com.npaw.shared.core.sessions.Session
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicBoolean

class CoreSession(
    private val fastDataService: FastDataService,
    private val retryInterval: Long = 1_000,
    private val onConfigLoaded: ((Config) -> Unit)? = null
) : Session(
    config = fastDataService.getDefaultFastDataConfig(),
    root = null,
) {

    private var lastRequestTime = 0L
    private val isRequestingConfig = AtomicBoolean(false)

    private fun requestConfig() {
        val currentTime = System.currentTimeMillis()

        // With the default 1000 ms, a call made 400 ms after the previous fetch started returns
        // without fetching.
        if (currentState != State.INIT || currentTime - lastRequestTime < retryInterval) {
            return
        }

        // compareAndSet asegura que solo una coroutine pueda iniciar la request
        if (isRequestingConfig.compareAndSet(false, true)) {
            lastRequestTime = currentTime

            CoroutineScope(Dispatchers.IO)
                .launch {
                    try {
                        val config = fastDataService.requestConfig()
                        if (!config.token.isNullOrEmpty()) {
                            setConfig(config)
                            onConfigLoaded?.invoke(config)
                            // Solo cambiar estado si sigue en INIT
                            if (state == State.INIT) {
                                updateState(State.READY)
                            }
                        } else {
                            updateState(State.INIT)
                        }
                    } catch (e: Exception) {
                        updateState(State.INIT)
                    }
                }.invokeOnCompletion {
                    isRequestingConfig.set(false)
                }
        }
    }

    init {
        init()
    }

    override fun init() {
        requestConfig()
    }
}
