package com.zalrotro.korea;

import com.zalrotro.korea.activity.Start_Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app in Robolectric (the Android host): taps the launcher icon, runs the first launch to the home screen,
 * prints the home screen's visible texts and writes target/home_screen.png. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h720dp")
public class StartApp {
	@Test
	public void start() throws Exception {
		// The first launch is run to the home screen, so the texts and screenshot below show that
		// screen.
		Start_Activity home = AppRunner.launch();
		List<String> texts = new ArrayList<>();
		AppRunner.visibleTexts(home.getWindow().getDecorView(), texts);
		System.out.println("Home screen (" + home.getClass().getSimpleName() + ") shows:");
		for (String text : texts) {
			System.out.println("  " + text);
		}
		// A relative path, resolved against the working directory of the test run.
		AppRunner.screenshot(home, "target/home_screen.png");
		System.out.println("Screenshot: target/home_screen.png");
	}
}
