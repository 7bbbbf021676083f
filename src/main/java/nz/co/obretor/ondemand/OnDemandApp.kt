package nz.co.obretor.ondemand

import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import a5.OfflineStateEvent
import app.network.HeadersInterceptor
import appversion.PlaybackRequest
import app.util3.ActivityLifecycleTracker
import app.util3.AppPreference
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.firebase.FirebaseApp
import com.google.firebase.iid.FirebaseInstanceId
import com.orhanobut.logger.Logger
import nz.co.obretor.ondemand.common.AppContext
import nz.co.obretor.ondemand.common.AppGlobals
import nz.co.obretor.ondemand.common.BookmarksDownloader
import nz.co.obretor.ondemand.common.JwtInfo
import nz.co.obretor.ondemand.common.LogoutObserver
import nz.co.obretor.ondemand.common.SubscriberIndex
import nz.co.obretor.ondemand.common.UserContext
import nz.co.obretor.ondemand.common.events.NavigateEvent
import nz.co.obretor.ondemand.play.service.DeviceRegistrationService
import nz.co.obretor.ondemand.ui.splash.StartActivity
import nz.co.obretor.ondemand.ui.video.chromecast.ChromecastMediator
import okhttp3.Cache
import okhttp3.OkHttpClient
import org.greenrobot.eventbus.EventBus
import schedulers.SchedulerProvider
import java.io.File
import java.util.Date

/**
 * The Application base of the app: holds the app-wide state that screens and services read through
 * [instance], and the event bus that they talk over.
 */
open class OnDemandApp : Application(), AppContext {

    companion object {
        @JvmStatic
        lateinit var instance: OnDemandApp
            private set

        @JvmStatic
        fun postEvent(event: Any) {
            instance.eventBus().post(event)
        }

        /**
         * Posts the event on the main thread after the delay.
         */
        @JvmStatic
        fun postEventDelayed(delayMillis: Long, event: Any) {
            Handler(Looper.getMainLooper()).postDelayed({ postEvent(event) }, delayMillis)
        }

        /**
         * Opens the player for the request's content.
         */
        @JvmStatic
        fun startPlayback(request: PlaybackRequest) {
            postEvent(NavigateEvent.createWithPath(NavigateEvent.Screen.VIDEO, request.contentLink)
                .also { it.extras.putBoolean("key.live", request.isLive) })
        }
    }

    val eventBus: EventBus by lazy { EventBus.builder().addIndex(SubscriberIndex()).build() }

    lateinit var preferences: AppPreference
        private set

    /** The account's bookmarked content ids, as the login's bookmark sync fetched them. */
    val bookmarksDownloader: BookmarksDownloader by lazy { BookmarksDownloader(preferences.sharedPreferences) }

    private var userContext: UserContext? = null
    private var lastUpdated = Date()

    val activityLifecycleTracker = ActivityLifecycleTracker()

    val analytics = nz.co.obretor.ondemand.common.analytics.Analytics()

    /** Set once BaseActivity has run the toggles, force-update and server-time checks. */
    var startupChecksRun = false

    /** Set once any screen has started. */
    var activityInitialised = false

    /** Set while the session comes from an app-store purchase, which has no device registration to end. */
    var isInAppPurchase = false

    /** Set when the user leaves the sign-up onboarding (show picker, opt-in or email confirmation). */
    var isOnboardingComplete = false

    /** Set once the sign-up flow's offer of a kids profile has been answered. */
    var hasOpenedKidsProfile = false

    var serverTimeSynced = false
    var serverTime: Date? = null

    /** [SystemClock.elapsedRealtime] when [serverTime] was received. */
    var serverTimeElapsedRealtime = 0L

    val isTv: Boolean
        get() = AppGlobals.isTv

    val isTablet: Boolean
        get() = AppGlobals.isTablet

    val isPhone: Boolean
        get() = !isTablet

    /** Tablets lay pages out larger, with more padding. */
    val useLargeLayout: Boolean
        get() = isTablet

    val useExtraPadding: Boolean
        get() = isTablet

    fun isTabletDevice(): Boolean = isTablet

    /** The window is narrow: under 600dp wide (the compact width class), e.g. a tablet in split screen. */
    val isCompact: Boolean
        get() = resources.configuration.screenWidthDp < 600

    /** Tablets in landscape navigate with the side bar. */
    fun useIPadNavigation(): Boolean = isTablet && resources.configuration.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE

    fun screenDensity(): Float = resources.displayMetrics.density

    /** When set, show pages leave out the notices of unavailable episodes. */
    var suppressNotices = false

    /** A player restarted once on a DRM error; from then on players ask for the L3 security level. */
    var drmErrorHandled = false

    /** A debuggable build. */
    val debugEnabled: Boolean
        get() = applicationInfo.flags and android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE != 0

    fun eventBus(): EventBus = eventBus

