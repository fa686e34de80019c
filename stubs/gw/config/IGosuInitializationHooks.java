// Stand-in for the scripting-language runtime's IGosuInitializationHooks interface (not in the repo, no registry serves it): only the members this code calls.
package gw.config;

public interface IGosuInitializationHooks
{
}
