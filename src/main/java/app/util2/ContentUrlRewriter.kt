/*
 * Rewrites a path containing the show-content marker into a /shows/…/episodes/… path; any other
 * string is returned unchanged.
 */
package app.util2

object ContentUrlRewriter {
    fun rewriteContentUrl(contentUrl: String): String {
        if (!contentUrl.contains("/content/tvnz"))
            return contentUrl

        val dash = contentUrl.indexOf("-")
        val slash = contentUrl.indexOf("/")
        var endIndex = contentUrl
        if (dash > slash) // cut at the first '-' only when it comes after the first '/'
            endIndex = contentUrl.substring(0, dash)

        val trimmed = when {
            contentUrl.startsWith("/video") ->
                endIndex.replace("/video/content/tvnz/ondemand/shows/","")
            else ->
                endIndex.replace("/content/tvnz/ondemand/shows/","")
        }

        var trimmedEpisodeUrl = trimmed.substring(1)

        // Paths with either ibms marker skip this join, so only their first '/' is replaced by
        // /episodes/.
        if (!trimmedEpisodeUrl.contains("ibms+show") && !trimmedEpisodeUrl.contains("ibms+contentTitle"))
        {
            val splitIndex = trimmedEpisodeUrl.indexOf("/")
            val categoryAndSlug = trimmedEpisodeUrl.substring(0, splitIndex)
            val contentName = trimmedEpisodeUrl.substring(splitIndex + 1)
            // The first two segments merge with a hyphen, so show/season/ep becomes
            // show-season/ep.
            trimmedEpisodeUrl = "$categoryAndSlug-$contentName"
        }

        // Split at the first '/' and place the rest under /episodes/.
        val firstSlash = trimmedEpisodeUrl.indexOf("/")
        val categoryAndSlug = trimmedEpisodeUrl.substring(0, firstSlash)
        val contentName = trimmedEpisodeUrl.substring(firstSlash + 1)
        // Continuing the example, show-season/ep becomes show-season/episodes/ep, and the method
        // returns /shows/show-season/episodes/ep.
        trimmedEpisodeUrl = "${categoryAndSlug}/episodes/$contentName"

        return "/shows/$trimmedEpisodeUrl"
    }
}
