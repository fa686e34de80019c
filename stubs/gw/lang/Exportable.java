// Stand-in for the scripting-language runtime's Exportable class (not in the repo, no registry serves it): only the members this code calls.
package gw.lang;

public class Exportable
{
}
