// Stand-in for the scripting-language runtime's Identifier class (not in the repo, no registry serves it): only the members this code calls.
package gw.internal.gosu.parser.expressions;

public class Identifier
{
}
