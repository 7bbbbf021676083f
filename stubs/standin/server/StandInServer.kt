/*
 * Stand-in for the app's REST server: the consumer, content and GraphQL services that the app's
 * Retrofit interfaces call (ConsumerService, ConsumerServiceUnAuth, ContentService,
 * UnauthService), whose real servers can't be had, served on this machine over HTTP with the
 * JDK's HttpServer. Its state lives in memory, seeded from data/accounts.json, config.json,
 * content.json and help.json beside this file. Point the app at it with the system property
 * "ondemand.api.baseUrl" (see common.service.ServiceBaseUrl), and the app's Segment client with "segment.api.baseUrl"
 * (see common.analytics.Segment).
 */
package standin.server

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.charset.StandardCharsets
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.zip.GZIPInputStream

/**
 * Serves, from what it holds:
 * - consumer: version check, login, registration, token refresh, the account's profiles
 *   (list/add/edit/delete), profile icons (and their images), bookmarked content ids (the videos its profiles posted
 *   a position for), password reset, push endpoints (a logout turns the device's push off), deleting the account; email confirmation
 *   (a registered account logs in for a grace period until it confirms, then counts as expired);
 *   the sign-up onboarding (a profile's onboarding start, newsletter sign-up, picked shows);
 * - config: feature toggles, Segment config, per-page analytics;
 * - server time through GET /play/v1/graphql?query={dateTime};
 * - content: menu, pages (home, shows, each show's page, the sign-up show picker), shows,
 *   episode lists, search, the help FAQ;
 * - Iterable's in-app API (its vendor server can't be had either): messages sent to a user by
 *   email, fetched and consumed by the app's Iterable SDK stand-in (header "Api-Key");
 * - pages: category pages whose grid loads more a page at a time, My List (the account's favourite
 *   shows, set per account by the favourite call);
 * - Segment's tracking API (its vendor server can't be had either): the project settings of a write key and the
 *   batches the app's Segment client uploads, whose track events it keeps per write key.
 * Calls on an account need "Authorization: Bearer <aat>" with a token it issued.
 */
class StandInServer {

    private class Request(
        val method: String,
        val path: String,
        val query: Map<String, String>,
        private val headers: Map<String, List<String>>,
        val body: String
    ) {
        fun header(name: String): String? =
            headers.entries.firstOrNull { it.key.equals(name, ignoreCase = true) }?.value?.firstOrNull()

        fun json(): JsonObject? = try {
            JsonParser.parseString(body).takeIf { it.isJsonObject }?.asJsonObject
        } catch (e: RuntimeException) {
            null
        }
    }

    private class Response(val status: Int, val body: Any? = null, val headers: Map<String, String> = emptyMap())

    private class Route(val method: String, val pattern: Regex, val handler: (Request, MatchResult) -> Response)

    private val gson: Gson = GsonBuilder().disableHtmlEscaping().create()
    private val config: JsonObject = loadJson("config.json")
    private val accounts = AccountStore(config["tokenLifetimeSeconds"]?.asLong ?: 3600L)
    private val content = ContentCatalog(loadJson("content.json"))
    private val inApp = InAppMessageStore()
    private val playback = PlaybackStore()
    private val segment = SegmentStore()
    private val help: JsonObject = loadJson("help.json")
    private val routes = ArrayList<Route>()
    private val confirmationGraceMillis = (config["confirmationGraceSeconds"]?.asLong ?: 604800L) * 1000

    private var server: HttpServer? = null
    private var executor: ExecutorService? = null

    init {
        for (element in loadJson("accounts.json").getAsJsonArray("accounts")) {
            val seed = element.asJsonObject
            val account = accounts.add(seed["email"].asString, seed["password"].asString, seed["expired"]?.asBoolean ?: false)
            seed.getAsJsonArray("profiles")?.forEach { addProfile(account, it.asJsonObject) }
        }
        defineRoutes()
    }

    /**
     * Starts serving on 127.0.0.1 at the port (0 = any free port) and returns the base URL,
     * e.g. "http://127.0.0.1:43123/". Starting a started server returns its URL again.
     */
    @Synchronized
    fun start(port: Int = 0): String {
        server?.let { return baseUrl(it) }
        val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        val pool = Executors.newCachedThreadPool { runnable ->
            Thread(runnable, "stand-in-server").apply { isDaemon = true }
        }
        http.executor = pool
        http.createContext("/") { exchange -> handle(exchange) }
        http.start()
        server = http
        executor = pool
        return baseUrl(http)
    }

