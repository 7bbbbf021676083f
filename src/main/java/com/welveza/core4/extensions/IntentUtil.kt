@file:JvmName("IntentUtil")

package com.welveza.core4.extensions

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle

/** Clear current task and start a new one for this Intent */
fun Intent.clearStack(): Intent {
	// NEW_TASK with CLEAR_TASK finishes the existing task so this activity becomes its root.
	// NEW_TASK also allows starting from a non-Activity context.
	return addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
		or Intent.FLAG_ACTIVITY_SINGLE_TOP
		or Intent.FLAG_ACTIVITY_NEW_TASK
		or Intent.FLAG_ACTIVITY_CLEAR_TASK)
}

/** Convenience method to perform starting the activity on the context */
fun Intent.startActivity(context: Context) {
	context.startActivity(this)
}

/** Start the activity for result on the provided activity */
fun Intent.startActivityForResult(activity: Activity, requestCode: Int = -1, options: Bundle? = null) {
	// With the default of -1, a negative request code, no result is delivered back to the
	// activity.
	activity.startActivityForResult(this, requestCode, options)
}

/** Returns the intent's Extras safely. Given that this may return a null object, this will
* return an empty bundle if there is no extras found */
fun Intent.getExtrasSafe(): Bundle {
	// With no extras, a new empty Bundle is returned each call, and writing to it does not change
	// the intent.
	return extras ?: Bundle()
}

/** Check whether or not the activity intent can be resolved to a supported activity */
fun Intent.isSupported(pm: PackageManager): Boolean {
	return this.resolveActivity(pm) != null
}
