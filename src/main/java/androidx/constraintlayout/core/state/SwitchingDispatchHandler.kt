/*
 * Lets one class serve as many unrelated single-method callbacks from the player, extractor, DRM,
 * track-selection, analytics and Work libraries. Each instance holds only the integer kind given
 * at construction. Every override either forwards straight to one static helper or switches on
 * kind to pick one. Kind numbers are not shared between methods: kind 0 picks a WorkSpec helper in
 * apply but Transition.c in getInterpolation. Overrides that cast their argument throw
 * ClassCastException when the caller passes another type.
 */
package androidx.constraintlayout.core.state

import android.net.Uri
import android.os.Bundle
import android.util.Pair
import androidx.arch.core.util.Function
import androidx.work.impl.model.WorkSpec
import androidx.work.impl.utils.PreferenceUtils
import com.brightcove.player.ads.ExoAdPlayer
import com.brightcove.player.event.Event
import com.brightcove.player.event.EventListener
import com.brightcove.player.mediacontroller.TimedThumbnail
import com.brightcove.player.mediacontroller.TimedThumbnailFilter
import com.brightcove.player.mediacontroller.l_2
import com.brightcove.player.render.TrackSelectionOverrideCreator
import com.google.android.exoplayer2.Bundleable
import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.exoplayer2.analytics.DefaultAnalyticsCollector
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.drm.DrmSessionEventListener
import com.google.android.exoplayer2.drm.DrmSessionManager
import com.google.android.exoplayer2.drm.i_2
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.extractor.Extractor
import com.google.android.exoplayer2.extractor.ExtractorsFactory
import com.google.android.exoplayer2.extractor.amr.AmrExtractor
import com.google.android.exoplayer2.extractor.flac.FlacExtractor
import com.google.android.exoplayer2.extractor.flv.FlvExtractor
import com.google.android.exoplayer2.extractor.mkv.MatroskaExtractor
import com.google.android.exoplayer2.extractor.mp3.Mp3Extractor
import com.google.android.exoplayer2.extractor.mp4.FragmentedMp4Extractor
import com.google.android.exoplayer2.extractor.mp4.Mp4Extractor
import com.google.android.exoplayer2.extractor.ogg.OggExtractor
import com.google.android.exoplayer2.extractor.ts.Ac3Extractor
import com.google.android.exoplayer2.extractor.ts.Ac4Extractor
import com.google.android.exoplayer2.metadata.id3.Id3Decoder
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelectionOverride
import com.google.android.exoplayer2.upstream.BandwidthMeter
import com.google.android.exoplayer2.util.Consumer
import com.google.android.exoplayer2.util.FlagSet
import com.google.android.exoplayer2.util.ListenerSet
import com.google.firebase.crashlytics.FirebaseCrashlytics
import functions.PairFunction
import nz.co.obretor.ondemand.common.model.Profile
import java.lang.reflect.Constructor