    @Synchronized
    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
        server = null
        executor = null
    }

    /**
     * Adds an account that can log in with the password (an [expired] one is told so); its owner
     * profile is named after the email. Fails when the email is taken.
     */
    fun addAccount(email: String, password: String, expired: Boolean = false) {
        val account = accounts.add(email, password, expired)
        accounts.addProfile(account, email.substringBefore('@'), "", 0, "", "none", firstIconId(), false)
    }

    /** Sets config.json's versionStatus (its form there; null for none), as an edit of the file would. */
    fun setVersionStatus(status: JsonObject?) = config.add("versionStatus", status)

    /** The account's owner profile as the app reads it (profile JSON); null for an unknown email. */
    fun ownerProfile(email: String): Map<String, Any?>? {
        val account = accounts.find(email) ?: return null
        return account.profiles.firstOrNull { it.accountOwner }?.let { profileJson(account, it) }
    }
    /** The push endpoints that the account's devices have registered, oldest first. */
    fun pushEndpoints(email: String): List<Map<String, Any?>> =
        accounts.find(email)?.let { account -> accounts.update { ArrayList(account.pushEndpoints) } }.orEmpty()

    /** The track events that Segment batches with the write key brought, oldest first, as {"event", "properties"}. */
    fun segmentEvents(writeKey: String): List<Map<String, Any?>> = segment.events(writeKey)

    private fun baseUrl(http: HttpServer) = "http://127.0.0.1:${http.address.port}/"

    // ---------------------------------------------------------------- routing

    private fun route(method: String, pattern: String, handler: (Request, MatchResult) -> Response) {
        routes.add(Route(method, Regex(pattern), handler))
    }

    private fun defineRoutes() {
        val platform = "(android|androidtv)"

        // consumer service
        route("GET", "/api/v1/$platform/consumer/version") { req, _ -> versionStatus(req) }
        route("POST", "/api/v1/$platform/consumer/login") { req, _ -> login(req) }
        route("POST", "/api/v1/$platform/consumer/registration") { req, _ -> register(req) }
        route("POST", "/api/v1/$platform/consumer/refresh") { req, _ -> refresh(req) }
        route("POST", "/api/v1/$platform/consumer/password-reset") { req, _ -> passwordReset(req) }
        route("POST", "/api/v1/$platform/consumer/endpoints") { req, _ -> withAccount(req) { account -> addEndpoint(account, req) } }
        route("GET", "/api/v1/$platform/consumer/bookmarks") { req, _ -> withAccount(req) { account -> Response(200, playback.videoIds(account.profiles.map { it.id })) } }
        route("GET", "/api/v1/$platform/consumer/profile-icons") { _, _ -> Response(200, mapOf("icons" to profileIcons())) }
        route("GET", "/api/v1/$platform/consumer/profiles") { req, _ -> withAccount(req) { account -> Response(200, mapOf("profiles" to account.profiles.map { profileJson(account, it) })) } }
        route("POST", "/api/v1/$platform/consumer/profiles") { req, _ -> withAccount(req) { account -> createProfile(account, req) } }
        route("PUT", "/api/v1/$platform/consumer/profiles/([^/]+)") { req, m -> withAccount(req) { account -> editProfile(account, m.groupValues[2], req) } }
        route("GET", "/api/v1/$platform/consumer/profile") { req, _ -> withProfile(req) { account, profile -> Response(200, profileJson(account, profile)) } }
        route("PUT", "/api/v1/$platform/consumer/profile/onboarding") { req, _ -> withProfile(req) { account, profile -> startOnboarding(account, profile, req) } }
        route("PUT", "/api/v1/$platform/consumer/profile/newsletter") { req, _ -> withProfile(req) { account, profile -> subscribe(account, profile, req) } }
        route("GET", "/api/v1/$platform/consumer/email-confirmation") { req, _ ->
            if (accounts.confirmEmail(req.query["email"].orEmpty())) Response(200, mapOf("status" to "confirmed")) else notFound()
        }
        route("POST", "/api/v1/$platform/play/shows/preferences") { req, _ -> withProfile(req) { _, profile -> setFavourites(profile, req) } }
        route("DELETE", "/api/v1/$platform/consumer/profiles/([^/]+)") { req, m -> withAccount(req) { account -> deleteProfile(account, m.groupValues[2]) } }
        route("DELETE", "/api/v1/$platform/consumer/account") { req, _ -> withAccount(req) { account -> accounts.remove(account); Response(204) } }

        // configuration (no account needed)
        route("GET", "/api/v2/$platform/play/config/toggles") { _, _ -> Response(200, mapOf("toggles" to config["toggles"])) }
        route("GET", "/api/v1/$platform/play/config/segment") { _, _ -> Response(200, config["segment"]) }
        route("GET", "/api/v1/$platform/play/analytics") { req, _ -> analytics(req) }

        // server time
        route("GET", "/play/v1/graphql") { req, _ -> graphQl(req) }

        // content service
        route("GET", "/api/v1/$platform/play/menu") { _, _ -> Response(200, content.menu()) }
        route("GET", "/api/v5/$platform/play/page/onboarding") { _, _ -> Response(200, content.onboardingPage()) }
        route("GET", "/api/v[45]/$platform/play/page(/.*)?") { req, m ->
            val page = content.page(m.groupValues[2].ifEmpty { "/" }, accountOf(req)?.let { account -> accounts.update { account.favouriteShows.toSet() } })
            if (page != null) Response(200, withPlayback(req, page)) else notFound()
        }
        route("GET", "${ContentCatalog.IMAGES}/icons/([^/]+\\.png)") { _, m ->
            // A profile icon: data/icons/<iconId>.png, one plain colour each.
            StandInServer::class.java.getResourceAsStream("data/icons/${m.groupValues[1]}")
                ?.use { Response(200, it.readBytes(), mapOf("Content-Type" to "image/png")) } ?: notFound()
        }
        route("GET", "/content/video/([^/]+)/master.m3u8") { _, m ->
            (content.episode(m.groupValues[1])?.second?.duration ?: content.newsVideo(m.groupValues[1])?.duration)
                ?.let { Response(200, PlaybackStore.playlist(m.groupValues[1], it).toByteArray()) } ?: notFound()
        }
        route("GET", "/content/video/([^/]+)/vmap.xml") { req, m ->
            (content.episode(m.groupValues[1])?.second?.duration ?: content.newsVideo(m.groupValues[1])?.duration)
                ?.let { Response(200, PlaybackStore.vmap(m.groupValues[1], it, "http://${req.header("Host")}").toByteArray()) } ?: notFound()
        }
        route("GET", "/content/live/([^/]+)/master.m3u8") { _, m ->
            (content.channel(m.groupValues[1])?.id ?: content.sportVideo(m.groupValues[1])?.id
                ?: m.groupValues[1].takeIf { content.episode(it)?.second?.live == true })
                ?.let { Response(200, PlaybackStore.livePlaylist(it, System.currentTimeMillis()).toByteArray()) } ?: notFound()
        }
        route("POST", "${ContentCatalog.VIDEOS}/([^/]+)/duration") { req, m -> withProfile(req) { _, profile -> saveDuration(profile, m.groupValues[1], req) } }
        route("GET", "/api/v1/$platform/play/search") { req, _ -> Response(200, content.search(req.query["q"].orEmpty())) }
        route("GET", "${ContentCatalog.VIDEOS}/([^/]+)/playback") { req, m ->
            content.newsVideo(m.groupValues[1])?.let { Response(200, PlaybackStore.newsPlayback(it.id, "http://${req.header("Host")}")) } ?: notFound()
        }
        route("GET", "/api/v1/$platform/play/help/faq") { _, _ -> Response(200, help["faq"]) }
        route("GET", "${ContentCatalog.SHOWS}/([^/]+)") { _, m -> content.show(m.groupValues[1])?.let { Response(200, it) } ?: notFound() }
        route("GET", "${ContentCatalog.SHOWS}/([^/]+)/episodes") { req, m -> content.episodes(m.groupValues[1], req.query["season"]?.toIntOrNull())?.let { Response(200, it) } ?: notFound() }
        route("GET", "${ContentCatalog.CATEGORY_GRID}/([^/]+)") { req, m ->
            content.categoryGrid(m.groupValues[1], req.query["page"]?.toIntOrNull() ?: 1)?.let { Response(200, it) } ?: notFound()
        }
        route("POST", "${ContentCatalog.SHOWS}/([^/]+)/favourite") { req, m -> withAccount(req) { account -> setFavourite(account, m.groupValues[1], req) } }
        // Iterable's in-app API: a campaign's message sent to a user, fetched and consumed by the app
        route("POST", "/api/inApp/target") { req, _ -> withApiKey(req) { sendInApp(req) } }
        route("GET", "/api/inApp/getMessages") { req, _ -> withApiKey(req) { inAppMessages(req) } }
        route("POST", "/api/events/inAppConsume") { req, _ -> withApiKey(req) { consumeInApp(req) } }
        // Segment's tracking API: a write key's project settings (its Segment integration only) and the batch upload
        route("GET", "/v1/projects/([^/]+)/settings") { _, m ->
            Response(200, mapOf("integrations" to mapOf("Segment.io" to mapOf("apiKey" to m.groupValues[1], "apiHost" to "api.segment.io/v1")), "plan" to emptyMap<String, Any>()))
        }
        route("POST", "/v1/import") { req, _ -> if (req.json()?.let { segment.add(it) } == true) Response(200, mapOf("success" to true)) else badRequest("writeKey is required") }
    }

    private fun handle(exchange: HttpExchange) {
        val response = try {
            val request = readRequest(exchange)
            val matches = routes.mapNotNull { r -> r.pattern.matchEntire(request.path)?.let { r to it } }
            val match = matches.firstOrNull { it.first.method == request.method }
            when {
                match != null -> match.first.handler(request, match.second)
                matches.isNotEmpty() -> Response(405, mapOf("error" to "method not allowed"))
                else -> notFound()
            }
        } catch (e: Exception) {
            Response(500, mapOf("error" to (e.message ?: e.javaClass.simpleName)))
        }
        write(exchange, response)
    }

    private fun readRequest(exchange: HttpExchange): Request {
        val uri = exchange.requestURI
        val query = LinkedHashMap<String, String>()
        uri.rawQuery?.split('&')?.filter { it.isNotEmpty() }?.forEach { pair ->
            val name = decode(pair.substringBefore('='))
            query.putIfAbsent(name, decode(pair.substringAfter('=', "")))
        }
        val gzip = exchange.requestHeaders.getFirst("Content-Encoding").equals("gzip", ignoreCase = true)
        val body = (if (gzip) GZIPInputStream(exchange.requestBody) else exchange.requestBody).use { String(it.readBytes(), StandardCharsets.UTF_8) }
        return Request(exchange.requestMethod.uppercase(), uri.rawPath, query, exchange.requestHeaders, body)
    }

    private fun write(exchange: HttpExchange, response: Response) {
        response.headers.forEach { (name, value) -> exchange.responseHeaders.add(name, value) }
        if (response.body == null) {
            exchange.sendResponseHeaders(response.status, -1)
        } else {
            val raw = response.body as? ByteArray
            val bytes = raw ?: gson.toJson(response.body).toByteArray(StandardCharsets.UTF_8)
            if (raw == null) exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
            exchange.sendResponseHeaders(response.status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        exchange.close()
    }

    private fun notFound() = Response(404, mapOf("error" to "not found"))

    // ---------------------------------------------------------------- playback

    /**
     * A page's brightcovePlayback items get their episode's (or news video's, or live channel's or sport event's) playback data (sources under this server's
     * address, cue points), and its episodes the position the request's profile last posted.
     */
    @Suppress("UNCHECKED_CAST")
    private fun withPlayback(req: Request, page: Map<String, Any?>): Map<String, Any?> {
        val embedded = page["_embedded"] as? Map<String, Any?> ?: return page
        val profileId = req.header("Authorization")?.takeIf { it.startsWith("Bearer ", ignoreCase = true) }
            ?.let { accounts.accountForAccessToken(it.substring(7).trim()) }
            ?.let { account -> account.profiles.firstOrNull { p -> req.header("x-tvnz-active-profile-id")?.let { it == p.id } ?: p.accountOwner } }?.id
        val filled = embedded.mapValues { (href, item) ->
            val map = item as? Map<String, Any?> ?: return@mapValues item
            val channel = content.channel(href.removePrefix("${ContentCatalog.EPG}/").removeSuffix("/playback"))
            if (channel != null && map["type"] == "brightcovePlayback") return@mapValues map + ("payload" to PlaybackStore.livePlayback(channel.id, channel.title, "http://${req.header("Host")}"))
            val videoId = href.removePrefix("${ContentCatalog.VIDEOS}/").removeSuffix("/playback")
            // A live sport event plays its live stream, as a channel does.
            content.sportVideo(videoId)?.takeIf { map["type"] == "brightcovePlayback" }
                ?.let { return@mapValues map + ("payload" to PlaybackStore.livePlayback(it.id, it.title, "http://${req.header("Host")}")) }
            content.newsVideo(videoId)?.takeIf { map["type"] == "brightcovePlayback" }
                ?.let { return@mapValues map + ("payload" to PlaybackStore.playback(videoId, it.title, it.duration, "http://${req.header("Host")}")) }
            val (show, episode) = content.episode(videoId) ?: return@mapValues item
            // A live episode plays its live stream (as a channel's), at the address its publisher metadata gives.
            if (episode.live) return@mapValues when (map["type"]) {
                "brightcovePlayback" -> map + ("payload" to PlaybackStore.livePlayback(videoId, "${show.title}: ${episode.name}", "http://${req.header("Host")}"))
                "showVideo" -> map + ("publisherMetadata" to (map["publisherMetadata"] as Map<String, Any?> +
                    ("liveStreamUrl" to "http://${req.header("Host")}/content/live/$videoId/master.m3u8")))
                else -> map
            }
            when (map["type"]) {
                "brightcovePlayback" -> map + ("payload" to PlaybackStore.playback(videoId, "${show.title}: ${episode.name}", episode.duration, "http://${req.header("Host")}"))
                "showVideo" -> profileId?.let { playback.position(it, videoId) }?.let { seconds ->
                    map + ("preferences" to mapOf("lastPosition" to "PT${seconds}S", "complete" to (seconds * 1000 >= PlaybackStore.durationMs(episode.duration) * 9 / 10)))
                } ?: map
                else -> map
            }
        }
        return page + ("_embedded" to filled)
    }

    /** Keeps the posted {"duration": "PT..S"} as the profile's position in the episode. */
    private fun saveDuration(profile: AccountStore.Profile, videoId: String, req: Request): Response {
        content.episode(videoId) ?: return notFound()
        val duration = req.json()?.get("duration")?.asString ?: return badRequest("duration is required")
        playback.save(profile.id, videoId, java.time.Duration.parse(duration).seconds)
        return Response(204)
    }

    private fun badRequest(message: String) = Response(400, mapOf("error" to message))

    // ---------------------------------------------------------------- consumer service

    /**
     * 204 when this build needs no update; the status (200) when config.json's versionStatus is
     * set and the client's build, read from its client id "android<device>/<version>.<build>" or
     * its User-Agent ".../<build>", is below its "belowBuild" (or when it names no build).
     */
    private fun versionStatus(req: Request): Response {
        val status = config["versionStatus"]?.takeIf { it.isJsonObject }?.asJsonObject ?: return Response(204)
        val belowBuild = status["belowBuild"]?.asInt
        val clientBuild = (req.header("x-tvnz-api-client-id")?.substringAfterLast('.')
            ?: req.header("User-Agent")?.substringAfterLast('/'))?.toIntOrNull()
        if (belowBuild != null && clientBuild != null && clientBuild >= belowBuild) {
            return Response(204)
        }
        val body = status.deepCopy().also { it.remove("belowBuild") }
        return Response(200, body)
    }

    /**
     * A right password gives 200 with "userLogin: allowed" (or "expired" for a lapsed account)
     * and the tokens in the aat, aft and aat_expires_in headers; a wrong one or an unknown email
     * 401 with "userLogin: Invalid Credentials".
     */
    private fun login(req: Request): Response {
        val body = req.json() ?: return badRequest("expected a JSON body")
        val email = body.string("email")
        val password = body.string("password")
        val account = (if (email != null && password != null) accounts.authenticate(email, password) else null)
            ?: return Response(401, mapOf("status" to "invalidCredentials"), mapOf("userLogin" to "Invalid Credentials"))
        val state = if (accounts.isExpired(account, confirmationGraceMillis)) "expired" else "allowed"
        return Response(200, mapOf("status" to state), tokenHeaders(accounts.issueTokens(account)) + ("userLogin" to state))
    }

    /**
     * Adds the account and its owner profile, and signs it in: {"status":"registered"} with the
     * token headers. A taken email gives {"status":"verifiedEmailInUse"}.
     */
    private fun register(req: Request): Response {
        val body = req.json() ?: return badRequest("expected a JSON body")
        val email = body.string("email")?.trim()
        val password = body.string("password")
        if (email.isNullOrEmpty() || !email.contains('@') || password.isNullOrEmpty()) {
            return Response(400, mapOf("status" to "invalid"))
        }
        if (accounts.find(email) != null) {
            return Response(200, mapOf("status" to "verifiedEmailInUse"))
        }
        val account = accounts.add(email, password)
        accounts.update {
            account.emailConfirmed = false
            account.registeredAtMillis = System.currentTimeMillis()
            account.confirmationEmailsSent = 1
        }
        accounts.addProfile(
            account, body.string("firstName") ?: email.substringBefore('@'), body.string("lastName").orEmpty(),
            body.int("yearOfBirth") ?: 0, body.string("gender").orEmpty(), "none", firstIconId(),
            body.boolean("newsletterSubscription") ?: false
        )
        return Response(200, mapOf("status" to "registered"), tokenHeaders(accounts.issueTokens(account)))
    }

    private fun refresh(req: Request): Response {
        val token = req.json()?.string("token") ?: return badRequest("expected {\"token\": ...}")
        val tokens = accounts.refresh(token) ?: return Response(401, mapOf("error" to "unknown refresh token"))
        return Response(200, mapOf("status" to "refreshed"), tokenHeaders(tokens))
    }

    /**
     * Accepts any well-formed address, so the answer does not reveal which emails have accounts;
     * a known account counts the request (an unconfirmed one is sent its confirmation email again).
     */
    private fun passwordReset(req: Request): Response {
        val email = req.json()?.string("email")?.trim()
        if (email.isNullOrEmpty() || !email.contains('@')) {
            return badRequest("expected {\"email\": ...}")
        }
        accounts.find(email)?.let { account ->
            accounts.update { if (account.emailConfirmed) account.passwordResetRequests++ else account.confirmationEmailsSent++ }
        }
        return Response(200, mapOf("status" to "sent"))
    }

    private fun addEndpoint(account: AccountStore.Account, req: Request): Response {
        val body = req.json() ?: return badRequest("expected a JSON body")
        val endpoint = mapOf(
            "token" to body.string("token"), "pushToken" to body.string("pushToken"),
            "appIdentifier" to body.string("appIdentifier"), "appVersion" to body.string("appVersion"),
            "pushEnabled" to (body.boolean("pushEnabled") ?: false)
        )
        accounts.update {
            account.pushEndpoints.removeAll { it["token"] == endpoint["token"] }
            account.pushEndpoints.add(endpoint)
        }
        return Response(201, endpoint)
    }

    private fun createProfile(account: AccountStore.Account, req: Request): Response {
        val body = req.json() ?: return badRequest("expected a JSON body")
        val firstName = body.string("firstName")
        if (firstName.isNullOrBlank()) return badRequest("firstName is required")
        val profile = addProfile(account, body)
        return Response(201, profileJson(account, profile))
    }

    private fun editProfile(account: AccountStore.Account, profileId: String, req: Request): Response {
        val profile = account.profiles.firstOrNull { it.id == profileId } ?: return notFound()
        val body = req.json() ?: return badRequest("expected a JSON body")
        accounts.update {
            body.string("firstName")?.let { profile.firstName = it }
            body.string("lastName")?.let { profile.lastName = it }
            body.int("yearOfBirth")?.let { profile.yearOfBirth = it }
            body.string("gender")?.let { profile.gender = it }
            body.string("contentRestriction")?.let { profile.contentRestriction = it }
            body.string("iconId")?.let { profile.iconId = it }
        }
        return Response(204)
    }

    /**
     * The account owner's profile cannot be deleted (409).
     */
    private fun deleteProfile(account: AccountStore.Account, profileId: String): Response {
        val profile = account.profiles.firstOrNull { it.id == profileId } ?: return notFound()
        if (profile.accountOwner) return Response(409, mapOf("error" to "the account owner's profile cannot be deleted"))
        accounts.removeProfile(account, profile)
        return Response(204)
    }

    private fun startOnboarding(account: AccountStore.Account, profile: AccountStore.Profile, req: Request): Response {
        val body = req.json() ?: return badRequest("expected a JSON body")
        accounts.update { profile.onboardingOccurred = body.string("onboardingOccurred") }
        return Response(200, profileJson(account, profile))
    }

    private fun subscribe(account: AccountStore.Account, profile: AccountStore.Profile, req: Request): Response {
        val subscribe = req.json()?.boolean("newsletterSubscription") ?: return badRequest("expected {\"newsletterSubscription\": ...}")
        accounts.update { profile.newsletterSubscription = subscribe }
        return Response(200, profileJson(account, profile))
    }

    /** The onboarding's picked shows ({"event":"onboarding","addShows":[...],"optInLater":...}). */
    private fun setFavourites(profile: AccountStore.Profile, req: Request): Response {
        val shows = req.json()?.getAsJsonArray("addShows") ?: return badRequest("expected {\"addShows\": [...]}")
        accounts.update { shows.forEach { profile.favouriteShows.add(it.asString) } }
        return Response(204)
    }

    /**
     * Runs the call for the request's profile: the one the "profileId" query or the active-profile
     * header names, else the account owner's.
     */
    private fun withProfile(req: Request, call: (AccountStore.Account, AccountStore.Profile) -> Response): Response =
        withAccount(req) { account ->
            val id = req.query["profileId"] ?: req.header("x-tvnz-active-profile-id")
            val profile = account.profiles.firstOrNull { if (id.isNullOrEmpty()) it.accountOwner else it.id == id } ?: return@withAccount notFound()
            call(account, profile)
        }

    private fun addProfile(account: AccountStore.Account, body: JsonObject): AccountStore.Profile =
        accounts.addProfile(
            account, body.string("firstName").orEmpty(), body.string("lastName").orEmpty(), body.int("yearOfBirth") ?: 0,
            body.string("gender").orEmpty(), body.string("contentRestriction") ?: "none",
            body.string("iconId") ?: firstIconId(), body.boolean("newsletterSubscription") ?: false
        )

    private fun profileJson(account: AccountStore.Account, profile: AccountStore.Profile): Map<String, Any?> = mapOf(
        "id" to profile.id,
        "ppid" to "${account.id}-${profile.id}",
        "email" to account.email,
        "accountOwner" to profile.accountOwner,
        "firstName" to profile.firstName,
        "lastName" to profile.lastName,
        "yearOfBirth" to profile.yearOfBirth,
        "gender" to profile.gender,
        "contentRestriction" to profile.contentRestriction,
        "profileType" to profile.profileType,
        "iconId" to profile.iconId,
        "iconImage" to mapOf("src" to iconUrl(profile.iconId)),
        "newsletterSubscription" to profile.newsletterSubscription,
        "favouriteShows" to profile.favouriteShows.toList()
    )

    /** config.json's profile icons, their image paths under this server's address while it serves. */
    private fun profileIcons(): List<JsonElement> = config.getAsJsonArray("profileIcons").map { icon ->
        icon.asJsonObject.deepCopy().also { it.addProperty("iconImageUrl", server?.let { s -> baseUrl(s).trimEnd('/') }.orEmpty() + it.string("iconImageUrl")) }
    }

    private fun firstIconId(): String = profileIcons().firstOrNull()?.asJsonObject?.string("iconId").orEmpty()

    private fun iconUrl(iconId: String): String? =
        profileIcons().map { it.asJsonObject }.firstOrNull { it.string("iconId") == iconId }?.string("iconImageUrl")

    private fun tokenHeaders(tokens: AccountStore.Tokens) = mapOf(
        "aat" to tokens.accessToken,
        "aft" to tokens.refreshToken,
        "aat_expires_in" to tokens.expiresInSeconds.toString()
    )

    /** The account of the request's access token, if it has a live one. */
    private fun accountOf(req: Request): AccountStore.Account? =
        req.header("Authorization")?.takeIf { it.startsWith("Bearer ", ignoreCase = true) }?.substring(7)?.trim()
            ?.let { accounts.accountForAccessToken(it) }

    /** Adds the show to the account's My List, or takes it off ({"isFavorite": true|false}). */
    private fun setFavourite(account: AccountStore.Account, slug: String, req: Request): Response {
        if (content.show(slug) == null) return notFound()
        val favourite = req.json()?.boolean("isFavorite") ?: return badRequest("isFavorite is required")
        accounts.update { if (favourite) account.favouriteShows.add(slug) else account.favouriteShows.remove(slug) }
        return Response(200, mapOf("isFavorite" to favourite))
    }

    /**
     * Runs the call for the account of the request's access token: 401 without a live token;
     * 403 with "x-tvnz-error: InvalidProfileId" when the active-profile header names a profile
     * that is not the account's.
     */
    private fun withAccount(req: Request, call: (AccountStore.Account) -> Response): Response {
        val account = accountOf(req) ?: return Response(401, mapOf("error" to "a valid access token is required"))
        val profileId = req.header("x-tvnz-active-profile-id")
        if (!profileId.isNullOrEmpty() && account.profiles.none { it.id == profileId }) {
            return Response(403, mapOf("error" to "unknown profile"), mapOf("x-tvnz-error" to "InvalidProfileId"))
        }
        return call(account)
    }

    // ---------------------------------------------------------------- in-app messages

    /** 401 without an "Api-Key" header. */
    private fun withApiKey(req: Request, call: () -> Response): Response =
        if (req.header("Api-Key").isNullOrEmpty()) Response(401, mapOf("error" to "an Api-Key is required")) else call()

    /** {"recipientEmail", "campaignId", "html", "customPayload"}: keeps the message (201 with it). */
    private fun sendInApp(req: Request): Response {
        val body = req.json() ?: return badRequest("expected a JSON body")
        val email = body.string("recipientEmail")?.takeIf { it.contains('@') } ?: return badRequest("recipientEmail is required")
        val html = body.string("html") ?: return badRequest("html is required")
        val campaignId = body.get("campaignId")?.takeIf { it.isJsonPrimitive }?.asLong
        return Response(201, inApp.send(email, campaignId, html, body.get("customPayload")?.takeIf { it.isJsonObject }?.asJsonObject))
    }

    private fun inAppMessages(req: Request): Response {
        val email = req.query["email"] ?: return badRequest("email is required")
        val count = req.query["count"]?.toIntOrNull() ?: 100
        return Response(200, mapOf("inAppMessages" to inApp.messages(email, count)))
    }

    private fun consumeInApp(req: Request): Response {
        val body = req.json() ?: return badRequest("expected a JSON body")
        val email = body.string("email") ?: return badRequest("email is required")
        val messageId = body.string("messageId") ?: return badRequest("messageId is required")
        return if (inApp.consume(email, messageId)) Response(200, mapOf("msg" to "consumed")) else notFound()
    }

    // ---------------------------------------------------------------- config and time

    /**
     * The page type's screen name from config.json as a "segment-screen" event (in both the v1
     * and v2 lists); 404 for a page type it does not know.
     */
    private fun analytics(req: Request): Response {
        val analytics = config.getAsJsonObject("analytics")
        val pageType = req.query["pageType"] ?: return badRequest("pageType is required")
        val screen = analytics.getAsJsonObject("screens")[pageType]?.asString ?: return notFound()
        val events = listOf(mapOf("type" to "segment-screen", "name" to screen))
        return Response(200, mapOf(
            "baseProperties" to analytics["baseProperties"], "commonProperties" to analytics["baseProperties"],
            "events" to events, "tvnzEvents" to events
        ))
    }

    /**
     * A GraphQL query of the form "{dateTime}" (fields separated by commas or spaces). Known
     * field: dateTime (alias datetime), the current time in New Zealand as
     * "yyyy-MM-dd'T'HH:mmZ". Unknown fields come back as GraphQL errors.
     */
    private fun graphQl(req: Request): Response {
        val query = req.query["query"]?.trim() ?: return badRequest("query is required")
        if (!query.startsWith("{") || !query.endsWith("}")) {
            return Response(200, mapOf("errors" to listOf(mapOf("message" to "Syntax error in query"))))
        }
        val fields = query.substring(1, query.length - 1).split(',', ' ', '\n', '\t').filter { it.isNotBlank() }
        val data = LinkedHashMap<String, Any?>()
        val errors = ArrayList<Map<String, Any?>>()
        for (field in fields) {
            when (field) {
                "dateTime", "datetime" -> data[field] = nowInNewZealand()
                else -> errors.add(mapOf("message" to "Cannot query field \"$field\" on type \"Query\""))
            }
        }
        return Response(200, if (errors.isEmpty()) mapOf("data" to data) else mapOf("data" to null, "errors" to errors))
    }

    private fun nowInNewZealand(): String {
        val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mmZ", Locale.ENGLISH)
        format.timeZone = TimeZone.getTimeZone("Pacific/Auckland")
        return format.format(Date())
    }

    // ---------------------------------------------------------------- helpers

    private fun JsonObject.string(name: String): String? = get(name)?.takeIf { it.isJsonPrimitive }?.asString

    private fun JsonObject.int(name: String): Int? = get(name)?.takeIf { it.isJsonPrimitive }?.let {
        try { it.asInt } catch (e: NumberFormatException) { null }
    }

    private fun JsonObject.boolean(name: String): Boolean? = get(name)?.takeIf { it.isJsonPrimitive }?.asBoolean

    private fun decode(text: String) = URLDecoder.decode(text, StandardCharsets.UTF_8)

    companion object {
        private fun loadJson(name: String): JsonObject {
            val stream = StandInServer::class.java.getResourceAsStream("data/$name")
                ?: error("stand-in server data file standin/server/data/$name is not on the class path")
            return stream.use { JsonParser.parseReader(it.reader(StandardCharsets.UTF_8)).asJsonObject }
        }
    }
}
