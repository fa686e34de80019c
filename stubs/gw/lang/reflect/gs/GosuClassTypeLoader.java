// Stand-in for the scripting-language runtime's loader of script classes; this stand-in compiles no script source, so it loads none (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.reflect.gs;

import gw.lang.reflect.TypeLoaderBase;
import gw.lang.reflect.TypeSystem;

import java.util.Collections;
import java.util.Set;

public class GosuClassTypeLoader extends TypeLoaderBase
{
  private final IGosuClassRepository _repository;

  public GosuClassTypeLoader( IGosuClassRepository repository )
  {
    _repository = repository;
  }

  public static GosuClassTypeLoader getDefaultClassLoader()
  {
    return TypeSystem.getTypeLoader( GosuClassTypeLoader.class );
  }

  public static GosuClassTypeLoader getDefaultClassLoader( gw.lang.reflect.module.IModule module )
  {
    return getDefaultClassLoader();
  }

  public IGosuClassRepository getRepository()
  {
    return _repository;
  }

  public IGosuClass getType( String strFullyQualifiedName )
  {
    if( _repository != null && _repository.getAllNames( ".gs" ).contains( strFullyQualifiedName ) )
    {
      throw new UnsupportedOperationException( "Script class " + strFullyQualifiedName + " cannot be compiled: the script compiler is not part of this runtime stand-in" );
    }
    return null;
  }

  public Set<? extends CharSequence> getAllTypeNames()
  {
    return _repository == null ? Collections.<String>emptySet() : _repository.getAllNames( ".gs" );
  }
}
