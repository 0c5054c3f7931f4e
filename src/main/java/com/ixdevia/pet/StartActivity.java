package com.ixdevia.pet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixdevia.pet.guide.GuideActivity;
import com.ixdevia.pet.server.LoginInfoServer;
import com.ixdevia.pet.ui.login.LoginActivity;
import com.ixdevia.pet.utils.SharePreferencesUtil;

/**
 * 启动页：首次使用进入引导；已保存登录且开启自动登录进入主页；否则进入登录页。
 */
public class StartActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        Class<?> next;
        if ("true".equals(SharePreferencesUtil.isFirstUse(this))) {
            next = GuideActivity.class;
        } else {
            LoginInfoServer loginInfoServer = new LoginInfoServer(this);
            if (loginInfoServer.getLoginInfo() != null && loginInfoServer.isAutoLogin()) {
                next = MainActivity.class;
            } else {
                next = LoginActivity.class;
            }
        }
        startActivity(new Intent(this, next));
        finish();
    }
}
