/*
 * Asks the server to bind a new device address to an existing pet, sending the current user's uid
 * with it, and shows a short toast for the outcome.
 */
package com.ixdevia.pet.server;

import android.app.Activity;
import android.content.Context;

import com.ixdevia.pet.network.Api1;
import com.ixdevia.pet.network.callback.MyJsonHttpResponseHandler;
import com.ixdevia.pet.network.request.CommitMac;

import dolphin.tools.util.ToastUtil;

import java.sql.SQLException;

public class MacServer {

    private Context context;

    public MacServer(Context context) {
        this.context = context;
    }

    /**
     * oldPetUid goes into the bean's petid field and the user's uid into its username. If reading
     * the user info throws SQLException, it is printed and the request is not made.
     */
    public void replaceMac(final String oldPetUid, final String newMac) {
        final CommitMac bean = new CommitMac();

        try {
            bean.setUsername(new UserInfoServer(context).getUserInfo().getUid());
            bean.setMac(newMac);
            bean.setPetid(oldPetUid);

            Api1.commitMac(context, bean, new MyJsonHttpResponseHandler(context) {
                @Override
                public void onSuccess(final Context context, String response) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.shortShow(context, "替换宠物设备成功");
                        }
                    });
                }

                @Override
                public void onFailure(final Context context, String stateCode, String errorMsg) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.shortShow(context, "替换宠物设备失败");
                        }
                    });
                }
            });

        } catch (SQLException e) {
            e.printStackTrace();
        }


    }
}
