// Stand-in for the scripting-language runtime's debug manager of script execution (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.debugger;

public interface IDebugManager
{
}
