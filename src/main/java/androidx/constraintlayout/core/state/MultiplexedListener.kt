/*
 * Adapts one object to many callback interfaces. The constructor stores a target and a kind code,
 * and each overridden callback casts target to the type its branch expects. Most callbacks then
 * pass their arguments to a static helper or a member of that target. Callbacks with several
 * branches read kind to choose one, and the rest ignore it. Both fields are read-only properties,
 * so an instance stays bound to one branch for its life. The creator must pair kind with a target
 * of the matching type, because a mismatch fails at the cast with ClassCastException.
 */
package androidx.constraintlayout.core.state

import android.content.Context
import android.graphics.Canvas
import android.net.Uri
import android.os.Bundle
import android.util.Pair
import android.view.Display
import android.view.View

import androidx.activity.result.ActivityResultCallback
import androidx.core.view.accessibility.AccessibilityViewCommand
import androidx.core.view.inputmethod.InputConnectionCompat
import androidx.core.view.inputmethod.InputContentInfoCompat

import callbacks.Callbacks

import com.brightcove.player.analytics.IAnalyticsErrorListener
import com.brightcove.player.captioning.BrightcoveCaptionFormat
import com.brightcove.player.controller.VideoPlaybackController
import com.brightcove.player.event.Event
import com.brightcove.player.event.EventListener
import com.brightcove.player.event.RegisteringEventEmitter
import com.brightcove.player.model.Source
import com.brightcove.player.store.BaseStore
import com.brightcove.ssai.timeline.Timeline
import com.brightcove.ssai.ui.AdOverlayHandler
import com.chuckerteam.chucker.api.ChuckerInterceptor
import com.chuckerteam.chucker.internal.support.CacheDirectoryProvider
import com.chuckerteam.chucker.internal.ui.transaction.TransactionPayloadFragment
import com.google.android.datatransport.Transformer
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer
import com.google.android.datatransport.runtime.scheduling.persistence.ClientHealthMetricsStore
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard
import com.google.android.exoplayer2.extractor.BinarySearchSeeker
import com.google.android.exoplayer2.extractor.FlacStreamMetadata
import com.google.android.exoplayer2.trackselection.ExoTrackSelection
import com.google.android.exoplayer2.trackselection.RandomTrackSelection
import com.google.android.exoplayer2.trackselection.TrackSelectionUtil
import com.google.android.exoplayer2.video.VideoFrameReleaseHelper
import com.google.android.gms.analytics.Tracker
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.android.material.bottomsheet.BottomSheetDragHandleView
import com.google.android.material.canvas.CanvasCompat
import com.google.android.material.carousel.MaskableFrameLayout
import com.google.android.material.navigation.NavigationView
import com.google.firebase.crashlytics.internal.CrashlyticsNativeComponentDeferredProxy
import com.google.firebase.crashlytics.internal.CrashlyticsRemoteConfigListener
import com.google.firebase.crashlytics.internal.RemoteConfigDeferredProxy
import com.google.firebase.crashlytics.internal.common.SessionReportingCoordinator
import com.google.firebase.crashlytics.internal.common.Utils
import com.google.firebase.inject.Deferred
import com.google.firebase.inject.Provider
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.internal.ConfigContainer
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler
import com.google.firebase.sessions.EventGDTLogger
import com.google.firebase.sessions.SessionEvent
import com.npaw.youbora.lib6.brightcove.BrightcoveAdsAdapter
import com.segment.analytics.Analytics

import io.requery.BlockingEntityStore
import io.requery.util.function.Function

import java.io.File
import java.util.Locale
import java.util.concurrent.CountDownLatch

import nz.co.obretor.ondemand.common.AppGlobals
import nz.co.obretor.ondemand.common.analytics.AnalyticsEvent
import nz.co.obretor.ondemand.common.analytics.Segment
import nz.co.obretor.ondemand.play.ui.userprofiles.tinder.TinderPresenterBase
import nz.co.obretor.ondemand.ui.splash.SplashFragment
import nz.co.obretor.ondemand.ui.video.chromecast.InteractiveAdPresenter
import nz.co.obretor.ondemand.ui.video.plugins.PostPlayPlugin

import tasks.Action
import tasks.ResultListener

import v7.Dispatcher

/**
 * One listener class serving many callback interfaces; [kind] selects which [target]
 * a callback is forwarded to.
 */
