/*
 * Runs a pet-walk screen: a start/stop button flips a walk flag, broadcasts it, and drives a
 * one-second hh:mm:ss timer. While walking, signal-strength broadcasts move the pet's head image
 * up or down a radar area. A disconnect broadcast starts a 4-second recheck; if the link is still
 * down, an alarm plays sound and vibration, wakes the screen, posts a notification and shows a
 * dialog. The button's tag (1 walking, 0 or null stopped) gates both broadcast actions, and one
 * Handler carries the timer runnables plus the alarm chain 300 → 200 → 400. Views are bound in
 * onCreateView, which must run before any broadcast arrives.
 */
package com.ixdevia.pet.ui.walkdog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.ixdevia.pet.MainActivity;
import com.ixdevia.pet.R;
import com.ixdevia.pet.database.db.Pet;
import com.ixdevia.pet.server.PetDBServer;
import com.ixdevia.pet.utils.RoundPicUtil;

import dolphin.tools.ble.BleConnectState;
import dolphin.tools.ble.BleServer;
import dolphin.tools.util.LogUtil;
import dolphin.tools.util.ToastUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;

import org.apache.commons.codec.binary.Base64;

public class WalkDogFragment extends Fragment implements View.OnClickListener {

	/**
	 * Public and static, so other code can read it; its value is also sent in every mode
	 * broadcast.
	 */
	public static boolean isWalkDogMode = false;
	public static int delaymin = 4;
	private Button btStart;
	private LinearLayout ivHeader;
	private TextView tvTickTime;
	private RelativeLayout rlRadar;

	private int mScreenWidth;
	/**
	 * Checked by each timer tick; clearing it ends the timer at the next tick.
	 */
	private boolean timerRun = false; // 计时器运行标志
	private PowerManager.WakeLock mWakelock;
	public NotificationManager mNotificationManager;
	/**
	 * A fixed id, so a repeated alarm replaces the same notification.
	 */
	int notifyId = 101;

	private BleServer bleServer;

	NotificationCompat.Builder mBuilder;

	BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// Signal readings are ignored unless a walk is running (tag 1); an absent extra reads
			// as 0.
			if (action.equals("connect_rssi")) {
				if (btStart.getTag() != null
						&& (Integer) btStart.getTag() == 1) {
					int rssi = intent.getIntExtra("connect_rssi", 0);

					Message msg = handler.obtainMessage(100, rssi, 0);
					handler.sendMessage(msg);
				}
			} else if (action.equals("connect_state")) {

				// A missing extra defaults to true and is treated as still connected.
				boolean b = intent.getBooleanExtra("connect_state",
						true);
				if (!b) {
					try {
						if (btStart.getTag() != null
								&& (Integer) btStart.getTag() == 1) {
							// Waits 4 seconds and asks BleServer again, so a short drop that
							// reconnects raises no alarm.
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									if (bleServer.getmConnectionState() == BleConnectState.DISCONNECTED) {
										// Starts the alarm chain, then puts the screen back in the
										// stopped state by hand, as the button would.
										handler.sendEmptyMessage(300);
										btStart.setTag(0);
										// Uses the screen wake lock with ACQUIRE_CAUSES_WAKEUP, so
										// the screen turns on for the alarm; message 400 or
										// onDestroy releases it.
										mWakelock.acquire();
										ivHeader.setVisibility(View.GONE);
										btStart.setBackgroundResource(R.drawable.walkdog_start_start);
										showNotify();
										isWalkDogMode = false;
										timerRun = false;
										// Broadcasts that walk mode is now off.
										sendBroadCast();
									}
								}
							}, 4000);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	};

