/*
 * Checks Animal_Activity reached three ways: from the home screen's stage animal, from the insect
 * screen's guidepost, and by a direct intent with "istate" 0. Each test sets the game prefs first,
 * since the grid's size and pictures follow them, then reads the grid's cells, the spoken text or
 * the timer. The two screens opened from other screens end by pressing back. The InsectTest
 * helpers supply the home screen, the started intent and the bundled pictures being compared.
 */
package com.zalrotro.korea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.zalrotro.korea.activity.Animal_Activity;
import com.zalrotro.korea.activity.Insect_Activity;
import com.zalrotro.korea.activity.Start_Activity;
import com.zalrotro.korea.korean.relayi.R;
import com.zalrotro.korea.prefs.AppPrefs;
import com.zalrotro.korea.prefs.GamePrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

/** The animal collection, opened from the home screen's stage animal and from the insect screen's guidepost. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h720dp")
public class AnimalTest {

	/**
	 * Native graphics mode decodes real pixels, which the sameAs comparisons of the cell bitmaps
	 * need.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theStageAnimalOpensTheCollectionOfSavedAndWaitingAnimals() throws Exception {
		Start_Activity home = InsectTest.home();
		GamePrefs.setSaveScore(50);
		ImageView stageAnimal = home.findViewById(R.id.select_image);
		// The stage animal is tapped twice before the collection's intent is taken from what the
		// home screen started.
		stageAnimal.performClick();
		stageAnimal.performClick();
		Animal_Activity animals = AppRunner.open(Animal_Activity.class,
				InsectTest.started(home, Animal_Activity.class).intent);
		GridView grid = animals.findViewById(R.id.gridview1);
		// With the saved score set to 50, the grid holds five cells.
		assertEquals(5, grid.getChildCount());
		// The animal saved by the finished stage is happy, the one now waiting is sad, the rest clap
		assertTrue(bitmap(grid, 0).sameAs(InsectTest.bundledPicture(animals, "happy", 3)));
		assertTrue(bitmap(grid, 1).sameAs(InsectTest.bundledPicture(animals, "sad", 4)));
		Bitmap clap = BitmapFactory.decodeResource(animals.getResources(), R.drawable.null_clap);
		for (int i = 2; i < 5; i++) {
			assertTrue(bitmap(grid, i).sameAs(clap));
		}
		// Tapping a cell speaks its animal's line: the happy one greets, the sad one asks for
		// help.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertEquals("olleh", InsectTest.spoken());
		grid.performItemClick(grid.getChildAt(1), 1, 0);
		assertEquals(" help me !", InsectTest.spoken());

		InsectTest.pressBack(animals);
		assertTrue(animals.isFinishing());
	}

	@Test
	public void theInsectGuidepostOpensTheBeetleCollectionWithTheRestLocked() {
		Start_Activity home = InsectTest.home();
		AppPrefs.setRelayPoint(50);
		// Seven made insects unlock the first seven of the ten cells: cell 6 shows the drawable
		// insect6, while cells 7 to 9 show null_key.
		GamePrefs.setCompanyBonusNum(1);
		GamePrefs.setMakeInsectNum(7);
		Insect_Activity insect = InsectTest.insect(home);
		insect.findViewById(R.id.guidepost_img).performClick();
		Animal_Activity animals = AppRunner.open(Animal_Activity.class,
				InsectTest.started(insect, Animal_Activity.class).intent);
		assertEquals(animals.getString(R.string.insecttown1), InsectTest.text(animals, R.id.g_tv_quiz_title));
		GridView grid = animals.findViewById(R.id.gridview1);
		assertEquals(10, grid.getAdapter().getCount());
		for (int i = 0; i < 10; i++) {
			int expected = i < 7 ? animals.getResources().getIdentifier("insect" + i, "drawable",
					animals.getPackageName()) : R.drawable.null_key;
			assertEquals(expected, InsectTest.backgroundOf(grid.getChildAt(i)));
		}
		InsectTest.pressBack(animals);
		assertTrue(animals.isFinishing());
	}

	@Test
	public void aBoardOfOneHundredSolvedAnimalsOpens() {
		Start_Activity home = InsectTest.home();
		// One hundred images, all solved, give a grid of one hundred cells.
		GamePrefs.setImageNumber(100);
		GamePrefs.setImageSolve(100);
		Animal_Activity animals = AppRunner.open(Animal_Activity.class,
				new Intent(home, Animal_Activity.class).putExtra("istate", 0));
		assertEquals(100, ((GridView) animals.findViewById(R.id.gridview1)).getAdapter().getCount());
	}

	@Test
	public void aRoundThatRanItsMinuteStartsAgainOnTheNextPressAndTheMusicIsReleased() {
		Start_Activity home = InsectTest.home();
		GamePrefs.setImageSolve(2);
		List<MediaPlayer> players = new ArrayList<>();
		// Every MediaPlayer the screen creates is recorded, so the test can check after destroy
		// that each one was released.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		ActivityController<Animal_Activity> screen = Robolectric.buildActivity(Animal_Activity.class,
				new Intent(home, Animal_Activity.class).putExtra("istate", 0)).setup();
		Animal_Activity animals = screen.get();
		animals.findViewById(R.id.bgm_on_off).performClick();
		View start = animals.findViewById(R.id.sport_btn);
		start.performClick();
		// 61 seconds is past the one-minute round, after which the timer shows 60 again; the next
		// press restarts it, and 1.5 seconds later it has moved off 60.
		AppRunner.idle(61000);
		assertEquals("60", InsectTest.text(animals, R.id.sport_time));
		start.performClick();
		AppRunner.idle(1500);
		assertNotEquals("60", InsectTest.text(animals, R.id.sport_time));
		screen.pause().stop().destroy();
		// Pause, stop and destroy must leave both players in the END state, which release puts
		// them in.
		assertEquals(2, players.size());
		for (MediaPlayer player : players) {
			assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		}
	}

	/**
	 * Assumes the cell is an ImageView holding a BitmapDrawable; any other cell fails the cast.
	 */
	private static Bitmap bitmap(GridView grid, int cell) {
		return ((BitmapDrawable) ((ImageView) grid.getChildAt(cell)).getDrawable()).getBitmap();
	}
}
