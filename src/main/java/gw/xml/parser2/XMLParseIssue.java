/*
 * Holds the shared data of an XML parse issue, a message key with arguments plus an optional node,
 * attribute and location, and renders it as text at three levels. getUIMessage localizes the
 * attribute prefix and the message, getPlainMessage adds file and line, and getConsoleMessage also
 * quotes nearby source lines read from disk. Equality, hashing and ordering use the resolved
 * location from getFileNameAndLineNumber, not the node.
 */
package gw.xml.parser2;

import com.google.common.collect.Ordering;
import com.elnovio.pl.system.locale.GWMessageFormat;

import gw.api.locale.DisplayKey;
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

public abstract class XMLParseIssue implements IXMLParseIssue {

  private ResourceKey _messageKey;
  private Object[] _messageArguments;
  private String _attribute;
  private PLXMLNode _node;
  private FileNameAndLineNumber _location;

  protected XMLParseIssue(PLXMLNode node, FileNameAndLineNumber location, String attribute, ResourceKey messageKey, Object... messageArguments) {
    _location = location;
    // The key must be non-null because equals, hashCode and every message builder dereference it.
    ArgCheck.nonNull(messageKey, "messageKey");
    _node = node;
    _attribute = attribute;
    _messageKey = messageKey;
    _messageArguments = messageArguments;
  }

  public PLXMLNode getNode() {
    return _node;
  }

  public FileNameAndLineNumber getFileNameAndLineNumber() {
    // An explicit location wins; otherwise the node's own location is used, and with neither the
    // issue has no location.
    return _location == null ? _node == null ? null : _node.getLocation() : _location;
  }

  public String getElementName() {
    return _node.getElementName();
  }

  public String getAttribute() {
    return _attribute;
  }
  
  /**
   * Both offsets are 0 here; the message and source-line code adds the line offset to the
   * location's line, so overriding subclasses can shift it.
   */
  public int getIssueLine() {
    return 0;
  }

  public int getIssueColumn() {
    return 0;
  }

  public String toString() {
    return getUIMessage();
  }

  public int compareTo(IXMLParseIssue o) {
    // A null other issue sorts after this one; otherwise issues order by resolved location, with
    // location-less issues first.
    if (o == null) return -1;
    return Ordering.natural().nullsFirst().compare(getFileNameAndLineNumber(), o.getFileNameAndLineNumber());
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof XMLParseIssue)) return false;

    XMLParseIssue that = (XMLParseIssue) o;

    if (_attribute != null ? !_attribute.equals(that._attribute) : that._attribute != null) return false;
    if (!Arrays.equals(_messageArguments, that._messageArguments)) return false;
    if (!_messageKey.equals(that._messageKey)) return false;
    // The node is not compared, so issues with equal key, arguments, attribute and resolved
    // location are equal even on different nodes; hashCode uses the same fields.
    return ObjectUtils.equals(getFileNameAndLineNumber(), that.getFileNameAndLineNumber());
  }

  @Override
  public int hashCode() {
    int result = _messageKey.hashCode();
    result = 31 * result + (_messageArguments != null ? Arrays.hashCode(_messageArguments) : 0);
    result = 31 * result + (_attribute != null ? _attribute.hashCode() : 0);
    result = 31 * result + (getFileNameAndLineNumber() != null ? getFileNameAndLineNumber().hashCode() : 0);
    return result;
  }

  public ResourceKey getMessageKey() {
    return _messageKey;
  }

  public Object[] getMessageArgs() {
    return _messageArguments;
  }

  public String getConsoleMessage() {
    String retValue = getPlainMessage();

    if (getFileNameAndLineNumber() != null) {
      // Source lines are quoted only when the file exists on disk; a read failure is rethrown
      // unchecked.
      if (getFileNameAndLineNumber().getFile().exists()) {
        try {
          MyLineBlock block = new MyLineBlock(getFileNameAndLineNumber().getLineNumber() + getIssueLine());
          FileUtil.readLines(getFileNameAndLineNumber().getFile(), block);
          String sourceLines = block.getSourceLines();
          // If no lines were collected, for example when the file is shorter than the start line,
          // only the plain message is returned.
          if (sourceLines != null) {
            retValue += DisplayKey.get("Java.XML.ErrorIn") + '\n';
            retValue += sourceLines;
          }
        } catch (IOException e) {
          throw new RuntimeException(e);
        }
      }
    }
    return retValue;
  }

  public String getPlainMessage() {
    String retValue = getUIMessage();

    if (getFileNameAndLineNumber() != null) {
      // The location goes on its own line, using the location's line plus the line offset and the
      // column offset.
      retValue += "\n" + DisplayKey.get("Java.XML.ErrorAt", getFileNameAndLineNumber().getFileName(), getFileNameAndLineNumber().getLineNumber() + getIssueLine(), getIssueColumn());
    }

    return retValue;
  }

  public String getUIMessage() {
    String retValue;
    // A non-empty attribute adds a localized prefix, worded as a warning for XMLParseWarning and
    // as an error otherwise.
    if (getAttribute() == null || StringUtils.isEmpty(getAttribute())) {
      retValue = "";
    } else {
      if (this instanceof XMLParseWarning) {
        retValue = CommonServices.getGosuLocalizationService().localize(new com.elnovio.pl.system.locale.DisplayKey("Java.Web.PCFVerification.Base.WarningOnAttribute"), new Object[]{getAttribute()});

      } else {
        retValue = CommonServices.getGosuLocalizationService().localize(new com.elnovio.pl.system.locale.DisplayKey("Java.Web.PCFVerification.Base.ErrorOnAttribute"), new Object[]{getAttribute()});
      }
    }
    try {
      retValue += CommonServices.getGosuLocalizationService().localize(_messageKey, _messageArguments);
    } catch (IllegalStateException x) {
      StringBuilder buf = new StringBuilder(256);
      buf.append(_messageKey.getKey());
      if (_messageArguments != null) {
        for (Object arg : _messageArguments) {
          buf.append(", ");
          buf.append(arg.toString());
        }
      }
      retValue += buf.toString();
    }
    return retValue;
  }

  public String getUnlocalizedMessage() {
    // Builds the same text as getUIMessage's fallback without any localization service, using
    // fixed English attribute wording after a fixed notice.
    String retValue = "Error occurred during localization initialization! ";
    if (getAttribute() == null || StringUtils.isEmpty(getAttribute())) {
      retValue += "";
    } else {
      if (this instanceof XMLParseWarning) {
        retValue += GWMessageFormat.format("Warning on '{0}' attribute:", new String[]{getAttribute()});
      } else {
        retValue += GWMessageFormat.format("Error on '{0}' attribute:", new String[]{getAttribute()});
      }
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

  // Collects the source lines starting one line before the cursor line.
  private static class MyLineBlock implements LineBlock {
    private int _currLine = 0;
    private String _sourceLines;
    private final int _firstLineToRead;

    private MyLineBlock(int cursorLine) {
      // A cursor line of 0 starts at the first line rather than at -1.
      _firstLineToRead = cursorLine == 0 ? 0 : cursorLine - 1;
    }

    public boolean run(String line) {
      if (_currLine >= _firstLineToRead) {
        if (_sourceLines == null) {
          _sourceLines = "";
        }
        _sourceLines += line + '\n';
      }
      _currLine++;
      return (_currLine <= _firstLineToRead + 3);
    }

    public String getSourceLines() {
      return _sourceLines;
    }

  }
}
