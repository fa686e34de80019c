/*
 * Holds one XML parse problem: a resource key with its arguments, an optional attribute name, and
 * a location, which is either given explicitly or taken from the node. The class formats this at
 * three levels. getUIMessage localizes the key, getPlainMessage appends the file and line, and
 * getConsoleMessage also appends source lines read from the file. Issues are ordered by location
 * with null locations first. Equality uses the key, arguments, attribute and location.
 */
package gw.xml.parser2;

import com.google.common.collect.Ordering;
import com.elnovio.pl.system.locale.GWMessageFormat;
import com.elnovio.pl.system.locale.PLDisplayKeys;

import gw.config.CommonServices;
import gw.lang.parser.resources.ResourceKey;
import gw.pl.io.LineBlock;
import gw.pl.util.ArgCheck;
import gw.pl.util.FileUtil;
import gw.xml.FileNameAndLineNumber;

import java.io.IOException;
import java.util.Arrays;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;

public abstract class XMLParseIssue
  implements IXMLParseIssue
{
  private ResourceKey _messageKey;
  private Object[]    _messageArguments;
  private String _attribute;
  private PLXMLNode _node;
  private FileNameAndLineNumber _location;

  protected XMLParseIssue( PLXMLNode node, FileNameAndLineNumber location, String attribute, ResourceKey messageKey, Object... messageArguments )
  {
    _location = location;
    // equals and hashCode dereference the key without a null check, so it must be non-null from
    // construction on.
    ArgCheck.nonNull( messageKey, "messageKey" );
    _node = node;
    _attribute = attribute;
    _messageKey = messageKey;
    _messageArguments = messageArguments;
  }

  public PLXMLNode getNode()
  {
    return _node;
  }

  public FileNameAndLineNumber getFileNameAndLineNumber()
  {
    // The explicit location takes precedence; when it is absent, the node's location is used, and
    // when there is no node either, the result is null.
    return _location == null ? _node == null ? null : _node.getLocation() : _location;
  }

  public String getElementName()
  {
    return _node.getElementName();
  }

  public String getAttribute()
  {
    return _attribute;
  }

  /**
   * Both values are 0 here. getIssueLine is added to the located line number and getIssueColumn is
   * reported as the column, so each can be overridden to give an offset.
   */
  public int getIssueLine()
  {
    return 0;
  }

  public int getIssueColumn()
  {
    return 0;
  }

  @Override
  public String toString()
  {
    return getUIMessage();
  }

  public int compareTo( IXMLParseIssue o )
  {
    if( o == null )
    {
      // Any non-null issue sorts before a null one.
      return -1;
    }

    return Ordering.natural().nullsFirst().compare( this.getFileNameAndLineNumber(), o.getFileNameAndLineNumber() );
  }



  @Override
  public boolean equals( Object o )
  {
    if ( this == o ) return true;
    if ( !( o instanceof XMLParseIssue ) ) return false;

    XMLParseIssue that = (XMLParseIssue) o;

    if ( _attribute != null ? !_attribute.equals( that._attribute ) : that._attribute != null ) return false;
    if ( !Arrays.equals( _messageArguments, that._messageArguments ) ) return false;
    if ( !_messageKey.equals( that._messageKey ) ) return false;
    if( !ObjectUtils.equals( getFileNameAndLineNumber(), that.getFileNameAndLineNumber() ) )
    {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode()
  {
    int result = _messageKey.hashCode();
    result = 31 * result + ( _messageArguments != null ? Arrays.hashCode( _messageArguments ) : 0 );
    result = 31 * result + ( _attribute != null ? _attribute.hashCode() : 0 );
    result = 31 * result + ( getFileNameAndLineNumber() != null ? getFileNameAndLineNumber().hashCode() : 0 );
    return result;
  }

  public ResourceKey getMessageKey()
  {
    return _messageKey;
  }

  public Object[] getMessageArgs()
  {
    return _messageArguments;
  }

  public String getConsoleMessage()
  {
    String retValue = getPlainMessage();

    if ( (getFileNameAndLineNumber() != null) &&
       (getFileNameAndLineNumber().getFile().exists()) )
    {
      try
      {
        // Starts the read at the reported line plus the line offset; the block collects up to four
        // lines from that point.
        MyLineBlock block = new MyLineBlock(getFileNameAndLineNumber().getLineNumber() + getIssueLine());
        FileUtil.readLines( getFileNameAndLineNumber().getFile(), block );
        String sourceLines = block.getSourceLines();
        // Stays null when the file has fewer lines than the target, in which case the "error in"
        // header and source text are left out.
        if (sourceLines != null)
        {
          retValue += PLDisplayKeys.Java_XML_ErrorIn.localize() + '\n';
          retValue += sourceLines;
        }
      }
      catch ( IOException e )
      {
        throw new RuntimeException ( e );
      }
    }

    return retValue;
  }

  public String getPlainMessage()
  {
    String retValue = getUIMessage();
    if ( getFileNameAndLineNumber() != null )
    {
      retValue += "\n" + PLDisplayKeys.Java_XML_ErrorAt.localize(
        getFileNameAndLineNumber().getFileName(),
        getFileNameAndLineNumber().getLineNumber() + getIssueLine(),
        getIssueColumn() );
    }

    return retValue;
  }

  public String getUIMessage()
  {
    String retValue;
    if ((getAttribute() != null) &&
        (!StringUtils.isEmpty(getAttribute())))
    {
      // The subclass type chooses between the warning prefix and the error prefix for the
      // attribute.
      if ( this instanceof XMLParseWarning )
      {
        retValue = CommonServices.getGosuLocalizationService().localize(PLDisplayKeys.Java_Web_PCFVerification_Base_WarningOnAttribute, getAttribute());
      }
      else
      {
        retValue = CommonServices.getGosuLocalizationService().localize(PLDisplayKeys.Java_Web_PCFVerification_Base_ErrorOnAttribute, getAttribute());
      }
    }
    else
    {
      // Nothing to add in this case.
      retValue = "";
    }

    try
    {
      retValue += CommonServices.getGosuLocalizationService().localize( _messageKey, _messageArguments );
    }
    catch (IllegalStateException x)
    {
      // Localization resource bundle has not been initialized.
      StringBuilder buf = new StringBuilder(256);
      buf.append(_messageKey.getKey());
      if (_messageArguments != null) {
        for (Object arg: _messageArguments) {
          buf.append(", ");
          buf.append(arg.toString());
        }
      }
      retValue += buf.toString();
    }

    return retValue;
  }

  /**
   * Builds the same prefix and key-plus-arguments text as the fallback in getUIMessage, but uses
   * fixed English wording and never calls the localization service.
   */
  public String getUnlocalizedMessage()
  {
    String retValue = "Error occurred during localization initialization! ";

    if ((getAttribute() != null) &&
        (!StringUtils.isEmpty(getAttribute())))
    {
      if ( this instanceof XMLParseWarning )
      {
        retValue += GWMessageFormat.format("Warning on '{0}' attribute:", getAttribute() );
      }
      else
      {
        retValue += GWMessageFormat.format("Error on '{0}' attribute:", getAttribute() );
      }
    }
    else
    {
      // Nothing to add in this case.
      retValue += "";
    }
    StringBuilder buf = new StringBuilder();
    buf.append(_messageKey.getKey());
    if (_messageArguments != null) {
      for (Object arg : _messageArguments) {
        buf.append(", ");
        buf.append(arg.toString());
      }
    }
    retValue += buf.toString();

    return retValue;
  }


  /**
   * Receives the file one line at a time and keeps a window of lines; returning false from run
   * ends the read.
   */
  private static class MyLineBlock implements LineBlock
  {
    private int _currLine = 0;
    private String _sourceLines;
    private final int _firstLineToRead;


    private MyLineBlock(int cursorLine)
    {
      _firstLineToRead = cursorLine == 0 ? 0 : cursorLine - 1; // line numbers are 1-based, the counter is 0-based
    }

    public boolean run(String line)
    {
      if ( _currLine >= _firstLineToRead )
      {
        if ( _sourceLines == null )
        {
          _sourceLines = "";
        }
        _sourceLines += line + '\n';
      }
      _currLine++;
      return _currLine <= _firstLineToRead + 3;
    }

    public String getSourceLines()
    {
      return _sourceLines;
    }
  }
}
