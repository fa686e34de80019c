// Stand-in for the scripting-language runtime's CommandLineAccess class (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.cli;

public class CommandLineAccess
{
}
