/*
 * Stand-in for the app's REST server (the content service, whose real server can't be had):
 * shows, episodes, menu, pages and the live TV channels with their day's schedule, built from
 * content.json in the JSON shapes the app's models
 * read (play.model.page.Page, Show, ShowVideo, MenuDto, SearchResult, ...).
 */
package standin.server

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.time.LocalDate
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter

/**
 * The content the server holds. Hrefs follow the content API:
 * a show is /api/v1/android/play/shows/<slug>, its episodes list .../episodes, an episode
 * /api/v1/android/play/videos/<slug>-s<season>e<episode>; the app path of a show page is
 * /shows/<slug>, its page API address /api/v5/android/play/page/shows/<slug>.
 * A show page has the show's hero, its episodes in season tabs (one list per season, .../episodes?season=N)
 * and a row of other shows. A category page (/categories/<slug>) has the category's hero and a grid of
 * its shows, [GRID_PAGE_SIZE] at a time: the grid's nextPage loads the next ones from
 * /api/v1/android/play/modules/category/<slug>?page=N. My List (/categories/my-list) is a grid of the account's
 * favourite shows.
 */
class ContentCatalog(data: JsonObject) {

    /** An episode; a [live] one plays as a live stream (its page and tiles open the live episode player). */
    class Episode(val season: Int, val number: Int, val name: String, val duration: String, val onTime: String?, val live: Boolean = false,
                  val synopsis: String? = null)

    /**
     * A show; one with [sections] has its page's episodes and other shows as sections of a section list
     * (Episodes, More Like This) rather than as rows. A movie has [movie] set: its page's note (a rich text row) and the ad unit of its page's
     * ad row, and it is listed in the Movies category; its hero plays its one video, and its [trailer] (a video of season 0) where
     * it has one.
     */
    class Show(val slug: String, val title: String, val synopsis: String, val episodes: List<Episode>, val movie: JsonObject? = null,
               val sections: Boolean = false) {
        val trailer: Episode? = movie?.getAsJsonObject("trailer")?.let { Episode(0, 1, it["name"].asString, it["duration"].asString, null) }
    }

    /**
     * A row of a listed page: a module of [type] (an item strip unless the row names another) in
     * [slot] (main unless named), with its own fields in [json] (a rich text's text, a PrinoTra
     * list's named sections, an advert's ad unit).
     */
    class Row(val title: String?, val showSlugs: List<String>, val type: String = "itemStrip", val slot: String = "main", val json: JsonObject = JsonObject())

    class PageData(val path: String, val title: String, val rows: List<Row>)

    class Slot(val title: String, val episodeName: String?, val synopsis: String?, val minutes: Long)

    class Channel(val id: String, val title: String, val schedule: List<Slot>, val socialList: JsonElement? = null)
    class Category(val slug: String, val title: String, val synopsis: String, val showSlugs: List<String>)

    class NewsVideo(val id: String, val title: String, val duration: String)

    /** A live sport event: its video plays the event's live stream. */
    class SportVideo(val id: String, val title: String, val json: JsonObject)

    private val shows = LinkedHashMap<String, Show>()
    private val pages = LinkedHashMap<String, PageData>()
    private val menu = ArrayList<Pair<String, String>>()
    private val channels = LinkedHashMap<String, Channel>()
    private val categories = LinkedHashMap<String, Category>()
    private val news = LinkedHashMap<String, NewsVideo>()
    private val sport = LinkedHashMap<String, SportVideo>()

