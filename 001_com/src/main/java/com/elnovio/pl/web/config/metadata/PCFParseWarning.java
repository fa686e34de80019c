/*
 * Wraps a parse warning from a PCF element with the element, attribute and line offsets that
 * locate it, so it can be reported as a VerificationException.
 */
package com.elnovio.pl.web.config.metadata;

import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.VerificationException;

import gw.lang.parser.exceptions.ParseWarning;

public class PCFParseWarning extends ParseWarning implements VerificationException {

  private PCFElementConfig _config;
  private int _lineNumberOffset;
  private CharSequence _attribute;
  private int _lineReportingOffset;

  public PCFParseWarning( PCFElementConfig config, CharSequence attribute, int offset, int gosuLineOffset, ParseWarning e )
  {
    super( e );
    _config = config;
    _lineNumberOffset = offset;
    _lineReportingOffset = gosuLineOffset;
    _attribute = attribute;
  }

  @Override
  public PCFElementConfig getElement() {
    return _config;
  }

  @Override
  public int getLineNumberOffset() {
    return _lineNumberOffset;
  }

  @Override
  public CharSequence getAttribute() {
    return _attribute;
  }

  @Override
  public String getConsoleMessage() {
    // Indents each line after the first by two spaces, e.g. "a\nb" becomes "a\n  b".
    return super.getConsoleMessage().replace("\n", "\n  ");    
  }

  public int getLineReportingOffset()
  {
    return _lineReportingOffset;
  }
}
