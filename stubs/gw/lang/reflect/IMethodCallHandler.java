// Stand-in for the scripting-language runtime's method call handler (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.reflect;

public interface IMethodCallHandler
{
  Object handleCall( Object ctx, Object... args );
}