    override fun onCreate() {
        instance = this
        super.onCreate()
        FirebaseApp.initializeApp(this)
        preferences = AppPreference(this)
        AppGlobals.application = this
        AppGlobals.isTv = packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK)
        AppGlobals.isTablet = resources.configuration.smallestScreenWidthDp >= 600
        val cache = Cache(File(cacheDir, "http"), 20L * 1024 * 1024)
        // The headers go on as a network interceptor, after the cache has answered what it can.
        AppGlobals.okHttpClient = OkHttpClient.Builder()
            .cache(cache)
            .addNetworkInterceptor(HeadersInterceptor(this, true))
            .build()
        AppGlobals.secondaryHttpClient = OkHttpClient.Builder()
            .addNetworkInterceptor(HeadersInterceptor(this, false))
            .build()
        registerActivityLifecycleCallbacks(activityLifecycleTracker)
        com.welveza.android.text.font.FontManager.initialise(this, nz.co.obretor.ondemand.common.AppFonts)
    }

    /**
     * The signed-in account's session, read from its encrypted file on first use.
     */
    fun session(): UserContext {
        return userContext ?: UserContext.getInstance().also { userContext = it }
    }

    fun isLandscape(): Boolean = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    fun isOffline(): Boolean = !isOnline

    /** The connection as the last [checkConnectivity] found it; null before the first. */
    private var lastOnline: Boolean? = null

    /**
     * Checks the connection; when it changed since the last check, an [OfflineStateEvent] tells the screens
     * (status 1 online, 0 offline).
     */
    fun checkConnectivity() {
        val online = isOnline()
        if (online != lastOnline) {
            lastOnline = online
            postEvent(OfflineStateEvent(if (online) 1 else 0))
        }
    }

    /**
     * The server's time now: the last synced server time moved on by the time elapsed since, or
     * the device time before the first sync.
     */
    fun getCurrentTime(): Date {
        val synced = serverTime ?: return Date()
        return Date(synced.time + SystemClock.elapsedRealtime() - serverTimeElapsedRealtime)
    }

    /**
     * Tells the consumer service that this device no longer takes pushes for the account, then ends
     * the session whether that request succeeds or fails. With [restart] the app goes back to its
     * start screen as a new task.
     */
    fun logout(restart: Boolean) {
        DeviceRegistrationService.getInstance().logout(FirebaseInstanceId.getInstance().token)
            .observeOn(SchedulerProvider.mainThread())
            .subscribe(LogoutObserver(session()) {
                if (restart) {
                    startActivity(Intent(this, StartActivity::class.java)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
                }
            })
    }

    override fun getVersionName(): String {
        @Suppress("DEPRECATION")
        return packageManager.getPackageInfo(packageName, 0).versionName ?: ""
    }

    override fun getConfig(): AppPreference = preferences

    override fun getUserContext(): UserContext = session()

    override fun isOnline(): Boolean {
        val connectivity = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        val capabilities = connectivity.getNetworkCapabilities(connectivity.activeNetwork) ?: return false
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    /**
     * Reads the advertising id; null where Play services can't give one (or on the main thread).
     */
    override fun getAdvertisingInfo(): AdvertisingIdClient.Info? {
        return try {
            AdvertisingIdClient.getAdvertisingIdInfo(this)
        } catch (e: Exception) {
            null
        }
    }

    override fun refresh() {
        lastUpdated = Date()
    }

    override fun getToken(): String? = session().getJwtInfo()?.aat

    override fun isLoggedIn(): Boolean = session().isLoggedIn()

    override fun getUserAgent(): String = AppGlobals.getUserAgent()

    /** The active profile's id, sent with each request. */
    override fun getSessionId(): String? = preferences.currentProfileId

    override fun getLastUpdated(): Date = lastUpdated

    override fun getPlatform(): String = AppGlobals.platform

    override fun trackEvent(category: String, action: String, timeMillis: Long) {
        Logger.d("event category=$category action=$action time=$timeMillis")
    }

    override fun getApplication(): OnDemandApp = this

    override fun clearSession() {
        session().logout {}
    }

    override fun saveAuthTokens(aat: String, aft: String, aatExpiresInSeconds: Long) {
        session().saveAuthTokens(JwtInfo(aat, aft, aatExpiresInSeconds))
    }

    /**
     * The parts of the app that rest on Google Play services: the cast mediator.
     */
    fun playServices(): ChromecastMediator = chromecastMediator

    /** The app's one cast mediator, made on first use. */
    val chromecastMediator: ChromecastMediator by lazy { ChromecastMediator(this) }

    /** The cast mediator while it casts; null otherwise. */
    val castService: ChromecastMediator?
        get() = chromecastMediator.takeIf { it.isCasting }

    /** The home tab without the collapsing app bar (AlternateHomeController). */
    var useAlternateHome = false

    fun preference(): AppPreference = preferences

    /** Whether the device is rooted: an `su` binary on one of the usual paths, or a test-keys build. */
    val isRooted: Boolean by lazy {
        android.os.Build.TAGS?.contains("test-keys") == true ||
            listOf("/system/bin/su", "/system/xbin/su", "/sbin/su", "/su/bin/su").any { File(it).exists() }
    }

    /** Whether the system's HDMI plug broadcast last reported an output (kept by HdmiListener). */
    var hdmiBroadcastConnected = false

    /** Playback stays locked out while an HDMI output that the broadcast reported is connected. */
    fun isHdmiLocked(): Boolean = hdmiBroadcastConnected

    /** Whether playback can start now. */
    fun interface PlaybackState {
        fun isAvailable(): Boolean
    }

    /** Playback is available while no HDMI output locks it out. */
    val playbackState = PlaybackState { !isHdmiLocked() }

    /** Set when a player screen that comes back shall load its video again in a fresh player. */
    var reloadPlayer = false

    /** Whether a player screen shall load its video again; answers yes once per [reloadPlayer]. */
    fun shouldReloadPlayer(): Boolean = reloadPlayer.also { reloadPlayer = false }
}
