// Stand-in for the scripting-language runtime's block of one argument (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.function;

public interface IFunction1<R, P> extends IBlock
{
  R invoke( P p );

  @SuppressWarnings( "unchecked" )
  default Object invokeWithArgs( Object... args )
  {
    return invoke( (P)args[0] );
  }
}
