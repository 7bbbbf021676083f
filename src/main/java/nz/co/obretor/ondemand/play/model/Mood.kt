package nz.co.obretor.ondemand.play.model

import nz.co.obretor.ondemand.common.model.BaseModel

/**
 * A mood tag of a show (see Show.moods).
 */
class Mood : BaseModel {
    @com.google.gson.annotations.SerializedName("label")
    var label: String? = null
}
