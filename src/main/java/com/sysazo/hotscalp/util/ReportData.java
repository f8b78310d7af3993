/*
 * A plain holder whose public fields are set directly by the code that fills a report.
 */
package com.sysazo.hotscalp.util;

import android.graphics.Bitmap;

/**
 * One measure of a report: its detect type (0 water and oil, 1 pores, 2 sensitivity, 3 damage,
 * 4 density), score and pictures. Sorting puts the lowest scores first.
 */
public class ReportData implements Comparable<ReportData> {
	public int detecttype;
	public int score;
	public Bitmap bmpSrc;
	public Bitmap bmpProcessed;

	public int getType() {
		return detecttype;
	}

	@Override
	public int compareTo(ReportData other) {
		// Integer.compare orders scores ascending without the overflow subtraction can hit, e.g.
		// 40 sorts before 75.
		return Integer.compare(score, other.score);
	}
}
