// Stand-in for the scripting-language runtime's base of compiled blocks of one argument without result (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.function;

public abstract class Procedure1<P> implements IProcedure1<P>
{
}
