/*
 * Writes HTML to a Writer through static helpers, and builds small HTML strings: escaped text,
 * text with tags stripped, and text padded with non-breaking spaces. A tag is built in three
 * steps: printTagPrefix writes the open bracket and name, printAttribute adds each attribute, and
 * printTagSuffix closes the bracket. The start-tag, div, span, label and spacer helpers all follow
 * that sequence, and printEndTag writes the closer. Callers must call these in order and balance
 * the elements they open. Most writers wrap IOException in RuntimeException; only the two
 * printEscapedDisplayKey overloads declare it.
 */
package com.elnovio.pl.web.render.html;

import com.elnovio.commons.util.PerlUtil;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.web.widget.LabeledValue;
import com.elnovio.util.ArgCheck;
import com.elnovio.util.HTMLEscapeUtil;

import java.io.IOException;
import java.io.Writer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

/** Static methods to render HTML. */
public class HTMLRenderUtil
{

  // Marks an attribute that is written as a bare name without a value.
  public static final String NO_VALUE = "\0";

  public static final String NBSP   = "&nbsp;";
  public static final String BSP   = "&#32;";

  public static final String BR = "<br>";
  public static final String URL_PARAMETER_SEPARATOR = "&";

  private HTMLRenderUtil()
  {
    // do nothing
  }

  public static String escape( String strContent )
  {
    return HTMLEscapeUtil.escape( strContent );
  }

  public static String removeTags(String s) {
    return removeTags(s,false);
  }

  public static String removeTags(String s, final boolean breaksAsSpaces)
  {
    if(s == null) {
      return null;
    }
    String results = s;
    // Text with no '<' cannot hold a tag, so the regex passes are skipped and the same string is
    // returned.
    if ( results.indexOf( "<" ) == -1 ) {
      return results;
    }
    if (breaksAsSpaces) {
      // Opening br, hr and p tags, in any case and with attributes, become one space so that
      // neighbouring words stay apart: "a<br/>b" gives "a b", where the plain pass gives "ab".
      // Closing tags such as "</p>" begin with "</" and are left to the next pass.
      results = PerlUtil.instance().substitute("s/<(br|hr|p)[^>]*>/ /gi", results);
      if ( results.indexOf( "<" ) == -1 ) {
        return results;
      }
    }
    // Removes each remaining "<...>" run. Text after a '<' with no later '>' is kept, because the
    // pattern needs a closing '>'.
    results = PerlUtil.instance().substitute("s/<[^>]*>//g", results);
    return results;
  }


