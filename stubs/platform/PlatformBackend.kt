// Stand-in for the video platform's servers (OAuth2 token exchange, client registration, content
// authorization, bookmarks, Amazon Publisher Services video bids), which can't be had here. It runs in the process
// and keeps its data: access tokens issued per user token, registered clients, the content it can authorize, each
// user's bookmarks and the ad slots it takes bids for (each with its price bucket).
package platform

import com.ixletor.vstb7.bookmarks.model.BookmarksRecord
import com.ixletor.vstb7.http.CallInterruptedException
import com.ixletor.vstb7.http.HttpClientException
import com.ixletor.vstb7.platform.model.APSBid
import com.ixletor.vstb7.platform.model.APSBidExtension
import com.ixletor.vstb7.platform.model.APSBidRequest
import com.ixletor.vstb7.platform.model.APSBidResponse
import com.ixletor.vstb7.platform.model.APSResponseExtension
import com.ixletor.vstb7.platform.model.APSSeatBid
import com.ixletor.vstb7.platform.model.APSTargetting
import com.ixletor.vstb7.platform.model.ClientRegistrationToken
import com.ixletor.vstb7.platform.model.ConsumptionType
import com.ixletor.vstb7.platform.model.ContentAuthorizationRequest
import com.ixletor.vstb7.platform.model.ContentAuthorizationToken
import com.ixletor.vstb7.platform.model.DrmType
import com.ixletor.vstb7.platform.model.MediaType
import com.ixletor.vstb7.platform.model.PartnerAuthorizationData
import com.ixletor.vstb7.platform.oauth2.model.AuthorizationData
import errors.Error
import errors.createError
import results.Result
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

object PlatformBackend {
    /** Content the platform serves: its manifest URL and, for protected content, its licence URL. */
    data class Content(val url: String, val licenseUrl: String? = null, val partnerDeeplink: String? = null)

    private const val TOKEN_LIFETIME_S = 3600
    private val accessTokens = ConcurrentHashMap<String, String>()          // access token -> user
    private val clients = ConcurrentHashMap<String, ClientRegistrationToken>() // device id -> registration
    private val catalogue = ConcurrentHashMap<String, Content>()
    private val bookmarks = ConcurrentHashMap<String, MutableMap<String, BookmarksRecord>>()

    private val adSlots = ConcurrentHashMap<String, String>()              // APS slot id -> price bucket

    fun addAdSlot(slotId: String, priceBucket: String) { adSlots[slotId] = priceBucket }

    /**
     * An APS bid request at [endpointUrl]: one bid for each impression whose slot takes bids, its targeting naming the
     * slot, the player's size and the slot's price bucket.
     */
    internal fun bids(endpointUrl: String, request: APSBidRequest): Result<APSBidResponse, HttpClientException> {
        if (!endpointUrl.startsWith("https://")) return Result.Failure(CallInterruptedException("no APS server at $endpointUrl"))
        val id = request.id ?: UUID.randomUUID().toString()
        val bids = request.videoImpressions.mapNotNull { imp ->
            val slot = imp.video.videoExtension.slotID
            adSlots[slot]?.let { APSBid(APSBidExtension(APSTargetting(listOf("${slot}_${imp.video.width}x${imp.video.height}_$it"))), imp.id ?: slot) }
        }
        return Result.Success(APSBidResponse(APSResponseExtension(listOf("local"), bids.map { UUID.randomUUID().toString() }), "USD",
            "$endpointUrl/instr?id=$id", id, if (bids.isEmpty()) emptyList() else listOf(APSSeatBid(bids))))
    }

    fun addContent(contentId: String, content: Content) { catalogue[contentId] = content }

    /** OAuth2 exchange of the app's user token for a platform access token. */
    internal fun exchange(clientId: String, scope: String?, userToken: String): Result<AuthorizationData, Error> {
        if (clientId.isBlank()) return Result.Failure(createError(401, "unknown client"))
        if (userToken.isBlank()) return Result.Failure(createError(401, "no user token"))
        val token = UUID.randomUUID().toString()
        accessTokens[token] = userToken
        return Result.Success(AuthorizationData(token, TOKEN_LIFETIME_S, "Bearer", scope))
    }

