package nz.co.obretor.ondemand.play.ui.main

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import app.page.PageController
import com.bluelinelabs.conductor.Conductor
import com.bluelinelabs.conductor.RouterTransaction
import nz.co.obretor.ondemand.phone.android.R
import nz.co.obretor.ondemand.ui.base.BaseActivity

/**
 * The screen for a show, category or hub page; BaseActivity opens it for a NavigateEvent, with
 * the event's extras ("key.path" names the page). It hosts a PageController.
 */
class MainPlayActivity : BaseActivity() {

    /** The bar over the top of the page; show pages make it transparent. */
    val headerView: View?
        get() = findViewById(R.id.main_play_header)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_play)
        val router = Conductor.attachRouter(this, findViewById<ViewGroup>(R.id.main_play_container), savedInstanceState)
        this.router = router
        if (!router.hasRootController()) {
            router.setRoot(RouterTransaction.with(PageController(intent.extras ?: Bundle())))
        }
        findViewById<View>(R.id.main_play_back)?.setOnClickListener { onBackPressed() }
    }
}
