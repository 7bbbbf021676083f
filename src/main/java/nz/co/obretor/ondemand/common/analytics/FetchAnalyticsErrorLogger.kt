/*
 * Serves as SegmentHelper's subscribe error handler, logging each throwable with its localized
 * message or blank.
 */
package nz.co.obretor.ondemand.common.analytics

import com.orhanobut.logger.Logger

internal object FetchAnalyticsErrorLogger : (Throwable) -> Unit {
  override fun invoke(e: Throwable) {
    Logger.e(e, e.localizedMessage ?: "")
  }
}
