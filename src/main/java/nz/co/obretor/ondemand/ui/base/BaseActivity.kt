/*
 * Shared base for the app's screens. It clamps font scale, ties RxJava subscriptions to onStop or
 * onDestroy, watches cast routes to show the cast button, and reacts to bus events for service
 * errors, dialogs, logout, offline state, in-app messages and navigation. Bus handlers only run
 * between onStart and onStop, because registration happens there. When the toggle cache is empty,
 * onResume runs the startup checks: toggles, force-update status and server time. Dialog results
 * come back as AlertDialogEvent and go first to Conductor controllers, then to visible fragments,
 * then to this class's own tag-based rules, while navigation events end in
 * handleCommonActivityNavigation, which applies the event's bit flags.
 */
package nz.co.obretor.ondemand.ui.base

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.PictureInPictureParams
import android.app.RemoteAction
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.os.SystemClock
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.bundleOf
import androidx.core.util.Pair
import androidx.core.view.MenuItemCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.mediarouter.app.MediaRouteActionProvider
import androidx.mediarouter.media.MediaRouter
import com.welveza.core4.extensions.hideKeyboard
import com.welveza.core4.extensions.getInputMethodManager
import com.welveza.core4.extensions.isNotNullOrEmpty
import com.bluelinelabs.conductor.Router
import com.google.android.gms.ads.AdSize
import com.google.android.gms.cast.framework.CastButtonFactory
import com.google.common.base.Optional
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.iterable.iterableapi.IterableApi
import com.iterable.iterableapi.IterableConfig
import com.orhanobut.logger.Logger
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.internal.operators.single.SingleDelayWithObservable
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.Subscribe
import appversion.AppVersionHolder
import appversion.ActivityLifecycleEvent
import appversion.InAppMessageEvent
import appversion.LogoutEvent
import appversion.AlertMessage
import a5.OfflineStateEvent
import app.util2.DateFormatter
import app.loading.LoadingIndicatorController
import ads.AdBannerLoader
import ui.login.BaseFragment
import ui.login.LoadingListener
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.AppGlobals
import nz.co.obretor.ondemand.common.analytics.AnalyticsEvent
import nz.co.obretor.ondemand.common.analytics.Segment
import nz.co.obretor.ondemand.common.events.NavigateEvent
import nz.co.obretor.ondemand.common.exception.GeoLockException
import nz.co.obretor.ondemand.common.exception.InvalidAccountException
import nz.co.obretor.ondemand.common.exception.InvalidProfileException
import nz.co.obretor.ondemand.common.exception.MissingVideoSourceException
import nz.co.obretor.ondemand.common.exception.PlaybackException
import nz.co.obretor.ondemand.common.exception.TVNZException
import nz.co.obretor.ondemand.common.model.Advertising
import nz.co.obretor.ondemand.common.model.AppVersionStatus
import nz.co.obretor.ondemand.common.model.VersionAction
import nz.co.obretor.ondemand.common.model.embedded.NewsVideo
import nz.co.obretor.ondemand.common.model.embedded.SportsVideo
import nz.co.obretor.ondemand.common.service.ConsumerServiceBroker
import nz.co.obretor.ondemand.common.service.UnauthServiceBroker
import nz.co.obretor.ondemand.events.AlertDialogEvent
import nz.co.obretor.ondemand.phone.android.R
import nz.co.obretor.ondemand.play.ui.main.MainPlayActivity
import nz.co.obretor.ondemand.play.ui.video.LiveEpisodePlayerActivity
import nz.co.obretor.ondemand.play.ui.video.LiveSportPlayerActivity
import nz.co.obretor.ondemand.play.ui.video.NewsPlayerActivity
import nz.co.obretor.ondemand.play.ui.video.ODPlayerActivity
import nz.co.obretor.ondemand.push.NotificationsHelper
import nz.co.obretor.ondemand.support.features.ToggleController
import nz.co.obretor.ondemand.ui.decomission.DecommissionActivity
import nz.co.obretor.ondemand.ui.dialog.AlertDialog
import nz.co.obretor.ondemand.ui.home.HomeActivity
import nz.co.obretor.ondemand.ui.login.NotificationSplashActivity
import nz.co.obretor.ondemand.ui.splash.StartActivity
import nz.co.obretor.ondemand.ui.video.chromecast.ChromecastMediator
import nz.co.obretor.ondemand.ui.video.chromecast.ChromecastMiniController
import nz.co.obretor.ondemand.ui.video.chromecast.CustomMediaRouteDialogFactory
import nz.co.obretor.ondemand.ui.video.chromecast.InteractiveAdActivity
import nz.co.obretor.ondemand.ui.video.chromecast.InteractiveAdEvent
import nz.co.obretor.ondemand.ui.video.live.LiveVideoPlayerActivity
import nz.co.obretor.ondemand.ui.webview.WebViewActivity
import nz.co.obretor.ondemand.ui.util.ExitActivity
import nz.co.obretor.ondemand.util.StringDecryptor
import q6.InAppMessageHelper
import q6.InAppMessageTask
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.Date
import java.util.HashSet
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import text.StringUtils
import com.welveza.core4.util.postDelayed

abstract class BaseActivity : AppCompatActivity(), LoadingListener, ChromecastMediator.Callback {

    companion object {
        /**
         * Lives in the companion, so every BaseActivity instance shares it. debounce reads and
         * writes it, which means a cast route selection and a navigation event within 500 ms of
         * each other suppress one another.
         */
        private var lastEventTimeAndDate: Long = 0
        /**
         * These tags identify dialogs in supportFragmentManager. handleDialogEvent and
         * handleGeneralServiceError look them up to route button events and to avoid stacking
         * dialogs.
         */
        const val SERVICE_ERROR_DIALOG_TAG = "conn_error_dialog_tag"
        const val LOCATION_ALERT_DIALOG_TAG = "saved_lat_tag"
        const val RETRY_DIALOG_TAG = "retry_dialog_tag"
        const val FORCE_UPDATE_DIALOG_TAG = "force_update_tag"
        /**
         * Bounds for the font scale clamp in attachBaseContext.
         */
        private const val MIN_FONT_SCALE = 1f
        private const val MAX_FONT_SCALE = 1.2f
        /**
         * Intent extras a caller can set to choose the animation used by finish(); the defaults
         * apply when they are absent.
         */
        private const val EXTRA_FINISH_ENTER_ANIM = "arg_finish_enter_anim"
        private const val EXTRA_FINISH_EXIT_ANIM = "arg_finish_exit_anim"

        /**
         * onSaveInstanceState writes it as byte 1, and onCreate reads it back to set wasRestored.
         */
        private const val KEY_WAS_RESTORED = "was_restored"
    }

