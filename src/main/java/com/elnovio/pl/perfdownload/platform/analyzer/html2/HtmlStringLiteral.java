/*
 * Writes a piece of text, escaped through HTMLEscapeUtil by default; the package-private
 * constructor lets code in this package write the text raw.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.html2;

import gw.pl.util.HTMLEscapeUtil;

import java.io.IOException;
import java.io.Writer;

/**
 * Html String Literal
 */
public class HtmlStringLiteral extends HtmlPrintableChunk {

  private final boolean _toEscape;
  private final String _literal;

  public HtmlStringLiteral(String literal) {
    this(true, literal);
  }

  HtmlStringLiteral(boolean toEscape, String literal) {
    this._toEscape = toEscape;
    this._literal = literal;
  }

  @Override
  void render(Writer writer) throws IOException {

    // A null literal is rendered as a single space.
    String literal = _literal == null ? " " : _literal;
    if (_toEscape) {
      writer.write(HTMLEscapeUtil.escape(literal));
    } else {
      // Written unchanged, so any markup in the text reaches the page as it is.
      writer.write(literal);
    }
  }
}
