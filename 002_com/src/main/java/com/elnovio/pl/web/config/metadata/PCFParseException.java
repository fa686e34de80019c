/*
 * Wraps a parser exception raised for a PCF element config, recording the element's XML node, file
 * and line, the attribute name and two line offsets. The constructor checks the wrapped
 * exception's message key, class and arguments together with the config's class, in a fixed order
 * where the first match wins. A match either picks one SpecialMessage with its details or rewrites
 * the exception's state source. getUIMessage goes through a strategy object: HeavyUIMessage builds
 * text from an attribute prefix plus the special message or the base UI message, while
 * LightUIMessage returns a string fixed at construction. equals and hashCode use the UI message
 * and the location, while compareTo orders by location alone.
 */
package com.elnovio.pl.web.config.metadata;

import com.google.common.collect.Ordering;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.SectionWidgetConfig;
import com.elnovio.pl.web.config.VerificationException;
import com.elnovio.pl.web.config.find.PCFElementConfigFindUtil;
import com.elnovio.pl.web.iterator.IteratorWidgetConfig;
import com.elnovio.pl.web.listview.cell.HeaderCellValueWidgetConfig;
import com.elnovio.pl.web.panel.PanelRefWidgetConfig;
import com.elnovio.pl.web.symbol.RequireElementConfig;

import gw.config.CommonServices;
import gw.lang.parser.exceptions.DoesNotOverrideFunctionException;
import gw.lang.parser.exceptions.ParseException;
import gw.lang.parser.exceptions.SymbolNotFoundException;
import gw.lang.parser.exceptions.WrongNumberOfArgsException;
import gw.lang.parser.resources.Res;
import gw.lang.reflect.IType;
import gw.pl.util.StringUtil;
import gw.xml.FileNameAndLineNumber;
import gw.xml.parser2.IXMLParseError;
import gw.xml.parser2.IXMLParseIssue;
import gw.xml.parser2.PLXMLNode;

import java.util.List;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;

public class PCFParseException extends ParseException implements VerificationException, IXMLParseError {
  private String _expectTypes;
  private String _gotTypes;

  @Override
  public int compareTo(IXMLParseIssue o) {
    if (o == null) {
      //nulls last
      return -1;
    } else {
      // Only the location is compared, so two issues at the same file and line compare as 0 even
      // when their messages differ; issues with no location sort first.
      return Ordering.natural().nullsFirst().compare(getFileNameAndLineNumber(), o.getFileNameAndLineNumber());
    }
  }

  /**
   * Selects which text HeavyUIMessage produces in place of the base message; set only in the
   * constructor, and left null when no rule matches.
   */
  private enum SpecialMessage {
    NO_ENTRY_POINT_FOUND,
    CANT_SHOW_ICON_IN_HEADER,
    WRONG_NUMBER_OF_REQUIRES,
    WRONG_TYPE_OF_REQUIRES,
    BAD_DEF_EXPRESSION,
    WRONG_NUMBER_ENTRY_POINT_PARAMS
  }

  /**
   * Holds the gosuLineOffset argument; it is only returned by getLineReportingOffset.
   */
  private int _lineReportingOffset;

  private PLXMLNode _node;
  private FileNameAndLineNumber _fileNameAndLineNumber;
  private int _lineNumberOffset;
  private String _attribute;
  private SpecialMessage _msg;
  private String _msgDetails;
  /**
   * Set only for WRONG_NUMBER_ENTRY_POINT_PARAMS and WRONG_NUMBER_OF_REQUIRES, from message
   * arguments 1 and 2.
   */
  private int _expected;
  private int _actual;

  /**
   * Runs the full constructor, so the special-message fields are still set, then swaps the
   * strategy so getUIMessage, equals and hashCode all use the given text unchanged.
   */
  public PCFParseException(PCFElementConfig config, String attribute, int offset, int gosuLineOffset, ParseException e, String uiMessage) {
    this(config, attribute, offset, gosuLineOffset, e);
    this.uiMessage = new LightUIMessage(uiMessage);
  }

