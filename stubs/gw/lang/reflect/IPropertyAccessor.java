// Stand-in for the scripting-language runtime's property accessor (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.reflect;

public interface IPropertyAccessor
{
  Object getValue( Object ctx );

  void setValue( Object ctx, Object value );
}
