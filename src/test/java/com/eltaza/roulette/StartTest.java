/*
 * Robolectric tests that drive start-up and help navigation. The launcher activity finishes itself
 * and starts the title screen, and the title screen shows its four buttons and a filled ad slot.
 * The help, how-to and rule pages open one another and return to help. Each step builds the next
 * activity from the intent the shadow application recorded for the previous click, so the test
 * follows the app's own navigation instead of starting screens directly.
 */
package com.eltaza.roulette;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eltaza.roulette.help.HelpActivity;
import com.eltaza.roulette.help.HowtoActivity;
import com.eltaza.roulette.help.RuleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * Takes the most recently started intent off the shadow application's queue, so each call
	 * consumes one start; it yields null once nothing more was started.
	 */
	private Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void launcherOpensTitleWithItsButtonsAndTheAd() {
		Activity top = Robolectric.buildActivity(TopActivity.class).setup().get();
		// TopActivity finishes during its own setup, so it only forwards to the title screen.
		assertTrue(top.isFinishing());
		Intent intent = next();
		assertEquals(TitleActivity.class.getName(), intent.getComponent().getClassName());

		Activity title = Robolectric.buildActivity(TitleActivity.class, intent).setup().get();
		// Runs the work posted to the main looper, so the ad container has its child view before
		// it is read.
		ShadowLooper.idleMainLooper();
		for (int id : new int[] { R.id.button_online, R.id.button_offline, R.id.button_help, R.id.button_options }) {
			assertNotNull(title.findViewById(id));
		}
		// The ad container's first child must be a TextView showing exactly "AD".
		assertEquals("AD", ((TextView) ((ViewGroup) title.findViewById(R.id.TapjoyAd)).getChildAt(0)).getText());
	}

	@Test
	public void helpPagesLeadToEachOtherAndBack() {
		Activity title = Robolectric.buildActivity(TitleActivity.class).setup().get();
		title.findViewById(R.id.button_help).performClick();
		Activity help = open(HelpActivity.class);

		help.findViewById(R.id.howto_button).performClick();
		// Help finishes when it moves on to how-to, so the pages replace each other instead of
		// stacking.
		assertTrue(help.isFinishing());
		Activity howto = open(HowtoActivity.class);
		howto.findViewById(R.id.rule_button).performClick();
		Activity rule = open(RuleActivity.class);
		rule.findViewById(R.id.howto_button).performClick();
		// Back from how-to starts help again instead of only finishing, which is why the next
		// open() expects HelpActivity.
		open(HowtoActivity.class).findViewById(R.id.back_button).performClick();
		help = open(HelpActivity.class);
		help.findViewById(R.id.rule_button).performClick();
		open(RuleActivity.class).findViewById(R.id.back_button).performClick();
		help = open(HelpActivity.class);

		help.findViewById(R.id.back_button).performClick();
		assertTrue(help.isFinishing());
		// Back from help finishes it without starting anything, so the start queue is empty and
		// next() returns null.
		assertEquals(null, next());
	}

	/** Opens the activity that was started last, which must be of the given class and show a text. */
	private Activity open(Class<? extends Activity> expected) {
		Intent intent = next();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(expected, intent).setup().get();
		// The content frame's first child is the page's layout root; its own first child must be
		// the page text.
		ViewGroup page = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertFalse(((TextView) page.getChildAt(0)).getText().toString().isEmpty());
		return activity;
	}
}
