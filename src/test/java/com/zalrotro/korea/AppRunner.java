package com.zalrotro.korea;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrotro.korea.activity.Guide_Activity;
import com.zalrotro.korea.activity.Main_Activity;
import com.zalrotro.korea.activity.Start_Activity;
import com.zalrotro.korea.activity.TTSInstall_Activity;
import com.zalrotro.korea.korean.relayi.R;
import com.zalrotro.korea.prefs.AppPrefs;
import com.zalrotro.korea.prefs.GamePrefs;
import com.zalrotro.korea.prefs.PrefsStore;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

/** Drives the app in Robolectric the way a user would: launcher tap, first run, screens opened by other screens. */
public final class AppRunner {
	private AppRunner() {
	}

	public static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Runs the main looper (and so the app's timers and background tasks) until {@code from} starts a screen. */
	public static IntentForResult nextStarted(Activity from, long timeoutMillis) {
		// The deadline is wall-clock time, not looper time, because the data copy runs on a real
		// thread that fake idling alone does not advance. On timeout this returns null instead of
		// throwing.
		long end = System.currentTimeMillis() + timeoutMillis;
		while (true) {
			IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
			if (next != null || System.currentTimeMillis() > end) {
				return next;
			}
			// Each pass moves the looper 100 ms of fake time. A 20000 ms timeout can therefore
			// cover far more fake time than real time.
			idle(100);
			try {
				// The short real sleep gives real background threads a chance to run between idle
				// steps.
				Thread.sleep(5);
			} catch (InterruptedException e) {
				// This restores the interrupt flag rather than dropping it. The loop still runs
				// until the deadline.
				Thread.currentThread().interrupt();
			}
		}
	}

	/**
	 * As nextStarted, but hands back the oldest start not yet taken: Robolectric hands back the newest first, and one
	 * idle step can hold two starts, as when the data copy (a real thread) ends in the step that ends the logo.
	 */
	public static IntentForResult firstStarted(Activity from, long timeoutMillis) {
		// This is the same list that getNextStartedActivityForResult takes from, read by field
		// name. A Robolectric upgrade that renames either field breaks this.
		List<IntentForResult> started = ReflectionHelpers.getField(
				Shadow.extract(ReflectionHelpers.getField(from, "mInstrumentation")), "startedActivitiesForResults");
		IntentForResult newest = nextStarted(from, timeoutMillis);
		if (newest == null) {
			return null;
		}
		// nextStarted already took the newest entry out. Putting it back at the end and taking
		// index 0 yields the oldest. Example: A then B started in one step; nextStarted returns B
		// and leaves [A]; add gives [A, B]; remove(0) returns A and leaves B for the next call.
		started.add(newest);
		return started.remove(0);
	}

	public static <T extends Activity> T open(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		// This runs whatever the screen posted while being created and resumed before the caller
		// looks at it.
		idle(50);
		return controller.get();
	}

	public static Intent launcherIntent() {
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.zalrotro.korea.korean.relayi", Main_Activity.class.getName());
	}

	/**
	 * Taps the app icon and runs the launch to its end: the logo animation, the data copy, the TTS prompt and the
	 * guide (both closed as they show), taken in the order the app starts them, so that none is left on Robolectric's
	 * list. Returns the home screen.
	 */
	public static Start_Activity launch() {
		Main_Activity main = open(Main_Activity.class, launcherIntent());
		while (true) {
			IntentForResult next = firstStarted(main, 20000);
			if (next == null) {
				throw new AssertionError("the launch opened no home screen");
			}
			// Starts of any other screen are taken and dropped, so the loop keeps going until the
			// home screen appears.
			String target = next.intent.getComponent().getClassName();
			if (target.equals(TTSInstall_Activity.class.getName())) {
				Activity prompt = open(TTSInstall_Activity.class, next.intent);
				prompt.findViewById(R.id.ib_cancel).performClick();
			} else if (target.equals(Guide_Activity.class.getName())) {
				Activity guide = open(Guide_Activity.class, next.intent);
				guide.findViewById(R.id.g_ib_title_exit).performClick();
				// The guide was started for a result, so main is handed the cancel result the exit
				// button gives.
				shadowOf(main).receiveResult(next.intent, Activity.RESULT_CANCELED, null);
			} else if (target.equals(Start_Activity.class.getName())) {
				return open(Start_Activity.class, next.intent);
			}
		}
	}

	/**
	 * The prefs classes keep the SharedPreferences of the first test that loaded them (a static singleton); Robolectric
	 * gives every test a fresh application (TestZalrotroApplication), which points them at this test's preferences.
	 */
	static void resetPrefs() {
		try {
			// PrefsStore's no-argument constructor is reached through reflection so it can be
			// built outside the class.
			java.lang.reflect.Constructor<PrefsStore> constructor = PrefsStore.class.getDeclaredConstructor();
			constructor.setAccessible(true);
			PrefsStore store = constructor.newInstance();
			// All three statics get the one new store, so the prefs classes keep sharing a single
			// store within a test.
			setStatic(PrefsStore.class, "instance", store);
			setStatic(GamePrefs.class, "store", store);
			setStatic(AppPrefs.class, "store", store);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static void setStatic(Class<?> type, String name, Object value) throws ReflectiveOperationException {
		java.lang.reflect.Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/** The texts a user sees on the screen, in layout order. */
	public static void visibleTexts(View view, List<String> out) {
		// isShown is false when any ancestor is hidden, so the whole subtree is skipped.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			// Whitespace-only texts are left out, and the others are trimmed.
			if (text != null && text.toString().trim().length() > 0) {
				out.add(text.toString().trim());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				visibleTexts(group.getChildAt(i), out);
			}
		}
	}

	public static void screenshot(Activity activity, String path) throws Exception {
		View root = activity.getWindow().getDecorView();
		// Before layout the decor view is 0×0, and createBitmap rejects a zero size.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(path)) {
			// PNG is lossless, so the quality argument has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
