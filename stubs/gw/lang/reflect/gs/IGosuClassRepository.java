// Stand-in for the scripting-language runtime's repository of script class sources (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.reflect.gs;

import java.util.Set;

public interface IGosuClassRepository
{
  Set<String> getAllNames( String extension );

  default Set<String> getAllTypeNames( String... extensions )
  {
    Set<String> names = new java.util.TreeSet<String>();
    for( String ext : extensions )
    {
      names.addAll( getAllNames( ext ) );
    }
    return names;
  }

  ISourceFileHandle findClass( String fullyQualifiedName );
}
