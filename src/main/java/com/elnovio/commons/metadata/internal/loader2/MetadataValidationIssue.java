package com.elnovio.commons.metadata.internal.loader2;

import gw.datatype.DataTypeException;
import gw.xml.FileNameAndLineNumber;
import gw.xml.XMLParseException;

/**
 * Holds a message, an exception, or both, plus the extension of the source it was reported for.
 */
public class MetadataValidationIssue
{
  private String _error;
  private Throwable _exception;

  /**
   * The file extension of the source the issue was reported for, or null if the source name has none.
   */
  private String _extension;

  /**
   * Where in the source the issue was found; 0 when unknown.
   */
  private int _lineNumber;
  private int _columnNumber;

  public MetadataValidationIssue(String error) {
    _error = error;
  }

  public MetadataValidationIssue(Throwable exception) {
    _exception = exception;
  }

  public MetadataValidationIssue(String error, DataTypeException exception){
    _error = error;
    _exception = exception;
  }

  public MetadataValidationIssue(String error, int lineNumber, int columnNumber) {
    _error = error;
    _lineNumber = lineNumber;
    _columnNumber = columnNumber;
  }

  /**
   * Takes the line and column of the given location; a null location leaves both 0.
   */
  public MetadataValidationIssue(String error, FileNameAndLineNumber location) {
    this(error, location == null ? 0 : location.getLineNumber(), location == null ? 0 : location.getColumnNumber());
  }

  public String toString()
  {
    // Either part may be absent. With both, the message comes first, directly followed by the
    // exception chain.
    return (_error != null ? _error : "")
    + (_exception != null ? getExceptionMessage(_exception) : "");
  }

  private String getExceptionMessage(Throwable e)
  {
    String errorMessage = "";
    // The whole cause chain is walked: "a" caused by "b" yields "a, b". XMLParseException messages
    // are left out, but their causes are still followed.
    while (e != null) {
      // xml parse exception should be filtered out
      if (!(e instanceof XMLParseException)) {
        errorMessage += e.getMessage() + (e.getCause() != null ? ", " : "");
      }
      e = e.getCause();
    }
    return errorMessage;
  }


  public Throwable getException() {
    return _exception;
  }

  /**
   * Sets the extension for this metadata validation issue.
   *
   * @param extension the extension.
   */
  public void setExtension(String extension) {
    _extension = extension;
  }

  /**
   * The extension for this metadata validation issue. Can be null.
   */
  public int getLineNumber() {
    return _lineNumber;
  }

  public int getColumnNumber() {
    return _columnNumber;
  }

  public String getExtension() {
    return _extension;
  }
}
