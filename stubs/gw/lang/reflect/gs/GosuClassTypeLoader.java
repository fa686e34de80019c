// Stand-in for the scripting-language runtime's loader of script classes; this stand-in compiles no script source, so it loads none (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.reflect.gs;

import gw.lang.reflect.TypeLoaderBase;
import gw.lang.reflect.TypeSystem;

import java.util.Collections;
import java.util.Set;

public class GosuClassTypeLoader extends TypeLoaderBase implements gw.lang.reflect.IIdeLoadableTypeLoader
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

  /** Enhancements are compiled from script source; with no script compiler there are none to add. */
  public EnhancementIndex getEnhancementIndex()
  {
    return new EnhancementIndex();
  }

  public static class EnhancementIndex
  {
    public void addEnhancementMethods( gw.lang.reflect.IType typeToEnhance, java.util.Collection methodsToAddTo )
    {
    }

    public void addEnhancementProperties( gw.lang.reflect.IType typeToEnhance, java.util.Map propertyInfosToAddTo, boolean caseSensitive )
    {
    }

    public void resetIndexes()
    {
    }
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

  public java.util.Collection<? extends CharSequence> getAllIdeLoadableTypeNames( boolean bInternalMode )
  {
    return getAllTypeNames();
  }

  public Set<? extends CharSequence> getAllTypeNames()
  {
    return _repository == null ? Collections.<String>emptySet() : _repository.getAllNames( ".gs" );
  }
}