    init {
        for (element in data.getAsJsonArray("shows")) {
            val show = element.asJsonObject
            val episodes = show.getAsJsonArray("episodes").map {
                val e = it.asJsonObject
                Episode(e["season"].asInt, e["episode"].asInt, e["name"].asString, e["duration"].asString,
                    e["onTime"]?.takeIf { t -> !t.isJsonNull }?.asString, e["live"]?.asBoolean == true, e["synopsis"]?.asString)
            }
            val slug = show["slug"].asString
            shows[slug] = Show(slug, show["title"].asString, show["synopsis"].asString, episodes, show.getAsJsonObject("movie"),
                show["sections"]?.asBoolean == true)
        }
        for (element in data.getAsJsonArray("pages")) {
            val page = element.asJsonObject
            val rows = page.getAsJsonArray("rows").map {
                val r = it.asJsonObject
                Row(r["title"]?.asString, r.getAsJsonArray("shows")?.map { s -> s.asString }.orEmpty(),
                    r["type"]?.asString ?: "itemStrip", r["slot"]?.asString ?: "main", r)
            }
            pages[page["path"].asString] = PageData(page["path"].asString, page["title"].asString, rows)
        }
        data.getAsJsonArray("categories")?.forEach { element ->
            val c = element.asJsonObject
            val slug = c["slug"].asString
            categories[slug] = Category(slug, c["title"].asString, c["synopsis"].asString, c.getAsJsonArray("shows").map { it.asString })
        }
        for (element in data.getAsJsonArray("menu")) {
            val item = element.asJsonObject
            menu.add(item["label"].asString to item["link"].asString)
        }
        data.getAsJsonArray("news")?.forEach { element ->
            val n = element.asJsonObject
            news[n["id"].asString] = NewsVideo(n["id"].asString, n["title"].asString, n["duration"].asString)
        }
        data.getAsJsonArray("sport")?.forEach { element ->
            val v = element.asJsonObject
            sport[v["id"].asString] = SportVideo(v["id"].asString, v["title"].asString, v)
        }
        data.getAsJsonArray("channels")?.forEach { element ->
            val channel = element.asJsonObject
            val schedule = channel.getAsJsonArray("schedule").map {
                val slot = it.asJsonObject
                Slot(slot["title"].asString, slot["episodeName"]?.asString, slot["synopsis"]?.asString, slot["minutes"].asLong)
            }
            channels[channel["id"].asString] = Channel(channel["id"].asString, channel["title"].asString, schedule, channel["socialList"])
        }
    }

    fun showHref(slug: String) = "$SHOWS/$slug"

    private fun episodesHref(slug: String) = "$SHOWS/$slug/episodes"

    private fun episodeHref(show: Show, episode: Episode) = "$VIDEOS/${show.slug}-s${episode.season}e${episode.number}"

    private fun showLink(slug: String) = "/shows/$slug"

    private fun pageHref(link: String) = "$PAGE_API$link"

    fun menu(): Map<String, Any?> = mapOf(
        "items" to menu.map { (label, link) -> mapOf("type" to "link", "label" to label, "link" to link, "href" to pageHref(link)) }
    )

    /**
     * The page at an app path ("/", "/shows", "/shows/<slug>", "/categories/<slug>", "/categories/my-list");
     * null when there is none. [favourites] are the slugs on the asking account's My List (null
     * when the request has no account).
     */
    fun page(path: String, favourites: Set<String>? = null): Map<String, Any?>? {
        val normalised = if (path.length > 1) path.trimEnd('/') else path
        pages[normalised]?.let { return listPage(it, favourites) }
        if (normalised == LIVE_TV) {
            return liveTvPage(ZonedDateTime.now(NZ))
        }
        EPISODE_PAGE.matchEntire(normalised)?.let { m ->
            return episode("${m.groupValues[1]}-${m.groupValues[2]}")?.let { (show, episode) -> episodePage(show, episode) }
        }
        if (normalised.startsWith("$LIVE_TV/")) {
            return channels[normalised.removePrefix("$LIVE_TV/")]?.let { channelPage(it) }
        }
        if (normalised.startsWith("$NEWS/")) {
            return news[normalised.removePrefix("$NEWS/")]?.let { newsPage(it) }
        }
        if (normalised.startsWith("$SPORT/")) {
            return sport[normalised.removePrefix("$SPORT/")]?.let { sportPage(it) }
        }
        if (normalised.startsWith("/shows/")) {
            val show = shows[normalised.removePrefix("/shows/")] ?: return null
            return showPage(show, favourites)
        }
        if (normalised == MY_LIST) {
            return myListPage(favourites.orEmpty())
        }
        if (normalised.startsWith("/categories/")) {
            val category = categories[normalised.removePrefix("/categories/")] ?: return null
            return categoryPage(category)
        }
        return null
    }

