/*
 * Wraps a parse error from a PCF element's expression with the element, attribute and offsets that
 * locate it. The constructor tests the wrapped error against a fixed chain of known cases; the
 * first match wins and records a SpecialMessage with the text or numbers it needs. One case
 * instead rewrites the wrapped error's state source. getConsoleMessage turns the recorded case
 * into a short explanation. Otherwise it falls back to the wrapped message with continuation lines
 * indented.
 */
package com.elnovio.pl.web.config.metadata;

import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.SectionWidgetConfig;
import com.elnovio.pl.web.config.VerificationException;
import com.elnovio.pl.web.config.find.PCFElementConfigFindUtil;
import com.elnovio.pl.web.iterator.IteratorWidgetConfig;
import com.elnovio.pl.web.listview.cell.HeaderCellValueWidgetConfig;
import com.elnovio.pl.web.navigation.Destination;
import com.elnovio.pl.web.panel.PanelRefWidgetConfig;
import com.elnovio.pl.web.symbol.RequireElementConfig;
import com.elnovio.util.StringUtil;

import gw.lang.parser.exceptions.DoesNotOverrideFunctionException;
import gw.lang.parser.exceptions.ParseException;
import gw.lang.parser.exceptions.SymbolNotFoundException;
import gw.lang.parser.exceptions.WrongNumberOfArgsException;
import gw.lang.parser.resources.Res;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

import java.util.List;

import org.apache.commons.lang.ObjectUtils;

public class PCFParseException extends ParseException implements VerificationException {

  private PCFElementConfig _config;
  private int _lineNumberOffset;
  private CharSequence _attribute;
  private int _lineReportingOffset;
  private SpecialMessage _msg;
  private String _msgDetails;
  private int _expectedRequires;
  private int _actualRequires;

  private String _expectTypes;
  private String _gotTypes;

  /**
   * Each constant replaces the parser's own text with its own branch in getConsoleMessage.
   */
  private enum SpecialMessage {
    NO_ENTRY_POINT_FOUND,
    CANT_SHOW_ICON_IN_HEADER,
    WRONG_NUMBER_OF_REQUIRES,
    WRONG_TYPE_OF_REQUIRES,
    BAD_DEF_EXPRESSION
  }

