package com.elnovio.pl.perfdownload.platform.analyzer.html2;

import java.io.IOException;
import java.io.Writer;

/**
 * A page of the app: the head loading the libraries that initBuild copies into the app, the
 * navigation bar of the current app builder, an optional TOP anchor and the page's panel. Pages
 * sit one directory below index.html, so the libraries are reached through "../".
 */
public class HtmlPage extends HtmlPageBase {

  private static final String[] STYLE_SHEETS = {
      "../bootstrap/css/bootstrap.min.css",
      "../datatables/media/css/jquery.dataTables.css",
      "../datatables/extras/TableTools/media/css/TableTools.css",
      "../datatables/extras/ColVis/media/css/ColVis.css",
      "../jqplot/jquery.jqplot.min.css",
      "../elnovio/css/elnovio.css"
  };

  private static final String[] SCRIPTS = {
      "../datatables/media/js/jquery.js",
      "../bootstrap/js/bootstrap.min.js",
      "../datatables/media/js/jquery.dataTables.min.js",
      "../datatables/extras/TableTools/media/js/ZeroClipboard.js",
      "../datatables/extras/TableTools/media/js/TableTools.min.js",
      "../datatables/extras/ColVis/media/js/ColVis.min.js",
      "../datatables/extras/Scroller/media/js/dataTables.scroller.min.js",
      "../datatables/extras/FixedColumns/media/js/FixedColumns.min.js",
      "../jqplot/jquery.jqplot.min.js",
      "../jqplot/plugins/jqplot.barRenderer.min.js",
      "../jqplot/plugins/jqplot.pieRenderer.min.js",
      "../jqplot/plugins/jqplot.dateAxisRenderer.min.js",
      "../jqplot/plugins/jqplot.categoryAxisRenderer.min.js",
      "../jqplot/plugins/jqplot.canvasTextRenderer.min.js",
      "../jqplot/plugins/jqplot.canvasAxisLabelRenderer.min.js",
      "../jqplot/plugins/jqplot.canvasAxisTickRenderer.min.js",
      "../elnovio/js/elnovio.js"
  };

  private final boolean _topAnchor;
  private final HtmlPanel _panel;

  /**
   * The panel may be null, giving a page with only the navigation bar.
   */
  HtmlPage(String prefix, String pageName, boolean topAnchor, HtmlPanel panel) {
    super(prefix, pageName);
    _topAnchor = topAnchor;
    _panel = panel;
  }

  @Override
  void render(Writer writer) throws IOException {
    writer.write("<!DOCTYPE html>\n<html>\n<head>\n" +
        "  <meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\"/>\n" +
        "  <title>");
    new HtmlStringLiteral(_pageName).render(writer);
    writer.write("</title>\n");
    for (String styleSheet : STYLE_SHEETS) {
      writer.write("  <link rel=\"stylesheet\" type=\"text/css\" href=\"" + styleSheet + "\"/>\n");
    }
    for (String script : SCRIPTS) {
      writer.write("  <script type=\"text/javascript\" src=\"" + script + "\"></script>\n");
    }
    writer.write("</head>\n<body>\n<div class=\"container-fluid\">\n");

    // The navigation bar needs the app's modules, so it is written only while a builder is current.
    HtmlAppBuilder appBuilder = HtmlAppBuilder.getCurentAppBuilder();
    if (appBuilder != null) {
      appBuilder.generateNavBar(writer, this);
    }

    if (_topAnchor) {
      new HtmlAnchor(HtmlPageBuilder.TOP_ANCHOR_NAME, null).render(writer);
    }
    if (_panel != null) {
      _panel.render(writer);
    }
    writer.write("</div>\n</body>\n</html>\n");
  }
}
