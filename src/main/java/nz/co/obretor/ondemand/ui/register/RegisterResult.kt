package nz.co.obretor.ondemand.ui.register

/**
 * How a registration or login ended, for RegisterCompleteFragment ("extra_complete_mode").
 */
enum class RegisterResult {
    SUCCESS,
    EMAIL_ALLOCATED,
    EMAIL_UNAVAILABLE,
    LOGIN_GRACE_PERIOD_ENDED,
}
