package nz.co.obretor.ondemand.common.model

/**
 * Screens without a content page whose analytics are fetched by type (the `pageType` of
 * `ConsumerServiceUnAuth.getAnalytics`).
 */
enum class PageType(val type: String) {
    OnBoardingVerifyEmail("onboarding-verify-email"),
    OnBoardingShowSelection("onboarding-show-selection"),
    OnBoardingOptin("onboarding-optin"),
    EditProfile("edit-profile"),
    DeleteAccount("delete-account")
}
