// Stand-in for the scripting-language runtime's block (closure) called with an argument array (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.function;

public interface IBlock
{
  Object invokeWithArgs( Object... args );
}
