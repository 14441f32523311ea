/*
 * Static accessors for game settings, progress and values passed between screens, each one reading
 * or writing a single PrefsStore key with a fixed default. Writes commit at once through
 * PrefsStore.put, so a value set by one screen can be read by the next screen opened. A key can
 * serve several methods, such as "start_date" for four of them, and a getter and setter pair only
 * agree while both use the identical key string.
 */
package com.zalrotro.korea.prefs;

public class GamePrefs {
	private static PrefsStore store = PrefsStore.getInstance();

	public static int getWordStageNum() {
		return store.getInt("wordstage_num", 0);
	}

	/**
	 * The key contains a space, "dung number"; getDungNumber reads the same string, and if either
	 * spelling changed alone the getter would return its default 0.
	 */
	public static void setDungNumber(int number) {
		store.put("dung number", number);
	}

	public static int getSajaWordStageNum() {
		return store.getInt("sajawordstage_num", 0);
	}

	public static void setBeetleNum(int stage) {
		store.put("beetle_num", stage);
	}

	/**
	 * The key is spelled "chosengwordstage_num" with the extra g, exactly as setChosenWordStageNum
	 * writes it; changing one spelling alone would lose the saved stage.
	 */
	public static int getChosenWordStageNum() {
		return store.getInt("chosengwordstage_num", 0);
	}

	public static void setMakeInsectNum(int num) {
		store.put("makeinsect_num", num);
	}

	public static int getStartMan() {
		return store.getInt("start_man", 0);
	}

	public static void setSelectMission(int mode) {
		store.put("select_mission", mode);
	}

	/**
	 * WebView_Activity adds one to this each time it pays out for state 0.
	 */
	public static int getCompanyBonusNum() {
		return store.getInt("companybonus_num", 0);
	}

	public static void setSpeakSpeed(int number) {
		store.put("speak_speed", number);
	}

	/**
	 * Defaults to seven '0' characters; setCheckAdd replaces the whole string, so changing one
	 * flag means writing all of them back.
	 */
	public static String getCheckAdd() {
		return store.getString("check_add", "0000000");
	}

	public static void setSpeakLanguage(int number) {
		store.put("speak_language", number);
	}

	public static int getInsectSize() {
		return store.getInt("insect_size", 0);
	}

	public static void setSelectCountry(int number) {
		store.put("select_country", number);
	}

	public static int getInsectGirlSize() {
		return store.getInt("insectgirl_size", 0);
	}

	public static void setDinosaurSize(int size) {
		store.put("dinosaur_size", size);
	}

	public static int getFoodNumber() {
		return store.getInt("food_number", 0);
	}

	public static void setDinosaurGirlSize(int size) {
		store.put("dinosaurgirl_size", size);
	}

	public static int getDungNumber() {
		return store.getInt("dung number", 0);
	}

	public static void setImageWidth(int width) {
		store.put("image_width", width);
	}

	/**
	 * "start_date" is read here and by getStartDateValue, and written by setStartDate and
	 * setStartDateMillis, so all four share one value, 0 when unset.
	 */
	public static long getStartDate() {
		return store.getLong("start_date", 0);
	}

	public static void setCurrentPosition(int position) {
		store.put("current_position", position);
	}

	public static int getBeetleNum() {
		return store.getInt("beetle_num", 0);
	}

	public static int getMakeInsectNum() {
		return store.getInt("makeinsect_num", 0);
	}

	public static int getSelectMission() {
		return store.getInt("select_mission", 0);
	}

	/**
	 * A fresh install speaks at speed 5, not 0.
	 */
	public static int getSpeakSpeed() {
		return store.getInt("speak_speed", 5);
	}

	public static int getSpeakLanguage() {
		return store.getInt("speak_language", 0);
	}

	public static int getSelectCountry() {
		return store.getInt("select_country", 0);
	}

	public static int getDinosaurSize() {
		return store.getInt("dinosaur_size", 0);
	}

	public static int getDinosaurGirlSize() {
		return store.getInt("dinosaurgirl_size", 0);
	}

	public static int getImageWidth() {
		return store.getInt("image_width", 0);
	}

	public static int getCurrentPosition() {
		return store.getInt("current_position", 0);
	}