    /**
     * The sign-up show picker's page: every show, as the "registerForm" module of its hero slot.
     */
    fun onboardingPage(): Map<String, Any?> {
        val embedded = LinkedHashMap<String, Any?>()
        val items = shows.values.map { show ->
            embedded[showHref(show.slug)] = showJson(show)
            showLinkJson(show)
        }
        val module = mapOf("type" to "registerForm", "id" to "/onboarding#shows", "title" to "Pick your shows", "items" to items)
        val layout = mapOf("type" to "basicLayout", "slots" to mapOf("hero" to mapOf("modules" to listOf(module))))
        return pageJson("/onboarding", "page", "Onboarding", layout, embedded)
    }

    /**
     * Page [page] (from 1) of a category's grid: its shows, and the href of the next page while
     * there are more.
     */
    fun categoryGrid(slug: String, page: Int): Map<String, Any?>? {
        val category = categories[slug] ?: return null
        return gridModule(category, page)
    }

    fun show(slug: String): Map<String, Any?>? = shows[slug]?.let { showJson(it) }

    fun episodes(slug: String, season: Int? = null): Map<String, Any?>? {
        val show = shows[slug] ?: return null
        val embedded = LinkedHashMap<String, Any?>()
        val links = show.episodes.filter { season == null || it.season == season }.map { episode ->
            embedded[episodeHref(show, episode)] = episodeJson(show, episode)
            episodeLink(show, episode)
        }
        return mapOf(
            "type" to "showVideoList", "id" to (season?.let { seasonHref(slug, it) } ?: episodesHref(slug)), "label" to "Episodes",
            "content" to links, "_embedded" to embedded
        )
    }

    /**
     * Shows whose title or synopsis contains the query, ignoring case; all shows for a blank one.
     */
    fun search(query: String): Map<String, Any?> {
        val q = query.trim().lowercase()
        val results = shows.values
            .filter { q.isEmpty() || it.title.lowercase().contains(q) || it.synopsis.lowercase().contains(q) }
            .map { showJson(it) }
        return mapOf("results" to results)
    }

    private fun listPage(page: PageData, favourites: Set<String>?): Map<String, Any?> {
        val embedded = LinkedHashMap<String, Any?>()
        val links = { slugs: List<String> ->
            slugs.mapNotNull { slug ->
                val show = shows[slug] ?: return@mapNotNull null
                embedded[showHref(slug)] = showJson(show, favourites?.contains(slug))
                showLinkJson(show)
            }
        }
        val slots = LinkedHashMap<String, MutableList<Map<String, Any?>>>()
        page.rows.forEachIndexed { index, row ->
            val module = linkedMapOf<String, Any?>("type" to row.type, "id" to "${page.path}#row${index + 1}", "title" to row.title)
            when (row.type) {
                "richText" -> module["plainText"] = row.json["text"].asString
                "thirdPartyAdvert" -> module["advertising"] = mapOf(
                    "adUnitPath" to row.json["adUnitPath"].asString, "targeting" to mapOf("page" to page.path.trim('/')))
                "prinoTraList" -> module["sections"] = row.json.getAsJsonArray("sections").map {
                    val section = it.asJsonObject
                    mapOf("type" to "prinoTraSection", "name" to section["name"].asString,
                        "items" to links(section.getAsJsonArray("shows").map { s -> s.asString }))
                }
                "featuredFavourites" -> {
                    module["items"] = links(favourites.orEmpty().filter { it in shows }.toList())
                    module["displayNoFavouritesMessage"] = true
                    module["noFavourites"] = mapOf("text" to "Nothing on My List yet. Add shows with {plus} on their page.")
                }
                // A row may list episodes ("<slug>-s<season>e<episode>") after its shows, then live sport events and news videos.
                else -> module["items"] = links(row.showSlugs) + (row.json.getAsJsonArray("episodes")?.mapNotNull { id ->
                    val (show, episode) = episode(id.asString) ?: return@mapNotNull null
                    embedded[episodeHref(show, episode)] = episodeJson(show, episode)
                    episodeLink(show, episode)
                } ?: emptyList()) + row.json.getAsJsonArray("sport")?.mapNotNull { id ->
                    // A row's live sport events: tiles that open the event's player.
                    val video = sport[id.asString] ?: return@mapNotNull null
                    embedded["$VIDEOS/${video.id}"] = sportVideoJson(video)
                    mapOf("href" to "$VIDEOS/${video.id}", "type" to "sportVideo", "label" to video.title)
                }.orEmpty() + row.json.getAsJsonArray("news")?.mapNotNull { id ->
                    // Then its news videos: tiles that open the news player.
                    val video = news[id.asString] ?: return@mapNotNull null
                    embedded["$VIDEOS/${video.id}"] = newsVideoJson(video)
                    mapOf("href" to "$VIDEOS/${video.id}", "type" to "newsVideo", "label" to video.title)
                }.orEmpty()
            }
            slots.getOrPut(row.slot) { ArrayList() }.add(module)
        }
        val layout = mapOf("type" to "basicLayout", "slots" to slots.mapValues { mapOf("modules" to it.value) })
        return pageJson(page.path, "page", page.title, layout, embedded)
    }

