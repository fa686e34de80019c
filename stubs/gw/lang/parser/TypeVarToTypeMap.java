// Stand-in for the scripting-language runtime's types bound to type variables by name (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.parser;

import gw.lang.reflect.IType;

import java.util.LinkedHashMap;
import java.util.Map;

public class TypeVarToTypeMap
{
  private final Map<String, IType> _map = new LinkedHashMap<String, IType>();

  public IType get( String typeVarName )
  {
    return _map.get( typeVarName );
  }

  public void put( String typeVarName, IType type )
  {
    _map.put( typeVarName, type );
  }

  public int size()
  {
    return _map.size();
  }

  public boolean isEmpty()
  {
    return _map.isEmpty();
  }
}
