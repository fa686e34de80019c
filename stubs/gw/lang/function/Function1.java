// Stand-in for the scripting-language runtime's base of compiled blocks of one argument (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.function;

public abstract class Function1<R, P> implements IFunction1<R, P>
{
}
