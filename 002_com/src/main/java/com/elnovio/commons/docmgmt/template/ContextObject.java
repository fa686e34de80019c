/*
 * Holds one context object of a document template: its name, type, display name with per-language
 * localizations, a default-value expression and a possible-values text. XML parsing feeds child
 * nodes in through addChild and setParent, and createNode writes the same structure back out as a
 * DOM element. The default value is compiled as a Gosu expression or program on demand and cached,
 * and setDefaultValue clears that cache. Localized display names collect in a map and are wrapped
 * in a LocalizedString on the first lookup by locale.
 */
package com.elnovio.commons.docmgmt.template;

import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.i18n.LocaleFactory;
import com.elnovio.commons.metadata.i18n.LocalizedString;
import com.elnovio.commons.metadata.i18n.config.GWLanguage;
import com.elnovio.commons.xml.parser.ParentNode;

import gw.i18n.ILocale;
import gw.lang.parser.GosuParserFactory;
import gw.lang.parser.IGosuParser;
import gw.lang.parser.IGosuProgramParser;
import gw.lang.parser.IParseResult;
import gw.lang.parser.ISymbolTable;
import gw.lang.parser.ParserOptions;
import gw.lang.parser.ScriptabilityModifiers;
import gw.lang.parser.exceptions.ParseResultsException;
import gw.lang.reflect.gs.IGosuProgram;
import gw.xml.parser2.BaseAbstractNode;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

public class ContextObject extends BaseAbstractNode implements ParentNode
{
  private String _name;
  private String _type;
  private String _displayname;
  private boolean _allownull;
  private DefaultObjectValue _defaultValue;
  private PossibleObjectValues _possibleValues;

  /**
   * Keyed by language, with at most one display name per language because addChild throws when a
   * language repeats.
   */
  HashMap<GWLanguage, String> _localizedNames = new HashMap<GWLanguage, String>();
  private LocalizedString _locName;

  private DocumentTemplateDescriptor _parent;
  /**
   * Compiled default-value programs keyed by makeUid; entries stay until setDefaultValue clears
   * the map.
   */
  private Map<String, IGosuProgram> _compiledExprMap = new ConcurrentHashMap<String, IGosuProgram>();
  
  @Override
  public void addChild(Object obj)
  {
    // Children of any other type are ignored without error.
    if ((obj instanceof DefaultObjectValue))
    {
      _defaultValue = (DefaultObjectValue)obj;
    }
    else if ((obj instanceof PossibleObjectValues))
    {
      _possibleValues = (PossibleObjectValues)obj;
    }
    else if ((obj instanceof ContextObjectLocalization))
    {
      ContextObjectLocalization co = (ContextObjectLocalization)obj;
      LocaleFactory localeFactory = MetadataDependencies.getLocaleFactory();
      GWLanguage locale = localeFactory.getLanguageByCode(co.getLanguage());
      // put returns the previous value, so a non-null result means the language appeared twice. An
      // unknown code gives a null language. Both cases throw, naming the parent template id when a
      // parent is set.
      if ((locale == null) || (_localizedNames.put(locale, co.getDisplayName()) != null)) {
        throw new RuntimeException("In " + (_parent == null ? "" : _parent.getTemplateid()) + " ContextObject " + getName() + " locale " + co.getLanguage() + " not configured or duplicated.");
      }
    }
  }
  
  @Override
  public void setParent(BaseAbstractNode parent)
  {
    // The cast throws ClassCastException unless the parent is a DocumentTemplateDescriptor.
    _parent = ((DocumentTemplateDescriptor)parent);
  }
  public DocumentTemplateDescriptor getParent() {
    return _parent;
  }

  public String getName()
  {
    return _name;
  }
  public void setName(String name) {
    _name = name;
  }

  public String getDisplayname()
  {
    // A null or empty display name falls back to the name, so name "claim" with display name ""
    // returns "claim".
    return (_displayname == null) || (_displayname.length() == 0) ? _name : _displayname;
  }
  public String getDisplayname(ILocale locale) {
    if (locale == null) {
      return getDisplayname();
    }
    // The LocalizedString is built once and not rebuilt, so localizations added by addChild after
    // the first lookup are not seen here.
    if (_locName == null)
    {
      addLocalizations();
    }
    return _locName.get(locale).getValue();
  }
  public void setDisplayname(String displayname) {
    _displayname = displayname;
  }