    private fun seasonHref(slug: String, season: Int) = "${episodesHref(slug)}?season=$season"

    private fun showPage(show: Show, favourites: Set<String>?): Map<String, Any?> {
        val embedded = LinkedHashMap<String, Any?>()
        embedded[showHref(show.slug)] = showJson(show, favourites?.contains(show.slug))
        val seasons = show.episodes.map { it.season }.distinct().sorted()
        val tabs = seasons.map { mapOf("label" to "Season $it", "href" to seasonHref(show.slug, it)) }
        val hero = mapOf("type" to "showHero", "id" to "${showLink(show.slug)}#hero", "showHref" to showHref(show.slug))
        val episodes = mapOf(
            "type" to "showVideoCollection", "id" to "${showLink(show.slug)}#episodes", "label" to "Episodes",
            "lists" to tabs, "defaultListHref" to tabs.lastOrNull()?.get("href")
        )
        val others = shows.values.filter { it.slug != show.slug }.map { other ->
            embedded[showHref(other.slug)] = showJson(other)
            showLinkJson(other)
        }
        val belt = mapOf("type" to "itemStrip", "id" to "${showLink(show.slug)}#more", "title" to "You May Also Like", "items" to others)
        val main = show.movie?.let { movie ->
            // The movie's video, which its hero plays.
            show.episodes.firstOrNull()?.let { embedded[episodeHref(show, it)] = episodeJson(show, it) }
            listOf(
                mapOf("type" to "richText", "id" to "${showLink(show.slug)}#note", "plainText" to movie["note"].asString),
                mapOf("type" to "thirdPartyAdvert", "id" to "${showLink(show.slug)}#ad",
                    "advertising" to mapOf("adUnitPath" to movie["adUnitPath"].asString, "targeting" to mapOf("show" to show.slug))),
                belt
            )
        } ?: if (show.sections) {
            val episodesSection = "${showLink(show.slug)}/sections/episodes"
            val similarSection = "${showLink(show.slug)}/sections/similar"
            embedded[episodesSection] = sectionJson(episodesSection, "episodes", episodes)
            embedded[similarSection] = sectionJson(similarSection, "similarContent",
                mapOf("type" to "featuredContent", "id" to "$similarSection#shows", "title" to "More Like This", "items" to others))
            listOf(mapOf("type" to "sectionModuleList", "id" to "${showLink(show.slug)}#sections", "defaultSectionHref" to episodesSection,
                "sections" to listOf(mapOf("href" to episodesSection, "label" to "Episodes"), mapOf("href" to similarSection, "label" to "More Like This"))))
        } else listOf(episodes, belt)
        val layout = mapOf(
            "type" to "showLayout", "showHref" to showHref(show.slug),
            "slots" to mapOf("hero" to mapOf("modules" to listOf(hero)), "main" to mapOf("modules" to main))
        )
        return pageJson(showLink(show.slug), "show", show.title, layout, embedded)
    }

    /** The show and episode of an episode id ("<slug>-s<season>e<episode>"); null when there is none. */
    private fun sectionJson(href: String, sectionType: String, module: Map<String, Any?>) = mapOf(
        "type" to "sectionModule", "id" to href, "sectionType" to sectionType,
        "layout" to mapOf("type" to "basicLayout", "slots" to mapOf("main" to mapOf("modules" to listOf(module))))
    )

