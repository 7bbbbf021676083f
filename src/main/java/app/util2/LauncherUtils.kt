/*
 * Asks the package manager which activity handles the Home intent, and returns that activity's
 * package name, or null when none resolves.
 */
package app.util2

import android.content.Intent
import android.content.pm.PackageManager

object LauncherUtils {
    fun getHomeLauncherPackage(packageManager: PackageManager): String? {
        val home = Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_HOME)
                .addCategory(Intent.CATEGORY_DEFAULT)

        return packageManager.resolveActivity(home!!, 0)?.activityInfo?.packageName
    }
}
