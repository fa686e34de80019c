/*
 * Presents a template element's cached attributes through the SAX Attributes interface and expands
 * #{...} macros in every value as it is read. Each macro body is parsed and evaluated as an
 * expression, with this object as the symbol table. An unknown name is therefore looked up as an
 * attribute of the context widget, or failing that as the template's declared default. Evaluated
 * results are reduced to strings by convertValue. Because expansion happens on each getValue call,
 * expressions are evaluated again on every read.
 */
package com.elnovio.pl.web.config.pcftemplate;

import com.elnovio.GWConfigurationException;
import com.elnovio.pl.system.expression.GosuExpression;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.codegen.method.BaseMethodCall;

import gw.lang.GosuShop;
import gw.lang.parser.GosuParserFactory;
import gw.lang.parser.IExpression;
import gw.lang.parser.IGosuParser;
import gw.lang.parser.ISymbol;
import gw.lang.parser.StandardSymbolTable;
import gw.lang.parser.exceptions.ParseResultsException;
import gw.lang.reflect.PropertyMethodFinder;
import gw.lang.reflect.java.IJavaType;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.xml.sax.Attributes;

public class TemplateAttributes extends StandardSymbolTable implements Attributes {
  private ArrayList _attributes = new ArrayList();
  /**
   * The widget whose attributes answer macro names; see determineValue.
   */
  private PCFElementConfig _context;
  private PCFTemplate _template;
 
  TemplateAttributes(ArrayList attributes, PCFElementConfig context, PCFTemplate template) {
    _attributes = attributes;
    _context = context;
    _template = template;
  }

  // Replaces each #{...} macro in the value with its evaluated result
  private String transformValue(String value) {
    if (value == null)
      return null;
    // Example: "a#{x}b" finds the start at 1 and the closing brace at 4, then appends "a", the
    // text for x, and the tail "b".
    StringBuilder returnVal = new StringBuilder();
    int index = 0;
    while (index < value.length())  {
      int nextExpansionStart = findNextExpansionStart(index, value);
      // No further "#{" remains, so the rest of the value is appended after the loop.
      if (nextExpansionStart == value.length())
        break;
      returnVal.append(value.substring(index, nextExpansionStart));
      // Scanning starts just after "#{", with that opening brace already counted.
      int nextExpansionEnd = findNextExpansionEnd(nextExpansionStart + 2, value);
      String macroExpansion = value.substring(nextExpansionStart + 2, nextExpansionEnd);
      returnVal.append(contextAttribute(macroExpansion));
      // Moves past the closing brace.
      index = nextExpansionEnd + 1;
    }
    returnVal.append(value.substring(index));
    return returnVal.toString();
  }

  /**
   * Returns the index of the brace that closes the one before nextExpansionStart, counting nested
   * pairs, so "#{f({a})}" ends at its last brace; reaching the end unbalanced throws
   * GWConfigurationException.
   */
  int findNextExpansionEnd(int nextExpansionStart, String value) {
    int parenMatches = 1;
    int i = nextExpansionStart;
    for (; i < value.length(); i++) {
      if (value.charAt(i) == '}') {
        if (--parenMatches == 0)
          break;
      }
      else if (value.charAt(i) == '{')
        parenMatches++;
    }
    if (parenMatches != 0) {
      throw new GWConfigurationException("Unmatched parens in expression: " + value + " in " + getNullSafeTemlpateFile());
    }
    return i;
  }

  /**
   * Returns the index of the next "#" directly followed by "{", or value.length() when there is
   * none; the loop stops one short so the pair check stays in range.
   */
  int findNextExpansionStart(int index, String value) {
    for (; index + 1 < value.length(); index++)
      if (value.charAt(index) == '#' && value.charAt(index + 1) == '{')
        return index;

    return value.length();
  }

  private String contextAttribute(String expression) {
    Object value = evalValue(expression);
    return convertValue(value, expression);
  }

  private Object evalValue(String expression) {
    // Passing this as the symbol table routes unresolved names to getSymbol below.
    IGosuParser parser = GosuParserFactory.createParser(this, null);
    parser.setScript(expression);
    try {
      IExpression expr = parser.parseExpOrProgram(null);
      return expr.evaluate();      
    } catch (ParseResultsException e) {
      // not a parseable template symbol
      return "";
    }
  }

  /**
   * Turns an evaluated result into text: strings pass through, expressions and method calls become
   * their source code, and booleans become "true" or "false"; anything else, including null,
   * becomes empty.
   */
  String convertValue(Object value, String expression) {
    if (value instanceof String)
      return (String) value;
    if (value instanceof GosuExpression)
      return ((GosuExpression)value).getExpressionString();
    if (value instanceof BaseMethodCall) {
      return ((BaseMethodCall)value).getCodeString();
    }
    if (value instanceof Boolean)
      return value.toString();
    return "";
  }

