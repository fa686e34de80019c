// Stand-in for the scripting-language runtime's type loader (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.reflect;

import java.util.Collections;
import java.util.List;
import java.util.Set;

public interface ITypeLoader
{
  IType getType( String fullyQualifiedName );

  default Set<? extends CharSequence> getAllTypeNames()
  {
    return Collections.emptySet();
  }

  default java.net.URL getResource( String name )
  {
    ClassLoader cl = Thread.currentThread().getContextClassLoader();
    return (cl != null ? cl : ITypeLoader.class.getClassLoader()).getResource( name );
  }

  default List<String> getHandledPrefixes()
  {
    return Collections.emptyList();
  }
}
