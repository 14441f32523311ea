/*
 * Static accessors for app-wide values kept in the shared PrefsStore: relay points, the premium
 * flag, the daily date and count, the first-install flag and a push list string. Each setter
 * commits at once through PrefsStore.put, and each getter returns its fixed default while the key
 * has never been written.
 */
package com.zalrotro.korea.prefs;

public class AppPrefs {
	private static PrefsStore store = PrefsStore.getInstance();

	public static int getRelayPoint() {
		return store.getInt("relay_point", 0);
	}

	public static void setRelayPoint(int point) {
		store.put("relay_point", point);
	}

	public static void setDailyDate(long date) {
		store.put("daily_date", date);
	}
	
	public static void setFirstInstall(Boolean b) {
		store.put("first_install", b);
	}
	
	public static void setPushList(String num) {
		store.put("push_list", num);
	}
	
	public static void setPremiumUser(boolean user) {
		store.put("premium_user", user);
	}
	
	public static void setDailyCount(int count) {
		store.put("daily_count", count);
	}
	
	public static boolean isFirstInstall() {
		return store.getBoolean("first_install", false);
	}
	
	public static int getDailyCount() {
		return store.getInt("daily_count", 0);
	}
	
	public static long getDailyDate() {
		// Returns -1 until a daily date has been stored.
		return store.getLong("daily_date", -1);
	}
	
	public static boolean isPremiumUser() {
		return store.getBoolean("premium_user", false);
	}
	
	public static String getPushList() {
		return store.getString("push_list", "");
	}
}