class MultiplexedListener(val target: Any, val kind: Int) : Interpolator,
    InputConnectionCompat.OnCommitContentListener, Callbacks.PairConsumer, IAnalyticsErrorListener,
    Function<Any?, Any?>,
    CacheDirectoryProvider, ActivityResultCallback<Any?>,
    SynchronizationGuard.CriticalSection<Any?>,
    BinarySearchSeeker.SeekTimestampConverter,
    TrackSelectionUtil.AdaptiveTrackSelectionFactory,
    VideoFrameReleaseHelper.DisplayHelper.Listener,
    AccessibilityViewCommand, CanvasCompat.CanvasOperation,
    Deferred.DeferredHandler<Any?>, Continuation<Any?, Any?>, SuccessContinuation<Any?, Any?>,
    Transformer<Any?, Any?>,
    Action, Dispatcher.Job, EventListener,
    ResultListener, OnSuccessListener<Any?>, Analytics.Callback<Any?> {
    /**
     * The target is cast to String and passed with the fraction to Transition.f, and that call's
     * return becomes the interpolated value.
     */
    override fun getInterpolation(f: Float): Float =
        Transition.f(target as String, f)

    /**
     * The content info, flags and options go to InputConnectionCompat.a with the target View
     * first, and its Boolean is returned as this listener's result.
     */
    override fun onCommitContent(
        inputContentInfo: InputContentInfoCompat?,
        i: Int,
        bundle: Bundle?
    ): Boolean =
        InputConnectionCompat.a(target as View, inputContentInfo, i, bundle)

    /**
     * The target must be a two-argument Kotlin function, and its result is dropped because accept
     * returns Unit. The cast is unchecked because of erasure, so wrong parameter types only fail
     * once the function runs.
     */
    @Suppress("UNCHECKED_CAST")
    override fun accept(t: Any?, u: Any?) {
        (target as (Any?, Any?) -> Any?)(t, u)
    }

    /**
     * Only kind 4 takes the BaseStore branch. Any other value falls to the else path, so kind 7
     * with an EventGDTLogger target reaches EventGDTLogger.a.
     */
    override fun apply(t: Any?): Any? = when(kind) {
        4 -> BaseStore.a(target as BaseStore, t as BlockingEntityStore?)
        else -> EventGDTLogger.a(target as EventGDTLogger, t as SessionEvent?)
    }

    /**
     * The new Display, which may be null, is passed with the target helper to
     * VideoFrameReleaseHelper.a.
     */
    override fun onDefaultDisplayChanged(display: Display?) {
        VideoFrameReleaseHelper.a(target as VideoFrameReleaseHelper, display)
    }

    /**
     * The track definition is handed to RandomTrackSelection.Factory.a, with the factory target
     * supplying the selection.
     */
    override fun createAdaptiveTrackSelection(definition: ExoTrackSelection.Definition?): ExoTrackSelection =
        RandomTrackSelection.Factory.a(target as RandomTrackSelection.Factory, definition)


    /**
     * Unlike most callbacks here, this one does its work inline. It stores the delivered Tracker
     * on the Segment target, then copies the segment's client id into that tracker. A null obj
     * fails the cast to the non-null Tracker type.
     */
    override fun onReady(obj: Any?) {
        val segment = target as Segment
        val tracker = obj as Tracker
        segment.tracker = tracker
        tracker.setClientId(segment.clientId)
    }

    /**
     * The Boolean from BottomSheetDragHandleView.a is returned as the outcome of the accessibility
     * command.
     */
    override fun perform(view: View?, commandArguments: AccessibilityViewCommand.CommandArguments?): Boolean =
        BottomSheetDragHandleView.a(target as BottomSheetDragHandleView, view, commandArguments)


    /**
     * The result is cast to the nullable Uri type, so a null result still reaches
     * TransactionPayloadFragment.a rather than failing here.
     */
    override fun onActivityResult(obj: Any?) {
        TransactionPayloadFragment.a(target as TransactionPayloadFragment, obj as Uri?)
    }

    /**
     * Kinds 8, 9 and 10 each select one store or uploader call, and any other kind runs
     * WorkInitializer.a. Whatever the chosen call returns becomes the critical section's result.
     */
    override fun execute(): Any? =
        when(kind) {
            8 -> (target as ClientHealthMetricsStore).loadClientMetrics()
            9 -> (target as EventStore).cleanUp()
            10 -> Uploader.i(target as Uploader)
            else -> {
                WorkInitializer.a(target as WorkInitializer)
            }
        }

    /**
     * The fully qualified name is needed because the Segment library's Analytics class is imported
     * under the simple name Analytics.
     */
    override fun onAnalyticsError(error: Throwable?) {
        com.brightcove.player.analytics.Analytics.b(target as com.brightcove.player.analytics.Analytics, error)
    }

    /**
     * The target must be a one-argument Kotlin function receiving the success value. Its return
     * value is discarded.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onSuccess(obj: Any?) {
        (target as (Any?) -> Any?)(obj)
    }

    @Suppress("UNCHECKED_CAST")
    override fun then(result: Any?): Task<Any?> {
        // The fetch response target and the config container go to ConfigFetchHandler.b. Its
        // return is cast to Task<Any?> so it can serve as the continuation's next task.
        return ConfigFetchHandler.b(target as ConfigFetchHandler.FetchResponse, result as ConfigContainer?) as Task<Any?>
    }

    override fun provide(): File {
        // Kind 5 treats the target as a Context. Any other kind expects a
        // ChuckerInterceptor.Builder, and both branches yield the File to use.
        return if (kind == 5) ChuckerInterceptor.a(target as Context) else ChuckerInterceptor.Builder.a(
            target as ChuckerInterceptor.Builder
        )
    }

    /**
     * The seek time in microseconds is converted to a sample number through the FLAC stream
     * metadata, and the seeker then uses it as its target time.
     */
    override fun timeUsToTargetTime(timeUs: Long): Long {
        return (target as FlacStreamMetadata).getSampleNumber(timeUs)
    }

    override fun then(task: Task<Any?>): Any? {
        // Kinds 20 and 21 select specific handlers. Otherwise the target must itself be a Task,
        // and it is passed with the completed task to FirebaseRemoteConfig.h.
        return when(kind) {
            20 ->  SessionReportingCoordinator.a(target as SessionReportingCoordinator, task)
            // Here the target is a CountDownLatch, passed with the finished task to Utils.c.
            21 ->  Utils.c(target as CountDownLatch, task)
            else -> FirebaseRemoteConfig.h(target as Task<*>, task)
        }
    }

    override fun handle(provider: Provider<Any?>) {
        // Only kind 18 takes the native component proxy branch. Any other kind casts the target to
        // CrashlyticsRemoteConfigListener and passes it with the provider to
        // RemoteConfigDeferredProxy.a.
        when(kind) {
            18 ->  CrashlyticsNativeComponentDeferredProxy.a(target as CrashlyticsNativeComponentDeferredProxy, provider)
            else -> {
                RemoteConfigDeferredProxy.a(target as CrashlyticsRemoteConfigListener, provider)
            }
        }
    }

    /**
     * Kinds 0 to 3 choose the handler, and any other kind is a PostPlayPlugin. These kind numbers
     * are separate from those used by the other callbacks.
     */
    override fun processEvent(event: Event) {
        // The PostPlayPlugin branch does not receive the event itself; it only calls
        // onPlaybackEvent.
        when(kind) {
            0 -> {
                VideoPlaybackController.a(target as VideoPlaybackController, event)
            }
            1 -> {
                RegisteringEventEmitter.a(target as RegisteringEventEmitter, event)
            }
            2 -> {
                AdOverlayHandler.b(target as AdOverlayHandler, event)
            }
            3 -> {
                BrightcoveAdsAdapter.a(target as BrightcoveAdsAdapter, event)
            }
            else -> {
                (target as PostPlayPlugin).onPlaybackEvent()
            }
        }
    }

    override fun run() {
        // Kind numbers are reused across callbacks, so kind 0 here means a TinderPresenterBase,
        // while in processEvent it means a VideoPlaybackController. Any kind other than 0 or 1 is
        // taken as an InteractiveAdPresenter.
        when(kind) {
            0 -> {
                (target as TinderPresenterBase).let {
                    // The safe call skips hiding when no loading indicator is set, but dismiss
                    // still runs afterwards.
                    it.loadingIndicator?.hideLoadingIndicator()
                    it.dismiss()
                }

            }
            1 -> {
                val splashFragment = target as SplashFragment
                // The splash target moves on by calling its own navigateNext.
                splashFragment.navigateNext()
            }
            else -> InteractiveAdPresenter.onScheduledRun(target as InteractiveAdPresenter)
        }
    }

    override fun run(canvas: Canvas) {
         // Kind 16 draws through MaskableFrameLayout.b, and any other kind casts the target to
         // NavigationView. For example, kind 0 here means NavigationView, unlike kind 0 in run or
         // processEvent.
         if (kind == 16) MaskableFrameLayout.b(target as MaskableFrameLayout, canvas) else NavigationView.b(target as NavigationView, canvas)
    }
}
