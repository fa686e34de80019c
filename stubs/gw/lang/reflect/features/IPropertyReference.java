// Stand-in for the scripting-language runtime's IPropertyReference interface (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.reflect.features;

public interface IPropertyReference<T0, T1>
{
}
