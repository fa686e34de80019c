/*
 * Builds an HtmlTextPanel from an ordered list of chunks and an optional title. The inherited add
 * methods are declared again only to return this builder's type, so one fluent chain can mix them
 * with addHeader, addParagraph and withTitle. build then hands the collected title and chunks to
 * the panel.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.html2;

import java.util.function.Supplier;

public class HtmlTextPanelBuilder extends HtmlChunkContainerBuilder<HtmlTextPanel> {

  private String _title;

  @Override
  public HtmlTextPanelBuilder addAnchor(HtmlAnchor anchor) {
    // The cast narrows the parent's return type so chaining continues on this builder; each
    // override below works the same way.
    return (HtmlTextPanelBuilder) super.addAnchor(anchor);
  }

  @Override
  public HtmlTextPanelBuilder addImage(HtmlImage image) {
    return (HtmlTextPanelBuilder) super.addImage(image);
  }

  @Override
  public HtmlTextPanelBuilder addLink(HtmlLink link) {
    return (HtmlTextPanelBuilder) super.addLink(link);
  }

  @Override
  public HtmlTextPanelBuilder addLinkBackToTopOfPage(String linkText) {
    return (HtmlTextPanelBuilder) super.addLinkBackToTopOfPage(linkText);
  }

  @Override
  public HtmlTextPanelBuilder addList(HtmlList list) {
    return (HtmlTextPanelBuilder) super.addList(list);
  }

  @Override
  public HtmlTextPanelBuilder addStringLiteral(String literal) {
    return (HtmlTextPanelBuilder) super.addStringLiteral(literal);
  }

  @Override
  public HtmlTextPanelBuilder addRawHtml(String rawHtml) {
    return (HtmlTextPanelBuilder) super.addRawHtml(rawHtml);
  }

  @Override
  public HtmlTextPanelBuilder addChunkOperation(Supplier<? extends HtmlPrintableChunk> chunkOperation) {
    return (HtmlTextPanelBuilder) super.addChunkOperation(chunkOperation);
  }

  public final HtmlTextPanelBuilder addHeader(HtmlHeader header) {
    _chunks.add(header);
    return this;
  }

  public final HtmlTextPanelBuilder addParagraph(String literal) {
    // Wraps the text twice, as a string literal inside a paragraph, so callers can add plain text
    // without building chunks themselves.
    _chunks.add(new HtmlParagraph(new HtmlStringLiteral(literal)));
    return this;
  }

  public HtmlTextPanelBuilder withTitle(String title) {
    // The title is checked with validateAttributeIsNull before it is stored.
    HtmlChunkUtil.validateAttributeIsNull(_title, "Title");
    _title = title;
    return this;
  }

  @Override
  public HtmlTextPanel build() {
    // _title is still null here if withTitle was never called.
    return new HtmlTextPanel(_title, _chunks);
  }

}
