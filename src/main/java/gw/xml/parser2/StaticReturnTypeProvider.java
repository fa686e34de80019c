/*
 * Reports one fixed return type for any node, context and expression. The type, given as a name or
 * an IType, is wrapped in a LazyType and read through get() on each call.
 */
package gw.xml.parser2;

import gw.lang.parser.ISymbolTable;
import gw.lang.reflect.IType;
import gw.lang.reflect.LazyType;
import gw.xml.IXMLNode;

@Deprecated
public class StaticReturnTypeProvider extends DynamicReturnTypeProvider {

  private LazyType _type;

  public StaticReturnTypeProvider( String type) {
    _type = new LazyType( type );
  }

  public StaticReturnTypeProvider( IType type ) {
    _type = new LazyType( type );
  }

  @Override
  public IType getReturnType( IXMLNode node, ISymbolTable context, String expression ) {
    return _type == null ? null : _type.get();
  }
}
