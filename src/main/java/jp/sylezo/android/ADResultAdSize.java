/*
 * Maps a width and height pair to one of six fixed ad slot sizes, or to null when the pair matches
 * none. getADResultAdSize compares a new {w, h} array against each constant's getVal() in
 * declaration order.
 */
package jp.sylezo.android;

import java.util.Arrays;

/**
 * 広告枠のサイズを定義するクラスです.
 *
 */
public enum ADResultAdSize {

	/**
	 * 320x50の広告枠
	 *
	 */
	MOBILE_BANNER(320, 50),
	
	/**
	 * 320x100の広告枠
	 *
	 */
	LARGE_MOBILE_BANNER(320, 100),
	
	/**
	 * 300x250の広告枠
	 *
	 */
	MEDIUM_RECTANGLE(300, 250),
	
	/**
	 * 468x60の広告枠
	 *
	 */
	FULL_BANNER(468, 60),
	
	/**
	 * 728x90の広告枠
	 *
	 */
	LEADERBOARD(728, 90),
	
	/**
	 * 120x600の広告枠
	 *
	 */
	SKYSCRAPER(120, 600);

	int width;
	int height;

	private ADResultAdSize(int w, int h) {
		width = w;
		height = h;
	}

	/**
	 * 使用可能な広告枠か判定します
	 *
	 * @param w 広告枠の幅
	 * @param h 広告枠の高さ
	 * @return 使用可能な広告枠
	 */
	public static ADResultAdSize getADResultAdSize(int w, int h) {
		int[] size = new int[] {w, h};
		ADResultAdSize adSize = null;
		// Only exact matches count: 320x50 returns MOBILE_BANNER, while 321x50 or the swapped
		// 50x320 fails every branch and returns null.
		if (Arrays.equals(MOBILE_BANNER.getVal(), size)) {
			adSize = MOBILE_BANNER;
		} else if (Arrays.equals(LARGE_MOBILE_BANNER.getVal(), size)) {
			adSize = LARGE_MOBILE_BANNER;
		} else if (Arrays.equals(MEDIUM_RECTANGLE.getVal(), size)) {
			adSize = MEDIUM_RECTANGLE;
		} else if (Arrays.equals(FULL_BANNER.getVal(), size)) {
			adSize = FULL_BANNER;
		} else if (Arrays.equals(LEADERBOARD.getVal(), size)) {
			adSize = LEADERBOARD;
		} else if (Arrays.equals(SKYSCRAPER.getVal(), size)) {
			adSize = SKYSCRAPER;
		}
		return adSize;
	}
	
	/**
	 * Returns a new array on each call, so a caller can change it without affecting width or
	 * height.
	 */
	int[] getVal() {
		return new int[] {width, height};
	}

}
