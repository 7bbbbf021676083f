/*
 * Extracts the icon list from a profile-icons payload, substituting an empty list when the payload
 * has none, so callers get a list even then.
 */
package nz.co.obretor.ondemand.common.service

import kotlin.jvm.internal.Lambda
import nz.co.obretor.ondemand.common.model.ProfileIcon
import nz.co.obretor.ondemand.play.model.ProfileIcons

internal object ConsumerServiceBrokerGetProfileIcons1 : Lambda<List<ProfileIcon>>(1), Function1<ProfileIcons, List<ProfileIcon>> {
    override fun invoke(profileIcons: ProfileIcons): List<ProfileIcon> {
        val icons = profileIcons.icons
        return if (icons == null) emptyList() else icons
    }
}
