/*
 * Models one ContextObject element of a document template descriptor: its name, type, display
 * name, null flag, default and possible value expressions, and per-language display names. During
 * parsing, child nodes arrive through addChild and the parent descriptor through setParent, and
 * createNode later writes the same structure back as a DOM element. The default and possible value
 * texts are compiled into Gosu programs on demand and cached under a key that makeUid derives from
 * the symbol table and the text. The localized display-name lookup is built once, on the first
 * locale-specific getDisplayname call.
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
import gw.lang.reflect.IType;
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

/**
 * Class representing the ContextObject element in the DocumentTemplateDescriptor
 */
public class ContextObject extends BaseAbstractNode implements ParentNode
{
/**
 * Routes each parsed child by type; a second DefaultObjectValue or PossibleObjectValues replaces
 * the first, and any other kind of object is ignored.
 */
public void addChild( Object obj ) {
    if( obj instanceof DefaultObjectValue )
    {
      _defaultValue = (DefaultObjectValue)obj;
    }
    else if( obj instanceof PossibleObjectValues )
    {
      _possibleValues = (PossibleObjectValues)obj;
    }
  else if( obj instanceof ContextObjectLocalization )
  {
    ContextObjectLocalization co = (ContextObjectLocalization) obj;
    LocaleFactory localeFactory = MetadataDependencies.getLocaleFactory();
    GWLanguage locale = localeFactory.getLanguageByCode(co.getLanguage());
    // The put runs before the check, so a duplicate language still overwrites the stored name and
    // then throws; an unknown language code throws without storing anything.
    if ((locale == null) || (_localizedNames.put(locale, co.getDisplayName()) != null)) {
      throw new RuntimeException("In " + (_parent == null ? "" : _parent.getTemplateid()) + " ContextObject " +
              this.getName() + " locale " + co.getLanguage() + " not configured or duplicated.");
    }
  }
}

  public void setParent( BaseAbstractNode node) {
    _parent = (DocumentTemplateDescriptor)node;
  }

  public DocumentTemplateDescriptor getParent( ) {
    return _parent;
  }


  public String getName( )
  {
    return _name;
  }

  public void setName(String name)
  {
    _name = name;
  }

  public String getDisplayname( )
  {
    // A null or empty display name falls back to the name.
    return _displayname != null && _displayname.length() != 0 ? _displayname : _name;
  }

  public String getDisplayname(ILocale locale )
  {
    // A null locale skips the localized lookup entirely.
    if( locale == null )
    {
      return getDisplayname( );
    }
    // Built once from _localizedNames, using the same display-name fallback as the no-argument
    // getDisplayname.
    if( _locName == null )
    {
      addLocalizations( );
    }
    return _locName.get(locale).getValue();
  }

  public void setDisplayname( String displayname)
  {
    _displayname = displayname;
  }

  public String getType( )
  {
    return _type;
  }

  public void setType(String type)
  {
    _type = type;
    // Keeps the IType in step with the type string; setIType does the reverse, so after either
    // setter both fields agree.
    _itype = gw.document.ContextObject.getIntrinsicType( type );
  }

  public IType getIType( )
  {
    return _itype;
  }

  public void setIType( IType itype)
  {
    _itype = itype;
    _type = itype == null ? null : itype.getRelativeName( );
  }

  public boolean isAllownull( )
  {
    return _allownull;
  }

  public void setAllownull(boolean allownull)
  {
    _allownull = allownull;
  }

  /**
   * Expects a DefaultObjectValue child to have been added; with none, _defaultValue is null and
   * this throws NullPointerException.
   */
  public String getDefaultValue( )
  {
    return _defaultValue.getText( );
  }

  public IGosuProgram getCompiledDefaultValue(ISymbolTable symTable)
  {
    return getCompiledValue( symTable, getDefaultValue(), _compiledDefaultExprMap );
  }

  public IGosuProgram getCompiledPossibleObjectValues(ISymbolTable symTable)
  {
    return getCompiledValue( symTable, getPossibleObjectValues(), _compiledPossibleExprMap );
  }

