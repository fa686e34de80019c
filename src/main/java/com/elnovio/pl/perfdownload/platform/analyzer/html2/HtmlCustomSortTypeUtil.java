/*
 * Maps a column sort type to a fixed string prefix; a null type maps to null.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.html2;

class HtmlCustomSortTypeUtil {

    static String getFunctionNamePrefix(HtmlTableColumnSortType type) {
        if (type == null) {
            return null;
        } else {
            switch (type) {
                case CaseSensitive:
                    return "case-sensitive";
                case NumHtml:
                    return "num-html";
                case NumThousandSeparator:
                    return "numeric-thousand-separator";
                // Any sort type without a case above throws IllegalArgumentException.
                default:
                    throw new IllegalArgumentException("Unknown sort type: " + type);
            }
        }
    }
}
