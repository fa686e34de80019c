package com.elnovio.pl.persistence.metadata.reader;

import com.elnovio.pl.persistence.metadata.reader.entity.MetadataTreeProcessor;

import java.util.Formatter;

import org.xml.sax.SAXParseException;

/**
 * A simple SimpleXML parser wrapper.
 * <br/><br/>
 * This class accepts a callback class called MetadataTreeProcessor which
 * processes the parse results.
 * 
 */
public abstract class WrappedXmlParser {


  static char[] UTF32BE_BOM = new char[] {'\u0000', '\ufeff'};
  static char[] UTF32LE_BOM = new char[] {'\ufffe', '\u0000' };
  static char[] UTF16BE_BOM = new char[] {'\ufeff'};
  static char[] UTF16LE_BOM = new char[] {'\ufffe'};
  static char[] UTF8_BOM = new char[] {'\uefbb', '\u00bf'};

  
  /**
   * Reads the xml input and processes the SimpleXML document tree using the
   * provided MetadataTreeProcessor callback.
   * 
   * @param fileName       the displayed name of the file.
   * @param xmlInput       the UTF encoded xml input
   * @param metadataTreeProcessor an MetadataTreeProcessor
   * @throws RuntimeException if an error occurs that prevents XML document
   *                          parsing
   */
  public abstract void parse(String fileName, String xmlInput, MetadataTreeProcessor metadataTreeProcessor);

  /**
   * Wraps the given exception in a RuntimeException whose message names the
   * file that was parsed, and adds the line and column when the cause is a
   * SAXParseException.
   *
   * @param fileName name of the file that caused the error.
   * @param e the original parse error.
   */
  protected void wrapAsRuntimeExceptionAndRethrow(String fileName, Exception e) {
    StringBuilder message = new StringBuilder("While processing file " + fileName);
    if (e.getCause() instanceof SAXParseException) {
      SAXParseException spe = (SAXParseException) e.getCause();
      Formatter formatter = new Formatter(message);
      formatter.format(": lineNumber %d; columnNumber %d; %s", spe
          .getLineNumber(), spe.getColumnNumber(), spe.getMessage());
    }

    throw new RuntimeException(message.toString(), e);
  }

}
