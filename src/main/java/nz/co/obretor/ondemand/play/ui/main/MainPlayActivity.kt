package nz.co.obretor.ondemand.play.ui.main

import nz.co.obretor.ondemand.ui.base.BaseActivity

/**
 * The screen for a show page; BaseActivity opens it for a NavigateEvent, with the event's extras.
 */
class MainPlayActivity : BaseActivity()