	/**
	 * Has a non-empty default, so a caller gets a name even before setNickName has run.
	 */
	public static String getNickName() {
		return store.getString("nick_name", "Marino");
	}

	public static void setWordLevel(int level) {
		store.put("word_level", level);
	}

	public static void setStartDate(long date) {
		store.put("start_date", date);
	}

	public static void setNickName(String nick) {
		store.put("nick_name", nick);
	}

	public static void setUseSound(boolean use) {
		store.put("use_sound", use);
	}

	/**
	 * Defaults to level 2 rather than 0.
	 */
	public static int getWordLevel() {
		return store.getInt("word_level", 2);
	}

	public static void setGameRule(String rule) {
		store.put("game_rule", rule);
	}

	public static void setListData(boolean show) {
		store.put("list_data", show);
	}

	public static void setUseLanguage(int num) {
		store.put("use_language", num);
	}

	public static int getUseLanguage() {
		return store.getInt("use_language", 0);
	}

	public static int getDifficulty() {
		// The computer's search depth setting, 0 to 2; 1 is the depth Relay plays at.
		return store.getInt("difficulty", 1);
	}

	public static int getTimeMode() {
		// The time for one turn: 0 gives 2 minutes, 1 gives 5.
		return store.getInt("time_mode", 0);
	}

	public static void setStartDateMillis(long date) {
		store.put("start_date", date);
	}

	/**
	 * Defaults to true, so sound is on until a player turns it off.
	 */
	public static boolean isUseSound() {
		return store.getBoolean("use_sound", true);
	}

	public static void setTotalScore(String score) {
		store.put("total_score", score);
	}

	public static void setRelayBalloon(int number) {
		store.put("relay_balloon", number);
	}

	public static long getStartDateValue() {
		return store.getLong("start_date", 0);
	}

	public static void setSpeedScore(String score) {
		store.put("speed_score", score);
	}

	public static void setDataVersion(int version) {
		store.put("data_version", version);
	}

	/**
	 * Defaults to 1, unlike most counters here, which start at 0.
	 */
	public static int getRelayBalloon() {
		return store.getInt("relay_balloon", 1);
	}

	public static void setInstallApp(String flags) {
		store.put("install_app", flags);
	}

	public static void setBackColor(int number) {
		store.put("back_color", number);
	}

	/**
	 * Relay levels start from 1 when nothing has been stored.
	 */
	public static int getRelayGameLevel() {
		return store.getInt("relay_game_level", 1);
	}

	public static void setRelayGameLevel(int level) {
		store.put("relay_game_level", level);
	}

	public static void setCheckAdd(String flags) {
		store.put("check_add", flags);
	}

	public static void setBestScore(int score) {
		store.put("best_score", score);
	}

	public static int getDataVersion() {
		return store.getInt("data_version", 0);
	}

	public static void setSpeedBestScore(int score) {
		store.put("speedbest_score", score);
	}

	public static int getBackColor() {
		return store.getInt("back_color", 0);
	}

	public static void setRelayMode(int mode) {
		store.put("relay_mode", mode);
	}

	/**
	 * Eight characters by default, the first two '1' and the rest '0'; setGameRule stores the
	 * whole string.
	 */
	public static String getGameRule() {
		return store.getString("game_rule", "11000000");
	}

	public static void setImageNumber(int image) {
		store.put("image_number", image);
	}

	/**
	 * Both best-score getters default to 1000 until a score is saved.
	 */
	public static int getSpeedBestScore() {
		return store.getInt("speedbest_score", 1000);
	}

	public static void setImageSolve(int count) {
		store.put("image_solve", count);
	}

	public static int getBestScore() {
		return store.getInt("best_score", 1000);
	}

	public static void setStartColor(int color) {
		store.put("start_color", color);
	}

	public static int getRelayMode() {
		return store.getInt("relay_mode", 0);
	}

	public static void setSaveScore(int score) {
		store.put("save_score", score);
	}

	/**
	 * Defaults to 5, like getStartColor.
	 */
	public static int getImageNumber() {
		return store.getInt("image_number", 5);
	}

	public static void setSoundChar(int number) {
		store.put("sound_char", number);
	}

	public static int getImageSolve() {
		return store.getInt("image_solve", 0);
	}

	public static void setGameMode(int mode) {
		store.put("game_mode", mode);
	}

