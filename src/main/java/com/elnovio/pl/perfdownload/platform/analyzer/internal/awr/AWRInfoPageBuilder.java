/*
 * Contract for builders that each produce one HTML page of the report.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.internal.awr;

import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlPage;

interface AWRInfoPageBuilder {
  HtmlPage build();
}