    fun episode(id: String): Pair<Show, Episode>? = shows.values.asSequence()
        .flatMap { show -> (show.episodes + listOfNotNull(show.trailer)).asSequence().map { show to it } }
        .firstOrNull { (show, episode) -> episodeHref(show, episode) == "$VIDEOS/$id" }

    private fun episodeLink(show: Show, episode: Episode, app: Boolean): String =
        if (app) "${showLink(show.slug)}/s${episode.season}e${episode.number}" else pageHref(episodeLink(show, episode, true))

    /** A channel by its id. */
    fun channel(id: String): Channel? = channels[id]

    /**
     * The player page of a live channel: its video player module, the channel with the programme it plays
     * now, and its playback item (whose payload the server fills with the live playback data).
     */
    private fun channelPage(channel: Channel): Map<String, Any?> {
        val href = "$EPG/${channel.id}"
        val playbackHref = "$href/playback"
        val now = ZonedDateTime.now(NZ)
        val playing = programmes(channel, now.toLocalDate()).firstOrNull { !now.isBefore(it.start) && now.isBefore(it.end) }
        val embedded = linkedMapOf<String, Any?>(href to mapOf("type" to "channel", "id" to href, "title" to channel.title, "programmeNowPlayingHref" to playing?.id, "socialList" to channel.socialList), playbackHref to mapOf("type" to "brightcovePlayback", "id" to playbackHref))
        playing?.let { embedded[it.id] = it.json }
        val player = mapOf("type" to "videoPlayer", "id" to "$href#player", "href" to href)
        val layout = mapOf("type" to "videoLayout", "slots" to mapOf("main" to mapOf("modules" to listOf(player))))
        return pageJson("$LIVE_TV/${channel.id}", "video", channel.title, layout, embedded)
    }

    /**
     * The player page of an episode: its video player module, the episode, its show and its playback item (whose
     * payload the server fills with the playback data).
     */
    private fun episodePage(show: Show, episode: Episode): Map<String, Any?> {
        val href = episodeHref(show, episode)
        val playbackHref = "$href/playback"
        val embedded = linkedMapOf<String, Any?>(href to episodeJson(show, episode), playbackHref to mapOf("type" to "brightcovePlayback", "id" to playbackHref),
            showHref(show.slug) to showJson(show))
        val player = mapOf("type" to "videoPlayer", "id" to "$href#player", "href" to href)
        // The player page's layout names the episode's video player, as the app's player reads it, and the show's next
        // episode (if any) in its player overlay, the post-play that plays it after a 15 s count.
        val slots = linkedMapOf<String, Any?>("main" to mapOf("modules" to listOf(player)))
        show.episodes.getOrNull(show.episodes.indexOf(episode) + 1)?.let { next ->
            embedded[episodeHref(show, next)] = episodeJson(show, next)
            slots["playerOverlay"] = mapOf("modules" to listOf(mapOf("type" to "episodeRow", "href" to episodeHref(show, next), "timeout" to "PT15S")))
        }
        val layout = mapOf("type" to "showEpisodeLayout", "video" to mapOf("href" to href), "slots" to slots)
        return pageJson(episodeLink(show, episode, true), "video", episode.name, layout, embedded) + videoAnalytics(show, episode)
    }

    /**
     * A player page's analytics: a Segment track bundle per video event with the episode's properties, v1 ("analytics",
     * by the event's action, and the Youbora configuration) and v2 ("tvnzAnalytics", by its name).
     */
    private fun videoAnalytics(show: Show, episode: Episode): Map<String, Any?> {
        val v1 = mapOf("showId" to show.slug, "videoId" to "${show.slug}-s${episode.season}e${episode.number}", "episodeName" to episode.name)
        val v2 = mapOf("show_id" to v1["showId"], "video_id" to v1["videoId"], "episode_name" to episode.name)
        fun bundles(events: List<String>, properties: Map<String, String?>) = events.map { mapOf("type" to "segment-track", "event" to it, "properties" to properties) }
        val youbora = mapOf("type" to "youbora-config", "accountCode" to "standin", "videoTitle" to "${show.title}: ${episode.name}")
        return mapOf("analytics" to bundles(listOf("play", "pause", "abandon", "completed", "scrubJump", "openPIP", "closePIP"), v1) + youbora,
            "tvnzAnalytics" to bundles(listOf("video_play", "video_pause", "video_abandon", "video_complete", "video_scrub_jump", "video_open_pip", "video_close_pip"), v2))
    }