  /**
   * A null config leaves the node and location null, which equals and compareTo both handle.
   */
  public PCFParseException(PCFElementConfig config, String attribute, int offset, int gosuLineOffset, ParseException e) {
    super(e);

    _node = config == null ? null : config.getXMLNode();
    _fileNameAndLineNumber = config == null ? null : config.getFileAndLineNumber();
    _lineNumberOffset = offset;
    _lineReportingOffset = gosuLineOffset;
    _attribute = attribute;
    // A wrong-argument-count error on a createDestination method becomes NO_ENTRY_POINT_FOUND,
    // with message argument 1 as its detail; other methods under this key get no special message.
    if (e.getMessageKey() == Res.MSG_WRONG_NUMBER_OF_ARGS_FOR_METHOD_ON_CLASS) {
      String firstArg = StringUtil.asStringOrEmpty(e.getMessageArgs()[0]);
      if (firstArg.equals("createDestination")) {
        _msg = SpecialMessage.NO_ENTRY_POINT_FOUND;
        _msgDetails = StringUtil.asStringOrEmpty(e.getMessageArgs()[1]);
      }
    } else if (e.getMessageKey() == Res.MSG_WRONG_NUMBER_OF_ARGS_TO_FUNCTION) {
      String firstArg = StringUtil.asStringOrEmpty(e.getMessageArgs()[0]);
      if (firstArg.startsWith("createDestination")) {
        _msg = SpecialMessage.WRONG_NUMBER_ENTRY_POINT_PARAMS;
        _expected = (Integer) e.getMessageArgs()[1];
        _actual = (Integer) e.getMessageArgs()[2];
      }
    } else if (e.getStateSource() != null && e.getStateSource().contains(".createDestination(")) {
      // drop the "pcf." prefix and the ".createDestination" call from the reported source
      String stateSource = e.getStateSource();
      // Example: "pcf.Foo.createDestination(a, b)" has the marker at index 7, so substring(4, 7)
      // gives "Foo", substring(7 + 18) gives "(a, b)", and the result is "Foo(a, b)".
      e.setStateSource(stateSource.substring("pcf.".length(), stateSource.indexOf(".createDestination(")) + stateSource.substring(stateSource.indexOf(".createDestination(") + ".createDestination".length()));
    } else if ((e instanceof SymbolNotFoundException) && config instanceof HeaderCellValueWidgetConfig && "icon".equals(attribute)) {
      // If the unresolved symbol equals the entry name of the iterator found as an ancestor, the
      // error is reported against showHeaderIcon; otherwise nothing special is recorded.
      IteratorWidgetConfig iterator = PCFElementConfigFindUtil.<IteratorWidgetConfig>findAncestor(config, IteratorWidgetConfig.class);
      if (iterator != null && ObjectUtils.equals(iterator.getEntryName(), e.getMessageArgs()[0])) {
        _msg = SpecialMessage.CANT_SHOW_ICON_IN_HEADER;
        _attribute = "showHeaderIcon";
      }
    } else if ((e instanceof WrongNumberOfArgsException) && config instanceof RequireElementConfig && StringUtil.startsWithIgnoreCase(e.getMessageArgs()[0].toString(), "onEnter(")) {
      _msg = SpecialMessage.WRONG_NUMBER_OF_REQUIRES;
      _expected = (Integer) e.getMessageArgs()[1];
      _actual = (Integer) e.getMessageArgs()[2];
    } else if ((e instanceof DoesNotOverrideFunctionException) &&
               config instanceof SectionWidgetConfig &&
               (StringUtil.startsWithIgnoreCase(e.getMessageArgs()[0].toString(), "onEnter") ||
                StringUtil.startsWithIgnoreCase(e.getMessageArgs()[0].toString(), "refreshVariables"))) {
      // The expected types come from the modal base config's signature and the given types from
      // this section's signature, each joined with ", ".
      _msg = SpecialMessage.WRONG_TYPE_OF_REQUIRES;
      SectionWidgetConfig sectionConfig = (SectionWidgetConfig) config;
      List<IType> types = sectionConfig.getSignature();
      List<IType> baseTypes = sectionConfig.getModalBaseConfig().getSignature();
      _expectTypes = StringUtil.join(", ", baseTypes).toString();
      _gotTypes = StringUtil.join(", ", types).toString();
    } else if ((config instanceof PanelRefWidgetConfig) && "def".equals(attribute)) {
      _msg = SpecialMessage.BAD_DEF_EXPRESSION;
      // Example: shared section id "MyPanel" gives "MyPanel()". That text replaces the function
      // named in argument 0 inside the plain message; with any other error key, the plain message
      // is used as it is.
      String def = ((PanelRefWidgetConfig) config).getSharedSectionId() + "()";
      if (e instanceof WrongNumberOfArgsException && e.getMessageArgs() != null && e.getMessageArgs().length > 0) {
        String gosuFunction = e.getMessageArgs()[0].toString();
        _msgDetails = gosuFunction == null ? e.getPlainMessage() : e.getPlainMessage().replace(gosuFunction, def);
      } else if (e.getMessageKey() == Res.MSG_EXPECTING_TYPE_NAME) {
        _msgDetails = formatError(PLDisplayKeys.Java_Web_PCFVerification_Base_DoesNotExist, ((PanelRefWidgetConfig) config).getSharedSectionId());
      } else {
        _msgDetails = e.getPlainMessage();
      }
    }
  }

