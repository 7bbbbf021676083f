package app.base

import dispatch.BaseDispatcher
import dispatch.DispatcherContract

/**
 * Abstract with a protected constructor, so only subclasses create instances.
 */
abstract class BaseController protected constructor() : BaseDispatcher(),
    DispatcherContract
