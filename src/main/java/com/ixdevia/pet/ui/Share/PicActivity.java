/*
 * Shows one image file full screen. The path comes in under KEY in the launching bundle, the file
 * is decoded at reduced size into the single ImageView, and tapping the image closes the screen.
 */
package com.ixdevia.pet.ui.Share;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.ixdevia.pet.R;
import com.ixdevia.pet.ui.TemplateActivity;

public class PicActivity extends TemplateActivity {
    /**
     * Extra key that ShareActivity uses to pass the image path here.
     */
    public static final String KEY = "iconpathStringPic";

    @Override
    protected void onCreate1(Bundle savedInstanceState) throws Throwable {
        super.onCreate1(savedInstanceState);
        setContentView(R.layout.activity_pic);
        ImageView iv_pic_detail=(ImageView)findViewById(R.id.iv_pic_detail);
        String picString=bundle.getString(KEY);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of 2 halves width and height, so a 4000x3000 file decodes as 2000x1500, a
        // quarter of the pixels.
        options.inSampleSize = 2;
        Bitmap bm = BitmapFactory.decodeFile(picString,options);
        iv_pic_detail.setImageBitmap(bm);
        iv_pic_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


}
