package com.ixletor.analytics

import logging.LoggerFactory
import logging.ExoLogger
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import user.UserSession

/**
 * Class handles the user session related interactions from react-native bridge
 * to native SDK
 */
class QPNxgUserSessionModule(private val reactContext: ReactApplicationContext) :
  ReactContextBaseJavaModule(reactContext) {

  companion object {
    /**
     * JavaScript looks this module up by this name, so changing it breaks the JS side.
     */
    private const val MODULE_NAME = "QPNxgUserSession"
  }

  /**
   * Same tag and settings as the playback session module. Messages here are logged at info while
   * the threshold is WARN.
   */
  private val logger = LoggerFactory.getInstance().loggerWith {
    tag("QP-RN-ANALYTICS")
    level(ExoLogger.Level.WARN)
    errorReporting(true)
  }

  override fun getName(): String {
    return MODULE_NAME
  }

  /**
   * This method is used to add the Error Events
   *
   * @param userMap contains the User Information details in key-value dictionary form
   * @param errorMap contains the error event details
   */
  @ReactMethod
  fun addErrorEvent(userMap: ReadableMap, errorMap: ReadableMap) {
    // Unlike the playback session module, these methods are not posted to the UI thread. They run
    // on whichever thread the bridge calls them on, and none of them returns a result to JS.
    logger.info { "addErrorEvent" }
    val user = EventMapConverter.toUserInfo(userMap)
    // Both maps are converted before the session lookup, so conversion runs even when the event is
    // later dropped for lack of a session.
    val errorEvent = EventMapConverter.toErrorEvent(errorMap)
    // The native call takes the error event first and the user second, which is the reverse of the
    // bridge argument order.
    getUserSession()?.addErrorEvent(errorEvent, user)
  }

  /**
   * This method is used to change the user subscription details in the native SDK
   *
   * @param userMap contains the User Information details in key-value dictionary form
   */
  @ReactMethod
  fun changeSubscription(userMap: ReadableMap) {
    logger.info { "changeSubscription" }
    val user = EventMapConverter.toUserInfo(userMap)
    getUserSession()?.changeSubscription(user)
  }

  /**
   * This method is used to mark the  payment completion of the user in the native SDK
   *
   * @param userMap contains the User Information details in key-value dictionary form
   */
  @ReactMethod
  fun completePayment(userMap: ReadableMap) {
    logger.info { "completePayment" }
    val user = EventMapConverter.toUserInfo(userMap)
    getUserSession()?.completePayment(user)
  }

  /**
   * This method is used to mark create profile of the user in the native SDK
   *
   * @param userMap contains the User Information details in key-value dictionary form
   */
  @ReactMethod
  fun createProfile(userMap: ReadableMap) {
    logger.info { "createProfile" }
    val user = EventMapConverter.toUserInfo(userMap)
    getUserSession()?.createProfile(user)
  }

  /**
   * This method is used to mark deleteprofile of the user in the native SDK
   *
   * @param userMap contains the User Information details in key-value dictionary form
   */
  @ReactMethod
  fun deleteProfile(userMap: ReadableMap) {
    logger.info { "delete profile" }
    val user = EventMapConverter.toUserInfo(userMap)
    getUserSession()?.deleteProfile(user)
  }

  /**
   * This method is used to mark forgot password of the user in the native SDK
   *
   * @param userMap contains the User Information details in key-value dictionary form
   */
  @ReactMethod
  fun forgotPassword(userMap: ReadableMap) {
    logger.info { "forgot password" }
    val user = EventMapConverter.toUserInfo(userMap)
    getUserSession()?.forgotPassword(user)
  }

  /**
   * This method is used to mark login of the user in the native SDK
   *
   * @param userMap contains the User Information details in key-value dictionary form
   */
  @ReactMethod
  fun login(userMap: ReadableMap) {
    logger.info { "login" }
    val user = EventMapConverter.toUserInfo(userMap)
    getUserSession()?.login(user)
  }

  /**
   * This method is used to mark logout of the user in the native SDK
   *
   * @param userMap contains the User Information details in key-value dictionary form
   */
  @ReactMethod
  fun logout(userMap: ReadableMap) {
    logger.info { "logout" }
    val user = EventMapConverter.toUserInfo(userMap)
    getUserSession()?.logout(user)
  }

  /**
   * This method is used to mark the purchase subscription
   *
   * @param userMap contains the User Information details in key-value dictionary form
   */
  @ReactMethod
  fun purchaseSubscription(userMap: ReadableMap) {
    logger.info { "purchaseSubscription" }
    val user = EventMapConverter.toUserInfo(userMap)
    getUserSession()?.purchaseSubscription(user)
  }

  /**
   * This method is used to cancel the purchase of subscription
   *
   * @param userMap contains the User Information details in key-value dictionary form
   */
  @ReactMethod
  fun purchaseSubscriptionCancel(userMap: ReadableMap) {
    logger.info { "purchase subscription cancel" }
    val user = EventMapConverter.toUserInfo(userMap)
    getUserSession()?.purchaseSubscriptionCancel(user)
  }

  /**
   * This method is used to inform the failure while purchase of the subscription
   *
   * @param userMap contains the User Information details in key-value dictionary form
   */
  @ReactMethod
  fun purchaseSubscriptionFailure(userMap: ReadableMap) {
    logger.info { "purchase subscription failure" }
    val user = EventMapConverter.toUserInfo(userMap)
    getUserSession()?.purchaseSubscriptionFailure(user)
  }

  /**
   * This method is used to mark the signup of the user
   *
   * @param userMap contains the User Information details in key-value dictionary form
   */
  @ReactMethod
  fun signup(userMap: ReadableMap) {
    logger.info { "signup" }
    val user = EventMapConverter.toUserInfo(userMap)
    getUserSession()?.signup(user)
  }

  /**
   * This method is used to start the subscription for the user
   *
   * @param userMap contains the User Information details in key-value dictionary form
   */
  @ReactMethod
  fun startSubscription(userMap: ReadableMap) {
    logger.info { "startSubscription" }
    val user = EventMapConverter.toUserInfo(userMap)
    getUserSession()?.startSubscription(user)
  }

  /**
   * This method is used to update the metadata
   *
   * @param userMap contains the User Information details in key-value dictionary form
   */
  @ReactMethod
  fun updateMetadata(userMap: ReadableMap) {
    logger.info { "update user metadata" }
    // User metadata travels in the same user map as the other events; there is no separate
    // metadata argument.
    val user = EventMapConverter.toUserInfo(userMap)
    getUserSession()?.updateMetadata(user)
  }

  /**
   * This method is used to update the profile
   *
   * @param userMap contains the User Information details in key-value dictionary form
   */
  @ReactMethod
  fun updateProfile(userMap: ReadableMap) {
    logger.info { "updateProfile" }
    val user = EventMapConverter.toUserInfo(userMap)
    getUserSession()?.updateProfile(user)
  }

  // Use this method to get the native SDK object
  private fun getUserSession(): UserSession? {
    // Returns null when no analytics module is found for this context, and every method then
    // silently drops its event.
    return AnalyticsModuleLocator.getAnalyticsModule(reactContext)?.userSession
  }
}
