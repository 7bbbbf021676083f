/*
 * Pairs a fetched menu with its profile and creation time.
 */
package app.home

import java.util.Date
import nz.co.obretor.ondemand.play.model.MenuDto

data class CachedMenu(val profileId: String, val menu: MenuDto, val created: Date)
