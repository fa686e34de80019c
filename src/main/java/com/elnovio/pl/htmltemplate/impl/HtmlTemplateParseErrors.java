/*
 * Collects lexer and parser syntax errors, together with errors added by the parse tree walk, into
 * one list tagged with the template name. The constructor installs a single shared listener on
 * both the lexer and the parser. throwIfErrorsExist then hands the whole list to
 * HtmlTemplateParseException.
 */
package com.elnovio.pl.htmltemplate.impl;

import com.elnovio.pl.htmltemplate.HtmlTemplateParseException;
import com.elnovio.pl.htmltemplate.antlr.HtmlLexer;
import com.elnovio.pl.htmltemplate.antlr.HtmlParser;

import java.util.ArrayList;
import java.util.List;

import org.antlr.v4.runtime.BaseErrorListener;
import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.Recognizer;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Helper class for tracking parser and lexer errors.
 */
class HtmlTemplateParseErrors {

  private final String _templateName;
  private final List<HtmlTemplateParseException.Error> _errors = new ArrayList<>();

  HtmlTemplateParseErrors(String templateName, HtmlLexer lexer, HtmlParser parser) {
    _templateName = templateName;

    BaseErrorListener listener = new BaseErrorListener() {
      @Override
      public void syntaxError(Recognizer<?, ?> recognizer, Object offendingSymbol, int line, int charPositionInLine, String msg, RecognitionException e) {
        // ANTLR reports charPositionInLine from zero, so one is added to give a one-based column:
        // position 0 becomes column 1.
        add(line, charPositionInLine + 1, msg);
      }
    };

    // The default listeners are removed first, so ANTLR's own console reporting stops and both
    // recognizers report only into this list.
    lexer.removeErrorListeners();
    parser.removeErrorListeners();
    lexer.addErrorListener(listener);
    parser.addErrorListener(listener);
  }

  void add(TerminalNode errantNode, String message) {
    // Takes the position from the node's token and applies the same one-based column shift as the
    // syntax-error path.
    add(errantNode.getSymbol().getLine(), errantNode.getSymbol().getCharPositionInLine() + 1, message);
  }

  void add(int line, int column, String message) {
    _errors.add(new HtmlTemplateParseException.Error(_templateName, line, column, message));
  }

  void throwIfErrorsExist() {
    HtmlTemplateParseException.throwIfErrors(_errors);
  }
}
