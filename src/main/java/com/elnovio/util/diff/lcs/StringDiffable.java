package com.elnovio.util.diff.lcs;

/**
 * A line of text as an element of a diff; two are the same when their text is equal.
 */
public final class StringDiffable {
  private final String _text;

  public StringDiffable(String text) {
    _text = text;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof StringDiffable && _text.equals(((StringDiffable) o)._text);
  }

  @Override
  public int hashCode() {
    return _text.hashCode();
  }

  @Override
  public String toString() {
    return _text;
  }
}
