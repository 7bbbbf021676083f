package com.welveza.core4.mvvm.dependency

/** What a view model's factory receives to reach its services. */
interface ServiceProvider

/** The provider given when a controller names none. */
object EmptyServiceProvider : ServiceProvider
