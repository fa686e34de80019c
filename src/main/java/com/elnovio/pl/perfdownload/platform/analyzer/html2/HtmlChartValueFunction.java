/*
 * Extracts a typed value from a data item and supplies a display label.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.html2;

public interface HtmlChartValueFunction<D, T> {

    T getValue(D value);

    String getLabel();
}
