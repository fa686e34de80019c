// Stand-in for the scripting-language runtime's ISequenceable interface (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.reflect.interval;

public interface ISequenceable<T0, T1, T2>
{
}
