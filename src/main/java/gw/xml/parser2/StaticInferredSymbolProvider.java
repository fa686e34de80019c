/*
 * Supplies the same symbol name and type for every node, ignoring the node and symbol table. A
 * null for either makes the inherited getSymbols return no symbol.
 */
package gw.xml.parser2;

import gw.lang.parser.ISymbolTable;
import gw.lang.reflect.IType;
import gw.xml.IXMLNode;

@Deprecated
public class StaticInferredSymbolProvider extends SingleInferredSymbolProvider {
  private String _name;
  private IType _type;

  public StaticInferredSymbolProvider( String name, IType type ) {
    _name = name;
    _type = type;
  }

  @Override
  public String getName( IXMLNode node, ISymbolTable context ) {
    return _name;
  }

  @Override
  public IType getType( IXMLNode node, ISymbolTable context ) {
    return _type;
  }

}
