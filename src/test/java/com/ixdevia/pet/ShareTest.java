/*
 * Checks sharing from the app's screens under Robolectric with native graphics, so screenshots
 * have real pixels. loginWithPet seeds an account, profile and pet on the cloud through Api1, then
 * logs in via the guide and login screens. shareFrom opens ShareActivity from home, and send types
 * the text and posts it. The tests compare what the cloud stores and serves with the screenshot
 * file ShareActivity was given. They also check the failure toasts for a refusing server and an
 * unreachable one, and ShareUtils' chooser intent against free external storage.
 */
package com.ixdevia.pet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixdevia.pet.network.Api1;
import com.ixdevia.pet.network.callback.MyJsonHttpResponseHandler;
import com.ixdevia.pet.network.request.AddPet;
import com.ixdevia.pet.network.request.CommitUserInfo;
import com.ixdevia.pet.ui.Share.PicActivity;
import com.ixdevia.pet.ui.Share.ShareActivity;
import com.ixdevia.pet.utils.CutScreen;
import com.ixdevia.pet.utils.PwdCrypto;
import com.ixdevia.pet.utils.ShareUtils;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import dolphin.tools.util.crypto.Md5Util;
import petcloud.PetCloudServer;

/** Share: screenshot from home, text, post to the cloud; full picture view; one-key share. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest {

	@After
	public void tearDown() {
		// Only reset here; the failure test restores Api1.URL_PROPERTY itself in its finally
		// block.
		AppRunner.reset();
	}

	@Test
	public void sharesTheHomeScreenWithText() throws Exception {
		String petid = loginWithPet("mia");
		Activity home = AppRunner.next();
		assertTrue(home instanceof MainActivity);

		// Harmless mistake: open the share screen and go back; nothing is posted.
		Activity share = shareFrom(home);
		// Back finishes the share screen without posting; the later count of exactly two shares
		// confirms nothing was sent.
		share.findViewById(R.id.ib_back).performClick();
		assertTrue(share.isFinishing());
		share = shareFrom(home);
		ImageButton thumb = (ImageButton) share.findViewById(R.id.ib_pic);
		// The bitmap width has pixels only under native graphics; it must be half the decor view's
		// width, for example 480 for a 960-wide view.
		int w = ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth();
		assertEquals(home.getWindow().getDecorView().getWidth() / 2, w);

		thumb.performClick();
		Activity pic = AppRunner.next();
		assertTrue(pic instanceof PicActivity);
		ImageView full = (ImageView) pic.findViewById(R.id.iv_pic_detail);
		// The full view shows a bitmap of the same width as the thumbnail, and a tap on it closes
		// PicActivity.
		assertEquals(w, ((BitmapDrawable) full.getDrawable()).getBitmap().getWidth());
		full.performClick();
		assertTrue(pic.isFinishing());

		byte[] homeShot = send(share, "散步 walk 100%");
		assertTrue(share.isFinishing());
		assertTrue(AppRunner.waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
		// a second share, from the day screen: its own screenshot replaces the first one on the phone
		home.findViewById(R.id.round_pb).performClick();
		Activity day = AppRunner.next();
		day.findViewById(R.id.btn_share).performClick();
		byte[] dayShot = send(AppRunner.next(), "今天");
		// Shares are filtered by user because all tests share the cloud; index 0 is the home share
		// and index 1 the day share.
		assertTrue(AppRunner.waitFor(() -> sharesOf("mia").size() == 2, 10000));
		List<JSONObject> shares = sharesOf("mia");
		JSONObject posted = shares.get(0);
		assertEquals(petid, posted.getString("ptPetid"));
		// each share: its text, and the picture itself served by the cloud
		assertEquals("散步 walk 100% " + Md5Util.encrypt(homeShot) + "|今天 " + Md5Util.encrypt(dayShot),
				posted.getString("content") + " " + Md5Util.encrypt(served(posted)) + "|"
						+ shares.get(1).getString("content") + " " + Md5Util.encrypt(served(shares.get(1))));
	}

	/** Types the text and shares; returns the screenshot as it was when sent. */
	private static byte[] send(Activity share, String text) throws Exception {
		((EditText) share.findViewById(R.id.et_info)).setText(text);
		// ShareActivity.KEY carries the screenshot path; reading the file before the tap captures
		// the exact bytes that are posted.
		byte[] shot = Files.readAllBytes(new File(share.getIntent().getStringExtra(ShareActivity.KEY)).toPath());
		share.findViewById(R.id.tv_share).performClick();
		return shot;
	}

	private static byte[] served(JSONObject share) throws Exception {
		// picFile is a URL the cloud serves, and its bytes are read whole.
		try (InputStream in = new URL(share.getString("picFile")).openStream()) {
			return in.readAllBytes();
		}
	}

	@Test
	public void failureAnswerAndUnreachableServer() throws Exception {
		loginWithPet("leo");
		Activity home = AppRunner.next();
		// The current cloud URL is kept so the finally block can restore it for the final check
		// and for tearDown.
		String url = System.getProperty(Api1.URL_PROPERTY);
		// A cloud (a second stand-in) that does not know the account answers success "false";
		// a closed local port is the unreachable server.
		PetCloudServer other = PetCloudServer.start();
		// Port 0 picks a free port; closing the socket at once leaves a port that refuses
		// connections.
		ServerSocket closed = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
		closed.close();
		try {
			System.setProperty(Api1.URL_PROPERTY, other.baseUrl());
			shareFrom(home).findViewById(R.id.tv_share).performClick();
			assertTrue(AppRunner.waitFor(() -> "分享失败".equals(ShadowToast.getTextOfLatestToast()), 10000));
			// The second server answered failure and stored nothing.
			assertTrue(other.shares().isEmpty());

			System.setProperty(Api1.URL_PROPERTY, "http://127.0.0.1:" + closed.getLocalPort() + "/petcloud/");
			shareFrom(home).findViewById(R.id.tv_share).performClick();
			// The unreachable server ends in the network-failure toast, and its code part must not
			// read "null"; 20 seconds allows the connection attempt to fail.
			assertTrue(AppRunner.waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("网络请求失败，code="), 20000));
			assertTrue(!ShadowToast.getTextOfLatestToast().endsWith("null"));
		} finally {
			System.setProperty(Api1.URL_PROPERTY, url);
			other.stop();
		}
		// With the URL restored, the main cloud holds no share for this user either.
		assertTrue(sharesOf("leo").isEmpty());
	}

	@Test
	public void oneKeyShareOpensTheChooserWithTheImageOnlyWithStorage() {
		// No caller in the app opens the one-key share, so it is called as a screen would.
		Context context = AppRunner.context();
		String path = new File(context.getFilesDir(), CutScreen.FILE_NAME).getAbsolutePath();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// 2 MB free (blocks of 4 KB) is enough, 1 MB is not; an unmounted card shares no image.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 512, 512);
		// With a mounted card and enough free space, EXTRA_STREAM is the file Uri of the path.
		assertEquals(Uri.fromFile(new File(path)), shareStream(context, path));
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 256, 256);
		assertNull(shareStream(context, path));
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 512, 512);
		// Space is enough again, so only the unmounted state removes the image.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		assertNull(shareStream(context, path));
	}

	private static Uri shareStream(Context context, String path) {
		ShareUtils.showShare(context, path);
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/*", send.getType());
		return send.getParcelableExtra(Intent.EXTRA_STREAM);
	}

	private static List<JSONObject> sharesOf(String user) {
		List<JSONObject> shares = AppRunner.cloud().shares();
		// removeIf drops other users' shares from the list cloud().shares() returned.
		shares.removeIf(s -> !user.equals(s.getString("sUserid")));
		return shares;
	}

	/** Taps home's share button and returns the share screen it opens. */
	private static Activity shareFrom(Activity home) {
		// Called once per share; each call must open a new ShareActivity as the next started
		// activity.
		home.findViewById(R.id.btn_share).performClick();
		Activity share = AppRunner.next();
		assertTrue(share instanceof ShareActivity);
		return share;
	}

	/**
	 * Seeds an account on the cloud; its profile and one pet are put there through the app's own
	 * Api1 (filling them in is other screens' job). Then the user logs in through the app's start,
	 * and the login screen stores the pet through the app's servers. Returns the pet's server id.
	 */
	private static String loginWithPet(String name) throws Exception {
		PetCloudServer cloud = AppRunner.cloud();
		// The password is stored as PwdCrypto encrypts it; the login screen then takes the plain
		// "pw123".
		cloud.addAccount(name, PwdCrypto.encrypt("pw123"));
		CommitUserInfo info = new CommitUserInfo();
		info.setUsername(name);
		info.setBirthday("1990-01-02");
		info.setAddress("上海");
		AddPet pet = new AddPet();
		pet.setUsername(name);
		pet.setNickname("Kitty");
		pet.setPettype("1");
		Context context = AppRunner.context();
		// This handler's result is not read; its arrival is awaited below through
		// cloud.profile(name).
		Api1.commitUserInfo(context, info, new MyJsonHttpResponseHandler(context));
		// A one-element array lets the anonymous handler hand the pet id back out.
		String[] petid = new String[1];
		Api1.CommitPet(context, pet, new MyJsonHttpResponseHandler(context) {
			@Override
			public void onSuccess(Context c, String dataJson) {
				petid[0] = JSON.parseObject(dataJson).getString("petid");
			}
		});
		// Both uploads are asynchronous; the wait ends when the profile exists and the pet id has
		// arrived.
		assertTrue(AppRunner.waitFor(() -> cloud.profile(name) != null && petid[0] != null, 10000));

		Activity guide = AppRunner.launch();
		((ViewPager) guide.findViewById(R.id.viewPager_guide)).setCurrentItem(2);
		AppRunner.idle();
		guide.findViewById(R.id.btn_start).performClick();
		Activity screen = AppRunner.next();
		((EditText) screen.findViewById(R.id.username)).setText(" " + name);
		((EditText) screen.findViewById(R.id.passward)).setText("pw123");
		// The username was typed with a leading space, so this login has to succeed despite it.
		screen.findViewById(R.id.btn_login).performClick();
		// Waits until login starts its next activity and leaves it for the caller to take with
		// AppRunner.next().
		assertTrue(AppRunner.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 10000));
		return petid[0];
	}
}
