package com.elnovio.pl.perfdownload.platform.analyzer.html;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * Represents a simple chunk of text with no heading and no line breaks.
 * <p/>
 * The text can either be a string literal, or can contain one or more "links" (words which are underlined
 * and typically colored blue.)  The order in which these chunks are added will determine the order in
 * which they are rendered.
 */
public class HtmlText extends HtmlPrintableChunk {
  /**
   * Chunks render in the order they were added.
   */
  protected final List<HtmlPrintableChunk> _chunks;

  HtmlText () {
    _chunks = new ArrayList<HtmlPrintableChunk>();
  }

  /**
   * Adds an image to this text.
   *
   * @return A new HtmlImage object.
   */
  public HtmlImage addImage() {
    HtmlImage image = new HtmlImage();
    _chunks.add(image);
    return image;
  }

  /**
   * Adds a link to this text item.  When displayed on a browser, this will appear as an underlined,
   * blue-colored, clickable word.
   * <p/>
   * The target and text for the link are not specified, which will require a call to
   * {@link HtmlLink#withLinkPage(HtmlPage, String)} on the HtmlLink returned from this call.
   *
   * @return A new HtmlLink object.
   */
  public HtmlLink addLink() {
    HtmlLink link = new HtmlLink();
    _chunks.add(link);
    return link;
  }

  /**
   * Adds a link to this text which when clicked upon, opens the specified page.  The text displayed
   * for the link is the link text of the page object.
   *
   * @param page The page to which this link will point to
   * @return A new HtmlLink object.
   */
  public HtmlLink addLink(HtmlPage page) {
    String linkText = page.getLinkText();
    // This holds only when assertions are enabled. Otherwise a null link text is passed on to the
    // link.
    assert linkText != null : "Link text must be set before a link can be added for the page";
    return addLink(page, linkText);
  }

  /**
   * Adds a link to this text which when clicked upon, opens the specified page.  The text displayed
   * for the link is specified here.  The link text of the page object is ignored for the purposes of
   * displaying as the link text.
   *
   * @param page The page to which this link will point to
   * @param text The text to display
   * @return A new HtmlLink object.
   */
  public HtmlLink addLink(HtmlPage page, String text) {
    // The link takes its place in the text before its target and text are set.
    HtmlLink link = addLink();
    link.withLinkPage(page, text);
    return link;
  }

  /**
   * Adds another block of text within this text, for independent formatting from the rest.
   *
   * @return A new HtmlText object.
   */
  public HtmlText addText() {
    HtmlText htmlText = new HtmlText();
    _chunks.add(htmlText);
    return htmlText;
  }

  /**
   * Adds a newline to the generated source at this position.
   *
   * @return The same value as this, to which more data can be appended.
   */
  public HtmlText withNewlineInSource() {
    _chunks.add(new HtmlNewlineInSource());
    return this;
  }

  /**
   * Adds a string value to this text.  This is rendered as is, without any font change or other
   * manipulation.
   *
   * @param literal The string to be added.
   * @return The same value as this, to which more data can be appended.
   */
  public HtmlText withStringLiteral(String literal) {
    HtmlStringLiteral stringLiteral = new HtmlStringLiteral();
    // The chunk's position is fixed when it is added, before its value is set.
    _chunks.add(stringLiteral);
    stringLiteral.withLiteral(literal);
    return this;
  }

  public HtmlText withRawHtml(String rawHtml) {
    // This differs from withStringLiteral only in the false constructor argument.
    HtmlStringLiteral stringLiteral = new HtmlStringLiteral(false);
    _chunks.add(stringLiteral);
    stringLiteral.withLiteral(rawHtml);
    return this;
  }

  /**
   * Adds an anchor, in this position.  This is a link to another portion of the same document.
   *
   * @return Returns an {@link HtmlAnchor}, to which a label can be appended.
   */
  public HtmlAnchor addAnchor() {
    HtmlAnchor anchor = new HtmlAnchor();
    _chunks.add(anchor);
    return anchor;
  }

  @Override
  void write(Writer writer, OutputType outputType) throws IOException {
    HtmlChunkUtil.writeChunks(_chunks, writer, outputType);
  }

  /**
   * HtmlTable uses this to place an existing anchor into a cell as is.
   */
  void addChunk(HtmlPrintableChunk chunk) {
    _chunks.add(chunk);
  }
}
