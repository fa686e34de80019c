// Stand-in for the scripting-language runtime's symbols an expression reads from outside (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.reflect.gs;

public interface IExternalSymbolMap
{
  Object getValue( String name );
}