  /**
   * Only another PCFParseException can be equal. It must have the same UI message, and its
   * location must be equal to this one's or both must be null.
   */
  @Override
  public boolean equals(Object obj) {
    boolean equals = false;

    if (obj instanceof PCFParseException) {
      PCFParseException pcfParseException = (PCFParseException) obj;

      FileNameAndLineNumber fileNameAndLineNumber = getFileNameAndLineNumber();
      FileNameAndLineNumber pcfParseExceptionFilenameAndLineNumber = pcfParseException.getFileNameAndLineNumber();
      boolean areFilenameAndLineNumbersEqual;

      if (fileNameAndLineNumber != null && pcfParseExceptionFilenameAndLineNumber != null) {
        areFilenameAndLineNumbersEqual = fileNameAndLineNumber.equals(pcfParseExceptionFilenameAndLineNumber);
      } else {
        areFilenameAndLineNumbersEqual = fileNameAndLineNumber == null && pcfParseExceptionFilenameAndLineNumber == null;
      }
      equals = getUIMessage().equals(pcfParseException.getUIMessage()) && areFilenameAndLineNumbersEqual;
    }

    return equals;
  }

  @Override
  public int hashCode() {
    // Built from the same two parts as equals, so equal exceptions hash alike.
    int result = getUIMessage().hashCode();
    result = 31 * result + (getFileNameAndLineNumber() == null ? 0 : getFileNameAndLineNumber().hashCode());
    return result;
  }

  public int getLineNumberOffset() {
    return _lineNumberOffset;
  }

  public PLXMLNode getNode() {
    return _node;
  }

  public FileNameAndLineNumber getFileNameAndLineNumber() {
    return _fileNameAndLineNumber;
  }

  public String getElementName() {
    return getNode() == null ? null : getNode().getElementName();
  }

  @Override
  public String getAttribute() {
    return _attribute;
  }

  /**
   * Comes from the base exception's line, not from _fileNameAndLineNumber.
   */
  public int getIssueLine() {
    return getLine();
  }

  public int getIssueColumn() {
    return getColumn();
  }

  /**
   * The default strategy; the six-argument constructor replaces it after the shared constructor
   * body has run.
   */
  private UIMessage uiMessage = new HeavyUIMessage();

  private interface UIMessage {
    String getUIMessage();
  }

  /**
   * Rebuilt on every call, so it reflects _attribute after any constructor rewrite. Example: a
   * header icon error becomes the attribute prefix for showHeaderIcon followed by the
   * can't-show-icon text.
   */
  private class HeavyUIMessage implements UIMessage {
    public String getUIMessage() {
      String retValue;
      // A null or empty attribute gives no prefix.
      if ((getAttribute() != null) && !StringUtils.isEmpty(getAttribute())) {
        retValue = CommonServices.getGosuLocalizationService().localize(PLDisplayKeys.Java_Web_PCFVerification_Base_ErrorOnAttribute, getAttribute());
      } else {
        retValue = "";
      }

      if (_msg != null) {
        switch (_msg) {
          case CANT_SHOW_ICON_IN_HEADER:
            retValue += formatError(PLDisplayKeys.Java_Web_PCFVerification_HeaderCellValueWidget_CantShowIcon);
            break;

          case WRONG_NUMBER_ENTRY_POINT_PARAMS:
            retValue += formatError(PLDisplayKeys.Java_Web_PCFVerification_Location_WrongNumberOfArgumentsWithExpected, _expected, _actual);
            break;

          case NO_ENTRY_POINT_FOUND:
            retValue += formatError(PLDisplayKeys.Java_Web_PCFVerification_Location_WrongNumberOfArguments, _msgDetails);
            break;

          case WRONG_NUMBER_OF_REQUIRES:
            retValue += formatError(PLDisplayKeys.Java_Web_PCFVerification_SectionWidget_InvalidModeParameters, _expected, _actual);
            break;

          case WRONG_TYPE_OF_REQUIRES:
            retValue += formatError(PLDisplayKeys.Java_Web_PCFVerification_SectionWidget_InvalidRequiresType, _expectTypes, _gotTypes);
            break;

          case BAD_DEF_EXPRESSION:
            retValue += _msgDetails;
            break;

          default:
            // Each of the six constants has a case above, so this is reached only if a constant is
            // added without one.
            throw new IllegalArgumentException("Special verification message handling for " + _msg + " not defined.");
        }
      } else {
        // With no special message, the base exception's UI message follows the prefix.
        retValue += PCFParseException.super.getUIMessage();
      }

      return retValue;
    }
  }

  /**
   * Returns the fixed string passed to the six-argument constructor.
   */
  private class LightUIMessage implements UIMessage {
    private String uiMessage;

    private LightUIMessage(String uiMessage) {
      this.uiMessage = uiMessage;
    }

    public String getUIMessage() {
      return uiMessage;
    }
  }

  public String getUIMessage() {
    return uiMessage.getUIMessage();
  }

  public int getLineReportingOffset() {
    return _lineReportingOffset;
  }
}
