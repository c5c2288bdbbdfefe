/*
 * Signals a failed login or relogin, carrying only a message.
 */
package com.drasara.ixnonix.apis;

public class LoginException extends Exception {
    public LoginException(String message) {
        super(message);
    }
}
