package nz.co.obretor.ondemand.play.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * One entry of the help FAQ: the question and its answer, both HTML.
 */
class Question : Serializable {
    @SerializedName("question")
    var question: String? = null

    @SerializedName("answer")
    var answer: String? = null
}
