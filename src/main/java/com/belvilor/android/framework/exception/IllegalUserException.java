package com.belvilor.android.framework.exception;

/**
 * Thrown when an operation needs a signed-in user and none is stored, e.g. by
 * Session.getUserInfo() when the UserInfo table is empty.
 */
public class IllegalUserException extends Exception {

    public static final long serialVersionUID = -1227939717518142102L;

    public IllegalUserException(String message) {
        super(message);
    }
}