// One shared implementation for many single-method callbacks; `kind` selects the behaviour.
class SwitchingDispatchHandler(
	val kind: Int,
) : Interpolator, BandwidthMeter.EventListener, TimedThumbnailFilter,
	TrackSelectionOverrideCreator, ListenerSet.IterationFinishedEvent<Any>, Bundleable.Creator<Bundleable>,
	Consumer<Any>,
	DrmSessionManager.DrmSessionReference, DefaultExtractorsFactory.ExtensionLoader.ConstructorSupplier,
	ExtractorsFactory, Id3Decoder.FramePredicate, Function<Any, Any>, PairFunction<Any, Any, Any>,
	EventListener {

	/**
	 * Kinds 12 and 13 select removed and loaded. Every other kind falls to the restored
	 * notification, including numbers that mean something else in other methods, such as 0.
	 */
	override fun accept(o: Any) {
		val eventDispatchHandler = o as DrmSessionEventListener.EventDispatcher
		when (kind) {
			12 -> eventDispatchHandler.drmKeysRemoved()
			13 -> eventDispatchHandler.drmKeysLoaded()
			else -> eventDispatchHandler.drmKeysRestored()
		}
	}

	/**
	 * Kind 0 expects a list of WorkInfoPojo and every other kind expects a Long. A mismatched
	 * input fails at the cast before either helper runs.
	 */
	override fun apply(o: Any): Any {
		return when (kind) {
			0 -> {
				WorkSpec.a(o as List<WorkSpec.WorkInfoPojo>)
			}

			else -> {
				PreferenceUtils.a(o as Long)
			}
		}
	}

	/**
	 * Both branches build the same android.util.Pair of profile and string map, so kind does not
	 * change the result. Only the casts can fail.
	 */
	override fun apply(o: Any, o2: Any): Any {
		return when (kind) {
			0 -> {
				Pair(o as Profile, o2 as Map<String?, String?>)
			}

			else -> {
				Pair(o as Profile, o2 as Map<String?, String?>)
			}
		}
	}

	override fun create(
		trackGroupArray: TrackGroupArray,
		i: Int,
		parameters: DefaultTrackSelector.Parameters
	): TrackSelectionOverride {
		// Kind plays no part here; all three arguments pass through unchanged.
		return com.brightcove.player.render.b_2.a(trackGroupArray, i, parameters)
	}

	/**
	 * Kinds 18 to 23 and 25 to 28 each map to one extractor helper. Kind 24 is not listed, so it
	 * takes the else branch like any other unlisted kind. For example, kind 24 or kind 0 both
	 * return Ac4Extractor.a().
	 */
	override fun createExtractors(): Array<Extractor> {
		return when (kind) {
			18 -> {
				com.google.android.exoplayer2.extractor.b_2.b()
			}

			19 -> {
				AmrExtractor.a()
			}

			20 -> {
				FlacExtractor.a()
			}

			21 -> {
				FlvExtractor.a()
			}

			22 -> {
				MatroskaExtractor.a()
			}

			23 -> {
				Mp3Extractor.a()
			}

			25 -> {
				FragmentedMp4Extractor.a()
			}

			26 -> {
				Mp4Extractor.b()
			}

			27 -> {
				OggExtractor.a()
			}

			28 -> {
				Ac3Extractor.a()
			}

			else -> {
				Ac4Extractor.a()
			}
		}
	}

	override fun createExtractors(uri: Uri, map: Map<String, List<String>>): Array<Extractor> {
		// Hands this instance itself to the helper along with the URI and response-header map, so
		// the result may depend on this object's kind.
		return com.google.android.exoplayer2.extractor.b_2.a(this, uri, map)
	}

	override fun evaluate(i: Int, i2: Int, i3: Int, i4: Int, i5: Int): Boolean {
		// Forwards all five ints unchanged regardless of kind.
		return Mp3Extractor.b(i, i2, i3, i4, i5)
	}

	override fun filter(list: List<TimedThumbnail>): List<TimedThumbnail> {
		return l_2.a(list)
	}

	override fun fromBundle(bundle: Bundle): Bundleable {
		// Rebuilds the object through AudioAttributes.a whatever the kind, so any bundle given
		// here is read as audio attributes.
		return AudioAttributes.a(bundle)
	}

	override fun getConstructor(): Constructor<out Extractor>? {
		// Only kind 16 uses DefaultExtractorsFactory.b; all other kinds use a. The declared return
		// type allows null.
		return when (kind) {
			16 -> {
				DefaultExtractorsFactory.b()
			}

			else -> {
				DefaultExtractorsFactory.a()
			}
		}
	}

	override fun getInterpolation(v: Float): Float {
		// Kinds 0 to 5 each pick one Transition helper. Kind 6 and above, and negative kinds, use
		// Transition.e; for example, kind 9 returns Transition.e(v).
		return when (kind) {
			0 -> Transition.c(v)
			1 -> Transition.d(v)
			2 -> Transition.a(v)
			3 -> Transition.b(v)
			4 -> Transition.g(v)
			5 -> Transition.h(v)
			else -> Transition.e(v)
		}
	}

	override fun invoke(o: Any, flagSet: FlagSet) {
		// Ignores kind and casts the listener before passing it with the flags.
		DefaultAnalyticsCollector.i0(
			o as AnalyticsListener,
			flagSet
		)
	}

	override fun onBandwidthSample(i: Int, j: Long, l2: Long) {
		// Forwards elapsed time, bytes transferred and bitrate estimate unchanged, whatever the
		// kind.
		ExoAdPlayer.g(
			i,
			j,
			l2
		)
	}

	override fun processEvent(event: Event?) {
		// Kinds 1, 3 and 5 dereference the event and throw if it is null; other kinds ignore it.
		when (kind) {
			0 -> {
			}

			1 -> {
				// Records the event's string form in the Crashlytics log. Kinds 1, 3 and 5 have
				// identical bodies.
				FirebaseCrashlytics.getInstance().log(
					event!!.toString()
				)
			}

			3 -> {
				FirebaseCrashlytics.getInstance().log(
					event!!.toString()
				)
			}

			5 -> {
				FirebaseCrashlytics.getInstance().log(
					event!!.toString()
				)
			}

			else -> {
			}
		}
	}

	override fun release() {
		// Ignores kind and forwards the release to i_2.a.
		i_2.a()
	}

}
