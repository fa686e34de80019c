/*
 * Base for HTML report printers that keeps the output directory, formats dates with the default
 * date-time format, shows null dates as an empty string, and adds an italic line with the time the
 * report was generated.
 */
package com.elnovio.pl.system.cluster;

import com.elnovio.pl.perfdownload.platform.analyzer.html.HTMLContentPrinter;
import com.elnovio.pl.perfdownload.platform.analyzer.html.HTMLPagePrinter;

import gw.api.tools.PagePrinter;
import gw.api.util.DateUtil;

import java.text.DateFormat;
import java.util.Date;

import net.sf.cotta.TDirectory;

/**
 * Base class for HTML page printers.
 */
public abstract class PagePrinterBase implements PagePrinter {
  /**
   * DateFormat is not thread-safe, so one printer should not format dates from several threads at
   * once.
   */
  private final DateFormat _dateTimeFormat = DateFormat.getInstance();
  protected final TDirectory _directory;

  public PagePrinterBase(TDirectory directory) {
    _directory = directory;
  }

  String formatDateTime(Date date) {
    return date != null ? _dateTimeFormat.format(date) : "";
  }

  protected void addGeneratedDate(HTMLPagePrinter page) {
    // Wrapped in an i tag so the timestamp appears in italics.
    page.addChild(new HTMLContentPrinter("Report generated at " + formatDateTime(DateUtil.currentDate()) + ".").withTag("i"));
  }
}
