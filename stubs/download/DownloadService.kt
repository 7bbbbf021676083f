// Stand-in for the vstb7 SDK's download service (the SDK runtime is not here): the foreground service that
// media3 would run downloads in; without it declared the SDK's manager runs them in the app's process.
package download

import android.app.Notification
import androidx.media3.exoplayer.offline.Download
import androidx.media3.exoplayer.offline.DownloadService as ExoDownloadService
import androidx.media3.exoplayer.scheduler.Scheduler

class DownloadService : ExoDownloadService(FOREGROUND_NOTIFICATION_ID_NONE) {
    override fun getDownloadManager() = throw UnsupportedOperationException("downloads run in the app's process")
    override fun getScheduler(): Scheduler? = null
    override fun getForegroundNotification(downloads: MutableList<Download>, notMetRequirements: Int): Notification =
        throw UnsupportedOperationException("no foreground notification")
}
