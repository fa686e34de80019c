package com.elnovio.codegen;

/**
 * Text being written for one source file: the language it is in and the current indentation.
 * Types are always written fully qualified, so no imports are needed.
 */
public class CGOutput {
  private final StringBuilder _text = new StringBuilder();
  private final boolean _gosu;
  private int _indent;
  private boolean _lineStart = true;

  public CGOutput(boolean gosu) {
    _gosu = gosu;
  }

  public boolean isGosu() {
    return _gosu;
  }

  public CGOutput print(String text) {
    if (_lineStart && !text.isEmpty()) {
      for (int i = 0; i < _indent; i++) {
        _text.append("  ");
      }
      _lineStart = false;
    }
    _text.append(text);
    return this;
  }

  public CGOutput println(String text) {
    print(text);
    return println();
  }

  public CGOutput println() {
    _text.append('\n');
    _lineStart = true;
    return this;
  }

  /**
   * Ends a statement: a semicolon in Java, nothing in Gosu.
   */
  public CGOutput endStatement() {
    if (!_gosu) {
      print(";");
    }
    return println();
  }

  public CGOutput indent() {
    _indent++;
    return this;
  }

  public CGOutput outdent() {
    _indent--;
    return this;
  }

  @Override
  public String toString() {
    return _text.toString();
  }
}
