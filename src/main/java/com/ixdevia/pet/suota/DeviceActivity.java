/*
 * Drives a firmware update as a chain of asynchronous BLE commands, where each callback issues the
 * next one. First comes a start command carrying the image length and the server version. Then
 * come 64-byte data chunks, each sent only after the band echoes the byte offset reached, and
 * finally an end command with the MD5 of the whole image. The image bytes are read once into a
 * field that every step reads. Any refusal, mismatch or command failure goes through fail, which
 * toasts and closes the screen without a retry.
 */
package com.ixdevia.pet.suota;

import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixdevia.pet.R;
import com.ixdevia.pet.bluetooth.BleApi1;
import com.ixdevia.pet.bluetooth.OrderQueue;
import com.ixdevia.pet.database.db.Other;
import com.ixdevia.pet.server.OtherServer;
import com.ixdevia.pet.server.UserInfoServer;
import com.ixdevia.pet.ui.TemplateActivity;

import dolphin.tools.ble.BleConnectState;
import dolphin.tools.ble.BleServer;
import dolphin.tools.util.FileUtil;
import dolphin.tools.util.LogUtil;
import dolphin.tools.util.ToastUtil;
import dolphin.tools.util.crypto.Md5Util;

import java.io.File;
import java.util.Arrays;

/**
 * 手环固件升级：把 "filepath" 的固件经 OTA 命令（OTA 开始、OTAD 分块、OTAE 校验结束）写入
 * "pid_mac" 的手环；成功后 setResult(100)。
 */
public class DeviceActivity extends TemplateActivity {
    /**
     * Data chunk size in bytes; every chunk has this length except possibly the last.
     */
    private static final int CHUNK = 64;

    private ProgressBar progressBar;
    private TextView progressText;
    private byte[] image;

    @Override
    protected void onCreate1(Bundle savedInstanceState) throws Throwable {
        super.onCreate1(savedInstanceState);
        setContentView(R.layout.activity_ota);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        progressText = (TextView) findViewById(R.id.progress_text);

        String mac = bundle.getString("pid_mac");
        BleServer bleServer = BleServer.getInstance(this);
        // The update starts only when a band is connected and it is the one whose mac was passed
        // in, compared without regard to case.
        if (bleServer.getmConnectionState() != BleConnectState.CONNECTED || mac == null
                || !mac.equalsIgnoreCase(bleServer.btDevice.mac)) {
            fail("手环未连接，无法升级");
            return;
        }
        image = FileUtil.file2Bytes(new File(bundle.getString("filepath")));
        // The version sent to the band is the verNet value stored for the current user.
        Other ver = new OtherServer(this).getOther(new UserInfoServer(this).getUserInfo(), Other.Type.verNet);
        LogUtil.i("固件升级: " + image.length + " 字节, 版本 " + ver.getValue());

        BleApi1.BizApi.otaStart(this, image.length, ver.getValue(), new BleApi1.DefaultCallback() {
            @Override
            public void onSuccess(OrderQueue.Cmd cmd) {
                super.onSuccess(cmd);
                if ("OK".equals(cmd.response)) {
                    sendChunk(0);
                } else {
                    fail("手环拒绝升级");
                }
            }

            @Override
            public void onFailed(OrderQueue.Cmd cmd) {
                super.onFailed(cmd);
                fail("固件升级失败");
            }
        });
    }

    private void sendChunk(int offset) {
        final int end = Math.min(offset + CHUNK, image.length);
        BleApi1.BizApi.otaData(this, Arrays.copyOfRange(image, offset, end), new BleApi1.DefaultCallback() {
            @Override
            public void onSuccess(OrderQueue.Cmd cmd) {
                super.onSuccess(cmd);
                // Stops the chain once the screen is closing, so no further chunk is sent after
                // the activity finishes.
                if (isFinishing()) {
                    return;
                }
                // The band must answer each chunk with the offset it has reached, as decimal text;
                // for a 150-byte image the expected answers are "64", "128" and then "150".
                if (!String.valueOf(end).equals(cmd.response)) {
                    fail("固件升级失败");
                } else if (end < image.length) {
                    // Multiplying as a long keeps end * 100 from overflowing int on large images;
                    // after the first chunk of a 150-byte image this shows 6400 / 150 = 42
                    // percent.
                    showProgress((int) (end * 100L / image.length));
                    sendChunk(end);
                } else {
                    showProgress(100);
                    finishImage();
                }
            }

            @Override
            public void onFailed(OrderQueue.Cmd cmd) {
                super.onFailed(cmd);
                fail("固件升级失败");
            }
        });
    }

    private void finishImage() {
        // Any reply to the end command other than "OK" counts as a failed check.
        BleApi1.BizApi.otaEnd(this, Md5Util.encrypt(image), new BleApi1.DefaultCallback() {
            @Override
            public void onSuccess(OrderQueue.Cmd cmd) {
                super.onSuccess(cmd);
                if (!"OK".equals(cmd.response)) {
                    fail("固件校验失败");
                    return;
                }
                ToastUtil.shortShow(DeviceActivity.this, "固件升级成功");
                // setResult and finish run on the UI thread, whatever thread delivers the
                // callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setResult(100);
                        finish();
                    }
                });
            }

            @Override
            public void onFailed(OrderQueue.Cmd cmd) {
                super.onFailed(cmd);
                fail("固件升级失败");
            }
        });
    }

    private void showProgress(final int percent) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setProgress(percent);
                progressText.setText("正在升级 " + percent + "%");
            }
        });
    }

    /**
     * Every failure path ends here with one toast and then finish, which also makes later chunk
     * callbacks return early.
     */
    private void fail(String msg) {
        ToastUtil.shortShow(this, msg);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }
}
