// Stand-in for the scripting-language runtime's DebugLocationContext class (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.debugger;

public class DebugLocationContext
{
}
