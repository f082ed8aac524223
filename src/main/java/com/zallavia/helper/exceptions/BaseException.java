package com.zallavia.helper.exceptions;

/**
 * A failure that carries the HTTP status the controllers answer with. Unchecked: services throw
 * it without declaring it.
 */
public class BaseException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final int errorStatus;

    public BaseException(String message, int errorStatus) {
        super(message);
        this.errorStatus = errorStatus;
    }

    public int getErrorStatus() {
        return errorStatus;
    }
}
