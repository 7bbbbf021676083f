/*
 * Abstract main-thread coroutine dispatcher that also implements Delay.
 */
package app.base

import kotlinx.coroutines.Delay
import kotlinx.coroutines.MainCoroutineDispatcher

@OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)
abstract class BaseController protected constructor() : MainCoroutineDispatcher(),
    Delay
