/*
 * Records a parse or validation error against a node, optionally with an attribute, an explicit
 * location, the causing exception and the offending value. Every constructor funnels into the
 * longest one, which hands node, location, attribute and message to XMLParseIssue and keeps only
 * the exception here. When an exception is present, the UI message gains its message and stack
 * trace.
 */
package gw.xml.parser2;

import gw.lang.parser.resources.ResourceKey;
import gw.xml.FileNameAndLineNumber;

import java.io.PrintWriter;
import java.io.StringWriter;

public class XMLParseError extends XMLParseIssue implements IXMLParseError {
  
  private Throwable _exception;
  /**
   * Stays empty unless the invalid-value constructor is used.
   */
  private String _invalidValue = "";
  
  public XMLParseError(String invalidValue, PLXMLNode node, ResourceKey messageKey, Object... messageArguments){
    this(node, null, null, null, messageKey, messageArguments);
    // Set after delegation because the shared constructor does not take the value.
    _invalidValue = invalidValue;
  }

  public XMLParseError(PLXMLNode node, ResourceKey messageKey, Object... messageArguments) {
    this(node, null, null, null, messageKey, messageArguments);
  }

  public XMLParseError(PLXMLNode node, Throwable t, ResourceKey messageKey, Object... messageArguments) {
    this(node, null, null, t, messageKey, messageArguments);
  }

  public XMLParseError(PLXMLNode node, String attribute, ResourceKey messageKey, Object... messageArguments) {
    this(node, null, attribute, null, messageKey, messageArguments);
  }

  public XMLParseError(PLXMLNode node, String attribute, Throwable t, ResourceKey messageKey, Object... messageArguments) {
    this(node, null, attribute, t, messageKey, messageArguments);
  }

  public XMLParseError(PLXMLNode node, FileNameAndLineNumber location, ResourceKey messageKey, Object... messageArguments) {
    this(node, location, null, null, messageKey, messageArguments);
  }

  public XMLParseError(PLXMLNode node, FileNameAndLineNumber location, Throwable t, ResourceKey messageKey, Object... messageArguments) {
    this(node, location, null, t, messageKey, messageArguments);
  }

  public XMLParseError(PLXMLNode node, FileNameAndLineNumber location, String attribute, ResourceKey messageKey, Object... messageArguments) {
    this(node, location, attribute, null, messageKey, messageArguments);
  }

  public XMLParseError(PLXMLNode node, FileNameAndLineNumber location, String attribute, Throwable t, ResourceKey messageKey, Object... messageArguments) {
    super(node, location, attribute, messageKey, messageArguments);
    _exception = t;
  }
  
  public String getInvalidValue() {
    return _invalidValue;
  }

  public String getUIMessage() {
    String retValue = super.getUIMessage();
    if (_exception != null) {
      StringWriter buf = new StringWriter();
      PrintWriter printer = new PrintWriter(buf);
      // The exception text follows the base message directly in parentheses, so "Bad value" with
      // cause message "x" gives "Bad value(x)", then a line "Stack trace:" and the full printed
      // trace.
      printer.append(retValue).append("(").append(_exception.getMessage()).append(")");
      printer.println();
      printer.println("Stack trace:");
      _exception.printStackTrace(printer);
      retValue = buf.toString();
    }
    return retValue;
  }

}
