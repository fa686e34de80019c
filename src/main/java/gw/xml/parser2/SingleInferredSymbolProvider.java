/*
 * Turns one name and one type, each computed per node by a subclass, into at most one symbol. If
 * either comes back null, getSymbols yields an empty list. Otherwise it yields a single symbol
 * from GosuShop.createSymbol with a null third argument.
 */
package gw.xml.parser2;

import gw.lang.GosuShop;
import gw.lang.parser.ISymbol;
import gw.lang.parser.ISymbolTable;
import gw.lang.reflect.IType;
import gw.xml.IXMLNode;

import java.util.Collection;
import java.util.Collections;

@Deprecated
public abstract class SingleInferredSymbolProvider<T extends IXMLNode> extends InferredSymbolProvider<T>
{
  protected abstract String getName( T node, ISymbolTable context );

  protected abstract IType getType( T node, ISymbolTable context );

  @Override
  public Collection<ISymbol> getSymbols( T node, ISymbolTable context )
  {
    String name = getName( node, context );
    IType type = getType( node, context );
    if (name == null || type == null) {
      return Collections.emptyList();
    }
    else {
      return Collections.singletonList( GosuShop.createSymbol( name, type, null));
    }
  }
}
