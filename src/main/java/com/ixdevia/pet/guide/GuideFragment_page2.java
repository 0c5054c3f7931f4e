/*
 * Inflates the second guide page's layout and returns it unattached, because the fragment manager
 * adds the view to the container itself; the page has no logic of its own.
 */
package com.ixdevia.pet.guide;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixdevia.pet.R;

/**
 * 引导第二页：标题和说明由 GuideActivity 显示
 */
public class GuideFragment_page2 extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_guide_2, container, false);
	}
}
