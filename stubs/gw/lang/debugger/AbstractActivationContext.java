// Stand-in for the scripting-language runtime's AbstractActivationContext class (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.debugger;

/**
 * What a scope of symbols is activated for: the object that owns the scope, a label, and whether lookups
 * see through it to the enclosing scopes.
 */
public class AbstractActivationContext
{
  private final Object _context;

  public AbstractActivationContext()
  {
    this( null );
  }

  public AbstractActivationContext( Object context )
  {
    _context = context;
  }

  public Object getContext()
  {
    return _context;
  }

  public String getLabel()
  {
    return null;
  }

  public boolean isTransparent()
  {
    return false;
  }
}
