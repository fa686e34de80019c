// Stand-in for the scripting-language runtime's IDimension interface (not in the repo, no registry serves it): only the members this code calls.
package gw.lang;

public interface IDimension<T0, T1>
{
}
