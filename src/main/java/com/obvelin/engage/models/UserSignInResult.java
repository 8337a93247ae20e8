package com.obvelin.engage.models;

/**
 * Reply of the sign-in endpoints. status 10 means the login is accepted.
 */
public class UserSignInResult {
    public int status;
    public String id;
    public String key;
    public String name;
    public String photo;
    public String message;

    public boolean isLoginSuccess() {
        return status == 10;
    }
}
