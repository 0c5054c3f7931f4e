/*
 * Shows the home screen for a user's pets: a row of up to three pet pictures and a pager with one
 * page per day of recorded activity. onCreateView registers a broadcast receiver, loads the user
 * and current pet from the local database, then calls initView. initView goes to initData, which
 * builds the pet row and calls refreshDbDate; that installs a fresh MyPagerAdapter, whose
 * instantiateItem fills each day page through update. Broadcasts from the sync and Bluetooth
 * layers drive the progress overlay, battery and connection display, and trigger rebuilds.
 * Firmware and app update dialogs check a stored file's MD5 before handing it on.
 */
package com.ixdevia.pet.ui.home;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixdevia.pet.MainActivity;
import com.ixdevia.pet.R;
import com.ixdevia.pet.bluetooth.BleManager;
import com.ixdevia.pet.bluetooth.OrderQueue;
import com.ixdevia.pet.constant.SystemContant;
import com.ixdevia.pet.database.db.Day;
import com.ixdevia.pet.database.db.Other;
import com.ixdevia.pet.database.db.Pet;
import com.ixdevia.pet.database.db.User;
import com.ixdevia.pet.server.DataServer;
import com.ixdevia.pet.server.DayServer;
import com.ixdevia.pet.server.OtherServer;
import com.ixdevia.pet.server.PetDBServer;
import com.ixdevia.pet.server.SportServer;
import com.ixdevia.pet.server.SyncCtrlServer;
import com.ixdevia.pet.server.UserInfoServer;
import com.ixdevia.pet.suota.DeviceActivity;
import com.ixdevia.pet.ui.Share.ShareActivity;
import com.ixdevia.pet.ui.TemplateActivity;
import com.ixdevia.pet.ui.band.BandManageActivity;
import com.ixdevia.pet.ui.home_content.HomecontentActivity;
import com.ixdevia.pet.ui.widget.MainViewPager;
import com.ixdevia.pet.utils.CutScreen;
import com.ixdevia.pet.utils.Dip2pxUtil;
import com.ixdevia.pet.utils.MathUtil;
import com.ixdevia.pet.utils.TimeUtil;

import dolphin.tools.ble.BleConnectState;
import dolphin.tools.ble.BleServer;
import dolphin.tools.util.AppUtil;
import dolphin.tools.util.FileUtil;
import dolphin.tools.util.LogUtil;
import dolphin.tools.util.NetworkUtil;
import dolphin.tools.util.ToastUtil;
import dolphin.tools.util.crypto.Md5Util;

import java.io.File;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Most methods assume that onCreateView has set act, user, currentPet and otherServer, and that
 * initView has looked up the views; initView runs again after a cloud download or a firmware
 * result.
 */
public class MainFragment extends Fragment {
	private Pet p1, p2, p3;
	/**
	 * pet1 to pet3 follow the order of the user's pet list; switchPet null-checks each one because
	 * with fewer pets the later slots may never be assigned.
	 */
	private PetPicView pet1, pet2, pet3;
	private PetPicView currentPV;// 目前选中的PV对象
	private ArrayList<Pet> pets;
	private PetDBServer petDBServer;
	private PopupWindow popupWindow;
	private User user;
	private OtherServer otherServer;
	private Pet currentPet;
	/**
	 * calendarToday is today at midnight; currentCalendar starts as that same instance, and
	 * onPageSelected later replaces it with a new Calendar, so calendarToday itself is never
	 * shifted.
	 */
	private Calendar currentCalendar, calendarToday;
	private ImageButton iv_add, btn_share, btn_email;
	private ImageView img_email_point;
	private LinearLayout ll_empty, ll_content;
	/**
	 * Index 0 is the first and index 1 the last recorded day for currentPet; page 0 of the pager
	 * always maps to dateRange[0].
	 */
	private Date[] dateRange;
	/**
	 * Page views keyed by pager position, filled in instantiateItem and replaced with an empty
	 * array on every refreshDbDate.
	 */
	private SparseArray<MainViewIndex> mainViewIndexArray;
	/**
	 * Kept as an Integer so getItemPosition can compare it with equals against each page's Integer
	 * tag.
	 */
	private Integer currentPageIndex;
	private MainViewPager mViewPager;
	private TextView main_date;
	private DataServer ds;
	private MyViewGroup mMyViewGroup;
	private SportServer server;
	private TemplateActivity act;
	private View view;
	private int allsize;
	boolean bIsReady = false;
	private SyncCtrlServer syncDataServer;
	/**
	 * Makes the download job run at most once per fragment instance, however many
	 * broadcast_update_photo intents arrive.
	 */
	private boolean flag_sync_net = true;