    /**
     * Conductor router. When set, onBackPressed and handleDialogEvent consult its backstack first.
     */
    var router: Router? = null
    /**
     * Set in onPause and cleared in onResume. It gates force-update checks, service error dialogs,
     * server time retries and in-app messages.
     */
    var isPaused = false
    /**
     * Last status found by checkForForceUpdate, read by onActivityResult when the update screen
     * returns RESULT_OK.
     */
    private var versionInfo: AppVersionStatus? = null
    var castMenuItem: MenuItem? = null
    /**
     * True when onCreate got a saved state bundle. startAppUpdateActivity then posts the version
     * event instead of opening another update screen.
     */
    var wasRestored = false
    private var wasDestroyed = false
    /**
     * Saved by showOpaqueOverlay so hideOpaqueOverlay can restore the system UI flags; null until
     * the overlay has been shown once.
     */
    private var lastUsedVisibilityFlags: Int? = null
    private var wasActionBarVisible: Boolean = true
    /**
     * Non-null while the offline retry dialog is shown. handleGeneralServiceError uses it to avoid
     * a second dialog, and the offline-state handler and handleDialogEvent clear it.
     */
    private var offlineAlertDialog: AlertDialog? = null
    private var loadingIndicatorRoot: View? = null
    private var opaqueTransitionOverlay: View? = null

    // Cast media item visibility override flags
    private val cachedCcIds: MutableSet<String> = HashSet()
    /**
     * Raised when a new remote route is added and lowered only when removeRoute empties
     * cachedCcIds. delayedUpdateCastItemAlwaysOnState pushes the value to the action provider.
     */
    private var isCastMediaItemVisible = false

