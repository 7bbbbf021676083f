package nz.co.obretor.ondemand.play.model.graphql

import java.io.Serializable

/** A show's branded channel or distributor image (ShowData.channel, ShowData.distributor); nothing reads its fields yet. */
class ImageInfo : Serializable
