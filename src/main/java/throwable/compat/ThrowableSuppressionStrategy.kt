package throwable.compat

/**
 * Records suppressed exceptions with [Throwable.addSuppressed], falling back to the base
 * implementation on Android API levels below 19.
 */
internal open class ThrowableSuppressionStrategy : p1.a_2() {
    final override fun a(cause: Throwable, exception: Throwable) {
        val sdkInt = BuildVersion.sdkInt
        // addSuppressed exists from API 19; below it the base implementation is used. An unknown
        // level (null) takes the addSuppressed path.
        if (sdkInt != null && sdkInt < 19) {
            super.a(cause, exception)
        } else {
            cause.addSuppressed(exception)
        }
    }

    object BuildVersion {
        /** The Android SDK level, or null when it can't be read or isn't positive. */
        @JvmField
        val sdkInt: Int? = run {
            try {
                // Read by reflection so this also works off Android, where the class is missing
                // and sdkInt becomes null.
                val field = Class.forName("android.os.Build\$VERSION")
                    .getField("SDK_INT")
                (field.get(null) as? Int)?.takeIf { it > 0 }
            } catch (ignored: Throwable) {
                null
            }
        }
    }
}
