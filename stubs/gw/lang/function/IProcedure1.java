// Stand-in for the scripting-language runtime's block of one argument without result (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.function;

public interface IProcedure1<P> extends IBlock
{
  void invoke( P p );

  @SuppressWarnings( "unchecked" )
  default Object invokeWithArgs( Object... args )
  {
    invoke( (P)args[0] );
    return null;
  }
}
