// Stand-in for the scripting-language runtime's type of a type: its values are IType objects (not in the repo, no registry serves it): only the members this code calls.
package gw.internal.gosu.parser;

import gw.lang.reflect.IMetaType;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeBase;

public class DefaultMetaType extends TypeBase implements IMetaType
{
  private final IType _type;

  public DefaultMetaType( IType type )
  {
    super( IType.class );
    _type = type;
  }

  public IType getType()
  {
    return _type;
  }

  @Override
  public String getName()
  {
    return "Type<" + _type.getName() + ">";
  }

  @Override
  public boolean equals( Object o )
  {
    return o instanceof DefaultMetaType && ((DefaultMetaType)o)._type.equals( _type );
  }

  @Override
  public int hashCode()
  {
    return _type.hashCode() * 7;
  }
}
