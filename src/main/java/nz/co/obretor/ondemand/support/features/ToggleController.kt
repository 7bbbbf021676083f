/*
 * Caches feature toggles from ConsumerServiceBroker in a shared map, and every access to it in
 * this object is synchronized on the map. A forced reload replaces the cache and stores the fetch
 * time in shared preferences. getToggles returns a copy of the cache only while the cache is
 * non-empty and that stored time is under 30 seconds old. FeatureFlag objects read the cache
 * directly, so they report disabled until a load fills it.
 */
package nz.co.obretor.ondemand.support.features

import com.orhanobut.logger.Logger
import io.reactivex.Single
import java.util.Date
import java.util.HashMap
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.model.FeatureToggle
import nz.co.obretor.ondemand.common.service.ConsumerServiceBroker
import schedulers.SchedulerProvider

object ToggleController {
	@JvmField
	val toggleCache = HashMap<String, FeatureToggle>()

	fun forceReloadToggles(): Single<Map<String, FeatureToggle>> {
		return ConsumerServiceBroker.instance
				.getToggles()
				.map { it: Map<String, FeatureToggle> ->
					synchronized(toggleCache) {
						// Clearing and refilling under one lock means readers never see a
						// half-replaced cache, and toggles missing from the new response drop out.
						toggleCache.clear()
						toggleCache.putAll(it)
					}
					Logger.w("toggles=$it")
					// getToggles compares this millisecond timestamp with the current time to
					// judge freshness.
					OnDemandApp.instance.preferences.sharedPreferences.edit()
							.putLong("KEY_TOGGLE_UPDATE", Date().time).apply()
					it
				}
	}

	abstract class FeatureFlag(val key: String, enabledOnTv: Boolean? = null, product: String? = null) {
		val isEnabled: Boolean
			get() {
				val feature = synchronized(toggleCache) { toggleCache[key] }
				return feature?.enabled ?: false
			}

		object NewsOverlayFlag : FeatureFlag("tvnz-news-overlay", true)

		object SmartwatchFlag : FeatureFlag("mobile-smartwatch-changes-2024", true)

		object SportPreloadFlag : FeatureFlag("sport-preload-manifest", true) {
			// Falls back to 90 when no threshold is configured
			val threshold: Int
				get() {
					val strValue = synchronized(toggleCache) {
						// A value in properties wins over one in unrecognisedProperties, and a
						// non-numeric value makes toInt below throw NumberFormatException.
						toggleCache[key]?.config?.properties?.get("threshold") ?:
						toggleCache[key]?.config?.unrecognisedProperties?.get("threshold")
					} ?: "90"
					return strValue.toInt()
				}
		}
	}

	// Serves the cached toggles when they were refreshed less than 30 seconds ago
	fun getToggles(): Single<Map<String, FeatureToggle>> {
		if (OnDemandApp.instance.preferences.sharedPreferences.getLong("KEY_TOGGLE_UPDATE", 0L) != 0L) {
			val savedDate = Date(OnDemandApp.instance.preferences.sharedPreferences.getLong("KEY_TOGGLE_UPDATE", 0L))
			val currentDate = Date()
			// For example, a stamp of 1,000,000 ms and a current time of 1,045,500 ms give
			// -45,500/1000 = -45, abs 45, so the toggles reload; abs also covers a stamp in the
			// future.
			val diff = Math.abs(((savedDate.time - currentDate.time) / 1000).toInt())
			if (synchronized(toggleCache) { toggleCache.isEmpty() } || diff >= 30) {
				return forceReloadToggles()
			}
			// The copy keeps callers from iterating the live map outside the lock.
			return Single.just(synchronized(toggleCache) { HashMap(toggleCache) })
		} else {
			return forceReloadToggles()
		}
	}

	/**
	 * Both success and error invoke callback, so it signals completion rather than success.
	 */
	fun reloadToggles(callback: () -> Unit) {
		getToggles()
				.subscribeOn(SchedulerProvider.scheduler())
				.subscribe({ callback() }, { callback() })
	}

	fun reloadToggles(callback: () -> Unit, onError: (Throwable) -> Unit) {
		getToggles()
				.subscribeOn(SchedulerProvider.scheduler())
				.subscribe({ callback() }, { onError(it) })
	}

	fun forceReloadToggles(callback: () -> Unit) {
		forceReloadToggles()
				.subscribeOn(SchedulerProvider.scheduler())
				.subscribe({ callback() }, { callback() })
	}

	fun forceReloadToggles(callback: () -> Unit, onError: (Throwable) -> Unit) {
		forceReloadToggles()
				.subscribeOn(SchedulerProvider.scheduler())
				.subscribe({ callback() }, { onError(it) })
	}
}