  /**
   * A later duplicate of a qualified name overwrites an earlier one, and each value is
   * macro-expanded as it is read.
   */
  public Map<String, String> getValueMap() {
    Map<String, String> values = new HashMap<String, String>();
    for (int i = 0; i < getLength(); i++)
      values.put(getQName(i), getValue(i));

    return values;
  }

  public int getLength() {
    return _attributes.size();
  }

  /**
   * Out-of-range indexes, including -1 from a failed getIndex, give null, as SAX Attributes
   * specifies.
   */
  public String getLocalName(int i) {
    if (i < 0 || i >= getLength())
      return null;

    return getAttrInfo(i)._localName;
  }

  public String getQName(int i) {
    if (i < 0 || i >= getLength())
      return null;

    return getAttrInfo(i)._qName;
  }

  public String getType(int i) {
    if (i < 0 || i >= getLength())
      return null;

    return getAttrInfo(i)._type;
  }

  public String getURI(int i) {
    if (i < 0 || i >= getLength())
      return null;
    return getAttrInfo(i)._uri;
  }

  public String getValue(int i) {
    if (i < 0 || i >= getLength())
      return null;
    // Only the value is macro-expanded; names, type and URI are returned as cached.
    return transformValue(getAttrInfo(i)._value);
  }

  /**
   * The first match wins; the comparison is exact and null-safe.
   */
  public int getIndex(String qName){
    int i = -1;
    for (Iterator iterator = _attributes.iterator(); iterator.hasNext();) {
      i++;
      AttrInfo attrInfo = (AttrInfo) iterator.next();
      if (ObjectUtils.equals(attrInfo._qName, qName))
        return i;
    }
    return -1;
  }

  public String getType(String qName) {
    return getType(getIndex(qName));
  }

  public String getValue(String qName) {
    return getValue(getIndex(qName));
  }

  /**
   * Both the namespace URI and the local name must match, compared null-safely.
   */
  public int getIndex(String uri, String localName) {
    int i = -1;
    for (Iterator iterator = _attributes.iterator(); iterator.hasNext();) {
      i++;
      AttrInfo attrInfo = (AttrInfo) iterator.next();
      if (ObjectUtils.equals(attrInfo._uri, uri) &&
          ObjectUtils.equals(attrInfo._localName, localName))
        return i;
    }
    return -1;
  }

  public String getType(String uri, String localName) {
    return getType(getIndex(uri, localName));
  }

  public String getValue(String uri, String localName) {
    return getValue(getIndex(uri, localName));
  }

  private AttrInfo getAttrInfo(int i) {
    return (AttrInfo) _attributes.get(i);
  }

  public static class AttrInfo {
    String _qName;
    String _localName;
    String _value;
    String _type;
    String _uri;
  }

  /**
   * Names the standard table does not know are resolved as template attributes and bound as String
   * symbols holding the converted text; if no value is found there either, null is returned.
   */
  public ISymbol getSymbol(CharSequence name) {
    ISymbol value = super.getSymbol(name);
    if (value == null) {
      Object macroValue = determineValue(name.toString());
      if (macroValue != null) {
        Object strValue = convertValue(macroValue, name.toString());
        return GosuShop.createSymbol(name, IJavaType.STRING, strValue);
      }
    }
    return value;
  }

  /**
   * Looks first at the context widget. Template input and cell configs answer from their recorded
   * attribute maps. Other configs answer through a getter found by PropertyMethodFinder, trying
   * for example "Editable" and then "EditableExpression" for "editable". A null result falls back
   * to the template's declared default, which is itself macro-expanded, so defaults may refer to
   * other attributes.
   */
  Object determineValue(String attrName) {
    Object value = null;
    try {
      if (_context instanceof TemplateInputWidgetConfig)
        value = ((TemplateInputWidgetConfig) _context).getAttribute(attrName);
      else if (_context instanceof TemplateCellWidgetConfig)
        value = ((TemplateCellWidgetConfig) _context).getAttribute(attrName);
      else {
        String propName = StringUtils.capitalize(attrName);
        Method method = PropertyMethodFinder.getGetterMethod(_context.getClass(), propName);
        if (method == null)
          method = PropertyMethodFinder.getGetterMethod(_context.getClass(), propName + "Expression");
        if (method != null)
          value = method.invoke(_context);
      }

      if (value == null)
        value = transformValue(_template.getDefaultAttributeValue(attrName));

      return value;
    } catch (IllegalAccessException e) {
      throw new RuntimeException("Getter for attribute " + attrName + " on widget " + _context + " not public during _template generation in " + _template);
    } catch (InvocationTargetException e) {
      throw new RuntimeException("Unable to reflectively invoke attribute " + attrName + " getter on widget " + _context + " during _template generation in " + _template);
    }
  }

  /**
   * Builds the file part of error messages without failing when the template or its file is
   * absent.
   */
  private String getNullSafeTemlpateFile() {
    return _template == null?
      "null":
      _template.getFile() == null?
        "null" :
        " in " + _template.getFileName();
  }
}
