/*
 * Drives the study-plan screen through one scenario. A three-word plan is shown, and unchecking
 * the middle word lowers the count. Sending spells the checked words on a connected test robot,
 * and deleting removes the checked words from the database and from the list. A final select-all
 * step shows that the start button is disabled while nothing is checked and becomes clickable
 * again once a word is checked.
 */
package com.evrino.robot.spell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static www.glinkwin.com.glink.ssudp.TestRobot.await;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.evrino.robot.Global;
import com.evrino.robot.R;
import com.evrino.robot.database.WordsHelper;
import com.evrino.robot.fragment.ThreeFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import www.glinkwin.com.glink.ssudp.SSUDPClientGroup;
import www.glinkwin.com.glink.ssudp.TestRobot;

@RunWith(RobolectricTestRunner.class)
public class SpellPlanActivityTest {

	@Test
	public void checkedWordsAreSentToTheRobotOrDeletedFromThePlan() throws Exception {
		Global.getInstance().setSsudpClientGroup(SSUDPClientGroup.getInstance());
		TestRobot.connected();
		ThreeFragmentTest.plan("pen", "bag", "ruler");
		SpellPlanActivity plan = Robolectric.buildActivity(SpellPlanActivity.class).setup().get();
		ListView list = (ListView) plan.findViewById(R.id.list_plan_words);
		TextView count = (TextView) plan.findViewById(R.id.tv_spell_plan_count);
		assertEquals("3", count.getText().toString());

		// Position 1 holds bag, and clicking it toggles its check. The count falls from 3 to 2,
		// and only pen and ruler stay selected.
		list.performItemClick(list.getChildAt(1), 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2", count.getText().toString());
		plan.findViewById(R.id.tv_spell_plan_start).performClick();
		// Sending finishes asynchronously, so the test waits for the success toast before reading
		// what the robot was asked to spell.
		await(() -> "拼写成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("pen ruler", ThreeFragmentTest.spelling());

		// Delete removes the two checked words. Only bag is left in the database and in the list,
		// and nothing is checked, so the count is 0 and start cannot be clicked.
		plan.findViewById(R.id.tv_spell_plan_delete).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		WordsHelper helper = new WordsHelper(RuntimeEnvironment.getApplication());
		assertEquals(1, helper.getWordsPlan().size());
		assertEquals("bag", helper.getWordsPlan().get(0).getEnglish());
		helper.Close();
		assertEquals(1, list.getCount());
		assertEquals("0", count.getText().toString());
		assertFalse(plan.findViewById(R.id.tv_spell_plan_start).isClickable());

		// The select-all row checks the one remaining word, which brings the count to 1 and makes
		// start clickable again.
		plan.findViewById(R.id.layout_all_check).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1", count.getText().toString());
		assertTrue(plan.findViewById(R.id.tv_spell_plan_start).isClickable());
	}
}
