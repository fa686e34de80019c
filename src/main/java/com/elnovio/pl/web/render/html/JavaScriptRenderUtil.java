package com.elnovio.pl.web.render.html;

import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.util.StringUtil;

import gw.api.system.PLConfigParameters;
import gw.datatype.DataTypes;
import gw.datatype.IDataType;
import gw.lang.reflect.IPropertyInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;

import org.apache.commons.lang.StringUtils;

/**
 *  This class contains various JavaScript utility methods
 */
public class JavaScriptRenderUtil
{
  /**
   * Evaluates to undefined and does nothing.
   */
  public static final String DO_NOTHING_JS = "void(0)";
  public static final String DELAY_ON_CHANGE_PROPERTY = "delayOnChange";
  /**
   * Guarded so the handler does nothing when window.DHTML is not defined on the page.
   */
  public static final String BUTTON_MOUSEENTER = "if(window.DHTML) {DHTML.buttonEnter(this)}";
  public static final String BUTTON_MOUSELEAVE = "if(window.DHTML) {DHTML.buttonLeave(this)}";
  public static final String BUTTON_MOUSEDOWN  = "if(window.DHTML) {DHTML.buttonPress(this)}";
  public static final String BUTTON_MOUSEUP    = "if(window.DHTML) {DHTML.buttonRelease(this)}";

  public static void printJavaScriptStart( Writer out ) {
    HTMLRenderUtil.printStartTag( out, "script");
  }

  public static void printJavaScriptEnd( Writer out ) {
    HTMLRenderUtil.printEndTag(out, "script");
  }

  /**
   * Only fieldId is quoted; fieldValue is inserted verbatim and must already be a JavaScript
   * expression. For example, ("f1", "true") gives Events.setAndRefresh('f1',true).
   */
  public static String getSetAndRefreshJavaScript(String fieldId, String fieldValue)
  {
    return new StringBuilder()
            .append("Events.setAndRefresh(")
            .append(JavaScriptRenderUtil.stringLiteral(fieldId))
            .append(',')
            .append(fieldValue)
            .append(')').toString();
  }

  public static String escapeForJavaScriptString( DisplayKey key ) {
    return escapeForJavaScriptString( key.localize());
  }

  /** return the string having all the characters escaped for use in a Javascript string delimited
   *  by single-quotes.  This does assume that a "\" has not already been escaped.
   */
  public static String escapeForJavaScriptString( String string ) {
    if (string == null || string.length() == 0) return string;
    // The builder is created only at the first character that needs escaping, so an input needing
    // none is returned as the same instance.
    StringBuilder resultBuffer = null;
    int length = string.length();

    for (int i = 0; i < length; i++) {
      char ch = string.charAt(i);
      String escape = escapeForJavaScriptString(ch);
      if (escape != null) {
        if (resultBuffer == null) {
          resultBuffer = new StringBuilder(string);
          // Keeps the unescaped prefix of characters 0..i-1 before appending the first escape.
          resultBuffer.setLength(i);
        }
        resultBuffer.append(escape);
      }
      else if (resultBuffer != null) {
        resultBuffer.append(ch);
      }
    }

    return (resultBuffer != null) ? resultBuffer.toString() : string;
  }

  /** Returns the escape sequence for an ASCII character, or null for non-ASCII characters. */
  public static String escapeForJavaScriptString( char ch ) {
    // Characters above 127 are never escaped. A null result means the character is copied
    // unchanged.
    if (ch > 127) return null;

    return StringUtil.escapeForJava(ch);
  }


  /** Writes out a string that has all of the characters escaped for use in a JavaScript
   *  literal delimited with single-quotes. */
  public static void escapeForJavaScriptString( Writer out, String string ) {
    try
    {
      if (string == null || string.length() == 0)
      {
        out.write( string );
        return;
      }

      int length = string.length();
      for (int i = 0; i < length; i++) {
        char ch = string.charAt(i);
        String escape = escapeForJavaScriptString(ch);
        if (escape != null) {
          out.write(escape);
        }
        else {
          out.write(ch);
        }
      }
    }
    catch ( IOException e )
    {
      throw new RuntimeException( e );
    }

  }


  /** return the string having all regular expression metacharacters escaped for use in a
   *  JavaScript regular expression.
   */
  private static String escapeForJavaScriptRegex( String string ) {
    if (string == null || string.length() == 0) return string;
    StringBuilder resultBuffer = null;
    int length = string.length();

    for (int i = 0; i < length; i++) {
      char ch = string.charAt(i);
      String escape = escapeForJavaScriptRegex(ch);
      if (escape != null) {
        if (resultBuffer == null) {
          resultBuffer = new StringBuilder(string);
          resultBuffer.setLength(i);
        }
        resultBuffer.append(escape);
      }
      else if (resultBuffer != null) {
        resultBuffer.append(ch);
      }
    }

    return (resultBuffer != null) ? resultBuffer.toString() : string;
  }

  private static String escapeForJavaScriptRegex( char ch ) {
    String escape = null;
    switch (ch) {
      case '\\' : escape = "\\\\\\\\"; break;
      case '.'  : escape = "\\\\."; break;
      case '['  : escape = "\\\\["; break;
      case ']'  : escape = "\\\\]"; break;
      case '^'  : escape = "\\\\^"; break;
      case '$'  : escape = "\\\\$"; break;
      case '|'  : escape = "\\\\|"; break;
      case '?'  : escape = "\\\\?"; break;
      case '*'  : escape = "\\\\*"; break;
      case '+'  : escape = "\\\\+"; break;
      case '('  : escape = "\\\\("; break;
      case ')'  : escape = "\\\\)"; break;
      case '{'  : escape = "\\\\{"; break;
      case '}'  : escape = "\\\\}"; break;
    }
    return escape;
  }

