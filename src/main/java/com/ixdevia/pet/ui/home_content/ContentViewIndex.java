/*
 * Inflates the content pager item layout into a given container and keeps references to its pet
 * picture, report image, bar chart, four picture slots and eight time labels. The constructor does
 * every lookup at once, so callers then read and update these public fields directly. The fields
 * have no setters or checks.
 */
package com.ixdevia.pet.ui.home_content;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdevia.pet.R;
import com.github.mikephil.charting.charts.BarChart;

/**
 * 用于内容页View的初始化
 */
public class ContentViewIndex {
    public View rootView;
    public ImageView iv_petPic;
    public ImageView iv_report;
    public ImageView iv_pic1;
    public ImageView iv_pic2;
    public ImageView iv_pic3;
    public ImageView iv_pic4;
    public BarChart chartView;
    public TextView time1_1;
    public TextView time1_3;
    public TextView time2_1;
    public TextView time2_3;
    public TextView time3_1;
    public TextView time3_3;
    public TextView time4_1;
    public TextView time4_3;
    public ContentViewIndex(Activity act, ViewGroup viewGroup){
        // With a non-null container, inflate attaches the layout and returns the container, so
        // later lookups search the whole container.
        rootView = act.getLayoutInflater().inflate(R.layout.item_content_pager, viewGroup);//使用item_content_pager layout生成View
        iv_petPic=(ImageView)rootView.findViewById(R.id.iv_petPic);//宠物图片
        iv_report=(ImageView)rootView.findViewById(R.id.iv_report);//分析报告
        // The view with id barChart must be a BarChart, or this cast throws ClassCastException.
        chartView=(BarChart)rootView.findViewById(R.id.barChart);//柱状图
        // The labels come in four numbered groups, each with a _1 and a _3 view that match the
        // layout ids.
        time1_1=(TextView)rootView.findViewById(R.id.tv_time1_1);
		time1_3=(TextView)rootView.findViewById(R.id.tv_time1_3);
		time2_1=(TextView)rootView.findViewById(R.id.tv_time2_1);
		time2_3=(TextView)rootView.findViewById(R.id.tv_time2_3);
		time3_1=(TextView)rootView.findViewById(R.id.tv_time3_1);
		time3_3=(TextView)rootView.findViewById(R.id.tv_time3_3);
		time4_1=(TextView)rootView.findViewById(R.id.tv_time4_1);
		time4_3=(TextView)rootView.findViewById(R.id.tv_time4_3);
		// An id that is missing from the layout leaves its field null instead of failing here.
		iv_pic1=(ImageView)rootView.findViewById(R.id.iv_pic1);
		iv_pic2=(ImageView)rootView.findViewById(R.id.iv_pic2);
		iv_pic3=(ImageView)rootView.findViewById(R.id.iv_pic3);
		iv_pic4=(ImageView)rootView.findViewById(R.id.iv_pic4);
    }
}
