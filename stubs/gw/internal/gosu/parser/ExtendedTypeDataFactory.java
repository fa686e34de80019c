// Stand-in for the scripting-language runtime's factory of the data attached to extended types (not in the repo, no registry serves it): only the members this code calls.
package gw.internal.gosu.parser;

import gw.lang.reflect.java.IJavaType;

public interface ExtendedTypeDataFactory
{
  ExtendedTypeData newTypeData( String name );

  ExtendedTypeData newPropertyData( IJavaType type, String name );
}
