// Stand-in for the scripting-language runtime's type of a type: its instances are IType objects (not in the repo, no registry serves it): only the members this code calls.
package gw.internal.gosu.parser;

import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

public class MetaType
{
  public static IType get( IType type )
  {
    return TypeSystem.get( IType.class );
  }
}
