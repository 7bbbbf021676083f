/*
 * Gson request body that carries one token under the key "token".
 */
package nz.co.obretor.ondemand.play.model

import com.google.gson.annotations.SerializedName

import nz.co.obretor.ondemand.common.model.BaseModel

class TokenRequest(
        token: String
) : BaseModel {

    @SerializedName("token")
    var token: String = ""

    init {
        this.token = token
    }
}
