package com.elnovio.pl.system.database.dbmsinstrumentation;

import com.google.common.base.CharMatcher;
import com.google.common.base.Preconditions;

/**
 * This HTML cell display truncates the text in each cell, so that the report doesn't
 * become too wide and hard to read.
 */
public class TruncatedCellDisplay implements HTMLCellDisplay {
	private final int _maxLength;
	private final CharMatcher _truncateAt;

	/**
	 * This method allows truncation at the first character greater than or equal
	 * the maxLength parameter.
	 */
	public static TruncatedCellDisplay at(int maxLength) {
		return new TruncatedCellDisplay(maxLength, CharMatcher.any());
	}

	/**
	 * This method allows truncation at the first whitespace character greater than or equal
	 * the maxLength parameter.
	 */
	public static TruncatedCellDisplay atWhitespace(int maxLength) {
		return new TruncatedCellDisplay(maxLength, CharMatcher.whitespace());
	}

	/**
	 * Private constructor so that the `at` and `atWhitespace` methods are exposed instead.
	 */
	private TruncatedCellDisplay(int maxLength, CharMatcher truncateAt) {
		if (maxLength < 1) {
			throw new IllegalArgumentException(
					"Maximum length must be at least 1 but was " + maxLength);
		}
		this._maxLength = maxLength;
		this._truncateAt = Preconditions.checkNotNull(truncateAt,
				"truncateAt CharMatcher cannot be null");
	}

	@Override
	public String getHTMLString(HTMLCell htmlCell) {
		// The cell value must be a String. Any other type throws ClassCastException, and null
		// throws on length().
		String result = (String) htmlCell.getValue();
		if (result.length() > _maxLength) {
			// The search begins at _maxLength, so with atWhitespace the prefix can run past
			// maxLength up to the next whitespace. For example, maxLength 3 on "hello world"
			// splits before the space, giving prefix "hello".
			int truncatePosition = _truncateAt.indexIn(result, _maxLength);
			// indexIn returns -1 when nothing matches at or after maxLength. In that case the text
			// is returned unsplit.
			if (truncatePosition >= 0 && truncatePosition < result.length()) {
				result = "<span class=\"prefix\">" + result.substring(0, truncatePosition)
						+ "</span><span class=\"suffix\">" + result.substring(truncatePosition)
						+ "</span>";
			}
		}
		return result;
	}
}
