/*
 * Abstract unchecked base for service errors whose message can have a request description appended
 * after the parent message.
 */
package nz.co.obretor.ondemand.service;

import com.welveza.android.util.StringUtil;

public abstract class ServiceError extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private String request;

    protected ServiceError() {
    }

    public ServiceError(String message) {
        super(message);
    }

    public ServiceError(Throwable cause) {
        super(cause);
    }

    @Override
    public String getMessage() {
        String message = super.getMessage();
        // Nothing is appended when request is null or empty. For example, message "Timeout" with
        // request "/shows" reads "Timeout, requesting /shows".
        if (StringUtil.isNotEmpty(request)) {
            message += ", requesting " + request;
        }
        return message;
    }

    /**
     * The base matches no error code and returns false for every input.
     */
    public boolean accepts(Enum<?> errorCode) {
        return false;
    }
}
