/*
 * Renders an AppVersionStatus passed in the intent extra and reports how the screen was left:
 * closing (the button, or Back when dismissible) sets RESULT_OK, Back on a non-dismissible status
 * sets RESULT_CANCELED.
 */
package nz.co.obretor.ondemand.ui.decomission

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import nz.co.obretor.ondemand.common.model.AppVersionStatus
import nz.co.obretor.ondemand.phone.android.R

/**
 * The update screen: the version status's title and text, a button for each of its actions, and a
 * close button when the update may be dismissed. Closing returns RESULT_OK to the caller.
 */
class DecommissionActivity : AppCompatActivity() {

    /**
     * Kept for onBackPressed; null until onCreate runs.
     */
    private var status: AppVersionStatus? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_decommission)
        // The extra must be present, as createIntent sets it; without it this cast throws.
        val status = intent.getSerializableExtra(EXTRA_STATUS) as AppVersionStatus
        this.status = status
        findViewById<TextView>(R.id.decommission_title).text = status.status
        findViewById<TextView>(R.id.decommission_description).text = status.description
        val actions = findViewById<LinearLayout>(R.id.decommission_actions)
        // One button per action, in list order; each opens its URL with ACTION_VIEW.
        for (action in status.actions) {
            actions.addView(Button(this).apply {
                text = action.label
                setOnClickListener { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(action.url))) }
            })
        }
        findViewById<Button>(R.id.decommission_close).apply {
            visibility = if (status.dismissible) Button.VISIBLE else Button.GONE
            setOnClickListener { close() }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Dismissible: same as the close button. Otherwise the default Back still finishes the
        // activity, but with RESULT_CANCELED.
        if (status?.dismissible == true) {
            close()
        } else {
            setResult(Activity.RESULT_CANCELED)
            @Suppress("DEPRECATION")
            super.onBackPressed()
        }
    }

    /**
     * The result is set before finish so the caller receives it.
     */
    private fun close() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    companion object {
        private const val EXTRA_STATUS = "extra_version_status"

        fun createIntent(context: Context, status: AppVersionStatus): Intent {
            return Intent(context, DecommissionActivity::class.java).putExtra(EXTRA_STATUS, status)
        }
    }
}
