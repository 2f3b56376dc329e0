package com.renvifen.helpers.utils;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

/**
 * Lets through only a number with at most digitsBefore digits before the point and digitsAfter
 * after it.
 */
public class DecimalDigitsInputFilter implements InputFilter {
	private final Pattern pattern;

	public DecimalDigitsInputFilter(int digitsBefore, int digitsAfter) {
		pattern = Pattern.compile("[0-9]{0," + digitsBefore + "}(\\.[0-9]{0," + digitsAfter + "})?");
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		String result = dest.subSequence(0, dstart) + source.subSequence(start, end).toString() + dest.subSequence(dend, dest.length());
		return pattern.matcher(result).matches() ? null : "";
	}
}
