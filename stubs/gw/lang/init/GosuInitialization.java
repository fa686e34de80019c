// Stand-in for the scripting-language runtime's GosuInitialization class (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.init;

public class GosuInitialization
{
}
