/*
 * Reports a login result as a success flag, a User and an error string, all passed to the
 * constructor together.
 */
package com.quabelor.vecn.event;

import com.quabelor.vecn.model.User;

public class LoginEvent {

    public boolean isLoginSuccess;
    public User user;
    public String error;

    public LoginEvent(boolean isLoginSuccess, User user, String error) {
        this.isLoginSuccess = isLoginSuccess;
        this.user = user;
        this.error = error;
    }
}
