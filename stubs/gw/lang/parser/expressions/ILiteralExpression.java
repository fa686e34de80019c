// Stand-in for the scripting-language runtime's ILiteralExpression interface (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.parser.expressions;

public interface ILiteralExpression
{
}
