package com.zalrotro.korea;

import com.zalrotro.korea.korean.relayi.R;

/**
 * App-wide constants: the billing key, the promotion and free-point tables, and the category
 * names that the relay screens show for a word type.
 */
public class ConfigConstants {

	// Passed to BillingHelper by Start_Activity; the billing stand-in does not use it.
	public static final String publicKey = "example-billing-public-key";

	// Base address of the game's ranking server. It points at this machine: the stand-in server
	// (stubs/, started by the README command) listens on this port; tests point it at their own.
	public static String baseUrl = "http://127.0.0.1:8765/";

	// Board backgrounds of WordGame_Activity, Activity_Wordle and Crossword_Activity, chosen by the
	// theme index (GamePrefs.getBackColor).
	public static final int[] backgrounds = { R.drawable.back1, R.drawable.back2, R.drawable.back3,
			R.drawable.back4, R.drawable.back5 };

	// Activity_Wordle and Crossword_Activity take the same theme's board background from
	// backgrounds, and these: the screen and keyboard backgrounds and the clue text colour.
	public static final int[] mainBackgrounds = { R.drawable.gradient0, R.drawable.gradient1,
			R.drawable.gradient2, R.drawable.gradient3, R.drawable.gradient4 };

	/**
	 * One entry per theme, read with the same index as backgrounds, so all five theme arrays must
	 * keep the same length and order.
	 */
	public static final int[] keyboardBackgrounds = { R.drawable.gradient5, R.drawable.gradient6,
			R.drawable.gradient7, R.drawable.gradient8, R.drawable.gradient9 };

	/**
	 * Opaque ARGB colours, one per theme in the same order as backgrounds.
	 */
	public static final int[] explainColors = { 0xFFFFFFFF, 0xFFFFFFFF, 0xFFFFFF99, 0xFFFFFFFF,
			0xFFFFFF99 };

	/**
	 * Partner links and pages. FREEPOINT_URL, packageNames and FREEPOINT_ICONS share index 0 for
	 * the web tile and 1 and 2 for the rewarded partners, so they must stay aligned.
	 */
	public static class ConfigTables {

		// FreePoint_Activity opens entry 0 (its currentPage is always 0).
		public static final String[] FREEPOINT_URL = { "http://gamestudio.example/freepoint" };

		// Promoted apps. FreePoint_Activity checks and rewards entries 1 and 2, and tiles 1 to 6
		// open the store page of entries 1 to 6. Entry 0 is the web tile and is never opened.
		public static final String[] packageNames = { "com.example.freepoint", "com.example.fivequiz",
				"com.example.digittok", "com.example.relaymoa", "com.example.ksquid",
				"com.example.sajaword", "com.example.wordgame" };

		// Tile pictures for the partner slots; FreePoint_Activity shows entries 1 and 2.
		public static final int[] FREEPOINT_ICONS = { R.drawable.ad_normal6, R.drawable.ad_fivequiz,
				R.drawable.adkor_digittok };

		// Pages of WebView_Activity, indexed by its "currentstate" extra 0 to 9.
		public static final String[] promoUrls = { "http://gamestudio.example/promo/0",
				"http://gamestudio.example/promo/1", "http://gamestudio.example/promo/2",
				"http://gamestudio.example/promo/3", "http://gamestudio.example/promo/4",
				"http://gamestudio.example/promo/5", "http://gamestudio.example/promo/6",
				"http://gamestudio.example/promo/7", "http://gamestudio.example/promo/8",
				"http://gamestudio.example/promo/9" };
	}

	/**
	 * Category names by category index 0 to 9, used by Relay_Activity. Word types map to them as
	 * 3→1, 4→2, 5→3, 6→4, 11(S)→5, 9→6, 10(N)→7, 12(M)→9; every other type uses entry 0
	 * (description and hint only). Entry 8 is not reached.
	 */
	public static class WordTypeText {

		/**
		 * The three arrays share one index per category; a new category must be added at the same
		 * position in all three.
		 */
		public static final String[] KOREAN_LABELS = { "일반어", "방언", "옛말", "외래어", "고유명사", "속담",
				"비표준어", "북한어", "관용구", "신조어" };

		public static final String[] TYPE_DESCRIPTION = { "General Word", "Dialect", "Archaic Word",
				"Loanword", "Proper Noun", "Proverb", "Nonstandard Word", "North Korean Word", "Idiom",
				"Neologism" };

		public static final String[] TYPE_HINT = { "一般語", "方言", "古語", "外来語", "固有名詞", "ことわざ",
				"非標準語", "北朝鮮語", "慣用句", "新語" };
	}

	/**
	 * The same category names in Korean, English and Japanese, indexed the same way, as
	 * SpeedRelay_Activity reads them.
	 */
	public static class Constants_Lot {

		/**
		 * These are the same array objects as in WordTypeText, not copies, so a change to an
		 * element through either name is seen by both screens.
		 */
		public static final String[] catnamekor = WordTypeText.KOREAN_LABELS;

		public static final String[] catnameeng = WordTypeText.TYPE_DESCRIPTION;

		public static final String[] catnamejap = WordTypeText.TYPE_HINT;
	}
}