  /** return the string surrounded by single quotes, with any single quotes in the string itself escaped */
  public static String stringLiteral( DisplayKey key ) {
    return stringLiteral( key.localize());
  }

  public static String stringLiteral( String string ) {
    // Null becomes the unquoted JavaScript keyword null, not the string 'null'.
    if (string == null) return "null";
    if (string.length() == 0) return "''";
    return "'" + escapeForJavaScriptString( string ) + "'";
  }

  /**
   * Same output as stringLiteral, streamed to the writer without building the string.
   */
  public static void writeStringLiteral( String string, Writer out )
  {
    try
    {
      if (string == null)
      {
        out.write("null");
        return;
      }
      if (string.length() == 0)
      {
        out.write("''");
        return;
      }

      out.write("'");
      escapeForJavaScriptString( out, string );
      out.write("'");
    }
    catch ( IOException e )
    {
      throw new RuntimeException( e );
    }

  }

  /** return the string literal for the string with its backslashes doubled */
  public static String stringLiteralForRegex( String string ) {
    // Null is returned before backslash doubling so the keyword stays intact.
    if (string == null) return "null";
    return StringUtil.doubleBackslashes(stringLiteral( string ));
  }

  public static void addInputMaskJavaScript(Object ctx, IPropertyInfo property, String renderId, Writer out) {
    // Nothing is registered when there is no property or it has no data type.
    if (property == null) {
      return;
    }
    IDataType dataType = DataTypes.get(property);
    if (dataType == null) {
      return;
    }
    addInputMaskJavaScript(dataType.asPresentableDataType().getInputMask(ctx, property), dataType.asPresentableDataType().getPlaceholderChar(ctx, property), renderId, out);
  }

  /**
   * Writes the statement that sets the input field validator for the rendered field, for example
   * FieldValidation.setInputFieldValidator('w1', '999-99', '_'); followed by a newline. An empty
   * mask writes nothing.
   */
  public static void addInputMaskJavaScript(String inputMask, String placeholderChar, String renderId, Writer out) {
    if (StringUtils.isEmpty(inputMask)) {
      return;
    }
    try {
      out.write("FieldValidation.setInputFieldValidator('" + renderId + "', '" + inputMask + "', " + stringLiteral(placeholderChar) + ");\n");
    }
    catch ( IOException e )
    {
      throw new RuntimeException( e );
    }
  }

  public static StringBuilder encodeContentsAsJavaScriptString(InputStream is)
          throws IOException
  {
    StringBuilder sbJScriptString = new StringBuilder();
    encodeContentsAsJavaScriptString(is, sbJScriptString);
    // Closes the caller's stream once the read completes.
    is.close();
    return sbJScriptString;
  }

  /**
   * This will encode every byte of the input stream as a two digit hex escape
   */
  public static void encodeContentsAsJavaScriptString(InputStream is, StringBuilder sbData)
          throws IOException
  {
    // Use a 2K array for block reading
    byte[] bytes = new byte[2048];
    // Load data in until we finish reading
    while (true)
    {
      // Read next block of data
      int i = is.read(bytes);
      // Finish if the end of the stream
      if (i < 0)
        break;
      // Write in data read
      getJScriptStringFromBytes(sbData, bytes, i);
    }
  }

  /**
   * Turns the data in a byte array to a Java Script string representing
   * each byte as a two digit hex escape (formatted as "\x__")
   */
  public static void getJScriptStringFromBytes(StringBuilder sbData,
                                               byte[] bytes,
                                               int iSize)
  {
    for (int i = 0; i < iSize; i++)
    {
      // Masks the signed byte into 0..255: byte -1 becomes 255, written as \xff. Byte 10 becomes
      // "a", padded to \x0a.
      int iByte = bytes[i] & 0xFF;
      String strHex = Integer.toHexString(iByte);
      if (strHex.length() == 1)
        sbData.append("\\x0");
      else
        sbData.append("\\x");
      sbData.append(strHex);
    }
  }

  /** Joins the array into a JavaScript array literal*/
  public static String javaScriptArray(String[] elements, int start, int length){
    // Only the upper bound is checked. With length 3 and start 1, length 3 throws because 4 > 3.
    if (start + length > elements.length)
      throw new IllegalArgumentException("Not enough elements in array: " + "array = " + elements + " start = " + start + " length = " + length);
    StringBuilder resultBuffer = new StringBuilder();
    resultBuffer.append('[');
    for (int i = start; i < start + length; i++) {
      if (i != start) resultBuffer.append(',');
      resultBuffer.append('\'');
      resultBuffer.append(escapeForJavaScriptString(elements[i]));
      resultBuffer.append('\'');
    }
    resultBuffer.append(']');
    return resultBuffer.toString();
  }

  /** creates a comma delimited javascript argument list from a string array */
  public static String createArgumentList(String[] arguments) {
    // Arguments are joined verbatim, not quoted, so each must already be a JavaScript literal or
    // expression.
    return StringUtils.join(arguments, ",");
  }

  public static void printDefaultInputMaskPlaceHolderChar(Writer out) {
    try {
      // The configured placeholder character is quoted and escaped as a JavaScript string.
      out.write( "FieldValidation.setMaskPlaceHolderChar("+stringLiteral(PLConfigParameters.InputMaskPlaceholderCharacter.getValue())+");\n");
    }
    catch ( IOException e )
    {
      throw new RuntimeException( e );
    }
  }

}