	/**
	 * Dispatches on the action string; the actions must match the filter built in
	 * registerReceiver, and the receiver lives until onDestroy unregisters it.
	 */
	BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("ACTION_SYNC_PROCESS".equals(intent.getAction())) {
				// A missing extra shows as 0 percent.
				int process = intent.getIntExtra("progress", 0);
				act.showProgressBarMatteLayer(true, process);
			} else if ("ACTION_SYNC_SUCCESS".equals(intent.getAction())) {
				// Forces the bar to full, then rebuilds the day pages so newly synced days appear.
				act.showProgressBarMatteLayer(true, 100);
				refreshDbDate();
			} else if ("ACTION_STATE_DOWNLOAD_OK".equals(intent.getAction())) {
				// 下载成功,刷新数据库
				act.showMatteLayer(false);
				// Reloads the user and current pet before initView, because the download may have
				// replaced both records.
				try {
					user = new UserInfoServer(act).getUserInfo();
					currentPet = petDBServer.getTheCurrentPet();
				} catch (SQLException e) {
					e.printStackTrace();
				}
				initView(view);
			} else if ("ACTION_SYNC_BATTERY".equals(intent.getAction())) {
				if (null != currentPV) {
					// A missing extra shows as 0 percent.
					int percent = intent.getIntExtra("percent", 0);
					currentPV.setBattery(percent);
				}
			} else if ("ACTION_SYNC_NEWVERSION".equals(intent.getAction())) {
				try {
					doUpdate();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			} else if ("BtIsReady".equals(intent.getAction())) {
				if (null != currentPV) {
					currentPV.setConnectState(PetPicView.State.CONNECTED);
				}

			} else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
				if (null != currentPV) {
					currentPV.setConnectState(PetPicView.State.DISCONNECT);
				}
			} else if ("connect_state".equals(intent.getAction())) {
				// A missing extra defaults to false and is handled as a lost link.
				boolean b = intent.getBooleanExtra("connect_state", false);
				// 连接丢失
				if (!b) {
					// Returns before the reconnect step, so nothing reconnects while no pet view
					// is selected.
					if (null == currentPV)
						return;
					currentPV.setConnectState(PetPicView.State.DISCONNECT);
				}
				// Reconnects only while the host activity is on top, and hides the overlay first
				// so it does not stay up during the retry.
				if (!b && isApplicationBroughtToForeground(getActivity())) {
					act.showProgressBarMatteLayer(false, 100);
					BleManager.reconnect(getActivity(), true);
					bIsReady = false;
				}
			} else if ("broadcast_update_photo".equals(intent.getAction())) {
				if (flag_sync_net) {
					ds.doDownloadJob();
					flag_sync_net = false;
				}
			}
		}

	};

	/**
	 * Works out how many day pages to show: the stored range is stretched so that it always
	 * includes today, and the number of midnights between the two ends plus one gives the page
	 * count. For example, if the range ends four days after it starts and today is six days after
	 * the start, timedata1 moves to today and allsize becomes 7. After counting, it installs a new
	 * adapter and jumps to the last page.
	 */
	private void refreshDbDate() {
		DayServer dayServer;
		try {
			server = new SportServer(act);
			dayServer = new DayServer(act);
			dateRange = dayServer.getRange(currentPet);
		} catch (Exception e) {
			LogUtil.i("读取数据库Day出现异常：" + e);
		}
		long timeToday = calendarToday.getTime().getTime();
		long timedata1 = dateRange[1].getTime();
		long timedata0 = dateRange[0].getTime();
		if (timeToday >= timedata1) {
			timedata1 = timeToday;
		} else if (timeToday < timedata0) {
			timedata0 = timeToday;
		}
		// Days between the two midnights, rounded: a day of a clock change is an hour short or long.
		allsize = (int) (Math.round((TimeUtil.getDateWithoutTime(new Date(timedata1)).getTime()
				- TimeUtil.getDateWithoutTime(new Date(timedata0)).getTime()) / (24 * 60 * 60 * 1000.0)) + 1);
		// A new array drops the page views held from the previous pet or sync.
		mainViewIndexArray = new SparseArray<MainViewIndex>(allsize);
		// Setting a new adapter makes the pager discard its old pages and call instantiateItem
		// again for the new count.
		mViewPager.setAdapter(new MyPagerAdapter(allsize));

		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// The page's date is dateRange[0] plus position days; position 3 shows the third
				// day after the first recorded one.
				currentPageIndex = position;
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(dateRange[0]);
				calendar.add(Calendar.DAY_OF_MONTH, position);
				currentCalendar = calendar;
				main_date.setText(SystemContant.timeFormat6.format(currentCalendar.getTime()));
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		mViewPager.setCurrentItem(allsize - 1); // 设置最后一页显示
		// Keeps currentPageIndex in step with the page shown, since getItemPosition compares
		// against it.
		currentPageIndex = allsize - 1;
	}

	/**
	 * Registered on the host activity rather than on the fragment, which is why onDestroy
	 * unregisters through getActivity().
	 */
	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("ACTION_SYNC_PROCESS");
		filter.addAction("ACTION_SYNC_SUCCESS");
		filter.addAction("ACTION_SYNC_BATTERY");
		filter.addAction("ACTION_SYNC_NEWVERSION");
		filter.addAction("broadcast_update_photo");
		filter.addAction("BtIsReady");
		filter.addAction("connect_state");
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		filter.addAction("ACTION_STATE_DOWNLOAD_OK");
		act.registerReceiver(myBroadcastReceiver, filter);
	}

	/**
	 * Asks before a device firmware update, using the stored verTip text as the message or a
	 * default text when there is none. On confirm it reads the expected MD5 and the local file
	 * path from Other records and refuses to continue if the file is missing or its hash differs.
	 * Otherwise it opens DeviceActivity with the pet's MAC and the file path under request code
	 * 100, which onActivityResult matches.
	 */
	private void doUpdate() throws SQLException {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("蓝牙版本更新");
		Other o = otherServer.getOther(user, Other.Type.verTip);
		builder.setMessage(o == null ? "设备有更新" : o.getValue());
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		// 升级　
		builder.setPositiveButton("升级", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				try {
					String md5 = otherServer.getOther(user, Other.Type.vermd5).getValue();
					String filename = otherServer.getOther(user, Other.Type.verlocalpath).getValue();
					File apkFile = new File(filename);
					LogUtil.i("filename=" + filename + " and size = " + apkFile.length());
					if (!apkFile.exists()) {
						ToastUtil.shortShow(getActivity(), "没有找到升级文件");
					} else if (!Md5Util.encrypt(FileUtil.file2Bytes(apkFile)).equals(md5)) {
						ToastUtil.shortShow(getActivity(), "升级文件错误");
					} else {
						Intent intent1 = new Intent();
						intent1.putExtra("pid_mac", currentPet.getMac());
						intent1.putExtra("filepath", filename);
						intent1.setClass(getActivity(), DeviceActivity.class);
						// Started from the fragment rather than the activity, so the result comes
						// back to this fragment's onActivityResult.
						MainFragment.this.startActivityForResult(intent1, 100);
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * 判断当前app是否位于前台
	 * @param context
	 * @return
	 */
	public boolean isApplicationBroughtToForeground(Context context) {
		// Compares the class of the most recent task's top activity with the class of the given
		// context; the context must be an Activity, or the cast below fails.
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (tasks != null && !tasks.isEmpty()) {
			ComponentName topActivity = tasks.get(0).topActivity;
			String s1 = topActivity.getClassName();
			String s2 = ((Activity) context).getClass().getName();
			if (s1.equals(s2)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_main, container, false);
		act = (TemplateActivity) getActivity();
		registerReceiver();
		try {
			user = new UserInfoServer(act).getUserInfo();
			petDBServer = new PetDBServer(getActivity());
			syncDataServer = new SyncCtrlServer(getActivity());
			currentPet = petDBServer.getTheCurrentPet();
			otherServer = new OtherServer(getActivity());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		initView(view);
		if (NetworkUtil.isConnected(act)) {
			ds = new DataServer(getActivity());
			LogUtil.i("主主   线程id = " + Thread.currentThread().getId());
			Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
			// 用户尚未同步时,下载云端照片和提示
			if (user != null && !user.getSync()) {
				act.showMatteLayer(true, "正在同步云数据，请稍候");
				ds.downloadPhoto();
				ds.loadandsaveTips();
			} else {
				ds.loadandsaveTips();
				ds.doUploadJob();
				checkAppNetVer();
				ds.doNetVersionJob();
			}
		} else {
			ToastUtil.shortShow(act, "网络连接失败，请检查网络");
		}
		return view;
	}

	/**
	 * Shows the app update dialog when the stored network version code is higher than the
	 * installed one; for example, a stored "12" against installed 11 opens goAppUpdate with the
	 * appVerTip text. If either record is absent, nothing happens.
	 */
	private void checkAppNetVer() {
		Other other;
		Other other1;
		try {
			other = otherServer.getOther(user, Other.Type.appVerNet);
			other1 = otherServer.getOther(user, Other.Type.appVerTip);
			if (null == other || null == other1)
				return;
			String netVer = other.getValue();
			if (netVer != null && (Integer.valueOf(netVer) > AppUtil.getVerCode(getActivity()))) {
				goAppUpdate(other1.getValue());
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses the same existence and MD5 checks as doUpdate, then hands the APK to the system
	 * installer through a file URI with the package archive MIME type.
	 */
	private void goAppUpdate(String tips) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("app版本更新");
		builder.setMessage(tips);
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		// 升级　
		builder.setPositiveButton("升级", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				try {
					String md5 = otherServer.getOther(user, Other.Type.appVermd5).getValue();
					String filename = otherServer.getOther(user, Other.Type.appVerlocalpath).getValue();
					File apkFile = new File(filename);
					LogUtil.i("filename=" + filename + " and size = " + apkFile.length());
					if (!apkFile.exists()) {
						ToastUtil.shortShow(getActivity(), "没有找到升级文件");
					} else if (!Md5Util.encrypt(FileUtil.file2Bytes(apkFile)).equals(md5)) {
						ToastUtil.shortShow(getActivity(), "升级文件错误");
					} else {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.parse("file://" + apkFile.toString()),
								"application/vnd.android.package-archive");
						getActivity().startActivity(intent);
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(myBroadcastReceiver);
		if (null != syncDataServer) {
			syncDataServer.release();
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the firmware flow uses code 100, and DeviceActivity answering 100 means the user
		// and pet must be reloaded and the screen rebuilt.
		if ((requestCode == 100 && resultCode == 100)) {
			try {
				user = new UserInfoServer(act).getUserInfo();
				currentPet = petDBServer.getTheCurrentPet();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			initView(view);
		}
	}

	/**
	 * Makes the tapped view the only checked one and stores its pet as current in the database, so
	 * later getTheCurrentPet calls return it. It then rebuilds the day pages and the email dot for
	 * that pet and resets the tip popup. Last, it clears pending device orders and moves the
	 * Bluetooth link toward the new pet.
	 */
	private void switchPet(PetPicView petView) {
		if (pet1 != null && pet1 != petView)
			pet1.setChecked(false);
		if (pet2 != null && pet2 != petView)
			pet2.setChecked(false);
		if (pet3 != null && pet3 != petView)
			pet3.setChecked(false);

		petView.setChecked(true);
		currentPV = petView;
		currentPet = petView.pet;
		popupWindow = null; // the tips popup is built again with this pet's tip
		petDBServer.setCurrentPet(currentPet.getId());
		refreshDbDate();
		refreshEmailView();
		// 切换宠物，清理掉要发给蓝牙的命令
		OrderQueue.clean(getActivity());
		// 手动断开事件
		BleServer bleServer = BleServer.getInstance(getActivity());
		// A connected or connecting link is closed; if that produces a connect_state broadcast
		// with false, onReceive reconnects while the app is in front. From any other state,
		// reconnect is called directly.
		if (bleServer.getmConnectionState() == BleConnectState.CONNECTED) {
			BleServer.getInstance(getActivity()).disconnect();
		} else if(bleServer.getmConnectionState() == BleConnectState.CONNECTING){
			BleServer.getInstance(getActivity()).disconnect();
		} else {
			// 自动重连
			BleManager.reconnect(getActivity(), true);
		}
	}

	private void syncData(PetPicView PetView) {
		// Taps on a view other than the current one are ignored here. When connected, a sync
		// starts unless one is already running; when disconnected, a reconnect is attempted; in
		// the connecting state nothing happens.
		if (PetView == currentPV) {
			LogUtil.i("click the same pet ");
			if (BleServer.getInstance(getActivity()).getmConnectionState() == BleConnectState.CONNECTED) {
				if (!syncDataServer.isSyncing()) {
					syncDataServer.beginSyncData();
				}
				LogUtil.i("begin to sync data  ");
			} else if (BleServer.getInstance(getActivity()).getmConnectionState() == BleConnectState.DISCONNECTED) {
				// 自动重连
				PetView.setChecked(true);
				BleManager.reconnect(getActivity(), true);
			}
		}
	}

	/**
	 * Looks the views up again on every call, because the download and firmware result paths
	 * rebuild the screen through this method. It sets today's midnight as both today and the
	 * selected date before initData builds pets and pages.
	 */
	private void initView(View view) {
		mMyViewGroup = (MyViewGroup) view.findViewById(R.id.vg);
		mViewPager = (MainViewPager) view.findViewById(R.id.main_viewpager);
		main_date = (TextView) view.findViewById(R.id.tv_main_time);
		ll_empty = (LinearLayout) view.findViewById(R.id.ll_empty);
		ll_content = (LinearLayout) view.findViewById(R.id.ll_content);
		iv_add = (ImageButton) view.findViewById(R.id.iv_add);
		btn_share = (ImageButton) view.findViewById(R.id.btn_share);
		btn_email = (ImageButton) view.findViewById(R.id.btn_email);
		img_email_point = (ImageView) view.findViewById(R.id.img_email_point);
		btn_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Captures the whole screen to an image file and passes its path to ShareActivity.
				View rootView = v.getRootView();
				CutScreen cutScreen = new CutScreen();
				String iconPathString = cutScreen.getBitmappath(rootView);
				Intent intent = new Intent(act, ShareActivity.class);
				intent.putExtra("iconpathString", iconPathString);
				act.startActivity(intent);
			}
		});
		// 判断当前时间
		calendarToday = Calendar.getInstance();
		calendarToday.setTimeInMillis(System.currentTimeMillis());
		calendarToday.set(Calendar.HOUR_OF_DAY, 0);
		calendarToday.set(Calendar.MINUTE, 0);
		calendarToday.set(Calendar.SECOND, 0);
		calendarToday.set(Calendar.MILLISECOND, 0);
		main_date.setText(TimeUtil.getDateString(calendarToday));

		currentCalendar = calendarToday;
		initData();
	}

	/**
	 * When a popup already exists it is dismissed but kept, and the email click handler shows that
	 * same instance again; otherwise a new one is built. switchPet and the touch listener null the
	 * field, so the next tap rebuilds it with the current pet's tip.
	 */
	private void getPopupWindow() {
		if (null != popupWindow) {
			popupWindow.dismiss();
			return;
		} else {
			initPopupWindow();
		}
	}

	protected void initPopupWindow() {
		View popupWindow_view = act.getLayoutInflater().inflate(R.layout.activity_popwindow, null, false);
		// 280 dp wide, wrapping its height, and focusable so that it takes input while open.
		popupWindow = new PopupWindow(popupWindow_view, Dip2pxUtil.dip2px(act, 280), ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setAnimationStyle(R.style.AnimationFade);
		popupWindow_view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch inside the popup closes it and clears the field; returning false
				// leaves the event to the view.
				if (null != popupWindow && popupWindow.isShowing()) {
					popupWindow.dismiss();
					popupWindow = null;
				}
				return false;
			}
		});
		TextView tv_pop = (TextView) popupWindow_view.findViewById(R.id.tv_pop);
		try {
			// The pet type is stored as text: 1 selects the cat tip and 2 the dog tip, and any
			// other type keeps the layout's default text.
			if (Integer.parseInt(currentPet.getType()) == 1) {
				String value = otherServer.getOther(user, Other.Type.tip_cat).getValue();
				if (value != null)
					tv_pop.setText(value);
			} else if (Integer.parseInt(currentPet.getType()) == 2) {
				String value = otherServer.getOther(user, Other.Type.tip_dog).getValue();
				if (value != null)
					tv_pop.setText(value);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	private void initData() {
		// With no pets, only the add screen is shown and no pager is built.
		if (user.getPets() == null || user.getPets().size() == 0) {
			doNoPet();
		} else {
			pets = new ArrayList<Pet>(user.getPets());
			ll_empty.setVisibility(View.GONE);
			ll_content.setVisibility(View.VISIBLE);
			// Builds the pet row for one to three pets; with more than three, no row is built, but
			// the email button and day pages still are.
			switch (pets.size()) {
			case 1:
				doOnePet();
				break;
			case 2:
				doTwoPet();
				break;
			case 3:
				doThreePet();
				break;
			default:
				break;
			}
			refreshEmailView();
			btn_email.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getPopupWindow();
					// Shown 35 dp from the left and 49 dp from the top of the window.
					popupWindow.showAtLocation(v, Gravity.TOP | Gravity.LEFT, Dip2pxUtil.dip2px(getActivity(), 35),
							Dip2pxUtil.dip2px(getActivity(), 49));
					try {
						// Stores the selected page's date as the last read time for this pet type,
						// type "1" under the cat key and any other type under the dog key;
						// refreshEmailView reads it back.
						if (currentPet.getType().equals("1"))
							otherServer.createOrUpdate(user, Other.Type.email_point_cat,
									SystemContant.timeFormat10.format(currentCalendar.getTime()));
						else
							otherServer.createOrUpdate(user, Other.Type.email_point_dog,
									SystemContant.timeFormat10.format(currentCalendar.getTime()));
						act.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								img_email_point.setVisibility(View.GONE);
							}
						});
					} catch (SQLException e) {
						e.printStackTrace();
					}

				}
			});

			refreshDbDate();
		}
	}

	/**
	 * Shows the dot when nothing has been read yet for the pet type. Otherwise it steps one day at
	 * a time from the stored time up to the selected date and shows the dot if any Sunday is
	 * passed on the way. For example, a last read on a Friday with a Monday selected checks
	 * Friday, Saturday and Sunday, so the dot appears. A last read on a Monday with the following
	 * Saturday selected passes no Sunday, so the dot stays hidden.
	 */
	private void refreshEmailView() {
		btn_email.setVisibility(View.VISIBLE);
		img_email_point.setVisibility(View.GONE);
		Other other = null;
		try {
			if (currentPet.getType().equals("1"))
				other = otherServer.getOther(user, Other.Type.email_point_cat);
			else
				other = otherServer.getOther(user, Other.Type.email_point_dog);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (other == null) {
			img_email_point.setVisibility(View.VISIBLE);
		} else {
			String time = other.getValue();
			Calendar cc = Calendar.getInstance();
			try {
				cc.setTime(SystemContant.timeFormat10.parse(time));
				while (cc.before(currentCalendar)) {
					if (cc.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
						img_email_point.setVisibility(View.VISIBLE);
					}
					cc.add(Calendar.DATE, 1);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}

		}
	}

	// 更新一页的数据
	private void update(int position, MainViewIndex viewIndex) {

		// Finds the Day record for the page's date. Today's happiness comes from the latest sport
		// since the last sync plus MainActivity.bonus_temp; any other day gets an average measured
		// from the pet's first sport to the sync time. Without a Day record, or on any exception,
		// the page keeps its layout defaults.
		try {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(dateRange[0]);
			calendar.add(Calendar.DAY_OF_MONTH, position);
			Date d = TimeUtil.getDateWithoutTime(calendar.getTime());
			DayServer dayServer = new DayServer(act);
			dayServer.print();
			Day day = dayServer.getDay(currentPet, d);
			Date syncTime = SyncCtrlServer.getSyncTime(act);
			if (day != null) {
				int happyRate = 0;
				// Date equality compares milliseconds, so the today branch is taken only when the
				// stored day date is exactly today's midnight.
				if (day.getDate().equals(calendarToday.getTime())) {
					happyRate = MathUtil.getHappyRate(currentPet.getSize(), server.getLatestSport(currentPet, d, syncTime), MainActivity.bonus_temp);
				} else {
					happyRate = MathUtil.getAvgHappyRate(currentPet.getSize(), server.getFirstSport(currentPet).getStartTime(), syncTime, day);
				}
				viewIndex.sportNum.setText(server.getExerciseByDay(day) + "");
				viewIndex.happyRate.setText(happyRate + "");
				viewIndex.mRoundProgressBar.setProgress(happyRate);
				// 60 and above shows the happy picture; 59 shows the unhappy one.
				if (happyRate >= 60) {
					viewIndex.topPic.setImageResource(R.drawable.main_happy);
				} else {
					viewIndex.topPic.setImageResource(R.drawable.main_unhappy);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void doNoPet() {
		ll_content.setVisibility(View.GONE);
		ll_empty.setVisibility(View.VISIBLE);
		// Adding a device goes through BandManageActivity.
		iv_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(act, BandManageActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Builds the three pet views in list order. Tapping an unchecked picture switches to that pet,
	 * and tapping the checked one syncs it. Selection follows currentPet's id, and the third view
	 * is chosen whenever the id matches neither of the first two.
	 */
	private void doThreePet() {
		p1 = pets.get(0);
		p2 = pets.get(1);
		p3 = pets.get(2);
		pet1 = new PetPicView(p1);
		pet2 = new PetPicView(p2);
		pet3 = new PetPicView(p3);
		// Cleared first so that repeated initView calls do not stack duplicate pictures.
		mMyViewGroup.removeAllViews();
		mMyViewGroup.addView(pet1.initView(act, null));
		mMyViewGroup.addView(pet2.initView(act, null));
		mMyViewGroup.addView(pet3.initView(act, null));

		pet1.petPic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!pet1.checked)
					switchPet(pet1);
				else
					syncData(pet1);
			}
		});
		pet2.petPic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!pet2.checked)
					switchPet(pet2);
				else
					syncData(pet2);
			}
		});
		pet3.petPic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!pet3.checked)
					switchPet(pet3);
				else
					syncData(pet3);
			}
		});
		if (currentPet.getId() == p1.getId()) {
			currentPV = pet1;
			pet1.setChecked(true);
			pet2.setChecked(false);
			pet3.setChecked(false);
		} else if (currentPet.getId() == p2.getId()) {
			currentPV = pet2;
			pet1.setChecked(false);
			pet2.setChecked(true);
			pet3.setChecked(false);
		} else {
			currentPV = pet3;
			pet1.setChecked(false);
			pet2.setChecked(false);
			pet3.setChecked(true);
		}
	}

	// 创建一页视图,点击进度环进入当天详情
	public MainViewIndex initMainViewIndex(int position) {
		// The click reads currentCalendar when the tap happens, so the detail screen opens for
		// whichever page is selected, not for the page's own position.
		MainViewIndex viewIndex = new MainViewIndex(act, null);
		viewIndex.mRoundProgressBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 获取当前的宠物id和日期
				Intent intent = new Intent(act, HomecontentActivity.class);
				intent.putExtra("id", currentPet.getId());
				intent.putExtra("date", currentCalendar.getTime());
				act.startActivity(intent);
			}
		});
		return viewIndex;
	}

	/**
	 * Holds a fixed page count; each refreshDbDate creates a new adapter instead of changing this
	 * one.
	 */
	class MyPagerAdapter extends PagerAdapter {

		private int size;

		public MyPagerAdapter(int size) {
			this.size = size;
		}

		@Override
		public int getCount() {
			return size;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Builds, stores and fills the page, and tags it with its position for
			// getItemPosition.
			MainViewIndex viewIndex = initMainViewIndex(position);
			mainViewIndexArray.put(position, viewIndex);
			update(position, viewIndex);
			View view = viewIndex.rootView;
			view.setTag(position);
			ViewGroup parent = (ViewGroup) view.getParent();
			// A view can have only one parent, so any old parent is cleared before the view is
			// added to the pager.
			if (parent != null) {
				parent.removeAllViews();
			}
			container.addView(view);
			return view;
		}

		// 去掉页面中的 view
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			// Marks only the page whose tag equals currentPageIndex as changed, so a data set
			// change recreates just the selected page and keeps the others.
			View view = (View) object;
			return ((Integer) view.getTag()).equals(currentPageIndex) ? POSITION_NONE : POSITION_UNCHANGED;
		}
	}

	/**
	 * Same wiring as doThreePet for two pets; the second view is chosen whenever currentPet's id
	 * does not match the first.
	 */
	private void doTwoPet() {
		p1 = pets.get(0);
		p2 = pets.get(1);
		pet1 = new PetPicView(p1);
		pet2 = new PetPicView(p2);
		mMyViewGroup.removeAllViews();
		mMyViewGroup.addView(pet1.initView(act, null));
		mMyViewGroup.addView(pet2.initView(act, null));
		pet1.petPic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!pet1.checked)
					switchPet(pet1);
				else
					syncData(pet1);
			}
		});
		pet2.petPic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!pet2.checked)
					switchPet(pet2);
				else
					syncData(pet2);
			}
		});
		if (currentPet.getId() == p1.getId()) {
			currentPV = pet1;
			pet1.setChecked(true);
			pet2.setChecked(false);
		} else {
			currentPV = pet2;
			pet1.setChecked(false);
			pet2.setChecked(true);
		}
	}

	/**
	 * With one pet there is nothing to switch to, so a tap only syncs, and that pet becomes
	 * currentPet whatever the database held as current.
	 */
	private void doOnePet() {
		p1 = pets.get(0);
		pet1 = new PetPicView(p1);
		mMyViewGroup.removeAllViews();
		mMyViewGroup.addView(pet1.initView(act, null));
		pet1.setChecked(true);
		pet1.petPic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				syncData(pet1);
			}
		});
		currentPet = p1;
		currentPV = pet1;
		currentPV.setChecked(true);
	}
}
