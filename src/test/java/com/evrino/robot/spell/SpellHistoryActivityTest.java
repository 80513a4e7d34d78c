/*
 * Checks that the spelling history screen shows a two-word study plan on its first page and, after
 * moving to the second page, the textbook in use. The client group in Global and the plan are both
 * set up before the activity is built, so the screen already has them when setup() returns.
 */
package com.evrino.robot.spell;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.evrino.robot.Global;
import com.evrino.robot.R;
import com.evrino.robot.fragment.ThreeFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import www.glinkwin.com.glink.ssudp.SSUDPClientGroup;

@RunWith(RobolectricTestRunner.class)
public class SpellHistoryActivityTest {

	@Test
	public void thePagesShowThePlanAndTheBookInUse() {
		Global.getInstance().setSsudpClientGroup(SSUDPClientGroup.getInstance());
		ThreeFragmentTest.plan("pen", "bag");
		SpellHistoryActivity history = Robolectric.buildActivity(SpellHistoryActivity.class).setup().get();
		assertEquals("Words in the study plan: 2", ((TextView) history.findViewById(R.id.tv_situation_count)).getText().toString());

		((ViewPager) history.findViewById(R.id.viewPager)).setCurrentItem(1);
		// Idling the main looper runs the work that the page change posted, so the second page's
		// text is filled in before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Textbook in use\n人教版\n人教版（三年级起点）-上册\n三年级",
				((TextView) history.findViewById(R.id.tv_score_book)).getText().toString());
	}
}
