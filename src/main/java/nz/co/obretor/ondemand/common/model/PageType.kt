package nz.co.obretor.ondemand.common.model

/**
 * Screens without a content page whose analytics are fetched by type (the `pageType` of
 * `ConsumerServiceUnAuth.getAnalytics`); the type sent is the entry's name.
 */
enum class PageType {
    OnBoardingVerifyEmail,
    OnBoardingShowSelection,
    OnBoardingOptin,
    OnBoardingAddProfile,
    EditProfile,
    DeleteAccount;

    val type: String
        get() = name
}
