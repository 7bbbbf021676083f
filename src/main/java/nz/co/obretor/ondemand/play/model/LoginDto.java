package nz.co.obretor.ondemand.play.model;


import nz.co.obretor.ondemand.common.model.BaseAnalyticsModel;
/**
 * DTO for a login request.
 */

public final class LoginDto extends BaseAnalyticsModel {
    /**
     * The result of the login request.
     */
    private LoginResult loginResult;

    /**
     * Creates a new instance for GSON serialisation.
     */
    public LoginDto() {
        // Defaults to UNAUTHORIZED until a parsed value replaces it.
        this.loginResult = LoginResult.UNAUTHORIZED;
    }

}
