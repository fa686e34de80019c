// Stand-in for the scripting-language runtime's BoundPropertyReference class (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.reflect.features;

public class BoundPropertyReference<T0, T1>
{
}
