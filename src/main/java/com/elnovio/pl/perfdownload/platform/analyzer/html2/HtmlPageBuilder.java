/*
 * Collects the settings of an HtmlPage through chained setters, each returning the builder, and
 * passes them unchanged to the HtmlPage constructor in build. The top anchor flag is false unless
 * withTopAnchor sets it.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.html2;

public class HtmlPageBuilder  implements HtmlPrintableChunkBuilder<HtmlPage> {

  static final String TOP_ANCHOR_NAME = "TOP";

  private String _prefix;
  private String _pageName;
  private boolean _topAnchor = false;
  private HtmlPanel _panel;


  public HtmlPageBuilder withFileNamePrefix(String prefix) {
    HtmlChunkUtil.validateAttributeIsNull(_prefix, "File name prefix");
    _prefix = prefix;
    return this;
  }

  public HtmlPageBuilder withPageName(String pageName) {
    HtmlChunkUtil.validateAttributeIsNull(_pageName, "Page name");
    _pageName = pageName;
    return this;
  }

  public HtmlPageBuilder withTopAnchor(boolean topAnchor) {
    _topAnchor = topAnchor;
    return this;
  }

  public HtmlPageBuilder withPanel(HtmlPanel panel) {
    HtmlChunkUtil.validateChunkIsNull(_panel, "Panel");
    _panel = panel;
    return this;
  }

  @Override
  public HtmlPage build() {
    // Fields whose setter was never called reach the constructor as null.
    return new HtmlPage(_prefix, _pageName, _topAnchor, _panel);
  }

}
