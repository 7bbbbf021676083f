package com.npaw.core.consumers.nqs.fastdata

import com.npaw.shared.core.nqs.Config

/**
 * An interface for providing FastData configuration on demand.
 */
interface FastDataProvider {
    /**
     * The FastData configuration, or null if none is available.
     */
    val fastDataConfig: Config?
}
