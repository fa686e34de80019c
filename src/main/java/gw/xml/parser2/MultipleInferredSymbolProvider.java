/*
 * Produces one symbol per name, pairing the i-th name from getNames with the i-th type from
 * getTypes; each symbol is created with no value.
 */
package gw.xml.parser2;

import gw.lang.GosuShop;
import gw.lang.parser.ISymbol;
import gw.lang.parser.ISymbolTable;
import gw.lang.reflect.IType;
import gw.xml.IXMLNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 *  @deprecated DO NOT USE
 */
@Deprecated
public abstract class MultipleInferredSymbolProvider extends InferredSymbolProvider {
    
    abstract protected List<String> getNames(IXMLNode node, ISymbolTable context);
    abstract protected List<IType> getTypes(IXMLNode node, ISymbolTable context);

    @Override
    public Collection<ISymbol> getSymbols(IXMLNode node, ISymbolTable context) {
        List<ISymbol> symbols = new ArrayList<ISymbol>();
        List<String> names = getNames(node, context);
        List<IType> types = getTypes(node, context);

        // The names list drives the loop: types needs at least as many entries or get throws
        // IndexOutOfBoundsException, and extra types are ignored.
        for (int i=0; i<names.size(); i++) {
            String name = names.get(i);
            IType type = types.get(i);
            symbols.add(GosuShop.createSymbol(name, type, null));
        }

        return symbols;
    }
}
