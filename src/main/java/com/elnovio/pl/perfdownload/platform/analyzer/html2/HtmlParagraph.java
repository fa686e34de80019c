/*
 * Wraps one text literal in a paragraph element: it writes <p>, then the literal's own rendering,
 * then </p> and a newline. The literal must not be null.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.html2;

import java.io.IOException;
import java.io.Writer;

class HtmlParagraph extends HtmlPrintableChunk {

  private final HtmlStringLiteral _literal;

  HtmlParagraph(HtmlStringLiteral literal) {
    HtmlChunkUtil.validateChunkIsNotNull(literal, "Text literal");
    _literal = literal;
  }

  @Override
  void render(Writer writer) throws IOException {
    writer.write("<p>");
    _literal.render(writer);
    writer.write("</p>\n");
  }
}
