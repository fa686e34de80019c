// Stand-in for the scripting-language runtime's provider of the type loaders of a module (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.reflect;

public interface ITypeLoaderProvider
{
}
