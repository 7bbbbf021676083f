/*
 * Holds the pause ad slot name and its raw custom parameter string. toLegacyAdvertising turns them
 * into an Advertising whose ad unit path is the slot and whose targeting map is parsed from the
 * parameters. It returns null when the slot is null or blank, or when no pair can be parsed.
 */
package nz.co.obretor.ondemand.play.model.graphql;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.text.StringsKt;

import nz.co.obretor.ondemand.play.model.Advertising;

public final class OnPauseAdData implements Serializable {

    @SerializedName(value = "slotName")
    private String slotName;
    @SerializedName(value = "custParams")
    private String custParams;

    public final String getSlotName() {
        return slotName;
    }

    public final void setSlotName(String slotName) {
        this.slotName = slotName;
    }

    public final String getCustParams() {
        return custParams;
    }

    public final void setCustParams(String custParams) {
        this.custParams = custParams;
    }

    public final Advertising toLegacyAdvertising() {

        boolean isEmpty = slotName == null || StringsKt.isBlank(slotName);
        if (isEmpty) {
            return null;
        }

        // LinkedHashMap keeps the pairs in the order they appear in the string. A repeated key
        // keeps its last value, because put replaces the earlier entry.
        Map<String, String> targetingParams = new LinkedHashMap<>();

        if (custParams != null) {
            // custParams is a query-style string: key1=value1&key2=value2
            List<String> pairs = StringsKt.split(custParams, new char[]{'&'}, false, 0);

            if (pairs != null) {
                for (String pair : pairs) {
                    // Pieces without exactly one "=" are skipped. For example, "a=1&b&c=2=3"
                    // yields only a=1. Keys and values are stored as written, with no URL
                    // decoding.
                    List<String> keyValue = StringsKt.split(pair, new String[]{"="}, false, 0);
                    if (keyValue.size() == 2)
                        targetingParams.put(keyValue.get(0), keyValue.get(1));
                }
            }
        }

        if (!targetingParams.isEmpty()) {
            Advertising advertising = new Advertising();
            advertising.setAdUnitPath(slotName);
            advertising.setTargeting(targetingParams);
            return advertising;
        }

        return null;
    }
}