	MediaPlayer mp = null;
	Vibrator vib = null;
	int iTimeTick = 0;

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 100) { // 调整信号头像位置
				ivHeader.setVisibility(View.VISIBLE);
				int rssi = msg.arg1;

				LinearLayout.LayoutParams rlRadarLayoutParams = (LinearLayout.LayoutParams) rlRadar
						.getLayoutParams();
				int width0 = mScreenWidth;
				int height0 = rlRadarLayoutParams.height;

				RelativeLayout.LayoutParams param1 = (RelativeLayout.LayoutParams) ivHeader
						.getLayoutParams();
				int width1 = param1.width;
				int height1 = param1.height;

				// Centres the head horizontally; cy's default puts it at the bottom mark, five
				// sixths down the radar.
				int cx = width0 / 2 - width1 / 2;
				int cy = height0 * 5 / 6 - height1 / 2;
				// Maps RSSI linearly: -100 or weaker gives the top (0), -45 or stronger keeps the
				// bottom mark. Example: radar height 600 and head height 60 give a bottom of 470;
				// rssi -72 gives (55 - 27) * 470 / 55 = 239.
				if (rssi <= -100)
					cy = 0;
				else if (rssi <= -45)
					cy = (55 - (-45 - rssi)) * (height0 * 5 / 6 - height1 / 2)
							/ 55;

				param1.topMargin = cy;
				param1.leftMargin = cx;
				ivHeader.setLayoutParams(param1);

				LogUtil.i("cx = " + cx + "cy =" + cy + "rssi = " + rssi);
			} else if (msg.what == 200) {
				// Message 200: a dialog that the back key cannot cancel; its button clears
				// notifications and sends 400 to silence the alarm.
				AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
				adb.setCancelable(false);
				adb.setMessage("宠物连接已经丢失");
				adb.setOnKeyListener(new DialogInterface.OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						// Returning true consumes the search key so it cannot dismiss the dialog.
						if (keyCode == KeyEvent.KEYCODE_SEARCH) { // 避免按搜索键关闭对话框
							return true;
						}
						return false;
					}
				});

				adb.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								clearAllNotify();
								dialog.dismiss();
								handler.sendEmptyMessage(400);

							}
						});
				adb.create().show();
			} else if (msg.what == 300) {
				try {
					soundRing(getActivity());
					Vibrate(getActivity(), true);
				} catch (IOException e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(200);

			} else if (msg.what == 400) {
				// Message 400: stops sound and vibration.
				if (mp != null)
					mp.stop();
				if (vib != null)
					vib.cancel();
				// The screen may sleep again once the alarm is answered.
				if (mWakelock.isHeld())
					mWakelock.release();
			}
		}
	};

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_walkdog, null);

		tvTickTime = (TextView) rootView.findViewById(R.id.tvTickTime);
		btStart = (Button) rootView.findViewById(R.id.btStart);
		ivHeader = (LinearLayout) rootView.findViewById(R.id.ivHeader);
		rlRadar = (RelativeLayout) rootView.findViewById(R.id.rlRadar);
		ivHeader.setVisibility(View.GONE);
		initPowerManager();
		initService();
		initNotify();
		bleServer = BleServer.getInstance(getActivity());
		registerReceiver();
		btStart.setOnClickListener(this);

		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		mScreenWidth = dm.widthPixels;
		return rootView;
	}

	private void initPowerManager() {
		PowerManager pm = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
		// Created here but only acquired when an alarm fires.
		mWakelock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
				| PowerManager.ACQUIRE_CAUSES_WAKEUP, "SimpleTimer");
	}

	private void initService() {
		mNotificationManager = (NotificationManager) getActivity()
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private void initNotify() {
		mBuilder = new NotificationCompat.Builder(getActivity());
		mBuilder.setContentTitle("测试标题")
				.setContentText("测试内容")
				.setContentIntent(getDefaultIntent(Notification.FLAG_AUTO_CANCEL))
				.setTicker("测试通知来啦")
				.setWhen(System.currentTimeMillis())
				.setPriority(Notification.PRIORITY_DEFAULT)
				.setOngoing(false)
				.setDefaults(Notification.DEFAULT_VIBRATE)
				.setSmallIcon(R.drawable.ic_launcher);
	}

	public PendingIntent getDefaultIntent(int flags) {
		PendingIntent pendingIntent = PendingIntent.getActivity(getActivity(),
				1, new Intent(), flags);
		return pendingIntent;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(myReceiver);
		// The pending loss check and timer, the player and the wake lock end with the screen.
		handler.removeCallbacksAndMessages(null);
		if (mp != null)
			mp.release();
		if (mWakelock.isHeld())
			mWakelock.release();
	}

	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("connect_rssi");
		filter.addAction("connect_state");
		getActivity().registerReceiver(myReceiver, filter);
	}

	private void soundRing(Context context) throws IllegalArgumentException,
			SecurityException, IllegalStateException, IOException {
		// The first alarm builds a looping player on the default notification sound. After message
		// 400 has stopped it, the kept player is prepared again; starting it is left to the
		// prepared listener.
		if (mp == null) {
			mp = new MediaPlayer();
			mp.setDataSource(context,RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
			mp.setLooping(true);
			mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();
				}
			});
			mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					// A failed player is dropped; the next alarm builds a new one.
					mp.release();
					WalkDogFragment.this.mp = null;
					return false;
				}
			});
			mp.prepare();
		} else {
			mp.prepare();
		}
	}

	public void Vibrate(final Activity activity, boolean isRepeat) {
		if (vib == null)
			vib = (Vibrator) activity
					.getSystemService(Context.VIBRATOR_SERVICE);
		// Waits 1 s, vibrates 1 s, pauses 1 s, vibrates 1 s. With repeat index 1, the pattern
		// loops from the first vibration until cancel() is called.
		long[] pattern = { 1000, 1000, 1000, 1000 };
		vib.vibrate(pattern, isRepeat ? 1 : -1);
	}

	/**
	 * 显示宠物头像
	 *
	 * @param iv
	 *            ：头像控件
	 * @param pet
	 *            ：宠物对象
	 */
	private void showHeadImage(ImageView iv, Pet pet) {
		try {
			// The photo is a Base64 string that is decoded into a bitmap and drawn round. If the
			// bytes do not decode into an image, the view keeps its old picture. With no photo,
			// type "1" gets the cat default and anything else the dog default.
			if (pet.getPhoto() != null && !"".equals(pet.getPhoto())) {
				byte[] photo = Base64
						.decodeBase64(pet.getPhoto().getBytes("UTF-8"));
				Bitmap output = BitmapFactory.decodeByteArray(photo, 0,
						photo.length);
				if (output != null) {
					iv.setImageBitmap(RoundPicUtil.toRoundBitmap(output));
				}
			} else {
				if (("1").equals(pet.getType()))
					iv.setImageResource(R.drawable.cat_default);
				else
					iv.setImageResource(R.drawable.dog_default);
			}
		} catch (UnsupportedEncodingException e) {
		}
	}

	public void showNotify() {

		// 自定义通知
		RemoteViews view_custom = new RemoteViews(getActivity()
				.getPackageName(), R.layout.view_custom);
		view_custom.setImageViewResource(R.id.custom_icon, R.drawable.logo);
		view_custom.setTextViewText(R.id.tv_custom_title, "遛弯提醒");
		view_custom.setTextViewText(R.id.tv_custom_content,
				"请注意，您的宠物已经超出了设备的可识别范围，进入APP关闭报警铃声！");
		// Replaces the builder made in initNotify with one that uses the custom layout.
		mBuilder = new NotificationCompat.Builder(getActivity());
		mBuilder.setContent(view_custom)
				.setContentIntent(
						getDefaultIntent(Notification.FLAG_AUTO_CANCEL))
				.setWhen(System.currentTimeMillis()).setTicker("宠物丢失！！")
				.setPriority(Notification.PRIORITY_DEFAULT).setOngoing(false)
				.setSmallIcon(R.drawable.logo_about);
		// Creates an explicit intent for an Activity in your app
		Intent resultIntent = new Intent(getActivity(), MainActivity.class);
		// SINGLE_TOP reuses MainActivity if it is already on top instead of stacking a new copy.
		resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		PendingIntent pendingIntent = PendingIntent.getActivity(getActivity(),
				0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		// Overrides the content intent set a few lines above, so tapping the notification opens
		// MainActivity.
		mBuilder.setContentIntent(pendingIntent);
		Notification notify = mBuilder.build();
		notify.contentView = view_custom;
		mNotificationManager.notify(notifyId, notify);
	}

	public void clearAllNotify() {
		// Cancels every notification this app has posted, not only notifyId.
		mNotificationManager.cancelAll();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btStart) {
			if (v.getTag() == null || (Integer) v.getTag() == 0) { // 当是开始按钮时候
				LogUtil.i("bleServer.mConnectionState = "
						+ bleServer.getmConnectionState());
				// A walk can only start while BleServer reports CONNECTED; otherwise a toast asks
				// the user to connect first.
				if (bleServer.getmConnectionState() == BleConnectState.CONNECTED) {
					v.setTag(1);
					// Resets the count; the text view keeps its old time until the first tick a
					// second later.
					iTimeTick = 0;
					ivHeader.setVisibility(View.VISIBLE);

					try {
						Pet pet = new PetDBServer(getActivity())
								.getTheCurrentPet();
						showHeadImage((ImageView) ivHeader.getChildAt(0), pet);
					} catch (SQLException e) {
						e.printStackTrace();
					}
					isWalkDogMode = true;
					sendBroadCast();
					v.setBackgroundResource(R.drawable.walkdog_start_stop);
					timerRun = true;
					beginTime();
				} else {
					ToastUtil.shortShow(getActivity(), "请先连接设备再开启遛弯");
				}
			} else if ((Integer) v.getTag() == 1) {
				v.setTag(0);
				isWalkDogMode = false;
				timerRun = false;
				// Drops a pending loss check and the running timer, so neither outlives the walk.
				handler.removeCallbacksAndMessages(null);
				sendBroadCast();
				ivHeader.setVisibility(View.GONE);
				v.setBackgroundResource(R.drawable.walkdog_start_start);
			}
		}
	}

	private void sendBroadCast() {
		Intent intent = new Intent(MainActivity.ACTION_MODE_WALKDOG);
		intent.putExtra("isWalkDogMode", isWalkDogMode);
		getActivity().sendBroadcast(intent);
	}

	private void beginTime() {
		// Each tick reposts itself one second later as long as timerRun stays set, so the count
		// drifts by however long each tick takes.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (timerRun) {
					iTimeTick++;
					tvTickTime.setText(convertTimeTickToString(iTimeTick));
					beginTime();
				}
			}
		}, 1000);
	}

	private String convertTimeTickToString(int tick) {
		// Splits a seconds count into parts, with hours unbounded: 3725 gives 5 s, 62 % 60 = 2
		// min, 1 h, shown as "01:02:05".
		int second = tick % 60;
		int minute = (tick / 60) % 60;
		int hour = (tick / 60) / 60;

		String strTime = String.format("%02d:%02d:%02d", hour, minute, second);
		return strTime;
	}
}
