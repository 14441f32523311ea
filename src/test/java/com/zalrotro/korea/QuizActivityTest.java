package com.zalrotro.korea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.zalrotro.korea.activity.Quiz_Activity;
import com.zalrotro.korea.korean.relayi.R;
import com.zalrotro.korea.utils.WordDataUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Quiz_Activity, the word quiz of another version: no menu opens it, so each test launches the app (the data copy)
 * and then opens the screen directly. It asks for the word (Hanja and Hangul) that fits a meaning, from the word list
 * total1.idx.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h720dp")
public class QuizActivityTest {
	/**
	 * Option index i in the helpers always means OPTIONS[i], the four answer views from top to
	 * bottom.
	 */
	private static final int[] OPTIONS = {R.id.textView2a, R.id.textView3a, R.id.textView4a, R.id.textView5a};

	@Test
	public void asksWordsForTheirMeaningAndScoresRightAndWrongAnswers() {
		Quiz_Activity quiz = openQuiz();
		int asked = askedText(quiz);
		quiz.findViewById(R.id.g_ib_prev).performClick();
		// Going back from the first word shows only this toast.
		assertEquals("first word !!!", ShadowToast.getTextOfLatestToast());

		boolean firstTry = answer(quiz, asked);
		// a second tap on the right option before the next word scores nothing more
		quiz.findViewById(OPTIONS[marked(quiz, R.drawable.n_img_common_green)]).performClick();
		AppRunner.idle(600);
		assertEquals("1", text(quiz, R.id.g_tv_quiz_bar_count));
		assertEquals(firstTry ? "1" : "0", text(quiz, R.id.g_tv_quiz_bar_score));

		String question = text(quiz, R.id.textView1a);
		int wrong = 0;
		// Finds the first option whose word's meaning differs from the question, so that tap is
		// wrong.
		while (meaning(wordOf(quiz, wrong), asked).equals(question)) {
			wrong++;
		}
		quiz.findViewById(OPTIONS[wrong]).performClick();
		// marked() returns the first match, so this also checks that no option above the wrong one
		// is orange.
		assertEquals("a wrong pick is marked orange", wrong, marked(quiz, R.drawable.n_img_common_orange));
		assertNotEquals("and the right one green", -1, marked(quiz, R.drawable.n_img_common_green));
		AppRunner.idle(600);
		assertEquals("a wrong answer stays on the word", question, text(quiz, R.id.textView1a));
		answer(quiz, asked);
		AppRunner.idle(600);
		assertEquals("2", text(quiz, R.id.g_tv_quiz_bar_count));
		assertEquals("a word first answered wrong scores nothing", firstTry ? "1" : "0",
				text(quiz, R.id.g_tv_quiz_bar_score));

		Button language = quiz.findViewById(R.id.icn_language);
		String mode = language.getText().toString();
		language.performClick();
		assertNotEquals(mode, language.getText().toString());
		answer(quiz, asked);
		AppRunner.idle(600);
		// The two asked types are 3 and 1, so 4 - asked swaps one for the other.
		assertTrue("the next word is asked with its other text", rightOption(quiz, 4 - asked) >= 0);

		String score = text(quiz, R.id.g_tv_quiz_bar_score);
		quiz.findViewById(R.id.g_ib_prev).performClick(); // back to the word just answered
		answer(quiz, 4 - asked);
		AppRunner.idle(600);
		assertEquals("a word answered before scores nothing more", score, text(quiz, R.id.g_tv_quiz_bar_score));
	}

