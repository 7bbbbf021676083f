package com.ixletor.vstb7.platform.model

/**
 * Represents an entity capable of handling custom extension.
 */
interface APSExtensible {
    /**
     * Custom extensions.
     */
    val customExtensions: Map<String, Any>?
}
