// Stand-in for the scripting-language runtime's Distributed class (not in the repo, no registry serves it): only the members this code calls.
package gw.lang;

public class Distributed
{
}
