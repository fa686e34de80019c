/*
 * Renders a vertical panel set by having each of its panels write itself to the same writer, in
 * list order.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.html2;

import java.io.IOException;
import java.io.Writer;
import java.util.List;

class VerticalHtmlPanelSet extends HtmlPanelSet {
  VerticalHtmlPanelSet(String title, List<HtmlPanel> panels) {
    super(title, panels);
  }

  @Override
  void render(Writer writer) throws IOException {
    for (HtmlPanel panel : _panels) {
      panel.render(writer);
    }
  }
}
