/*
 * Holds one verification script entry as built by AdVerificationParser: vendor, script URL and
 * optional parameter text.
 */
package ad.verification

data class OpenMeasurementVerificationScript(
    val vendorKey: String?,
    val resourceUrl: String,
    val verificationParameters: String?
)
