// Stand-in for the scripting-language runtime's object literal that stands for an object of a type by its hash code (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.parser;

import gw.lang.reflect.IType;

public class HashedObjectLiteral
{
  private final IType _assignableClass;
  private final int _hash;

  public HashedObjectLiteral( IType assignableClass, int hash )
  {
    _assignableClass = assignableClass;
    _hash = hash;
  }

  public IType getAssignableClass()
  {
    return _assignableClass;
  }

  @Override
  public int hashCode()
  {
    return _hash;
  }

  @Override
  public boolean equals( Object o )
  {
    return o instanceof HashedObjectLiteral && ((HashedObjectLiteral)o)._hash == _hash && ((HashedObjectLiteral)o)._assignableClass.equals( _assignableClass );
  }
}
