// Stand-in for the scripting-language runtime's base of compiled blocks of two arguments without result (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.function;

public abstract class Procedure2<P1, P2> implements IProcedure2<P1, P2>
{
}
