package com.elnovio.pl.htmltemplate.build;

import com.elnovio.pl.htmltemplate.escape.HtmlEscaping;
import com.elnovio.pl.htmltemplate.impl.HtmlAppender;
import com.elnovio.pl.htmltemplate.impl.StringBuilderIOException;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

/**
 * Builds a string of HTML attributes. If the builder is initially empty, the
 * following will be output:
 * <pre>
 * output.append(theBuilder) --> ''
 * </pre>
 * If a single attribute <code>foo</code> with the value <code>bar</code> is
 * present, then the following is output:
 * <pre>
 * output.append(theBuilder) --> " foo='bar'"
 * </pre>
 * If the <code>foo</code> attribute is added as a flag attribute, without a
 * value, then the following is output:
 * <pre>
 * output.append(theBuilder) --> " foo"
 * </pre>
 * If two attributes <code>foo</code> with value <code>bar</code> and
 * <code>baz</code> with value <code>a&amp;b</code> are present, then the
 * following is output:
 * <pre>
 * output.append(theBuilder) --> " foo='bar' baz='a&amp;amp;b'"
 * </pre>
 *
 * Adding an attribute that is already present replaces its value.
 *
 * It is also possible to add CSS classes by hand (e.g.,
 * <code>htmlAttributeBuilder.addAttribute("class", &quot;foo bar&quot;)</code>), but
 * this discouraged in favor of using {@link CssClassBuilder}.
 *
 * @see CssClassBuilder
 */
public class HtmlAttributeBuilder extends HtmlAppender {
  // Stored as a LinkedHashMap because:
  // 1. Maps are the most convenient key-value store.
  // 2. We want to preserve the insertion order of the elements.
  // 3. We want to enforce uniqueness and the last value to win.
  private Map<String, String> _valuesByName = new LinkedHashMap<>();

  /**
   * A null value is ignored, so it never clears an existing value or flag. An empty string is kept
   * and renders as name=''. Replacing a value keeps the attribute's original position.
   */
  public HtmlAttributeBuilder addAttribute(String name, String value) {
    if (value != null) {
      _valuesByName.put(name, value);
    }
    return this;
  }

  public HtmlAttributeBuilder addConditionalAttribute(boolean condition, String name,
      String value) {
    if (condition) {
      addAttribute(name, value);
    }
    return this;
  }

  public HtmlAttributeBuilder addOptionalAttribute(String name, Optional<String> value) {
    // An empty Optional adds nothing. A present value goes through addAttribute's null check.
    value.ifPresent(v -> addAttribute(name, v));
    return this;
  }

  /**
   * A flag is stored with a null value. Passing false never removes an attribute already present.
   * Flagging a name that already has a value turns it into a bare flag.
   */
  public HtmlAttributeBuilder addFlagAttribute(String name, boolean isPresent) {
    if (isPresent) {
      _valuesByName.put(name, null);
    }
    return this;
  }

  @Override
  public boolean isEmpty() {
    return _valuesByName.isEmpty();
  }

  /**
   * Append the attributes to the given StringBuilder, as if the following
   * were called:
   * <pre>
   * builder.append(this.toString())
   * </pre>
   *
   * @return The builder.
   */
  public StringBuilder appendToBuilder(StringBuilder output) {
    try {
      appendTo(output, Context.TAG);
      return output;
    }
    catch (IOException e) {
      // Not thrown by StringBuilder
      throw new StringBuilderIOException(e);
    }
  }

  /**
   * Append the attributes to the given Appendable, as if the following were
   * called:
   * <pre>
   * output.append(this.toString())
   * </pre>
   */
  public void appendTo(Appendable output) throws IOException {
    appendTo(output, Context.TAG);
  }

  @Override
  public String toString() {
    return appendToBuilder(new StringBuilder()).toString();
  }

  @Override
  protected void appendTo(Appendable output, Context context) throws IOException {
    // Attributes only make sense inside a tag, so every other context is rejected.
    if (context != Context.TAG) {
      throw new IllegalArgumentException("HtmlAttributeBuilder can only be used within a tag");
    }

    // Example: foo='bar' followed by flag disabled renders " foo='bar' disabled". An empty builder
    // renders "".
    for (Map.Entry<String, String> entry : _valuesByName.entrySet()) {
      // Each attribute is prefixed with a space to separate it from what
      // precedes it
      output.append(" ").append(entry.getKey());

      String value = entry.getValue();
      if (value != null) {
        output.append("='");
        HtmlEscaping.appendAttributeValue(output, value);
        output.append("'");
      }
    }
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    HtmlAttributeBuilder that = (HtmlAttributeBuilder)o;
    // Map equality ignores insertion order, so two builders can be equal yet render their
    // attributes in a different order.
    return _valuesByName.equals(that._valuesByName);
  }

  @Override
  public int hashCode() {
    return _valuesByName.hashCode();
  }
}
