package com.welveza.core4.conductor.extensions

import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.Router

/**
 * The controller of the router's top transaction; null when the backstack is empty.
 */
fun Router.getCurrentController(): Controller? = backstack.lastOrNull()?.controller