  /**
   * A null value writes nothing, so optional attributes can be passed unchecked. NO_VALUE writes
   * only the name. Any other value is attribute-escaped and double-quoted, so name "id" with value
   * "a" writes ` id="a"` with a leading space.
   */
  public static void printAttribute( Writer out, String name, String value) {
    if ( value == null ) return;
    try {
      out.write(' ');
      out.write(name);
      if ( !value.equals(NO_VALUE)) {
        out.write("=\"");
        out.write(HTMLEscapeUtil.escapeAttribute( value ));
        out.write("\"");
      }
    }
    catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Each row is {name} for a bare attribute or {name, value}; any other length throws
   * IllegalArgumentException. Rows are written in array order, and a pair with a null value is
   * dropped.
   */
  public static void printAttributes( Writer out, String[][] namesAndValues) {
    if ( namesAndValues == null ) return;
    for ( int i = 0; i < namesAndValues.length ; i++) {
      String[] nameAndValue = namesAndValues[i];
      if ( nameAndValue.length == 1 )
      {
        printAttribute( out, nameAndValue[0], NO_VALUE);
      } else
      if ( nameAndValue.length == 2 )
      {
        printAttribute( out, nameAndValue[0], nameAndValue[1]);
      } else {
        throw new IllegalArgumentException( "HTMLUtil.printAttributes: Bad name value pair: " + Arrays.asList( nameAndValue));
      }
    }
  }

  /**
   * Writes one option per entry in array order. Only an option whose value equals value gets a
   * bare selected attribute, so a null value selects none. Labels are HTML-escaped as element
   * text.
   */
  public static void printSelectOptions(Writer out, LabeledValue[] options, String value) {
    for (int i = 0 ; i < options.length ; i++ ) {
      LabeledValue option = options[i];
      printTagPrefix( out, "option");
      printAttribute( out, "value", option.getValue());
      if ( value != null && option.getValue().equals(value)) {
        printAttribute(out, "selected", HTMLRenderUtil.NO_VALUE);
      }
      printTagSuffix(out);
      try {
        out.write(escape(option.getLabel()));
      }
      catch ( IOException e ) {
        throw new RuntimeException(e);
      }
      printEndTag( out, "option");
    }
  }

  /**
   * Any null argument drops its attribute, because printAttribute skips null values.
   */
  public static void printHiddenInput(Writer out, String value, String propertyName, String renderId, String style, String onChange) {
    String[][] attributes = {{"type","hidden"}, {"name", propertyName}, {"id", renderId},
        {"class", style}, {"value", value}, {"onChange", onChange}};
    printStartTag(out, "input", attributes);
  }

  public static void printTagPrefix( Writer out, String tagName ) {

    try {
      out.write('<');
      out.write(tagName);
    }
    catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  public static void printTagSuffix( Writer out ) {
    printTagSuffix(out,false);
  }

  /**
   * True gives a self-closing "/>", false a plain ">".
   */
  public static void printTagSuffix( Writer out, boolean endsTag ) {

    try {
      out.write(endsTag ? "/>" : ">" );
    }
    catch (IOException e) {
      throw new RuntimeException(e);
    }
  }


  public static void printEndTag(Writer out, String tagName) {
    try {
      out.write("</");
      out.write(tagName);
      out.write('>');
    }
    catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  public static void printStartTag(Writer out, String tagName, String attrName1, String value1) {
    printTagPrefix(out,tagName);
    printAttribute(out, attrName1, value1);
    printTagSuffix(out);
  }

  public static void printStartTag(Writer out, String tagName, String attrName1, String value1, String attrName2, String value2) {
    printTagPrefix(out,tagName);
    printAttribute(out, attrName1, value1);
    printAttribute(out, attrName2, value2);
    printTagSuffix(out);
  }

  /**
   * Pairs the flat list into rows, so ("a","1","b","2") becomes {{"a","1"},{"b","2"}}. An odd
   * count is rejected by ArgCheck before any output.
   */
  public static void printStartTag(Writer out,  String tagName, String... attrs) {
    ArgCheck.isTrue(attrs.length % 2 == 0, "attrs");
    String[][] attributes = new String[attrs.length/2][2];
    for (int i=0;i<attrs.length;i+=2) {
      attributes[i/2][0] = attrs[i];
      attributes[i/2][1] = attrs[i+1];
    }
    printStartTag(out, tagName, attributes);
  }

  public static void printStartTag(Writer out,  String tagName, String[][] attributes) {
    printStartTag(out, tagName, attributes, (String[][]) null);
  }

  /**
   * The prefix is written before merging, so a failure while merging leaves a partial tag in the
   * writer.
   */
  public static void printStartTag(Writer out,  String tagName, String[][] attributes, String[][] additionalAttributes) {
    printTagPrefix( out, tagName);
    if (additionalAttributes != null) {
      // attributes override additionalAttributes with the same name
      HashMap attrMap = new HashMap();
      for (int i = 0; i < additionalAttributes.length; i++) {
        String[] attr = additionalAttributes[i];
        attrMap.put(attr[0], attr[1]);
      }
      if (attributes != null) {
        for (int i = 0; i < attributes.length; i++) {
          String[] attr = attributes[i];
          attrMap.put(attr[0], attr[1]);
        }
      }
      String[][] allAttributes = new String[attrMap.size()][2];
      int i = 0;
      for (Iterator iterator = attrMap.keySet().iterator(); iterator.hasNext(); ) {
        Object key = iterator.next();
        allAttributes[i++] = new String[]{(String) key, (String) attrMap.get(key)};
      }
      attributes = allAttributes;
    }
    printAttributes(out, attributes);
    printTagSuffix( out);
  }

  public static void printStartTag(Writer out, String tagName) {
    printTagPrefix( out, tagName);
    printTagSuffix( out);
  }

  public static void printTag(Writer out, String tagName, String attrName, String attrValue, String contents) {
    printTag(out,tagName, attrName, attrValue, contents, true);
  }

  /**
   * When escape is false, contents are written raw, and the caller must supply valid markup.
   */
  public static void printTag(Writer out, String tagName, String attrName, String attrValue, String contents, boolean escape) {
    printStartTag(out, tagName, attrName, attrValue);

    try {
      out.write(escape ? escape(contents) : contents);
    }
    catch (IOException e) {
      throw new RuntimeException(e);
    }

    printEndTag(out, tagName);
  }

  public static void printTag(Writer out, String tagName, String[][] attributes, String contents) {
    printTag(out,tagName,attributes,contents,true);
  }

  public static void printTag(Writer out, String tagName, String[][] attributes, String contents, boolean escapeContents) {
    printStartTag(out, tagName, attributes);
    try {
      out.write(escapeContents ? escape(contents) : contents);
    }
    catch (IOException e) {
      throw new RuntimeException(e);
    }
    printEndTag(out, tagName);
  }

  public static void printEscapedDisplayKey(Writer out, DisplayKey key) throws IOException {
    printEscapedDisplayKey(out, key.getTag());
  }

  public static void printEscapedDisplayKey(Writer out, String keyName) throws IOException {
    out.write(getEscapedDisplayString(keyName));
  }

  public static String getEscapedDisplayString(DisplayKey key) {
    return getEscapedDisplayString(key.getTag());
  }

  /**
   * Looks the key up in the locale properties and HTML-escapes the text it finds.
   */
  public static String getEscapedDisplayString(String keyName) {
    String string = PLDependencies.getLocales().getProperty(keyName);
    return escape(string);
  }

  /**
   * Wraps s in pad "&nbsp;" on each side. For example, pad("x", 2) gives
   * "&nbsp;&nbsp;x&nbsp;&nbsp;", with capacity 1 + 2*2*6 = 25. A negative pad returns s unchanged.
   */
  public static String pad(String s, int pad) {
    //how many characters will this string be?
    if (pad < 0) return s;
    StringBuffer newString = new StringBuffer(s.length()+(pad*2*"&nbsp;".length()));

    newString.append(s);
    for (int i = 0; i < pad; i ++) {
      // Prepending with insert(0) on each pass mirrors the append, so both sides gain one entity
      // per iteration.
      newString.insert(0, "&nbsp;");
      newString.append("&nbsp;");
    }

    return newString.toString();
  }


  public static void printNewLine(Writer out) {
    try {
      out.write("\n");
    }
    catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * A null width or height leaves that attribute out. The image path is fixed and relative.
   */
  public static void printSpacer(Writer out, String width, String height) {
    printTagPrefix(out, "img");
    printAttribute( out, "src", "images/trans_pixel.gif");
    printAttribute( out, "width", width);
    printAttribute( out, "height", height);
    printAttribute( out, "border", "0");
    printTagSuffix(out);

  }

  public static void printSpacerCell(Writer out, String width, String height) {
    TableRenderUtil.printTableCellStart( out);
    printSpacer(out, width, height);
    TableRenderUtil.printTableCellEnd( out);
  }

  public static void openDiv(Writer out, String id) {
    openDiv(out, id, null);
  }
  public static void openDiv(Writer out, String id, String className) {
    openDiv(out, id, className, null);
  }
  public static void openDiv(Writer out, String id, String className, String styleOverrides) {
    printDivOrSpan(out, id, className, styleOverrides, "div");
  }

  public static void openSpan(Writer out, String id) {
    openSpan(out, id, null);
  }
  public static void openSpan(Writer out, String id, String className) {
    openSpan(out, id, className, null);
  }
  public static void openSpan(Writer out, String id, String className, String styleOverrides) {
    printDivOrSpan(out, id, className, styleOverrides, "span");
  }

  public static void openLabel(Writer out, String forId) {
    printTagPrefix(out, "label");
    printAttribute(out, "for", forId);
    printTagSuffix(out);
  }

  /**
   * Shared by the div and span openers. A null id, class or style is left out, so a null id with
   * class "x" gives <div class="x">.
   */
  private static void printDivOrSpan(Writer out, String id, String className,
      String styleOverrides, String tagName) {
    printTagPrefix(out, tagName);
    printAttribute(out, "id", id);
    if (className != null) {
      printAttribute(out, "class",className);
    }
    if (styleOverrides != null) {
      printAttribute(out, "style", styleOverrides);
    }
    printTagSuffix(out);
  }

  public static void printSpan(Writer out, String id, String className) {
    printDivOrSpan(out, id, className, null, "span");
  }

  public static void closeDiv(Writer out) {
    printEndTag(out, "div");
  }

  public static void closeSpan(Writer out) {
    printEndTag(out, "span");
  }

  public static void closeLabel(Writer out) {
    printEndTag(out, "label");
  }

  /**
   * Leaves two divs open, the outer container and the inner one whose id is renderId, so it must
   * be paired with renderContainerEnd. For renderId "w1" and styleClass "box" it writes div
   * "w1_container" of class "box", then div "box_top" with empty spans "box_top_left" and
   * "box_top_right", and then opens div "w1".
   */
  public static void renderContainerBegin(Writer out, String renderId, String styleClass) {
    openDiv(out, renderId + "_container", styleClass);
    openDiv(out, null, styleClass + "_top");
    openSpan(out, null, styleClass + "_top_left");
    closeSpan(out);
    openSpan(out, null, styleClass + "_top_right");
    closeSpan(out);
    closeDiv(out);
    openDiv(out, renderId);
  }
  /**
   * The first closeDiv closes the inner renderId div that renderContainerBegin left open. The
   * bottom row follows, and the last closeDiv closes the outer container. styleClass must match
   * the one given to renderContainerBegin so that the _bottom classes line up with the _top ones.
   */
  public static void renderContainerEnd(Writer out, String styleClass) {
    closeDiv(out);
    openDiv(out, null, styleClass + "_bottom");
    openSpan(out, null, styleClass + "_bottom_left");
    closeSpan(out);
    openSpan(out, null, styleClass + "_bottom_right");
    closeSpan(out);
    closeDiv(out);
    closeDiv(out);
  }
}
