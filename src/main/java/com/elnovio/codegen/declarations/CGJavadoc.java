/*
 * Collects free text and an optional deprecation note, then writes them as one doc comment block,
 * or writes nothing when both are empty.
 */
package com.elnovio.codegen.declarations;

import com.elnovio.codegen.CGOutput;

/**
 * The doc comment of a declaration (its {@code @deprecated} tag; the generators annotate the declaration
 * with {@code @Deprecated} themselves).
 */
public class CGJavadoc {
  private final StringBuilder _text = new StringBuilder();
  private String _deprecated;

  public CGJavadoc append(String text) {
    if (text != null) {
      _text.append(text);
    }
    return this;
  }

  public CGJavadoc addDeprecated(String text) {
    // A null note becomes "", so the tag is still written and isDeprecated returns true.
    _deprecated = text == null ? "" : text;
    return this;
  }

  public boolean isDeprecated() {
    return _deprecated != null;
  }

  public boolean isEmpty() {
    return _text.length() == 0 && _deprecated == null;
  }

  void write(CGOutput out) {
    if (isEmpty()) {
      return;
    }
    out.println("/**");
    String text = _text.toString();
    if (!text.isEmpty()) {
      // The -1 limit keeps trailing empty pieces: "a\n" gives "a" and "", written as " * a" and "
      // *".
      for (String line : text.split("\n", -1)) {
        out.println(line.isEmpty() ? " *" : " * " + line.replace("*/", "*&#47;"));
      }
    }
    if (_deprecated != null) {
      out.println(" * @deprecated " + _deprecated.replace("*/", "*&#47;"));
    }
    out.println(" */");
  }
}
