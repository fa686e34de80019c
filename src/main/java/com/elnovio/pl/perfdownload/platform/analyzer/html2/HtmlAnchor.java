package com.elnovio.pl.perfdownload.platform.analyzer.html2;

import java.io.IOException;
import java.io.Writer;

/**
 * An anchor on HTML page that can be jumped to or linked to.  Once an anchor has been put on a page,
 * links to the page can target the anchor using a '#' name suffix, as in "page123.html#myanchor".
 *
 *
 */
public class HtmlAnchor extends HtmlPrintableChunk {
  private final String _anchorName;
  private final HtmlStringLiteral _anchorText;

  /**
   * The name is required; the text may be null, giving an empty anchor that still works as a jump
   * target.
   */
  HtmlAnchor(String anchorName, HtmlStringLiteral anchorText) {
    HtmlChunkUtil.validateAttributeIsNotNull(anchorName, "Name for anchor");
    _anchorName = anchorName;
    _anchorText = anchorText;
  }


  @Override
  void render(Writer writer) throws IOException {
    writer.write("<a name=\"");
    writer.write(_anchorName);
    writer.write("\">");
    if (_anchorText != null) {
      _anchorText.render(writer);
    }
    writer.write("</a>\n"); //add new line to separate anchors
  }
}
