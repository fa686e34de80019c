// Stand-in for the scripting-language runtime's resolver of a type on first use (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.reflect;

import java.util.function.Supplier;

public class LazyTypeResolver
{
  private final Supplier<IType> _resolver;
  private volatile IType _type;

  public LazyTypeResolver( Supplier<IType> resolver )
  {
    _resolver = resolver;
  }

  public IType get()
  {
    if( _type == null )
    {
      _type = _resolver.get();
    }
    return _type;
  }
}
