/*
 * Runs a three-page intro: a ViewPager shows the page fragments while a shared title, caption and
 * one of three dot images change on each page switch. onCreate builds two fade-in animations
 * before initView, because initView attaches them to views and the page listener restarts them.
 * The text views share one animation and the visible dot uses the other. Page selection drives
 * every update, and for page 0 it also reruns the first fragment's own animation.
 */
package com.ixdevia.pet.guide;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdevia.pet.R;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 引导界面
 */

public class GuideActivity extends FragmentActivity {
	private ViewPager viewPager;

	private List<Fragment> adapterList;

	/**
	 * Both fade from alpha 0 to 1 over 2000 ms and keep the end state; animation serves the two
	 * text views, animation2 the dot being shown.
	 */
	private AlphaAnimation animation;
	private AlphaAnimation animation2;

	private TextView textView_title;// 文字
	private TextView textView_content;// 文字

	// 圆点图标
	private ImageView solid_1;
	private ImageView solid_2;
	private ImageView solid_3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);

		animation = new AlphaAnimation(0, 1);
		animation.setDuration(2000);
		animation.setFillAfter(true);

		animation2 = new AlphaAnimation(0, 1);
		animation2.setDuration(2000);
		animation2.setFillAfter(true);

		initView();
	}

	private void initView() {
		textView_title = (TextView) findViewById(R.id.textview_title);
		textView_content = (TextView) findViewById(R.id.textview_content);
		textView_title.setAnimation(animation);
		textView_content.setAnimation(animation);

		solid_1 = (ImageView) findViewById(R.id.solid_1);
		solid_2 = (ImageView) findViewById(R.id.solid_2);
		solid_3 = (ImageView) findViewById(R.id.solid_3);

		viewPager = (ViewPager) findViewById(R.id.viewPager_guide);
		initAdapterList();
		viewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager(),
				adapterList));
		// Item 0 is already current and the listener is attached afterwards, so no onPageSelected
		// runs at start; the first screen's text and dots come from the layout.
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
				// Each branch shows one dot, hides and stops the other two, starts the fade on the
				// shown dot and swaps the text; any position above 1 falls into the last branch.
				if (arg0 == 0) {
					solid_1.setVisibility(View.VISIBLE);
					solid_2.setVisibility(View.GONE);
					solid_3.setVisibility(View.GONE);

					solid_2.clearAnimation();
					solid_3.clearAnimation();

					solid_1.setAnimation(animation2);
					animation2.start();

					// The cast holds only while page 0 is GuideFragment_page1. The page is the one the
					// pager shows (after a recreation, the restored fragment, not the list's).
					GuideFragment_page1 fragment = (GuideFragment_page1) getSupportFragmentManager()
							.findFragmentByTag("android:switcher:" + R.id.viewPager_guide + ":" + arg0);
					// Replays the three question-image slides, which otherwise run only when that
					// fragment creates its view.
					fragment.doAnimation();
					
					textView_title.setText("他开心吗？");
					textView_content.setText("分析爱宠的行为数据");
					// Restarting the shared fade makes both text views fade in together with their
					// new strings.
					animation.start();
				} else if (arg0 == 1) {
					solid_2.setVisibility(View.VISIBLE);
					solid_1.setVisibility(View.GONE);
					solid_3.setVisibility(View.GONE);

					solid_1.clearAnimation();
					solid_3.clearAnimation();

					solid_2.setAnimation(animation2);
					animation2.start();

					textView_title.setText("他安全吗？");
					textView_content.setText("电子围栏，遛弯无忧");
					animation.start();
				} else {
					solid_3.setVisibility(View.VISIBLE);
					solid_1.setVisibility(View.GONE);
					solid_2.setVisibility(View.GONE);

					solid_1.clearAnimation();
					solid_2.clearAnimation();

					solid_3.setAnimation(animation2);
					animation2.start();

					textView_title.setText("每一个它都渴望\n与你沟通");
					textView_content.setText("这是我们迈出的第一步");
					animation.start();
				}
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	/**
	 * Order here sets page positions: index 0 must stay GuideFragment_page1 for the cast in
	 * onPageSelected.
	 */
	private void initAdapterList() {
		adapterList = new ArrayList<Fragment>();
		adapterList.add(new GuideFragment_page1());
		adapterList.add(new GuideFragment_page2());
		adapterList.add(new GuideFragment_page3());
	}

	/**
	 * Hands out the list's fragments by position; FragmentPagerAdapter tags each fragment it adds
	 * as "android:switcher:<pager id>:<position>", which is how onPageSelected finds page 0.
	 */
	private class MyPagerAdapter extends FragmentPagerAdapter {
		private List<Fragment> list;

		public MyPagerAdapter(final FragmentManager fragmentManager,
				final List<Fragment> list) {
			super(fragmentManager);
			this.list = list;
		}

		@Override
		public Fragment getItem(final int arg0) {
			return list.get(arg0);
		}

		@Override
		public int getCount() {
			return list.size();
		}
	}

}
