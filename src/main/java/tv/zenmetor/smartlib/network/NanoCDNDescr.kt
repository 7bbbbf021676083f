/*
 * Immutable snapshot of one nano CDN host entry as read from the script engine, with a toString
 * for logging.
 */
package tv.zenmetor.smartlib.network

class NanoCDNDescr(
    val hostIP: String?,
    val nbSessions: Int,
    val maxNbSessions: Int,
    val ratio: Double,
    val jsonAccountId: String?,
    val profilePrefetched: Int,
    val mcastFrame: Int
    ) {
    /**
     * A null hostIP or jsonAccountId prints as the text null, and the labels keep an m prefix that
     * the property names lack.
     */
    override fun toString(): String {
        return "NanoCDNDescr{" +
                "mHostIP='" + hostIP + '\'' +
                ", mNbSessions=" + nbSessions +
                ", mMaxNbSessions=" + maxNbSessions +
                ", mRatio=" + ratio +
                ", mJsonAccountId='" + jsonAccountId + '\'' +
                ", mProfilePrefetched=" + profilePrefetched +
                ", mMcastFrame=" + mcastFrame +
                '}'
    }
}