    fun newsVideo(id: String): NewsVideo? = news[id]

    /** A news video as the content service embeds it (its page's API href as its own, the media it plays). */
    fun newsVideoJson(video: NewsVideo): Map<String, Any?> = mapOf(
        "type" to "newsVideo", "id" to "$VIDEOS/${video.id}", "videoId" to video.id, "title" to video.title,
        "href" to pageHref("$NEWS/${video.id}"), "media" to mapOf("id" to video.id, "source" to "news", "duration" to video.duration)
    )

    /** The player page of a news video: the video and its playback item (whose payload the server fills, as an episode's). */
    private fun newsPage(video: NewsVideo): Map<String, Any?> {
        val href = "$VIDEOS/${video.id}"
        val embedded = linkedMapOf<String, Any?>(href to newsVideoJson(video), "$href/playback" to mapOf("type" to "brightcovePlayback", "id" to "$href/playback"))
        val player = mapOf("type" to "videoPlayer", "id" to "$href#player", "href" to href)
        return pageJson("$NEWS/${video.id}", "video", video.title, mapOf("type" to "videoLayout", "slots" to mapOf("main" to mapOf("modules" to listOf(player)))), embedded)
    }

    fun sportVideo(id: String): SportVideo? = sport[id]

    /** A live sport event as the content service embeds it: its page's API href as its own, the live media it plays. */
    fun sportVideoJson(video: SportVideo): Map<String, Any?> = mapOf(
        "type" to "sportVideo", "id" to "$VIDEOS/${video.id}", "videoId" to video.id, "title" to video.title,
        "shortTitle" to video.json["shortTitle"]?.asString, "phase" to video.json["phase"]?.asString,
        "classification" to video.json["classification"]?.asString, "videoType" to "LIVE",
        "href" to pageHref("$SPORT/${video.id}"), "media" to mapOf("id" to video.id, "source" to "live")
    )

    /** The player page of a live sport event: the video and its playback item (whose payload the server fills, as a channel's). */
    private fun sportPage(video: SportVideo): Map<String, Any?> {
        val href = "$VIDEOS/${video.id}"
        val embedded = linkedMapOf<String, Any?>(href to sportVideoJson(video), "$href/playback" to mapOf("type" to "brightcovePlayback", "id" to "$href/playback"))
        val player = mapOf("type" to "videoPlayer", "id" to "$href#player", "href" to href)
        return pageJson("$SPORT/${video.id}", "video", video.title, mapOf("type" to "videoLayout", "slots" to mapOf("main" to mapOf("modules" to listOf(player)))), embedded)
    }

    /**
     * The channels, each with what plays at [now] and its schedule for that day in New Zealand:
     * its slots one after another from midnight, over again until the day ends.
     */
    private fun liveTvPage(now: ZonedDateTime): Map<String, Any?> {
        val day = now.toLocalDate()
        val embedded = LinkedHashMap<String, Any?>()
        val items = channels.values.map { channel ->
            val scheduleHref = "$EPG/${channel.id}/schedule?date=$day"
            val programmes = programmes(channel, day)
            programmes.forEach { embedded[it.id] = it.json }
            val playing = programmes.firstOrNull { !now.isBefore(it.start) && now.isBefore(it.end) }
            embedded[scheduleHref] = mapOf("type" to "epgChannelSchedule", "id" to scheduleHref, "programmes" to programmes.map { it.id })
            embedded["$EPG/${channel.id}"] = mapOf(
                "type" to "channel", "id" to "$EPG/${channel.id}", "title" to channel.title,
                "scheduleHref" to scheduleHref, "programmeNowPlayingHref" to playing?.id,
                "page" to mapOf("href" to pageHref("$LIVE_TV/${channel.id}"), "link" to "$LIVE_TV/${channel.id}")
            )
            mapOf("href" to "$EPG/${channel.id}", "type" to "channel", "label" to channel.title)
        }
        val module = mapOf("type" to "itemStrip", "id" to "$LIVE_TV#channels", "title" to "Channels", "items" to items)
        return pageJson(LIVE_TV, "page", "Live TV", mapOf("type" to "basicLayout", "slots" to mapOf("main" to mapOf("modules" to listOf(module)))), embedded)
    }

