package nz.co.obretor.ondemand.ui.login

import android.os.Bundle
import android.view.View
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.phone.android.R
import nz.co.obretor.ondemand.ui.base.BaseActivity

/**
 * Asks once for notifications to be turned on; shown by BaseActivity until it has been seen.
 */
class NotificationSplashActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification_splash)
        OnDemandApp.instance.preferences.sharedPreferences.edit()
            .putBoolean("key_seen_notification_splash_new", true).apply()
        findViewById<View>(R.id.notification_splash_close).setOnClickListener { finish() }
    }
}
