package com.elnovio.pl.htmltemplate.build;

import com.elnovio.pl.htmltemplate.escape.HtmlEscaping;
import com.elnovio.pl.htmltemplate.impl.HtmlAppender;
import com.elnovio.pl.htmltemplate.impl.StringBuilderIOException;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.Set;

/**
 * Builds a space-separated string of CSS classes. If the builder is empty, the
 * following will be output:
 * <pre>
 * output.append(theBuilder) --> ''
 * </pre>
 * If a single class <code>foo</code> exists, then the following is output:
 * <pre>
 * output.append("class="").append(theBuilder) --> class='foo'
 * </pre>
 * If two classes <code>foo</code> and <code>bar</code> are present, then to the
 * following is output:
 * <pre>
 * output.append("class="").append(theBuilder) --> class='foo bar'
 * </pre>
 */
public class CssClassBuilder extends HtmlAppender {
  // Rather than using a StringBuilder, maintain a set of class names explicitly
  // so that we can enforce uniqueness and maintain the insertion order at
  // the same time.
  private Set<String> _cssClasses = new LinkedHashSet<>();

  /**
   * Null and empty names are ignored, so the output never holds a blank class. Re-adding an
   * existing name keeps it at its first position.
   */
  public CssClassBuilder addClass(String cssClass) {
    if (cssClass != null && !cssClass.isEmpty())
      _cssClasses.add(cssClass);
    return this;
  }

  /**
   * Null elements are skipped by addClass, but a null array throws NullPointerException in the
   * loop.
   */
  public CssClassBuilder addClasses(String... cssClasses) {
    for (String cssClass : cssClasses) {
      addClass(cssClass);
    }
    return this;
  }

  public CssClassBuilder addConditionalClass(boolean condition, String cssClass) {
    if (condition) {
      addClass(cssClass);
    }
    return this;
  }

  /**
   * An empty Optional adds nothing. A present empty string is still dropped by addClass.
   */
  public CssClassBuilder addOptionalClass(Optional<String> cssClass) {
    cssClass.ifPresent(this::addClass);
    return this;
  }

  @Override
  public boolean isEmpty() {
    return _cssClasses.isEmpty();
  }

  /**
   * Append the value of the class attribute to the given StringBuilder, as if
   * the following were called:
   * <pre>
   * builder.append(this.toString())
   * </pre>
   *
   * @return The builder.
   */
  public StringBuilder appendClassesToBuilder(StringBuilder output) {
    try {
      appendClassesTo(output);
      return output;
    }
    catch (IOException e) {
      // Not thrown by StringBuilder
      throw new StringBuilderIOException(e);
    }
  }

  /**
   * Append the value of the class attribute to the given Appendable, as if
   * the following were called:
   * <pre>
   * output.append(this.toString())
   * </pre>
   */
  public void appendClassesTo(Appendable output) throws IOException {
    boolean first = true;

    // The space goes before every class except the first, so there is no leading or trailing
    // space: foo, bar gives "foo bar".
    for (String cssClass : _cssClasses) {
      if (first) {
        first = false;
      }
      else {
        output.append(' ');
      }
      // Each name is escaped as an attribute value, so a single quote in a name cannot end the
      // single-quoted attribute.
      HtmlEscaping.appendAttributeValue(output, cssClass);
    }
  }

  /**
   * Append the class attribute to the given StringBuilder, if this builder
   * isn't empty.
   *
   * @return The builder.
   */
  public StringBuilder appendClassAttributeToBuilder(StringBuilder output) {
    try {
      appendClassAttributeTo(output);
      return output;
    }
    catch (IOException e) {
      // Not thrown by StringBuilder
      throw new StringBuilderIOException(e);
    }
  }

  /**
   * Append the class attribute to the given Appendable, if this builder isn't
   * empty and there are values to append. If this builder is empty, then
   * nothing is appended (not even whitespace). The following would be appended
   * if there were two classes <code>foo</code> and <code>bar</code>:
   * <pre>
   *  class='foo bar'
   * </pre>
   */
  public void appendClassAttributeTo(Appendable output) throws IOException {
    // An empty builder writes nothing at all, so a tag never gets a stray space or an empty
    // class=''.
    if (!isEmpty()) {
      output.append(" class='");
      appendClassesTo(output);
      output.append("'");
    }
  }

  @Override
  public String toString() {
    return isEmpty() ? "" : appendClassesToBuilder(new StringBuilder()).toString();
  }

  @Override
  protected void appendTo(Appendable output, Context context) throws IOException {
    // In TAG context the whole attribute is written, with its leading space. In ATTRIBUTE_VALUE
    // context only the names are written. Any other context is rejected.
    switch (context) {
      case TAG:
        appendClassAttributeTo(output);
        break;
      case ATTRIBUTE_VALUE:
        appendClassesTo(output);
        break;
      default:
        throw new IllegalArgumentException(
            "CssClassBuilder can only be used within an attribute value or a tag");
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
    CssClassBuilder that = (CssClassBuilder)o;
    // Set equality ignores order, so builders holding foo,bar and bar,foo are equal even though
    // they render differently.
    return _cssClasses.equals(that._cssClasses);
  }

  @Override
  public int hashCode() {
    return _cssClasses.hashCode();
  }
}
