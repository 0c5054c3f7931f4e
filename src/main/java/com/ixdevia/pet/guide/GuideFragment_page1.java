/*
 * Shows the first intro page and slides its three question images into place: the first moves 75
 * dp right, the second 65 dp down and the third 65 dp left, each over 1.5 seconds. The slides run
 * when the view is created and again whenever GuideActivity calls doAnimation on returning to page
 * 0.
 */
package com.ixdevia.pet.guide;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.ixdevia.pet.R;
import com.ixdevia.pet.utils.Dip2pxUtil;

public class GuideFragment_page1 extends Fragment{
	
	private View rootView;
	private ImageView question_1;
	private ImageView question_2;
	private ImageView question_3;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		rootView = inflater.inflate(R.layout.fragment_guide_1, container,false);
		question_1 = (ImageView) rootView.findViewById(R.id.question_1);
		question_2 = (ImageView) rootView.findViewById(R.id.question_2);
		question_3 = (ImageView) rootView.findViewById(R.id.question_3);
		
		doAnimation();
		return rootView;
	}

	/**
	 * Needs onCreateView to have run and the fragment to be attached, since it uses the image
	 * fields and getActivity(); fill-after leaves each image at its end offset.
	 */
	public void doAnimation() {
		TranslateAnimation ta1 = new TranslateAnimation(0, Dip2pxUtil.dip2px(getActivity(), 75), 0, 0);
		ta1.setDuration(1500);
		ta1.setFillAfter(true);
		question_1.setAnimation(ta1);
		
		TranslateAnimation ta2 = new TranslateAnimation(0, 0, 0, Dip2pxUtil.dip2px(getActivity(), 65));
		ta2.setDuration(1500);
		ta2.setFillAfter(true);
		question_2.setAnimation(ta2);
		
		TranslateAnimation ta3 = new TranslateAnimation(0, -1*Dip2pxUtil.dip2px(getActivity(), 65), 0, 0);
		ta3.setDuration(1500);
		ta3.setFillAfter(true);
		question_3.setAnimation(ta3);
		
		ta1.start();
		ta2.start();
		ta3.start();
	}
}
