package nz.co.obretor.ondemand.common.model

/**
 * The onboarding and confirmation code names the account's consumer profiles "Profile".
 */
typealias Profile = ConsumerProfile
