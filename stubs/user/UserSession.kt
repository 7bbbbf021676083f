// Stand-in for the vstb7 SDK's user analytics session (the SDK runtime is not here); see ApplicationSession.
package user

import application.AnalyticsSession
import model.ErrorEvent
import model.ReportingData
import model.UserInfo

class UserSession internal constructor(val reportingData: ReportingData) : AnalyticsSession("user") {
    private fun event(name: String, user: UserInfo) = report(name, mapOf("userId" to user.id, "profileId" to user.profileId) + user.attributes)
    fun start(unit: common.Unit) = begin(mapOf("userId" to reportingData.user?.id))
    fun addErrorEvent(errorEvent: ErrorEvent, user: UserInfo) = report("error", mapOf("userId" to user.id, "code" to errorEvent.error.errorCode, "fatal" to errorEvent.fatal))
    fun changeSubscription(user: UserInfo) = event("changeSubscription", user)
    fun completePayment(user: UserInfo) = event("completePayment", user)
    fun createProfile(user: UserInfo) = event("createProfile", user)
    fun deleteProfile(user: UserInfo) = event("deleteProfile", user)
    fun forgotPassword(user: UserInfo) = event("forgotPassword", user)
    fun login(user: UserInfo) = event("login", user)
    fun logout(user: UserInfo) = event("logout", user)
    fun purchaseSubscription(user: UserInfo) = event("purchaseSubscription", user)
    fun purchaseSubscriptionCancel(user: UserInfo) = event("purchaseSubscriptionCancel", user)
    fun purchaseSubscriptionFailure(user: UserInfo) = event("purchaseSubscriptionFailure", user)
    fun signup(user: UserInfo) = event("signup", user)
    fun startSubscription(user: UserInfo) = event("startSubscription", user)
    fun updateMetadata(user: UserInfo) = event("updateMetadata", user)
    fun updateProfile(user: UserInfo) = event("updateProfile", user)
}
