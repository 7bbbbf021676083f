package nz.co.obretor.ondemand.play.model.graphql

import java.io.Serializable

/** A show's smart-watch entry (ShowData.smartWatch); nothing reads its fields yet. */
class SmartWatchData : Serializable
