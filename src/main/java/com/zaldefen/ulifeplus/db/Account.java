package com.zaldefen.ulifeplus.db;

/**
 * A user's login data: name, password and, for a password change, the new password.
 */
public class Account {
    public String user;
    public String password;
    public String passwordNew;
}
