// Stand-in for the vstb7 SDK's download analytics session (the SDK runtime is not here); see ApplicationSession.
package download

import application.AnalyticsSession
import errors.Error
import model.DownloadInfo
import model.ReportingData

class DownloadSession internal constructor(val reportingData: ReportingData) : AnalyticsSession("download") {
    fun start(download: DownloadInfo) = begin(mapOf("id" to download.id, "url" to download.url) + download.metadata)
    fun update(download: DownloadInfo) = report("update", mapOf("id" to download.id) + download.metadata)
    fun stop(error: Error?) = end(error)
}
