/*
 * Reuses the bind-and-activate wait of BandFragmentStep3 unchanged and overrides only its two
 * navigation hooks, so the host activity must be a ReplaceManageActivity.
 */
package com.ixdevia.pet.ui.band;

import android.annotation.TargetApi;
import android.os.Build;

/**
 * Replace flow version of the third step: the same wait for BandServer's answers, moving on to
 * ReplaceManageActivity's step 4 (the product code page) or back to its scan step.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class ReplaceFragmentStep3 extends BandFragmentStep3 {

	@Override
	protected void gotoScan() {
		((ReplaceManageActivity) getActivity()).GotoStep2();
	}

	@Override
	protected void gotoNext() {
		((ReplaceManageActivity) getActivity()).GotoStep4();
	}
}
