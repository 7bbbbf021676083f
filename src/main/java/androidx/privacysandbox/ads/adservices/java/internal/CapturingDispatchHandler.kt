/*
 * Lets one class serve as many two-value callbacks: it captures first and second at construction
 * and implements future, datatransport, ExoPlayer, Play services task and player-event interfaces.
 * Each override casts the captured pair to the types its kind expects. It then passes the pair,
 * with whatever the callback receives, to one static helper. The pair is read-only, so an instance
 * forwards the same values on every call. A wrong cast shows up only when the callback fires, not
 * when the instance is built. Kind numbers are chosen per method.
 */
package androidx.privacysandbox.ads.adservices.java.internal

import androidx.concurrent.futures.CallbackToFutureAdapter
import com.brightcove.player.event.Event
import com.brightcove.player.event.EventListener
import com.brightcove.player.model.Video
import com.brightcove.player.playback.MediaPlayerPlayback
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard
import com.google.android.exoplayer2.DeviceInfo
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Tracks
import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.exoplayer2.analytics.DefaultAnalyticsCollector
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.metadata.Metadata
import com.google.android.exoplayer2.source.TrackGroup
import com.google.android.exoplayer2.text.CueGroup
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelectionParameters
import com.google.android.exoplayer2.util.FlagSet
import com.google.android.exoplayer2.util.ListenerSet
import com.google.android.exoplayer2.video.VideoSize
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnCanceledListener
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler
import com.google.firebase.remoteconfig.internal.ConfigRealtimeHttpClient
import coroutines.SuspendBlock
import callbacks.Callback0
import nz.co.obretor.ondemand.common.UserContext
import java.util.Date

// One shared implementation for many two-value callbacks; `kind` selects the behaviour.
class CapturingDispatchHandler(
	val kind: Int,
	val first: Any,
	val second: Any,
) :
	CallbackToFutureAdapter.Resolver<Any>, SynchronizationGuard.CriticalSection<Any>,
	ListenerSet.Event<Any>, ListenerSet.IterationFinishedEvent<Any>,
	DefaultTrackSelector.TrackInfo.Factory<DefaultTrackSelector.TrackInfo<*>>, Continuation<Any, Any>,
	OnCanceledListener,
	EventListener {

	override fun attachCompleter(completer: CallbackToFutureAdapter.Completer<Any>): Any? {
		// Ignores kind. The value returned through the resolver is what the adapter uses as its
		// debug tag.
		return a(
			first as SuspendBlock,
			second,
			completer
		)
	}

	override fun create(
		i: Int,
		trackGroup: TrackGroup,
		iArr: IntArray
	): List<DefaultTrackSelector.TrackInfo<*>> {
		// Kind 14 reads second as a String and calls d; every other kind reads it as an IntArray
		// and calls c. Both pass first as Parameters and the track arguments unchanged.
		return when (kind) {
			14 -> {
				DefaultTrackSelector.d(
					first as DefaultTrackSelector.Parameters,
					second as String,
					i,
					trackGroup,
					iArr
				)
			}

			else -> {
				DefaultTrackSelector.c(
					first as DefaultTrackSelector.Parameters,
					second as IntArray,
					i,
					trackGroup,
					iArr
				)
			}
		}
	}

	override fun execute(): Any? {
		// Runs inside the guard's critical section. Kind 1 treats second as an Iterable and calls
		// g. Any other kind treats it as a Map and calls c.
		return when (kind) {
			1 -> {
				Uploader.g(
					first as Uploader,
					second as Iterable<*>
				)
			}

			else -> {
				Uploader.c(
					first as Uploader,
					second as Map<*, *>
				)
			}
		}
	}

	override fun invoke(o: Any?) {
		// Each listed kind picks the type of second and the matching collector helper. Kind 6, and
		// any other unlisted kind, falls to q with second read as a List.
		when (kind) {
			3 -> {
				DefaultAnalyticsCollector.B(
					first as AnalyticsListener.EventTime,
					second as Metadata,
					o as AnalyticsListener
				)
			}

			4 -> {
				DefaultAnalyticsCollector.G(
					first as AnalyticsListener.EventTime,
					second as DeviceInfo,
					o as AnalyticsListener
				)
			}

			5 -> {
				DefaultAnalyticsCollector.d0(
					first as AnalyticsListener.EventTime,
					second as TrackSelectionParameters,
					o as AnalyticsListener
				)
			}

			7 -> {
				DefaultAnalyticsCollector.N(
					first as AnalyticsListener.EventTime,
					second as VideoSize,
					o as AnalyticsListener
				)
			}

			8 -> {
				DefaultAnalyticsCollector.X(
					first as AnalyticsListener.EventTime,
					second as Tracks,
					o as AnalyticsListener
				)
			}

			9 -> {
				DefaultAnalyticsCollector.V(
					first as AnalyticsListener.EventTime,
					second as AudioAttributes,
					o as AnalyticsListener
				)
			}

			10 -> {
				DefaultAnalyticsCollector.P(
					first as AnalyticsListener.EventTime,
					second as Player.Commands,
					o as AnalyticsListener
				)
			}

			11 -> {
				DefaultAnalyticsCollector.J(
					first as AnalyticsListener.EventTime,
					second as CueGroup,
					o as AnalyticsListener
				)
			}

			12 -> {
				DefaultAnalyticsCollector.r(
					first as AnalyticsListener.EventTime,
					second as PlaybackParameters,
					o as AnalyticsListener
				)
			}

			else -> {
				DefaultAnalyticsCollector.q(
					first as AnalyticsListener.EventTime,
					second as List<*>,
					o as AnalyticsListener
				)
			}
		}
	}

	override fun invoke(o: Any?, flagSet: FlagSet) {
		// Ignores kind: first must be the collector itself and second the Player.
		DefaultAnalyticsCollector.h0(
			first as DefaultAnalyticsCollector,
			second as Player,
			o as AnalyticsListener, flagSet
		)
	}

	override fun onCanceled() {
		(first as UserContext).completeLogout(
			second as Callback0
		)
	}

	override fun processEvent(event: Event?) {
		// Only kind 0 reacts, passing the possibly null event through as is. Every other kind
		// drops the event silently.
		when (kind) {
			0 -> {
				MediaPlayerPlayback.i(first as MediaPlayerPlayback, second as Video, event)
			}
		}
	}

	override fun then(task: Task<Any>): Any? {
		// Kind 16 reads second as a Date and kind 17 as a string map. Every other kind treats
		// second as another Task and passes it with the completed one to the realtime client
		// helper.
		return when (kind) {
			16 -> {
				ConfigFetchHandler.d(
					first as ConfigFetchHandler,
					second as Date,
					task
				)
			}

			17 -> {
				ConfigFetchHandler.e(
					first as ConfigFetchHandler,
					second as Map<String?, String?>,
					task
				)
			}

			else -> {
				ConfigRealtimeHttpClient.a(
					first as ConfigRealtimeHttpClient,
					second as Task<*>,
					task
				)
			}
		}
	}
}
