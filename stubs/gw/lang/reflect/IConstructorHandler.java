// Stand-in for the scripting-language runtime's constructor handler (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.reflect;

public interface IConstructorHandler
{
  Object newInstance( Object... args );
}
