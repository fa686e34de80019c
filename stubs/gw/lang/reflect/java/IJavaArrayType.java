// Stand-in for the scripting-language runtime's IJavaArrayType interface (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.reflect.java;

public interface IJavaArrayType
{
}
