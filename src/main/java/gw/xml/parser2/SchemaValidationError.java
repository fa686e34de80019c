/*
 * Holds one schema problem: the node's location and element name, taken when the error is built,
 * plus a message. equals and hashCode use only location and message, so two errors with the same
 * text at the same location collapse into one in SchemaValidationResults. Sorting goes by file
 * name and line number.
 */
package gw.xml.parser2;

import com.elnovio.pl.web.config.PCFElementConfig;

import gw.lang.parser.IParseIssue;
import gw.xml.FileNameAndLineNumber;

import org.apache.commons.lang.ObjectUtils;

public class SchemaValidationError implements IVerificationError
{
  private String _message;
  private FileNameAndLineNumber _location;
  private String _elementName;

  /**
   * Copies the node's values now, so later changes to the node do not alter the error.
   */
  public SchemaValidationError( PLXMLNode node, String message )
  {
    _location = node.getLocation();
    _elementName = node.getElementName();
    _message = message;
  }

  public FileNameAndLineNumber getFileNameAndLineNumber()
  {
    return _location;
  }

  public PCFElementConfig getConfig() {
    return null;
  }

  public String getMessage()
  {
    return _message;
  }

  public String getAttribute()
  {
    return null;
  }

  public IParseIssue getIssue()
  {
    return null;
  }

  public int getIssueLine()
  {
    return 1;
  }

  public int getIssueColumn()
  {
    return 0;
  }

  public FileNameAndLineNumber getLocation()
  {
    return _location;
  }

  public String getElementName()
  {
    return _elementName;
  }

  @Override
  public String toString()
  {
    return _location + " - " + _elementName + " - " + _message;
  }

  /**
   * A null argument sorts before this error. An error without a location sorts after the other
   * one, and otherwise the two locations decide the order.
   */
  public int compareTo( IVerificationError o )
  {
    if ( o == null )
    {
      return -1;
    }
    if ( getFileNameAndLineNumber() == null )
    {
      return 1;
    }

    return getFileNameAndLineNumber().compareTo( o.getFileNameAndLineNumber() );
  }
  
  public boolean equals(Object obj) {
    if(obj instanceof SchemaValidationError) {
      return ObjectUtils.equals(_location, ((SchemaValidationError)obj)._location)
        && ObjectUtils.equals(_message, ((SchemaValidationError)obj)._message);
    } else {
      return false;
    }
  }
  
  /**
   * Matches equals by leaving out the element name; a null part contributes 0.
   */
  public int hashCode() {
    return 
      ( _location == null ? 0 : _location.hashCode() * 17 ) +
      ( _message == null ? 0 : _message.hashCode() );
  }
}
