/*
 * Turns a page's size and item count into the ad position codes to request, and joins such a list
 * into request text. The refresh and more variants share the footer rule in addFooter; the average
 * variant has no footer.
 */
package com.brasanix.ad.android.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the ad position codes a page of a list asks for. A family of adNum codes starts at
 * start: in a paged list (MCAdExhibitionHelper.setAdapterHolder) start + 0 .. start + adNum - 2
 * are header ads at every half page and start + adNum - 1 is the footer ad of a full page; in the
 * detail pager the codes follow each other, one after every half page of items.
 */
public class MCPositionUtil {

	/**
	 * The positions as the po request parameter: the codes joined by commas, e.g. "2031,2032".
	 */
	public static String getString(List<Integer> positions) {
		// An empty list gives an empty string, and a single code gives just that code with no
		// comma.
		StringBuilder sb = new StringBuilder();
		int size = positions.size();
		for (int i = 0; i < size; i++) {
			if (i > 0) {
				sb.append(",");
			}
			sb.append(positions.get(i));
		}
		return sb.toString();
	}

	/**
	 * First page of a list of itemCount items: a header code for row 0 and for each further half
	 * page that has rows, then the footer code when the page is full. With (2031, 30, n, 3):
	 * n <= 15 gives [2031], 16-29 gives [2031, 2032], 30 gives [2031, 2032, 2033].
	 */
	public static List<Integer> createRefreshPosition(int start, int pageSize, int itemCount, int adNum) {
		List<Integer> positions = new ArrayList<Integer>();
		// Integer division, so a pageSize of 31 still gives 15. A pageSize of 1 gives 0, and then
		// every header code up to adNum - 2 is added for any non-empty list.
		int half = pageSize / 2;
		// An empty list gets no header, because 0 < 0 fails on the first pass.
		for (int i = 0; i < adNum - 1 && i * half < itemCount; i++) {
			positions.add(start + i);
		}
		addFooter(positions, start, pageSize, itemCount, adNum);
		return positions;
	}

	/**
	 * A later page of a list: the page-boundary row gets no header, so the header codes start at
	 * the half page; then the footer code when the page is full. With (2031, 30, n, 3): n <= 15
	 * gives [], 16-29 gives [2032], 30 gives [2032, 2033].
	 */
	public static List<Integer> createMorePosition(int start, int pageSize, int itemCount, int adNum) {
		List<Integer> positions = new ArrayList<Integer>();
		int half = pageSize / 2;
		// Starting at 1 skips start itself. With adNum 2 this loop adds nothing, and only the
		// footer can follow.
		for (int i = 1; i < adNum - 1 && i * half < itemCount; i++) {
			positions.add(start + i);
		}
		addFooter(positions, start, pageSize, itemCount, adNum);
		return positions;
	}

	/**
	 * Codes spread evenly through a page of itemCount items, one after every half page that is
	 * complete, at most adNum - 1 of them. With (2021, 30, n, 3): n < 15 gives [], 15-29 gives
	 * [2021], 30 gives [2021, 2022].
	 */
	public static List<Integer> createAveragePosition(int start, int pageSize, int itemCount, int adNum) {
		List<Integer> positions = new ArrayList<Integer>();
		int half = pageSize / 2;
		// Here <= lets a code sit after exactly half a page, and start itself is the first code.
		// adNum 1 gives an empty list.
		for (int i = 1; i < adNum && i * half <= itemCount; i++) {
			positions.add(start + i - 1);
		}
		return positions;
	}

	private static void addFooter(List<Integer> positions, int start, int pageSize, int itemCount, int adNum) {
		// With (2031, 30, 30, 3) the footer is 2031 + 3 - 1 = 2033. A count above pageSize also
		// adds it.
		if (itemCount >= pageSize) {
			positions.add(start + adNum - 1);
		}
	}

}
