/*
 * Base for panels, holding a title fixed at construction and read through getTitle.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.html2;

public abstract class HtmlPanel extends HtmlPrintableChunk {

  protected final String _title;

  HtmlPanel(String title) {
    _title = title;
  }

  public String getTitle() {
    return _title;
  }

}
