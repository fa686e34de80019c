/*
 * Wraps a Gosu parse warning raised while checking a PCF element, and records the config element,
 * the attribute, and two line offsets it came from. The constructor takes the element's file and
 * line location once, and the getters expose these values through the XML parse-issue interface.
 * getNode returns null. Equality and hashing both use the UI message and the stored location.
 * Ordering uses only the location, and a null location sorts first.
 */
package com.elnovio.pl.web.config.metadata;

import com.google.common.collect.Ordering;
import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.VerificationException;

import gw.config.CommonServices;
import gw.lang.parser.exceptions.ParseWarning;
import gw.xml.FileNameAndLineNumber;
import gw.xml.parser2.IXMLParseIssue;
import gw.xml.parser2.IXMLParseWarning;
import gw.xml.parser2.PLXMLNode;

import org.apache.commons.lang.StringUtils;

/**
 * Warning counterpart of PCFParseException. Its location comes from the config, so it is null when
 * no config was given.
 */
public class PCFParseWarning extends ParseWarning implements VerificationException, IXMLParseWarning {
  private PCFElementConfig _element;
  private FileNameAndLineNumber _fileNameAndLineNumber;
  private int _lineNumberOffset;
  private String _attribute;
  private int _lineReportingOffset;

  public PCFParseWarning( PCFElementConfig config, String attribute, int offset, int gosuLineOffset, ParseWarning e )  {
    super( e );

    _element = config;
    // The null check lets a warning be built without a config, and getElementName uses the same
    // guard.
    _fileNameAndLineNumber = config == null ? null : config.getFileAndLineNumber();
    _lineNumberOffset = offset;
    _lineReportingOffset = gosuLineOffset;
    _attribute = attribute;
  }

  public int getLineNumberOffset() {
    return _lineNumberOffset;
  }

  public PCFElementConfig getElement() {
    return _element;
  }

  /**
   * No XML node is kept, so callers must rely on the element and the location instead.
   */
  public PLXMLNode getNode() {
    return null;
  }

  public FileNameAndLineNumber getFileNameAndLineNumber() {
    return _fileNameAndLineNumber;
  }

  public String getElementName() {
    return _element == null ? null : _element.getElementName();
  }

  public String getAttribute() {
    return _attribute;
  }

  /**
   * Returns the line inherited from ParseWarning and adds neither stored offset.
   */
  public int getIssueLine() {
    return getLine();
  }

  public int getIssueColumn() {
    return getColumn();
  }

  @Override
  public String getConsoleMessage() {
    // Indents continuation lines; for example, "a\nb" becomes "a\n  b".
    return super.getConsoleMessage().replace("\n", "\n  ");
  }

  public int getLineReportingOffset() {
    return _lineReportingOffset;
  }

  /**
   * A localized note naming the attribute is prepended when the attribute is non-empty.
   */
  public String getUIMessage() {
    String retValue;
    // StringUtils.isEmpty also treats null as empty, so a null or empty attribute gets no prefix
    // and the result is the inherited message alone.
    if( (getAttribute() != null) && !StringUtils.isEmpty( getAttribute() ) )
    {
      retValue = CommonServices.getGosuLocalizationService().localize( new DisplayKey("Java.Web.PCFVerification.Base.WarningOnAttribute"), getAttribute() );
    }
    else
    {
      retValue = "";
    }
    // The localized note is joined straight onto the base message, and no separator is added here.
    retValue += super.getUIMessage();

    return retValue;
  }

  @Override
  public int compareTo(IXMLParseIssue o) {
    if (o == null) {
      //nulls last
      return -1;
    } else {
      // Only locations are compared, so two warnings at one location return 0 even when their
      // messages differ.
      return Ordering.natural().nullsFirst().compare(getFileNameAndLineNumber(), o.getFileNameAndLineNumber());
    }
  }

  @Override
  public boolean equals( Object obj )
  {
    if( !(obj instanceof PCFParseWarning) )
    {
      return false;
    }
    PCFParseWarning ex = (PCFParseWarning) obj;
    // Uses the same UI message and location that hashCode combines.
    return this.getUIMessage().equals(ex.getUIMessage())
           && (getFileNameAndLineNumber() == null
               ? ex.getFileNameAndLineNumber() == null
               : getFileNameAndLineNumber().equals(ex.getFileNameAndLineNumber()));
  }

  @Override
  public int hashCode()
  {
    int result = getUIMessage().hashCode();
    // A null location adds 0, which matches equals treating two null locations as equal.
    result = 31 * result + (getFileNameAndLineNumber() == null ? 0 : getFileNameAndLineNumber().hashCode());
    return result;
  }
}
