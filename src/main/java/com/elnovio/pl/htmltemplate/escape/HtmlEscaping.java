package com.elnovio.pl.htmltemplate.escape;

import com.elnovio.pl.htmltemplate.impl.StringBuilderIOException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Escaping utilities for encoding HTML.
 */
public class HtmlEscaping {
  /**
   * A table mapping low ascii characters to their html escapes.
   */
  private static final String[] HTML_LOOKUP = htmlLookupBuilder().build();
  /**
   * The same table as HTML_LOOKUP, except that a newline becomes "<br>".
   */
  private static final String[] HTML_LOOKUP_WITH_NEWLINE = htmlLookupBuilder()
      .add('\n', "<br>").build();

  /**
   * Escape text for HTML embedding.
   *
   * @return The builder.
   */
  public static StringBuilder appendHtmlNoLineBreaksToBuilder(StringBuilder output, String string) {
    try {
      escapeInternal(output, string, HTML_LOOKUP);
      return output;
    }
    catch (IOException e) {
      // Not thrown by StringBuilder
      throw new StringBuilderIOException(e);
    }
  }
  
  public static void appendHtmlNoLineBreaks(Appendable output, String string)
      throws IOException {
    escapeInternal(output, string, HTML_LOOKUP);
  }

  public static StringBuilder appendHtmlWithLineBreaksToBuilder(StringBuilder output,
      String string) {
    try {
      escapeInternal(output, string, HTML_LOOKUP_WITH_NEWLINE);
      return output;
    }
    catch (IOException e) {
      // Not thrown by StringBuilder
      throw new StringBuilderIOException(e);
    }
  }

  public static void appendHtmlWithLineBreaks(Appendable output, String string)
      throws IOException {
    escapeInternal(output, string, HTML_LOOKUP_WITH_NEWLINE);
  }

  /**
   * Escape attributes for HTML embedding.
   *
   * @return The builder.
   */
  public static StringBuilder appendAttributeValueToBuilder(StringBuilder output, String string) {
    try {
      escapeInternal(output, string, ATTRIBUTE_LOOKUP);
      return output;
    }
    catch (IOException e) {
      // Not thrown by StringBuilder
      throw new StringBuilderIOException(e);
    }
  }
  
  public static void appendAttributeValue(Appendable output, String string)
      throws IOException {
    escapeInternal(output, string, ATTRIBUTE_LOOKUP);
  }

  /**
   * Escape input values for HTML embedding; newlines become spaces.
   * 
   * @return The builder.
   */
  public static StringBuilder appendInputValueToBuilder(StringBuilder output, String string) {
    try {
      escapeInternal(output, string, ATTRIBUTE_LOOKUP_WITH_NEWLINE);
      return output;
    }
    catch (IOException e) {
      // Not thrown by StringBuilder
      throw new StringBuilderIOException(e);
    }
  }

  public static void appendInputValue(Appendable output, String string) throws IOException {
    escapeInternal(output, string, ATTRIBUTE_LOOKUP_WITH_NEWLINE);
  }

  /**
   * A table to lookup the attribute escape for a character.
   */
  private static final String[] ATTRIBUTE_LOOKUP = attributeLookupBuilder().build();
  /**
   * The same table as ATTRIBUTE_LOOKUP, except that a newline becomes a space, so a value stays on
   * one line.
   */
  private static final String[] ATTRIBUTE_LOOKUP_WITH_NEWLINE = attributeLookupBuilder()
      .add('\n', " ").build();

  /**
   * Escape HTML in a string into a destination Appendable. A carriage return
   * is dropped only when it is followed by a newline.
   *
   * @param string Arbitrary string to be added to the HTML response.
   * @param lookup
   *          An array mapping characters that should be escaped to escape
   *          sequences. For example:
   *          
   *          <pre>
   *            lookup['&lt'] = "&amp;lt;"
   *          </pre>
   */
  private static void escapeInternal(Appendable output, String string, String[] lookup)
      throws IOException {
    // Null and empty input both write nothing.
    if (string == null || string.length() == 0) {
      return; // No input no output.
    }
    
    final int length = string.length();
    int index = 0;
    while (index < length) {
      char ch = string.charAt(index);
      // The table only reaches the highest mapped character, so any character past its end, and
      // any unmapped slot, is written unchanged.
      String escape = (ch < lookup.length) ? lookup[ch] : null;
      if (escape == null) {
        output.append(ch);
      }
      else if (ch == '\r' && !(index + 1 < length && string.charAt(index + 1) == '\n')) {
        output.append(ch);
      }
      else {
        output.append(escape);
      }
      ++index;
    }
  }

  /**
   * Throwing here blocks instantiation even through reflection.
   */
  private HtmlEscaping() {
    throw new UnsupportedOperationException("Must not be instantiated");
  }

  /**
   * These entries are shared by both table families. The '\r' entry is an empty string, which
   * escapeInternal applies only before a newline.
   */
  private static LookupBuilder basicLookupBuilder() {
    return new LookupBuilder()
        .add('&', "&amp;")
        .add('"', "&quot;")
        .add('\r', "")
        ;
  }

  /**
   * '<' and '>' are not in this table and pass through attribute values unescaped.
   */
  private static LookupBuilder attributeLookupBuilder() {
    // Attribute values are quoted with single quotes, so those are escaped.
    return basicLookupBuilder()
        .add('\'', "&#39;");
  }

  /**
   * The single quote is not in this table, so text escaped this way must not be placed inside a
   * single-quoted attribute.
   */
  private static LookupBuilder htmlLookupBuilder() {
    return basicLookupBuilder()
        .add('<', "&lt;")
        .add('>', "&gt;");
  }

  private static class LookupBuilder {
    private int _length = 0;
    private Map<Character, String> _escapes = new HashMap<>();

    /**
     * The array length grows to the highest character plus one: adding '>' (62) makes it at least
     * 63. Adding the same character again replaces its escape.
     */
    public LookupBuilder add(char ch, String escape) {
      _escapes.put(ch, escape);
      if ((int)ch + 1 > _length)
        _length = (int)ch + 1;
      return this;
    }

    public String[] build() {
      // Slots with no mapping stay null, which escapeInternal treats as "write the character
      // itself".
      String[] result = new String[_length];
      for (Map.Entry<Character, String> entry : _escapes.entrySet()) {
        result[entry.getKey()] = entry.getValue();
      }
      return result;
    }
  }
}
