/*
 * Holds the source text of a Gosu expression taken from an XML attribute, together with the
 * attribute name and the PLXMLNode it came from. The context class name and symbols are looked up
 * on demand through a provider, which must be set with setClassContextProvider first. The expected
 * type is optional and starts as null.
 */
package gw.xml.parser2;

import gw.lang.parser.IProvidesContextClass;
import gw.lang.parser.ISymbolTable;

import java.util.Collections;
import java.util.List;

@Deprecated
public class XMLGosuExpression {

  private String _expr;
  private String _attribute;
  private IProvidesContextClass _classContextProvider;
  private DynamicReturnTypeProvider _expectedType = null;
  private PLXMLNode _xmlContext;

  public XMLGosuExpression( String expr, String attribute, PLXMLNode xmlContext) {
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

  /**
   * Throws NullPointerException if no provider has been set yet.
   */
  public String getClassContextName() {
    return _classContextProvider.getContextClass().getName();
  }

  public ISymbolTable getContextSymbols() {
    // Symbols are requested for this expression's attribute, with true passed as the second
    // argument.
    return _classContextProvider.getContextSymbols(_attribute, true);
  }

  public List<InferredSymbolProvider> getSpecialSymbols() {
    return Collections.emptyList();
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

  public String getAttribute() {
    return _attribute;
  }
}
