package com.elnovio.pl.htmltemplate.build;

import com.elnovio.pl.htmltemplate.impl.HtmlAppender;

import java.io.IOException;

/**
 * A value that is appended to the output without any escaping.
 */
public abstract class UnescapedValue extends HtmlAppender {
  /**
   * Creates an unescaped value; null or empty strings yield the shared empty
   * value.
   */
  public static UnescapedValue create(String value) {
    // Null and "" both map to the shared EMPTY instance, so isEmpty is true for both and no
    // separate object is allocated.
    return (value == null || value.isEmpty()) ? EMPTY : new NonEmptyUnescapedValue(value);
  }

  /**
   * Factory methods should be used to construct this class.
   */
  private UnescapedValue() {}

  @Override
  public abstract boolean isEmpty();

  /**
   * Writes nothing in any context, including TAG, so no leading space appears. Equality falls back
   * to identity, which is enough for a single shared instance.
   */
  private static final UnescapedValue EMPTY = new UnescapedValue() {
    @Override
    protected void appendTo(Appendable output, Context context) throws IOException {
      // Nothing to append
    }

    @Override
    public boolean isEmpty() {
      return true;
    }

    @Override
    public String toString() {
      return "";
    }
  };

  private static class NonEmptyUnescapedValue extends UnescapedValue {
    private final String _value;

    private NonEmptyUnescapedValue(String value) {
      _value = value;
    }

    @Override
    public boolean isEmpty() {
      return false;
    }

    @Override
    protected void appendTo(Appendable output, Context context) throws IOException {
      // In TAG context a space separates the raw text from what precedes it, as the attribute
      // builders do. In other contexts the text is written exactly as given.
      if (context == Context.TAG) {
        output.append(' ');
      }
      output.append(_value);
    }

    @Override
    public String toString() {
      return _value;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) {
        return true;
      }
      if (o == null || getClass() != o.getClass()) {
        return false;
      }
      NonEmptyUnescapedValue that = (NonEmptyUnescapedValue)o;
      return _value.equals(that._value);
    }

    @Override
    public int hashCode() {
      return _value.hashCode();
    }
  }
}
