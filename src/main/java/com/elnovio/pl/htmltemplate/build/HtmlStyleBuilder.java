package com.elnovio.pl.htmltemplate.build;

import com.elnovio.pl.htmltemplate.escape.HtmlEscaping;
import com.elnovio.pl.htmltemplate.impl.HtmlAppender;
import com.elnovio.pl.htmltemplate.impl.StringBuilderIOException;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

/**
 * Builds a semicolon-delimited string of CSS styles. If the builder is empty, the
 * following will be output:
 * <pre>
 * output.append(theBuilder) --> ''
 * </pre>
 * If a single style <code>foo</code> exists and has a value <code>bar</code>,
 * then the following is output:
 * <pre>
 * output.append("style="").append(theBuilder) --> style='foo:bar'
 * </pre>
 * If two styles <code>foo</code> and <code>baz</code> are present, then to the
 * following is output:
 * <pre>
 * output.append("style="").append(theBuilder) --> style='foo:bar;baz:qux'
 * </pre>
 *
 * Adding a style that is already present replaces its value. Multiple values
 * can be added as follows:
 * <pre>
 * new HtmlStyleBuilder().addStyle("background-color", "red blue");
 * </pre>
 * This generates the following CSS:
 * <pre>
 * background-color:red blue
 * </pre>
 */
public class HtmlStyleBuilder extends HtmlAppender {
  // Rather than using a StringBuilder, maintain a set of styles explicitly so
  // that we can enforce uniqueness and maintain the insertion order at the
  // same time.
  private Map<String, String> _stylesByName = new LinkedHashMap<>();

  /**
   * Null and empty values are dropped, so the output never holds a bare "name:". A replaced value
   * keeps the style's original position. The name itself is not checked.
   */
  public HtmlStyleBuilder addStyle(String name, String value) {
    if (value != null && !value.isEmpty())
      _stylesByName.put(name, value);
    return this;
  }

  public HtmlStyleBuilder addConditionalStyle(boolean condition, String name, String value) {
    if (condition) {
      addStyle(name, value);
    }
    return this;
  }

  public HtmlStyleBuilder addOptionalStyle(String name, Optional<String> value) {
    value.ifPresent(v -> addStyle(name, v));
    return this;
  }

  @Override
  public boolean isEmpty() {
    return _stylesByName.isEmpty();
  }

  /**
   * Append the value of the style attribute to the given StringBuilder, as if
   * the following were called:
   * <pre>
   * builder.append(this.toString())
   * </pre>
   *
   * @return The builder.
   */
  public StringBuilder appendStylesToBuilder(StringBuilder output) {
    try {
      appendStylesTo(output);
      return output;
    }
    catch (IOException e) {
      // Not thrown by StringBuilder
      throw new StringBuilderIOException(e);
    }
  }

  /**
   * Append the value of the style attribute to the given Appendable, as if
   * the following were called:
   * <pre>
   * output.append(this.toString())
   * </pre>
   */
  public void appendStylesTo(Appendable output) throws IOException {
    boolean first = true;

    // The ';' goes before every entry except the first, so there is no trailing separator:
    // color=red, width=10px gives "color:red;width:10px".
    for (Map.Entry<String, String> entry : _stylesByName.entrySet()) {
      if (first) {
        first = false;
      }
      else {
        output.append(';');
      }

      // Both the name and the value are escaped as attribute values, so a single quote cannot end
      // the style attribute.
      HtmlEscaping.appendAttributeValue(output, entry.getKey());
      output.append(':');
      HtmlEscaping.appendAttributeValue(output, entry.getValue());
    }
  }

  /**
   * Append the style attribute to the given StringBuilder, if this builder
   * isn't empty.
   *
   * @return The builder.
   */
  public StringBuilder appendStyleAttributeToBuilder(StringBuilder output) {
    try {
      appendStyleAttributeTo(output);
      return output;
    }
    catch (IOException e) {
      // Not thrown by StringBuilder
      throw new StringBuilderIOException(e);
    }
  }

  /**
   * Append the style attribute to the given Appendable, if this builder isn't
   * empty and there are values to append. If this builder is empty, then
   * nothing is appended (not even whitespace). The following would be appended
   * if there were two styles <code>foo</code> and <code>baz</code>:
   * <pre>
   *  style='foo:bar;baz:qux'
   * </pre>
   */
  public void appendStyleAttributeTo(Appendable output) throws IOException {
    if (!isEmpty()) {
      // The leading space separates the attribute from what precedes it.
      output.append(" style='");
      appendStylesTo(output);
      output.append("'");
    }
  }

  @Override
  public String toString() {
    // An empty builder returns "" without allocating a StringBuilder. Otherwise the result is the
    // same as appendStylesTo.
    return isEmpty() ? "" : appendStylesToBuilder(new StringBuilder()).toString();
  }

  @Override
  protected void appendTo(Appendable output, Context context) throws IOException {
    // In TAG context the whole style attribute is written, with its leading space. In
    // ATTRIBUTE_VALUE context only the declarations are written. Any other context is rejected.
    switch (context) {
      case TAG:
        appendStyleAttributeTo(output);
        break;
      case ATTRIBUTE_VALUE:
        appendStylesTo(output);
        break;
      default:
        throw new IllegalArgumentException(
            "HtmlStyleBuilder can only be used within a tag or an attribute value");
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
    HtmlStyleBuilder that = (HtmlStyleBuilder)o;
    // Map equality ignores order, so builders with the same styles added in a different order
    // compare equal.
    return _stylesByName.equals(that._stylesByName);
  }

  @Override
  public int hashCode() {
    return _stylesByName.hashCode();
  }
}
