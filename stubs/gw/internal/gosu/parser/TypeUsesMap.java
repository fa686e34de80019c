// Stand-in for the scripting-language runtime's uses map: whole types ("a.b.C") and packages ("a.b.*") (not in the repo, no registry serves it): only the members this code calls.
package gw.internal.gosu.parser;

import gw.lang.parser.ITypeUsesMap;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

import java.util.ArrayList;
import java.util.List;

public class TypeUsesMap implements ITypeUsesMap
{
  private final List<String> _uses = new ArrayList<String>();
  private boolean _locked;

  public TypeUsesMap( List<String> uses )
  {
    for( String use : uses )
    {
      addToDefaultTypeUses( use );
    }
  }

  public ITypeUsesMap lock()
  {
    _locked = true;
    return this;
  }

  public ITypeUsesMap copy()
  {
    return new TypeUsesMap( _uses );
  }

  public void addToDefaultTypeUses( String usesSpec )
  {
    if( _locked )
    {
      throw new IllegalStateException( "The uses map is locked" );
    }
    if( !_uses.contains( usesSpec ) )
    {
      _uses.add( usesSpec );
    }
  }

  public void addToSpecialTypeUses( String usesSpec )
  {
    addToDefaultTypeUses( usesSpec );
  }

  public IType resolveType( String relativeName )
  {
    IType type = TypeSystem.getByFullNameIfValid( relativeName );
    for( String use : _uses )
    {
      if( type == null && use.endsWith( ".*" ) )
      {
        type = TypeSystem.getByFullNameIfValid( use.substring( 0, use.length() - 1 ) + relativeName );
      }
      else if( type == null && (use.equals( relativeName ) || use.endsWith( "." + relativeName )) )
      {
        type = TypeSystem.getByFullNameIfValid( use );
      }
    }
    return type;
  }
}
