/*
 * Gson-mapped response body whose "data" object becomes a ServerTime; getServerTime returns null
 * when that key is absent.
 */
package nz.co.obretor.ondemand.play.service;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import nz.co.obretor.ondemand.common.model.BaseModel;

public final class DateTimeResponse
    implements Serializable, BaseModel {

    @SerializedName("data")
    private ServerTime serverTime;

    public ServerTime getServerTime() {
        return serverTime;
    }

}
