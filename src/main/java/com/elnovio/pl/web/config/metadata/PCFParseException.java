/*
 * Wraps a Gosu ParseException raised for an expression in a PCF element config, keeping the
 * element, its file and line, the attribute name and two line offsets, and exposing them as an XML
 * parse error and verification issue. The main constructor matches the failure by message key,
 * exception type, config type and attribute, then records a special message kind with its details,
 * or in one case rewrites the wrapped exception's state source. getUIMessage delegates to a
 * message object: by default one that builds text from these fields, or fixed text from the
 * six-argument constructor. Equality and hashing use the UI message and position; ordering uses
 * only the position.
 */
package com.elnovio.pl.web.config.metadata;

import com.google.common.collect.Ordering;
import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.SectionWidgetConfig;
import com.elnovio.pl.web.config.VerificationException;
import com.elnovio.pl.web.config.find.PCFElementConfigFindUtil;
import com.elnovio.pl.web.iterator.IteratorWidgetConfig;
import com.elnovio.pl.web.listview.cell.HeaderCellValueWidgetConfig;
import com.elnovio.pl.web.panel.AbstractRefWidgetConfig;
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

public class PCFParseException
        extends gw.lang.parser.exceptions.ParseException
        implements VerificationException, IXMLParseError
{

    private String _expectTypes;
    private String _gotTypes;

    /**
     * Orders issues by file name and line, with null positions first; a null other issue sorts
     * after this one.
     */
    @Override
    public int compareTo(IXMLParseIssue o) {
        if (o == null) {
            return -1;
        } else {
            return Ordering.natural().nullsFirst().compare(getFileNameAndLineNumber(), o.getFileNameAndLineNumber());
        }
    }

    /**
     * Chains to the main constructor, whose field initializers install a HeavyUIMessage, then
     * replaces it so getUIMessage returns the given text as is.
     */
    public PCFParseException(PCFElementConfig config, String attribute, int offset, int gosuLineOffset, ParseException e, String uiMessage) {
        this(config, attribute, offset, gosuLineOffset, e);
        this.uiMessage = new LightUIMessage(uiMessage);
    }

    /**
     * Failure kinds the main constructor recognizes; each needs its own case in HeavyUIMessage, or
     * getUIMessage throws.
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
     * This is the line number offset you add to the gosu line number of an expression
     * in order to calculate the verification issue or quick fix
     */
    private int _lineReportingOffset;
    private PCFElementConfig _element;
    private FileNameAndLineNumber _fileNameAndLineNumber;
    /**
     * Set from the offset argument and returned by getLineNumberOffset; distinct from
     * _lineReportingOffset, which comes from gosuLineOffset.
     */
    private int _lineNumberOffset;
    private String _attribute;
    /**
     * Null unless the constructor recognized a special case; when null, the UI message falls back
     * to the parser's own.
     */
    private SpecialMessage _msg;
    /**
     * Extra text for NO_ENTRY_POINT_FOUND and BAD_DEF_EXPRESSION.
     */
    private String _msgDetails;
    /**
     * Argument counts for WRONG_NUMBER_ENTRY_POINT_PARAMS and WRONG_NUMBER_OF_REQUIRES, taken from
     * message arguments 1 and 2.
     */
    private int _expected;
    private int _actual;

    public PCFParseException(PCFElementConfig config, String attribute, int offset, int gosuLineOffset, ParseException e) {
        super(e);
        _element = config;
        // A null config is allowed and leaves the position null, which equals, hashCode and
        // compareTo all handle.
        _fileNameAndLineNumber = config == null ? null : config.getFileAndLineNumber();
        _lineNumberOffset = offset;
        _lineReportingOffset = gosuLineOffset;
        _attribute = attribute;

        // The branches are tried in order and at most one applies, so a matching message key stops
        // the type and attribute checks below even when its inner test fails.
        if (e.getMessageKey() == Res.MSG_WRONG_NUMBER_OF_ARGS_FOR_METHOD_ON_CLASS) {
            String firstArg = StringUtil.asStringOrEmpty(e.getMessageArgs()[0]);
            // Exact name match here, while the to-function branch below accepts any name starting
            // with createDestination.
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
            // Rewrites the wrapped exception's state source instead of setting a special message:
            // it drops the first four characters and the ".createDestination" text, e.g.
            // "pcf.Foo.createDestination(x)" becomes "Foo(x)".
            String stateSource = e.getStateSource();
            e.setStateSource(stateSource.substring("pcf.".length(), stateSource.indexOf(".createDestination(")) +
                            stateSource.substring(stateSource.indexOf(".createDestination(") + ".createDestination".length())
            );
        } else if (e instanceof SymbolNotFoundException && config instanceof HeaderCellValueWidgetConfig && "icon".equals(attribute)) {
            // cannot show icons in headers
            IteratorWidgetConfig iterator = PCFElementConfigFindUtil.findAncestor(config, IteratorWidgetConfig.class);
            // Flags only when the unresolved symbol is the enclosing iterator's entry name, and
            // then reports against showHeaderIcon instead of icon; ObjectUtils.equals tolerates
            // either side being null.
            if (iterator != null && ObjectUtils.equals(iterator.getEntryName(), e.getMessageArgs()[0])) {
                _msg = SpecialMessage.CANT_SHOW_ICON_IN_HEADER;
                _attribute = "showHeaderIcon";
            }
        } else if (e instanceof WrongNumberOfArgsException && config instanceof RequireElementConfig 
                && StringUtil.startsWithIgnoreCase(e.getMessageArgs()[0].toString(), "onEnter(")) {
          // Section on-enter function doesn't match requires elements
          _msg = SpecialMessage.WRONG_NUMBER_OF_REQUIRES;
          _expected = (Integer) e.getMessageArgs()[1];
          _actual = (Integer) e.getMessageArgs()[2];
        } else if (e instanceof DoesNotOverrideFunctionException && config instanceof SectionWidgetConfig 
                && (StringUtil.startsWithIgnoreCase(e.getMessageArgs()[0].toString(), "onEnter") || 
                        StringUtil.startsWithIgnoreCase(e.getMessageArgs()[0].toString(), "refreshVariables"))) {
          // Section on-enter function doesn't match requires types
          _msg = SpecialMessage.WRONG_TYPE_OF_REQUIRES;
          // Expected types come from the modal base config's signature and actual types from this
          // section's, each joined with ", " for the message.
          SectionWidgetConfig sectionConfig = (SectionWidgetConfig)config;
          List<IType> types = sectionConfig.getSignature();
          List<IType> baseTypes = sectionConfig.getModalBaseConfig().getSignature();
          _expectTypes = StringUtil.join(", ", baseTypes).toString();
          _gotTypes = StringUtil.join(", ", types).toString();
        } else if (config instanceof AbstractRefWidgetConfig && "def".equals(attribute)) {
          /* Callid verification */
          _msg = SpecialMessage.BAD_DEF_EXPRESSION;        
          // The shared section id plus "()" is the text shown in place of the generated function
          // in argument-count messages.
          String def = ((AbstractRefWidgetConfig) config).getSharedSectionId() + "()";           
          if (e instanceof gw.lang.parser.exceptions.WrongNumberOfArgsException &&
              e.getMessageArgs() != null && e.getMessageArgs().length > 0) {
            // Wrong number of args for the shared section
            String gosuFunction = e.getMessageArgs()[0].toString();
            // Replaces the generated function name in the parser's plain message with that text.
            _msgDetails = gosuFunction == null ? e.getPlainMessage() : e.getPlainMessage().replace(gosuFunction, def);
          } else if (e.getMessageKey() == Res.MSG_EXPECTING_TYPE_NAME) {
            // Shared section not found
            _msgDetails = formatError(new DisplayKey("Java.Web.PCFVerification.Base.DoesNotExist"),
              new Object[] { ((AbstractRefWidgetConfig) config).getSharedSectionId() });
          } else {  
            // Any other failure on def keeps the parser's plain message.
            _msgDetails = e.getPlainMessage();
          }
        }

    }

    /**
     * Two issues are equal when their UI messages match and their positions are equal or both
     * null; with the default message object, each comparison builds both messages.
     */
    @Override
    public boolean equals(final Object o) {
      boolean equals = false;
      if (o instanceof PCFParseException) {
        PCFParseException pcfParseException = (PCFParseException) o;
        FileNameAndLineNumber filenameAndLineNumber = getFileNameAndLineNumber();
        FileNameAndLineNumber pcfParseExceptionFilenameAndLineNumber
                = pcfParseException.getFileNameAndLineNumber();
        final boolean areFilenameAndLineNumbersEqual;
        if (filenameAndLineNumber != null
                && pcfParseExceptionFilenameAndLineNumber != null) {
          areFilenameAndLineNumbersEqual
                  = filenameAndLineNumber.equals(pcfParseExceptionFilenameAndLineNumber);

        } else {
          areFilenameAndLineNumbersEqual
                  = (filenameAndLineNumber == null)
                  && (pcfParseExceptionFilenameAndLineNumber == null);
        }
        equals = getUIMessage().equals(pcfParseException.getUIMessage()) &&
                areFilenameAndLineNumbersEqual;
      }
      return equals;
    }


    @Override
    public int hashCode() {
    // Hashes the same UI message and position that equals compares, so equal issues hash alike.
    int result = getUIMessage().hashCode();
    result = 31 * result +
      ((null == getFileNameAndLineNumber()) ? 0 :
        getFileNameAndLineNumber().hashCode());
      return result;
    }

    @Override
    public PCFElementConfig getElement() {
        return _element;
    }

    @Override
    public int getLineNumberOffset() {
        return _lineNumberOffset;
    }

    /**
     * No XML node is kept, so getElementName below returns null unless getNode is overridden.
     */
    @Override
    public PLXMLNode getNode() {
        return null;
    }

    @Override
    public FileNameAndLineNumber getFileNameAndLineNumber() {
        return _fileNameAndLineNumber;
    }

    @Override
    public String getElementName() {
        PLXMLNode node = getNode();
        return node == null ? null : node.getElementName();
    }

    @Override
    public String getAttribute() {
        return _attribute;
    }

    @Override
    public int getIssueLine() {
        return getLine();
    }

    @Override
    public int getIssueColumn() {
        return getColumn();
    }

    private interface UIMessage {
        String getUIMessage();
    }

    /**
     * Default message source; the six-argument constructor swaps it for fixed text.
     */
    private UIMessage uiMessage = new HeavyUIMessage();

    private class LightUIMessage implements UIMessage {
        private String uiMessage;

        private LightUIMessage(String uiMessage) {
            this.uiMessage = uiMessage;
        }

        @Override
        public String getUIMessage() {
            return uiMessage;
        }
    }

    /**
     * Builds the message on every call from the current fields: a localized attribute prefix when
     * an attribute is set, then either the special message text or the parser's UI message.
     */
    private class HeavyUIMessage implements UIMessage {
        @Override
        public String getUIMessage() {
            String retValue;
            if (getAttribute() != null &&
                    !StringUtils.isEmpty(getAttribute())) {
                retValue = CommonServices.getGosuLocalizationService().localize(new DisplayKey("Java.Web.PCFVerification.Base.ErrorOnAttribute"), new Object[] { getAttribute() });
            } else {
                retValue = "";
            }

            if (_msg != null) {
                switch (_msg) {
                    case BAD_DEF_EXPRESSION:
                        retValue += _msgDetails;
                        break;
                    case CANT_SHOW_ICON_IN_HEADER:
                        retValue += formatError(new DisplayKey("Java.Web.PCFVerification.HeaderCellValueWidget.CantShowIcon"));
                        break;
                    case NO_ENTRY_POINT_FOUND:
                        retValue += formatError(new DisplayKey("Java.Web.PCFVerification.Location.WrongNumberOfArguments"), _msgDetails);
                        break;
                    case WRONG_NUMBER_ENTRY_POINT_PARAMS:
                        retValue += formatError(new DisplayKey("Java.Web.PCFVerification.Location.WrongNumberOfArgumentsWithExpected"), _expected, _actual);
                        break;
                  case WRONG_NUMBER_OF_REQUIRES:
                    retValue += formatError(new DisplayKey("Java.Web.PCFVerification.SectionWidget.InvalidModeParameters"), _expected, _actual);
                    break;
                  case WRONG_TYPE_OF_REQUIRES:
                    retValue += formatError(new DisplayKey("Java.Web.PCFVerification.SectionWidget.InvalidRequiresType"), _expectTypes, _gotTypes);
                    break;
                    // Reached only if a SpecialMessage constant is added without a case here.
                    default:
                        throw new IllegalArgumentException("Special verification message handling for " + _msg + " not defined.");
                }
            } else {
                // Calls the parser class's version directly, since this class's getUIMessage would
                // route back into this object.
                retValue += PCFParseException.super.getUIMessage();
            }
            return retValue;
        }
    }

    @Override
    public String getUIMessage() {
        return uiMessage.getUIMessage();
    }

    /**
     * This is the line number offset you add to the line number obtained via {@link #getLine()}
     * in order to calculate the line to report for a PCF verification issue or quick fix.
     */
    public int getLineReportingOffset() {
        return _lineReportingOffset;
    }
}
