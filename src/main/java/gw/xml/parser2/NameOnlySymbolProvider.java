package gw.xml.parser2;

import gw.lang.GosuShop;
import gw.lang.parser.ISymbol;
import gw.lang.parser.ISymbolTable;
import gw.xml.IXMLNode;

import java.util.Collection;
import java.util.Collections;

/**
 * Special case for the case where the name can be computed dynamically, but not the type.
 * In this case, the type is left null.
 *
 * @param <T> The read-only node type, scoping the IXMLNode objects that the provide will be used to decorate
 * @deprecated not intended for public use
 */
@Deprecated
public abstract class NameOnlySymbolProvider<T extends IXMLNode> extends InferredSymbolProvider<T> {
  protected abstract String getName(T node, ISymbolTable context);

  @Override
  public Collection<ISymbol> getSymbols(T node, ISymbolTable context) {
    // A null name yields an empty list. Otherwise one symbol with a null type. Both lists are
    // immutable.
    String name = getName(node, context);
    if (name != null) {
      return Collections.singletonList(GosuShop.createSymbol(name, null, null));
    } else {
      return Collections.emptyList();
    }
  }
}
