// Stand-in for the scripting-language runtime's factory of the data attached to extended types (not in the repo, no registry serves it): only the members this code calls.
package gw.internal.gosu.parser;

import gw.lang.reflect.IType;
import gw.lang.reflect.java.IJavaType;

import java.util.Collections;
import java.util.Map;

public interface ExtendedTypeDataFactory
{
  ExtendedTypeData newTypeData( String name );

  ExtendedTypeData newPropertyData( IJavaType type, String name );

  /** The properties of the type that no accessor of its Java class reads, by name, with their types; none by default. */
  default Map<String, IType> newPropertyTypes( IJavaType type )
  {
    return Collections.emptyMap();
  }
}