	@Test
	public void theRoundEndsOnceEveryWordWasAnswered() {
		Quiz_Activity quiz = openQuiz();
		// The round covers every word of index list 1.
		int words = WordDataUtils.readIndexList(1).length;
		int answered = 0;
		int asked = askedText(quiz);
		// The answered <= words bound stops the loop if the last-word toast never comes.
		while (answered <= words && !String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("last word")) {
			answer(quiz, asked);
			AppRunner.idle(600);
			answered++;
		}
		assertEquals("last word !!!0", ShadowToast.getTextOfLatestToast());
		assertEquals("the round ends once every word was answered", words, answered);
		// The score is read from the private field because the answer below must not change it.
		Object score = ReflectionHelpers.getField(quiz, "score");
		answer(quiz, asked); // the last word still shows
		assertEquals("it scores nothing more", score, ReflectionHelpers.getField(quiz, "score"));
		String question = text(quiz, R.id.textView1a);
		String count = text(quiz, R.id.g_tv_quiz_bar_count);
		// Next on the last word must leave the question and the count as they are.
		quiz.findViewById(R.id.g_ib_next).performClick();
		AppRunner.idle(600);
		assertEquals(question, text(quiz, R.id.textView1a));
		assertEquals(count, text(quiz, R.id.g_tv_quiz_bar_count));
	}

	// Helpers

	private static Quiz_Activity openQuiz() {
		AppRunner.launch();
		return AppRunner.open(Quiz_Activity.class, new Intent(AppContextHolder.getContext(), Quiz_Activity.class));
	}

	private static String text(Quiz_Activity quiz, int id) {
		return ((TextView) quiz.findViewById(id)).getText().toString();
	}

	/** The word of an option ("Hanja\nword"). */
	private static String wordOf(Quiz_Activity quiz, int option) {
		String[] lines = text(quiz, OPTIONS[option]).split("\n");
		// The word is the last line of an option's text, after the Hanja line, trimmed.
		return lines[lines.length - 1].trim();
	}

	/** The text the quiz asks with (readWordData type): the explanation in the first mode, the English meaning in the other. */
	private static int askedText(Quiz_Activity quiz) {
		String[] modes = quiz.getResources().getStringArray(R.array.quiz_list);
		// The first quiz mode asks with readWordData type 3, any other mode with type 1.
		return text(quiz, R.id.icn_language).equals(modes[0]) ? 3 : 1;
	}

	private static String meaning(String word, int type) {
		// A word missing from list 1 fails through the AssertionError below, not with a null
		// meaning.
		for (int id : WordDataUtils.readIndexList(1)) {
			if (WordDataUtils.readRelayLine(id, 1).equals(word)) {
				return WordDataUtils.readWordData(id, type);
			}
		}
		throw new AssertionError(word + " is not in the quiz list");
	}

	private static int rightOption(Quiz_Activity quiz, int type) {
		String question = text(quiz, R.id.textView1a);
		for (int i = 0; i < OPTIONS.length; i++) {
			if (meaning(wordOf(quiz, i), type).equals(question)) {
				return i;
			}
		}
		return -1;
	}

	/** The first option with the given background, or -1. */
	private static int marked(Quiz_Activity quiz, int background) {
		for (int i = 0; i < OPTIONS.length; i++) {
			TextView option = quiz.findViewById(OPTIONS[i]);
			if (shadowOf(option.getBackground()).getCreatedFromResId() == background) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Taps the option whose word fits the question. The same word can stand in two options, and only one of them
	 * counts: a wrong tap is marked orange (an earlier wrong pick can be orange too) and the right one green, which is
	 * then tapped. Returns whether the first tap was right.
	 */
	private static boolean answer(Quiz_Activity quiz, int type) {
		int right = rightOption(quiz, type);
		assertTrue("the question " + text(quiz, R.id.textView1a) + " has its word among the options", right >= 0);
		TextView option = quiz.findViewById(OPTIONS[right]);
		option.performClick();
		// An orange background after tapping the right word means the same word in another option
		// was the one counted.
		if (shadowOf(option.getBackground()).getCreatedFromResId() == R.drawable.n_img_common_orange) {
			quiz.findViewById(OPTIONS[marked(quiz, R.drawable.n_img_common_green)]).performClick();
			return false;
		}
		return true;
	}
}
