package nz.co.obretor.ondemand.play.model.graphql

import java.io.Serializable

/** A collection of a show's videos (ShowData.videoCollections, ShowData.extras); nothing reads its fields yet. */
class VideoCollectionData : Serializable
