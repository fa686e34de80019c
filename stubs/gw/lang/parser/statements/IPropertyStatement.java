// Stand-in for the scripting-language runtime's IPropertyStatement interface (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.parser.statements;

public interface IPropertyStatement
{
}