    private class Programme(val id: String, val start: ZonedDateTime, val end: ZonedDateTime, val json: Map<String, Any?>)

    private fun programmes(channel: Channel, day: LocalDate): List<Programme> {
        val result = ArrayList<Programme>()
        val end = day.plusDays(1).atStartOfDay(NZ)
        var start = day.atStartOfDay(NZ)
        while (channel.schedule.any { it.minutes > 0 } && start.isBefore(end)) {
            for (slot in channel.schedule) {
                if (!start.isBefore(end)) break
                val stop = start.plusMinutes(slot.minutes)
                val id = "$EPG/${channel.id}/programmes/${start.format(ID_TIME)}"
                result.add(Programme(id, start, stop, mapOf(
                    "type" to "programme", "id" to id, "title" to slot.title, "episodeName" to slot.episodeName,
                    "synopsis" to slot.synopsis, "onTime" to start.format(TIME), "offTime" to stop.format(TIME)
                )))
                start = stop
            }
        }
        return result
    }

    private fun categoryHref(slug: String) = "/api/v1/android/play/categories/$slug"

    private fun categoryJson(category: Category) = mapOf(
        "type" to "category", "id" to categoryHref(category.slug), "title" to category.title,
        "cover" to mapOf("coverImage" to mapOf("src" to "$IMAGES/${category.slug}-cover.jpg"))
    )

    private fun gridModule(category: Category, page: Int): Map<String, Any?> {
        val embedded = LinkedHashMap<String, Any?>()
        val from = (page - 1) * GRID_PAGE_SIZE
        val items = category.showSlugs.drop(from).take(GRID_PAGE_SIZE).mapNotNull { slug ->
            val show = shows[slug] ?: return@mapNotNull null
            embedded[showHref(slug)] = showJson(show)
            showLinkJson(show)
        }
        val next = if (from + GRID_PAGE_SIZE < category.showSlugs.size) "$CATEGORY_GRID/${category.slug}?page=${page + 1}" else null
        return mapOf(
            "type" to "contentGrid", "id" to "/categories/${category.slug}#grid", "title" to "All ${category.title}",
            "items" to items, "nextPage" to next, "_embedded" to embedded
        )
    }

    private fun categoryPage(category: Category): Map<String, Any?> {
        val embedded = LinkedHashMap<String, Any?>()
        embedded[categoryHref(category.slug)] = categoryJson(category)
        val header = mapOf("type" to "pageHeader", "id" to "/categories/${category.slug}#header", "title" to category.title, "synopsis" to category.synopsis)
        val layout = mapOf(
            "type" to "categoryLayout", "categoryHref" to categoryHref(category.slug),
            "slots" to mapOf("hero" to mapOf("modules" to listOf(header)), "main" to mapOf("modules" to listOf(gridModule(category, 1))))
        )
        return pageJson("/categories/${category.slug}", "category", category.title, layout, embedded)
    }

    private fun myListPage(favourites: Set<String>): Map<String, Any?> {
        val embedded = LinkedHashMap<String, Any?>()
        val items = favourites.mapNotNull { slug ->
            val show = shows[slug] ?: return@mapNotNull null
            embedded[showHref(slug)] = showJson(show, true)
            showLinkJson(show)
        }
        val grid = if (items.isEmpty()) {
            mapOf("type" to "featuredFavourites", "id" to "$MY_LIST#grid", "displayNoFavouritesMessage" to true,
                "noFavourites" to mapOf("text" to "Nothing on My List yet. Add shows with {plus} on their page."))
        } else {
            mapOf("type" to "contentGrid", "id" to "$MY_LIST#grid", "title" to "My List", "items" to items)
        }
        val layout = mapOf("type" to "categoryLayout", "categoryHref" to "my-list", "slots" to mapOf("main" to mapOf("modules" to listOf(grid))))
        return pageJson(MY_LIST, "category", "My List", layout, embedded)
    }

