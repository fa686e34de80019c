// Stand-in for the scripting-language runtime's type named now and resolved on first use (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.reflect;

public class LazyType
{
  private final String _name;
  private volatile IType _type;

  public LazyType( IType type )
  {
    _type = type;
    _name = type.getName();
  }

  public LazyType( String typeName )
  {
    _name = typeName;
  }

  public String getName()
  {
    return _name;
  }

  public String getNameFromType()
  {
    return get().getName();
  }

  public IType get()
  {
    if( _type == null )
    {
      _type = TypeSystem.getByFullName( _name );
    }
    return _type;
  }
}
