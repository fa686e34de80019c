/*
 * Base for providers that compute extra symbols for an XML node in a symbol table, with the
 * inherited expression helpers.
 */
package gw.xml.parser2;

import gw.lang.parser.ISymbol;
import gw.lang.parser.ISymbolTable;
import gw.xml.IXMLNode;

import java.util.Collection;

/**
 *  @deprecated not intended for public use
 */
@Deprecated
public abstract class InferredSymbolProvider<T extends IXMLNode> extends DynamicExpressionInfoProvider {
  public abstract Collection<ISymbol> getSymbols(T node, ISymbolTable context);
}
