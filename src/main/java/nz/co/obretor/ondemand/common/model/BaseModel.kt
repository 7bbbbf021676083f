package nz.co.obretor.ondemand.common.model

import java.io.Serializable

/**
 * Marker for the JSON models of the REST services. Models travel in Bundles and Intents, so each
 * one is Serializable.
 */
interface BaseModel : Serializable
