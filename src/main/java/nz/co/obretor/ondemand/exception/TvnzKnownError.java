package nz.co.obretor.ondemand.exception;

import nz.co.obretor.ondemand.service.ServiceError;

/**
 * A known error condition that may require user intervention e.g. connecting
 * to a network, entering a new password etc.
 */
public final class TvnzKnownError extends ServiceError {
    /**
     * Default serialisation UID.
     */
    private static final long serialVersionUID = 1632914637467282249L;

    /**
     * Identifies the error.
     */
    public final ErrorType errorType;

    /**
     * Creates a new instance.
     *
     * @param errorType An enumeration item that identifies the error.
     */
    public TvnzKnownError(final ErrorType errorType) {
        // The value is stored as given. A null here makes accepts throw NullPointerException.
        this.errorType = errorType;
    }

    /**
     * Matches only this exact ErrorType constant. A null argument, or any other enum type, returns
     * false.
     */
    @Override
    public boolean accepts(final Enum<?> errorType) {
        return this.errorType.equals(errorType);
    }

    /**
     * Each constant names a condition that callers test for through accepts.
     */
    public static enum ErrorType {
        /**
         * The requested operation can't be completed because the device isn't connected to a
         * network.
         */
        NO_NETWORK,

        /**
         * The requested operation can't be completed because a service is experiencing technical
         * difficulties.
         */
        SERVICE_TEMPORARILY_UNAVAILABLE,


        /**
         * A general 'network' error has occurred.
         */
        NETWORK_ERROR,

        /**
         * Authentication is required but not present.
         */
        AUTHENTICATION_REQUIRED,

        /**
         * The error is related to a Password
         */
        PASSWORD_ERROR,

        /**
         * A required source is missing.
         */
        MISSING_SOURCE
    }
}
