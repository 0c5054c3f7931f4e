/*
 * Lets the user post a picture with a text note. On creation it loads the stored user and the
 * current pet, reads the picture path from the launching bundle and shows a reduced preview on the
 * picture button. Tapping the preview opens PicActivity on the same path, and the back control
 * calls back(). The share text sends a CommitShare request through Api1 and closes the screen
 * without waiting for the reply; the reply is reported only as a toast.
 */
package com.ixdevia.pet.ui.Share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ixdevia.pet.R;
import com.ixdevia.pet.database.db.Pet;
import com.ixdevia.pet.database.db.User;
import com.ixdevia.pet.network.Api1;
import com.ixdevia.pet.network.callback.MyJsonHttpResponseHandler;
import com.ixdevia.pet.network.request.CommitShare;
import com.ixdevia.pet.network.response.ShareResponseEntity;
import com.ixdevia.pet.server.PetDBServer;
import com.ixdevia.pet.server.UserInfoServer;
import com.ixdevia.pet.ui.TemplateActivity;

import cz.msebera.android.httpclient.Header;

import dolphin.tools.util.LogUtil;
import dolphin.tools.util.ToastUtil;

public class ShareActivity extends TemplateActivity implements View.OnClickListener {
      private EditText et_content;
      private Button btn_back;
      private ImageButton btn_pic;
      private TextView tv_share;
      /**
       * Path of the picture to share, read in initView from the bundle and reused for the preview,
       * for PicActivity and for the request; when it is null, tapping share does nothing.
       */
      private String picString;
      /**
       * Kept so the anonymous response handler and its Runnables can reach the activity to show
       * toasts.
       */
      private Context context;
      private User user;
      private Pet pet;

    public static final String KEY = "iconpathString";

    @Override
    protected void onCreate1(Bundle savedInstanceState) throws Throwable {
        super.onCreate1(savedInstanceState);
        setContentView(R.layout.activity_share);
        context=this;
        // User and pet are read once here, so later changes to the stored user or the current pet
        // are not seen by this screen.
        user = new UserInfoServer(context).getUserInfo();
        pet = new PetDBServer(context).getTheCurrentPet();
        // Runs after setContentView, because initView looks its views up in that layout.
        initView();
    }

    private void initView() {
        btn_back=(Button)findViewById(R.id.ib_back);
        btn_pic=(ImageButton)findViewById(R.id.ib_pic);
        tv_share=(TextView)findViewById(R.id.tv_share);
        et_content=(EditText)findViewById(R.id.et_info);
        btn_back.setOnClickListener(this);
        btn_pic.setOnClickListener(this);
        tv_share.setOnClickListener(this);
        picString=bundle.getString(KEY);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The preview is decoded at half width and height; the request carries the full file path,
        // not this bitmap.
        options.inSampleSize = 2;
        Bitmap bm = BitmapFactory.decodeFile(picString,options);
        btn_pic.setImageBitmap(bm);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.ib_pic:
                // The full-screen view gets the path rather than the bitmap, so PicActivity
                // decodes the file again itself.
                intent =new Intent(this,PicActivity.class);
                intent.putExtra(PicActivity.KEY,picString);
                startActivity(intent);
                break;
            case R.id.ib_back:
                back();
                break;
            case R.id.tv_share:
                goShare();
                break;

            default:
                break;
        }

    }

    /**
     * Builds the share request from the user's uid, the current pet's id (null when there is no
     * current pet), the picture path and the typed text, then posts it through Api1.
     */
    private void goShare() {
        final CommitShare param = new CommitShare();
        // Without a picture there is nothing to share, so the tap is ignored and the screen stays
        // open.
        if (picString==null){
            return;
        }else {
            param.setsUserid(user.getUid());
            if (pet==null){
                param.setPtPetid(null);
            }else {
                param.setPtPetid(pet.getPid());
            }
            param.setPicFile(picString);
            param.setContent(et_content.getText().toString());

            Api1.commitShare(this, param, new MyJsonHttpResponseHandler(context) {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    LogUtil.i1("接收数据(http) url=" + getRequestURI());
                    ShareResponseEntity response = JSON.parseObject(responseString,ShareResponseEntity.class);
                    // The server's success field is a string. "true" and "false" each show a
                    // toast, and any other value shows nothing.
                    if (response.getSuccess().equals("true")) {
                        // The toast is posted through runOnUiThread, so it runs on the main thread
                        // whichever thread delivers the callback.
                        if (context instanceof Activity) {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.shortShow(context, "分享成功");
                                }
                            });
                        }
                    }else if (response.getSuccess().equals("false")){
                        if (context instanceof Activity) {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.shortShow(context, "分享失败");
                                }
                            });
                        }
                    }

                }
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, final Throwable error) {
                    LogUtil.i1("接收数据(http) url=" + getRequestURI());
                    if (error != null && error.getMessage() != null) {
                        LogUtil.i1(error.getMessage());
                    } else {
                        LogUtil.i1("http exception");
                    }
                    if (context instanceof Activity) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The toast shows the error message, or the word null when no
                                // error object came back.
                                ToastUtil.shortShow(context, "网络请求失败，code=" + (error != null ? error.getMessage() : null));
                            }
                        });
                    }
                }


            });
            // The screen closes right after the request is handed to Api1, so the user goes back
            // at once and the result shows up later as a toast.
            finish();

        }

    }
}
