/*
 * Converts GeoLocation to and from a JSON object by hand, in the shape Moshi's code generator
 * emits. The constructor fetches one shared adapter each for nullable String, Double and Boolean
 * values from the given Moshi. fromJson matches each incoming key against a fixed name table and
 * routes its value to the matching adapter. toJson writes the seventeen keys back in declaration
 * order. Apart from these lookups the instance keeps no state between calls.
 */
package com.ixletor.vstb7.platform.model


import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class GeoLocationJsonAdapter(
    moshi: Moshi
) : JsonAdapter<GeoLocation>() {
    /**
     * selectName returns a key's position in this list, and the when branches in fromJson must use
     * the same numbering. For example "lat" sits at 9 and is read as a Double, so inserting or
     * reordering a name without renumbering the branches sends values to the wrong field.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("continent", "continentName", "country", "countryName", "region",
            "regionName", "city", "district", "zip", "lat", "lon", "timeZone", "isp", "mobile",
            "proxy", "hosting", "zone")

    /**
     * This one adapter is reused for all twelve String fields, not just continent.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "continent")

    /**
     * javaObjectType asks for a boxed Double so JSON null can come back as null; this adapter
     * serves both lat and lon.
     */
    private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType,
            emptySet(), "lat")

    /**
     * Boxed Boolean for the same reason; shared by mobile, proxy and hosting.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
            emptySet(), "mobile")

    /**
     * The capacity of 33 equals the result's length: 21 characters for GeneratedJsonAdapter(, 11
     * for GeoLocation and 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(33) {
        append("GeneratedJsonAdapter(").append("GeoLocation").append(')')
    }

    override fun fromJson(reader: JsonReader): GeoLocation {
        // Every local starts null, so a key absent from the input leaves that field null; since no
        // field is required, no missing-field check follows the loop.
        var continent: String? = null
        var continentName: String? = null
        var country: String? = null
        var countryName: String? = null
        var region: String? = null
        var regionName: String? = null
        var city: String? = null
        var district: String? = null
        var zip: String? = null
        var lat: Double? = null
        var lon: Double? = null
        var timeZone: String? = null
        var isp: String? = null
        var mobile: Boolean? = null
        var proxy: Boolean? = null
        var hosting: Boolean? = null
        var zone: String? = null
        // The reader throws here if the next token is not the start of an object.
        reader.beginObject()
        while (reader.hasNext()) {
            // A key that appears twice is read twice, and the later value overwrites the earlier
            // one.
            when (reader.selectName(this.options)) {
                0 -> continent = this.nullableStringAdapter.fromJson(reader)
                1 -> continentName = this.nullableStringAdapter.fromJson(reader)
                2 -> country = this.nullableStringAdapter.fromJson(reader)
                3 -> countryName = this.nullableStringAdapter.fromJson(reader)
                4 -> region = this.nullableStringAdapter.fromJson(reader)
                5 -> regionName = this.nullableStringAdapter.fromJson(reader)
                6 -> city = this.nullableStringAdapter.fromJson(reader)
                7 -> district = this.nullableStringAdapter.fromJson(reader)
                8 -> zip = this.nullableStringAdapter.fromJson(reader)
                9 -> lat = this.nullableDoubleAdapter.fromJson(reader)
                10 -> lon = this.nullableDoubleAdapter.fromJson(reader)
                11 -> timeZone = this.nullableStringAdapter.fromJson(reader)
                12 -> isp = this.nullableStringAdapter.fromJson(reader)
                13 -> mobile = this.nullableBooleanAdapter.fromJson(reader)
                14 -> proxy = this.nullableBooleanAdapter.fromJson(reader)
                15 -> hosting = this.nullableBooleanAdapter.fromJson(reader)
                16 -> zone = this.nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip
                    reader.skipName()
                    // skipValue consumes the whole value, including nested objects or arrays, so
                    // the loop resumes at the next key.
                    reader.skipValue()
                }
            }
        }
        // Consumes the closing brace once hasNext reports no more keys, leaving the reader
        // positioned past this object for the caller.
        reader.endObject()
        return GeoLocation(
            continent = continent,
            continentName = continentName,
            country = country,
            countryName = countryName,
            region = region,
            regionName = regionName,
            city = city,
            district = district,
            zip = zip,
            lat = lat,
            lon = lon,
            timeZone = timeZone,
            isp = isp,
            mobile = mobile,
            proxy = proxy,
            hosting = hosting,
            zone = zone
        )
    }

    override fun toJson(writer: JsonWriter, value_: GeoLocation?) {
        // A null value is rejected instead of being written as JSON null; callers that may hold
        // null must go through the nullSafe wrapper.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every key is named even when its value is null; whether the writer then emits null or
        // drops the pair depends on its serializeNulls setting.
        writer.beginObject()
        writer.name("continent")
        this.nullableStringAdapter.toJson(writer, value_.continent)
        writer.name("continentName")
        this.nullableStringAdapter.toJson(writer, value_.continentName)
        writer.name("country")
        this.nullableStringAdapter.toJson(writer, value_.country)
        writer.name("countryName")
        this.nullableStringAdapter.toJson(writer, value_.countryName)
        writer.name("region")
        this.nullableStringAdapter.toJson(writer, value_.region)
        writer.name("regionName")
        this.nullableStringAdapter.toJson(writer, value_.regionName)
        writer.name("city")
        this.nullableStringAdapter.toJson(writer, value_.city)
        writer.name("district")
        this.nullableStringAdapter.toJson(writer, value_.district)
        writer.name("zip")
        this.nullableStringAdapter.toJson(writer, value_.zip)
        writer.name("lat")
        this.nullableDoubleAdapter.toJson(writer, value_.lat)
        writer.name("lon")
        this.nullableDoubleAdapter.toJson(writer, value_.lon)
        writer.name("timeZone")
        this.nullableStringAdapter.toJson(writer, value_.timeZone)
        writer.name("isp")
        this.nullableStringAdapter.toJson(writer, value_.isp)
        writer.name("mobile")
        this.nullableBooleanAdapter.toJson(writer, value_.mobile)
        writer.name("proxy")
        this.nullableBooleanAdapter.toJson(writer, value_.proxy)
        writer.name("hosting")
        this.nullableBooleanAdapter.toJson(writer, value_.hosting)
        writer.name("zone")
        this.nullableStringAdapter.toJson(writer, value_.zone)
        writer.endObject()
    }
}
