package com.zalrotro.korea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.zalrotro.korea.activity.GuideDemo_Activity;
import com.zalrotro.korea.korean.relayi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The animated guide (GuideDemo_Activity, from another version: no menu opens it, so it is
 * launched directly after the app's first launch). Each of its four steps waits a second, then
 * moves a token for a second and shows the step's picture and message.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h720dp")
public class GuideDemoTest {

	/**
	 * The resource id a view's background was inflated from, so steps are told apart by drawable
	 * id rather than by pixels.
	 */
	static int background(Activity activity, int id) {
		return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
	}

	/** Runs the looper until the guide shows the given picture and message, or fails after 3 s. */
	static void awaitStep(GuideDemo_Activity guide, int step, int picture, int message) {
		// Thirty polls of 100 ms make the 3 s limit. A step takes about 2 s (a one-second wait and
		// a one-second move), which leaves a second to spare.
		for (int t = 0; t < 30; t++) {
			AppRunner.idle(100);
			if (background(guide, R.id.help_img) == picture && background(guide, R.id.help_msgimg) == message) {
				return;
			}
		}
		throw new AssertionError("step " + step + " did not end");
	}

	static final int[] PICTURES = { R.drawable.ihelp1, R.drawable.ihelp3, R.drawable.ihelp5, R.drawable.ihelp7 };
	static final int[] MESSAGES = { R.drawable.ihelp_msg1, R.drawable.ihelp_msg2, R.drawable.ihelp_msg3,
			R.drawable.ihelp_msg4 };

	@Test
	public void theGuideRunsItsStepsReplaysAndDoneClosesIt() {
		AppRunner.launch();
		GuideDemo_Activity guide = AppRunner.open(GuideDemo_Activity.class,
				new Intent(RuntimeEnvironment.getApplication(), GuideDemo_Activity.class));
		// Before the first step runs, the message view shows the opening message, not a step's
		// message.
		assertEquals(R.drawable.ihelp_msg, background(guide, R.id.help_msgimg));
		awaitStep(guide, 1, PICTURES[0], MESSAGES[0]);
		// Replay is refused while the steps run
		guide.findViewById(R.id.ib_restart).performClick();
		// It still shows step one's message, so the refused replay reset nothing.
		assertEquals(MESSAGES[0], background(guide, R.id.help_msgimg));
		for (int step = 1; step < 4; step++) {
			awaitStep(guide, step + 1, PICTURES[step], MESSAGES[step]);
		}

		// after the last step, Replay starts the guide over
		guide.findViewById(R.id.ib_restart).performClick();
		// Replay goes back to the opening message before step one comes round again.
		assertEquals(R.drawable.ihelp_msg, background(guide, R.id.help_msgimg));
		for (int step = 0; step < 4; step++) {
			awaitStep(guide, step + 1, PICTURES[step], MESSAGES[step]);
		}

		guide.findViewById(R.id.ib_finish).performClick();
		assertTrue("Done closes the guide", guide.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(guide).getResultCode());
	}
}
