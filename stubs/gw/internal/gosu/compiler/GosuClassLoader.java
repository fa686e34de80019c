// Stand-in for the scripting-language runtime's GosuClassLoader class (not in the repo, no registry serves it): only the members this code calls.
package gw.internal.gosu.compiler;

public class GosuClassLoader
{
}