	public static int getStartColor() {
		return store.getInt("start_color", 5);
	}

	public static void setCheckRate(int rate) {
		store.put("check_rate", rate);
	}

	public static int getSaveScore() {
		return store.getInt("save_score", 0);
	}

	public static void setBonusNum(int num) {
		store.put("bonus_num", num);
	}

	// default ranking: twelve-character names, each followed by a six-digit score
	public static String getTotalScore() {
		return store.getString(
				"total_score",
				"PANDA       101000MARINO      100800LION        "
						+ "100600TIGER       100400BEAR        100200");
	}

	public static void setStageNum(int stage) {
		store.put("stage_num", stage);
	}

	/**
	 * Uses the same layout as getTotalScore's default: five entries, each a twelve-character name
	 * padded with spaces and a six-digit score, e.g. "PANDAS" plus six spaces then "100500", so 18
	 * characters per entry and 90 in all, with the scores descending.
	 */
	public static String getSpeedScore() {
		return store.getString(
				"speed_score",
				"PANDAS      100500MARINOS     100400LIONS       "
						+ "100300TIGERS      100200BEARS       100100");
	}

	public static void setDeviceLanguage(int lang) {
		store.put("device_language", lang);
	}

	public static int getSoundChar() {
		return store.getInt("sound_char", 0);
	}

	public static void setWordStageNum(int stage) {
		store.put("wordstage_num", stage);
	}

	public static int getGameMode() {
		return store.getInt("game_mode", 0);
	}

	public static void setSajaWordStageNum(int stage) {
		store.put("sajawordstage_num", stage);
	}

	public static int getCheckRate() {
		return store.getInt("check_rate", 0);
	}

	public static void setChosenWordStageNum(int stage) {
		store.put("chosengwordstage_num", stage);
	}

	public static int getBonusNum() {
		return store.getInt("bonus_num", 0);
	}

	public static void setStartMan(int man) {
		store.put("start_man", man);
	}

	public static int getStageNum() {
		return store.getInt("stage_num", 0);
	}

	public static void setCompanyBonusNum(int num) {
		store.put("companybonus_num", num);
	}

	public static void setInsectSize(int size) {
		store.put("insect_size", size);
	}

	public static boolean isListData() {
		return store.getBoolean("list_data", false);
	}

	/**
	 * Defaults to 1, while getUseLanguage and getSpeakLanguage default to 0.
	 */
	public static int getDeviceLanguage() {
		return store.getInt("device_language", 1);
	}

	public static void setInsectGirlSize(int size) {
		store.put("insectgirl_size", size);
	}

	/**
	 * Seven '0' characters until setInstallApp writes a flag string.
	 */
	public static String getInstallApp() {
		return store.getString("install_app", "0000000");
	}

	public static void setFoodNumber(int num) {
		store.put("food_number", num);
	}

	// Values the word-column game and its popups pass to each other (one key each).

	// The code of the screen a caller opened last; the callee and the caller's result handler
	// read it back.
	public static int getRequestCode() {
		return store.getInt("request_code", 0);
	}

	public static void setRequestCode(int code) {
		store.put("request_code", code);
	}

	// The help chosen in ExitWord_Activity: 1 = next letter, 2 = solve, 0 = none.
	public static int getExitOption() {
		return store.getInt("exit_option", 0);
	}

	public static void setExitOption(int option) {
		store.put("exit_option", option);
	}

	public static int getSelectedItem() {
		// Returns -1 when unset, a value that no 0-based index takes.
		return store.getInt("selected_item", -1);
	}

	public static void setSelectedItem(int item) {
		store.put("selected_item", item);
	}

	public static int getLastScore() {
		return store.getInt("last_score", 0);
	}

	public static void setLastScore(int score) {
		store.put("last_score", score);
	}

	// Anything but 0 starts the ads library (and so the rewarded continue).
	public static int getAdSetting() {
		return store.getInt("ad_setting", 1);
	}

	public static boolean isGameSaved() {
		return store.getBoolean("game_saved", false);
	}

	public static void setGameSaved(boolean saved) {
		store.put("game_saved", saved);
	}

	// "level--continue--lives--coins--score"
	public static String getGameData() {
		// Empty when nothing has been saved; splitting "" on "--" yields a single empty field, not
		// five.
		return store.getString("game_data", "");
	}

