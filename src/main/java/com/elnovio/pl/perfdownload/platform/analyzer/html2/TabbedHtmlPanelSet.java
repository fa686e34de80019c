/*
 * Renders a set of panels as tabs: a list of tab links, then a tab-content block with one pane per
 * panel, where the first pane is active. Each link is paired with its pane by an id built from the
 * set's prefix and the panel's position.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.html2;

import java.io.IOException;
import java.io.Writer;
import java.util.List;

class TabbedHtmlPanelSet extends HtmlPanelSet {

  private final String _prefix;

  TabbedHtmlPanelSet(String title, List<HtmlPanel> panels) {
    super(title, panels);
    // Pane ids are "ps" plus this set's hashCode plus the panel's position, and both the links and
    // the panes use them.
    _prefix = "ps" + hashCode();
  }
  
  @Override
  void render(Writer writer) throws IOException {
    int i = 0;
    writer.write("<ul class=\"nav nav-tabs\">\n");
    for (HtmlPanel panel : _panels) {
      writer.write("  <li><a href=\"#");
      writer.write(getPanelUniqueName(i++));
      writer.write("\" data-toggle=\"tab\">");
      if (panel.getTitle() != null) {
        writer.write(panel.getTitle());
      } else {
        // i has already been incremented, so numbering starts at 1: an untitled panel at position
        // 0 links to prefix + "0" and is labelled "Panel 1".
        writer.write("Panel " + i);
      }
      writer.write("</a></li>\n");
    }
    writer.write("</ul>\n");

    writer.write("<div class=\"tab-content\">\n");
    i = 0;
    for (HtmlPanel panel : _panels) {
      writer.write("<div class=\"tab-pane");
      // Only the first pane is marked active, so it is the one shown before any tab is clicked.
      if (i == 0) {
        writer.write(" active");
      }
      writer.write("\" id=\"");
      writer.write(getPanelUniqueName(i++));
      writer.write("\">\n");
      panel.render(writer);
      writer.write("</div>\n");
    }
    writer.write("</div>\n");
  }

  private String getPanelUniqueName(int i) {
    return _prefix + Integer.toString(i);
  }

}
