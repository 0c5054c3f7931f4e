/*
 * Picks the first screen at launch and then closes itself, so the app opens on the guide, the main
 * screen or the login screen depending on the first-use flag, the saved login and the stored user
 * row.
 */
package com.ixdevia.pet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixdevia.pet.guide.GuideActivity;
import com.ixdevia.pet.server.LoginInfoServer;
import com.ixdevia.pet.server.UserInfoServer;
import com.ixdevia.pet.ui.login.LoginActivity;
import com.ixdevia.pet.utils.SharePreferencesUtil;

import java.sql.SQLException;

/**
 * 启动页：首次使用进入引导；已保存登录、开启自动登录且有用户记录进入主页；否则进入登录页。
 */
public class StartActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        Class<?> next;
        // The flag is compared as the text "true" with the literal first, so a null value counts
        // as not first use.
        if ("true".equals(SharePreferencesUtil.isFirstUse(this))) {
            next = GuideActivity.class;
        } else {
            LoginInfoServer loginInfoServer = new LoginInfoServer(this);
            // The checks short-circuit, so hasUser's database read only runs when a login is saved
            // and auto-login is on.
            if (loginInfoServer.getLoginInfo() != null && loginInfoServer.isAutoLogin() && hasUser()) {
                next = MainActivity.class;
            } else {
                next = LoginActivity.class;
            }
        }
        startActivity(new Intent(this, next));
        // Finishing means Back from the next screen leaves the app instead of returning here.
        finish();
    }

    /** The saved account's user row exists (a login whose profile form was left has none). */
    private boolean hasUser() {
        try {
            return new UserInfoServer(this).getUserInfo() != null;
        } catch (SQLException e) {
            // A failed read counts as no user, so the app falls back to the login screen.
            return false;
        }
    }
}