	public static void setGameData(String data) {
		store.put("game_data", data);
	}

	public static boolean isRewardUsed() {
		return store.getBoolean("reward_used", false);
	}

	public static void setRewardUsed(boolean used) {
		store.put("reward_used", used);
	}

	public static int getAdCount() {
		return store.getInt("ad_count", 0);
	}

	public static void setAdCount(int count) {
		store.put("ad_count", count);
	}

	// Five characters appended to the nickname in an uploaded score; the ranking cuts them off.
	public static String getUserNumber() {
		return store.getString("user_number", "00000");
	}

	// FreeCoin_Activity's offer flags, one digit each; index 0 (the ad slot) is always 1.
	public static String getOwnedFlags() {
		return store.getString("owned_flags", "10000000");
	}

	public static void saveOwnedFlags(String flags) {
		store.put("owned_flags", flags);
	}

	public static int getRewardState() {
		return store.getInt("reward_state", 0);
	}

	public static void setRewardState(int state) {
		store.put("reward_state", state);
	}

	// "name--count--name--count..." from the last word ranking.
	public static void setRankingData(String data) {
		store.put("ranking_data", data);
	}

	public static String getStoreUrl() {
		return store.getString("store_url", "");
	}

	public static void setStoreUrl(String url) {
		store.put("store_url", url);
	}

	public static void setStoreOpened(boolean opened) {
		store.put("store_opened", opened);
	}

	// The Wordle and crossword screens (Activity_Wordle, Crossword_Activity) and the Wordle help.

	// The last solved Wordle stage; the screen opens on the one after it.
	public static int getStage() {
		return store.getInt("wordle_stage", 0);
	}

	public static void saveStage(int stage) {
		store.put("wordle_stage", stage);
	}

	// 0 runs the crossword's 3-minute timer; anything else plays untimed.
	public static int getTimedMode() {
		return store.getInt("timed_mode", 0);
	}

	public static int getSavedPuzzleIndex() {
		return store.getInt("puzzle_index", 0);
	}

	public static void savePuzzleIndex(int index) {
		store.put("puzzle_index", index);
	}

	public static boolean isBonusEnabled() {
		return store.getBoolean("bonus_enabled", false);
	}

	public static void setHelpSeen(boolean seen) {
		store.put("help_seen", seen);
	}

	// The riddle screen (Riddle_Activity): the index of the riddle before the one on screen, one
	// per mode; ad-limit mode has its own.
	public static int getRiddleIndex() {
		return store.getInt("riddle_index", 0);
	}

	public static void setRiddleIndex(int index) {
		store.put("riddle_index", index);
	}

	public static int getAdLimitRiddleIndex() {
		return store.getInt("adlimit_riddle_index", 0);
	}

	public static void setAdLimitRiddleIndex(int index) {
		store.put("adlimit_riddle_index", index);
	}

	public static boolean isAdLimitMode() {
		return store.getBoolean("adlimit_mode", false);
	}

	// The online ranking popup (AccessServer_Activity): the cached monthly ranking texts
	// ("label--name--count--..."), the entry threshold of the grade ranking, the player's rank
	// (above 2000: no rank yet) and grade (an index into R.array.gradename_title).
	public static String getDefaultTotalName() {
		// Both cached ranking texts are empty until a ranking has been stored.
		return store.getString("total_ranking_name", "");
	}

	public static void setTotalRankingName(String text) {
		store.put("total_ranking_name", text);
	}

	public static String getDefaultWordName() {
		return store.getString("word_ranking_name", "");
	}

	public static void setWordRankingName(String text) {
		store.put("word_ranking_name", text);
	}

	public static void setRankingUpdated(boolean updated) {
		store.put("ranking_updated", updated);
	}

	public static void saveTotalCount(int count) {
		store.put("total_count", count);
	}

	public static int getMyRank() {
		// 9999 when never stored, which falls in the no-rank range above 2000.
		return store.getInt("my_rank", 9999);
	}

	public static int getGradeIndex() {
		// 0 when unset, which selects the first grade title.
		return store.getInt("grade_index", 0);
	}

	// Set when the animated guide (GuideDemo_Activity) is closed with Done.
	public static void setGuideSeen(boolean seen) {
		store.put("guide_seen", seen);
	}
}
