package app.util3

/**
 * Checks for specific device models.
 */
object DeviceQuirks {

    // True when running on a GT-P5210
    @JvmField
    val isGtP5210Device : Boolean = "GT-P5210" == android.os.Build.MODEL

}
