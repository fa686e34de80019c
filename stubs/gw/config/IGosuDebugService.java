// Stand-in for the scripting-language runtime's debug service (not in the repo, no registry serves it): only the members this code calls.
package gw.config;

public interface IGosuDebugService extends IService
{
  boolean isDebuggable( String fullyQualifiedName, boolean customerMode );
}