    private fun pageJson(path: String, type: String, title: String, layout: Map<String, Any?>, embedded: Map<String, Any?>) =
        mapOf("id" to path, "type" to type, "url" to path, "title" to title, "layout" to layout, "_embedded" to embedded)

    private fun showLinkJson(show: Show) =
        mapOf("href" to showHref(show.slug), "type" to "show", "link" to showLink(show.slug), "label" to show.title)

    private fun episodeLink(show: Show, episode: Episode) =
        mapOf("href" to episodeHref(show, episode), "type" to "showVideo", "label" to episode.name)

    private fun showJson(show: Show, favourite: Boolean? = null): Map<String, Any?> = mapOf(
        "preferences" to mapOf("isFavourite" to (favourite == true)),
        "preferencesHref" to "${showHref(show.slug)}/favourite",
        "type" to "show",
        "id" to showHref(show.slug),
        "showId" to show.slug,
        "title" to show.title,
        "synopsis" to show.synopsis,
        "coverImage" to mapOf("src" to "$IMAGES/${show.slug}-cover.jpg"),
        "page" to mapOf("href" to pageHref(showLink(show.slug)), "link" to showLink(show.slug)),
        "episodesAvailable" to show.episodes.size,
        "seasonsAvailable" to show.episodes.map { it.season }.distinct().size,
        "categories" to listOfNotNull(show.movie?.let {
            mapOf("type" to "category", "href" to categoryHref("movies"), "link" to "/categories/movies", "label" to "Movies")
        }),
        "releaseYear" to show.movie?.get("releaseYear")?.asInt,
        "watchAction" to show.movie?.let { show.episodes.firstOrNull() }?.let { mapOf("actionLabel" to "Play", "videoHref" to episodeHref(show, it)) },
        "trailersAction" to show.trailer?.let {
            mapOf("actionLabel" to "Trailer", "videoHref" to episodeHref(show, it), "link" to episodeLink(show, it, true))
        }
    )

    private fun episodeJson(show: Show, episode: Episode): Map<String, Any?> = mapOf(
        "type" to "showVideo",
        "id" to episodeHref(show, episode),
        "title" to show.title,
        "episodeName" to episode.name,
        "synopsis" to episode.synopsis,
        "labels" to mapOf("primary" to "S\${video.seasonNumber} E\${video.episodeNumber} · \${video.episodeName}", "secondary" to "\${video.publishedDateTime}"),
        "seasonNumber" to episode.season.toString(),
        "episodeNumber" to episode.number.toString(),
        "duration" to episode.duration,
        "certification" to show.movie?.get("certification")?.asString,
        "hasCaptions" to show.movie?.get("captions")?.asBoolean,
        "onTime" to episode.onTime,
        "showHref" to showHref(show.slug),
        "image" to mapOf("src" to "$IMAGES/${show.slug}-s${episode.season}e${episode.number}.jpg"),
        "page" to mapOf("href" to episodeLink(show, episode, false), "link" to episodeLink(show, episode, true)),
        "playbackHref" to "${episodeHref(show, episode)}/playback"
    ) + (if (episode.live) mapOf("publisherMetadata" to mapOf("type" to "live", "state" to "live", "dvrEnabled" to true)) else emptyMap())

    companion object {
        const val SHOWS = "/api/v1/android/play/shows"
        const val VIDEOS = "/api/v1/android/play/videos"
        const val PAGE_API = "/api/v5/android/play/page"
        const val IMAGES = "/content/images"
        const val EPG = "/api/v1/android/play/epg/channels"
        const val LIVE_TV = "/livetv"
        const val NEWS = "/news"
        const val SPORT = "/sport"
        private val EPISODE_PAGE = Regex("/shows/([^/]+)/(s\\d+e\\d+)")
        private val NZ: ZoneId = ZoneId.of("Pacific/Auckland")
        private val TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mmZ")
        private val ID_TIME = DateTimeFormatter.ofPattern("yyyyMMddHHmm")
        const val CATEGORY_GRID = "/api/v1/android/play/modules/category"
        const val MY_LIST = "/categories/my-list"
        const val GRID_PAGE_SIZE = 8
    }
}
