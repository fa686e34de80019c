/*
 * Accumulates an anchor name and optional display text, then hands both to the HtmlAnchor
 * constructor in build.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.html2;

/**
 * A builder class used to create HTML anchors.
 *
 */
public class HtmlAnchorBuilder implements HtmlPrintableChunkBuilder<HtmlAnchor> {
  private String _anchorName;
  private HtmlStringLiteral _anchorText;

  HtmlAnchorBuilder() {
  }

  public HtmlAnchorBuilder withAnchorName(String anchorName) {
    HtmlChunkUtil.validateAttributeIsNull(_anchorName, "Name for anchor");
    _anchorName = anchorName;
    return this;
  }

  public HtmlAnchorBuilder withAnchorText(String anchorText) {
    HtmlChunkUtil.validateChunkIsNull(_anchorText, "Name for anchor");
    _anchorText = new HtmlStringLiteral(anchorText);
    return this;
  }

  @Override
  public HtmlAnchor build() {
    // The text stays null when withAnchorText was never called, and HtmlAnchor then writes an
    // anchor element with no content.
    return new HtmlAnchor(_anchorName, _anchorText);
  }
}
