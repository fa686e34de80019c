/*
 * Holds the source text of a Gosu expression taken from an XML attribute, together with the
 * attribute name and the node it came from. It also carries the context needed to work with that
 * text: a class-context provider, lists of special and ignored symbols, and an expected-type
 * provider. XMLAttributePropertyInfo's accessor builds a new instance on each read and fills in
 * these settings before returning it.
 */
package gw.xml.parser2;

import gw.lang.parser.IProvidesContextClass;
import gw.lang.parser.ISymbolTable;
import gw.lang.reflect.LazyType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class XMLGosuExpression {
  /**
   * This may be null when the attribute is absent, and toString returns it unchanged.
   */
  private String _expr;
  private String _attribute;
  /**
   * Stays null until setClassContextProvider is called; getClassContext and getContextSymbols both
   * call through it, so it must be set first.
   */
  private IProvidesContextClass _classContextProvider;
  /**
   * Both lists start empty, but the setters replace them with whatever list is passed, including
   * null.
   */
  private List<InferredSymbolProvider> _specialSymbols = new ArrayList<InferredSymbolProvider>();
  private List<InferredSymbolProvider> _symbolsToIgnore = new ArrayList<InferredSymbolProvider>();
  private DynamicReturnTypeProvider _expectedType = null;
  private PLXMLNode _xmlContext;

  public XMLGosuExpression(String expr, String attribute, PLXMLNode xmlContext) {
    _expr = expr;
    _attribute = attribute;
    _xmlContext = xmlContext;
  }

  public String getExpression() {
    return _expr;
  }

  public void setExpression(String expr) {
    _expr = expr;
  }

  public String toString() {
    return _expr;
  }


  public void setClassContextProvider(IProvidesContextClass classContextProvider) {
    _classContextProvider = classContextProvider;
  }

  public LazyType getClassContext() {
    return _classContextProvider.getContextClass();
  }

  public ISymbolTable getContextSymbols() {
    // The attribute name is passed so the provider can return the symbols for this particular
    // attribute.
    return _classContextProvider.getContextSymbols(_attribute, true);
  }

  public List<InferredSymbolProvider> getSpecialSymbols() {
    return Collections.emptyList();
  }

  public void setSpecialSymbols(List<InferredSymbolProvider> specialSymbols) {
    _specialSymbols = specialSymbols;
  }

  public DynamicReturnTypeProvider getExpectedType() {
    return _expectedType;
  }

  public void setExpectedType(DynamicReturnTypeProvider expectedType) {
    _expectedType = expectedType;
  }

  public PLXMLNode getXMLContext() {
    return _xmlContext;
  }

  public List<InferredSymbolProvider> getSymbolsToIgnore() {
    return _symbolsToIgnore;
  }

  public void setSymbolsToIgnore(List<InferredSymbolProvider> symbolsToIgnore) {
    _symbolsToIgnore = symbolsToIgnore;
  }

  public String getAttribute() {
    return _attribute;
  }
}
