/*
 * Inflates the main pager item layout into a given container and keeps references to its progress
 * ring, happy-rate text, exercise text and top image, so callers can update them without repeated
 * lookups.
 */
package com.ixdevia.pet.ui.home;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdevia.pet.R;

/**
 * 用于MainView的初始化
 */
public class MainViewIndex {
    public View rootView;
    public RoundProgressBar mRoundProgressBar;
    public TextView happyRate;
    public TextView sportNum;
    public ImageView topPic;
    public MainViewIndex(Activity act, ViewGroup viewGroup){
        // With a non-null container, inflate attaches the layout and returns the container itself,
        // so rootView and these lookups span the whole container.
        rootView = act.getLayoutInflater().inflate(R.layout.item_main_pager, viewGroup);//使用item_main_pager layout生成View
        //获取圆形动画View
        mRoundProgressBar = (RoundProgressBar)rootView.findViewById(R.id.round_pb);
        //获取幸福指数View
        happyRate = (TextView)rootView.findViewById(R.id.happyRate);
        //获取运动量View
        sportNum = (TextView)rootView.findViewById(R.id.sportNum);
        //获取顶层图片
        topPic = (ImageView)rootView.findViewById(R.id.iv_topPic);
    }
}