    // PIP Support
    private val pictureInPictureParamsBuilder: PictureInPictureParams.Builder? by lazy {
        // Lazy, so the feature check runs once on first PIP use. It stays null below API 26 or
        // when the device lacks the picture-in-picture feature, which turns the PIP calls into
        // no-ops.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getPipParamBuilder()
        } else {
            null
        }
    }

    /**
     * Weak references to every attached fragment. Entries stay in the list after fragments go
     * away, and activeFragments skips the cleared or hidden ones.
     */
    private val fragList = ArrayList<WeakReference<Fragment>>(2)
    /**
     * Loaders made by createAdProvider. Their ad views follow this activity's pause, resume and
     * destroy.
     */
    private val adProviders = ArrayList<AdBannerLoader>(2)
    /**
     * Created on the first bindDisposableToDestroy call, then disposed and nulled in onDestroy.
     */
    private var destroyDisposable: CompositeDisposable? = null
    private var chromecastMiniController: ChromecastMiniController? = null
    /**
     * Same pattern, but tied to onStop; it holds the cast mediator subscriptions made in onStart.
     */
    private var stopDisposable: CompositeDisposable? = null

    /**
     * Hooks for subclasses, called on the main thread by loadToggles; no-ops by default.
     */
    open fun onTogglesReloaded() = Unit

    open fun onTogglesReloadFailed(throwable: Throwable) = Unit

    /**
     * Copies the incoming configuration and clamps fontScale before the context is attached, so
     * every resource lookup in the activity uses the clamped scale. For example, a system scale of
     * 1.3 becomes 1.2 and 0.85 becomes 1.0.
     */
    override fun attachBaseContext(newBase: Context) {
        val newConfiguration = Configuration(newBase.resources.configuration)
        newConfiguration.fontScale = newConfiguration.fontScale.coerceIn(MIN_FONT_SCALE, MAX_FONT_SCALE)
        super.attachBaseContext(newBase.createConfigurationContext(newConfiguration))
    }

    /**
     * Adds the disposable to a composite created on first use and returns it unchanged, so a call
     * can wrap a subscribe expression. After onDestroy disposes and nulls the composite, the next
     * bind starts a fresh one.
     */
    fun bindDisposableToDestroy(disposable: Disposable): Disposable {
        if (destroyDisposable == null) {
            destroyDisposable = CompositeDisposable(disposable)
        } else {
            destroyDisposable!!.add(disposable)
        }
        return disposable
    }

    /**
     * Works like bindDisposableToDestroy but is emptied in onStop, so these subscriptions live
     * only from onStart to onStop.
     */
    private fun bindDisposableToStop(disposable: Disposable): Disposable {
        if (stopDisposable == null) {
            stopDisposable = CompositeDisposable(disposable)
        } else {
            stopDisposable!!.add(disposable)
        }
        return disposable
    }

    /**
     * Drops the route from the cache. Hiding the always-visible cast button is scheduled only when
     * no remote route remains; removing an unknown ID still runs the emptiness check.
     */
    private fun removeRoute(route: MediaRouter.RouteInfo) {
        val id = route.id
        cachedCcIds.remove(id)

        if (cachedCcIds.isEmpty()) {
            isCastMediaItemVisible = false
            delayedUpdateCastItemAlwaysOnState()
        }
    }

    /**
     * Only remote playback routes count, and an ID already cached is ignored, so repeated add or
     * change callbacks for the same route do not reschedule the update.
     */
    private fun addNewRoute(route: MediaRouter.RouteInfo) {
        if (route.playbackType == MediaRouter.RouteInfo.PLAYBACK_TYPE_REMOTE && !cachedCcIds.contains(route.id)) {
            isCastMediaItemVisible = true
            cachedCcIds.add(route.id)
            delayedUpdateCastItemAlwaysOnState()
        }
    }

    private fun delayedUpdateCastItemAlwaysOnState() {
        // Showing applies almost at once (1 ms), while hiding waits 5000 ms. The callback reads
        // isCastMediaItemVisible when it runs, so a route added within those 5 s keeps the button
        // visible.
        postDelayed(if (isCastMediaItemVisible) 1L else 5000L) {
            try {
                // Any failure here, including castMenuItem still being null, is swallowed and the
                // button state is left as it was.
                val mediaRouteActionProvider = MenuItemCompat.getActionProvider(castMenuItem!!) as MediaRouteActionProvider
                mediaRouteActionProvider.setDialogFactory(CustomMediaRouteDialogFactory.INSTANCE)
                mediaRouteActionProvider.setAlwaysVisible(isCastMediaItemVisible)
            } catch (ignored: Exception) {
            }
        }
    }

    /**
     * Registered in startMonitoringChromeCast with unfiltered events and removed in onDestroy.
     * Each callback calls super before touching cachedCcIds.
     */
    private val mediaRouterCallback = object : MediaRouter.Callback() {
        override fun onRouteAdded(mediaRouter: MediaRouter, routeInfo: MediaRouter.RouteInfo) {
            super.onRouteAdded(mediaRouter, routeInfo)
            addNewRoute(routeInfo)
        }

        override fun onRouteChanged(mediaRouter: MediaRouter, routeInfo: MediaRouter.RouteInfo) {
            super.onRouteChanged(mediaRouter, routeInfo)
            // Disabled routes are not added when they change, but they are not removed either.
            if (routeInfo.isEnabled) {
                addNewRoute(routeInfo)
            }
        }

        override fun onRouteRemoved(mediaRouter: MediaRouter, routeInfo: MediaRouter.RouteInfo) {
            super.onRouteRemoved(mediaRouter, routeInfo)
            removeRoute(routeInfo)
        }

        override fun onRouteSelected(mediaRouter: MediaRouter, routeInfo: MediaRouter.RouteInfo, i: Int) {
            super.onRouteSelected(mediaRouter, routeInfo, i)
            // Uses the shared 500 ms debounce, so a rapid second selection is ignored.
            if (debounce()) return
            // Only routes with this exact description drive the mediator. Extras present mean a
            // connection is starting; absent extras are treated as a disconnect.
            if (routeInfo.description != null && routeInfo.description == "Chromecast") {
                if (routeInfo.extras != null) {
                    OnDemandApp.instance.chromecastMediator.onStartConnecting()
                } else {
                    OnDemandApp.instance.chromecastMediator.onDisconnected()
                }
            }
        }

        override fun onRouteUnselected(mediaRouter: MediaRouter, routeInfo: MediaRouter.RouteInfo, i: Int) {
            super.onRouteUnselected(mediaRouter, routeInfo, i)
            removeRoute(routeInfo)
        }
    }

    /**
     * True when the launching intent carried FLAG_ACTIVITY_NEW_TASK; finish() then keeps the
     * default exit animation.
     */
    private val activityIsTop: Boolean
        get() = intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0

    /**
     * Clears the cached route IDs before registering, so each menu setup starts from an empty set.
     * Without cast services the cast item is hidden and no callback is added.
     */
    private fun startMonitoringChromeCast() {
        cachedCcIds.clear()
        if (OnDemandApp.instance.chromecastMediator.chromecastServicesAvailable) {
            castMenuItem?.let { menuItem ->
                val provider = MenuItemCompat.getActionProvider(menuItem) as MediaRouteActionProvider
                provider.setDialogFactory(CustomMediaRouteDialogFactory.INSTANCE)
                val mediaRouter = MediaRouter.getInstance(applicationContext)
                val routeSelector = provider.routeSelector
                mediaRouter.addCallback(routeSelector, mediaRouterCallback, MediaRouter.CALLBACK_FLAG_UNFILTERED_EVENTS)
            }
        } else {
            setCastMenuItemVisible(false)
        }
    }

    /**
     * Meant to be called from a subclass's menu setup. If the cast button factory throws, the
     * mediator is told play services are unavailable and monitoring stays off.
     */
    fun initialiseCastMenuItem(menu: Menu) {
        try {
            castMenuItem = CastButtonFactory.setUpMediaRouteButton(applicationContext, menu, R.id.media_route_menu_item)
            startMonitoringChromeCast()
        } catch (e: Exception) {
            OnDemandApp.instance.chromecastMediator.playServicesUnavailable()
        }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {
        // Must run before super.onCreate so that vector drawables from resources are enabled while
        // the layout inflates.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        super.onCreate(savedInstanceState)
        FirebaseCrashlytics.getInstance().log("BaseActivity onCreate name=${this::class.java.simpleName}")
        // Phones are locked to portrait; TV keeps its default orientation.
        if (!OnDemandApp.instance.isTv) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        wasDestroyed = false
        // A saved bundle carries the byte only because onSaveInstanceState wrote it, so any
        // recreated activity reads 1 and wasRestored becomes true. A fresh launch has no bundle
        // and stays false.
        wasRestored = savedInstanceState?.getByte(KEY_WAS_RESTORED, 0.toByte()) == 1.toByte()
        // Both lookups may return null, and every later use goes through a safe call, so the
        // loading and overlay methods then do nothing.
        loadingIndicatorRoot = findViewById(R.id.loadingIndicator_root)
        opaqueTransitionOverlay = findViewById(R.id.transition_overlay)
        // Push messaging is set up only when the launch intent carries this extra. The profile
        // email is attached, and push is registered or disabled depending on the current profile's
        // permission; a missing profile counts as not allowed.
        if(intent.hasExtra("itbl")) {
            val config = IterableConfig.Builder()
                    .setPushIntegrationName(StringDecryptor.instance.decrypt("android"))
                    .build()
            IterableApi.initialize(applicationContext, StringDecryptor.instance.decrypt("CwwEB1MFBFkcXgAHBU9VVgVUHQUCCVodAgpaUQBRVVU="), config)
            val email = OnDemandApp.instance.session().getProfile().email()
            IterableApi.getInstance().setEmail(email)
            val profile = OnDemandApp.instance.session().getCurrentConsumerProfile()
            if (profile != null && profile.allowedPushNotifications()) {
                IterableApi.getInstance().registerForPush()
            } else {
                IterableApi.getInstance().disablePush()
            }
        }
        // The mini controller exists only when the layout has its container. onStart depends on
        // this, since it makes the cast mediator subscriptions only when the controller is
        // non-null.
        findViewById<ViewGroup>(R.id.castMiniControllerContainer)?.apply {
            chromecastMiniController = ChromecastMiniController(this, OnDemandApp.instance.chromecastMediator)
            // The observer is bound to this activity's lifecycle, so it only receives events while
            // the activity is started. A null event or one already closed opens nothing.
            interactiveAdStartEvent.observe(this@BaseActivity, Observer {
                if(it != null && !it.hasBeenClosed) {
                    startActivity(Intent(this@BaseActivity, InteractiveAdActivity::class.java))
                }
            })
        }
    }

    /**
     * Loaders are tracked so onPause, onResume and onDestroy can pause, resume and destroy their
     * ad views. A subclass overriding this must keep that registration.
     */
    open fun createAdProvider(advertising: Advertising?, size: AdSize): AdBannerLoader {
        val loader = AdBannerLoader(advertising, size)
        adProviders.add(loader)
        return loader
    }

    override fun onDestroy() {
        // Each ad view is destroyed and its view list emptied before the loader list itself is
        // cleared.
        adProviders.forEach {
            it.adViews.onEach {
                it.destroy()
            }.clear()
        }
        adProviders.clear()
        // The callback can only have been registered once castMenuItem was set, so removal is
        // skipped otherwise.
        if (castMenuItem != null) MediaRouter.getInstance(applicationContext).removeCallback(mediaRouterCallback)
        destroyDisposable?.dispose()
        destroyDisposable = null
        try {
            // Hiding can fail while the fragment manager is tearing down; such failures are
            // ignored.
            hideChromecastController()
        } catch (_: Exception) { }
        chromecastMiniController = null
        super.onDestroy()
        // Set only after super.onDestroy has returned.
        wasDestroyed = true
    }

    /**
     * When the device zone matches one of the listed IDs, any timezone dialog already shown is
     * dismissed. Otherwise a non-cancelable dialog is shown, and the lookup by tag keeps it from
     * being shown twice.
     */
    fun checkLocationAndDisplayError() {
        val dialog = supportFragmentManager.findFragmentByTag(LOCATION_ALERT_DIALOG_TAG) as AlertDialog?
        val nzTimeZoneIds = arrayOf("Pacific/Auckland", "Pacific/Chatham", "NZ", "NZ-CHAT")
        val currentTimezoneId = TimeZone.getDefault().id
        for (id in nzTimeZoneIds) {
            if (StringUtils.matches(id, currentTimezoneId)) {
                dialog?.dismissAllowingStateLoss()
                return
            }
        }
        if (dialog == null) {
            AlertDialog.Builder().apply {
                messageRes = R.string.err_timezone_not_matched
                linkRes = R.string.err_timezone_not_matched_spannable
                cancelable = false
            }.build().show(supportFragmentManager, LOCATION_ALERT_DIALOG_TAG)
        }
    }

    /**
     * Open so subclasses can skip or extend the location check.
     */
    open fun validateLocation() {
        checkLocationAndDisplayError()
    }

    /**
     * Thanks to the safe calls, both loading methods do nothing when the layout has no loading
     * root.
     */
    override fun dismissLoadingScreen() {
        loadingIndicatorRoot?.visibility = View.GONE
    }

    override fun showLoadingScreen() {
        loadingIndicatorRoot?.visibility = View.VISIBLE
    }

    /**
     * Uses the shared lazy builder, with any actions set earlier. A null builder or any framework
     * exception leaves the activity as it is.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    fun enterPictureInPicture() {
        pictureInPictureParamsBuilder?.let { builder ->
            try {
                enterPictureInPictureMode(builder.build())
            } catch (ignored: Exception) {
            }
        }
    }

    /**
     * Finishes and removes the tasks hosting a player activity
     */
    fun finishPictureInPictureTask() {
        // Without PIP support there can be no floating player task to close.
        if (!isPictureInPictureSupported()) {
            return
        }
        val am = baseContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val taskList = am.appTasks
        for (task in taskList) {
            val baseIntent = task.taskInfo.baseIntent
            val className: String? = baseIntent.component?.className
            // The launcher task is skipped, so the app's main task is never finished here.
            if(baseIntent.categories?.contains(Intent.CATEGORY_LAUNCHER) == true) continue
            // Only tasks whose base activity is one of these three player classes are finished;
            // the news and sport players are not in the list.
            if (className == ODPlayerActivity::class.qualifiedName || className == LiveVideoPlayerActivity::class.qualifiedName || className == LiveEpisodePlayerActivity::class.qualifiedName) {
                Logger.e("finishAndRemoveTask, this=$this, intent=$baseIntent")
                task.finishAndRemoveTask()
            }
        }
    }

    @Suppress("ConstantConditionIf")
    fun isPictureInPictureSupported(): Boolean {
        // The feature lookup is made only on API 26+, and any exception from the package manager
        // counts as unsupported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) return try {
            OnDemandApp.instance.packageManager.hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)
        } catch (e: Exception) {
            false
        }
        else return false
    }

    /**
     * Framework calls to this method are dropped, so params change only through
     * setPictureInPictureActions, which calls super directly.
     */
    override fun setPictureInPictureParams(params: PictureInPictureParams) {
        // ignore framework method
    }

    @RequiresApi(Build.VERSION_CODES.O)
    fun getPipParamBuilder(): PictureInPictureParams.Builder? {
        // Returns null when the feature is missing, which leaves pictureInPictureParamsBuilder
        // null.
        return if (isPictureInPictureSupported()) {
            PictureInPictureParams.Builder()
        } else null
    }

    @RequiresApi(Build.VERSION_CODES.O)
    fun setPictureInPictureActions(actions: List<RemoteAction>) {
        // The shared builder keeps these actions, so a later enterPictureInPicture uses them too.
        // Failures are ignored.
        pictureInPictureParamsBuilder?.let { builder ->
            try {
                super.setPictureInPictureParams(builder.setActions(actions).build())
            } catch (ignored: Exception) {
            }
        }
    }

    /**
     * Every launch for a result slides in from the right, the update screen included.
     */
    override fun startActivityForResult(intent: Intent, requestCode: Int) {
        super.startActivityForResult(intent, requestCode)
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left_light)
    }

    override fun onAttachFragment(fragment: Fragment) {
        // Stores a weak reference, so this list never keeps a detached fragment alive.
        fragList.add(WeakReference(fragment))
    }

    override fun onBackPressed() {
        val router = router
        // The router gets the first chance. The default behavior runs only when there is no router
        // or the router did not consume the press.
        if (router == null || !router.handleBack()) {
            super.onBackPressed()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 56433 is the one startAppUpdateActivity uses. Other codes, or a result
        // other than OK, do nothing here.
        if (requestCode == 56433 && resultCode == RESULT_OK) {
            versionInfo?.let {
                // A dismissible status lets the user continue: the version event is posted after
                // 200 ms, and on StartActivity the next force-update check is skipped once. A
                // non-dismissible status closes the screen.
                if (it.dismissible) {
                    if (this is StartActivity) {
                        skipForceCheck = true
                    }
                    OnDemandApp.postEventDelayed(200, AppVersionHolder(versionInfo))
                } else {
                    finish()
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        isPaused = true
        // Both the lifecycle event and the ad pause are skipped while finishing.
        if (!isFinishing) {
            OnDemandApp.postEvent(ActivityLifecycleEvent(2))
            adProviders.forEach {
                it.adViews.forEach { it.pause() }
            }
        }
    }

    override fun onResume() {
        // Read before super.onResume, under the cache's own lock. An empty cache is taken as a
        // sign that the startup checks have not run yet.
        val wasCriticalSessionAbsent = synchronized(ToggleController.toggleCache) { ToggleController.toggleCache.isEmpty() }
        super.onResume()
        isPaused = false
        // The full startup path loads toggles, checks for a forced update and syncs server time.
        // Otherwise server time is retried only while it has never been synced.
        if (wasCriticalSessionAbsent) {
            loadToggles()
            checkForForceUpdate()
            updateServerTime()
            OnDemandApp.instance.startupChecksRun = true
        } else if (!OnDemandApp.instance.serverTimeSynced) {
            updateServerTime()
        }
        adProviders.forEach {
            it.adViews.forEach { it.resume() }
        }
        OnDemandApp.postEvent(ActivityLifecycleEvent(1))
        // The screen that comes to the front shows the next in-app message, if one is due.
        OnDemandApp.postEvent(InAppMessageEvent())
        // Skipped while finishing, so the mini controller is not inflated on a closing screen.
        if (!isFinishing) {
            chromecastMiniController?.inflate()
        }
    }

    /**
     * Runs only for a logged-in session. The result calls onTogglesReloaded or
     * onTogglesReloadFailed on the main thread, and the subscription is not bound to this
     * activity's disposables.
     */
    @Synchronized
    @SuppressLint("CheckResult")
    fun loadToggles() {
        val session = OnDemandApp.instance.session()
        if (session.isLoggedIn()) {
            ToggleController.getToggles()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        onTogglesReloaded()
                    }, { error ->
                        onTogglesReloadFailed(error)
                    })
        }
    }

    /**
     * Reflection failures are logged, and finish still goes ahead.
     */
    @SuppressLint("BlockedPrivateApi")
    override fun finish() {
        // Release the InputMethodManager's references to this window so the activity is not leaked
        try {
            val windowDismissed = InputMethodManager::class.java.getMethod("windowDismissed", IBinder::class.java)
            windowDismissed.invoke(getInputMethodManager(), window.decorView.windowToken)

            val mCurRootView = InputMethodManager::class.java.getDeclaredField("mCurRootView")
            mCurRootView.isAccessible = true
            mCurRootView.set(getInputMethodManager(), null)
        } catch (e: Exception) {
            Logger.e(e, e.message ?: "")
        }

        super.finish()
        // Activities not started as a new task exit with the caller's animation extras or the
        // default slide.
        if (!activityIsTop) {
            val animInAdd = intent.getIntExtra(EXTRA_FINISH_ENTER_ANIM, R.anim.slide_in_from_left_light)
            val animOutAdd = intent.getIntExtra(EXTRA_FINISH_EXIT_ANIM, R.anim.slide_out_to_right)
            overridePendingTransition(animInAdd, animOutAdd)
        }
    }

    /**
     * One-shot flag set by onActivityResult on StartActivity. The next checkForForceUpdate clears
     * it and returns without checking.
     */
    private var skipForceCheck: Boolean = false
    /**
     * Guards against overlapping checks; both the success and the error callback reset it.
     */
    private var inCheckingForceUpdate: Boolean = false

    @SuppressLint("CheckResult")
    override fun checkForForceUpdate() {
        // Returns while a check is already running or the activity is paused, so repeated resumes
        // never stack requests.
        if (inCheckingForceUpdate || isPaused) {
            return
        }
        if (skipForceCheck) {
            skipForceCheck = false
            return
        }
        inCheckingForceUpdate = true
        val checkStatus: Single<Optional<AppVersionStatus>>
        // A debug preference above 0 replaces the server call with a fixed status. Value 2 gives
        // the forced variant and any other positive value the suggested one; the third argument is
        // false only for 2.
        if (OnDemandApp.instance.preferences.sharedPreferences.getInt("KEY_DEBUG_FORCE_UPDATE", 0) > 0) {
            val wasForceUpdateTurnedOn = OnDemandApp.instance.preferences.sharedPreferences.getInt("KEY_DEBUG_FORCE_UPDATE", 0) == 2
            checkStatus = Single.just(Optional.of(AppVersionStatus(
                    if (wasForceUpdateTurnedOn) "Force update overridden to: Force" else "Force update overridden to: Suggest",
                    if (wasForceUpdateTurnedOn) "Force update settings have been overridden. You will need to clear app data, or reinstall the app to bypass this screen" else "Force update settings have been overridden.",
                    !wasForceUpdateTurnedOn,
                    null,
                    listOf(
                            VersionAction("Update Now", "https://play.google.com/store/apps/details?id=nz.co.obretor.ondemand.phone.android"),
                            VersionAction("Settings", "app-settings://")
                    ))))
        } else {
            // The normal path asks the service broker for the version status.
            checkStatus = ConsumerServiceBroker.instance.checkVersionStatus()
        }
        // Both outcomes clear the in-progress flag and the loading screen. An empty result or an
        // error posts AppVersionHolder(null) so that listeners can carry on.
        checkStatus.observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    val info = it
                    inCheckingForceUpdate = false
                    dismissLoadingScreen()
                    if (info.isPresent) {
                        versionInfo = info.get()
                        startAppUpdateActivity(info.get())
                    } else {
                        OnDemandApp.postEvent(AppVersionHolder(null)) // No version issue found
                    }
                }, {
                    inCheckingForceUpdate = false
                    dismissLoadingScreen()
                    OnDemandApp.postEvent(AppVersionHolder(null)) // No version information can be found
                })
    }

    /**
     * A destroyed activity does nothing, and a restored one posts the version as an event instead
     * of launching another update screen. Otherwise the update screen starts with request code
     * 56433, which onActivityResult reads back.
     */
    private fun startAppUpdateActivity(version: AppVersionStatus) {
        if (isDestroyed) {
            return
        } else if (wasRestored) {
            OnDemandApp.postEvent(AppVersionHolder(version))
        } else {
            startActivityForResult(DecommissionActivity.createIntent(this, version), 56433)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Marks the bundle so the recreated activity sees wasRestored as true.
        outState.putByte(KEY_WAS_RESTORED, 1.toByte())
        super.onSaveInstanceState(outState)
    }

    /**
     * Retries only while the activity is resumed and alive. Otherwise the retry chain stops until
     * the next onResume starts it again.
     */
    private fun retryUpdateServerTime() {
        if (!isFinishing && !isPaused && !isDestroyed) {
            updateServerTime()
        }
    }

    @SuppressLint("CheckResult")
    private fun updateServerTime() {
        // Logged-out sessions skip the sync entirely.
        if (!OnDemandApp.instance.session().isLoggedIn()) return
        // The delay doubles before every request, so the first attempt waits 2000 ms and failures
        // then wait 4000 ms, 8000 ms and so on. Success resets it to 1000, so the next first
        // attempt waits 2000 ms again.
        retryDelay *= 2
        // Disposing the previous request keeps only one sync in flight.
        serverTimeDisposable?.dispose()
        // The server time request is subscribed only after the timer fires on the io scheduler.
        serverTimeDisposable = SingleDelayWithObservable(UnauthServiceBroker.instance.serverTime(),
                        Observable.timer(retryDelay.toLong(), TimeUnit.MILLISECONDS, Schedulers.io()))
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ serverTime ->
                    serverTime?.let {
                        val date = it.date
                        val app = OnDemandApp.instance
                        app.serverTimeSynced = true
                        app.serverTime = date
                        // The elapsed realtime is stored next to the server date, so time passed
                        // since the sync can be added to it later.
                        app.serverTimeElapsedRealtime = SystemClock.elapsedRealtime()
                    }
                    retryDelay = 1000
                }, {
                    retryUpdateServerTime()
                })
    }

    /**
     * Starting value; updateServerTime doubles it before each use.
     */
    private var retryDelay: Int = 1000
    private var serverTimeDisposable: Disposable? = null

    /**
     * Offers the event to router controllers first, then to visible fragments, then to this
     * class's tag rules, and returns true as soon as one of them consumes it. A subclass
     * overriding this decides whether to call super.
     */
    open fun handleDialogEvent(dialogEvent: AlertDialogEvent): Boolean {
        try {
            // Any exception while walking the backstack is logged, and handling falls through to
            // the later steps.
            router?.let {
                val stack = it.backstack
                if (stack.isNotEmpty()) {
                    for (transaction in stack) {
                        val controller = transaction.controller
                        if (controller is LoadingIndicatorController) {
                            if (controller.handleAlertDialogEvent(dialogEvent)) {
                                return true
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            Logger.e(e, e.message ?: "")
        }
        val dialog = dialogEvent.dialog
        // Clears the offline dialog reference whatever the event type, so
        // handleGeneralServiceError may show a new one.
        if (dialog == offlineAlertDialog) {
            offlineAlertDialog = null
        }
        val fragments = activeFragments
        for (fragment in fragments) {
            if (fragment is BaseFragment && fragment.handleAlertDialogEvent(dialogEvent)) {
                return true
            }
        }
        val isErrorDialog = SERVICE_ERROR_DIALOG_TAG == dialog.tag
        val dialogType = dialogEvent.buttonId
        val event = dialogEvent.type
        /* A button of the service error dialog was pressed */
        if (isErrorDialog && event != AlertDialogEvent.EventType.LINK_CLICKED) {
            // For the service error dialog every listed button returns true, including cancel,
            // which does nothing. An unknown button ID returns false.
            when (dialogType) {
                R.id.alert_button_cancel -> {
                    //do nothing
                }
                R.id.alert_button_help -> showHelpInBrowser()
                R.id.alert_button_ok -> {
                    finish()
                    return true
                }
                R.id.alert_button_show_login_register -> {
                    val intent = Intent(this@BaseActivity, StartActivity::class.java)
                    // NEW_TASK with CLEAR_TASK drops the existing back stack before the start
                    // screen opens.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    startActivity(intent)
                    return true
                }
                R.id.alert_button_show_profile_switch -> {
                    startActivity(HomeActivity.createIntent(this@BaseActivity, true, false))
                    return true
                }
                else -> return false
            }
            return true
        }
        /* Cancelling the location, force update or retry dialog closes the app */
        if (event == AlertDialogEvent.EventType.CANCEL) {
            // Cancelling any of these three dialogs launches ExitActivity in a cleared task
            // without animation, then finishes this activity.
            if (LOCATION_ALERT_DIALOG_TAG == dialog.tag
                    || FORCE_UPDATE_DIALOG_TAG == dialog.tag
                    || RETRY_DIALOG_TAG == dialog.tag) {
                val intent = Intent(this@BaseActivity, ExitActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        or Intent.FLAG_ACTIVITY_NO_ANIMATION)
                startActivity(intent)
                finish()
                return true
            }
        } else if (event == AlertDialogEvent.EventType.BUTTON_CLICKED) {
            // The retry button re-runs checkForForceUpdate, which still obeys its paused and
            // in-progress guards.
            if (dialogType == R.id.alert_button_retry_force_update) {
                checkForForceUpdate()
                return true
            }
         /* If we have encountered a link pressed event and
           the dialog is the 'TimezoneNotMatched' alert */
        } else if (event == AlertDialogEvent.EventType.LINK_CLICKED) {
            // Links in the location dialog open the fixed timezone link. Other dialogs open the
            // URL stored in args under KEY_URL, if there is one; either way the method still
            // returns false.
            if (LOCATION_ALERT_DIALOG_TAG == dialog.tag) {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(resources.getString(R.string.err_timezone_not_matched_link))
                startActivity(intent)
            } else {
                val linkUrl = dialogEvent.args?.getString(AlertDialogEvent.KEY_URL)
                if (linkUrl != null) {
                    val url = dialogEvent.args?.getString(AlertDialogEvent.KEY_URL)
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse(url)
                    startActivity(intent)
                }
            }
        }
        return false
    }

    /**
     * Opens the help URL with REORDER_TO_FRONT added to the intent.
     */
    fun showHelpInBrowser() {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(resources.getString(R.string.service_unavailable_help_url))
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        startActivity(intent)
    }

    /**
     * Shows at most one error dialog, returning at once if the offline dialog or a service or
     * retry dialog is already up. Being offline wins over the exception type; otherwise the
     * exception picks the title, text, link and buttons.
     */
    fun handleGeneralServiceError(e: TVNZException?, initialButtonId: Int) {
        if (offlineAlertDialog != null || supportFragmentManager.findFragmentByTag(SERVICE_ERROR_DIALOG_TAG) != null
                || supportFragmentManager.findFragmentByTag(RETRY_DIALOG_TAG) != null) {
            return
        }
        if (OnDemandApp.instance.isOffline()) {
            var buttonId = initialButtonId
            // A zero button ID means the caller gave none, so the generic retry ID is used
            // instead.
            if (initialButtonId == 0) {
                buttonId = R.id.alert_button_retry
            }
            offlineAlertDialog = AlertDialog.Builder().apply {
                titleRes = 0
                messageRes = R.string.dialog_offline
                cancelable = false
                addButton(buttonId, R.string.try_again, 1)
            }.build()
            // Shown under RETRY_DIALOG_TAG, so cancelling it closes the app through
            // handleDialogEvent.
            offlineAlertDialog!!.show(supportFragmentManager, RETRY_DIALOG_TAG)
            return
        }
        val buttonsData: MutableList<Pair<Int, Int>> = ArrayList()
        val linkUrl: Int?
        val errorTitle: Int
        val errorText: Int
        if (e is GeoLockException) {
            linkUrl = R.string.geolock_error_link
            buttonsData.add(Pair(R.id.alert_button_ok, R.string.dialog_close))
            errorTitle = R.string.geolock_error_title
            errorText = R.string.geolock_error_message
        } else if (e is MissingVideoSourceException) {
            linkUrl = null
            buttonsData.add(Pair(R.id.alert_button_ok, R.string.ok))
            errorTitle = R.string.error
            errorText = R.string.missing_source_error
        } else if (e is InvalidProfileException || e?.cause is InvalidProfileException) {
            linkUrl = null
            buttonsData.add(Pair(R.id.alert_button_show_profile_switch, R.string.ok))
            // The stored profile ID is cleared before the dialog appears.
            OnDemandApp.instance.preferences.sharedPreferences.edit().putString("KEY_CURRENT_PROFILE_ID", null).apply()
            errorTitle = R.string.error
            errorText = R.string.invalid_profile
        } else if (e is InvalidAccountException || e?.cause is InvalidAccountException) {
            linkUrl = null
            buttonsData.add(Pair(R.id.alert_button_show_login_register, R.string.ok))
            // Logs out right away; the OK button then reopens the start screen through
            // handleDialogEvent.
            OnDemandApp.instance.logout(false)
            errorTitle = R.string.error
            errorText = R.string.invalid_account
        } else {
            linkUrl = null
            // Generic case: a caller button ID X gives the buttons [X as retry, help], while 0
            // gives [cancel, help].
            if (initialButtonId != 0) {
                buttonsData.add(Pair(initialButtonId, R.string.dialog_retry))
            } else {
                buttonsData.add(Pair(R.id.alert_button_cancel, R.string.service_unavailable_cancel))
            }
            buttonsData.add(Pair(R.id.alert_button_help, R.string.service_unavailable_help))
            errorTitle = 0
            errorText = R.string.service_unavailable
        }
        AlertDialog.Builder().apply {
            titleRes = errorTitle
            messageRes = errorText
            cancelable = false
            linkUrl?.also { linkRes = it }
            var isNotFirst = false
            for (button in buttonsData) {
                // The first button gets style 1 and every later one gets 2, so [retry, help]
                // becomes retry with 1 and help with 2.
                addButton(button.first!!, button.second!!, if (!isNotFirst) 1 else 2)
                isNotFirst = true
            }
            hasButtons = true
        }.build().show(supportFragmentManager, SERVICE_ERROR_DIALOG_TAG)
    }

    private fun trackLogout() {
        // Overwrites the stored analytics session id preference.
        AppGlobals.getPreferences().sharedPreferences.edit().putString("KEY_SEGMENT_SESSIONID", "").apply()
    }

    override fun onStart() {
        // Registers before super.onStart, and onStop unregisters first, so the @Subscribe handlers
        // here only run between start and stop.
        OnDemandApp.instance.eventBus().register(this)
        super.onStart()
        if (chromecastMiniController != null) {
            // Only AdStart events are posted as they are; any other interactive event posts null,
            // so the observer set up in onCreate opens nothing.
            bindDisposableToStop(OnDemandApp.instance.chromecastMediator.interactiveEventSubject.subscribe {
                if (it is InteractiveAdEvent.AdStart) {
                    interactiveAdStartEvent.postValue(it)
                } else {
                    interactiveAdStartEvent.postValue(null)
                }
            })
            bindDisposableToStop(OnDemandApp.instance.chromecastMediator.postPlayAvailableSubject.subscribe {
                // Safe call, because onDestroy nulls the controller.
                chromecastMiniController?.onPostPlayEvent(it)
            })
        }
        // Set on the app object at every start.
        OnDemandApp.instance.activityInitialised = true
    }

    override fun onStop() {
        OnDemandApp.instance.eventBus().unregister(this)
        super.onStop()
        // Drops the cast subscriptions made in onStart; the composite is recreated at the next
        // start.
        stopDisposable?.dispose()
        stopDisposable = null
    }

    /**
     * Brings every launcher-category task to the front, then finishes this activity even if no
     * such task was found.
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    fun navToLauncherTask() {
        val am = baseContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        for (task in am.appTasks) {
            val baseIntent = task.taskInfo.baseIntent
            if (baseIntent.categories?.contains(Intent.CATEGORY_LAUNCHER) == true) {
                task.moveToFront()
            }
        }
        finish()
    }

    override fun showChromecastController() {
        chromecastMiniController?.show(supportFragmentManager)
    }

    override fun hideChromecastController() {
        chromecastMiniController?.hide(supportFragmentManager)
    }

    /**
     * Rebuilt from the weak references on every read, leaving out cleared references and fragments
     * that are not visible.
     */
    private val activeFragments: List<Fragment>
        get() {
            val ret: MutableList<Fragment> = mutableListOf()
            for (ref in fragList) {
                val f = ref.get()
                if (f != null && f.isVisible) ret.add(f)
            }
            return ret
        }

    /**
     * Open so subclasses can decide their own cast item visibility; does nothing before the menu
     * exists.
     */
    open fun setCastMenuItemVisible(visible: Boolean) {
        castMenuItem?.isVisible = visible
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Checks the framework action bar, not supportActionBar. When up navigation is enabled, a
        // home press finishes the screen after super returns, and super's result is still
        // returned.
        return if (item.itemId == android.R.id.home && actionBar != null && actionBar!!.displayOptions and android.app.ActionBar.DISPLAY_HOME_AS_UP != 0) {
            val superResult = super.onOptionsItemSelected(item)
            finish()
            superResult
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    fun showOpaqueOverlay() {
        // Saves state only when the overlay is not already visible, so a second call cannot
        // overwrite the saved flags with the fullscreen ones.
        if (opaqueTransitionOverlay != null && opaqueTransitionOverlay!!.visibility != View.VISIBLE) {
            lastUsedVisibilityFlags = window.decorView.systemUiVisibility
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN
            wasActionBarVisible = supportActionBar != null && supportActionBar!!.isShowing
            supportActionBar?.hide()
            opaqueTransitionOverlay?.visibility = View.VISIBLE
        }
    }

    fun hideOpaqueOverlay() {
        // Restores whatever was saved. Before any show, the flags are left alone, and the action
        // bar is shown because wasActionBarVisible starts as true.
        lastUsedVisibilityFlags?.let {
            window.decorView.systemUiVisibility = it
        }
        if (wasActionBarVisible) {
            supportActionBar?.show()
        }
        opaqueTransitionOverlay?.visibility = View.GONE
    }

    /**
     * General service error event
     */
    @Subscribe
    open fun onEvent(e: TVNZException) {
        // Ignored while paused, and playback exceptions are never turned into a dialog here.
        if (!isPaused && e !is PlaybackException) {
            handleGeneralServiceError(e, 0)
        }
    }

    /**
     * Retry connection button pressed
     */
    @Subscribe
    open fun onEvent(alertMessage: AlertMessage) {
        // A null exception takes the offline or generic branch, with the message's button ID used
        // as the retry button.
        handleGeneralServiceError(null, alertMessage.buttonId)
    }

    /**
     * Dialog event
     */
    @Subscribe
    fun onEvent(dialogEvent: AlertDialogEvent) {
        handleDialogEvent(dialogEvent)
    }

    @Subscribe
    open fun onEvent(offlineEvent: OfflineStateEvent) {
        val isOnline = offlineEvent.status
        // Any non-zero status dismisses the offline dialog; zero leaves it showing.
        if (isOnline != 0) {
            offlineAlertDialog?.also {
                it.dismissAllowingStateLoss()
                offlineAlertDialog = null
            }
        }
    }

    /**
     * User logged out of the app
     */
    @Subscribe
    fun onEvent(logoutEvent: LogoutEvent) {
        // When tracking is requested, the stored session id is overwritten first; then the app
        // logs out with true.
        if (logoutEvent.shouldTrack) {
            trackLogout()
        }
        OnDemandApp.instance.logout(true)
    }

    @Subscribe
    fun onEvent(inAppEvent: InAppMessageEvent) {
        // Runs only for a logged-in session while resumed. Because onResume posts the event, it
        // fires as each screen comes to the front.
        if (OnDemandApp.instance.session().isLoggedIn() && !isPaused) {
            // The notification prompt comes first: it is shown while it has not been seen and
            // notifications are off, and no message is shown in that pass.
            val shouldShowNotificationSplash = !OnDemandApp.instance.preferences.sharedPreferences.getBoolean("key_seen_notification_splash_new", false) &&
                !NotificationsHelper.areNotificationsEnabled(this)
            if (shouldShowNotificationSplash) {
                startActivity(Intent(this, NotificationSplashActivity::class.java))
                return
            }

            // The helper is a shared singleton created on first use, and it keeps the seen message
            // IDs across activities.
            if (InAppMessageHelper.helper == null) {
                InAppMessageHelper.helper = InAppMessageHelper()
            }
            val helper = InAppMessageHelper.helper!!
            if (helper.iterableApi == null) {
                // An anonymous profile leaves the API null, which ends this handler. Because null
                // is checked again next time, a later sign-in can still set it.
                helper.iterableApi = if (!OnDemandApp.instance.session().getProfile().anonymous) IterableApi.getInstance() else null
            }
            val iterableApi = helper.iterableApi ?: return

            val inAppManager = iterableApi.inAppManager
            val messages = inAppManager?.messages ?: emptyList()
            if(messages.isNotEmpty()) {
                // Takes the first message whose ID has not been seen in this process; when all
                // have been seen, nothing happens.
                val message = messages.firstOrNull { !helper.seenIds.contains(it.messageId) } ?: return
                Logger.w("Iterable, message id=${message.messageId}, campaignId=${message.campaignId}")

                // A missing preference yields time 0, so the first message always passes the 24
                // hour gap.
                val lastMessageShownTime = Date(OnDemandApp.instance.preferences.sharedPreferences.getLong("KEY_LAST_IN_APP_MESSAGE", 0))
                val diff = DateFormatter.hoursBetween(lastMessageShownTime, Date())
                // Messages without a campaign ID bypass the gap. A campaign message 10 hours after
                // the last one is held back, while one 24 or more hours later is shown.
                val diffMoreThan24Hours = diff >= 24 || message.campaignId == null
                if (!diffMoreThan24Hours) {
                    Logger.e("Iterable in app message just showed less than 24 hours")
                    return
                } else {
                    if ((null as String?).isNotNullOrEmpty() && (null as String?).isNotNullOrEmpty()) {
                        val customPayload = message.customPayload
                        val messageOpenPath = customPayload.optString("open")
                        if (messageOpenPath.isNotEmpty()) {
                            val openExternal = StringUtils.matches(messageOpenPath, null)
                            val messageOpenVanityPath = customPayload.optString("vanitypath")
                            if (openExternal && messageOpenVanityPath.isNotEmpty()) {
                                if (!StringUtils.matches(messageOpenVanityPath, null)) {
                                    return
                                }
                            } else if (!openExternal) {
                                return
                            }
                        }
                    }
                    // The message is consumed and marked seen before the href check, so a message
                    // without a link is dropped without being shown.
                    val messageId = message.messageId
                    val consumingApi = if (!OnDemandApp.instance.session().getProfile().anonymous) IterableApi.getInstance() else null
                    consumingApi?.inAppConsume(messageId)
                    helper.seenIds.add(messageId)
                    val html = message.content.html
                    // Case-insensitive search; lowercasing with ENGLISH keeps the result
                    // independent of the device locale.
                    val hasRef = html.lowercase(Locale.ENGLISH).contains("href")
                    if (!hasRef) {
                        return
                    }

                    // Both bundles get the same properties: every custom payload key copied as a
                    // string, plus messageID. They are then tracked with different final flags.
                    var segmentBundleAct = Segment.instance.createBundle(AnalyticsEvent.IterableMsgShown)
                    var segmentBundleLog = Segment.instance.createLogBundle(AnalyticsEvent.IterableMsgShown)
                    val customPayload = message.customPayload
                    val keyIterator = customPayload.keys()
                    while(keyIterator.hasNext()) {
                        val key = keyIterator.next()
                        if (!customPayload.has(key)) continue
                        segmentBundleAct.properties!![key] = customPayload.optString(key)
                        segmentBundleLog.properties!![key] = customPayload.optString(key)
                    }
                    segmentBundleAct.properties!!["messageID"] = messageId
                    segmentBundleLog.properties!!["messageID"] = messageId

                    Segment.instance.track(this, segmentBundleAct, false)
                    Segment.instance.track(this, segmentBundleLog, true)
                    val inAppMessageTask = InAppMessageTask(helper, segmentBundleAct, this, segmentBundleLog)

                    // The show time is saved before the dialog is posted, so the 24 hour gap
                    // starts now even if showIfReady does not display it.
                    val now = Date().time
                    OnDemandApp.instance.preferences.sharedPreferences.edit().putLong("KEY_LAST_IN_APP_MESSAGE", now).apply()
                    // Posted to the main thread as a separate task, so the dialog is built after
                    // this handler returns.
                    AndroidSchedulers.mainThread().scheduleDirect {
                        AlertDialog.Builder().apply {
                            title = StringUtils.buildSpannableAnswer(html)
                            addButton(R.id.alert_button_ok, R.string.ok, 1)
                            setOnClickListenerAlertDialog(inAppMessageTask)
                            messageObject = bundleOf("id" to messageId, "campaignId" to message.campaignId)
                            showIfReady(this@BaseActivity)
                        }
                    }
                }
            }
        }
    }

    /**
     * Fed from the cast mediator in onStart and observed in onCreate to open the interactive ad
     * screen.
     */
    private var interactiveAdStartEvent = MutableLiveData<InteractiveAdEvent.AdStart>()

    // Treats events less than 500ms after the previous one as repeats
    private fun debounce(): Boolean {
        // Example: with events at 1000 ms and 1300 ms, the second is a repeat. Repeats do not move
        // the timestamp, so an event at 1600 ms (600 ms after 1000) passes.
        val lastEventTimeAndDate = BaseActivity.lastEventTimeAndDate
        val now = Date().time
        // A zero timestamp means no event has been seen yet, so the first event always passes.
        return if (lastEventTimeAndDate > 0 && now - lastEventTimeAndDate < 500) {
            true
        } else {
            BaseActivity.lastEventTimeAndDate = now
            false
        }
    }

    /**
     * Opens the screen requested by a navigation event
     */
    @Subscribe
    open fun onEvent(navigateEvent: NavigateEvent) {
        // Shares its debounce with route selection, so a repeated tap within 500 ms is dropped.
        if (debounce()) return

        var intent: Intent? = null
        // Each player destination first closes any floating player task before opening its own
        // screen; external links and the show and category screens skip... external links do not
        // close it, while show and category screens do.
        when (navigateEvent.to) {
            NavigateEvent.Screen.EXTERNAL_LINK -> {
                intent = Intent(this, WebViewActivity::class.java)
            }
            NavigateEvent.Screen.VIDEO -> {
                finishPictureInPictureTask()
                intent = Intent(this, ODPlayerActivity::class.java)
            }
            NavigateEvent.Screen.SHOW, NavigateEvent.Screen.CATEGORY -> {
                finishPictureInPictureTask()
                Logger.e("Start show")
                intent = Intent(this, MainPlayActivity::class.java)
            }
            NavigateEvent.Screen.LIVE_CHANNEL -> {
                finishPictureInPictureTask()
                intent = Intent(this, LiveVideoPlayerActivity::class.java)
            }
            NavigateEvent.Screen.LIVE_VIDEO -> {
                finishPictureInPictureTask()
                intent = Intent(this, LiveEpisodePlayerActivity::class.java)
            }
            NavigateEvent.Screen.NEWS_VIDEO -> {
                finishPictureInPictureTask()
                // The source is upper-cased with ROOT before comparing, so any casing of the
                // listed value opens the on-demand player. A missing video or source falls through
                // to the news player.
                intent =
                    when ((navigateEvent.extras.get("key.newsVideo") as? NewsVideo)?.media?.source?.uppercase(
                        Locale.ROOT)) {
                        "BRIGHTCOVE" -> Intent(this, ODPlayerActivity::class.java)
                        else -> Intent(this, NewsPlayerActivity::class.java)
                    }
            }
            NavigateEvent.Screen.SPORT_VIDEO -> {
                finishPictureInPictureTask()
                // Same choice as for news, but the fallback is the live sport player.
                intent = when((navigateEvent.extras.get("key.sportVideo") as? SportsVideo)?.media?.source?.uppercase(Locale.ROOT)) {
                    "BRIGHTCOVE" -> Intent(this, ODPlayerActivity::class.java)
                    else -> Intent(this, LiveSportPlayerActivity::class.java)
                }
            }
            else -> {
                Logger.e("Unhandled destination=${navigateEvent.to}")
            }
        }
        // Unhandled destinations were logged above and leave intent null, so this throws.
        if (intent == null) throw IllegalArgumentException("Couldn't handle event, this=$this")
        this.handleCommonActivityNavigation(intent, navigateEvent)
    }

    /**
     * Extras, flags and animation are applied in this order. The event's extras are added last, so
     * they replace any key set here, including key.path.
     */
    fun handleCommonActivityNavigation(intent: Intent, navigateEvent: NavigateEvent) {
        hideKeyboard()
        // An existing path extra is kept; otherwise the event's path is added.
        if (!intent.hasExtra("key.path")) {
            intent.putExtra("key.path", navigateEvent.getPath())
        }
        if (navigateEvent.from == NavigateEvent.Screen.WATCHLIST_BELT) {
            intent.putExtra("key.watchlist", true)
        }
        // Bit 8 starts a fresh task, bit 16 drops the transition animation and bit 2 finishes this
        // screen. For example, flags 10 clear the task, use the slide, and finish this activity.
        if (navigateEvent.flags and 8 == 8) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        }
        intent.putExtras(navigateEvent.extras)
        startActivity(intent)
        if (navigateEvent.flags and 16 == 16) {
            overridePendingTransition(0, 0)
        } else {
            overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left_light)
        }
        if (navigateEvent.flags and 2 == 2) {
            finish()
        }
    }
}
