package com.welveza.core4.app

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/**
 * Base class of Activities:
 *
 * Provides isFirstDisplay flag which is true only until the first pause of an Activity that was
 * not restored from a saved state.
 */
abstract class BaseActivity : AppCompatActivity {
    var isFirstDisplay: Boolean = false
        private set

    constructor(): super()
    constructor(contentLayoutId: Int): super(contentLayoutId)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A restored Activity (non-null savedInstanceState) never counts as a first display, even
        // before its first pause.
        isFirstDisplay = savedInstanceState == null
    }

    override fun onPause() {
        super.onPause()
        // Cleared on every pause, so it stays false after any later resume.
        isFirstDisplay = false
    }
}