  public String getType()
  {
    return _type;
  }
  public void setType(String type) {
    _type = type;
  }

  public boolean isAllownull()
  {
    return _allownull;
  }
  public void setAllownull(boolean allownull) {
    _allownull = allownull;
  }

  public String getDefaultValue()
  {
    // Needs a default value from addChild or setDefaultValue first; otherwise _defaultValue is
    // null.
    return _defaultValue.getText();
  }

  public IGosuProgram getCompiledDefaultValue(ISymbolTable symTable)
  {

    String defValue = getDefaultValue();
    if (defValue == null)
    {
      return null;
    }
    // The cache key is built from both the symbol table and the text.
    String uid = makeUid(symTable, defValue);
    IGosuProgram compiledExpr = _compiledExprMap.get(uid);
    if (compiledExpr == null)
    {
      // The parser is built on the caller's symbol table, so the expression can refer to its
      // symbols.
      IGosuParser parser = GosuParserFactory.createParser(symTable, ScriptabilityModifiers.SCRIPTABLE);
      IGosuProgramParser programParser = GosuParserFactory.createProgramParser();
      ParserOptions options = new ParserOptions().withParser(parser).asThrowawayProgram();
      try {
        IParseResult parseResult = programParser.parseExpressionOrProgram(defValue, parser.getSymbolTable(), options);
        compiledExpr = parseResult.getProgram();
        _compiledExprMap.put(uid, compiledExpr);
      } catch (ParseResultsException e) {
        // On a parse error nothing is cached, and the checked exception is rethrown unchecked.
        throw new RuntimeException(e);
      }
    }
    return compiledExpr;
  }

  public Map<String, IGosuProgram> getCompiledExpressionMap() {
    return _compiledExprMap;
  }

  public void setDefaultValue(String value) {
    _defaultValue = new DefaultObjectValue();
    _defaultValue.addText(value);
    // Drops programs compiled from the earlier text.
    _compiledExprMap.clear();
  }

  public void setPossibleValues(String possibleValues) {
    _possibleValues = null;
    // Null or empty input leaves no possible values, so createNode then writes no
    // PossibleObjectValues element.
    if ((possibleValues != null) && (possibleValues.length() != 0)) {
      _possibleValues = new PossibleObjectValues();
      _possibleValues.addText(possibleValues);
    }
  }
  public String getPossibleObjectValues() {
    if (_possibleValues == null) {
      return null;
    }
    return _possibleValues.getText();
  }

  private static final String TYPE_ATTRIB = "type";
  public static final String NAME_ATTRIB = "name";
  private static final String ELEMENT_NAME = "ContextObject";
  public Node createNode(Document doc)
  {
    // Children are written in this order: localizations, default value, then possible values. The
    // display-name attribute appears only when one was set explicitly, not for the fallback to the
    // name.
    Element element = doc.createElement("ContextObject");
    element.setAttribute("name", getName());
    if (!StringUtils.isEmpty(getType())) {
      element.setAttribute("type", getType());
    }
    if ((_displayname != null) && (_displayname.length() > 0))
    {
      element.setAttribute("display-name", _displayname);
    }

    // Localizations come out in HashMap iteration order, not in the order they were added.
    for (Map.Entry<GWLanguage, String> entry : _localizedNames.entrySet())
    {
      Element co = doc.createElement("ContextObjectLocalization");
      co.setAttribute("language", entry.getKey().getCode());
      co.setAttribute("display-name", entry.getValue());
      element.appendChild(co);
    }

    Element value = doc.createElement("DefaultObjectValue");
    // A DefaultObjectValue element is written every time, so a default value must exist.
    Text text = doc.createTextNode(getDefaultValue());
    value.appendChild(text);
    element.appendChild(value);

    if (_possibleValues != null)
    {
      Element values = doc.createElement("PossibleObjectValues");
      text = doc.createTextNode(getPossibleObjectValues());
      values.appendChild(text);
      element.appendChild(values);
    }

    return element;
  }

  private void addLocalizations() {
    // Uses the same fallback to the name as getDisplayname().
    _locName = new LocalizedString(_localizedNames, (_displayname == null) || (_displayname.length() <= 0) ? _name : _displayname);
  }
}
