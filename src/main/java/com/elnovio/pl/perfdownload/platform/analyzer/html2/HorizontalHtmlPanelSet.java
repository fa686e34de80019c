/*
 * Lays out panels side by side as one fluid row of span divs, with each width looked up by panel
 * count; a lone panel renders without the row.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.html2;

import java.io.IOException;
import java.io.Writer;
import java.util.List;

/**
 * A set of panels rendered horizontally on the page.
 *
 *
 */
class HorizontalHtmlPanelSet extends HtmlPanelSet {
  /**
   * Row n-1 holds the widths for n panels, each row summing to ten; for example, three panels get
   * span3, span4 and span3. Row 0 is never read.
   */
  private static final int[][] SPAN_SIZES = {
      {}, {5, 5}, {3, 4, 3}, {2, 3, 2, 3}, {2, 2, 2, 2, 2}
  };

  HorizontalHtmlPanelSet(String title, List<HtmlPanel> panels) {
    super(title, panels);
  }

  @Override
  void render(Writer writer) throws IOException {
    if(_panels.size() == 1) {
      _panels.get(0).render(writer);
      return;
    }
    writer.write("<div class=\"row-fluid\">\n");
    int panelNum = 0;
    for (HtmlPanel panel : _panels) {
      writer.write("<div class=\"span");
      writer.write(Integer.toString(SPAN_SIZES[_panels.size() - 1][panelNum++]));
      writer.write("\">\n");
      panel.render(writer);
      writer.write("</div>\n");
    }
    writer.write("</div>\n");
  }
}
