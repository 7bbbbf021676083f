package nz.co.obretor.ondemand.ui.search

import android.os.Bundle
import android.view.View
import app.search.BackClickListener
import nz.co.obretor.ondemand.phone.android.R
import nz.co.obretor.ondemand.ui.base.BaseActivity

/**
 * The search screen: a back button over the [SearchController] (query bar and result grid).
 */
class SearchActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        findViewById<View>(R.id.search_activity_back).setOnClickListener(BackClickListener(this))
        // On recreation the fragment manager restores the controller itself.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.search_activity_container, SearchController())
                .commit()
        }
    }
}
