package nz.co.obretor.ondemand

import android.content.pm.PackageInfo
import com.google.android.gms.common.GoogleSignatureVerifier
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * The Robolectric device's Play services: the packages that [AppRun.installPlayServices] puts on
 * the device count as Google-signed, since the real check needs Google's own keys. The rest of
 * play-services-base's availability check (package present, enabled, recent enough) runs as is.
 */
@Implements(GoogleSignatureVerifier::class)
class ShadowGoogleSignatureVerifier {
    companion object {
        @JvmStatic
        @Implementation
        fun zzb(packageInfo: PackageInfo?, allowTestKeys: Boolean): Boolean =
            packageInfo?.packageName in AppRun.PLAY_PACKAGES
    }
}
