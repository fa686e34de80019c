// Stand-in for the scripting-language runtime's block of no argument (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.function;

public interface IFunction0<R> extends IBlock
{
  R invoke();

  default Object invokeWithArgs( Object... args )
  {
    return invoke();
  }
}
