package nz.co.obretor.ondemand.exception;

import nz.co.obretor.ondemand.service.ServiceError;

/**
 * Represents an unknown error condition.
 */
public final class UnknownServiceError extends ServiceError {
    /**
     * Creates an instance without a cause.
     */
    public UnknownServiceError() {
        // Used when a failure has no underlying exception to pass on.
        super();
    }

    /**
     * Constructs an instance with a specified cause.
     *
     * @param e The exception representing the underlying (cause) of the error condition.
     */
    public UnknownServiceError(final Throwable e) {
        // Passes e to the ServiceError constructor as the cause.
        super(e);
    }

    /**
     * Default serialisation UID.
     */
    private static final long serialVersionUID = 1L;
}