    fun userOf(accessToken: String?): String? = accessToken?.let { accessTokens[it] }

    fun register(deviceId: String): ClientRegistrationToken =
        ClientRegistrationToken(UUID.randomUUID().toString(), TOKEN_LIFETIME_S.toLong(), deviceId).also { clients[deviceId] = it }

    fun isRegistered(deviceId: String, secret: String?) = clients[deviceId]?.jwaSecret == secret

    fun authorize(request: ContentAuthorizationRequest, secret: String?): Result<ContentAuthorizationToken, Error> {
        if (!isRegistered(request.deviceID, secret)) return Result.Failure(createError(401, "client not registered"))
        val content = catalogue[request.contentID] ?: return Result.Failure(createError(404, "content ${request.contentID} not found"))
        val drm = if (content.licenseUrl == null) DrmType.NONE else request.drmType
        return Result.Success(ContentAuthorizationToken(
            contentID = request.contentID, contentURL = content.url, licenseURL = content.licenseUrl.orEmpty(),
            licenseTokens = null, mediaType = request.mediaType, drmType = drm, licenseProvider = null,
            rentalExpiryTimeMs = null, heartbeatFlag = request.consumptionType == ConsumptionType.LIVE,
            heartbeatToken = UUID.randomUUID().toString(), heartbeatFrequencyMs = 30_000, blackoutUrl = null,
            blackoutAction = null, ssaiEnabled = false, assetKey = null, contentSourceId = null,
            liveStartTime = null, liveEndTime = null, programId = null, programStartTime = null, programEndTime = null,
            livePlaybackMode = request.playbackMode, liveEventType = null, preSlateStartTime = null, preSlateEndTime = null,
            preSlateContentUrl = null, postSlateStartTime = null, postSlateEndTime = null, postSlateContentUrl = null,
            licenseRefreshToken = content.licenseUrl?.let { UUID.randomUUID().toString() }, streamID = UUID.randomUUID().toString(),
            adType = null, ssaiAdProvider = null, csaiAdProvider = null, csaiAdCuePointVmap = null, csaiAdCuePointVast = null,
            live360Enabled = null, live360StartTime = null, live360EndTime = null, live360ContentId = null,
            playbackExpiryDuration = null, custom = null,
        ))
    }

    fun authorizePartner(contentId: String, deviceId: String, secret: String?): Result<PartnerAuthorizationData, Error> {
        if (!isRegistered(deviceId, secret)) return Result.Failure(createError(401, "client not registered"))
        val link = catalogue[contentId]?.partnerDeeplink ?: return Result.Failure(createError(404, "no partner link for $contentId"))
        return Result.Success(PartnerAuthorizationData(contentId, link, UUID.randomUUID().toString()))
    }

    private fun userBookmarks(accessToken: String?): MutableMap<String, BookmarksRecord>? =
        userOf(accessToken)?.let { user -> bookmarks.getOrPut(user) { java.util.Collections.synchronizedMap(LinkedHashMap()) } }

    fun putBookmark(accessToken: String?, record: BookmarksRecord): Result<Unit, Error> {
        val mine = userBookmarks(accessToken) ?: return Result.Failure(createError(401, "not signed in"))
        mine[record.contentId] = record.copy(timestamp = System.currentTimeMillis())
        return Result.Success(Unit)
    }

    fun bookmarks(accessToken: String?): Result<List<BookmarksRecord>, Error> =
        userBookmarks(accessToken)?.let { Result.Success(synchronized(it) { it.values.toList() }) }
            ?: Result.Failure(createError(401, "not signed in"))

    fun deleteBookmark(accessToken: String?, contentId: String, episodeId: String?, videoId: String?): Result<Unit, Error> {
        val mine = userBookmarks(accessToken) ?: return Result.Failure(createError(401, "not signed in"))
        val record = mine[contentId] ?: return Result.Failure(createError(404, "no bookmark for $contentId"))
        if ((episodeId != null && record.episodeId != episodeId) || (videoId != null && record.videoId != videoId)) {
            return Result.Failure(createError(404, "no bookmark for $contentId/${episodeId ?: videoId}"))
        }
        mine.remove(contentId)
        return Result.Success(Unit)
    }
}
