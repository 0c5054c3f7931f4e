/*
 * Wraps one private preferences file holding the saved account, its encrypted password and the
 * auto-login flag. Every instance reads and writes the same file, so instances created in
 * different screens share one state. Saving writes the account and password in a single commit;
 * the auto-login flag is stored separately and defaults to false.
 */
package com.ixdevia.pet.server;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The saved login: account, the encrypted password and the auto-login flag, kept in
 * SharedPreferences.
 */
public class LoginInfoServer {

    private static final String PREFS_NAME = "login_info";
    private static final String KEY_ACCOUNT = "account";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_AUTO_LOGIN = "auto_login";

    private SharedPreferences preferences;

    public LoginInfoServer(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Null when no account has been saved.
     */
    public LoginInfo getLoginInfo() {
        String account = preferences.getString(KEY_ACCOUNT, null);
        if (account == null) {
            // Only the account decides whether a login exists; a saved account with no password
            // still yields a LoginInfo whose password is null.
            return null;
        }
        return new LoginInfo(account, preferences.getString(KEY_PASSWORD, null));
    }

    /**
     * @param pwd the encrypted form (PwdCrypto) that login sends
     */
    public void saveLoginInfo(String account, String pwd) {
        // commit writes synchronously and blocks the calling thread until the change is on disk,
        // unlike apply.
        preferences.edit().putString(KEY_ACCOUNT, account).putString(KEY_PASSWORD, pwd).commit();
    }

    public void setIsAutoLogin(boolean isAutoLogin) {
        preferences.edit().putBoolean(KEY_AUTO_LOGIN, isAutoLogin).commit();
    }

    public boolean isAutoLogin() {
        return preferences.getBoolean(KEY_AUTO_LOGIN, false);
    }

    public static class LoginInfo {
        private String account;
        private String password;

        public LoginInfo(String account, String password) {
            this.account = account;
            this.password = password;
        }

        public String getAccount() {
            return account;
        }

        public String getPassword() {
            return password;
        }
    }
}
