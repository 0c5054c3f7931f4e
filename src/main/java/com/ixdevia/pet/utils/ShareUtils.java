/*
 * Opens the ShareSDK one-key share dialog, attaching the given image path only when an SD card is
 * present with free space reported above 1, and separately checks whether an activity's locale
 * country is CN or TW.
 */
package com.ixdevia.pet.utils;

import android.app.Activity;
import android.content.Context;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

public class ShareUtils {
	
	public static void showShare(Context context,String iconPathString) {

		ShareSDK.initSDK(context);
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();
		if (SdCardUtil.ExistSDCard()
				&& SdCardUtil.getSDFreeSize() > 1) {
			oks.setImagePath(iconPathString);
			oks.setImageUrl(iconPathString);
		}
		// 启动分享GUI
		oks.show(context);
	}

    public static boolean isCN(Activity act){
        String language = act.getResources().getConfiguration().locale.getCountry();
        return "CN".equals(language) || "TW".equals(language);
    }
}
