/*
 * Checks the first start: the guide's titles and page markers, its start button leading to
 * LoginActivity, a second launch skipping the guide, and a recreated guide updating its title on
 * page changes.
 */
package com.ixdevia.pet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.ixdevia.pet.guide.GuideActivity;
import com.ixdevia.pet.ui.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app's start: first use goes through the guide to login; later starts skip the guide. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstUseRunsTheGuideThenLogin() {
		Activity guide = AppRunner.launch();
		assertTrue(guide instanceof GuideActivity);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewPager_guide);
		TextView title = (TextView) guide.findViewById(R.id.textview_title);
		pager.setCurrentItem(1);
		// idle() lets the page-change callbacks set the title and markers before they are read.
		AppRunner.idle();
		assertEquals("他安全吗？", title.getText().toString());
		assertEquals(View.VISIBLE, guide.findViewById(R.id.solid_2).getVisibility());
		assertEquals(View.GONE, guide.findViewById(R.id.solid_1).getVisibility());
		pager.setCurrentItem(2);
		AppRunner.idle();
		guide.findViewById(R.id.btn_start).performClick();
		// The guide finishes itself on start, and the next launch opens LoginActivity, so the
		// guide shows only on first use.
		assertTrue(guide.isFinishing());
		assertTrue(AppRunner.next() instanceof LoginActivity);

		assertTrue(AppRunner.launch() instanceof LoginActivity);

		// A guide the system rebuilt (after a rotation) animates its restored first page again.
		Activity rebuilt = Robolectric.buildActivity(GuideActivity.class).setup().recreate().get();
		pager = (ViewPager) rebuilt.findViewById(R.id.viewPager_guide);
		pager.setCurrentItem(1);
		AppRunner.idle();
		pager.setCurrentItem(0);
		AppRunner.idle();
		assertEquals("他开心吗？", ((TextView) rebuilt.findViewById(R.id.textview_title)).getText().toString());
	}
}
