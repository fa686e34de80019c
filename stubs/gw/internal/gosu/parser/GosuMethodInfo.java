// Stand-in for the scripting-language runtime's GosuMethodInfo class (not in the repo, no registry serves it): only the members this code calls.
package gw.internal.gosu.parser;

public class GosuMethodInfo
{
}