  /**
   * Null text returns null without compiling. On a cache miss the text is parsed as an expression
   * or program by a parser built on symTable and marked throwaway, and the result is stored; parse
   * errors are wrapped in RuntimeException and nothing is cached.
   */
  private IGosuProgram getCompiledValue(ISymbolTable symTable, String valueString, Map<String, IGosuProgram> exprMap) {
    if (valueString == null) {
      return null;
    }
    String uid = makeUid(symTable, valueString);
    // The lookup and the later put are not atomic, so two threads that miss together may both
    // compile, and the map keeps whichever put runs last.
    IGosuProgram compiledExpr = exprMap.get(uid);
    if (compiledExpr == null) {
      IGosuParser parser = GosuParserFactory.createParser(symTable, ScriptabilityModifiers.SCRIPTABLE);
      IGosuProgramParser programParser = GosuParserFactory.createProgramParser();

      ParserOptions options = new ParserOptions()
              .withParser(parser)
              .asThrowawayProgram();

      try {
        IParseResult parseResult = programParser.parseExpressionOrProgram(valueString, parser.getSymbolTable(), options);
        compiledExpr = parseResult.getProgram();
        exprMap.put(uid, compiledExpr);
      } catch (ParseResultsException e) {
        throw new RuntimeException(e);
      }
    }
    return compiledExpr;
  }

  /**
   * Returns the live cache map, not a copy.
   */
  public Map<String, IGosuProgram> getCompiledDefaultExpressionMap( ) {
    return _compiledDefaultExprMap;
  }

  public Map<String, IGosuProgram> getCompiledPossibleExpressionMap( ) {
    return _compiledPossibleExprMap;
  }

  public String getPossibleObjectValues( )
  {
    if( _possibleValues == null )
    {
      return null;
    }
    return _possibleValues.getText( );
  }

public Node createNode(Document doc)
{
  Element element = doc.createElement(ELEMENT_NAME);
  element.setAttribute(NAME_ATTRIB, getName());
  if (!StringUtils.isEmpty(getType())) {
    element.setAttribute(TYPE_ATTRIB, getType());
  }

  // Uses the raw display name, not the name fallback, so an unset display name is not written
  // back.
  if (_displayname != null && _displayname.length() > 0) {
    element.setAttribute("display-name", _displayname);
  }

  if (!_localizedNames.isEmpty()) {
    // HashMap iteration order is unspecified, so localization elements may come out in any order.
    for (Map.Entry<GWLanguage, String> entry : _localizedNames.entrySet()) {
      Element co = doc.createElement("ContextObjectLocalization");
      co.setAttribute("language", entry.getKey().getCode());
      co.setAttribute("display-name", entry.getValue());
      element.appendChild(co);
    }
  }
  Element valueElement = doc.createElement("DefaultObjectValue");
  // Always emitted, so serializing needs a default value child, just as getDefaultValue does.
  Text valueText = doc.createTextNode(getDefaultValue());
  valueElement.appendChild(valueText);
  element.appendChild(valueElement);
  if (_possibleValues != null) {
    Element possibleValuesElement = doc.createElement("PossibleObjectValues");
    Text possibleValuesText = doc.createTextNode(getPossibleObjectValues());
    possibleValuesElement.appendChild(possibleValuesText);
    element.appendChild(possibleValuesElement);
  }
  return element;
}

  private void addLocalizations( ) {
    _locName = new LocalizedString(_localizedNames,
            _displayname != null && _displayname.length() > 0 ? _displayname : _name);

  }
  // attribs
  private String _name;
  private String _type;
  private IType _itype;
  private String _displayname;
  private boolean _allownull;

  // child elements
  private DefaultObjectValue _defaultValue;
  private PossibleObjectValues _possibleValues;
  /**
   * Package-private map from language to the display name given for it.
   */
  HashMap<GWLanguage, String> _localizedNames = new HashMap<GWLanguage, String>();
  private LocalizedString _locName;

  // parent
  private DocumentTemplateDescriptor _parent;

  // compiled expressions
  private Map<String, IGosuProgram> _compiledDefaultExprMap = new ConcurrentHashMap<String, IGosuProgram>();
  /**
   * Both compiled-expression caches are ConcurrentHashMaps, so several threads can read and fill
   * them without outside locking.
   */
  private Map<String, IGosuProgram> _compiledPossibleExprMap = new ConcurrentHashMap<String, IGosuProgram>();

  // attribute names
  public static final String NAME_ATTRIB = "name";
  private static final String TYPE_ATTRIB = "type";

  // element name
  private static final String ELEMENT_NAME = "ContextObject";
}
