/*
 * Hosts the app's four main pages in a pager whose page is chosen only by a bottom radio group,
 * and ties the screen to the Bluetooth service lifecycle. On the first resume with BLE available,
 * it initializes the BLE server, asks to turn Bluetooth on if the adapter is off, and starts
 * MyService. A double back press or closeActivity() stops the service and finishes. A receiver
 * registered in onCreate1 and removed in onDestroy1 enables or disables all tabs for walk-dog
 * mode. Results with codes 100/100, and any new intent, are forwarded to the first and fourth
 * pages.
 */
package com.ixdevia.pet;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ixdevia.pet.services.MyService;
import com.ixdevia.pet.ui.TemplateActivity;
import com.ixdevia.pet.ui.home.MainFragment;
import com.ixdevia.pet.ui.home.ViewPagerCanScroll;
import com.ixdevia.pet.ui.login.LoginActivity;
import com.ixdevia.pet.ui.rank.RandFragment;
import com.ixdevia.pet.ui.setting.SettingsFragment;
import com.ixdevia.pet.ui.walkdog.WalkDogFragment;

import dolphin.tools.ble.BleServer;
import dolphin.tools.ble.BleUtil;
import dolphin.tools.util.LogUtil;
import dolphin.tools.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends TemplateActivity implements
        RadioGroup.OnCheckedChangeListener {

    private RadioGroup mRadioGroup;
    private RadioButton tab0;
    private RadioButton tab1;
    private RadioButton tab2;
    private RadioButton tab3;

    private ViewPagerCanScroll mViewPagerCanScroll;
    private ArrayList<Fragment> adapterList;
    private int mCurrentTab;

    /**
     * Set to 1 when the user quits with a double back press; nothing in this class sets it back to
     * 0.
     */
    public static int quit_flag = 0;
    public static int bonus_temp = 350;
    public static int sleep_time_temp = 2;
    /**
     * Action the receiver below listens for; senders attach a boolean extra named isWalkDogMode.
     */
    public static String ACTION_MODE_WALKDOG = "ACTION_MODE_WALKDOG";

    private static Activity activity;
    /**
     * Holds 1 while a first back press is pending; a task posted one second later resets it to 0.
     */
    private int quit_num = 0;

    @Override
    protected void onCreate1(Bundle savedInstanceState) throws Throwable {
        super.onCreate1(savedInstanceState);
        baseSetContentView(R.layout.activity_main);
        // Static reference that closeActivity() uses. It holds the most recently created instance
        // until that one is destroyed.
        activity = this;

        // Registered here and unregistered in onDestroy1, so each instance owns one registration
        // for its lifetime.
        IntentFilter intentFilter = new IntentFilter(ACTION_MODE_WALKDOG);
        registerReceiver(receiver, intentFilter);

        // Controls and pages must exist before InitRadioGroup, because its initial check already
        // calls onCheckedChanged, which uses adapterList and the pager.
        InitControls();
        InitRadioGroup();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Sends the same synthetic 100/100 result as onActivityResult, so the first and fourth
        // pages react whenever the activity receives a new intent; the indices follow
        // initAdapterList.
        adapterList.get(0).onActivityResult(100, 100, null);
        adapterList.get(3).onActivityResult(100, 100, null);
    }

    public boolean first_in = true;

    @Override
    protected void onResume1() throws Throwable {
        super.onResume1();

        // first_in is cleared only inside this block, so the setup runs at most once per instance,
        // and it is retried on every resume while BLE is unavailable.
        if (first_in && BleUtil.checkBleEnable(this)) {
            BleServer bleServer = BleServer.getInstance(this);
            boolean initOK = bleServer.initialize();
            // Bluetooth is requested only when initialize succeeded and the adapter is off; the
            // service starts in either case.
            if (initOK && !bleServer.getmBluetoothAdapter().isEnabled()) {
                BleUtil.requestTurnOnBt(this);
            }
            MyService.start(this);
            first_in = false;
        }

    }

    @Override
    protected void onStop1() throws Throwable {
        super.onStop1();
    }

    @Override
    public void onBackPressed() {
        // Two presses within one second quit: the first arms quit_num and shows a toast, and the
        // second stops the service and finishes. For example, presses at 0 ms and 600 ms quit; at
        // 0 ms and 1200 ms the flag has already been reset, so the second press only re-arms it.
        if (quit_num == 1) {
            quit_flag = 1;

            MyService.stop(MainActivity.this);

            finish();
        } else {
            quit_num = 1;
            ToastUtil.shortShow(MainActivity.this, "按两次退出");
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    quit_num = 0;
                }

            }, 1000);
        }

    }

    /**
     * Inflates the given layout and appends it to the layout_content FrameLayout, which must
     * already be in the view hierarchy. Because no parent is passed, the layout parameters of the
     * inflated root are not taken from its XML.
     */
    public void baseSetContentView(int layoutResId) {
        FrameLayout llContent = (FrameLayout) super
                .findViewById(R.id.layout_content);
        LayoutInflater inflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(layoutResId, null);
        llContent.addView(v);
    }

    private void InitControls() {
        mRadioGroup = (RadioGroup) findViewById(R.id.radiogroup);
        tab0 = (RadioButton) findViewById(R.id.radio0);
        tab1 = (RadioButton) findViewById(R.id.radio1);
        tab2 = (RadioButton) findViewById(R.id.radio2);
        tab3 = (RadioButton) findViewById(R.id.radio3);
        mViewPagerCanScroll = (ViewPagerCanScroll) findViewById(R.id.noScrollPager);
        // Page changes come only from the radio group, through setCurrentItem in onCheckedChanged.
        mViewPagerCanScroll.setIsCanScroll(false);

        initAdapterList();

        mViewPagerCanScroll.setAdapter(new MyPagerAdapter(
                getSupportFragmentManager(), adapterList));

        // With four pages, a limit of 4 keeps every page alive, so fragments are not recreated
        // when tabs switch.
        mViewPagerCanScroll.setOffscreenPageLimit(4);


    }

    private void initAdapterList() {
        // The order fixes the indices used elsewhere: pages 0 and 3 receive forwarded results, and
        // page 1 is cast to RandFragment.
        adapterList = new ArrayList<Fragment>();
        adapterList.add(new MainFragment());
        adapterList.add(new RandFragment());
        adapterList.add(new WalkDogFragment());
        adapterList.add(new SettingsFragment());
    }

    private void InitRadioGroup() {
        mRadioGroup.setOnCheckedChangeListener(this);
        // The listener is set before check(), so the initial selection runs onCheckedChanged and
        // shows page 0.
        mCurrentTab = 0;
        mRadioGroup.check(R.id.radio0);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.radio0:
                mCurrentTab = 0;
                break;
            case R.id.radio1:
                mCurrentTab = 1;
                break;
            case R.id.radio2:
                mCurrentTab = 2;
                break;
            case R.id.radio3:
                mCurrentTab = 3;
                break;
            // An unknown id leaves mCurrentTab unchanged, so the pager stays on its current page.
            default:
                break;
        }

        // The ranking page is refreshed each time its tab is selected, before the pager moves to
        // it.
        if (mCurrentTab == 1) {
            RandFragment f = (RandFragment) adapterList.get(mCurrentTab);
            f.refresh();
        }

        mViewPagerCanScroll.setCurrentItem(mCurrentTab);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the 100/100 pair is forwarded, and with null data, to the same pages as in
        // onNewIntent.
        if (requestCode == 100 && resultCode == 100) {
            adapterList.get(0).onActivityResult(100, 100, null);
            adapterList.get(3).onActivityResult(100, 100, null);
        }
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 100 hides the matte layer; all other messages are ignored.
            if (msg.what == 100) {
                showMatteLayer(false);
            }
        }
    };

    /**
     * Starts this screen and finishes the login screen, so the back button does not return to it.
     */
    public static void gotoActivity(LoginActivity act) {
        Intent intent = new Intent(act, MainActivity.class);
        act.startActivity(intent);
        act.finish();
    }

    /**
     * Does nothing if no instance is alive. The service is stopped before finishing.
     */
    public static void closeActivity() {
        if (activity != null) {
            MyService.stop(activity);
            activity.finish();
        }
    }

    private class MyPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> list;

        public MyPagerAdapter(FragmentManager fragmentManager,
                              List<Fragment> list) {
            super(fragmentManager);
            this.list = list;
        }

        @Override
        public Fragment getItem(int position) {
            return list.get(position);// 显示第几个页面

        }

        @Override
        public int getCount() {
            return list.size();// 有多少个页面
        }
    }

    /**
     * Disables all four tabs while walk-dog mode is on and enables them otherwise; a missing extra
     * counts as off.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_MODE_WALKDOG.equals(intent.getAction())) {
                LogUtil.i("收到遛彎广播" + intent.getBooleanExtra("isWalkDogMode", false));
                if (intent.getBooleanExtra("isWalkDogMode", false)) {
                    tab0.setEnabled(false);
                    tab1.setEnabled(false);
                    tab2.setEnabled(false);
                    tab3.setEnabled(false);
                } else {
                    tab0.setEnabled(true);
                    tab1.setEnabled(true);
                    tab2.setEnabled(true);
                    tab3.setEnabled(true);
                }
            }

        }
    };

    @Override
    protected void onDestroy1() throws Throwable {
        unregisterReceiver(receiver);
        // Clears the static reference only if it still points here, so destroying an older
        // instance does not drop a newer one.
        if (activity == this) {
            activity = null;
        }
    }

}
