/*
 * Declares an empty class whose companion object, Defaults, has no members.
 */
package app.ui.contentgrid

class LayoutConstants {

    companion object Defaults
}
