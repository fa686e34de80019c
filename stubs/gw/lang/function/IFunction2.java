// Stand-in for the scripting-language runtime's block of two arguments (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.function;

public interface IFunction2<R, P1, P2> extends IBlock
{
  R invoke( P1 p1, P2 p2 );

  @SuppressWarnings( "unchecked" )
  default Object invokeWithArgs( Object... args )
  {
    return invoke( (P1)args[0], (P2)args[1] );
  }
}
