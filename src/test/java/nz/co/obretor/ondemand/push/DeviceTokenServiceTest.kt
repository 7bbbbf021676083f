/*
 * Saves a new Firebase token after signing in, then calls onTokenRefresh on a DeviceTokenService
 * created through Robolectric. It then waits until the server lists a push endpoint for the
 * account whose pushToken is that token.
 */
package nz.co.obretor.ondemand.push

import com.google.firebase.iid.NewToken
import nz.co.obretor.ondemand.AppRun
import nz.co.obretor.ondemand.common.service.ConsumerServiceBroker
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Firebase's token refresh reaching the server for the signed-in account.
 */
@RunWith(RobolectricTestRunner::class)
class DeviceTokenServiceTest {

    @Test
    fun refreshedTokenIsRegisteredWithTheServer() {
        AppRun.useStandInServer()
        // The login is awaited with blockingGet before the token is saved, so the refresh runs for
        // a signed-in account.
        ConsumerServiceBroker.instance.login(AppRun.EMAIL, AppRun.PASSWORD).blockingGet()
        NewToken.save(RuntimeEnvironment.getApplication(), "token-a")
        Robolectric.buildService(DeviceTokenService::class.java).create().get().onTokenRefresh()
        assertTrue(AppRun.pumpUntil { AppRun.server.pushEndpoints(AppRun.EMAIL).any { it["pushToken"] == "token-a" } })
    }
}
