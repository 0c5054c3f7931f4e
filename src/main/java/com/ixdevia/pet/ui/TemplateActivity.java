/*
 * Gives every screen the same shell. onCreate installs the matte layout and looks up its overlay
 * views before running the subclass hook, and each lifecycle override calls the framework method
 * first and its hook second. Subclasses either inflate their content into layout_content or
 * replace the whole view. The two matte methods switch the overlay between spinner mode and
 * progress mode.
 */
package com.ixdevia.pet.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixdevia.pet.R;

import dolphin.tools.util.LogUtil;

/**
 * Base of the app's screens. The content view (view_matte) is a FrameLayout R.id.layout_content
 * under a matte layer that can show a loading text or a percent progress bar over it. bundle holds
 * the launching intent's extras (an empty Bundle when there are none). Subclasses override the
 * ...1 hooks; an exception from a hook is logged, not thrown.
 */
public class TemplateActivity extends FragmentActivity {

	protected Bundle bundle;

	private View matteLayer;
	private View layoutCircle;
	private TextView tvCircleTitle;
	private View layoutNumProgressBar;
	private ProgressBar progressBar;
	private TextView tvProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_matte);
		matteLayer = findViewById(R.id.matteLayer);
		layoutCircle = findViewById(R.id.layout_circle);
		tvCircleTitle = (TextView) findViewById(R.id.textView_circleProgressBarTitle);
		layoutNumProgressBar = findViewById(R.id.layout_numProgressBar);
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		tvProgress = (TextView) findViewById(R.id.progress_text);

		// Filled before onCreate1 runs, so hooks can read bundle without a null check.
		bundle = getIntent().getExtras();
		if (bundle == null) {
			bundle = new Bundle();
		}
		// Because the error is caught here, a hook that throws leaves a partly built screen open
		// instead of crashing the app.
		try {
			onCreate1(savedInstanceState);
		} catch (Throwable e) {
			LogUtil.e(getClass().getSimpleName() + ".onCreate1: " + Log.getStackTraceString(e));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			onResume1();
		} catch (Throwable e) {
			LogUtil.e(getClass().getSimpleName() + ".onResume1: " + Log.getStackTraceString(e));
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		try {
			onStop1();
		} catch (Throwable e) {
			LogUtil.e(getClass().getSimpleName() + ".onStop1: " + Log.getStackTraceString(e));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			onDestroy1();
		} catch (Throwable e) {
			LogUtil.e(getClass().getSimpleName() + ".onDestroy1: " + Log.getStackTraceString(e));
		}
	}

	protected void onCreate1(Bundle savedInstanceState) throws Throwable {
	}

	protected void onResume1() throws Throwable {
	}

	protected void onStop1() throws Throwable {
	}

	protected void onDestroy1() throws Throwable {
	}

	/**
	 * Shows or hides the loading matte without text.
	 */
	public void showMatteLayer(boolean show) {
		showMatteLayer(show, null);
	}

	/**
	 * Shows or hides the loading matte; text is shown under the spinner.
	 */
	public void showMatteLayer(boolean show, String text) {
		// The switch to spinner mode and the text update happen even when hiding, so a null text
		// clears the previous title.
		layoutNumProgressBar.setVisibility(View.GONE);
		layoutCircle.setVisibility(View.VISIBLE);
		tvCircleTitle.setText(text);
		matteLayer.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/**
	 * Shows the matte with a progress bar at percent; at 100 (done) the matte closes.
	 */
	public void showProgressBarMatteLayer(boolean show, int percent) {
		layoutCircle.setVisibility(View.GONE);
		layoutNumProgressBar.setVisibility(View.VISIBLE);
		progressBar.setProgress(percent);
		tvProgress.setText(percent + "%");
		// A percent of 100 or more hides the matte even when show is true;
		// showProgressBarMatteLayer(true, 100) leaves the bar full but the overlay gone.
		matteLayer.setVisibility(show && percent < 100 ? View.VISIBLE : View.GONE);
	}

	public void back() {
		finish();
	}
}