  public PCFParseException( PCFElementConfig config, CharSequence attribute, int offset, int gosuLineOffset, ParseException e )
  {
    super( e );
    _config = config;
    _lineNumberOffset = offset;
    _lineReportingOffset = gosuLineOffset;
    _attribute = attribute;
    if (e.getMessageKey() == Res.MSG_WRONG_NUMBER_OF_ARGS_FOR_METHOD_ON_CLASS)
    {
      // Argument 0 is the method name; only createDestination is singled out, and argument 1 names
      // the location reported.
      String firstArg = StringUtil.asStringOrEmpty(e.getMessageArgs()[0]);
      if (firstArg.equals("createDestination")) {
        _msg = SpecialMessage.NO_ENTRY_POINT_FOUND;
        _msgDetails = StringUtil.asStringOrEmpty(e.getMessageArgs()[1]);
      }
    } else if (e.getStateSource() != null && e.getStateSource().contains(".createDestination(")) {
      // Drop the "pcf." prefix and the ".createDestination" call name from the state source
      String stateSource = e.getStateSource();
      // "pcf.Foo.createDestination(x)" becomes "Foo" + "(x)" = "Foo(x)". The rewrite is applied to
      // e after super(e) has run, and expects the source to begin with "pcf.".
      e.setStateSource(stateSource.substring("pcf.".length(), stateSource.indexOf(".createDestination(")) + stateSource.substring(stateSource.indexOf(".createDestination(") + ".createDestination".length()));
    } else if (e instanceof SymbolNotFoundException && config instanceof HeaderCellValueWidgetConfig && "icon".equals(attribute)) {
      // The header icon is flagged only when the missing symbol is the entry name of the nearest
      // enclosing iterator. The attribute is then reported as showHeaderIcon.
      IteratorWidgetConfig iterator = PCFElementConfigFindUtil.findAncestor(config, IteratorWidgetConfig.class);
      if (iterator != null && ObjectUtils.equals(iterator.getEntryName(), e.getMessageArgs()[0])) {
        _msg = SpecialMessage.CANT_SHOW_ICON_IN_HEADER;
        _attribute = "showHeaderIcon";
      }
    } else if (e instanceof WrongNumberOfArgsException && config instanceof RequireElementConfig && StringUtil.startsWithIgnoreCase(e.getMessageArgs()[0].toString(), "onEnter(")) {
      _msg = SpecialMessage.WRONG_NUMBER_OF_REQUIRES;
      // Message arguments 1 and 2 hold the expected and actual counts as Integers.
      _expectedRequires = (Integer)e.getMessageArgs()[1];
      _actualRequires = (Integer)e.getMessageArgs()[2];
    } else if (e instanceof DoesNotOverrideFunctionException && config instanceof SectionWidgetConfig && (StringUtil.startsWithIgnoreCase(e.getMessageArgs()[0].toString(), "onEnter") || StringUtil.startsWithIgnoreCase(e.getMessageArgs()[0].toString(), "refreshVariables"))) {
      _msg = SpecialMessage.WRONG_TYPE_OF_REQUIRES;
      SectionWidgetConfig sectionConfig = (SectionWidgetConfig) config;
      List<IType> types = sectionConfig.getSignature();
      // Expected types come from the modal base config's signature and the found ones from this
      // section's, each joined with ", " as in "String, int".
      List<IType> baseTypes = sectionConfig.getModalBaseConfig().getSignature();
      _expectTypes = StringUtil.join(", ", baseTypes).toString();
      _gotTypes = StringUtil.join(", ", types).toString();
    } else if (config instanceof PanelRefWidgetConfig && attribute != null && attribute.toString().equals("def")) {
      _msg = SpecialMessage.BAD_DEF_EXPRESSION;
      // For shared section id "MyPanel" the def text is "MyPanel()". A wrong-argument-count
      // message has the called function's name replaced by it.
      String def = ((PanelRefWidgetConfig) config).getSharedSectionId() + "()";
      if (e instanceof WrongNumberOfArgsException && e.getMessageArgs() != null && e.getMessageArgs().length > 0) {
        String gosuFunction = e.getMessageArgs()[0].toString();
        _msgDetails = gosuFunction == null ? e.getPlainMessage() : e.getPlainMessage().replace(gosuFunction, def);
      } else if (e.getMessageKey() == Res.MSG_EXPECTING_TYPE_NAME) {
        _msgDetails = ((PanelRefWidgetConfig) config).getSharedSectionId() + " does not exist";
      } else {
        _msgDetails = e.getPlainMessage();
      }
    }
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
    if (_msg != null) {
      switch (_msg) {
        case CANT_SHOW_ICON_IN_HEADER:
          return "Can't show icon in header cell, since it is different per row.  Set showHeaderIcon to false.";
        case NO_ENTRY_POINT_FOUND:
          return "Wrong number of arguments for location " + _msgDetails + ".";
        case WRONG_NUMBER_OF_REQUIRES:
          return "Number of Requires does not match other modes.  Expected " + _expectedRequires + ", got " + _actualRequires + ".";
        case WRONG_TYPE_OF_REQUIRES:
          return "Type of Requires does not match other modes.  Expected (" + _expectTypes + "), got (" + _gotTypes + ").";
        case BAD_DEF_EXPRESSION:
          return _msgDetails;
        default:
          // Reached only by a constant without a case; all five constants have one above.
          throw new IllegalArgumentException("Special verification message handling for " + _msg + " not defined.");
      }
    } else {
      // With no special case, a single message argument with a Destination expected type and a
      // name ending in "Destination" is reported by its base name. For example, "FooDestination"
      // gives "Foo is not a location and can not be navigated to."
      if (getMessageArgs() != null && getMessageArgs().length == 1 && getExpectedType() != null && TypeSystem.get(Destination.class).isAssignableFrom(getExpectedType())) {
        String id = getMessageArgs()[0].toString();
        if (id.endsWith("Destination")) {
          id = id.substring(0, id.length() - "Destination".length());
          return id + " is not a location and can not be navigated to.";
        }
      }

      // Lines after the first are indented by two spaces so a multi-line message reads as one
      // entry.
      return super.getConsoleMessage().replace("\n", "\n  ");
    }
  }

  public int getLineReportingOffset() {
    return _lineReportingOffset;
  }
}
